/*
 * Copies the animator's Float value into the panel's alpha on each frame; for example, ofFloat(1,
 * 0) fades it out. notify must be set first.
 */
package com.valmelor.floater;

import android.animation.ValueAnimator;

/**
 * 浮标消息面板动画透明度监听器
 */
class FloaterNotifyAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    FloaterNotify notify;

    @Override
    public void onAnimationUpdate( ValueAnimator animation ) {

        notify.setAlpha( (Float) animation.getAnimatedValue() );
    }
}
