/*
 * Turns Back into a two-step exit. A press outside the two-second window shows a warning toast and
 * restarts the window. A press inside the window closes that toast and finishes the activity.
 */
package kr.ac.valvatro.mobile.android;

import android.app.Activity;
import android.widget.Toast;

/**
 * Back once shows a toast; Back again within two seconds finishes the activity.
 */
public class BackPressCloseHandler {
  private static final long INTERVAL = 2000;

  private long backKeyPressedTime = 0;
  private Toast toast;
  private final Activity activity;

  public BackPressCloseHandler(Activity context) {
    this.activity = context;
  }

  public void onBackPressed() {
    long now = System.currentTimeMillis();
    // backKeyPressedTime starts at 0, so the first press lands outside the window. Presses at
    // 10000 then 11500 ms finish the activity, while presses at 10000 then 12500 ms warn twice.
    if (now > backKeyPressedTime + INTERVAL) {
      backKeyPressedTime = now;
      toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
      toast.show();
      return;
    }
    // This branch is reached only after an earlier press has built the toast, so toast is set
    // here.
    toast.cancel();
    activity.finish();
  }
}
