/*
 * Handles the older C2DM push broadcasts. A registration result updates the stored device token
 * through YeungJinDBAdapter, and a received message becomes a system notification that opens
 * MainActivity. onReceive dispatches on the intent action, and handleMessage reads the title, msg
 * and type extras and passes them to showNotification. Notification ids and PendingIntent request
 * codes come from the static counter NotificationActivity.mLastId, which NotificationActivity also
 * increments, so both paths draw from one sequence.
 */
package kr.ac.valvatro.mobile.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

public class C2DMReceiver extends BroadcastReceiver {
  /**
   * Set by handleMessage to whether a process named after the app package was running when the
   * message arrived.
   */
  boolean isApp = false;
  Boolean temp_isUse = false;
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.e("###############", "onReceive");
    // Any other action matches neither branch and is ignored.
    if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
      handleRegistration(context, intent);
    } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
      handleMessage(context, intent);
    }
  }

  private void handleRegistration(final Context context, final Intent intent) {
    Log.e("###############", "handleRegistration");
    YeungJinDBAdapter db = new YeungJinDBAdapter(context).open();
    String registration = intent.getStringExtra("registration_id");
    // Checks error, then unregistered, then registration_id, so only the first matching extra
    // takes effect; the database is closed after every branch.
    if (intent.getStringExtra("error") != null) {
      // Registration failed.
      Log.e("@@@@@@@@error", "error");

    } else if (intent.getStringExtra("unregistered") != null) {
      // Unregistration done, clear the stored device token.
      db.setDeviceToken(null);
      Log.e("@@@@@@@@unregistered", "unregistered");

    } else if (registration != null) {

      // Store the registration ID if it looks valid

      if (registration.length() > 9) {
        db.setDeviceToken(registration);
        Log.d("YJC", "registration id:" + registration);
      } else {
        Log.d("YJC", "received registration id:" + registration + " <= too short!!!");
      }

    }
    db.close();
  }

  /**
   * Returns the passcode flag as the text "true" or "false" by concatenating the Boolean, for the
   * PASSCODE extra.
   */
  private String passcodeSQL(Context context) {

    YeungJinDBAdapter db = new YeungJinDBAdapter(context).open();
    temp_isUse = db.isUsePasscode();
    db.close();
    return "" + temp_isUse;
  }

  private void handleMessage(Context context, Intent intent) {
    Log.e("###############", "handleMessage");
    isApp = IsRunningProcessActivity.isRunningProcess(context, "kr.ac.valvatro.mobile.android");
    // 프로세스 실행 여부 체크.
    String title = intent.getStringExtra("title");
    String msg = intent.getStringExtra("msg");
    String type = intent.getStringExtra("type");
    Log.d("C2DM", "C2DM" + title);
    Log.d("C2DM", "C2DM" + msg);
    Log.d("C2DM", "C2DM" + type);

    Log.d("YJC_RECV", "Context Class Name:" + context.getClass().getName());
    showNotification(title, msg, type, context);

  }

  @SuppressWarnings("deprecation")
  private void showNotification(String title, String msg, String type, Context context) {

    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    Intent i = new Intent(context, MainActivity.class);
    i.putExtra("NOTI_TYPE", type);
    i.putExtra("EXEC_SRC", "NOTIFICATION");
    i.putExtra("PASSCODE", passcodeSQL(context));
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    Log.d("YJC", "type >>>>>>>>>" + type);

    // Pre-incrementing gives every notification a fresh value, for example mLastId 4 becomes 5 and
    // is used as request code, notify id and badge number. Earlier notifications are therefore
    // kept, and FLAG_UPDATE_CURRENT never rewrites another notification's extras.
    PendingIntent intent = PendingIntent.getActivity(context, ++NotificationActivity.mLastId, i,
        PendingIntent.FLAG_UPDATE_CURRENT);

    // wakeup
    PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
    // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; releasing it at once
    // leaves nothing held.
    PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
        "TAG");
    mWakeLock.acquire();
    mWakeLock.release();

    // The vibration pattern is off 0 ms, on 500, off 300, on 200; auto-cancel removes the
    // notification once it is tapped.
    final Notification mNoti = new Notification.Builder(context).setAutoCancel(true)
        .setSmallIcon(getNotificationIcon())
        .setContentTitle(title)
        .setStyle(new Notification.BigTextStyle().bigText(msg))
        .setTicker(title)
        .setContentText(msg)
        .setVibrate(new long[] { 0, 500, 300, 200 })
        .setWhen(System.currentTimeMillis())
        .setContentIntent(intent).setNumber(NotificationActivity.mLastId).build();

    // The default notification sound is set on the built object rather than through the builder.
    mNoti.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    manager.notify(NotificationActivity.mLastId, mNoti);

  }

  private int getNotificationIcon() {
    // API 21 and above get noti_icon; older versions get icon.
    boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    return useWhiteIcon ? R.drawable.noti_icon : R.drawable.icon;
  }
}
