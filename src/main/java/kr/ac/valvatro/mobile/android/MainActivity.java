/*
 * Hosts the campus mobile site in a Cordova web view, framed by native top and bottom button bars,
 * and handles navigation, file downloads, passcode checks, push tokens and plugin requests around
 * it. The lifecycle callbacks share the static flags isApp and isAppWentToBg. onPause sets isApp,
 * and onStop records the current URL and marks the background state. onStart, actionStart and
 * onRestart read these flags to decide whether to launch PasscodeActivity. The inner
 * CustomWebViewClient sorts each URL into dialing, intent launch, external browser, in-view load
 * or download. Downloads run on a worker thread that reports to downHandler, which opens the saved
 * file. Plugin requests arrive on yeungjinHandler keyed by an "action" string, and results return
 * through YeungJinPlugin.callbackContext_result or appView.sendPluginResult.
 */
package kr.ac.valvatro.mobile.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/* MainActivity는 CordovaActivity 를 상속 받는다.
 *  cordova에서 제공하는 API를 사용할 경우에는 CordovaInterface를 구현하여 사용 된다.
 * */
public class MainActivity extends CordovaActivity implements CordovaInterface{
    /**
     * URL substrings that mark a main list page. onPageStarted leaves the title text untouched for
     * any URL containing one of them. The list is filled once, in the static block below.
     */
    static final LinkedList<String> MAIN_HEADER_URLS = new LinkedList<String>();
    private static final String CTX_PATH = "/myj";
    /**
     * Base URL for the bottom buttons, the favorites menu and the notification redirect. For
     * example, the home button loads devurl followed by "/main.html".
     */
    static final String devurl = "https://mapp2.univ.example" + CTX_PATH;

    public static final String C2DM_REGISTER_ID_KEY = "YJC_C2DM_REGISTER_ID_KEY";
    private static final String TAG = "MainActivity";
    public static BackPressCloseHandler backPressCloseHandler;
    public static MimeTypes mMimeTypes;
    public IsRunningProcessActivity isYeungjinAppRunning;

    /**
     * Cached push token, shared by token() and findRegisterId(). A non-empty value is sent to the
     * plugin without a database read. A null or empty value makes findRegisterId fall back to the
     * stored token.
     */
    public static String gcm_Result = null;
    /**
     * Notification id passed to cancel() in actionStart. It is read before being incremented, so
     * the first notification launch cancels id 1 and leaves 2 for the next.
     */
    static int notiNum = 1;

    /**
     * Title view shared statically. onPageStarted writes host-specific titles into it,
     * setSubMenuTitle writes titles requested by the page, and "add favorite" reads it as the
     * bookmark title.
     */
    public static TextView currentPageTitle = null;

    static boolean temp_isUse2 = false;
    /**
     * Set in onStop only when the window had already lost focus. onStart consumes it to decide on
     * a passcode prompt, and the passcode branch of actionStart also clears it.
     */
    public static boolean isAppWentToBg = false;
    /**
     * Set true by onPause and reset to false by onStop, onStart and actionStart. Between a pause
     * and a stop it is true, which is the state actionStart requires before prompting for a
     * passcode.
     */
    public static boolean isApp = false;

    /**
     * Builder reused for the duplicate-file prompt. A fresh builder is assigned before each
     * prompt, so old button handlers never carry over.
     */
    public AlertDialog.Builder abuilder;

    public SystemWebViewEngine systemWebViewEngine;
    SystemWebView systemWebView;
    ImageButton backButton, forwardButton, refreshButton;
    ImageButton homeButton, favoriteButton, messageButton, settingButton;

    /**
     * Filled in onCreate from the package versionName and appended to the settings page URL as
     * app_version.
     */
    String Internal_version = "";
    /**
     * Single progress dialog shared by the page-load spinner and the download spinner. Each code
     * path dismisses any existing dialog before showing a new one, so at most one is visible at a
     * time.
     */
    ProgressDialog pd = null;
    LinearLayout bottom_sub = null;
    /**
     * Last URL that failed to load, stored by onReceivedError. The refresh button reloads it once
     * and then clears it, returning to a plain reload on later taps.
     */
    String error_url = null;

    /**
     * Captured so CustomWebChromeClient can reach the window and its orientation without
     * qualifying MainActivity.this.
     */
    final Activity activity = this;
    Dialog ad = null;
    LinearLayout bottom, headSub;

    boolean temp_isUse;
    TextView textView1;
    protected boolean activityResultKeepRunning;
    protected CordovaPlugin activityResultCallback;
    protected ExecutorService threadPool;
    /**
     * Captured in onStop from the web view and passed to PasscodeActivity as "urlPath", so the
     * page shown before backgrounding travels with the passcode check.
     */
    String urlPath; // 백그라운드로 갈 때 보고 있던 url

