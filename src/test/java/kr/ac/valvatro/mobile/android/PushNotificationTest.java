/*
 * Covers how push data reaches the user and the lock that guards the app when it returns. The
 * device token is fetched when MainActivity starts and stored in the settings table. Firebase and
 * C2DM messages become notifications whose intent opens the message-center page for a type.
 * Returning from the background, turning the screen on, or arriving from a notification opens the
 * passcode check only when the lock flag is on. The static MainActivity fields are reset before
 * each test because they persist between activities.
 */
package kr.ac.valvatro.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push token, notifications and the passcode lock when the app comes back. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
  /**
   * The message-center page with the type appended, so type haksa loads ...?type=haksa.
   */
  private static final String MESSAGE_CENTER = "https://mapp2.univ.example/myj/menu_info/total_msg_center.html?type=";

  private Application app;
  private YeungJinDBAdapter db;

  @Before
  public void setUp() {
    MainActivity.isApp = false;
    MainActivity.isAppWentToBg = false;
    // gcm_Result is static, so a value left from another test would otherwise leak into this one.
    MainActivity.gcm_Result = null;
    app = RuntimeEnvironment.getApplication();
    db = new YeungJinDBAdapter(app).open();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private List<Notification> notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  /** Taps the notification: MainActivity starts with its intent; gives the page it loads. */
  private String tap(Notification notification) {
    // The pending intent's saved intent is what a tap would launch, and it must target
    // MainActivity.
    Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    return opened(intent);
  }

  /** Starts MainActivity with the intent; gives the page it loads. */
  private static String opened(Intent intent) {
    MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    // Reads the last URL the web view was asked to load during setup.
    return shadowOf((SystemWebView) main.findViewById(R.id.Cwebview)).getLastLoadedUrl();
  }

  private static Intent c2dm(String action, String... extras) {
    Intent intent = new Intent(action);
    // Extras come as key/value pairs; an odd count would read past the end of the array.
    for (int i = 0; i < extras.length; i += 2) {
      intent.putExtra(extras[i], extras[i + 1]);
    }
    return intent;
  }

  @Test
  public void tokenIsFetchedAtStartAndReplacesAnOldOne() {
    // A stale token already in the table must be overwritten by the one fetched at start.
    db.setDeviceToken("old-token-0123456789");
    Robolectric.buildActivity(MainActivity.class).setup();
    String token = db.getDeviceToken();
    assertNotEquals("old-token-0123456789", token);
    assertTrue(token.length() >= 10);
    // The first start stores the new token but leaves gcm_Result null. The second start finds the
    // stored token and exposes it there.
    assertNull(MainActivity.gcm_Result);

    Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals(token, MainActivity.gcm_Result);
  }

  @Test
  public void firebaseDataMessageBecomesANotificationThatOpensTheMessageCenter() {
    // A message with only a sender and no title or body posts no notification.
    Robolectric.buildService(FireBaseMessagingService.class, c2dm("com.google.firebase.MESSAGING_EVENT", "from", "1234567890"))
        .create().startCommand(0, 1);
    assertTrue(notifications().isEmpty());

    Intent message = c2dm("com.google.firebase.MESSAGING_EVENT", "from", "1234567890", "title", "학사 알림", "body",
        "수강신청이 시작되었습니다", "type", "haksa");
    // With a title, body and type present, the service posts a notification whose tap opens the
    // message center for that type.
    Robolectric.buildService(FireBaseMessagingService.class, message).create().startCommand(0, 2);
    Notification notification = notifications().get(0);
    assertEquals("학사 알림", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("수강신청이 시작되었습니다", notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(MESSAGE_CENTER + "haksa", tap(notification));
  }

  @Test
  public void c2dmRegistrationStoresOrClearsTheToken() {
    String registration = "com.google.android.c2dm.intent.REGISTRATION";
    // A registration broadcast with a registration_id stores that id as the token.
    app.sendBroadcast(c2dm(registration, "registration_id", "APA91b-reg-id"));
    idle();
    assertEquals("APA91b-reg-id", db.getDeviceToken());
    // The id "short" and a reply carrying an error are both ignored, leaving the earlier token in
    // place.
    app.sendBroadcast(c2dm(registration, "registration_id", "short"));
    app.sendBroadcast(c2dm(registration, "error", "SERVICE_NOT_AVAILABLE", "registration_id", "APA91b-other-id"));
    idle();
    assertEquals("APA91b-reg-id", db.getDeviceToken());
    // An unregistered reply clears the token, which then reads back as the empty string.
    app.sendBroadcast(c2dm(registration, "unregistered", "kr.ac.valvatro.mobile.android"));
    idle();
    assertEquals("", db.getDeviceToken());
  }

  @Test
  public void c2dmMessageBecomesANotification() {
    // A C2DM RECEIVE message takes its body from msg and passes type on as the NOTI_TYPE extra of
    // the tap intent.
    app.sendBroadcast(c2dm("com.google.android.c2dm.intent.RECEIVE", "title", "도서관", "msg", "대출 도서 반납일입니다", "type", "library"));
    idle();
    Notification notification = notifications().get(0);
    assertEquals("도서관", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("대출 도서 반납일입니다", notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals("library", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("NOTI_TYPE"));
  }

  @Test
  public void notificationActivityPostsFromItsExtrasAndFinishes() {
    Intent intent = c2dm("", "title", "장학", "msg", "장학금 신청 안내", "type", "janghak")
        .setClass(app, NotificationActivity.class);
    // Only create is run: the activity posts the notification from its extras and finishes itself
    // at once.
    NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intent).create().get();
    assertTrue(activity.isFinishing());
    Notification notification = notifications().get(0);
    assertEquals("장학", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(MESSAGE_CENTER + "janghak", tap(notification));
    // Starting MainActivity directly with EXEC_SRC NOTIFICATION and NOTI_TYPE reaches the same
    // page as tapping the notification.
    assertEquals(MESSAGE_CENTER + "janghak", opened(c2dm("", "EXEC_SRC", "NOTIFICATION", "NOTI_TYPE", "janghak").setClass(app, MainActivity.class)));
  }

  @Test
  public void registerAndUnregisterSendTheC2dmRequests() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The view argument is null. Registration goes out as a service start with the REGISTER
    // action, aimed at the com.google.android.gms package.
    main.onRegist(null);
    Intent register = shadowOf(app).getNextStartedService();
    assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
    assertEquals("com.google.android.gms", register.getPackage());
    assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));
    main.onUnregist(null);
    assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
  }

  /** Back from the background, screen on, a notification tapped: the passcode type each one opens. */
  private List<String> passcodeOnReturn(boolean lock) {
    // The flag is written before the activity is built, so every return path sees it.
    db.setUsePasscode(lock);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    List<String> opened = new ArrayList<String>();
    // A full pause, stop, restart and resume counts as coming back from the background.
    controller.pause().stop().restart().resume();
    opened.add(openedPasscode(controller.get()));
    // The screen-on broadcast is the second trigger, and idling lets the receiver run.
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
    idle();
    opened.add(openedPasscode(controller.get()));
    // A notification intent carrying PASSCODE true, delivered to the running activity, is the
    // third trigger.
    controller.newIntent(c2dm("", "EXEC_SRC", "NOTIFICATION", "NOTI_TYPE", "haksa", "PASSCODE", "true"));
    opened.add(openedPasscode(controller.get()));
    return opened;
  }

  private static String openedPasscode(MainActivity main) {
    String type = null;
    // Drains every started intent and keeps the type of the last PasscodeActivity among them, or
    // null if there is none. Draining also stops one trigger's intents from counting toward the
    // next.
    for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null;) {
      if (next.getComponent() != null && next.getComponent().getClassName().equals(PasscodeActivity.class.getName())) {
        type = next.getStringExtra("type");
      }
    }
    return type;
  }

  @Test
  public void passcodeLockOpensOnReturnOnlyWhenOn() {
    // With the lock on, each of the three triggers asks for CHECK; with it off, none of them opens
    // the screen.
    assertEquals(Arrays.asList("CHECK", "CHECK", "CHECK"), passcodeOnReturn(true));
    assertEquals(Arrays.asList(null, null, null), passcodeOnReturn(false));
  }
}
