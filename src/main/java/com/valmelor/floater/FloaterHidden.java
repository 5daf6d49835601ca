/*
 * A drop target for the floater that inflates its layout from the "com.valmelor.floater" plugin,
 * reports its icon's screen bounds as a fixed 44dp square, and swaps that icon between a normal
 * and a selected image. A caller can test a dragged FloaterWindow against getRect() through
 * intersectRect and call selectState or normalState as the floater enters or leaves.
 */
package com.valmelor.floater;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.didi.virtualapk.PluginManager;
import com.didi.virtualapk.Systems;
import com.didi.virtualapk.internal.PluginLayoutInflater;

import valmelor.mobile.framework.utils.AndroidUtils;

/**
 * 浮标隐藏按钮
 */
public class FloaterHidden extends LinearLayout {

    public FloaterHidden( Context context ) {

        this( context, null );
    }

    public FloaterHidden( Context context, AttributeSet attrs ) {

        this( context, attrs, 0 );
    }

    public FloaterHidden( Context context, AttributeSet attrs, int defStyleAttr ) {

        super( context, attrs, defStyleAttr );
        // Inflates through the plugin's inflater, so the layout and its ids resolve against the
        // "com.valmelor.floater" plugin's resources, not the host's.
        PluginLayoutInflater.from( "com.valmelor.floater" ).inflate( R.layout.layout_floater_hidden, this );
    }

    /**
     * The drawable comes from the loaded plugin's Resources rather than this view's context,
     * because the R ids belong to the plugin. The plugin must already be loaded by PluginManager.
     */
    private Drawable getPluginDrawable( int id ) {

        return PluginManager.getInstance( Systems.getContext() ).getLoadedPlugin( "com.valmelor.floater" ).getResources().getDrawable( id );
    }

    public Rect getRect() {

        // getLocationOnScreen fills this array with the view's top-left x and y in screen pixels.
        int[] location = new int[2];
        findViewById( R.id.hiddenImageView ).getLocationOnScreen( location );
        // The size is a fixed 44dp, not the image's measured size; with a top-left of (100, 200)
        // and dp(44) giving 132, the result is Rect(100, 200, 232, 332).
        return new Rect( location[0], location[1], location[0] + AndroidUtils.dp( 44 ), location[1] + AndroidUtils.dp( 44 ) );
    }

    public void normalState() {

        ImageView imageView = (ImageView) findViewById( R.id.hiddenImageView );
        imageView.setImageDrawable( getPluginDrawable( R.mipmap.ic_floater_hidden_normal ) );
    }

    public void selectState() {

        ImageView imageView = (ImageView) findViewById( R.id.hiddenImageView );
        imageView.setImageDrawable( getPluginDrawable( R.mipmap.ic_floater_hidden_selected ) );
    }
}
