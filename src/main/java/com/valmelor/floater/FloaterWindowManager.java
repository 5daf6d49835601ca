/*
 * Shows a small draggable floating button over each Activity, tracked in a map from the activity
 * to a FloaterInfo that owns three windows added through that activity's WindowManager: the
 * button, a bottom drop strip used to hide it, and a top notification bar. The static methods look
 * up the activity's entry and delegate to it, and they ignore any activity that createFloater has
 * not registered. Dragging moves the button window. On release it snaps to the nearest edge, then
 * after 2 s slides partly off-screen and fades. The static hiddenByUser flag is shared by all
 * activities, so hiding by drop or by the flip gesture keeps the button hidden whenever show is
 * later called. The accelerometer gesture only works between resumeFloater and pauseFloater.
 */
package com.valmelor.floater;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.valmelor.center.ui.CenterActivity;

import java.util.HashMap;
import java.util.Map;

import valmelor.mobile.framework.KyGameSdk;
import valmelor.mobile.framework.utils.AndroidUtils;

public class FloaterWindowManager {
    /**
     * Per-activity state. Every view, params and manager field stays null until create runs, so
     * create must come before any other method.
     */
    private static class FloaterInfo {
        FloaterWindow floaterWindow;
        FloaterHidden hiddenView;
        FloaterNotify notifyView;
        /**
         * Pending or running tuck-away animation. Each path that builds a new one cancels the old
         * one first (a drag's onStart does it for onRelease), so two animators never write the
         * same translation.
         */
        ValueAnimator hideAnimator;

        WindowManager.LayoutParams floaterParams;
        WindowManager.LayoutParams notifyParams;
        WindowManager.LayoutParams hiddenParams;

        WindowManager windowManager;

        /**
         * Set in onRelease. True means the snap and tuck animations drive x and translationX.
         * False, used only for the top edge, means they drive y and translationY.
         */
        boolean horizontalSlide;

        // edge the floater is docked to: 0 = left, 1 = right, 2 = top
        private int edge = 0;
        /**
         * Time of the last click that opened CenterActivity, used to drop clicks that follow
         * within 1000 ms.
         */
        private long lastClickTime = 0;
        // set once the device has been turned face down; turning it back up toggles the floater
        private boolean faceDown = false;
        /**
         * When true, the flip gesture does nothing. The shown code only reads it.
         */
        private boolean disabled = false;
        private String label = "";
        /**
         * In m/s²; close to gravity (about 9.81), so only a nearly flat phone counts as face up or
         * face down.
         */
        public static final float FACE_GRAVITY_THRESHOLD = 9.0F;

        SensorManager sensorManager;
        private Sensor accelerometer;
        public SensorEventListener sensorListener = new SensorEventListener() {

            public void onSensorChanged(SensorEvent event) {

                // Z-axis reading including gravity. It is about +9.8 with the screen facing up and
                // about -9.8 facing down.
                float acceleration = event.values[2];

                // Acts only on a down-then-up transition: faceDown is set when the phone lies face
                // down and is consumed here, so a phone resting face up does not toggle on every
                // event.
                if (acceleration > FACE_GRAVITY_THRESHOLD) {
                    if (faceDown) {
                        faceDown = false;

                        if (isUserLoggedIn() && !disabled) {
                            // Set first and cleared in the else branch, so a visible-to-gone
                            // toggle marks the button as hidden by the user and a gone-to-visible
                            // toggle unmarks it.
                            hiddenByUser = true;
                            if (floaterWindow.getVisibility() == View.VISIBLE) {
                                floaterWindow.setVisibility(View.GONE);
                            } else {
                                hiddenByUser = false;
                                floaterWindow.setVisibility(View.VISIBLE);
                                if (hideAnimator != null) {
                                    // cancel also runs the end listener, which sets alpha to 0.3,
                                    // so the translation and alpha reset must come after it.
                                    hideAnimator.cancel();
                                    hideAnimator = null;
                                }
                                floaterWindow.setTranslationX(0);
                                floaterWindow.setTranslationY(0);
                                floaterWindow.setAlpha(1f);

                                // Tucks by dp(26.5) of the 44 dp button, leaving about 17.5 dp on
                                // screen. The range is positive, and the listener picks the sign
                                // and axis from edge.
                                hideAnimator = ValueAnimator.ofFloat(0, AndroidUtils.dp(26.5f));
                                hideAnimator.setDuration(150);
                                // The button stays fully shown for 2000 ms before the 150 ms tuck
                                // begins.
                                hideAnimator.setStartDelay(2000);
                                hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        if (edge == 0) {
                                            floaterWindow.setTranslationX(-(float) animation.getAnimatedValue());
                                        } else if (edge == 1) {
                                            floaterWindow.setTranslationX((float) animation.getAnimatedValue());
                                        } else {
                                            floaterWindow.setTranslationY(-(float) animation.getAnimatedValue());
                                        }
                                    }
                                });
                                hideAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        floaterWindow.setAlpha(0.3f);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                hideAnimator.start();
                            }
                        }
                    }
                } else if (acceleration < -FACE_GRAVITY_THRESHOLD) {
                    faceDown = true;
                }
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        /**
         * True only when the SDK reports a user whose id is non-null and non-empty. user() is
         * called twice, once per check.
         */
        boolean isUserLoggedIn() {
            return KyGameSdk.Game.user() != null && !TextUtils.isEmpty(KyGameSdk.Game.user().getUserId());
        }

