/*
 * A message panel that inflates its layout from the plugin and builds an endlessly repeating 500
 * ms animator. The animator moves floaterImage horizontally between -14 and 14 pixels. A tap opens
 * NotifyActivity with the String held in the view's tag as the "url" extra, then hides the panel.
 */
package com.valmelor.floater;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.didi.virtualapk.internal.PluginLayoutInflater;

/**
 * 浮标消息面板
 */
public class FloaterNotify extends LinearLayout {

    private ValueAnimator animator;

    public FloaterNotify( final Context context ) {

        this( context, null );
    }

    public FloaterNotify( final Context context, AttributeSet attrs ) {

        this( context, attrs, 0 );
    }

    public FloaterNotify( final Context context, AttributeSet attrs, int defStyleAttr ) {

        super( context, attrs, defStyleAttr );
        PluginLayoutInflater.from( "com.valmelor.floater" ).inflate( R.layout.layout_floater_message_notify, this );
        // With the default RESTART repeat mode, each cycle jumps from 14 back to -14.
        animator = ValueAnimator.ofFloat( -14, 14 );
        animator.setRepeatCount( ValueAnimator.INFINITE );
        animator.setDuration( 500 );
        animator.setInterpolator( new AccelerateDecelerateInterpolator() );
        animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate( ValueAnimator animation ) {

                // The image is looked up on every frame; the null check skips the frame when the
                // layout has no floaterImage.
                View imageView = findViewById( R.id.floaterImage );
                if ( imageView != null ) {
                    imageView.setTranslationX( (Float) animation.getAnimatedValue() );
                }
            }
        } );
        setOnClickListener( new OnClickListener() {

            @Override
            public void onClick( View v ) {

                Intent intent = new Intent( context, NotifyActivity.class );
                // The tag must be a String or null, otherwise the cast throws ClassCastException.
                intent.putExtra( "url", (String) getTag() );
                context.startActivity( intent );
                setVisibility( GONE );
            }
        } );
    }

    @Override
    public void setVisibility( int visibility ) {

        // the panel is always kept hidden
        super.setVisibility( GONE );
    }
}
