/*
 * Runs the example host activity under Robolectric as a host app would, then steps the main looper
 * through about three seconds of 16 ms frames. It then prints each root window the process holds,
 * with its class, visibility, window position and size, translation and alpha. It asserts nothing;
 * its output is read by hand.
 */
package com.valmelor.floater.example;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs HostActivity as the host app would, lets 3 s pass, and prints each window that
 * its window manager holds. Run it with: mvn -q test -Dtest=HostRun
 */
@RunWith( RobolectricTestRunner.class )
public class HostRun {

    @Test
    public void run() {

        // Frame by frame, so that animations keep to the clock.
        ShadowChoreographer.setPaused( true );
        // setup() takes the activity through create, start and resume, so the floater is created,
        // resumed and shown before the clock moves.
        Robolectric.buildActivity( HostActivity.class ).setup();
        // 3000 / 16 is 187 frames, 2992 ms in all.
        for ( int frame = 0; frame < 3000 / 16; frame++ ) {
            shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 16 ) );
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for ( String name : windows.getViewRootNames() ) {
            View view = windows.getRootView( name );
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            // Any visibility other than VISIBLE, INVISIBLE included, prints as GONE.
            System.out.printf( "%s visibility=%s x=%d y=%d width=%d height=%d translationX=%.1f translationY=%.1f alpha=%.1f%n",
                    view.getClass().getSimpleName(), view.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE",
                    params.x, params.y, params.width, params.height,
                    view.getTranslationX(), view.getTranslationY(), view.getAlpha() );
        }
    }
}