        /**
         * Adds the drop strip, the button and the notify bar to the activity's window, each left
         * GONE until shown. Sizes read from the display here are fixed at these values until
         * destroy and create run again.
         */
        public void create(final Activity activity) {
            windowManager = activity.getWindowManager();

            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            hiddenParams = new WindowManager.LayoutParams();
            hiddenParams.format = PixelFormat.RGBA_8888;
            hiddenParams.x = 0;
            hiddenParams.y = 0;
            hiddenParams.width = activity.getWindowManager().getDefaultDisplay().getWidth();
            hiddenParams.height = AndroidUtils.dp(80);
            // With x and y at 0, LEFT|BOTTOM pins the 80 dp strip across the full width at the
            // bottom of the screen.
            hiddenParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            hiddenParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            hiddenParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            hiddenView = new FloaterHidden(activity);
            windowManager.addView(hiddenView, hiddenParams);
            hiddenView.setVisibility(View.GONE);

            floaterParams = new WindowManager.LayoutParams();
            floaterParams.format = PixelFormat.RGBA_8888;
            floaterParams.x = 0;
            // y is measured from the top because gravity is TOP|LEFT. On a 1920 px tall display
            // where dp(26.5f) is 80, y = 960 - 80 = 880.
            floaterParams.y = activity.getWindowManager().getDefaultDisplay().getHeight()/2 - AndroidUtils.dp(26.5f);
            floaterParams.width = AndroidUtils.dp(44);
            floaterParams.height = AndroidUtils.dp(44);
            floaterWindow = new FloaterWindow(activity);
            floaterParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            floaterParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            floaterParams.gravity = Gravity.TOP | Gravity.LEFT;
            windowManager.addView(floaterWindow, floaterParams);
            floaterWindow.setVisibility(View.GONE);
            // FloaterWindow calls onStart, then onMove with the new window coordinates, then
            // onRelease, over the course of one drag.
            floaterWindow.setOnMoveListener(new FloaterWindow.OnMoveListener() {
                private long moveStartTime;

                @Override
                public void onStart() {
                    // The drop strip appears only after the drag has lasted 3 s, and this time is
                    // what onMove measures against.
                    moveStartTime = System.currentTimeMillis();

                    // Untucks the button before the drag. cancel fires the end listener (alpha
                    // 0.3), which is why the alpha reset follows it.
                    if (hideAnimator != null) {
                        hideAnimator.cancel();
                        hideAnimator = null;
                    }
                    floaterWindow.setTranslationX(0);
                    floaterWindow.setTranslationY(0);
                    floaterWindow.setAlpha(1f);
                }

                @Override
                public void onMove(int left, int top) {
                    // Before 3000 ms the strip stays as it was. After that it is shown and
                    // switches between selected and normal state according to whether the button
                    // overlaps it.
                    if (System.currentTimeMillis() - moveStartTime >= 3000) {
                        hiddenView.setVisibility(View.VISIBLE);
                        if (floaterWindow.intersectRect(hiddenView.getRect())) {
                            hiddenView.selectState();
                        } else {
                            hiddenView.normalState();
                        }
                    }
                    floaterParams.x = left;
                    floaterParams.y = top;
                    // Dragging moves the window itself through layout params, while tucking only
                    // changes the view's translation inside the window.
                    windowManager.updateViewLayout(floaterWindow, floaterParams);
                }

                @Override
                public void onRelease() {
                    // Overlap at release only opens a confirmation dialog, and the button is
                    // hidden and hiddenByUser set only when the user confirms. The snap below runs
                    // either way.
                    if (floaterWindow.intersectRect(hiddenView.getRect())) {
                        FloaterHiddenDialog hiddenDialog = new FloaterHiddenDialog();
                        hiddenDialog.setOnSureListener(new FloaterHiddenDialog.OnSureListener() {
                            @Override
                            public void onSure() {
                                hiddenByUser = true;
                                floaterWindow.setVisibility(View.GONE);
                            }
                        });
                        hiddenDialog.show(activity);
                    }

                    hiddenView.setVisibility(View.GONE);
                    int left = floaterParams.x;
                    int top = floaterParams.y;
                    // Gap between the button's right side and the screen's right edge: display
                    // width minus x minus the 44 dp button width.
                    int right = activity.getWindowManager().getDefaultDisplay().getWidth() - floaterParams.x - AndroidUtils.dp(44);
                    // Defaults to horizontal, and only the top-edge branch clears it.
                    horizontalSlide = true;
                    ValueAnimator snapAnimator;
                    // Picks the nearest of the left, right and top edges; the bottom is never a
                    // target. With width 1080, x 100, y 500 and dp(44) at 132, right is 848 and
                    // left 100 is smallest, so edge 0. Strict comparisons send ties to the last
                    // branch, which docks on the left.
                    if (left < top && left < right) {
                        edge = 0;
                        snapAnimator = ValueAnimator.ofFloat(left, 0);
                        hideAnimator = ValueAnimator.ofFloat(0, -AndroidUtils.dp(26.5f));
                    } else if (right < left && right < top) {
                        edge = 1;
                        // Snap target x is display width minus dp(44), so the button's right side
                        // meets the screen edge.
                        snapAnimator = ValueAnimator.ofFloat(left, activity.getWindowManager().getDefaultDisplay().getWidth() - AndroidUtils.dp(44));
                        hideAnimator = ValueAnimator.ofFloat(0, AndroidUtils.dp(26.5f));
                    } else if (top < left && top < right) {
                        edge = 2;
                        horizontalSlide = false;
                        // Negative range, so the button slides up past the top edge.
                        hideAnimator = ValueAnimator.ofFloat(0, -AndroidUtils.dp(26.5f));
                        snapAnimator = ValueAnimator.ofFloat(top, 0);
                    } else {
                        edge = 0;
                        snapAnimator = ValueAnimator.ofFloat(left, 0);
                        hideAnimator = ValueAnimator.ofFloat(0, -AndroidUtils.dp(26.5f));
                    }
                    snapAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    snapAnimator.setDuration(200);
                    snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (horizontalSlide) {
                                // The animated Float is truncated to int, and every frame pushes
                                // the new position to the window manager.
                                floaterParams.x = (int) ((float) animation.getAnimatedValue());
                            } else {
                                floaterParams.y = (int) ((float) animation.getAnimatedValue());
                            }
                            windowManager.updateViewLayout(floaterWindow, floaterParams);
                        }
                    });
                    snapAnimator.start();

                    // Here the sign is already in the range chosen above, so the listener applies
                    // the value as is rather than branching on edge like the flip and show
                    // animators.
                    hideAnimator.setDuration(150);
                    hideAnimator.setStartDelay(2000);
                    hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (horizontalSlide) {
                                floaterWindow.setTranslationX((float) animation.getAnimatedValue());
                            } else {
                                floaterWindow.setTranslationY((float) animation.getAnimatedValue());
                            }
                        }
                    });
                    hideAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            floaterWindow.setAlpha(0.3f);
                            // Redraws the first child so the faded look shows at once.
                            floaterWindow.getChildAt(0).invalidate();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    hideAnimator.start();
                }
            });
            // Opens CenterActivity at most once per 1000 ms. For example, clicks at 0 ms and 600
            // ms open it once, and a click at 1000 ms opens it again because the check is >=. The
            // drop strip is hidden on every click.
            floaterWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime >= 1000) {
                        lastClickTime = System.currentTimeMillis();

                        Intent intent = new Intent(activity, CenterActivity.class);
                        activity.startActivity(intent);
                    }

                    hiddenView.setVisibility(View.GONE);
                }
            });

            notifyParams = new WindowManager.LayoutParams();
            notifyParams.format = PixelFormat.RGBA_8888;
            // Inset 16 dp from the top-left. The width subtracts dp(32) so the right margin also
            // equals 16 dp: a 1080 px display with dp(32) of 96 gives 984.
            notifyParams.x = AndroidUtils.dp(16);
            notifyParams.y = AndroidUtils.dp(16);
            notifyParams.width = activity.getWindowManager().getDefaultDisplay().getWidth() - AndroidUtils.dp(32);
            notifyParams.height = AndroidUtils.dp(40);
            notifyParams.gravity = Gravity.LEFT | Gravity.TOP;
            notifyParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            notifyParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            notifyView = new FloaterNotify(activity);
            windowManager.addView(notifyView, notifyParams);
            notifyView.setVisibility(View.GONE);
        }

        /**
         * Removes the three windows in order. An exception is printed and swallowed, and any
         * removal after the one that threw is skipped. The sensor listener is not touched here.
         */
        public void destroy(Activity activity) {
            try {
                windowManager.removeViewImmediate(floaterWindow);
                windowManager.removeViewImmediate(notifyView);
                windowManager.removeViewImmediate(hiddenView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Hides the button and notify bar without changing hiddenByUser or the tuck animation.
         */
        public void hide() {
            floaterWindow.setVisibility(View.GONE);
            notifyView.setVisibility(View.GONE);
        }

        public void hideFloaterOnly() {
            floaterWindow.setVisibility(View.GONE);
        }

        /**
         * Stops flip-gesture events. It pairs with resume, which registers the same listener.
         */
        public void pause() {
            sensorManager.unregisterListener(sensorListener);
        }

        public void resume() {
            // SENSOR_DELAY_UI sets the sampling rate for the flip gesture.
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }

        /**
         * Shows both windows, then hides the button again if the user chose to hide it, so the
         * notify bar still appears. Otherwise it restarts the tuck from the untucked, opaque
         * state.
         */
        public void show() {
            floaterWindow.setVisibility(View.VISIBLE);
            notifyView.setVisibility(View.VISIBLE);
            if (hiddenByUser) {
                floaterWindow.setVisibility(View.GONE);
            } else {
                if (hideAnimator != null) {
                    hideAnimator.cancel();
                    hideAnimator = null;
                }
                floaterWindow.setTranslationX(0);
                floaterWindow.setTranslationY(0);
                floaterWindow.setAlpha(1f);

                // Same tuck as the flip gesture: the positive range is signed by edge in the
                // listener, and it runs 150 ms after a 2000 ms delay.
                hideAnimator = ValueAnimator.ofFloat(0, AndroidUtils.dp(26.5f));
                hideAnimator.setDuration(150);
                hideAnimator.setStartDelay(2000);
                hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (edge == 0) {
                            floaterWindow.setTranslationX(-(float) animation.getAnimatedValue());
                        } else if (edge == 1) {
                            floaterWindow.setTranslationX((float) animation.getAnimatedValue());
                        } else {
                            floaterWindow.setTranslationY(-(float) animation.getAnimatedValue());
                        }
                    }
                });
                hideAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        floaterWindow.setAlpha(0.3f);
                        floaterWindow.getChildAt(0).invalidate();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                hideAnimator.start();
            }
        }

        /**
         * Same as show, but leaves the notify bar untouched.
         */
        public void showFloaterOnly() {
            floaterWindow.setVisibility(View.VISIBLE);
            if (hiddenByUser) {
                floaterWindow.setVisibility(View.GONE);
            } else {
                if (hideAnimator != null) {
                    hideAnimator.cancel();
                    hideAnimator = null;
                }
                floaterWindow.setTranslationX(0);
                floaterWindow.setTranslationY(0);
                floaterWindow.setAlpha(1f);

                hideAnimator = ValueAnimator.ofFloat(0, AndroidUtils.dp(26.5f));
                hideAnimator.setDuration(150);
                hideAnimator.setStartDelay(2000);
                hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (edge == 0) {
                            floaterWindow.setTranslationX(-(float) animation.getAnimatedValue());
                        } else if (edge == 1) {
                            floaterWindow.setTranslationX((float) animation.getAnimatedValue());
                        } else {
                            floaterWindow.setTranslationY(-(float) animation.getAnimatedValue());
                        }
                    }
                });
                hideAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        floaterWindow.setAlpha(0.3f);
                        floaterWindow.getChildAt(0).invalidate();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                hideAnimator.start();
            }
        }
    }

    /**
     * Static, so hiding the button in one activity keeps it hidden in every other until the flip
     * gesture clears the flag.
     */
    private static boolean hiddenByUser = false;

    /**
     * Keyed by activity instance, and an entry lives until destroyFloater removes it.
     */
    private static Map<Activity, FloaterInfo> floaterInfos = new HashMap<>();

    /**
     * Builds the windows once per activity, and later calls for the same activity are ignored.
     */
    public static void createFloater(final Activity activity) {
        if (!floaterInfos.containsKey(activity)) {
            FloaterInfo floaterInfo = new FloaterInfo();
            floaterInfo.create(activity);
            floaterInfos.put(activity, floaterInfo);
        }
    }

    /**
     * Removes the windows and then the map entry, so a later createFloater for this activity
     * builds fresh ones.
     */
    public static void destroyFloater(Activity activity) {
        if (floaterInfos.containsKey(activity)) {
            FloaterInfo floaterInfo = floaterInfos.get(activity);
            floaterInfo.destroy(activity);
            floaterInfos.remove(activity);
        }
    }

    public static void hideFloater(Activity activity) {
        if (floaterInfos.containsKey(activity)) {
            FloaterInfo floaterInfo = floaterInfos.get(activity);
            floaterInfo.hide();
        }
    }

    /**
     * Reports only the button window's visibility, not the notify bar. A tucked, faded button
     * still counts as shown, and an unregistered activity gives false.
     */
    public static boolean isShow(Activity activity) {
        if (floaterInfos.containsKey(activity)) {
            FloaterInfo floaterInfo = floaterInfos.get(activity);
            return floaterInfo.floaterWindow.getVisibility() == View.VISIBLE;
        } else {
            return false;
        }
    }

    /**
     * No effect unless createFloater was called for this activity.
     */
    public static void pauseFloater(Activity activity) {
        if (floaterInfos.containsKey(activity)) {
            FloaterInfo floaterInfo = floaterInfos.get(activity);
            floaterInfo.pause();
        }
    }

    public static void resumeFloater(Activity activity) {
        if (floaterInfos.containsKey(activity)) {
            FloaterInfo floaterInfo = floaterInfos.get(activity);
            floaterInfo.resume();
        }
    }

    /**
     * Subject to hiddenByUser: the notify bar appears, but the button stays hidden if the user hid
     * it.
     */
    public static void showFloater(Activity activity) {
        if (floaterInfos.containsKey(activity)) {
            FloaterInfo floaterInfo = floaterInfos.get(activity);
            floaterInfo.show();
        }
    }
}
