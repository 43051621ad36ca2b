/*
 * Checks the two JavascriptInterface bridges MainActivity gives its WebView, "device" and "app",
 * by calling their methods directly as the page would. Results are read from Robolectric shadows:
 * JSON device info, window flags, the vibrator, the SQLite authorization table, started intents,
 * toasts, and WebView cache and reload calls. Setup leaves the WebView on the service's https
 * page, because otherSitesCannotStartAppsOrCalls shows that the launching methods do nothing for
 * any other origin.
 */
package kr.mimevan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.view.WindowManager;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private MainActivity activity;
    private WebView webView;
    private MainActivity.JavascriptInterfaceDevice device;
    private MainActivity.JavascriptInterfaceApp app;

    @Before
    public void startMainActivity() {
        // The first start of a version clears the WebView cache; the second one, used here, does not.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Only this second activity is kept and tested, so clearCacheAndReload starts from a
        // WebView whose cache was not cleared during setup.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work the activity posted to the main looper during setup before the bridges are
        // read.
        shadowOf(getMainLooper()).idle();
        webView = activity.findViewById(R.id.webView);
        device = (MainActivity.JavascriptInterfaceDevice) shadowOf(webView).getJavascriptInterface("device");
        app = (MainActivity.JavascriptInterfaceApp) shadowOf(webView).getJavascriptInterface("app");
        openPage("https://app.service.example/mypage");
    }

    private void openPage(String url) {
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    @Test
    public void deviceInfoAndVersion() throws Exception {
        // getDeviceInfo returns a JSON string. Its pushToken must equal what app.getPushToken
        // hands out, and deviceId only has to be present.
        JSONObject info = new JSONObject(device.getDeviceInfo());
        assertEquals("3.0.8", info.getString("appVersion"));
        assertEquals("os_type.android", info.getString("osType"));
        assertEquals("platform_type.android", info.getString("platformType"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(app.getPushToken(), info.getString("pushToken"));
        assertTrue(info.has("deviceId"));

        // getDeviceVersion returns nothing; it answers by loading a javascript: URL through the
        // main looper, so the looper is idled before the last loaded URL is checked.
        device.getDeviceVersion();
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:window.setDeviceVersion('3.0.8')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void captureCanBeEnabledAndDisabled() {
        // FLAG_SECURE keeps the window out of screenshots; enableCapture must clear it and
        // disableCapture set it again.
        device.enableCapture();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        device.disableCapture();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void vibratesWithGivenOrDefaultDuration() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // A blank duration falls back to 50 ms. With "300", the vibration lasts 300 ms whatever
        // the second argument is.
        device.vibrate("", null);
        assertEquals(50, vibrator.getMilliseconds());
        device.vibrate("300", "100");
        assertEquals(300, vibrator.getMilliseconds());
    }

    /**
     * Opens the app database through SqliteHelper and asserts the authorization table has exactly
     * expectedRows rows. It then returns the first column of the first row, closing the cursor and
     * database before returning.
     */
    private String storedAuthorization(int expectedRows) {
        SQLiteDatabase db = new SqliteHelper(activity).getReadableDatabase();
        Cursor cursor = db.query(SqliteHelper.AUTHORIZATION_TABLE, null, null, null, null, null, null);
        assertEquals(expectedRows, cursor.getCount());
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        db.close();
        return value;
    }

    @Test
    public void authorizationIsInsertedUpdatedAndCleared() throws Exception {
        // A second call must update the single row rather than add one. An empty string keeps the
        // row but leaves its value null.
        app.setAuthorization("Bearer a");
        assertEquals("Bearer a", storedAuthorization(1));
        app.setAuthorization("Bearer b");
        assertEquals("Bearer b", storedAuthorization(1));
        app.setAuthorization("");
        assertNull(storedAuthorization(1));
    }

    @Test
    public void shareOpensChooserWithExtrasOrUrls() throws Exception {
        // The extras come as a JSON object mapping extra names to strings. The built intent is
        // wrapped in an ACTION_CHOOSER, and the original is read back from EXTRA_INTENT.
        app.startActivityWithExtra(Intent.ACTION_SEND, "{\"android.intent.extra.TEXT\":\"hello\"}", "text/plain", "공유");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", shared.getType());

        // The URLs arrive URL-encoded and separated by semicolons. Each is decoded, parsed to a
        // Uri and placed, in order, into the named extra as a list.
        app.startActivityWithMultipleUrls(Intent.ACTION_SEND_MULTIPLE, Intent.EXTRA_STREAM,
                "content%3A%2F%2Fmedia%2F1;content%3A%2F%2Fmedia%2F2", "image/*", "공유");
        shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Uri.parse("content://media/1"), Uri.parse("content://media/2")),
                shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void browserAndCallStartTheirApps() throws Exception {
        app.openBrowser("https://other.example/page");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page", browser.getDataString());

        // Without CALL_PHONE granted, call only shows a toast and starts nothing. Once the
        // permission is granted, it starts ACTION_CALL with a tel: URI built from the number.
        app.call("0212345678");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("앱에 전화권한이 없습니다."));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        app.call("0212345678");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0212345678", call.getDataString());
    }

    @Test
    public void otherSitesCannotStartAppsOrCalls() throws Exception {
        // The permission is granted first, so the only thing that can stop the call is the page's
        // origin.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Covers another host, and the service host over plain http. For both, none of the four
        // methods may start an activity.
        for (String url : new String[]{"https://other.example/", "http://app.service.example/"}) {
            openPage(url);
            app.startActivityWithExtra(Intent.ACTION_SEND, "{}", "text/plain", "공유");
            app.startActivityWithMultipleUrls(Intent.ACTION_SEND_MULTIPLE, Intent.EXTRA_STREAM, "content%3A%2F%2Fmedia%2F1", "image/*", "공유");
            app.openBrowser("https://other.example/page");
            app.call("0212345678");
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void clearCacheAndReload() {
        // Setup used the second start, so no cache clear has happened yet. clearCache with "Y"
        // must clear it, and reload must reload exactly once.
        assertFalse(shadowOf(webView).wasClearCacheCalled());
        app.clearCache("Y");
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        app.reload();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }
}
