/*
 * Checks the web page screen NotifyActivity under Robolectric. It covers how the floater's notice
 * panel opens it, how it loads its url extra and follows the page, and how links, back and
 * downloads are handled. It also covers the calls a page makes through the JavaScript bridge
 * registered as "YYKit". setUp builds a fresh screen for a fixed URL and keeps its WebView and
 * Robolectric shadow, through which the tests read the loaded URL and call the clients, listener
 * and bridge by hand. Payment calls land in the PayTask and IpaynowPlugin stubs, whose log lines
 * show which channel was used.
 */
package com.valmelor.floater;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmelor.floater.example.HostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import valmelor.mobile.framework.KyGameSdk;
import valmelor.mobile.support.widget.webview.KYWebKit;

import static com.valmelor.floater.FloaterWindowManagerTest.idle;
import static com.valmelor.floater.FloaterWindowManagerTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 11-13: the panel tap, the web page screen and its YYKit bridge.
 */
@RunWith( RobolectricTestRunner.class )
public class NotifyActivityTest {

    /**
     * Loaded by every screen setUp builds; the link tests compare hosts and schemes against it.
     */
    private static final String URL = "https://page.test/notice";

    private NotifyActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;

    @Before
    public void setUp() {

        // Runs AsyncTask work at once on the calling thread, so anything the screen starts that
        // way is done before setUp returns.
        ShadowPausedAsyncTask.overrideExecutor( Runnable::run );
        // The screen reads the page address from the "url" extra.
        Intent intent = new Intent( RuntimeEnvironment.getApplication(), NotifyActivity.class ).putExtra( "url", URL );
        activity = Robolectric.buildActivity( NotifyActivity.class, intent ).setup().get();
        webView = activity.findViewById( R.id.webView );
        shadowWebView = shadowOf( webView );
    }

    /**
     * The object registered with addJavascriptInterface under the name "YYKit".
     */
    private KYWebKit bridge() {

        return (KYWebKit) shadowWebView.getJavascriptInterface( "YYKit" );
    }

    @Test
    public void panelTapOpensWebScreenWithItsUrl() {

        Activity host = Robolectric.buildActivity( HostActivity.class ).setup().get();
        FloaterNotify panel = window( host, FloaterNotify.class );
        // The panel's tag carries the URL that the click passes on.
        panel.setTag( URL );
        panel.performClick();

        // The click starts NotifyActivity with the tag as the url extra and hides the panel.
        Intent started = shadowOf( host ).getNextStartedActivity();
        assertEquals( NotifyActivity.class.getName(), started.getComponent().getClassName() );
        assertEquals( URL, started.getStringExtra( "url" ) );
        assertEquals( View.GONE, panel.getVisibility() );
    }

