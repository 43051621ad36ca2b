/*
 * Hosts a web service inside one full-screen WebView and bridges it to device features. onCreate
 * sets up the WebView, its clients, a download handler, a push token request, shake and keyboard
 * detection, and two JavaScript objects named "device" and "app", then loads the URL that
 * processIntent picks. Native code reaches the page by loading "javascript:" URLs that call
 * optional window callbacks, and the page calls back through the bridge objects. Fields such as
 * pageLoaded, loadedPushToken, pageUrl and pendingConfirmNotificationId pass state between WebView
 * callbacks, bridge calls and notification intents, so token delivery and notification
 * confirmation wait until the page reports it is ready. Holding a hidden button reveals a field
 * that replaces the base URL.
 */
package kr.mimevan;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own keyboard-visibility and accelerometer listener, so it passes itself to
 * setKeyboardVisibilityListener and to SensorManager.registerListener.
 */
public class MainActivity extends AppCompatActivity implements OnKeyboardVisibilityListener,SensorEventListener  {
    private static String TAG = "WebShell";
    /**
     * Static and set from the page through setCameraDirect, so it keeps its value across activity
     * instances for as long as the process lives.
     */
    public static boolean cameraDirect = false;
    public static ContextWrapper cw;

    /**
     * Request codes that onActivityResult uses to tell a camera result from a file-chooser result.
     */
    public static int REQUEST_FILE_CHOOSER = 100;
    public static int REQUEST_CAMERA = 200;
    /**
     * onActivityResult hands this URI to the page after a successful camera result, so it must
     * point at the captured image by the time that result arrives.
     */
    public static Uri mImageCaptureUri;

    private Activity mActivity = this;
    private WebSettings mWebSettings;
    private WebView mWebView;
    /**
     * URLs starting with this prefix are treated as a document viewer: they set isReadCompletePDF,
     * switch to landscape when loaded, and go back to portrait on Back.
     */
    private String CHECK_PDF_URL = "https://docs.google.com";
///////////////강제종료를 위한 히든버튼이들어있는 레이아웃//////////////////////
    private RelativeLayout temp_edit_layout;
    //임시버튼 ^^
    private Button input_uri, uri_btn;
    //이 URI가 기본값인데, 강제종료하면서 수정가능 :)
    private String MIMEVAN_URL = "https://app.service.example/";
    //임시버튼으로 수정시 텍스트를 받아들이는 텍스트엣뷰
    private TextView text_edit;
    private boolean isCompleted = false ;
    //PDF페이지를 읽었는지
    private boolean isReadCompletePDF = false;

