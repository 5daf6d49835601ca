/*
 * Checks, under Robolectric, how the floater answers touches sent straight to its window. It
 * covers drags that snap to an edge and tuck, a long drag onto the drop-zone window that opens a
 * hide dialog, taps that open the user centre, and the unread-message dot. Each test starts from a
 * fresh host activity whose floater and drop zone setUp finds, with the shared static flags put
 * back and the clock advanced. touch() stamps every event with the looper's clock, and idle() from
 * FloaterWindowManagerTest moves time in frames, so timed snaps and tucks can be asserted.
 */
package com.valmelor.floater;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.ImageView;

import com.valmelor.center.ui.CenterActivity;
import com.valmelor.floater.example.HostActivity;
import com.valmelor.realsdk.util.TipUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import static com.valmelor.floater.FloaterWindowManagerTest.idle;
import static com.valmelor.floater.FloaterWindowManagerTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6-10: the user's touches on the floater, as they reach its window.
 */
@RunWith( RobolectricTestRunner.class )
public class FloaterTouchTest {

    private Activity activity;
    private FloaterWindow floater;
    private FloaterHidden dropZone;

    @Before
    public void setUp() throws Exception {

        // Animations then advance only as idle() steps the clock, so their state at each assertion
        // is fixed.
        ShadowChoreographer.setPaused( true );
        // These flags are static, so a value set by an earlier test in the same run would
        // otherwise carry over into this one.
        FloaterWindowManagerTest.resetHiddenByUser();
        TipUtils.setUserMessageTip( false );
        // Robolectric's clock starts near 0; a phone's has long passed the first second.
        idle( 1000 );
        activity = Robolectric.buildActivity( HostActivity.class ).setup().get();
        floater = window( activity, FloaterWindow.class );
        dropZone = window( activity, FloaterHidden.class );
        // Moves 100 ms past setup(), well before the floater tucks at about two seconds, so every
        // test starts with it untucked at x 0.
        idle( 100 );
    }

    /**
     * Builds one event at the looper's current uptime, used as both down time and event time,
     * sends it to the floater's dispatchTouchEvent and recycles it.
     */
    private void touch( int action, float x, float y ) {

        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain( now, now, action, x, y, 0 );
        floater.dispatchTouchEvent( event );
        event.recycle();
    }

    /**
     * Read afresh on each call, as the floater's window position changes with every move and snap.
     */
    private WindowManager.LayoutParams params() {

        return (WindowManager.LayoutParams) floater.getLayoutParams();
    }

    /**
     * Drags the floater by (dx, dy) from its place and lets go.
     */
    private void drag( int dx, int dy ) {

        // Only the finger's offset moves the floater, so the start at (100, 100) is arbitrary.
        // Down, move and up share one clock instant, so this is a quick drag that never brings up
        // the drop zone.
        touch( MotionEvent.ACTION_DOWN, 100, 100 );
        touch( MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy );
        touch( MotionEvent.ACTION_UP, 100 + dx, 100 + dy );
    }

    @Test
    public void dragFollowsFingerThenSnapsToEdgeAndTucks() {

        // The floater starts at x 0, y 208, and the finger moves by (+50, -40). While the finger
        // is down, the window should therefore sit at (50, 168).
        touch( MotionEvent.ACTION_DOWN, 10, 220 );
        touch( MotionEvent.ACTION_MOVE, 60, 180 );
        assertEquals( 50, params().x );
        assertEquals( 168, params().y );
        touch( MotionEvent.ACTION_UP, 60, 180 );

        // 300 ms after release it has snapped to the left edge, its nearest, keeping y and full
        // alpha. 2000 ms more tucks it 27 px past that edge and dims it to 0.3. A touch that moved
        // must not count as a tap, so nothing is started.
        idle( 300 );
        assertEquals( 0, params().x );
        assertEquals( 168, params().y );
        assertEquals( 1f, floater.getAlpha(), 0f );
        idle( 2000 );
        assertEquals( -27f, floater.getTranslationX(), 0f );
        assertEquals( 0.3f, floater.getAlpha(), 0f );
        assertNull( shadowOf( activity ).getNextStartedActivity() );
    }

