/*
 * Tests the permission gate in front of MainActivity. It checks five permissions and requests the
 * missing ones, or first shows a dialog when the system says a rationale should be shown. It then
 * either starts MainActivity and finishes, or only finishes. Robolectric shadows grant
 * permissions, record the last permission request and expose the latest dialog. Results are handed
 * to onRequestPermissionsResult by hand, with G and D as short names for granted and denied.
 */
package kr.mimevan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PermissionCheckActivityTest {
    /**
     * The five permissions in the order the activity requests them when it asks for all of them,
     * as rationaleDialogAsksAgainOrFinishes checks.
     */
    private static final String[] ALL = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.CAMERA
    };
    private static final int G = PackageManager.PERMISSION_GRANTED;
    private static final int D = PackageManager.PERMISSION_DENIED;

    private final Application application = RuntimeEnvironment.getApplication();

    private PermissionCheckActivity launch(Intent intent) {
        return Robolectric.buildActivity(PermissionCheckActivity.class, intent).setup().get();
    }

    /**
     * Drains intents started from the application and returns the first one with an explicit
     * component, or null. Intents without a component are skipped, so other launches do not count
     * as MainActivity.
     */
    private Intent nextMainActivity() {
        Intent next;
        do {
            next = shadowOf(application).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    @Test
    public void allGrantedOpensMainActivityAndCloses() {
        shadowOf(application).grantPermissions(ALL);
        PermissionCheckActivity activity = launch(new Intent());

        assertEquals(MainActivity.class.getName(), nextMainActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPermissionsAreRequestedAndOnlyCallPhoneMayBeDenied() {
        // With the two Bluetooth permissions granted, only the other three are requested, in ALL's
        // order, and MainActivity waits for the answer.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        PermissionCheckActivity activity = launch(new Intent());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, request.requestedPermissions);
        assertNull(nextMainActivity());

        // Denying only CALL_PHONE still opens MainActivity, while denying CAMERA finishes the gate
        // without opening it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{D, G, G});
        assertNotNull(nextMainActivity());
        assertTrue(activity.isFinishing());

        // The new launch's answer reuses the first request's code and permission list.
        activity = launch(new Intent());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{G, G, D});
        assertNull(nextMainActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rationaleDialogAsksAgainOrFinishes() {
        // When a rationale should be shown, no request is made at first. The dialog's positive
        // button asks for all five permissions; the negative button finishes the activity.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        PermissionCheckActivity activity = launch(new Intent());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(ALL, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(activity.isFinishing());

        activity = launch(new Intent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationExtrasReachMainActivity() throws Exception {
        shadowOf(application).grantPermissions(ALL);
        // The notification extras the gate receives must be passed on to MainActivity.
        // MainActivity loads the absolute click_action as it is and confirms id 5 once the page
        // reports loaded.
        launch(new Intent().putExtra("notificationPurpose", "notice")
                .putExtra("click_action", "https://app.service.example/notice/3").putExtra("notificationId", "5"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextMainActivity()).setup().get();
        RecordingWebView webView = Shadow.extract((WebView) main.findViewById(R.id.webView));
        assertEquals("https://app.service.example/notice/3", webView.getLastLoadedUrl());
        ((MainActivity.JavascriptInterfaceApp) webView.getJavascriptInterface("app")).onPageLoaded();
        assertTrue(webView.loaded.contains("javascript:window._confirmPushNotification(\"5\");"));
    }
}