    /**
     * Holds the last document-viewer URL seen in shouldOverrideUrlLoading.
     */
    private String tempURL ="";
    private Context mContext;
    private int volume = 0;
    // 웹뷰 로드가 완료되었는지
    private boolean isWebLoaded = false;
    /**
     * Time of the latest press on the hidden button.
     */
    long then =0;
    /**
     * Milliseconds the hidden button has been held, in 1000 ms steps. Releasing the button or
     * submitting a URL resets it to 0.
     */
    long checkTime = 0;
    Timer checkTimer;
    InputMethodManager im;
    long getPressedTime = 0;
    ///////////스플래시 관련/////////////
    private RelativeLayout relativeLayout;
    private ImageView splashImageView;
    int currentAnimationIndex = 0;
    long startAnimationTime = 0;
    int nextCoolTime = 0;
    private AnimationDrawable currentAnimation;
    // 현재 스플래시 애니메이션
    int screenHeight = 0;
    // 화면높이
    /////////////////////////////////
    // 로드할 URL
    String loadUrl = "";
    //스플래시///////////////////
    private Handler mSplashHandler = new Handler(){
        // Hides the splash image, shows the WebView and calls onStop on the Glide request manager
        // for this context.
        public void handleMessage(Message msg){
            Glide.with(mContext).onStop();
            splashImageView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    };

    ///////////////////////

    // 히든버튼을 누르고 있으면 1초마다 체크해서 5초 이상이면 레이아웃 띄움
    private Handler mHiddenHandler = new Handler(){
        public void handleMessage(Message msg){
            // Re-posts itself before doing anything else, so it keeps ticking once a second until
            // ACTION_UP removes pending messages. obtainMessage() has a what of 0, which is why
            // removeMessages(0) on release matches it. Holding for 5 seconds gives ticks at 1, 2,
            // 3, 4 and 5 s, and checkTime reaches 5000 on the fifth tick, which shows the layout.
            // Ticks and toasts continue after that until the button is released.
            mHiddenHandler.sendMessageDelayed(mHiddenHandler.obtainMessage(),1000);
            Toast.makeText(mContext, "입력창이 곧 나옵니다.", Toast.LENGTH_SHORT).show();
            checkTime+=1000;
            if(checkTime >= 5000){
                temp_edit_layout.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Starts empty and is filled by the Firebase token callback. Page code may read it through
     * getPushToken or makeDeviceJson before that happens.
     */
    private String loadedPushToken = "";

    // 화면이 다 로딩이 되어서 loadUrl 등이 실행가능한 상태인지
    boolean pageLoaded = false;
    // 우측 메뉴 열려 있는지
    boolean rightMenuOpened = false;
    // 로그인시에 저장된 Authorization값이 있으면 넣어준다.
    private String authorization = null;
    ///// 클릭한 노티피케이션 ID
    private String pendingConfirmNotificationId = null;
    // 메인 프레임에 열린 페이지 주소. 앱 밖을 여는 브리지 메소드는 서비스 페이지에서만 동작한다
    private volatile String pageUrl = null;

    // 진동
    private Vibrator vibe;

    @Override
    public void onStart() {
        // The listener is registered only when the device has an accelerometer (the sensor is null
        // otherwise). onStop unregisters it, so shake events arrive only while the activity is
        // visible.
        super.onStart();

        // 가속도 센서 리스너 유효성검사
        if(accelerometerSensor!=null)
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onStop() {
        super.onStop();

        // 가속도 센서 리스너 해제
        if(sensorManager!=null)
            sensorManager.unregisterListener(this);
    }
    /**
     * Compared against the scaled change rate computed in onSensorChanged.
     */
    private static final int SHAKE_THRESHOLD = 1800; // 흔들림 판단 기준값
    /**
     * Indexes into SensorEvent.values for the three axes.
     */
    private static final int DATA_X = SensorManager.DATA_X;
    private static final int DATA_Y = SensorManager.DATA_Y;
    private static final int DATA_Z = SensorManager.DATA_Z;

    // 가속도 센서 이벤트 리스너
    private float x,y,z,speed;// 가속도 센서
    private float lastX,lastY,lastZ; // 마지막 각축의 가속도 변화량
    private long lastTime; // 마지막 가속도 이벤트가 집계된 시간
    private SensorManager sensorManager; // 센서 매니저
    private Sensor accelerometerSensor; // 가속도 센서 감지객체
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
            long currentTime = System.currentTimeMillis(); // 이벤트가 발생된 시간을 현재시간으로 추출

            // 일정시간이 지난후 이벤트 집계
            long gapOfTime = (currentTime - lastTime);

            // On the first event lastTime is 0, so the gap is the whole epoch time. The event
            // passes this check, but its speed comes out near zero, so the first sample never
            // counts as a shake.
            if(gapOfTime<=100) {
                // 너무 빠른 초기 이벤트집계는 무시.
                return;
            }
            // lastTime moves forward only for samples that pass the gate, so the gap is always
            // measured from the last sample that was actually used.
            lastTime =currentTime;
            x = event.values[DATA_X]; // X축 가속도
            y = event.values[DATA_Y]; // Y축 가속도
            z = event.values[DATA_Z]; // Z축 가속도
            //각축의 변화량/변위시간 X 10000
            speed = Math.abs(x+y+z-lastX-lastY-lastZ)/gapOfTime*10000;
            // 판단기준 값보다 이벤트로 집계된 변화량이 클경우,
            if(speed>SHAKE_THRESHOLD) {
                Log.i(TAG,"셰이킹!!");
                // If the page defines no _onShaking handler, it logs a console error instead, so
                // the call never fails in the page.
                String callback = "javascript:window._onShaking ? window._onShaking() : console.error('셰이킹이 지원되지 않는 앱입니다.');";
                mWebView.loadUrl(callback);
            }
            // 마지막 변화량 갱신
            lastX = event.values[DATA_X];
            lastY = event.values[DATA_Y];
            lastZ = event.values[DATA_Z];
        }
    }

    /**
     * Treats the keyboard as shown when the root view is taller than the visible window frame by
     * at least 148 dp. Example: at density 3 the threshold is 444 px, so a root of 2400 px with a
     * visible frame of 1500 px gives a difference of 900 px, which counts as shown. The
     * SOFT_INPUT_ADJUST_RESIZE mode set in onCreate is what makes the visible frame shrink.
     */
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDP = 100;
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + 48;
            private final Rect rect = new Rect();

            private boolean alreadyOpen;

            @Override
            public void onGlobalLayout() {
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // alreadyOpen removes repeats, so the listener hears only changes from hidden to
                // shown or back, not every layout pass.
                if (isShown == alreadyOpen) {
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Changes that happen before the page is loaded are dropped and not replayed later,
        // because the layout listener has already recorded the new state.
        if (this.pageLoaded) {
            String visibilityString;
            if (visible) {
                visibilityString = "javascript:window._onKeyboardShown ? window._onKeyboardShown() : console.log('no window._onKeyboardShown');";
            }
            else {
                visibilityString = "javascript:window._onKeyboardHidden ? window._onKeyboardHidden() : console.log('no window._onKeyboardHidden');";
            }
            this.mWebView.loadUrl(visibilityString);
        }
    }


    /**
     * ORs the hide-navigation and sticky-immersive flags into the current flags, so any flags
     * already set stay in place. currentOptionIsImmersive is only logged.
     */
    private void hideNavigationBar() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

        boolean currentOptionIsImmersive = (uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions;
        Log.d("CMG", "MainActivity,  hideNavigationBar:  isImmersiveModeEnabled=" + currentOptionIsImmersive);
        int newUiOptions = uiOptions;

        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // FLAG_SECURE is set again on every resume, so a page call to enableCapture lasts only
        // until the activity next comes back to the foreground.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        hideNavigationBar();
    }

    // 스플래시 닫기
    public void trySplashClosing() {
        // The splash closes only when both are true: the page has reported all parts loaded
        // (isWebLoaded) and the splash is still showing. Repeat calls do nothing.
        if (this.isWebLoaded && this.relativeLayout.getVisibility() != View.GONE) {
            this.mWebView.setVisibility(View.VISIBLE);
            this.relativeLayout.setVisibility(View.GONE);
            Log.i(TAG, "TIME TRACKING : MainActivity.trySpalshClosing");
        }
    }

    // 화면최초생성
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "TIME TRACKING : MainActivity.onCreate");
        this.getPressedTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        // 셰이킹 가속도 센서 감지객체 생성
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without an accelerometer, and onStart checks
        // for that.
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The layout must be set before any of the findViewById calls below.
        setContentView(R.layout.activity_main);

        // The token arrives asynchronously, either before or after the page loads. If the page is
        // already loaded it is pushed now. Otherwise it is only stored, and onPageLoaded sends it
        // later.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }

                // Get FCM registration token
                String token = task.getResult();
                loadedPushToken = token;
                String msg = "Pushtoken loaded : "+ token;
                // Log
                Log.i(TAG,msg);

                if (mWebView != null) {
                    if (pageLoaded) {
                        String pushToken = loadedPushToken;
                        if (pushToken != null) {
                            Log.i(TAG, "Set Pushtoken #1 : " + pushToken);
                            String pushTokenString = "\'" + pushToken + "\'";
                            // Calls _onPushTokenLoaded if the page defines it. Otherwise it stores
                            // the token in window._loadedPushToken for the page to read later.
                            String openLinkScript = "javascript:window._onPushTokenLoaded ? window._onPushTokenLoaded("+pushTokenString+") : (window._loadedPushToken = "+pushTokenString+");";
                            mWebView.loadUrl(openLinkScript);
                        }
                        else{
                            Log.i(TAG,"Pushtoken no loaded Pushtoken");

                        }
                    }
                    else {
                        Log.i(TAG, "Pushtoken not page loaded");
                    }
                }
                else {
                    Log.i(TAG, "Pushtoken has no webview");
                }
            }
        });

