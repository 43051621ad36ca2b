/*
 * Tests, under Robolectric, how the main activity's WebView clients route links, react to PDF
 * pages and load errors, enqueue downloads, answer the page's file chooser from a picker or the
 * camera, and show full-screen custom views. Before each test a fresh MainActivity is set up and
 * its WebViewClient and WebChromeClient are taken from the WebView's shadow. The tests then call
 * those clients directly with hand-built requests, errors and chooser parameters. Results are read
 * back through shadows: the last loaded URL, started activities, toasts and download requests.
 */
package kr.mimevan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;
    private WebChromeClient chromeClient;
    /**
     * Holds what the page's file callback last received; it stays null both when nothing was
     * picked and when no answer came yet.
     */
    private Uri[] picked;
    /**
     * Tells a null answer from no answer, which the cancel case in
     * fileChooserHandsPickedFileOrNullToPage depends on.
     */
    private boolean pickAnswered;

    @Before
    public void startMainActivity() {
        // setup() runs the activity through create, start and resume, so the layout and the
        // WebView's clients are in place before they are read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        client = shadowOf(webView).getWebViewClient();
        chromeClient = shadowOf(webView).getWebChromeClient();
    }

    @After
    public void resetCameraDirect() {
        // cameraDirect is static, so it outlives the activity instance; clearing it after every
        // test keeps a test that turns it on from changing the chooser path of the next one.
        MainActivity.cameraDirect = false;
    }

    private static WebResourceRequest request(String url) {
        return request(url, true);
    }

    /**
     * Only the URL and the main-frame flag vary; the rest is fixed to a GET with a gesture and no
     * headers, which the tested clients are expected not to need.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void linksStayInWebViewOrOpenTheirApp() {
        // True is returned even for a plain https link, yet the URL still lands in this same
        // WebView, as the last-loaded URL shows.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://shop.example/item")));
        assertEquals("https://shop.example/item", shadowOf(webView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        String appLink = "intent://pay/#Intent;scheme=payapp;package=com.pay.example;end";
        assertTrue(client.shouldOverrideUrlLoading(webView, request(appLink)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("payapp://pay/", started.getDataString());
        assertEquals("com.pay.example", started.getPackage());

        // With checkActivities on, starting an activity that nothing resolves throws, so the
        // payapp intent now fails; only the market details intent is made resolvable, and the
        // client is expected to start that one instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pay.example"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        assertTrue(client.shouldOverrideUrlLoading(webView, request(appLink)));
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // An ispmobile link with no app to handle it returns false and shows a toast rather than
        // starting anything.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("ispmobile://pay?id=1")));
        assertEquals("ISP 어플리케이션이 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfViewerTurnsLandscapeAndHostLookupErrorCloses() {
        String pdf = "https://docs.google.com/viewer?url=a.pdf";
        client.shouldOverrideUrlLoading(webView, request(pdf));
        // Orientation is checked after onPageFinished, so the switch to landscape is expected by
        // the time the viewer page has loaded.
        client.onPageFinished(webView, pdf);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        WebResourceError hostLookup = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host lookup"; }
        };
        // The same host-lookup error on a subresource (main frame false) must leave the activity
        // running; only the main-frame failure shows the toast and finishes it.
        client.onReceivedError(webView, request("https://ads.example/banner.js", false), hostLookup);
        assertFalse(activity.isFinishing());
        client.onReceivedError(webView, request("https://app.service.example/"), hostLookup);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("인터넷에 연결할 수 없습니다."));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadIsEnqueuedWithNameCookiesAndUserAgent() {
        String url = "https://app.service.example/files/12";
        CookieManager.getInstance().setCookie(url, "session=abc");
        // The content disposition has spaces around "=" and a quoted name, yet the title must come
        // out as d.pdf; the cookie set just before and the user agent passed here must both be
        // sent as request headers.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "TestAgent", "inline; filename = \"d.pdf\"", "application/pdf", 10);

        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloadManager);
        assertEquals(1, shadowDownloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowDownloads.getRequest(0));
        assertEquals("d.pdf", request.getTitle());
        assertEquals("application/pdf", request.getMimeType());
        assertTrue(request.getRequestHeaders().contains(new Pair<>("Cookie", "session=abc")));
        assertTrue(request.getRequestHeaders().contains(new Pair<>("User-Agent", "TestAgent")));
        assertTrue(request.getDestination().getPath().endsWith("/Download/d.pdf"));
    }

    private final ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
        @Override
        public void onReceiveValue(Uri[] value) {
            picked = value;
            pickAnswered = true;
        }
    };

    /**
     * createIntent returns an ACTION_GET_CONTENT intent for images, which is the action the test
     * expects the activity to start.
     */
    private final WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    };

    @Test
    public void fileChooserHandsPickedFileOrNullToPage() {
        // Returning true means the client keeps the callback and owes it an answer later, which it
        // gives from the activity result.
        assertTrue(chromeClient.onShowFileChooser(webView, callback, params));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_FILE_CHOOSER, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());

        Uri file = Uri.parse("content://media/external/images/1");
        // receiveResult delivers the result to the activity as request REQUEST_FILE_CHOOSER, and
        // the one data URI must reach the page as a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked);

        chromeClient.onShowFileChooser(webView, callback, params);
        // A cancelled pick with no data must still call back, with null, so the page is not left
        // waiting; pickAnswered proves the call happened.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(pickAnswered);
        assertNull(picked);
    }

    @Test
    public void cameraDirectHandsCapturedImageToPage() throws Exception {
        // The object registered as the "app" JavaScript interface is fetched, so the test can
        // switch camera-direct mode the way the page would.
        MainActivity.JavascriptInterfaceApp app = (MainActivity.JavascriptInterfaceApp) shadowOf(webView).getJavascriptInterface("app");
        app.setCameraDirect(true);
        chromeClient.onShowFileChooser(webView, callback, params);

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_CAMERA, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera must write to MainActivity.mImageCaptureUri, and that URI must be a content
        // URI rather than a plain file path.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(MainActivity.mImageCaptureUri, output);
        assertEquals("content", output.getScheme());

        // The camera returns no data intent, so the page is expected to get the output URI chosen
        // before the capture.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, picked);
    }

    @Test
    public void customViewFillsWindowAndLeaves() {
        View video = new View(activity);
        final boolean[] hidden = {false};
        chromeClient.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        // The custom view is expected on the window's decor view while the WebView is gone, so the
        // video covers the whole window.
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, webView.getVisibility());

        chromeClient.onHideCustomView();
        // Pending main-looper tasks are run first, so the checks that follow see the state after
        // they finish: view detached, WebView visible and the callback told.
        shadowOf(getMainLooper()).idle();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(hidden[0]);
    }
}
