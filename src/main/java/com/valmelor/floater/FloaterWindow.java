/*
 * The draggable floater is a FrameLayout holding a padded logo from the plugin's resources. It
 * turns raw touches into window positions for an OnMoveListener and can test its 44dp square
 * against another rect, such as FloaterHidden.getRect(). The touch listener is installed only by
 * setOnMoveListener. On down it records the finger and window start positions. Each move reports
 * the window start plus the finger's offset. Up reports a release and consumes the event only when
 * the finger has travelled at least 3dp on some axis, so a plain tap still reaches click handling.
 */
package com.valmelor.floater;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.didi.virtualapk.PluginManager;
import com.didi.virtualapk.Systems;
import com.valmelor.floater.widget.FloaterLogoView;

import valmelor.mobile.framework.utils.AndroidUtils;

/**
 * 浮标视图
 */
public class FloaterWindow extends FrameLayout {

    private OnMoveListener moveListener;

    public FloaterWindow( Context context ) {

        this( context, null );
    }

    public FloaterWindow( Context context, AttributeSet attrs ) {

        this( context, attrs, 0 );
    }

    public FloaterWindow( Context context, AttributeSet attrs, int defStyleAttr ) {

        super( context, attrs, defStyleAttr );
        initLogoView();
    }

    private void initLogoView() {

        ImageView logoView = new FloaterLogoView( getContext() );
        addView( logoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        // Both images are resolved against the plugin's resources, because the R ids belong to the
        // plugin.
        Resources res = PluginManager.getInstance( Systems.getContext() ).getLoadedPlugin( "com.valmelor.floater" ).getResources();
        logoView.setImageDrawable( res.getDrawable( R.mipmap.com_valmelor_sdk_logo ) );
        logoView.setBackgroundDrawable( res.getDrawable( R.drawable.selector_floater ) );
        // The 6dp padding on every side insets the logo inside the selector background.
        int padding = AndroidUtils.dp( 6 );
        logoView.setPadding( padding, padding, padding, padding );
    }

    /**
     * 判断浮标与指定区域是否相交
     * @param rect 指定区域
     * @return 相交结果
     */
    public boolean intersectRect( Rect rect ) {

        int[] location = new int[2];
        getLocationOnScreen( location );
        // Rect.intersect shrinks the new square to the overlap and returns whether the two overlap
        // at all; the rect passed in is left unchanged.
        return new Rect( location[0], location[1], location[0] + AndroidUtils.dp( 44 ), location[1] + AndroidUtils.dp( 44 ) ).intersect( rect );
    }

    /**
     * 设置浮标移动事件监听者
     * @param moveListener 监听者
     */
    public void setOnMoveListener( OnMoveListener moveListener ) {

        this.moveListener = moveListener;
        // Each call installs a new touch listener with a fresh drag state. The view must be
        // attached through WindowManager, because the down handler casts its layout params to
        // WindowManager.LayoutParams.
        super.setOnTouchListener( new OnFloaterTouchListener() );
    }

    /**
     * 浮标触屏监听器
     */
    class OnFloaterTouchListener implements OnTouchListener {

        private float layoutStartX;
        private float layoutStartY;
        private float touchStartRawX;
        private float touchStartRawY;
        /**
         * moved records whether this gesture has gone past the 3dp drag threshold; it is reset on
         * every down.
         */
        private boolean moved = false;

        @Override
        public boolean onTouch( View v, MotionEvent event ) {

            switch ( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                    moveListener.onStart();
                    moved = false;
                    touchStartRawX = event.getRawX();
                    touchStartRawY = event.getRawY();
                    // The window's current x and y are stored so that later moves become offsets
                    // from them.
                    layoutStartX = ( (WindowManager.LayoutParams) ( FloaterWindow.this.getLayoutParams() ) ).x;
                    layoutStartY = ( (WindowManager.LayoutParams) ( FloaterWindow.this.getLayoutParams() ) ).y;
                    break;
                case MotionEvent.ACTION_UP:
                    moveListener.onRelease();
                    if ( moved ) {
                        // Returning true swallows the up event, so a drag doesn't also fire a
                        // click.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Either axis alone reaching 3dp marks the gesture as a drag.
                    if ( Math.abs( event.getRawX() - touchStartRawX ) >= AndroidUtils.dp( 3 ) || Math.abs( event.getRawY() - touchStartRawY ) >= AndroidUtils.dp( 3 ) ) {
                        moved = true;
                    }
                    // Moves are reported even below the threshold. With the window at x=50 and the
                    // finger going down at rawX=300, a move to rawX=340 reports x=90, and y works
                    // the same way.
                    moveListener.onMove( (int) ( event.getRawX() - touchStartRawX + layoutStartX ), (int) ( event.getRawY() - touchStartRawY + layoutStartY ) );
            }
            // Returning false lets the view's own handling run, including clicks and the
            // background's pressed state.
            return false;
        }
    }

    /**
     * 浮标移动事件监听器
     */
    public interface OnMoveListener {

        /**
         * 手指按下
         */
        void onStart();

        /**
         * 移动浮标
         * @param x
         * @param y
         */
        void onMove( int x, int y );

        /**
         * 手指释放
         */
        void onRelease();
    }
}
