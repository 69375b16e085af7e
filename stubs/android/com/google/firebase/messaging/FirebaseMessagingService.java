/*
 * Stand-in for Firebase Cloud Messaging's service (the Firebase client is not to be had here). The
 * push client delivers a message to the app's service as an intent with the action
 * com.google.firebase.MESSAGING_EVENT: its "from" extra is the sender, the other extras the data.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
      Map<String, String> data = new HashMap<String, String>();
      Bundle extras = intent.getExtras();
      if (extras != null) {
        for (String key : extras.keySet()) {
          if (!key.equals("from")) {
            data.put(key, String.valueOf(extras.get(key)));
          }
        }
      }
      onMessageReceived(new RemoteMessage(intent.getStringExtra("from"), data));
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  public void onMessageReceived(RemoteMessage remoteMessage) {
  }

  public void onNewToken(String token) {
  }
}