    @Test
    public void releaseSnapsToNearestOfLeftRightAndTop() {

        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        // Worked: the floater ends at x width - 60, nearer the right edge, so it snaps to x width
        // - 44, flush for its 44 px width. It then tucks outward with translation +27; 2300 ms
        // covers both the snap and the tuck.
        drag( width - 60, 0 );
        idle( 2300 );
        assertEquals( width - 44, params().x );
        assertEquals( 27f, floater.getTranslationX(), 0f );

        // This lands it at (150, 10), only 10 px from the top, so it snaps to y 0 and tucks upward
        // by -27, keeping x 150.
        drag( -( width - 44 ) + 150, -params().y + 10 );
        idle( 2300 );
        assertEquals( 150, params().x );
        assertEquals( 0, params().y );
        assertEquals( -27f, floater.getTranslationY(), 0f );

        // From (150, 0) this reaches (30, 200), where the left edge at 30 px is nearest, so it
        // snaps to x 0 and keeps y 200.
        drag( -120, 200 );
        idle( 2300 );
        assertEquals( 0, params().x );
        assertEquals( 200, params().y );
        assertEquals( -27f, floater.getTranslationX(), 0f );
    }

    /**
     * Drags for 3 s, shows the drop zone, then moves the floater onto it.
     */
    private void dragOntoDropZone() {

        // The finger rests 2900 ms. The first move after that leaves the drop zone hidden, and the
        // move once 3000 ms have passed shows it with its normal icon.
        touch( MotionEvent.ACTION_DOWN, 10, 220 );
        idle( 2900 );
        touch( MotionEvent.ACTION_MOVE, 60, 220 );
        assertEquals( View.GONE, dropZone.getVisibility() );
        idle( 100 );
        touch( MotionEvent.ACTION_MOVE, 60, 220 );
        assertEquals( View.VISIBLE, dropZone.getVisibility() );
        idle( 50 );
        ImageView icon = dropZone.findViewById( R.id.hiddenImageView );
        assertEquals( R.mipmap.ic_floater_hidden_normal, shadowOf( icon.getDrawable() ).getCreatedFromResId() );

        // The floater began at (0, 208) under a finger at (10, 220), so these finger coordinates
        // put its top-left corner on the drop zone's top-left corner.
        Rect target = dropZone.getRect();
        int fingerX = 10 + target.left, fingerY = 220 - 208 + target.top;
        // Each move checks the drop zone against where the floater stood before it.
        for ( int move = 0; move < 2; move++ ) {
            touch( MotionEvent.ACTION_MOVE, fingerX, fingerY );
            idle( 50 );
        }
        // Over the zone the icon turns to its selected image, and letting go there hides the zone
        // again.
        assertEquals( R.mipmap.ic_floater_hidden_selected, shadowOf( icon.getDrawable() ).getCreatedFromResId() );
        touch( MotionEvent.ACTION_UP, fingerX, fingerY );
        idle( 50 );
        assertEquals( View.GONE, dropZone.getVisibility() );
    }