        this.mContext = this;
        // Blocks screenshots and screen recording by default. The page can lift this with
        // enableCapture and restore it with disableCapture.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // 진동
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        hideNavigationBar();
        // Makes the window shrink when the keyboard opens, which the height comparison in
        // setKeyboardVisibilityListener depends on.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.relativeLayout = findViewById(R.id.img_splashbackground);

        //아래 버튼하고 텍스트에딧은.. 강제종료 용임
        uri_btn = findViewById(R.id.uri_btn);
        text_edit = findViewById(R.id.text_edit);
        temp_edit_layout = findViewById(R.id.temp_edit_layout);

        // Submitting replaces MIMEVAN_URL, which also changes what isServicePage, onBackPressed
        // and processIntent compare against. It also installs a small WebViewClient in place of
        // the full one set further down, so document-viewer orientation, intent-scheme handling
        // and the offline error check no longer apply after a submit.
        uri_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MIMEVAN_URL = text_edit.getText().toString();
                temp_edit_layout.setVisibility(View.GONE);
                checkTime = 0;

                mWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        pageUrl = url;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d(TAG,"load url #1 : " + url);
                        view.loadUrl(url);
                        return false;
                    }
                });
                mWebView.loadUrl(MIMEVAN_URL);    // 등록 버튼 누르면 무조껀 그 입력된 주소로
            }
        });
        input_uri = findViewById(R.id.input_uri);
        // Press starts the once-a-second tick. Release stops it, resets the count and fills the
        // field with the current base URL. Returning false lets the button handle the touch
        // normally as well.
        input_uri.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        then = System.currentTimeMillis();
                        mHiddenHandler.sendMessageDelayed(mHiddenHandler.obtainMessage(), 1000);
                        break;
                    case MotionEvent.ACTION_UP:
                        checkTime = 0;
                        text_edit.setText(MIMEVAN_URL);
                        mHiddenHandler.removeMessages(0);
                        break;
                }
                return false;
            }
        });

        mWebView = findViewById(R.id.webView);
        // The long click is consumed and long-click haptics are turned off, so a long press in the
        // page does nothing at the native level.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        mWebView.setLongClickable(false);
        mWebView.setHapticFeedbackEnabled(false);

        mWebView.clearHistory();
        // Clears the WebView cache whenever the stored versionName differs from the installed one,
        // and then saves the new one. On first launch the default "0.0.0" is stored, so the cache
        // is also cleared then.
        SharedPreferences sharedPreferences = this.mActivity.getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            String sharedVersion = sharedPreferences.getString("savedAppVersion", "0.0.0");
            if (sharedVersion == null || !sharedVersion.equals(getVersionInfo(this.mContext))) {
                mWebView.clearCache(true);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("savedAppVersion", getVersionInfo(this.mContext));
                editor.apply();
            }
        }

        //JavascriptInterface
        mWebView.addJavascriptInterface(new JavascriptInterfaceDevice(), "device");
        mWebView.addJavascriptInterface(new JavascriptInterfaceApp(), "app");
        mWebView.getSettings().setDomStorageEnabled(true);

        // Remote debugging of the WebView is turned on only for debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // This client is replaced by the full client set further down in onCreate. Only the last
        // setWebViewClient call takes effect.
        mWebView.setWebViewClient(new WebViewClient());

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are accepted so that pages embedding other origins keep their
        // sessions.
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);

        this.mWebSettings = this.mWebView.getSettings();
        mWebSettings.setSupportMultipleWindows(true);
        this.mWebSettings.setJavaScriptEnabled(true);
        this.mWebSettings.setSupportMultipleWindows(true);
        this.mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        this.mWebSettings.setLoadWithOverviewMode(true);
        this.mWebSettings.setUseWideViewPort(true);
        // Zoom is turned off here, so the built-in zoom controls set further down do not let the
        // user zoom.
        this.mWebSettings.setSupportZoom(false);
        this.mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        this.mWebSettings.setBuiltInZoomControls(true);
        this.mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        this.mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        this.mWebSettings.setDomStorageEnabled(true);
        this.mWebSettings.setAllowFileAccessFromFileURLs(false);
        // file: URLs cannot load local files or reach other origins.
        this.mWebSettings.setAllowFileAccess(false);
        this.mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        this.mWebSettings.setMediaPlaybackRequiresUserGesture(false);

        this.mWebView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                }
        );

        // Gives the WebView focus again whenever it scrolls without having it.
        mWebView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.d("CMG", "MainActivity,  onScrollChange:  ");
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
            }
        });

        this.mWebView.setWebViewClient(new WebViewClient() {

            // Loads http, https and javascript URLs in this same WebView and returns true, because
            // the view has already been told to load them. Any other URL is parsed as an intent:
            // URI, given the BROWSABLE category, and cleared of its component and selector, so
            // only activities that accept browser links can handle it. Any URL outside the viewer
            // prefix also resets the screen to portrait.
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.i(TAG,"shouldOverrideUrlLoading : "+url);

                if (url.startsWith(CHECK_PDF_URL)) {
                    isReadCompletePDF = true;
                    tempURL = url;
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:"))) {
                    Log.d(TAG,"load url #2 : " + url);
                    view.loadUrl(url);
                    return true;
                }
                Intent intent;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);

                    Log.d("<INICIS_TEST>", "intent getDataString : " + intent.getDataString());
                } catch (URISyntaxException ex) {
                    Log.e("<INICIS_TEST>", "URI syntax error : " + url + ":" + ex.getMessage());
                    // An unparsable URI returns false, so the WebView tries to load it itself.
                    return false;
                }
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (url.startsWith("ispmobile://")) {
                        Toast.makeText(mContext, "ISP 어플리케이션이 없습니다.", Toast.LENGTH_LONG).show();
                        return false;
                    } else if (url.startsWith("intent")) {
                        try {
                            String scheme = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getDataString();
                            Intent nIntent = new Intent(Intent.ACTION_VIEW);
                            nIntent.setData(Uri.parse(scheme));
                            startActivity(nIntent);
                            return true;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            // 앱이 없으면 마켓으로 이동
                            try {
                                Intent nIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setData(Uri.parse("market://details?id=" + nIntent.getPackage()));
                                startActivity(marketIntent);
                                return true;
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
                // All other outcomes return true, so the WebView never tries to load a non-web
                // scheme itself.
                return true;
            }

            public void onConsoleMessage(ConsoleMessage msg) {
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Every subresource URL is logged.
                Log.d(TAG,"onLoadResource url :" + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records each main-frame URL as it starts loading, which isServicePage uses to
                // decide whether bridge calls may leave the app.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String uri) {
                super.onPageFinished(view, uri);

                // Marks the page ready even if the page never calls onPageLoaded. Flushing cookies
                // writes the session to storage so a later launch keeps the login.
                pageLoaded = true;
                CookieManager.getInstance().flush();

                if (uri.startsWith(CHECK_PDF_URL)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                Log.d(TAG,"onPageFinished");
            }

            // Only a failed DNS lookup for the main frame closes the activity, after a toast about
            // the connection. Every other load error is ignored.
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
                int errorCode =  error.getErrorCode();

                if(errorCode == WebViewClient.ERROR_HOST_LOOKUP && request.isForMainFrame()){
                    Toast.makeText(mContext,"인터넷에 연결할 수 없습니다.\n인터넷이 사용가능한 환경인지 확인하십시오.", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

        this.mWebView.setWebChromeClient(new FullscreenableChromeClient(this));
        this.mWebView.setDownloadListener(new DownloadListener() {
            // Passes the page's cookies and user agent to DownloadManager so that downloads behind
            // a login work, and saves the file under the public Downloads folder. Filename
            // example: attachment; filename=%22a%20b.pdf%22 decodes to attachment; filename="a
            // b.pdf", the replace leaves "a b.pdf", and the quotes are stripped to give a b.pdf. A
            // header of the form filename = x.pdf; misses the replace, so the index of "filename
            // =" (10 characters) is used instead, giving x.pdf; and then x.pdf.
            public void onDownloadStart(final String url, final String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.i(TAG,"onDownloadStart url : " + url);
                try {
                    DownloadManager.Request mRequest = new DownloadManager.Request(Uri.parse(url));
                    DownloadManager mDownloadManager = (DownloadManager) MainActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);

                    // 파일이름 추출
                    String fileName = URLDecoder.decode(contentDisposition, "UTF-8").replace("attachment; filename=", "");

                    // Cookie 값 추가 (로그인 및 캡챠 필요한 문서 다운받기 위함)
                    String cookies = CookieManager.getInstance().getCookie(url);

                    if (fileName != null && fileName.length() > 0) {
                        int idx = fileName.indexOf("filename =");
                        if(idx>-1) {
                            fileName = fileName.substring(idx + 10).trim();
                        }

                        if(fileName!=null) {
                            if(fileName.endsWith(";"))
                                fileName = fileName.substring(0, fileName.length()-1);

                            if(fileName.startsWith("\"") && fileName.endsWith("\""))
                                fileName = fileName.substring(1, fileName.length()-1);
                        }
                    }

                    mRequest.addRequestHeader("Cookie", cookies);

                    // MIME 타입 설정
                    mRequest.setMimeType(mimetype);

                    // User-Agent 헤더 추가
                    mRequest.addRequestHeader("User-Agent", userAgent);

                    mRequest.setDescription("Downloading File");
                    mRequest.setAllowedOverMetered(true);
                    mRequest.setAllowedOverRoaming(true);
                    // 타이틀 설정 (파일이름으로)
                    mRequest.setTitle(fileName);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Android API 레벨이 N 이상에서는 충전 중에만 다운로드 가능 (비활성화함)
                        mRequest.setRequiresCharging(false);
                    }
                    // 메디어 스케너에 의해 스캔되도록 함
                    mRequest.allowScanningByMediaScanner();
                    mRequest.setAllowedOverMetered(true);
                    mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    //폴더가 없을 시 폴더 생성
                    if(!downloadFolder.exists()){
                        downloadFolder.mkdirs();
                    }
                    // Download Path를 설정
                    mRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    //DownloadManager에 다운로드 요청!
                    final long dmId = mDownloadManager.enqueue(mRequest);

                    // 다운로드 완료 수신
                    final BroadcastReceiver receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == dmId)
                                unregisterReceiver(this);
                        }
                    };
                    registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                    Toast.makeText(getApplicationContext(), "파일을 다운로드 합니다.", Toast.LENGTH_LONG).show();
                } catch(Exception e){
                    // Any failure while building or queueing the download, including a failure to
                    // parse the name, leads here. If write-storage permission is missing, a toast
                    // is shown and the permission is requested with request code 1004.
                    e.printStackTrace();

                    // 다운로드 허용 체크
                    if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getBaseContext(), "파일 다운로드 권한을 허용해주십시오.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions((Activity) mContext, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);
                        } else {
                            Toast.makeText(getBaseContext(), "파일 다운로드 권한을 허용해주십시오.", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions((Activity) mContext, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1004);
                        }
                    }

                }
            }

        });

        // On a cold start processIntent returns an absolute URL, which is either the base URL or a
        // notification's target.
        loadUrl = processIntent(getIntent(), false);
        mWebView.loadUrl(loadUrl);
        // The layout listener is attached to the first child of the content view, which exists
        // once setContentView has run.
        setKeyboardVisibilityListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void onBackPressed() {
        Log.d("CMG", "MainActivity,  onBackPressed:  " + this.mWebView.canGoBack() + "\n" + this.mWebView.getUrl());
        // Back is handled in this order. An open right menu is closed by the page. Otherwise
        // history goes back, except on the base URL or the login page, where the activity takes
        // the default Back. With a base of "…/", the login page is "…/login", optionally followed
        // by "?" and a query.
        if (this.rightMenuOpened) {
            String callback = "javascript:window.closeRightMenu();";
            this.mWebView.loadUrl(callback);
        } else {
            if (this.mWebView.canGoBack()) {
                String loginUrl = this.MIMEVAN_URL;
                if (!loginUrl.endsWith("/")) {
                    loginUrl += "/";
                }
                loginUrl += "login";
                if (!this.mWebView.getUrl().equals(this.MIMEVAN_URL) && !this.mWebView.getUrl().equals(loginUrl) && !this.mWebView.getUrl().startsWith(loginUrl + "?")) {
                    // Leaving a document-viewer page resets the landscape orientation set in
                    // onPageFinished.
                    if (this.mWebView.getUrl().startsWith(this.CHECK_PDF_URL)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        this.mWebView.goBack();
                    } else {
                        this.mWebView.goBack();
                    }
                } else {
                    super.onBackPressed();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    // 진동
    public void getDeviceVibration() {
        // Uses a fixed 20 ms one-shot vibration.
        vibe.vibrate(20);   //기본 진동값 모든 기기에 대해서
    }

    /*******
     * 웹뷰에서 카메라 및 갤러리 사용
     *******/
    public ValueCallback mFilePathCallback;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // 카메라 모드!!

            Uri[] imgUri = new Uri[1];
            imgUri[0] = mImageCaptureUri;
            mFilePathCallback.onReceiveValue(imgUri);

        } else if (requestCode == REQUEST_FILE_CHOOSER && resultCode == RESULT_OK) {
            // 갤러리 모드!!

            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            mFilePathCallback.onReceiveValue(null);
        }
    }

    // 어플 버전 확인 위해 가져옴
    public String getVersionInfo(Context context) {
        // Returns the installed versionName, or null if the package lookup fails.
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        //버전 이름 리턴함
        return versionName;
    }

    public JsonObject makeDeviceJson() {
        // Built with Gson and read by the page through getDeviceInfo. pushToken is an empty string
        // until the Firebase callback has run.
        JsonObject deviceJsonObject = new JsonObject();
        String android_id = Settings.Secure.getString(this.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String version = getVersionInfo(this.mContext);
        String model = Build.MODEL;
        deviceJsonObject.addProperty("deviceId", android_id);
        deviceJsonObject.addProperty("appVersion", version);
        deviceJsonObject.addProperty("osType", "os_type.android");
        deviceJsonObject.addProperty("platformType", "platform_type.android");
        deviceJsonObject.addProperty("model", model);
        deviceJsonObject.addProperty("pushToken",this.loadedPushToken);
        return deviceJsonObject;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // For a running activity, processIntent returns a path rather than a full URL. The page
        // opens it itself through window.openLink instead of reloading. JSONObject.quote escapes
        // the link into a valid JS string literal.
        String link = processIntent(intent, true);
        if (link != null && !link.isEmpty()) {
            this.mWebView.loadUrl("javascript:window.openLink(" + JSONObject.quote(link) + ");");
        } else {
            this.mWebView.loadUrl("javascript:console.log('Cannot openLink');");
        }
    }

    // 노티피케이션 인텐트에서 열어야 할 URL(새 인텐트면 경로)을 추출
    private String processIntent(Intent intent, boolean isNewIntent) {
        // Without notificationPurpose, the result is the base URL on a cold start or an empty
        // string for a new intent. With a click_action on a cold start, a relative action is
        // appended to the base, with one duplicate slash dropped: base "…/" plus "/notice/3"
        // becomes "…/notice/3". For a new intent, an absolute action keeps only its path: scheme,
        // host, then "/notice/3?x=1" becomes "/notice/3?x=1", and a bare host becomes "/". The
        // notification is confirmed now if the page is loaded, otherwise it is queued for
        // onPageLoaded.
        String notificationPurpose = intent.getStringExtra("notificationPurpose");
        String url = this.MIMEVAN_URL;
        if (isNewIntent) {
            url = "";
        }
        if (notificationPurpose != null) {
            String clickAction = intent.getStringExtra("click_action");
            if (clickAction != null) {
                if (isNewIntent) {
                    if (clickAction.startsWith("http")) {
                        String withoutScheme = clickAction.replace("https://", "").replace("http://", "");
                        int pathIndex = withoutScheme.indexOf("/");
                        url = pathIndex > -1 ? withoutScheme.substring(pathIndex) : "/";
                    } else {
                        url = clickAction;
                    }
                } else if (!clickAction.startsWith("http")) {
                    String path = this.MIMEVAN_URL.endsWith("/") && clickAction.startsWith("/") ? clickAction.substring(1) : clickAction;
                    url = this.MIMEVAN_URL + path;
                } else {
                    url = clickAction;
                }
            }
            String notificationId = intent.getStringExtra("notificationId");
            if (this.pageLoaded) {
                confirmNotification(notificationId);
            } else {
                this.pendingConfirmNotificationId = notificationId;
            }
        }
        return url;
    }

    private void confirmNotification(final String notificationId) {
        // Callers include bridge methods on a background thread, so the script is posted to the UI
        // thread. pageLoaded is checked again there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pageLoaded) {
                    mWebView.loadUrl("javascript:window._confirmPushNotification(" + JSONObject.quote(notificationId) + ");");
                } else {
                    mWebView.loadUrl("javascript:console.log('Cannot confirm');");
                }
            }
        });
    }

    // 열린 페이지가 MIMEVAN_URL과 같은 scheme과 host인지
    private boolean isServicePage() {
        // Matches both authority and scheme, so the port counts too. For example, host:8443 does
        // not match host. Before any page has started, pageUrl is null, String.valueOf turns it
        // into "null", which has no authority, so the check fails. Every bridge method that starts
        // another app or sets alarms returns early when this is false.
        Uri page = Uri.parse(String.valueOf(pageUrl));
        Uri service = Uri.parse(MIMEVAN_URL);
        return service.getAuthority() != null && service.getAuthority().equals(page.getAuthority())
                && TextUtils.equals(service.getScheme(), page.getScheme());
    }

    /**
     * Required by SensorEventListener; accuracy changes need no handling.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    //자바스크립트 인터페이스//
    final class JavascriptInterfaceDevice {
        /**
         * Exposed to pages as window.device. Its methods run on a WebView background thread.
         */
        JavascriptInterfaceDevice() {
        }

        @JavascriptInterface
        //디바이스(디바이스 고유ID, 앱 버전정보, 디바이스 모델명, Ios or android
        public String getDeviceInfo() {
            // Returns the device JSON as a string, which the page must parse.
            return makeDeviceJson().toString();
        }

        @JavascriptInterface
        public void enableCapture() {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  // The flag is set again by onResume, so capture stays allowed
                                  // only until the activity next resumes.
                                  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                              }
                          }
            );
        }

        @JavascriptInterface
        public void disableCapture() {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                              }
                          }
            );
        }

        @JavascriptInterface
        public void vibrate(String vibrationDuration, String amplitude) {
            if (vibrationDuration == null || vibrationDuration.isEmpty()) {
                vibrationDuration = "50";  //기본 진동값 모든 기기에 대해서
            }
            if (amplitude == null || amplitude.isEmpty()) {
                amplitude = String.valueOf(VibrationEffect.DEFAULT_AMPLITUDE);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(Integer.parseInt(vibrationDuration), Integer.parseInt(amplitude));
                vibe.vibrate(vibrationEffect);
            } else {
                vibe.vibrate(Integer.parseInt(vibrationDuration));  // 버전체크를 통한 진동
            }

        }

        @JavascriptInterface
        public void getDeviceVersion() {
            String version = "3.0.8";
            System.out.println("[log] versionName = "+ version);
            // 웹뷰의 스레드에서 버전 정보를 웹으로 전달
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    System.out.println("[log] versionName1 = "+ version);
                    String versionScript = "javascript:window.setDeviceVersion('" + version + "')";
                    mWebView.loadUrl(versionScript);
                }
            });
        }
    }

    final class JavascriptInterfaceApp {
        // 앱을 다시 시작해도 이전 알람의 request code를 덮어쓰지 않도록 마지막 아이디부터 이어간다
        int alarmId = MainActivity.this.mActivity.getPreferences(Context.MODE_PRIVATE).getInt("lastAlarmId", 0);

        /**
         * Exposed to pages as window.app. alarmId is read from lastAlarmId when this object is
         * created in onCreate, so alarm request codes keep rising across restarts.
         */
        JavascriptInterfaceApp() {
        }

        @JavascriptInterface
        public String getPushToken(){
            // May return an empty string if the Firebase token has not arrived yet.
            return loadedPushToken;
        }

        @JavascriptInterface
        public void setCameraDirect(boolean enable) {
            // The wrapper is created only once and kept in the static field. The log prints the
            // value from before this call changes it.
            if (cw == null) {
                cw = new ContextWrapper(MainActivity.this);
            }
            Log.i(TAG,"SET Camera direct : " + cameraDirect);

            cameraDirect = enable;
        }

        @JavascriptInterface
        public void onMenuToggled(String opened) {
            Log.i(TAG,"opened : " + opened);
            // Only the exact string "Y" counts as open. onBackPressed reads this to decide whether
            // Back closes the menu.
            rightMenuOpened = opened.equals("Y");
        }

        /*
        * startActivityWithExtra
        *
        * extraParam format
        * { key : value, ...}
        *
        * */
        @JavascriptInterface
        public void startActivityWithExtra(String action, String extraParam, String type, String title) throws JSONException {
            // Each value in extraParam must be a JSON string, because it is cast to String. A
            // number or object throws ClassCastException. Example: action SEND, type text/plain,
            // and {"android.intent.extra.TEXT":"hi"} shares the text through the system chooser.
            if (!isServicePage()) return;
            Intent intent = new Intent();
            intent.setAction(action);

            JSONObject paramJsonObject = new JSONObject(extraParam);

            Iterator<String> iterator = paramJsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                intent.putExtra(key, (String) paramJsonObject.get(key));
            }

            intent.setType(type);
            mContext.startActivity(Intent.createChooser(intent, title));
        }

        // Authorization 정보 저장하기
        @JavascriptInterface
        public void setAuthorization(String authorization) throws JSONException {
            // An empty or null value clears the stored authorization.
            if (authorization != null && !authorization.isEmpty()) {
                MainActivity.this.authorization = authorization;
            }else{
                MainActivity.this.authorization = null;
            }

            // sqlite에 읽기
            SqliteHelper sqliteHelper;
            SQLiteDatabase sqlite;
            Cursor cursor;

            sqliteHelper = new SqliteHelper(MainActivity.this.mActivity);
            sqlite = sqliteHelper.getReadableDatabase();

            cursor = sqlite.query("authorization", new String[]{"authorization"}, null, null, null, null, null);
            // The table is used as a single row. An empty table gets an insert. Otherwise the
            // update has no WHERE clause, so every existing row gets the new value.
            boolean insertMode = cursor.getCount() == 0;
            cursor.close();
            sqlite.close();

            // sqlite에 저장
            sqliteHelper = new SqliteHelper(MainActivity.this.mActivity);
            sqlite = sqliteHelper.getWritableDatabase();

            ContentValues updatedValues = new ContentValues();
            updatedValues.put("authorization",MainActivity.this.authorization);

            if(insertMode){
                sqlite.insert("authorization",null,updatedValues);
            }else{
                sqlite.update("authorization",updatedValues,null,null);
            }

            sqlite.close();
        }
        /*
         * startActivityWithMultipleUrl
         *
         * @JavascriptInterface
         * */
        @JavascriptInterface
        public void startActivityWithMultipleUrls(String action, String extras, String encodedUrls, String type, String title) throws UnsupportedEncodingException {
            // Splits on ';' before URL-decoding, so an encoded semicolon stays inside one URI:
            // "a%3Bb;c" gives two URIs, "a;b" and "c". The list is stored under the extras key,
            // and the chooser shows the given title.
            if (!isServicePage()) return;
            Intent intent = new Intent();
            intent.setAction(action);

            ArrayList<Uri> uris = new ArrayList<Uri>();
            String[] encodedUrlArray = encodedUrls.split(";");
            for (String encodedUrl : encodedUrlArray) {
                Uri uri = Uri.parse(URLDecoder.decode(encodedUrl, "UTF-8"));
                uris.add(uri);
            }
            intent.putParcelableArrayListExtra(extras, uris);
            intent.setType(type);
            mContext.startActivity(Intent.createChooser(intent, title));
        }

        @JavascriptInterface
        public void openBrowser(String url) throws JSONException {
            if (!isServicePage()) return;
            // Opens the URL with whichever app handles ACTION_VIEW. If none does,
            // ActivityNotFoundException is thrown into the bridge call.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void clearAllAlarms() throws JSONException {
            // For each id stored by setAlarm, rebuilds an AlarmReceiver broadcast with that id as
            // request code and cancels it, then empties the stored set. Errors, such as a
            // non-numeric id, are only printed. lastAlarmId is not reset, so new alarms keep
            // getting new ids.
            if (!isServicePage()) return;
            Log.i(TAG, "clearAllAlarms");
            try {
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // 알람 아이디를 저장하고 있는 preference 가져오기
                SharedPreferences sharedPreferences = MainActivity.this.mActivity.getPreferences(Context.MODE_PRIVATE);
                Set<String> alarmStringIdSet = sharedPreferences.getStringSet("resetAlarms", new HashSet<String>());

                if (alarmStringIdSet != null) {
                    // 알람 아이디를 순차적으로 순회하면서 삭제요청
                    for (String alarmStringId : alarmStringIdSet) {
                        int alarmId = Integer.parseInt(alarmStringId);

                        Intent intent = new Intent(MainActivity.this.mActivity, AlarmReceiver.class);
                        alarmManager.cancel(
                                PendingIntent.getBroadcast(MainActivity.this.mActivity, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                        );
                    }
                }

                sharedPreferences.edit().putStringSet("resetAlarms", new HashSet<String>()).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void setAlarm(String alarmType, String date, String time, String params) throws JSONException {
            if (!isServicePage()) return;
            // The counter is raised before the past-time check, so a rejected alarm still uses up
            // an id for this session. lastAlarmId is saved only after an alarm is actually set.
            alarmId = alarmId + 1;

            // Expects date as year/month/day and time as hour:minute in 24-hour form. Calendar
            // months start at 0, so month "5" is stored as 4. Seconds and milliseconds are zeroed,
            // and any alarm whose time has already passed is logged and ignored.
            String[] dateOfAlarmData = date.split("/");
            String[] timeOfAlarmData = time.split(":");
            Calendar alarmCalendar = Calendar.getInstance();

            alarmCalendar.set(Calendar.YEAR, Integer.parseInt(dateOfAlarmData[0]));
            alarmCalendar.set(Calendar.MONTH, Integer.parseInt(dateOfAlarmData[1]) - 1);
            alarmCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateOfAlarmData[2]));
            alarmCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeOfAlarmData[0]));
            alarmCalendar.set(Calendar.MINUTE, Integer.parseInt(timeOfAlarmData[1]));
            alarmCalendar.set(Calendar.SECOND,0);
            alarmCalendar.set(Calendar.MILLISECOND,0);

            Date currentDateTime = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            if (alarmCalendar.getTime().getTime() < currentDateTime.getTime()) {
                Log.i(TAG, "past alarm ignored : " + simpleDateFormat.format(alarmCalendar.getTime()));
                return;
            }

            Log.i(TAG, "set alarm id(" + alarmId + ") de(" + date + ") time(" + time + ") params(" + params + ")");

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(MainActivity.this.mActivity, AlarmReceiver.class);

            // parse json params to key-value data sets
            JSONObject jsonObject = new JSONObject(params);
            // Every params value is read with getString, so numbers and booleans arrive in
            // AlarmReceiver as strings.
            JSONArray jsonArray = jsonObject.names();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    String key = jsonArray.getString(i);
                    String value = jsonObject.getString(key);
                    intent.putExtra(key, value);
                }
            }

            // The unique request code keeps each alarm's PendingIntent separate, since intents
            // that differ only in extras would otherwise match. setAndAllowWhileIdle lets the
            // alarm fire even when the device is idle.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this.mActivity, alarmId, intent, PendingIntent.FLAG_ONE_SHOT);
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), pendingIntent);

            Log.i(TAG, "alarm set : " + simpleDateFormat.format(alarmCalendar.getTime()));

            HashSet<String> defaultSet = new HashSet<String>();
            SharedPreferences sharedPreferences = MainActivity.this.mActivity.getPreferences(Context.MODE_PRIVATE);
            // The set returned by getStringSet must not be modified, so it is copied before the
            // new id is added. The id set and lastAlarmId are saved in one apply.
            Set<String> alarmStringIdSet = new HashSet<String>(sharedPreferences.getStringSet("resetAlarms", defaultSet));
            alarmStringIdSet.add(String.valueOf(alarmId));
            sharedPreferences.edit().putStringSet("resetAlarms", alarmStringIdSet).putInt("lastAlarmId", alarmId).apply();
        }

        @JavascriptInterface
        public void clearCache(String includeDisk) {
            // Clears both the memory and disk caches of the WebView.
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  mWebView.clearCache(true);
                              }
                          }
            );
        }

        @JavascriptInterface
        public void reload() {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  // The cache is cleared first, so the reload fetches everything
                                  // from the network.
                                  mWebView.clearCache( true );
                                  mWebView.reload();
                              }
                          }
            );
        }

        @JavascriptInterface
        public void call(String number) throws JSONException {
            // ACTION_CALL dials at once, without user confirmation, and needs CALL_PHONE
            // permission. Without it, only a toast is shown and the permission is not requested
            // here.
            if (!isServicePage()) return;
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + number));

            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted
                Toast.makeText(mContext, "앱에 전화권한이 없습니다. 전화 기능이 없는 단말이거나 전화 권한을 주지 않은 경우 전화가 불가능합니다.", Toast.LENGTH_LONG).show();
            } else {
                mContext.startActivity(callIntent);
            }
        }

        @JavascriptInterface
        public void onAllPartsLoaded() throws JSONException {
            // Only the first call has an effect. It marks the web as loaded and tries to close the
            // splash on the UI thread.
            if (!isWebLoaded) {
                isWebLoaded = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        trySplashClosing();
                    }
                });
            }
        }

        @JavascriptInterface
        public void onPageLoaded() throws JSONException {
            // Marks the page ready from the page's side. A confirmation queued by processIntent is
            // sent now and then cleared.
            pageLoaded = true;

            if (pendingConfirmNotificationId != null) {
                // 노티피케이션 핸들링
                confirmNotification(pendingConfirmNotificationId);
                pendingConfirmNotificationId = null;
            }
            //push token
            if(loadedPushToken != null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String pushToken = loadedPushToken;
                        Log.i(TAG, "Set Pushtoken #2 : " + pushToken);
                        String pushTokenString = "\'" + pushToken + "\'";
                        String openLinkScript = "javascript:window._onPushTokenLoaded ? window._onPushTokenLoaded("+pushTokenString+") : (window._loadedPushToken = "+pushTokenString+");";
                        mWebView.loadUrl(openLinkScript);

                    }
                });
            }
            else{
                Log.i(TAG,"Pushtoken no loaded Pushtoken");


            }

        }
    }
}
