/*
 * Checks whether a running process has a name equal to a given package name. Opening the activity
 * shows the result of that check for this app's own package in a toast.
 */
package kr.ac.valvatro.mobile.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

public class IsRunningProcessActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Toast.makeText(this, "" + isRunningProcess(this, "kr.ac.valvatro.mobile.android"), Toast.LENGTH_LONG).show();
  }

  public static boolean isRunningProcess(Context context, String package_name) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);

    // Uses an exact, case-sensitive match on the process name and returns false when no entry
    // matches.
    for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
      if (processInfo.processName.equals(package_name)) {
        return true;
      }
    }
    return false;
  }

}
