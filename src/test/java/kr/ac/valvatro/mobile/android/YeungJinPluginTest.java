/*
 * Runs the portal activity under Robolectric and invokes the plugin's actions through Cordova's
 * native JavaScript bridge the way page script would. It then asserts on what the page would get
 * back: encoded callback messages, toasts, the subheader title, database rows and started
 * activities. Each test builds a fresh activity and captures the bridge secret first. The call
 * helper runs an action on a worker thread, drains the main looper and joins the immediate answer
 * with the queued messages. Results of other activities are handed to the main activity by hand,
 * and the queued bridge messages are read directly afterwards.
 */
package kr.ac.valvatro.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import java.util.concurrent.FutureTask;

import com.google.zxing.client.android.CaptureActivity;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Calls the plugin through Cordova's bridge as a page of the portal does. */
@RunWith(RobolectricTestRunner.class)
public class YeungJinPluginTest {
  private ActivityController<MainActivity> controller;
  private MainActivity main;
  private ExposedJsApi bridge;
  /**
   * This is the bridge secret from the gap_init prompt; every exec and retrieveJsMessages call
   * must pass it.
   */
  private int secret;

  @Before
  public void startPortalPage() {
    // These static flags are set back to false before each activity is built, so values left by an
    // earlier test cannot reach this one.
    MainActivity.isApp = false;
    MainActivity.isAppWentToBg = false;
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    main = controller.get();
    SystemWebView webView = (SystemWebView) main.findViewById(R.id.Cwebview);
    // The receiver does nothing; only the string result the prompt carries is read afterwards.
    JsPromptResult prompt = new JsPromptResult(new JsResult.ResultReceiver() {
      @Override
      public void onJsResultComplete(JsResult result) {
      }
    });
    SystemWebChromeClient chrome = (SystemWebChromeClient) shadowOf(webView).getWebChromeClient();
    // Sending Cordova's gap_init prompt from a page URL makes the chrome client put the secret
    // into the prompt result; parseInt fails setup if that is not a number.
    chrome.onJsPrompt(webView, "https://mapp2.univ.example/myj/main.html", "", "gap_init:0", prompt);
    secret = Integer.parseInt(prompt.getStringResult());
    // This is the object the page reaches as _cordovaNative.
    bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
  }

  /**
   * Calls on the bridge's own thread, as the WebView does; gives what the page reads back: the
   * answers sent at once and those sent later.
   */
  private String call(String action, String args) throws Exception {
    // The literal cb is the callback id, so it appears in every answer the tests match, for
    // example "S01 cb sSuccess".
    FutureTask<String> exec = new FutureTask<String>(() -> bridge.exec(secret, "YeungJinPlugin", action, "cb", args));
    new Thread(exec).start();
    String answer = exec.get();
    // Idling the main looper runs what the plugin posted to the UI thread, so its later results
    // are queued before they are read.
    shadowOf(Looper.getMainLooper()).idle();
    // In Cordova's encoding, S01 is a successful OK result and F09 an ERROR result, neither
    // keeping the callback; a leading s marks a string payload, while a JSON array follows
    // unprefixed.
    return answer + bridge.retrieveJsMessages(secret, false);
  }

  private YeungJinDBAdapter db() {
    // This opens a separate adapter on the activity's database so a test can seed or change data;
    // the tests close it when done.
    return new YeungJinDBAdapter(main).open();
  }

  @Test
  public void showMessageToastsTheText() throws Exception {
    call("showMessage", "[\"수업이 휴강되었습니다\"]");
    assertEquals("수업이 휴강되었습니다", ShadowToast.getTextOfLatestToast());
    // An empty string is refused with the plugin's error text instead of being shown.
    assertTrue(call("showMessage", "[\"\"]").contains("F09 cb sExpected one non-empty string argument."));
  }

  @Test
  public void subHeaderCallsSetTheTitle() throws Exception {
    assertTrue(call("addButtonToSubHeader", "[\"학사일정\",\"/myj/schedule.html\"]").contains("S01 cb sSuccess"));
    // currentPageTitle is a static view on MainActivity, read directly to see the title.
    assertEquals("학사일정", MainActivity.currentPageTitle.getText().toString());
    call("setSubMenuTitle", "[\"공지사항\"]");
    assertEquals("공지사항", MainActivity.currentPageTitle.getText().toString());
  }

