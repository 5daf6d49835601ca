/*
 * Hides the notify panel when an animation ends. The start, cancel and repeat callbacks do
 * nothing. notify must be assigned before the animation finishes.
 */
package com.valmelor.floater;

import android.animation.Animator;
import android.view.View;

/**
 * 浮标消息面板动画结束监听器
 */
class FloaterNotifyEndListener implements Animator.AnimatorListener {

    FloaterNotify notify;

    @Override
    public void onAnimationStart( Animator animation ) {

    }

    @Override
    public void onAnimationEnd( Animator animation ) {

        notify.setVisibility( View.GONE );
    }

    @Override
    public void onAnimationCancel( Animator animation ) {

    }

    @Override
    public void onAnimationRepeat( Animator animation ) {

    }
}
