/*
 * Receives Firebase Cloud Messaging messages and, when a data payload is present, turns its body,
 * title and type entries into a notification that opens MainActivity with the type and the current
 * passcode setting as extras. The PendingIntent request code and notification id are both fixed at
 * 0, so each new message replaces the previous notification and FLAG_UPDATE_CURRENT overwrites the
 * earlier intent's extras. On Android O and above the notification is posted on a channel built
 * from string resources.
 */
package kr.ac.valvatro.mobile.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FireBaseMessagingService extends FirebaseMessagingService {

  private static final String TAG = "MyFirebaseMsgService";

  /**
   * Called when message is received.
   *
   * @param remoteMessage Object representing the message received from Firebase
   *                      Cloud Messaging.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Log.d(TAG, "From: " + remoteMessage.getFrom());

    // Check if message contains a data payload.
    if (remoteMessage.getData().size() > 0) {
      Log.d(TAG, "Message data payload: " + remoteMessage.getData());

      Log.d(TAG, "Message data payload type: " + remoteMessage.getData().get("type"));
      Log.d(TAG, "Message data payload title: " + remoteMessage.getData().get("title"));
      Log.d(TAG, "Message data payload body: " + remoteMessage.getData().get("body"));

      // Arguments go in the order body, title, type, matching sendNotification's parameters.
      sendNotification(remoteMessage.getData().get("body"), remoteMessage.getData().get("title"),remoteMessage.getData().get("type"));

    }

    remoteMessage.getNotification();
  }

  private void handleNow() {
    Log.d(TAG, "Short lived task is done.");
  }

  /**
   * Create and show a simple notification containing the received FCM message.
   */
  private void sendNotification(String messageBody, String mainTitle, String type) {
    Intent intent = new Intent(this, MainActivity.class);
    // CLEAR_TOP removes any activities above an existing MainActivity in the task instead of
    // stacking another one on top.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("NOTI_TYPE", type);
    intent.putExtra("EXEC_SRC", "NOTIFICATION");
    // The passcode flag is read when the message arrives, so it reflects the setting at that
    // moment, not when the notification is tapped.
    intent.putExtra("PASSCODE", MainActivity.passcodeSQL(this));

    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    String channelId = getString(R.string.default_notification_channel_id);
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    NotificationCompat.Builder notificationBuilder =
        new NotificationCompat.Builder(this, channelId)
            .setSmallIcon(getNotificationIcon()) //키라인 노티 아이콘은 알파값을 제외한 흰색의 아이콘을 사용한다
            .setContentTitle(mainTitle)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // Since android Oreo notification channel is needed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelName = getString(R.string.default_notification_channel_name);
      NotificationChannel channel = new NotificationChannel(channelId,
          channelName,
          NotificationManager.IMPORTANCE_HIGH);
      notificationManager.createNotificationChannel(channel);
    }

    notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
  }


  private int getNotificationIcon() {
    boolean useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    return useWhiteIcon ? R.drawable.noti_icon : R.drawable.icon;
  }


  @Override
  public void onNewToken(String s) {
    super.onNewToken(s);

    Log.e("FCM TOKEN", s);
  }
}