  @Test
  public void getDeviceTokenAnswersTheStoredTokenOrFail() throws Exception {
    YeungJinDBAdapter db = db();
    db.setDeviceToken("push-token-0123456789");
    assertTrue(call("getDeviceToken", "[]").contains("S01 cb spush-token-0123456789"));
    db.setDeviceToken(null);
    db.close();
    assertTrue(call("getDeviceToken", "[]").contains("F09 cb sFail"));
  }

  @Test
  public void favoritesAreListedAndDeleted() throws Exception {
    // An empty favorites table gives an empty JSON array, not a string.
    assertTrue(call("listFavorite", "[]").contains("S01 cb []"));
    YeungJinDBAdapter db = db();
    db.addFavorite("공지사항", "https://mapp2.univ.example/myj/notice.html");
    db.addFavorite("학사일정", "https://mapp2.univ.example/myj/schedule.html");
    db.close();
    String list = call("listFavorite", "[]");
    // The JSON is expected with each slash escaped as \/, and the first favorite added is expected
    // under rowId 1.
    assertTrue(list, list.contains("\"rowId\":\"1\"") && list.contains("\"title\":\"공지사항\"")
        && list.contains("\"url\":\"https:\\/\\/mapp2.univ.example\\/myj\\/schedule.html\""));

    // The call reports Fail because row 7 is absent, yet row 1 is still removed, as the empty list
    // after deleting row 2 shows.
    assertTrue(call("deleteFavorite", "[\"1\",\"7\"]").contains("F09 cb sFail"));
    assertTrue(call("deleteFavorite", "[\"2\"]").contains("S01 cb sSuccess"));
    assertTrue(call("listFavorite", "[]").contains("S01 cb []"));
  }

  @Test
  public void protectorUsageIsStoredAndRead() throws Exception {
    // Before any value is stored, the usage reads as false.
    assertTrue(call("getProtectorUsage", "[]").contains("S01 cb sfalse"));
    // Only the success prefix is checked here, not the payload.
    assertTrue(call("setProtectorUsage", "[\"true\"]").contains("S01 cb s"));
    assertTrue(call("getProtectorUsage", "[]").contains("S01 cb strue"));
  }

  @Test
  public void showProtectorAnswersSuccessOrClose() throws Exception {
    call("showProtector", "[\"NEW_SETTING\"]");
    // showProtector answers later: it starts PasscodeActivity with the requested type in the
    // "type" extra.
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(PasscodeActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("NEW_SETTING", started.getStringExtra("type"));

    PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class, started).setup().get();
    // The same code is typed twice in the NEW_SETTING flow, which is then expected to answer
    // success.
    PasscodeActivityTest.type(passcode, "2580");
    PasscodeActivityTest.type(passcode, "2580");
    // Started activities are only recorded, so the test builds PasscodeActivity itself and passes
    // its result intent back to the main activity; the plugin's answer then waits in the bridge
    // queue.
    shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(passcode).getResultIntent());
    assertTrue(bridge.retrieveJsMessages(secret, false).contains("S01 cb ssuccess"));

    call("showProtector", "[\"CHECK_WEB\"]");
    started = shadowOf(main).getNextStartedActivity();
    passcode = Robolectric.buildActivity(PasscodeActivity.class, started).setup().get();
    // Pressing the close button makes the plugin answer close, even though the result code passed
    // is still RESULT_OK.
    passcode.findViewById(R.id.btn_passcode_close).performClick();
    shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(passcode).getResultIntent());
    assertTrue(bridge.retrieveJsMessages(secret, false).contains("S01 cb sclose"));
  }

  @Test
  public void showBarcodeReaderHandsTheScannedCodeToThePage() throws Exception {
    call("showBarcodeReader", "[]");
    Intent scan = shadowOf(main).getNextStartedActivity();
    // The plugin asks for the scanner by the ZXing SCAN action; the stub capture screen takes the
    // code from its text field.
    assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
    CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
    ((android.widget.EditText) scanner.findViewById(android.R.id.edit)).setText("8801234567890");
    scanner.findViewById(android.R.id.button1).performClick();
    assertTrue(scanner.isFinishing());

    // No activity result is delivered here; only after the main activity goes through pause, stop
    // and restart is the scanned code expected in the bridge queue.
    controller.pause().stop().restart();
    assertTrue(bridge.retrieveJsMessages(secret, false).contains("S01 cb s8801234567890"));
  }

  @Test
  public void unknownActionIsAnError() throws Exception {
    // An action the plugin does not know gets an error that names it.
    assertTrue(call("openCalendar", "[]").contains("F09 cb sInvalid action: openCalendar"));
  }
}
