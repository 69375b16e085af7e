/*
 * Turns the title, msg and type extras of its launch intent into a system notification that opens
 * MainActivity, then finishes. It shares the static counter mLastId with C2DMReceiver, so both
 * take successive ids from one sequence.
 */
package kr.ac.valvatro.mobile.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

public class NotificationActivity extends Activity {

  /**
   * Last notification id handed out. Callers pre-increment it, so the first id used is 1.
   */
  public static int mLastId = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = this.getIntent();

    // A key missing from the extras yields null from getString and is passed on as is.
    Bundle bundle = intent.getExtras();
    String title = bundle.getString("title");
    String msg = bundle.getString("msg");
    String type = bundle.getString("type");
    showNotification(title, msg, type);
  }
  @SuppressWarnings("deprecation")
  private void showNotification(String title, String msg, String type) {
    
    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    Intent i = new Intent(NotificationActivity.this, MainActivity.class);
    i.putExtra("NOTI_TYPE", type);
    i.putExtra("EXEC_SRC", "NOTIFICATION");
    // The passcode flag is captured now, when the notification is built, not when it is tapped.
    i.putExtra("PASSCODE", MainActivity.passcodeSQL(this));
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    Log.d("YJC", "type >>>>>>>>>" + type);

    // The new id serves as request code, notify id and badge number; for example mLastId 2 becomes
    // 3 for all three, so each notification keeps its own intent.
    PendingIntent intent = PendingIntent.getActivity(NotificationActivity.this, ++mLastId, i,
        PendingIntent.FLAG_UPDATE_CURRENT);

    PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);

    // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and the lock is
    // released straight away.
    PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
        "TAG");
    mWakeLock.acquire();
    mWakeLock.release();

    final Notification mNoti = new Notification.Builder(NotificationActivity.this).setAutoCancel(true)
        .setSmallIcon(getNotificationIcon())
        .setContentTitle(title)
        .setStyle(new Notification.BigTextStyle().bigText(msg))
        .setTicker(title)
        .setContentText(msg)
        .setVibrate(new long[] { 0, 500, 300, 200 })
        .setWhen(System.currentTimeMillis())
        .setContentIntent(intent).setNumber(mLastId).build();

    mNoti.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    manager.notify(mLastId, mNoti);

    // Closes the activity as soon as the notification has been posted.
    finish();
  }
  private int getNotificationIcon() {
    boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    return useWhiteIcon ? R.drawable.noti_icon : R.drawable.icon;
  }

}
