/*
 * The app's start under Robolectric, its host here (README: mvn -B test -Dtest=Start). It starts the
 * activity that the manifest marks MAIN/LAUNCHER, grants the permissions that a screen requests and
 * answers the request as the system would, follows each activity that the app starts, and prints
 * each screen and the URL that its WebView loads. Kept out of the default test run.
 */
package kr.mimevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());

        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("Screen: " + screen.getSimpleName());

            ShadowActivity shadowActivity = shadowOf(activity);
            ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
            if (request != null) {
                System.out.println("Granted: " + Arrays.toString(request.requestedPermissions));
                shadowOf(application).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }

            WebView webView = activity.findViewById(R.id.webView);
            if (webView != null) {
                System.out.println("URL: " + shadowOf(webView).getLastLoadedUrl());
            }
            do {
                intent = shadowActivity.getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }
}
