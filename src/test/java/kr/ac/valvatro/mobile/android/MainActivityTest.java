/*
 * Drives MainActivity under Robolectric through its clients and views rather than a real page.
 * Each test builds a fresh activity, takes the custom WebViewClient and WebChromeClient out of the
 * shadow web view, and calls their callbacks directly. Loads, dialogs, toasts and started
 * activities are read back from the shadows after the main looper is idled, because the activity
 * posts some of its work there. The static isApp and isAppWentToBg flags are reset first because
 * they outlive each activity.
 */
package kr.ac.valvatro.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The portal shell: bars, page events, dialogs, link routing and favorites. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * The portal's main page: the bars hide on it, and Back asks before exiting there.
   */
  static final String MAIN = "https://mapp2.univ.example/myj/main.html";
  static final String NOTICE = "https://mapp2.univ.example/myj/notice.html";

  MainActivity main;
  SystemWebView webView;
  MainActivity.CustomWebViewClient client;
  MainActivity.CustomWebChromeClient chrome;

  @Before
  public void startShell() {
    // These static flags survive between tests in the same JVM, so they are cleared before the
    // activity is built.
    MainActivity.isApp = false;
    MainActivity.isAppWentToBg = false;
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    webView = (SystemWebView) main.findViewById(R.id.Cwebview);
    client = (MainActivity.CustomWebViewClient) shadowOf(webView).getWebViewClient();
    chrome = (MainActivity.CustomWebChromeClient) shadowOf(webView).getWebChromeClient();
    // Drops the intents fired during setup, so each test sees only what its own actions start.
    shadowOf(main).clearNextStartedActivities();
  }

  static void idle() {
    // Runs the tasks queued on the main looper, so posted loads and dialog callbacks have taken
    // effect before a test asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  String lastUrl() {
    idle();
    return shadowOf(webView).getLastLoadedUrl();
  }

  /**
   * A receiver that ignores completion, so tests can build JsResult objects and read the outcome
   * from them directly.
   */
  private static final JsResult.ResultReceiver IGNORED = new JsResult.ResultReceiver() {
    @Override
    public void onJsResultComplete(JsResult result) {
    }
  };

  @Test
  public void barButtonsLoadTheirPages() {
    main.findViewById(R.id.top_back).performClick();
    // Back and forward move through page history by loading javascript: URLs.
    assertEquals("javascript:history.go(-1)", lastUrl());
    main.findViewById(R.id.top_up).performClick();
    assertEquals("javascript:history.go(1)", lastUrl());
    main.findViewById(R.id.button4).performClick();
    assertEquals("https://mapp2.univ.example/myj/menu_info/total_msg_center.html", lastUrl());
    main.findViewById(R.id.button5).performClick();
    assertEquals("https://mapp2.univ.example/myj/config/config.html?app_version=1.0", lastUrl());
    main.findViewById(R.id.button1).performClick();
    assertEquals(MAIN, lastUrl());
  }

  @Test
  public void barsShowOffTheMainPageWithTheHostsTitle() {
    // A page on another host opens a progress dialog and sets the title from that host.
    client.onPageStarted(webView, "https://yes.poly.example/gw/list.do", null);
    ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
    assertTrue(progress.isShowing());
    assertEquals("그룹웨어", MainActivity.currentPageTitle.getText().toString());
    client.onPageFinished(webView, "https://yes.poly.example/gw/list.do");
    assertFalse(progress.isShowing());
    // Away from MAIN, the sub header and the bottom bar are both visible; on MAIN both become
    // GONE.
    assertEquals(View.VISIBLE, main.findViewById(R.id.headSub).getVisibility());
    assertEquals(View.VISIBLE, main.findViewById(R.id.bottombutton).getVisibility());

    client.onPageStarted(webView, MAIN, null);
    client.onPageFinished(webView, MAIN);
    assertEquals(View.GONE, main.findViewById(R.id.headSub).getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.bottombutton).getVisibility());
  }

  @Test
  public void networkErrorBlanksThePageAndRefreshRetriesIt() {
    client.onPageStarted(webView, NOTICE, null);
    // A host-lookup failure replaces the page with about:blank and raises the network alert, while
    // the failed URL is kept for refresh.
    client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", NOTICE);
    assertEquals("about:blank", lastUrl());
    assertEquals("네트워크 상태가 원활하지 않습니다. 새로 고침 해주세요",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    // The first refresh after an error reloads the kept URL. The next refresh, with no error
    // pending, forces a JavaScript reload of the current page.
    main.findViewById(R.id.top_refresh).performClick();
    assertEquals(NOTICE, lastUrl());
    main.findViewById(R.id.top_refresh).performClick();
    assertEquals("javascript:document.location.reload(true)", lastUrl());
  }

  @Test
  public void sslErrorIsToldAndTheLoadCancelled() {
    // Index 0 records a call to proceed and index 1 records a call to cancel.
    final boolean[] proceeded = new boolean[2];
    SslErrorHandler handler = new SslErrorHandler() {
      @Override
      public void proceed() {
        proceeded[0] = true;
      }

      @Override
      public void cancel() {
        proceeded[1] = true;
      }
    };
    client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, NOTICE));
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(main.getString(R.string.notification_error_ssl_cert_invalid), shadowOf(alert).getMessage().toString());
    // Confirming the alert must cancel the load, and the handler must never be told to proceed.
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertFalse(proceeded[0]);
    assertTrue(proceeded[1]);
  }

  @Test
  public void backGoesBackThenOnTheMainPageAsksOnceThenFinishes() {
    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    // With two history entries, the first Back steps to MAIN through the web view's own history.
    shadowOf(webView).pushEntryToHistory(MAIN);
    shadowOf(webView).pushEntryToHistory(NOTICE);
    assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    assertEquals(MAIN, webView.getUrl());
    // On MAIN with no earlier entry, Back shows the exit toast and the activity stays. A second
    // press inside the window finishes it.
    assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
    assertFalse(main.isFinishing());
    main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
    assertTrue(main.isFinishing());
  }

  @Test
  public void jsAlertToastsAndConfirmAsks() {
    // A page alert is consumed and shown as a toast rather than a dialog.
    assertTrue(chrome.onJsAlert(webView, NOTICE, "저장되었습니다", new JsResult(IGNORED)));
    assertEquals("저장되었습니다", ShadowToast.getTextOfLatestToast());
    JsResult answer = new JsResult(IGNORED);
    chrome.onJsConfirm(webView, NOTICE, "삭제하시겠습니까?", answer);
    // The confirm dialog's positive button answers the page with true.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(answer.getResult());
  }

  @Test
  public void fullscreenVideoCoversTheWindowAndKeyboardHidesTheBars() {
    ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
    int children = decor.getChildCount();
    final boolean[] hidden = new boolean[1];
    chrome.onShowCustomView(new View(main), new WebChromeClient.CustomViewCallback() {
      @Override
      public void onCustomViewHidden() {
        hidden[0] = true;
      }
    });
    // The custom view is added straight to the decor view. Hiding it removes the view again and
    // calls the page's callback.
    assertEquals(children + 1, decor.getChildCount());
    chrome.onHideCustomView();
    assertEquals(children, decor.getChildCount());
    assertTrue(hidden[0]);

    ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
    // The keyboard detector is taken as the last child of the content frame, and the cast relies
    // on that position.
    SoftKeyboardDectectorView detector = (SoftKeyboardDectectorView) content.getChildAt(content.getChildCount() - 1);
    // A shown keyboard sets bottom_sub to GONE, and a hidden keyboard makes it visible again.
    detector.onShownSoftKeyboard();
    assertEquals(View.GONE, main.findViewById(R.id.bottom_sub).getVisibility());
    detector.onHiddenSoftKeyboard();
    assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_sub).getVisibility());
  }

  private Intent routed(String url) {
    // Each routed link must be consumed by the client and start exactly the activity read next.
    assertTrue(client.shouldOverrideUrlLoading(webView, url));
    return shadowOf(main).getNextStartedActivity();
  }

  @Test
  public void linksAreRouted() {
    Intent dial = routed("tel:053-123-4567");
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:053-123-4567", dial.getDataString());

    // With the target package not installed, an intent: link falls back to the store page for its
    // package id.
    assertEquals("market://details?id=kr.example.campus",
        routed("intent://open#Intent;scheme=campus;package=kr.example.campus;end").getDataString());
    ResolveInfo campus = new ResolveInfo();
    campus.activityInfo = new ActivityInfo();
    campus.activityInfo.packageName = "kr.example.campus";
    campus.activityInfo.name = "kr.example.campus.Main";
    // Registering a launcher entry makes the package resolvable, so the same link now opens its
    // own scheme as a browsable intent.
    shadowOf(main.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("kr.example.campus"), campus);
    Intent app = routed("intent://open#Intent;scheme=campus;package=kr.example.campus;end");
    assertEquals("campus://open", app.getDataString());
    assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
    // Custom-scheme links are forwarded with the URL untouched.
    assertEquals("myeungjin://card", routed("myeungjin://card").getDataString());

    // These hosts, and portal links flagged LINK_OPEN_YN=Y, leave the app through an external VIEW
    // intent carrying the exact URL.
    for (String outside : new String[] { "https://ipsi.univ.example/guide", "https://webzine.univ.example/vol3",
        "https://job.univ.example/list", "https://mapp2.univ.example/myj/link.do?id=3&LINK_OPEN_YN=Y" }) {
      Intent browser = routed(outside);
      assertEquals(Intent.ACTION_VIEW, browser.getAction());
      assertEquals(outside, browser.getDataString());
    }

    // Ordinary portal pages stay in the web view: the client returns false and starts nothing.
    assertFalse(client.shouldOverrideUrlLoading(webView, NOTICE));
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  private MenuItem item(String title) {
    return new RoboMenuItem(main).setTitle(title);
  }

  @Test
  public void contextMenuAddsThePageOnceAndOpensFavorites() {
    main.loadUrl(NOTICE);
    idle();
    // The favorite's title is taken from the on-screen title view, which is set here by hand.
    MainActivity.currentPageTitle.setText("공지사항");
    main.onContextItemSelected(item("즐겨찾기 추가"));
    assertEquals("추가하였습니다", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    // A second add for the same URL is refused, so the table keeps one row.
    main.onContextItemSelected(item("즐겨찾기 추가"));
    assertEquals("이미 즐겨찾기에 존재하는 페이지입니다", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

    YeungJinDBAdapter db = new YeungJinDBAdapter(main).open();
    android.database.Cursor favorites = db.fetchAllFavorites();
    assertEquals(1, favorites.getCount());
    favorites.moveToFirst();
    assertEquals("공지사항", favorites.getString(1));
    assertEquals(NOTICE, favorites.getString(2));
    favorites.close();
    db.close();

    // Menu items are matched by their title text, so bare items with only a title are enough.
    main.onContextItemSelected(item("즐겨찾기 이동"));
    assertEquals("https://mapp2.univ.example/myj/config/favorite.html", lastUrl());
  }
  /** Waits for the shell's download threads, so the download ends before the main looper shows its progress. */
  private static void joinDownloads() throws InterruptedException {
    // Scans every live thread in the JVM and joins those whose class is nested in MainActivity,
    // waiting at most 10 s for each.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getClass().getName().startsWith(MainActivity.class.getName() + "$")) {
        thread.join(10000);
      }
    }
  }

  @Test
  public void downloadOpensTheFileInAViewer() throws Exception {
    // Serves a fixed body on an ephemeral loopback port at the download controller's path.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/iris_yjc_mobile/MobileGenDownController", exchange -> {
      byte[] body = "HWP Document File".getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    // The saved file name comes from the URL-encoded down_filename parameter appended at the end.
    String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/iris_yjc_mobile/MobileGenDownController?fileId=7&down_filename=";
    File download = new File(Environment.getExternalStorageDirectory(), "download");
    try {
      // A download-controller link is consumed and fetched off the main thread, which is why the
      // test joins threads before idling.
      assertTrue(client.shouldOverrideUrlLoading(webView, link + URLEncoder.encode("강의계획서.hwp", "UTF-8")));
      joinDownloads();
      idle();
      Intent viewer = shadowOf(main).getNextStartedActivity();
      assertEquals("다운로드중입니다", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
      // The dialog was shown with the download message and closed once the file was written.
      assertFalse(ShadowDialog.getLatestDialog().isShowing());
      assertEquals("HWP Document File", new String(Files.readAllBytes(new File(download, "강의계획서.hwp").toPath()), "UTF-8"));
      assertEquals(Intent.ACTION_VIEW, viewer.getAction());
      assertEquals("application/x-hwp", viewer.getType());
      // The viewer receives a content URI from the app's provider under download/ rather than a
      // file path, typed application/x-hwp for the .hwp name.
      assertEquals("kr.ac.valvatro.mobile.android.provider", viewer.getData().getAuthority());
      assertEquals("/download/강의계획서.hwp", viewer.getData().getPath());

      // Asking for the same file again raises an overwrite question. The negative answer skips the
      // fetch and opens the file already stored.
      client.shouldOverrideUrlLoading(webView, link + URLEncoder.encode("강의계획서.hwp", "UTF-8"));
      AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals("중복된 파일이 있습니다.덮어쓰시겠습니까?", shadowOf(ask).getMessage().toString());
      ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      idle();
      assertEquals(viewer.getData(), shadowOf(main).getNextStartedActivity().getData());

      // A name that decodes to ../escape.hwp is refused with the failure toast, and nothing is
      // written beside the download folder.
      assertTrue(client.shouldOverrideUrlLoading(webView, link + "..%2Fescape.hwp"));
      assertEquals("파일다운로드를 실패 하였습니다", ShadowToast.getTextOfLatestToast());
      assertFalse(new File(download.getParentFile(), "escape.hwp").exists());
    } finally {
      // The server is stopped in finally so a failed assertion does not leave the port bound.
      server.stop(0);
    }
  }
}