    @Test
    public void screenLoadsUrlFollowsPageAndCloses() {

        ProgressBar progress = activity.findViewById( R.id.progressBar );
        TextView title = activity.findViewById( R.id.textView2 );
        // The URL from the intent is the one the WebView loaded.
        assertEquals( URL, shadowWebView.getLastLoadedUrl() );

        // The clients are called by hand, as Robolectric's WebView loads no page. The bar shows
        // progress while loading, an empty title leaves the last one in place, and a finished page
        // hides the bar at 100.
        shadowWebView.getWebViewClient().onPageStarted( webView, URL, null );
        shadowWebView.getWebChromeClient().onProgressChanged( webView, 40 );
        assertEquals( View.VISIBLE, progress.getVisibility() );
        assertEquals( 40, progress.getProgress() );
        shadowWebView.getWebChromeClient().onReceivedTitle( webView, "公告" );
        shadowWebView.getWebChromeClient().onReceivedTitle( webView, "" );
        assertEquals( "公告", title.getText().toString() );
        shadowWebView.getWebViewClient().onPageFinished( webView, URL );
        assertEquals( View.GONE, progress.getVisibility() );
        assertEquals( 100, progress.getProgress() );

        // The close button finishes the screen.
        activity.findViewById( R.id.closePay ).performClick();
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void backGoesBackInPageHistoryElseCloses() {

        // Back steps back once in the page's history while there is one, and finishes the screen
        // only when there is none.
        shadowWebView.setCanGoBack( true );
        activity.onBackPressed();
        assertEquals( 1, shadowWebView.getGoBackInvocations() );
        assertFalse( activity.isFinishing() );

        shadowWebView.setCanGoBack( false );
        activity.onBackPressed();
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void otherSitesSchemesAndDownloadsGoToSystem() {

        // Returning false keeps a link inside the WebView, as here for another page on the same
        // host, even over http. A different host or a non-web scheme returns true and goes to the
        // system as a view intent, and a download also goes out as an intent on its URL.
        assertFalse( shadowWebView.getWebViewClient().shouldOverrideUrlLoading( webView, "http://page.test/next" ) );
        assertNull( shadowOf( activity ).getNextStartedActivity() );

        assertTrue( shadowWebView.getWebViewClient().shouldOverrideUrlLoading( webView, "https://other.test/page" ) );
        assertEquals( "https://other.test/page", shadowOf( activity ).getNextStartedActivity().getDataString() );

        assertTrue( shadowWebView.getWebViewClient().shouldOverrideUrlLoading( webView, "market://details?id=game" ) );
        Intent view = shadowOf( activity ).getNextStartedActivity();
        assertEquals( Intent.ACTION_VIEW, view.getAction() );
        assertEquals( "market://details?id=game", view.getDataString() );

        shadowWebView.getDownloadListener().onDownloadStart( "https://page.test/game.apk", "", "", "application/octet-stream", 1 );
        assertEquals( "https://page.test/game.apk", shadowOf( activity ).getNextStartedActivity().getDataString() );
    }

    @Test
    public void bridgeGivesUserToastsCopiesAndLogs() throws Exception {

        KyGameSdk.Game.signIn( "10001", "sid-1" );
        // user is called by reflection on the bridge's runtime class. With a signed-in user, it
        // answers JSON with result 0 and the uid and sid passed to signIn.
        Object user = bridge().getClass().getMethod( "user" ).invoke( bridge() );
        assertEquals( "{\"result\":0,\"error\":\"ok\",\"data\":{\"uid\":\"10001\",\"sid\":\"sid-1\"}}", user );
        KyGameSdk.Game.signOut();

        // An empty toast shows nothing. Each idle lets work queued on the main looper run before
        // the check.
        bridge().toast( "" );
        idle( 10 );
        assertEquals( 0, ShadowToast.shownToastCount() );
        bridge().toast( "领取成功" );
        idle( 10 );
        assertEquals( "领取成功", ShadowToast.getTextOfLatestToast() );

        // Copying puts the text on the clipboard and confirms with a toast.
        bridge().copy( "GIFT-2026" );
        idle( 10 );
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService( Context.CLIPBOARD_SERVICE );
        assertEquals( "GIFT-2026", clipboard.getText().toString() );
        assertEquals( "复制成功", ShadowToast.getTextOfLatestToast() );

        // sign and phone answer empty strings, and installed is false for a package not on the
        // device. log writes under the tag "YYKitS".
        assertEquals( "", bridge().sign( true, "{}" ) );
        assertEquals( "", bridge().phone() );
        assertFalse( bridge().installed( "com.example.game" ) );
        bridge().log( "page ready" );
        assertEquals( "page ready", ShadowLog.getLogsForTag( "YYKitS" ).get( 0 ).msg );

        // None of these calls finishes the screen.
        bridge().openapp( "com.example.game" );
        bridge().refresh();
        bridge().back();
        bridge().loginout( "1" );
        bridge().loading( "1" );
        idle( 10 );
        assertFalse( activity.isFinishing() );
    }

    @Test
    public void bridgeFinishAndPaysuccessClose() {

        // finish closes the screen; setUp() then builds a fresh one so that paysuccess can be seen
        // to close it too.
        bridge().finish();
        idle( 10 );
        assertTrue( activity.isFinishing() );

        setUp();
        bridge().paysuccess();
        idle( 10 );
        assertTrue( activity.isFinishing() );
    }

    @Test
    public void payStartsKnownChannelsOnly() {

        // Channel "11" goes to the PayTask stub and "53", "54" and "14" to the IpaynowPlugin stub,
        // each answering true. Unknown channels, numeric or not, answer false and start nothing.
        assertTrue( bridge().pay( "11", "order-11" ) );
        for ( String channel : new String[] { "53", "54", "14" } ) {
            assertTrue( bridge().pay( channel, "order-" + channel ) );
        }
        assertFalse( bridge().pay( "99", "order-99" ) );
        assertFalse( bridge().pay( "x", "order-x" ) );
        idle( 10 );

        // Each stub logs "unpaid: " and the order string it was given, so the counts show one
        // PayTask call and three IpaynowPlugin calls, in channel order.
        assertEquals( "unpaid: order-11", ShadowLog.getLogsForTag( "PayTask" ).get( 0 ).msg );
        assertEquals( 1, ShadowLog.getLogsForTag( "PayTask" ).size() );
        assertEquals( 3, ShadowLog.getLogsForTag( "IpaynowPlugin" ).size() );
        assertEquals( "unpaid: order-14", ShadowLog.getLogsForTag( "IpaynowPlugin" ).get( 2 ).msg );
    }
}
