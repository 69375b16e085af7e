/*
 * Stand-in for Firebase's FirebaseInstanceId (the Firebase client is not to be had here): the
 * push token is made on the device the first time it is asked for and kept for the rest of the
 * install.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
  private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

  public static FirebaseInstanceId getInstance() {
    return INSTANCE;
  }

  public Task<InstanceIdResult> getInstanceId() {
    return new Task<InstanceIdResult>() {
      @Override
      protected InstanceIdResult getResult(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String saved = prefs.getString("token", null);
        if (saved == null) {
          saved = UUID.randomUUID().toString().replace("-", "");
          prefs.edit().putString("token", saved).commit();
        }
        final String token = saved;
        return new InstanceIdResult() {
          @Override
          public String getToken() {
            return token;
          }
        };
      }
    };
  }
}