    @Test
    public void longDragOntoDropZoneOpensHideDialogAndOkHidesFloater() {

        // Letting go on the zone should open the hide dialog with its tip shown and its frame
        // animation running.
        dragOntoDropZone();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue( dialog.isShowing() );
        View content = dialog.findViewById( R.id.hiddenTipImage );
        assertEquals( View.VISIBLE, ( (View) content.getParent().getParent() ).getVisibility() );
        assertTrue( ( (AnimationDrawable) ( (ImageView) content ).getDrawable() ).isRunning() );

        // Clicking the row toggles its first child, the check box, on each click.
        View row = dialog.findViewById( R.id.noShowTip );
        Checkable checkBox = (Checkable) ( (ViewGroup) row ).getChildAt( 0 );
        row.performClick();
        assertTrue( checkBox.isChecked() );
        row.performClick();
        assertFalse( checkBox.isChecked() );

        // OK closes the dialog and hides the floater. The hide then holds through a later
        // showFloater.
        dialog.findViewById( R.id.hiddenOk ).performClick();
        idle( 50 );
        assertFalse( dialog.isShowing() );
        assertEquals( View.GONE, floater.getVisibility() );
        FloaterWindowManager.showFloater( activity );
        assertEquals( View.GONE, floater.getVisibility() );
    }

    @Test
    public void cancelClosesHideDialogAndLeavesFloater() {

        dragOntoDropZone();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves the floater shown.
        dialog.findViewById( R.id.hiddenCancel ).performClick();
        idle( 50 );
        assertFalse( dialog.isShowing() );
        assertEquals( View.VISIBLE, floater.getVisibility() );
    }

    @Test
    public void tapOpensUserCentreAtMostOnceASecond() {

        // The drop zone is shown by hand so the test can see a tap hide it.
        ShadowActivity host = shadowOf( activity );
        dropZone.setVisibility( View.VISIBLE );
        // Two taps 100 ms apart: only the first starts the user centre, as taps are limited to one
        // a second.
        for ( int tap = 0; tap < 2; tap++ ) {
            touch( MotionEvent.ACTION_DOWN, 20, 20 );
            touch( MotionEvent.ACTION_UP, 20, 20 );
            idle( 100 );
        }
        assertEquals( CenterActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName() );
        assertNull( host.getNextStartedActivity() );
        assertEquals( View.GONE, dropZone.getVisibility() );

        // With over a second gone since the first tap, a tap whose finger drifts 2 px still counts
        // as a tap and opens the user centre again.
        idle( 1000 );
        touch( MotionEvent.ACTION_DOWN, 20, 20 );
        touch( MotionEvent.ACTION_MOVE, 22, 22 );
        touch( MotionEvent.ACTION_UP, 22, 22 );
        idle( 100 );
        assertEquals( CenterActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName() );
    }

    /**
     * Renders the floater into a fresh ARGB bitmap of its own size and reads one pixel. View.draw
     * leaves out the view's own translation, so x and y are within the floater's frame.
     */
    private int pixel( int x, int y ) {

        Bitmap bitmap = Bitmap.createBitmap( floater.getWidth(), floater.getHeight(), Bitmap.Config.ARGB_8888 );
        floater.draw( new Canvas( bitmap ) );
        return bitmap.getPixel( x, y );
    }

    /**
     * NATIVE graphics mode makes Robolectric really rasterize the drawing, so pixel colours can be
     * read.
     */
    @Test
    @GraphicsMode( GraphicsMode.Mode.NATIVE )
    public void redDotShowsUnreadMessageAwayFromDockedEdge() {

        // After 2200 ms the floater is tucked on the left edge, and once the flag is set the dot
        // sits at the top right, away from that edge. It shows with no idle in between, so drawing
        // reads the flag as it stands.
        idle( 2200 );
        assertNotEquals( Color.RED, pixel( 37, 7 ) );
        TipUtils.setUserMessageTip( true );
        assertEquals( Color.RED, pixel( 37, 7 ) );

        // A positive x translation, as when tucked on the right edge, moves the dot to the top
        // left. A y translation of -27, as when tucked on the top, moves it to the bottom left.
        floater.setTranslationX( 27 );
        assertEquals( Color.RED, pixel( 7, 7 ) );
        assertNotEquals( Color.RED, pixel( 37, 7 ) );
        floater.setTranslationX( 0 );
        floater.setTranslationY( -27 );
        assertEquals( Color.RED, pixel( 7, 37 ) );
    }
}
