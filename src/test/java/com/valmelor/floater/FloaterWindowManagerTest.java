/*
 * Checks the host-facing calls of FloaterWindowManager under Robolectric, driven through the
 * example host activity's life. It covers window creation, the first show with its timed tuck,
 * hide and isShow, hiding and showing by turning the phone over, and cleanup on destroy. setUp
 * pauses the choreographer, gives the device an accelerometer and restores the signed-out,
 * not-hidden state. The static helpers window, idle and resetHiddenByUser are shared with the
 * other floater tests, and flip feeds accelerometer readings straight to the registered listeners.
 */
package com.valmelor.floater;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.valmelor.floater.example.HostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;

import valmelor.mobile.framework.KyGameSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1-5: the host's calls, made by the example host activity along its life.
 */
@RunWith( RobolectricTestRunner.class )
public class FloaterWindowManagerTest {

    /**
     * Both registered in setUp and named in every event flip sends, so listeners receive events
     * from the sensor they asked for.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER );
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {

        // Animations then follow the clock, frame by frame, instead of jumping to their end.
        ShadowChoreographer.setPaused( true );
        // A phone has an accelerometer; Robolectric's device gets one here.
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService( Context.SENSOR_SERVICE );
        // Added before any host activity is built, so a floater that looks for an accelerometer
        // when it starts finds one.
        shadowOf( sensors ).addSensor( accelerometer );
        resetHiddenByUser();
        // Every test starts signed out; the flip tests sign in themselves.
        KyGameSdk.Game.signOut();
    }

    /**
     * Clears FloaterWindowManager's private static hiddenByUser by reflection, with a null target
     * since the field is static. No test then inherits a value an earlier one set.
     */
    static void resetHiddenByUser() throws Exception {

        Field hiddenByUser = FloaterWindowManager.class.getDeclaredField( "hiddenByUser" );
        hiddenByUser.setAccessible( true );
        hiddenByUser.set( null, false );
    }

    /**
     * The one window of that type which the activity's window manager holds, or null.
     */
    static <T extends View> T window( Activity activity, Class<T> type ) {

        // WindowManagerGlobal holds the root views of every window in the process, so matches are
        // narrowed to views whose context is this activity. A second match fails the test, which
        // is how createAddsThreeHiddenWindowsOnce catches a double add.
        T found = null;
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for ( String name : windows.getViewRootNames() ) {
            View view = windows.getRootView( name );
            if ( type.isInstance( view ) && view.getContext() == activity ) {
                assertNull( "a second " + type.getSimpleName(), found );
                found = type.cast( view );
            }
        }
        return found;
    }

