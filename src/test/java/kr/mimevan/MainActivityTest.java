/*
 * Drives MainActivity through its lifecycle with the RecordingWebView shadow, so every URL and
 * javascript: call the activity loads can be checked in order. The tests cover WebView settings
 * and the splash overlay, a hidden long-press URL editor, back handling, notification links, push
 * token delivery, shake detection and keyboard events. Several page calls are expected only after
 * the page reports itself loaded through app.onPageLoaded. Tests therefore check the loaded URLs
 * both before and after that call.
 */
package kr.mimevan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MainActivityTest {
    /**
     * The start URL expected when there are no notification extras; relative click_action paths
     * are resolved against it.
     */
    static final String SERVICE_URL = "https://app.service.example/";

    /**
     * Kept so tests can deliver later intents to the running activity through newIntent.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private RecordingWebView shadowWebView;
    private MainActivity.JavascriptInterfaceApp app;

    /**
     * Builds and sets up a fresh MainActivity for the intent and idles the main looper so posted
     * work runs, then refreshes every field. Calling it twice in a test gives a second activity
     * with its own WebView shadow.
     */
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        shadowWebView = Shadow.extract(webView);
        app = (MainActivity.JavascriptInterfaceApp) shadowWebView.getJavascriptInterface("app");
    }

    private String lastLoaded() {
        return shadowWebView.getLastLoadedUrl();
    }

    @Test
    public void startsWebShellAndClosesSplashWhenAllPartsLoaded() throws Exception {
        start(new Intent());

        assertTrue(shadowWebView.getJavascriptInterface("device") instanceof MainActivity.JavascriptInterfaceDevice);
        assertEquals(SERVICE_URL, lastLoaded());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertFalse(webView.getSettings().getAllowFileAccess());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // The first start of this app version in a fresh test must clear the WebView cache; the
        // second start of the same version must not.
        assertTrue("a new app version clears the cache", shadowWebView.wasClearCacheCalled());

        // The splash image stays up until the page calls onAllPartsLoaded. The hiding is posted to
        // the main looper, hence the idle before the checks.
        View splash = activity.findViewById(R.id.img_splashbackground);
        assertEquals(View.VISIBLE, splash.getVisibility());
        app.onAllPartsLoaded();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        start(new Intent());
        assertFalse("the same version keeps the cache", shadowWebView.wasClearCacheCalled());
    }

    @Test
    public void holdingHiddenButtonOpensUrlEditor() {
        start(new Intent());
        View editor = activity.findViewById(R.id.temp_edit_layout);
        View hidden = activity.findViewById(R.id.input_uri);

        // Holds a touch down on the hidden view. After four seconds the editor is still hidden,
        // and after five it shows, so the required hold lies between those two times.
        hidden.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, editor.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, editor.getVisibility());
        hidden.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // The editor is prefilled with the current start URL. uri_btn loads whatever URL was typed
        // and hides the editor.
        EditText text = activity.findViewById(R.id.text_edit);
        assertEquals(SERVICE_URL, text.getText().toString());
        text.setText("https://test.service.example/");
        activity.findViewById(R.id.uri_btn).performClick();
        assertEquals("https://test.service.example/", lastLoaded());
        assertEquals(View.GONE, editor.getVisibility());
    }

    @Test
    public void backClosesMenuThenGoesBackButLeavesOnHomePage() {
        start(new Intent());
        // While the menu is open, back closes it through a script instead of leaving.
        app.onMenuToggled("Y");
        activity.onBackPressed();
        assertEquals("javascript:window.closeRightMenu();", lastLoaded());
        assertFalse(activity.isFinishing());

        app.onMenuToggled("N");
        // With the menu closed and a page to return to, back calls goBack once.
        shadowWebView.pushEntryToHistory(SERVICE_URL);
        shadowWebView.pushEntryToHistory(SERVICE_URL + "mypage");
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // On this login URL, back does not call goBack again but finishes the activity, so the
        // count stays at one.
        shadowWebView.pushEntryToHistory(SERVICE_URL + "login?next=mypage");
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationLinkLoadsAndIsConfirmedOncePageLoaded() throws Exception {
        // On a cold start, a relative click_action is loaded against the service URL. The
        // confirmation script for id 5 waits until onPageLoaded.
        start(new Intent().putExtra("notificationPurpose", "notice")
                .putExtra("click_action", "/notice/1").putExtra("notificationId", "5"));
        assertEquals(SERVICE_URL + "notice/1", lastLoaded());
        assertFalse(shadowWebView.loaded.contains("javascript:window._confirmPushNotification(\"5\");"));

        app.onPageLoaded();
        assertTrue(shadowWebView.loaded.contains("javascript:window._confirmPushNotification(\"5\");"));

        // A notification arriving while the activity runs goes through the page instead: first the
        // confirm script, then openLink. openLink gets the path relative to the service URL with
        // each slash escaped as \/. The id "n-6" shows ids need not be numeric.
        controller.newIntent(new Intent().putExtra("notificationPurpose", "notice")
                .putExtra("click_action", SERVICE_URL + "notice/2?page=1").putExtra("notificationId", "n-6"));
        List<String> loaded = shadowWebView.loaded;
        assertEquals("javascript:window._confirmPushNotification(\"n-6\");", loaded.get(loaded.size() - 2));
        assertEquals("javascript:window.openLink(\"\\/notice\\/2?page=1\");", lastLoaded());

        // An intent without notification extras makes the activity only log that it cannot open a
        // link.
        controller.newIntent(new Intent());
        assertEquals("javascript:console.log('Cannot openLink');", lastLoaded());
    }

    @Test
    public void pushTokenReachesPage() throws Exception {
        start(new Intent());
        String token = app.getPushToken();
        assertFalse(token.isEmpty());

        app.onPageLoaded();
        // The token goes to the page's handler if one is defined; otherwise it is kept in
        // window._loadedPushToken.
        assertEquals("javascript:window._onPushTokenLoaded ? window._onPushTokenLoaded('" + token + "') : (window._loadedPushToken = '" + token + "');", lastLoaded());
    }

    /**
     * Sends one accelerometer event with the same value on x, y and z.
     */
    private void shake(float value) throws InterruptedException {
        Thread.sleep(150);  // the shake check reads the wall clock
        activity.onSensorChanged(SensorEventBuilder.newBuilder(
                ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[]{value, value, value}).build());
    }

    @Test
    public void strongShakeCallsPage() throws Exception {
        start(new Intent());
        // Readings of 0 and 1 trigger nothing, so the start URL is still the last load. A reading
        // of 30 on every axis counts as a shake and calls the page's shake handler.
        shake(0);
        shake(1);
        assertEquals(SERVICE_URL, lastLoaded());
        shake(30);
        assertEquals("javascript:window._onShaking ? window._onShaking() : console.error('셰이킹이 지원되지 않는 앱입니다.');", lastLoaded());
    }

    @Test
    public void keyboardChangesReachPageOnceLoaded() throws Exception {
        start(new Intent());
        // A keyboard change before onPageLoaded is not forwarded. After it, shown and hidden each
        // load a script calling the matching page handler.
        activity.onVisibilityChanged(true);
        assertEquals(SERVICE_URL, lastLoaded());

        app.onPageLoaded();
        activity.onVisibilityChanged(true);
        assertEquals("javascript:window._onKeyboardShown ? window._onKeyboardShown() : console.log('no window._onKeyboardShown');", lastLoaded());
        activity.onVisibilityChanged(false);
        assertNotEquals(-1, lastLoaded().indexOf("window._onKeyboardHidden()"));
    }
}