    /**
     * Request codes matched by the switch in CustomWebViewClient.onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 1001;
    private final int MY_PERMISSIONS_REQUEST_READ = 1002;
    private final int MY_PERMISSIONS_REQUEST_WRITE = 1003;

    static {
        MAIN_HEADER_URLS.add("/myj/main.html");
    }

    /**
     * Remembers the requesting plugin so onActivityResult can forward the result to it. The
     * current keepRunning value is saved first, and keepRunning is cleared while a plugin waits
     * for its result.
     */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        this.activityResultCallback = command;
        this.activityResultKeepRunning = this.keepRunning;
        if (command != null) {
            this.keepRunning = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Returns null for every message id; no Cordova message is handled here.
     */
    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return this.threadPool;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options){
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {

    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {

    }

    /**
     * Processes launch extras. PASSCODE "true" looks up the passcode setting and, when it is
     * enabled and isApp is set, opens PasscodeActivity in CHECK mode. EXEC_SRC "NOTIFICATION" with
     * a non-null NOTI_TYPE clears this app's notifications and redirects to the message center.
     * The intent is then dropped with setIntent(null), so later onStart or onRestart calls read
     * null from getIntent() and only log.
     */
    public void actionStart(Intent _intent) {
        Log.d(TAG, ">>>>>>>>>>>>>>Campus Activity actionStart!!!>>>>>>>>>>>>>>");

        if (_intent != null && _intent.getExtras() != null) {
            String eExecSrc = _intent.getExtras().getString("EXEC_SRC");
            String eNotiType = _intent.getExtras().getString("NOTI_TYPE");
            String passcode = _intent.getExtras().getString("PASSCODE");

            Log.d("EXEC_SRC", eExecSrc + "");
            Log.d("requsetNOTI", eNotiType + "");
            Log.d("requsetPasscode", passcode + "");
            Log.d("isApp", isApp + "");


            // Compared with "true".equals(...) so that a missing PASSCODE extra (null) falls into
            // the else branch without throwing.
            if ("true".equals(passcode)) { //푸시 옵션 비밀번호 적용 되었을 때
                //DB 열기
                YeungJinDBAdapter dbAdapter = new YeungJinDBAdapter(MainActivity.this);
                dbAdapter.open();
                //DB 조회

                temp_isUse = dbAdapter.isUsePasscode();

                //닫기
                dbAdapter.close();
                //비밀번호 사용체크되어있으면 보호기설정 실행
                if (temp_isUse == true && isApp) { //&& 비활성화 뒤에 돌아 왔을때

                    // 비밀번호 설정 팝업 띄우기
                    Log.d(TAG, "비밀번호 실행");

                    // Launched with startActivity rather than for a result. The "urlPath" extra is
                    // added only when onStop recorded one.
                    Intent i = new Intent(MainActivity.this, PasscodeActivity.class);
                    Bundle bun = new Bundle();
                    bun.putString("type", "CHECK");
                    bun.putString("callbackId", "true");
                    if (urlPath != null) {
                        bun.putString("urlPath", urlPath);
                    }
                    i.putExtras(bun);
                    startActivity(i);

                }
                // Both flags are cleared whenever the passcode extra is "true", so a later onStart
                // in the same session does not prompt again.
                isApp = false;
                isAppWentToBg = false;
            } else {
                Log.d(TAG, "requsetPasscode.equals FALSE");
            }


            // Only notification launches redirect. A null NOTI_TYPE returns early and skips the
            // setIntent(null) at the end, leaving the intent in place.
            if (eExecSrc != null && eExecSrc.equals("NOTIFICATION")) {
                // 푸시 클릭하여 실행했을경우

                String type = _intent.getExtras().getString("NOTI_TYPE");
                Log.d(TAG, "NOTIFICATION ..type:" + type);
                if (type == null) {
                    return;
                }

                Log.d(TAG, "NOTIFICATION Group Redirect start....type:" + type);

                // Example: NOTI_TYPE "notice" produces devurl +
                // "/menu_info/total_msg_center.html?type=notice".
                String nPath = "/menu_info/total_msg_center.html";
                String nUrl = devurl + nPath + "?type=" + type;
                System.out.println(nUrl);

                if (type != null) {

                    // cancel() removes the single notification with the current notiNum id, and
                    // cancelAll() then removes every notification this app still shows.
                    NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nMgr.cancel(notiNum++);
                    nMgr.cancelAll();
                    System.out.println(nUrl);
                    // main.html is requested first and the message-center URL immediately after,
                    // on the same view.
                    systemWebView.loadUrl("main.html");
                    systemWebView.loadUrl(nUrl);
                }
            }

            // Consumes the intent so the same extras are not handled again on the next onStart or
            // onRestart.
            if (_intent != null && _intent.getExtras() != null) {
                /* 같은 intent를 다시 처리하지 않도록 비운다 */
                setIntent(null);
            }

        } else {
            Log.d(TAG, "actionStart>>intent null");
        }
    }

    /**
     * Static variant of the passcode lookup for callers holding only a Context. It opens the
     * database, reads the flag into the static temp_isUse2 and closes the database. The result is
     * the flag as text, "true" or "false".
     */
    static String passcodeSQL(Context context) {
        //DB 열기
        YeungJinDBAdapter dbAdapter = new YeungJinDBAdapter(context);
        dbAdapter.open();
        //DB 조회
        temp_isUse2 = dbAdapter.isUsePasscode();
        dbAdapter.close();

        //bool 형태를 String 형태로 형변환
        return temp_isUse2 + "";
    }


    /**
     * The setup order matters. The window feature must be requested before any content exists.
     * main_root must be set before super.init() so that makeWebView finds R.id.Cwebview.
     * clearSubTop binds the bar fields before the button and keyboard listeners dereference them.
     * The custom clients are installed before the first load so that its callbacks reach them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, ">>>>>>>>>>>>>>Campus Activity On Create!!!>>>>>>>>>>>>>>");

        // requestFeature has to run before the window content is created, so it precedes
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);

        registerScreenStateReceiver(); // 화면 켜짐/꺼짐 확인을 위한 receiver 등록

        // Cordova's init builds the web view through makeWebView and then calls createViews. Both
        // depend on this layout already being inflated.
        setContentView(R.layout.main_root);
        super.init();

        //상단 Text view
        currentPageTitle = new TextView(this);
        // Binds bottom, bottom_sub and headSub and hides the header and the bottom bar. The
        // keyboard listeners and page callbacks below use these fields without null checks.
        clearSubTop();


        // Fills the static mMimeTypes used by showGroupwareFile. A parse failure is rethrown as a
        // RuntimeException and ends onCreate.
        parseMimeTypes(); // 파일 기반 mimeType 목록 읽기

        abuilder = new AlertDialog.Builder(this);

        // This local refers to the engine inside appView, which is the one built in makeWebView's
        // return value. The field of the same name is assigned separately in makeWebView.
        SystemWebViewEngine systemWebViewEngine = (SystemWebViewEngine) this.appView.getEngine();
        CustomWebViewClient client = new CustomWebViewClient(systemWebViewEngine);

        CustomWebChromeClient customWebChromeClient = new CustomWebChromeClient(systemWebViewEngine);

        systemWebView = (SystemWebView) systemWebViewEngine.getView();
        // Replaces Cordova's default clients with the subclasses below, which add routing, error,
        // spinner, dialog and fullscreen handling.
        systemWebView.setWebViewClient(client);
        systemWebView.setWebChromeClient(customWebChromeClient);


        if (urlPath == null) {
            systemWebView.loadUrl("https://mapp2.univ.example/myj/main.html");
        } else {
            systemWebView.loadUrl(urlPath);
        }

        // Wires the back, forward and refresh buttons. Their listeners act on appView and on
        // error_url.
        createTop();

        /* FCM 토큰 등록 */
        findC2dmYjcRegistId();
        createbottom();

        //WebView 설정
        WebSettings webSet = systemWebView.getSettings();
        webSet.setJavaScriptEnabled(true);
        webSet.setJavaScriptCanOpenWindowsAutomatically(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSet.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //Zoom Control 설정
        webSet.setBuiltInZoomControls(true);
        webSet.setSupportZoom(true);
        //Setting 설정
        webSet.setLoadWithOverviewMode(true);
        webSet.setUseWideViewPort(true);


        // Static handler consulted by onKeyDown when there is no web history to go back through.
        backPressCloseHandler = new BackPressCloseHandler(this);

        /* 키보드 표시 여부에 따라 하단 메뉴 숨김 */
        SoftKeyboardDectectorView softKeyboardDetector = new SoftKeyboardDectectorView(this);
        addContentView(softKeyboardDetector, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        softKeyboardDetector.setOnShownKeyboard(new SoftKeyboardDectectorView.OnShownKeyboardListener() {
            // Native Keyboard - Show Listener
            @Override
            public void onShowSoftKeyboard() {
                bottom_sub.setVisibility(View.GONE);
                bottom.setVisibility(View.GONE);
            }
        });
        softKeyboardDetector.setOnHiddenKeyboard(new SoftKeyboardDectectorView.OnHiddenKeyboardListener() {
            // Native Keyboard - Hidden Listener
            @Override
            public void onHiddenSoftKeyboard() {
                bottom_sub.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.VISIBLE);
            }
        });


        /* 현재버전 구하기 */
        PackageInfo packageInfo = null;
        // Looks up this app's own package to read versionName for the settings URL.
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Internal_version = packageInfo.versionName;

        // If any of camera, read or write storage is not granted, all three are requested together
        // with request code 1. The rationale check only adds a toast before the same request.
        int camera_permission_check = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int read_permission_check = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int write_permission_check = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (camera_permission_check != PackageManager.PERMISSION_GRANTED || read_permission_check != PackageManager.PERMISSION_GRANTED || write_permission_check != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    ) {
                Toast.makeText(this, "권한이 필요합니다.", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }

    }

    /**
     * Marks that the activity has paused. actionStart requires this flag before prompting, and
     * onStop clears it again.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, ">>>>>>>>>>>>>>Campus Activity On Pause!!!>>>>>>>>>>>>>>");
        isApp = true;

        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, ">>>>>>>>>>>>>>Campus Activity On Resume!!!>>>>>>>>>>>>>>");
        super.onResume();
    }

    /**
     * After a return from the background with the passcode enabled and isApp already cleared by
     * onStop, PasscodeActivity is launched with the saved URL. The launch intent is then processed
     * through actionStart.
     */
    @Override
    public void onStart() {
        Log.d(TAG, ">>>>>>>>>>>>>>Campus Activity OnStart!!!>>>>>>>>>>>>>>");

        super.onStart();

        // The database is read only when onStop flagged a background transition, so ordinary
        // starts skip the lookup.
        if (isAppWentToBg == true) {
            //DB 열기
            YeungJinDBAdapter dbAdapter = new YeungJinDBAdapter(MainActivity.this);
            dbAdapter.open();
            //DB 조회
            temp_isUse = dbAdapter.isUsePasscode();
            //닫기
            dbAdapter.close();
            if (temp_isUse == true && !isApp) {

                // 비밀번호 설정 팝업 띄우기
                Log.d(TAG, "비밀번호 실행");

                Intent i = new Intent(MainActivity.this, PasscodeActivity.class);
                Bundle bun = new Bundle();
                bun.putString("type", "CHECK");
                bun.putString("callbackId", "true");
                if (urlPath != null) {
                    bun.putString("urlPath", urlPath);
                }
                i.putExtras(bun);
                startActivity(i);
            }
            isApp = false;
            isAppWentToBg = false;
        }

        Intent intent = getIntent();
        actionStart(intent);
    }

    boolean isWindowFocused;

    /**
     * Records window focus. onStop treats a stop without focus as going to the background.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.isWindowFocused = hasFocus;
    }


    /**
     * The new intent is passed to actionStart directly. super.onNewIntent does not replace the
     * intent returned by getIntent().
     */
    @Override
    public void onNewIntent(Intent intent) {

        Log.d(TAG, ">>>>>>>>>>>>>>Campus Activity On NEW Intent!!!>>>>>>>>>>>>>>");
        //Intent 실행시 이쪽으로 넘어온다.
        super.onNewIntent(intent);


        Log.d(TAG, isApp + " / " + intent);

        if (intent != null) {
            actionStart(intent);
        }
    }


    /**
     * Runs super first, then saves the URL and sets isAppWentToBg only when focus was already
     * lost. It also closes any open progress or alert dialog so none is left attached to a hidden
     * window.
     */
    @Override
    protected void onStop() {
        //activity 안보일때 - 프로그래스바 종료

        super.onStop();

        if (isWindowFocused == false) {
            // Read from the Cordova web view so onStart can hand it to the passcode screen.
            urlPath = super.appView.getUrl();
            isAppWentToBg = true;
        }

        isApp = false;

        Log.d("isAppWent", isAppWentToBg + "");

        if (pd != null) {
            pd.dismiss();
        }

        if (ad != null && ad.isShowing()) {
            ad.cancel();
        }
        
    }

    /**
     * Creates, checks and releases a local MediaPlayer, then clears the hardware-acceleration
     * window flag on API 11 and above. Any exception from the flag change is swallowed.
     */
    public void stopMediaPlayer() {
        MediaPlayer mp = new MediaPlayer();
        if (mp.isPlaying()) {
            mp.pause();
            mp.stop();
        }
        mp.release();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                final Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Unregisters the screen receiver from onCreate before super.onDestroy. Afterwards the web
     * view is detached from its parent, its children are removed and it is destroyed.
     */
    @Override
    public void onDestroy() {

        stopMediaPlayer();

        Log.d(TAG, "Campus Activity onDestory <<<<<<<<<<<<>>>>>>>>>>");
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();

        if (systemWebView != null) {
            ViewGroup parent = (ViewGroup) (systemWebView.getParent());
            if (parent != null) {
                parent.removeView(systemWebView);
            }

            systemWebView.removeAllViews();
            systemWebView.destroy();
        }
    }

    /**
     * Besides rerunning actionStart, this collects a barcode scan left in the static
     * CaptureActivity.lastResult. The static is cleared right away, so each scan is delivered
     * once, and only a non-empty text is reported as RESULT_OK.
     */
    @Override
    protected void onRestart() {
        //이미 실행된 액티비티의 경우는 처음 시작되는 startActivity 와 달리 onRestart에서 핸들링 하여야 한다.
        Log.d(TAG, "Campus Activity onRestart <<<>>>>>>>>>>>>>>");
        super.onRestart();
        Intent _intent = getIntent();

        actionStart(_intent);

        String scanResult = null;

        // A null lastResult becomes an empty string, so the equals check below needs no null test.
        if (CaptureActivity.lastResult == null) scanResult = "";
        else scanResult = CaptureActivity.lastResult.getText();
        CaptureActivity.lastResult = null;
        if (!scanResult.equals("")) {
            onBarcodeReadFinished(Activity.RESULT_OK, scanResult);
        }

    }

    private ScreenActionReceiver mReceiver;

    /**
     * Registers mReceiver for screen-on and screen-off broadcasts. onDestroy unregisters it when
     * it is non-null.
     */
    private void registerScreenStateReceiver() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenActionReceiver();
        registerReceiver(mReceiver, filter);
    }

    /**
     * Builds the favorites menu opened by the favorite button. onContextItemSelected matches items
     * by their exact title text, so both methods must use the same three strings.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("즐겨찾기");
        menu.add("즐겨찾기 추가");
        menu.add("즐겨찾기 이동");
        menu.add("닫기");
    }

    /**
     * The back button runs history.go(-1) inside the page. The URL comparison runs right after the
     * script is queued, so it sees the page that was current at click time. On the main page it
     * clears history and hides both bars.
     */
    public void createTop() {
        //BackButton
        backButton = (ImageButton) findViewById(R.id.top_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appView.loadUrl("javascript:history.go(-1)");
                if ("https://mapp2.univ.example/myj/main.html".equals(appView.getUrl())) {
                    appView.clearHistory();
                    headSub.setVisibility(View.GONE);
                    bottom_sub.setVisibility(View.GONE);
                    bottom.setVisibility(View.GONE);
                }
            }
        });
        //ForwardButton
        forwardButton = (ImageButton) findViewById(R.id.top_up);
        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appView.loadUrl("javascript:history.go(1)");
            }
        });
        //Refresh Button
        refreshButton = (ImageButton) findViewById(R.id.top_refresh);
        // Reloads the current document unless a load has failed. After a failure it loads
        // error_url once and then clears it.
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                /* error url 비교 */
                if (error_url == null) {
                    appView.loadUrl("javascript:document.location.reload(true)");
                } else {
                    appView.loadUrl(error_url);
                    error_url = null;
                }
            }
        });
    }

    /**
     * Binds the bottom bar: home, favorites menu, message center and settings. Each page button
     * loads a path under devurl through Cordova's loadUrl.
     */
    public void createbottom() {

        homeButton = (ImageButton) findViewById(R.id.button1);
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(devurl + "/main.html");
            }
        });

        favoriteButton = (ImageButton) findViewById(R.id.button3);
        // Registration lets openContextMenu show the menu built in onCreateContextMenu when the
        // button is tapped.
        registerForContextMenu(favoriteButton);
        favoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openContextMenu(v);
            }
        });

        messageButton = (ImageButton) findViewById(R.id.button4);
        messageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(devurl + "/menu_info/total_msg_center.html");
            }
        });

        settingButton = (ImageButton) findViewById(R.id.button5);
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: versionName "2.1.0" loads devurl +
                // "/config/config.html?app_version=2.1.0".
                loadUrl(devurl + "/config/config.html?app_version=" + Internal_version + "");
            }
        });

    }

    /**
     * "Add" stores the current title and URL unless that URL already exists, then shows the
     * outcome in a non-cancelable dialog. "Move" opens the favorites page. "Close" only consumes
     * the event. Any other title returns false so other handlers can take it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getTitle().equals("즐겨찾기 추가")) {
            String title = currentPageTitle.getText().toString();
            String url = appView.getUrl();

            YeungJinDBAdapter dbAdapter = new YeungJinDBAdapter(MainActivity.this);
            dbAdapter.open();
            String message = "";
            // Duplicates are detected by URL alone, so the same page under a different title is
            // still reported as existing.
            if (dbAdapter.isExistsUrl(url)) {
                message = "이미 즐겨찾기에 존재하는 페이지입니다";
            } else {
                dbAdapter.addFavorite(title, url);
                message = "추가하였습니다";
            }
            dbAdapter.close();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).setCancelable(false)
                    .setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (item.getTitle().equals("즐겨찾기 이동")) {
            loadUrl(devurl + "/config/favorite.html");
        } else if (item.getTitle().equals("닫기")) {
            return true;
        } else {
            return false;
        }
        return true;
    }


    /**
     * Answers a getDeviceToken request. The cached gcm_Result wins first. Otherwise a stored token
     * of at least 10 characters is cached and sent. Otherwise ERROR is sent. Every reply goes
     * through the static YeungJinPlugin.callbackContext_result.
     */
    public void findRegisterId() {

        YeungJinDBAdapter dbAdapter = new YeungJinDBAdapter(MainActivity.this);
        dbAdapter.open();
        String savedRegid = dbAdapter.getDeviceToken();
        dbAdapter.close();

        if (gcm_Result != null && !gcm_Result.equals("")) {
            YeungJinPlugin.callbackContext_result.sendPluginResult(new PluginResult(PluginResult.Status.OK, gcm_Result));
        } else if (savedRegid != null && savedRegid.length() >= 10) {
            gcm_Result = savedRegid;
            YeungJinPlugin.callbackContext_result.sendPluginResult(new PluginResult(PluginResult.Status.OK, gcm_Result));
        } else {
            YeungJinPlugin.callbackContext_result.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Faill"));
        }
    }

    /**
     * Cordova's init calls this to build the web view around the layout's R.id.Cwebview with
     * multiple windows enabled. The returned CordovaWebViewImpl wraps its own new
     * SystemWebViewEngine, which is the engine onCreate later gets from appView.getEngine().
     */
    @Override
    protected CordovaWebView makeWebView() {
        systemWebView = (SystemWebView) findViewById(R.id.Cwebview);
        systemWebViewEngine = new SystemWebViewEngine(systemWebView);
        systemWebView.getSettings().setSupportMultipleWindows(true);
        return new CordovaWebViewImpl(new SystemWebViewEngine(systemWebView));
    }

    /**
     * Replaces Cordova's default view creation, so main_root stays the content view. Only the
     * optional BackgroundColor preference is applied, and the view takes focus.
     */
    @Override
    protected void createViews() {
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            appView.getView().setBackgroundColor(backgroundColor);
        }
        appView.getView().requestFocusFromTouch();
    }

    /**
     * Forwards the result to any waiting plugin, then reads YEUNGJIN_FINISH, callbackId and
     * urlPath. "true" sets RESULT_OK and finishes. A callbackId of "true" stops there.
     * "passcode_close" reports "close". NEW_SETTING_OK or PASSCODE_CHECK_OK with no callbackId
     * loads the returned URL and finishes; with a callbackId they report "success".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        YeungJinPlugin plugin = new YeungJinPlugin();
        String returnUrl = "";
        Log.d(TAG, "" + requestCode);
        Log.d(TAG, "CampusActivity.onActivityResult started!~~");
        super.onActivityResult(requestCode, resultCode, intent);
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, intent);
        }
        // Results without extras, such as those handled only by a plugin, end here after
        // forwarding.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        String finishFlag = intent.getExtras().getString("YEUNGJIN_FINISH");
        String callbackId = intent.getExtras().getString("callbackId");
        if (intent.getExtras().getString("urlPath") != null) {
            returnUrl = intent.getExtras().getString("urlPath");
            Log.d(TAG, returnUrl);
        }
        Log.d(TAG, "finish Flag:" + finishFlag + " ,cbId:" + callbackId);
        if (finishFlag == null) {
            return;
        }
        if (finishFlag.equals("true")) {
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        if ("true".equals(callbackId)) {
            return;
        }
        if (finishFlag.equals("passcode_close")) {
            Log.d(TAG, "passcode Close................");
            plugin.plug_result("close");
        } else if (finishFlag.equals("NEW_SETTING_OK") || finishFlag.equals("PASSCODE_CHECK_OK")) {
            if (returnUrl != null && callbackId == null) {
                Log.d(TAG, "finish>>>>showProtector_Restart>><<<<<<<");
                if (returnUrl == null) {
                    startActivityForResult(intent, 0);
                } else if (returnUrl != null) {
                    setResult(Activity.RESULT_CANCELED);
                    systemWebView.loadUrl(returnUrl);
                }
                finish();
            } else {
                Log.d(TAG, "finish>>>>showProtector>><<<<<<<");
                plugin.plug_result("success");
            }
        }
    }

    /**
     * Back-key handling. With web history present, the main page hides the bars and consumes the
     * key, and any other page steps back. On the main page without history, backPressCloseHandler
     * takes the key. Any page without history also goes to that handler. All other keys go to
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !appView.getUrl().equals("")) {
            if (keyCode == KeyEvent.KEYCODE_BACK && appView.canGoBack()) {
                if (systemWebView.getUrl().equals("https://mapp2.univ.example/myj/main.html")) {
                    headSub.setVisibility(View.GONE);
                    bottom_sub.setVisibility(View.GONE);
                    bottom.setVisibility(View.GONE);
                    return true;
                }
                appView.backHistory();
                return true;
            }
            if (appView.getUrl().equals("https://mapp2.univ.example/myj/main.html") && keyCode == KeyEvent.KEYCODE_BACK) {
                backPressCloseHandler.onBackPressed();
                return true;
            }
        }
        // 뒤로 갈 페이지가 없으면 종료 확인 처리
        if (keyCode == KeyEvent.KEYCODE_BACK && !systemWebView.canGoBack()) {
            backPressCloseHandler.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showBarcodeReader(String callbackId) {
    }


    /**
     * Routes URLs and reports load events for the Cordova web view. It controls the shared spinner
     * pd, the bar visibility and error_url in the enclosing activity.
     */
    public class CustomWebViewClient extends SystemWebViewClient {

        private static final String CTX_PATH = "/myj";
        static final String TAG = "CustomWebView";
        private static final String URL_PREFIX = "https://mapp.univ.example:8080" + CTX_PATH;


        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);

        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }


        public CustomWebViewClient(SystemWebViewEngine systemWebViewEngine) {
            super(systemWebViewEngine);
        }

        /**
         * The dialog only informs the user. Both buttons call handler.cancel(), so a page with a
         * certificate error is never loaded.
         */
        @Override
        public void onReceivedSslError(WebView view,
                                       final SslErrorHandler handler, SslError error) {

            Log.d("ssl view :", view.getUrl());
            /* 인증서 오류시 알리고 연결을 취소한다 */
            AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());

            alert.setMessage(R.string.notification_error_ssl_cert_invalid);

            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });

            alert.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });

            alert.create().show();
        }

        /**
         * Stores the failing URL for the refresh button and ignores URLs containing "market". For
         * each listed error code it dismisses the spinner, clears history, hides the header and
         * bottom bar, loads about:blank and shows a non-cancelable alert. The about:blank load
         * then runs onPageFinished, which makes the bars visible again because it is not the main
         * page.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String error_url) { // Agent web view , Error Code , Agent Web View Error Code

            super.onReceivedError(view, errorCode, description, error_url);

            // The parameter shadows the activity field, so the field is written through
            // MainActivity.this.
            MainActivity.this.error_url = error_url;
            Log.d("URL Error : ", MainActivity.this.error_url);

            if (MainActivity.this.error_url.indexOf("market") >= 0) {
                return;
            }

            switch (errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION:                    // 서버에서 사용자 인증 실패
                case WebViewClient.ERROR_BAD_URL:                           // 잘못된 URL
                case WebViewClient.ERROR_CONNECT:                           // 서버로 연결 실패
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:              // SSL handshake 수행 실패
                case WebViewClient.ERROR_FILE:                              // 일반 파일 오류
                case WebViewClient.ERROR_FILE_NOT_FOUND:                    // 파일을 찾을 수 없습니다
                case WebViewClient.ERROR_HOST_LOOKUP:                       // 서버 또는 프록시 호스트 이름 조회 실패
                case WebViewClient.ERROR_IO:                                // 서버에서 읽거나 서버로 쓰기 실패
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:              // 프록시에서 사용자 인증 실패
                case WebViewClient.ERROR_REDIRECT_LOOP:                     // 너무 많은 리디렉션
                case WebViewClient.ERROR_TIMEOUT:                           // 연결 시간 초과
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:                 // 페이지 로드중 너무 많은 요청 발생
                case WebViewClient.ERROR_UNKNOWN:                           // 일반 오류
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:           // 지원되지 않는 인증 체계
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }

                    view.clearHistory();
                    headSub.setVisibility(View.GONE);
                    bottom.setVisibility(View.GONE);
                    appView.loadUrl("about:blank"); // 뷰를 비워 놓자.

                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    alert.setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    alert.setMessage("네트워크 상태가 원활하지 않습니다. 새로 고침 해주세요");
                    alert.setCancelable(false);
                    alert.show();
                    break;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The hardware-acceleration flag is set again on each navigation; stopMediaPlayer is
            // what clears it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ((CordovaActivity) view.getContext()).getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }

            Log.d(TAG, "URL=>>>" + url);

            if (url.startsWith("tel:")) {
                Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(tel);
                return true;
            }
            // The parsed intent has its component and selector cleared and the browsable category
            // added, so it resolves through its package alone. If that package has no launcher
            // entry, its store page opens instead. A parse or launch exception falls through to
            // the checks below.
            if (url.indexOf("intent://") > -1) {
                try {
                    Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setComponent(null);
                    i.setSelector(null);
                    if (getPackageManager().getLaunchIntentForPackage(i.getPackage()) != null) {
                        startActivity(i);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + i.getPackage()));
                        startActivity(marketIntent);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (url.startsWith("myeungjin:")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

                // Any URL containing none of the four download path fragments is treated as a
                // page. Job-site hosts always open externally. ipsi, webzine, "univ.example/kr"
                // and "&LINK_OPEN_YN=Y" URLs also open externally. Everything else stays in the
                // web view.
                return true;
            } else if (url.indexOf("/iris_yjc_mobile/MobileGenDownController") < 0
                    && url.indexOf("/eyjs/common/download_mobile.jsp") < 0
                    && url.indexOf("/yjs/common/open") < 0
                    && url.indexOf("xclickr3_yju_m/MobileDownController") < 0) {
                // 외부 사이트 URL은 새창(외부 브라우저)에 띄우자
                if (url.indexOf("job.college.example") <= -1 && url.indexOf("job.univ.example") <= -1) {
                    if (url.indexOf("ipsi.college.example") > -1 || url.indexOf("ipsi.univ.example") > -1) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } else if (url.indexOf("webzine.college.example") > -1 || url.indexOf("webzine.univ.example") > -1) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } else if (url.indexOf("univ.example/kr") > -1) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    } else if (url.indexOf("&LINK_OPEN_YN=Y") > -1) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return true;
                    }
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }

                return false;
            } else // 다운로드 URL은 기기에 파일을 받아 파일 뷰어로 연다
            {
                String downPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download";
                // 15 is the length of "&down_filename=". Example:
                // "...&down_filename=report%20v2.pdf" gives "report%20v2.pdf", which decodes to
                // "report v2.pdf". When the marker is absent, indexOf returns -1 and the substring
                // starts at index 14 of the URL.
                int idx = url.indexOf("&down_filename=") + 15;
                String fileName = url.substring(idx);

                try {
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                Log.d(TAG, "shouldOverrideUrlLoading downPath>>>>>>" + downPath);
                Log.d(TAG, "shouldOverrideUrlLoading fileName>>>>>>" + fileName);
                File dirfile = new File(downPath);

                // mkdir creates only the last path segment, so the external storage root must
                // already exist.
                if (!dirfile.exists()) {
                    if (!dirfile.mkdir()) {
                        Toast.makeText(view.getContext(), "다운로드 폴더 생성에 실패하였습니다", Toast.LENGTH_LONG).show();
                        return true;
                    }
                }


                // Captured as final so the dialog listeners below can use it.
                final String downUrl = url;
                String fileAbsPath = downPath + File.separator + fileName;
                File confirmFile = new File(fileAbsPath);
                // Rejects names that resolve outside the download folder. For example, "../a.txt"
                // canonicalizes to a sibling of the folder, fails the prefix test, shows a toast
                // and consumes the URL.
                if (!isInsideFolder(dirfile, confirmFile)) {
                    Toast.makeText(MainActivity.this, "파일다운로드를 실패 하였습니다", Toast.LENGTH_LONG).show();
                    return true;
                }
                // An existing file prompts to overwrite (download again) or to open the saved
                // copy. Without a conflict the download starts immediately.
                if (confirmFile.exists()) {
                    Log.d(TAG, "fileAbsPath EXIST");
                    abuilder = new AlertDialog.Builder(MainActivity.this);
                    abuilder.setMessage("중복된 파일이 있습니다.덮어쓰시겠습니까?").setCancelable(false).setPositiveButton("네",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    Log.d(TAG, "FILE ALERTDIALOG YES");
                                    //다운로드 실행
                                    downloadGroupwareFile(downUrl, fileAbsPath);
                                }
                            }).setNegativeButton("기존파일열기",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    Log.d(TAG, "FILE ALERTDIALOG EXSITFILE OPEN");
                                    //파일뷰어 실행
                                    showGroupwareFile(fileAbsPath);
                                }
                            });
                    abuilder.create().show();
                } else {
                    Log.d(TAG, "fileAbsPath NOT EXIST");
                    downloadGroupwareFile(downUrl, fileAbsPath);
                }
            }


            return true;

        }

        /**
         * Replaces any spinner with a new non-cancelable one, skipped while the activity is
         * finishing. For pages not on the main list, it sets the title from host substrings;
         * unmatched hosts keep the previous title.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
            if (!isFinishing()) {
                pd = new ProgressDialog(MainActivity.this);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage("연결중입니다....");
                pd.setCancelable(false);
                pd.show();
            }

            super.onPageStarted(view, url, favicon);


            boolean isMainHeaderPage = false;

            // check if its one of main list page.
            for (String mainHeaderUrl : MAIN_HEADER_URLS) {
                if (url.indexOf(mainHeaderUrl) >= 0) {
                    isMainHeaderPage = true;
                    break;
                }
            }

            if (!isMainHeaderPage) {

                if (url.indexOf("yes.poly.example") > -1) {
                    currentPageTitle.setText("그룹웨어");
                } else if (url.indexOf("dev.poly.example") > -1) {
                    currentPageTitle.setText("e-강의실");
                } else if (url.indexOf("mw.college.example") > -1) {
                    currentPageTitle.setText("스마트방송");
                } else if (url.indexOf("mw.univ.example") > -1) {
                    currentPageTitle.setText("스마트방송");
                }

            }


        }

        /**
         * Closes the spinner. An exact match on the main page URL clears history, so the back key
         * cannot leave the main page, and hides all three bars. Any other URL shows them.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }


            if (!url.equals("https://mapp2.univ.example/myj/main.html")) {
                // header visible
                headSub.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.VISIBLE);
                bottom_sub.setVisibility(View.VISIBLE);

            } else if (url.equals("https://mapp2.univ.example/myj/main.html")) {

                view.clearHistory();
                headSub.setVisibility(View.GONE);
                bottom.setVisibility(View.GONE);
                bottom_sub.setVisibility(View.GONE);
                Log.d("클리어 실행", "완");

            }


        }

        /**
         * Only the first grant result is checked. Request codes other than the three constants
         * fall through the switch without a toast.
         */
        public void onRequestPermissionsResult(int requestCode,
                                               String permissions[], int[] grantResults) {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_CAMERA:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(MainActivity.this, "승인이 허가되어 있습니다.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this, "아직 승인받지 않았습니다.", Toast.LENGTH_LONG).show();
                    }
                    return;
                case MY_PERMISSIONS_REQUEST_READ:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(MainActivity.this, "승인이 허가되어 있습니다.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this, "아직 승인받지 않았습니다.", Toast.LENGTH_LONG).show();
                    }
                    return;
                case MY_PERMISSIONS_REQUEST_WRITE:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(MainActivity.this, "승인이 허가되어 있습니다.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this, "아직 승인받지 않았습니다.", Toast.LENGTH_LONG).show();
                    }
                    return;
            }
        }
    }

    /**
     * Black container for fullscreen web content. It returns true for every touch, so touches do
     * not reach the views beneath it.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }

    }

    /**
     * Shows JavaScript confirm() as a native dialog and alert() as a toast, and hosts fullscreen
     * custom views in a FullscreenHolder on the decor view.
     */
    public class CustomWebChromeClient extends SystemWebChromeClient {

        private View mCustomView;
        private Activity mActivity = activity;
        private int mOriginalOrientation;
        private CustomViewCallback mCustomViewCallback;

        private FullscreenHolder mFullscreenContainer;

        public CustomWebChromeClient(SystemWebViewEngine systemWebViewEngine) {
            super(systemWebViewEngine);
        }

        /**
         * Returning true tells the WebView the app handles the confirm. Because the dialog is
         * non-cancelable, one of the two buttons always resolves the JsResult.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle("알림")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm(); //확인 이벤트
                                }
                            })
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }


        /**
         * The alert is confirmed immediately after the toast is queued, so page script resumes
         * without waiting for the user.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
            result.confirm(); //확인만 하는 이벤트

            return true;
        }


        /**
         * Only one custom view is shown at a time; a second request is refused at once through its
         * own callback. The view is wrapped in a FullscreenHolder added over the whole decor view.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mOriginalOrientation = mActivity.getRequestedOrientation();
            FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
            mFullscreenContainer = new FullscreenHolder(mActivity);
            mFullscreenContainer.addView(view, FullscreenHolder.LayoutParams.MATCH_PARENT);
            decor.addView(mFullscreenContainer, FullscreenHolder.LayoutParams.MATCH_PARENT);
            mCustomView = view;
            mCustomViewCallback = callback;
            mActivity.setRequestedOrientation(mOriginalOrientation);
        }

        /**
         * Removes the holder, clears the state first so a repeated hide call returns early, and
         * then notifies the stored callback.
         */
        @Override
        public void onHideCustomView() {
            if (mCustomView == null) {
                return;
            } else {
                FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
                decor.removeView(mFullscreenContainer);
                mFullscreenContainer = null;
                mCustomView = null;
                mCustomViewCallback.onCustomViewHidden();
                mActivity.setRequestedOrientation(mOriginalOrientation);
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();

        }
    }


    /**
     * Receives the push token. A stored token equal to the new one and at least 10 characters long
     * is cached in gcm_Result. Otherwise the new token is written to the database without updating
     * gcm_Result, and findRegisterId later reads it from there.
     */
    public void token(String newToken) {

        YeungJinDBAdapter dbAdapter = new YeungJinDBAdapter(MainActivity.this);
        dbAdapter.open();
        String savedRegid = dbAdapter.getDeviceToken();

        Log.d(TAG, "db saved token exists : " + (savedRegid != null));

        if (savedRegid != null && savedRegid.equals(newToken) && savedRegid.length() >= 10) {
            gcm_Result = newToken;
            Log.d(">>>>>>>>>>>>>>TOKEN!!::", "gcm_Result set");
        } else {
            Log.e(">>>>>>>>>>>>>>TOKEN!!::", "savedRegid is null or newToken not equals or length <10");
            Log.e(">>>>>>>>>>>>>>TOKEN!!::", "setDevicetoken newtoken");
            dbAdapter.setDeviceToken(newToken);
        }
        dbAdapter.close();
    }

    /**
     * Removes session cookies only; persistent cookies remain and acceptance stays on.
     */
    public void clearCookie() {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieSyncManager.sync();
    }

    /**
     * ERROR is sent only when the result is not OK and the text is empty. Any other combination
     * reports the text as OK. onRestart calls this only with RESULT_OK and a non-empty scan.
     */
    public void onBarcodeReadFinished(int resultCode, String scanResult) {
        if (resultCode != Activity.RESULT_OK && scanResult.equals("")) {
            if (scanResult.equals("")) {
                YeungJinPlugin.callbackContext_result.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Fail"));
            }
        } else {
            Log.d(TAG, "Received Barcode:" + scanResult);
            YeungJinPlugin.callbackContext_result.sendPluginResult(new PluginResult(PluginResult.Status.OK, scanResult));
        }
    }

    /**
     * Dispatches plugin requests by the bundle's "action" string. The handler is created during
     * activity construction, so it runs on the main thread's looper, and UI calls inside it are
     * allowed.
     */
    public Handler yeungjinHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String action = b.getString("action");

            if (action.equals("showMessage")) {
                //액션이 showMessage라면,
                String message = b.getString("message");
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();

            } else if (action.equals("clearSubTopSubviews")) {
                //액션이 clearSubTopSubviews라면, 처리하지 않는다.
            } else if (action.equals("addButtonToSubHeader")) {
                //액션이 addButtonToSubHeader라면,
                String linkName = b.getString("linkName");
                String linkUrl = b.getString("linkUrl");

                addButtonToSubHeader(linkName, linkUrl);
            } else if (action.equals("setSubMenuTitle")) {
                //액션이 setSubMenuTitle이라면,
                String title = b.getString("title");
                setSubMenuTitle(title);

            } else if (action.equals("showBarcodeReader")) {
                //액션이 showBarcodeReader라면
                String callbackId = b.getString("callbackId");
                showBarcodeReader("true");
            } else if (action.equals("getDeviceToken")) {
                //액션이 getDeviceToken
                String callbackId = b.getString("callbackId");

                findRegisterId();

            } else if (action.equals("deleteFavorite")) {
                String callbackId = b.getString("callbackId");
                // rowIds must hold at least one id, because element 0 is read for logging before
                // deletion.
                String[] rowIdArray = b.getStringArray("rowIds");
                Log.d("row", rowIdArray[0]);
                deleteFavorite(rowIdArray);
            } else if (action.equals("listFavorite")) {
                String callbackId = b.getString("callbackId");
                listFavorite(callbackId);

            } else if (action.equals("historyBack")) {
                String callbackId = b.getString("callbackId");

                // historyBack finishes the whole activity rather than stepping back in the web
                // view.
                MainActivity.this.finish();

                PluginResult r = new PluginResult(PluginResult.Status.OK, "Success");
                r.toSuccessCallbackString(callbackId);

            } else if (action.equals("showProtector")) {
                String callbackId = b.getString("callbackId");
                String type = b.getString("type");

                showProtector(type, callbackId);
            }
        }
    };

    public Handler getYeungJinHandler() {
        Log.d(TAG, "핸들러");
        return yeungjinHandler;
    }

    /**
     * Only linkName is used, as the sub-menu title.
     */
    private void addButtonToSubHeader(String linkName, String linkUrl) {

        setSubMenuTitle(linkName);
    }

    private void setSubMenuTitle(String title) {
        currentPageTitle.setText(title);
    }


    /**
     * Deletes each row id in array order on one open connection.
     */
    @SuppressWarnings("unused")
    private void deleteFavorite(String[] rowIdArray) {
        YeungJinDBAdapter dbAdapter = new YeungJinDBAdapter(MainActivity.this);
        dbAdapter.open();

        for (int x = 0; x < rowIdArray.length; x++) {
            String idxText = rowIdArray[x];
            Log.d(TAG, "DELETE ID>>>>" + idxText);
            dbAdapter.deleteFavorite(idxText);
        }
        dbAdapter.close();
    }


    /**
     * Sends every favorite as a JSON array to the given callbackId. Columns 0, 1 and 2 become
     * rowId, title and url; for example, row (3, "Notice", "/n") becomes
     * {"rowId":"3","title":"Notice","url":"/n"}. Any exception sends ERROR "Fail" instead, and the
     * cursor and adapter are closed in finally.
     */
    @SuppressWarnings("unused")
    private void listFavorite(String callbackId) {
        Cursor cur = null;
        YeungJinDBAdapter dbAdapter = new YeungJinDBAdapter(MainActivity.this);
        dbAdapter.open();

        try {
            cur = dbAdapter.fetchAllFavorites();

            Vector v = new Vector();
            while (cur.moveToNext()) {
                HashMap item = new HashMap();

                item.put("rowId", cur.getString(0));
                item.put("title", cur.getString(1));
                item.put("url", cur.getString(2));

                v.add(new JSONObject(item));
            }

            JSONArray ja = new JSONArray(v);

            Log.d(TAG, ja.toString());
            PluginResult r = new PluginResult(PluginResult.Status.OK, ja);
            appView.sendPluginResult(r, callbackId);

        } catch (Exception e) {
            PluginResult r = new PluginResult(PluginResult.Status.ERROR, "Fail");
            appView.sendPluginResult(r, callbackId);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (dbAdapter != null) {
                dbAdapter.close();
            }
            dbAdapter.close();
        }
    }


    /**
     * Receives download progress from the worker thread on the main thread. Every message first
     * dismisses the spinner. DOWNLOAD_START shows a new one, OK opens the file, ERROR and CANCEL
     * show toasts, and CONFIRM does nothing.
     */
    public Handler downHandler = new Handler() {
        public void handleMessage(Message msg) {//핸들러가 전달받은 메세지 처리
            if (pd != null) pd.dismiss();

            if ("OK".equals(msg.getData().getString("RESULT"))) {
                showGroupwareFile(msg.getData().getString("DOWN_FILE_PATH"));
            } else if ("ERROR".equals(msg.getData().getString("RESULT"))) {
                Toast.makeText(MainActivity.this, "파일다운로드를 실패 하였습니다", Toast.LENGTH_LONG).show();
            } else if ("CANCEL".equals(msg.getData().getString("RESULT"))) {
                Toast.makeText(MainActivity.this, "다운로드가 취소되었습니다", Toast.LENGTH_LONG).show();
            } else if ("CONFIRM".equals(msg.getData().getString("RESULT"))) {
            } else if ("DOWNLOAD_START".equals(msg.getData().getString("RESULT"))) {
                if (pd != null) pd.dismiss();
                pd = ProgressDialog.show(MainActivity.this, "", "다운로드중입니다", true);

            }
        }//end of handleMessage(msg)
    };//end of Handler


    /**
     * Sends a C2DM registration request to Play services. A PendingIntent identifies this app, and
     * the sender id travels as an extra.
     */
    public void onRegist(View v) {
        Intent registrationIntent = new Intent(
                "com.google.android.c2dm.intent.REGISTER");
        registrationIntent.setPackage("com.google.android.gms");
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0,
                new Intent(), 0));
        registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");

        Log.d(TAG, "onRegist");
        startService(registrationIntent);
    }

    /**
     * Sends the matching C2DM unregister request, addressed to this app's package.
     */
    public void onUnregist(View v) {
        Intent intent = new Intent(
                "com.google.android.c2dm.intent.UNREGISTER");
        intent.setPackage("kr.ac.valvatro.mobile.android");
        intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
        startService(intent);
    }

        /**
         * Goes through the CordovaInterface overload, so the current activityResultCallback is
         * kept. The result later reaches onActivityResult with this callbackId, which selects the
         * plug_result path there.
         */
        private void showProtector(String type4Passcode, String callbackId) {
            Intent i = new Intent(this, PasscodeActivity.class);
            Bundle bun = new Bundle();
            bun.putString("type", type4Passcode);
            bun.putString("callbackId", callbackId);
            i.putExtras(bun);

            startActivityForResult(activityResultCallback, i, 0);
        }


    /**
     * Parses res/xml/mimetypes into the static mMimeTypes. Parse or read errors are logged and
     * rethrown as RuntimeException.
     */
    private void parseMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = mtp.fromXmlResource(in);


        } catch (XmlPullParserException e) {
            Log.e(TAG, "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e(TAG, "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }

    }

    /**
     * The success listener is bound to this activity, so it is dropped if the activity stops
     * before the token arrives. Only success is handled, by passing the token to token().
     */
    private void findC2dmYjcRegistId() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();
                        Log.e(">>>>>>>>>>>>>>TOKEN!!::", "token received");
                        token(token);
                    }
                });
    }

    /**
     * Builds the same overwrite-or-open prompt as the download branch of shouldOverrideUrlLoading.
     * It is non-cancelable, so one of the two buttons must be chosen.
     */
    private void alertMessage(final String downUrl, final String fileAbsPath) {
        abuilder = new AlertDialog.Builder(this);
        abuilder.setMessage("중복된 파일이 있습니다.덮어쓰시겠습니까?")
                .setCancelable(false)
                .setPositiveButton("네",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                                //다운로드 실행
                                downloadGroupwareFile(downUrl, fileAbsPath);
                            }
                        })
                .setNegativeButton("기존파일열기",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                                //파일뷰어 실행
                                showGroupwareFile(fileAbsPath);
                            }
                        });
        abuilder.create().show();
    }


    /**
     * Binds the three bar layouts to fields and hides the header and bottom bar. bottom_sub keeps
     * its layout visibility until a page load or the keyboard changes it.
     */
    private void clearSubTop() {
        bottom = (LinearLayout) findViewById(R.id.bottombutton);
        bottom_sub = (LinearLayout) findViewById(R.id.bottom_sub);
        headSub = (LinearLayout) findViewById(R.id.headSub);

        headSub.setVisibility(View.GONE);
        bottom.setVisibility(View.GONE);
    }


    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved first. The separator suffix
     * stops a sibling such as "download2" from passing as "download". An IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void showGroupwareFile(String filePath) {
        //파일객체를 생성한다(파라미터에 파일의 전체주소 삽입)
        File file = new File(filePath);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        /* 버전에 따른 파일 권한 설정 */

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 누가 버전
            Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(fileUri, mMimeTypes.getMimeType(file.getName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Log.d(TAG, "showGroupwareFile  fileUri>>>>>>" + fileUri);
            Log.d(TAG, "showGroupwareFile  mMimeTypes>>>>>>" + mMimeTypes.getMimeType(file.getName()));

            try {
                Log.d(TAG, "showGroupwareFile startActivity1");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "파일뷰어를 찾을 수 없습니다", Toast.LENGTH_LONG).show();
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), mMimeTypes.getMimeType(file.getName()));
            Log.d(TAG, "showGroupwareFile  BUILD VERSION ELSE>>" + Uri.fromFile(file));
            try {
                Log.d(TAG, "showGroupwareFile startActivity2");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "파일뷰어를 찾을 수 없습니다", Toast.LENGTH_LONG).show();
            }

        }
    }




    /**
     * Downloads on a new thread and posts two messages to downHandler: DOWNLOAD_START before the
     * transfer, then OK with the path or ERROR. A fresh Message and Bundle are taken for the
     * second post, since a sent Message cannot be reused.
     */
    public void downloadGroupwareFile(final String downUrl, final String fileAbsPath) {

        new Thread() {
            public void run() {
                final Message message = downHandler.obtainMessage();
                Bundle bundle = new Bundle();

                bundle.putString("RESULT", "DOWNLOAD_START");
                message.setData(bundle);
                downHandler.sendMessage(message);

                Log.d(TAG, "downloadGroupwareFile  FILE NAME>>>>>>" + fileAbsPath);
                //파일을 다운로드한다
                boolean result = HttpCaller.downloadFile(downUrl, fileAbsPath);

                bundle = new Bundle();

                if (result) {
                    bundle.putString("RESULT", "OK");
                    bundle.putString("DOWN_FILE_PATH", fileAbsPath);
                    Log.d(TAG, "downloadGroupwareFile  FILE RESULT OK. DOWN_FILE_PATH>>>>>>" + fileAbsPath);
                } else {
                    bundle.putString("RESULT", "ERROR");
                    Log.d(TAG, "downloadGroupwareFile  FILE RESULT ERROR");
                }
                final Message msg = downHandler.obtainMessage();
                msg.setData(bundle);
                downHandler.sendMessage(msg);

            }//end of run()
        }.start();
    }

}