    /**
     * Advances the main looper in 16 ms frames, with a shorter last one. For example, idle(50)
     * runs 16, 16, 16 and 2 ms, and idle(10) a single 10 ms step.
     */
    static void idle( long millis ) {

        for ( long step = 0; step < millis; step += 16 ) {
            shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( Math.min( 16, millis - step ) ) );
        }
    }

    /**
     * One flip is a face-down reading (z -9.8) followed by a face-up one (z 9.8), sent in that
     * order with the same timestamp. The tests expect one flip to toggle the floater.
     */
    private void flip() {

        for ( float z : new float[] { -9.8f, 9.8f } ) {
            shadowOf( sensors ).sendSensorEventToListeners( SensorEventBuilder.newBuilder()
                    .setSensor( accelerometer ).setValues( new float[] { 0, 0, z } ).setTimestamp( 1 ).build() );
        }
    }

    @Test
    public void createAddsThreeHiddenWindowsOnce() {

        // Only create() runs, so the floater is created but never shown. HostActivity.onCreate has
        // already created it, and this second call must not add a second set of windows.
        Activity activity = Robolectric.buildActivity( HostActivity.class ).create().get();
        FloaterWindowManager.createFloater( activity );

        // All three windows exist for this activity and stay GONE until shown.
        for ( Class<? extends View> type : new Class[] { FloaterHidden.class, FloaterWindow.class, FloaterNotify.class } ) {
            assertEquals( type.getSimpleName(), View.GONE, window( activity, type ).getVisibility() );
        }
    }

    @Test
    public void showPutsFloaterOnLeftEdgeThenTucksAndDims() {

        // setup() runs through resume, so the floater is created, resumed and shown.
        Activity activity = Robolectric.buildActivity( HostActivity.class ).setup().get();
        FloaterWindow floater = window( activity, FloaterWindow.class );
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floater.getLayoutParams();

        assertEquals( View.VISIBLE, floater.getVisibility() );
        assertEquals( 0, params.x );
        // Docked on the left at x 0 as a 44 px square, with y at half the display height less 27.
        assertEquals( activity.getWindowManager().getDefaultDisplay().getHeight() / 2 - 27, params.y );
        assertEquals( 44, params.width );
        assertEquals( 44, params.height );
        assertNotNull( ( (ImageView) floater.getChildAt( 0 ) ).getDrawable() );

        // At 1900 ms it is still in place at full alpha. By 2200 ms it has slid 27 px past the
        // left edge and dimmed to 0.3.
        idle( 1900 );
        assertEquals( 0f, floater.getTranslationX(), 0f );
        assertEquals( 1f, floater.getAlpha(), 0f );
        idle( 300 );
        assertEquals( -27f, floater.getTranslationX(), 0f );
        assertEquals( 0.3f, floater.getAlpha(), 0f );
    }

    @Test
    public void hideHidesAndIsShowTells() {

        Activity activity = Robolectric.buildActivity( HostActivity.class ).setup().get();
        // An activity that never created a floater gives false from isShow.
        assertTrue( FloaterWindowManager.isShow( activity ) );

        FloaterWindowManager.hideFloater( activity );
        assertFalse( FloaterWindowManager.isShow( activity ) );
        assertEquals( View.GONE, window( activity, FloaterWindow.class ).getVisibility() );
        assertFalse( FloaterWindowManager.isShow( Robolectric.buildActivity( Activity.class ).setup().get() ) );
    }

    @Test
    public void flipTogglesFloaterAndHiddenStaysAcrossShow() {

        // Flipping acts only for a signed-in user, so this test signs in first.
        KyGameSdk.Game.signIn( "10001", "sid-1" );
        Activity activity = Robolectric.buildActivity( HostActivity.class ).setup().get();
        FloaterWindow floater = window( activity, FloaterWindow.class );

        // The first flip hides the floater, and showFloater does not undo a hide made by flipping.
        // The second flip shows it again, and it tucks and dims as after a first show.
        flip();
        assertEquals( View.GONE, floater.getVisibility() );
        FloaterWindowManager.showFloater( activity );
        assertEquals( View.GONE, floater.getVisibility() );

        flip();
        assertEquals( View.VISIBLE, floater.getVisibility() );
        idle( 2200 );
        assertEquals( -27f, floater.getTranslationX(), 0f );
        assertEquals( 0.3f, floater.getAlpha(), 0f );
        FloaterWindowManager.showFloater( activity );
        assertEquals( View.VISIBLE, floater.getVisibility() );
    }

    @Test
    public void flipDoesNothingSignedOutOrPaused() {

        ActivityController<HostActivity> controller = Robolectric.buildActivity( HostActivity.class ).setup();
        FloaterWindow floater = window( controller.get(), FloaterWindow.class );
        // Signed out, flipping leaves the floater shown; signed in but paused, it does too.
        flip();
        assertEquals( View.VISIBLE, floater.getVisibility() );

        KyGameSdk.Game.signIn( "10001", "sid-1" );
        controller.pause();
        flip();
        assertEquals( View.VISIBLE, floater.getVisibility() );
    }

    @Test
    public void destroyRemovesWindowsAndLaterCallsDoNothing() {

        ActivityController<HostActivity> controller = Robolectric.buildActivity( HostActivity.class ).setup();
        Activity activity = controller.get();
        // destroy() runs HostActivity.onDestroy, which removes all three windows. Later calls on
        // this activity must neither fail nor report it shown.
        controller.pause().stop().destroy();

        assertNull( window( activity, FloaterHidden.class ) );
        assertNull( window( activity, FloaterWindow.class ) );
        assertNull( window( activity, FloaterNotify.class ) );
        FloaterWindowManager.showFloater( activity );
        FloaterWindowManager.hideFloater( activity );
        assertFalse( FloaterWindowManager.isShow( activity ) );
    }
}
