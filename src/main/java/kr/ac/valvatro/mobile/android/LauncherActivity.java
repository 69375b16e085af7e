/*
 * Entry screen that routes the user by the stored passcode setting. With a passcode it opens
 * PasscodeActivity, otherwise MainActivity, both with request code 0. Results come back to
 * onActivityResult, which finishes the launcher or opens MainActivity again depending on the
 * YEUNGJIN_FINISH extra.
 */
package kr.ac.valvatro.mobile.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class LauncherActivity extends Activity {
  private static String TAG = "YJC";
  /**
   * Only assigned from a returned result, so it is still null when onCreate checks the passcode.
   */
  String urlPath = null;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    checkProtectorState();
  }
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    Log.d(TAG, "LauncherActivity.onActivityResult <<<<<<<<<<<<>>>>>>>>>>>>>>>>>");
    
    if (intent == null) {
      Log.d(TAG, "onActivityResult's intent is null");
      finish();
    } else {
      String yeungJin_finish_yn = intent.getStringExtra("YEUNGJIN_FINISH");
      urlPath = intent.getStringExtra("urlPath");
      // A missing extra counts as finishing. Any other value, such as "false", starts MainActivity
      // again.
      if (yeungJin_finish_yn == null || yeungJin_finish_yn.equals("true") ) {
        finish();
      } else {
        startYeungJinActivity();
      }
    }
  }
  
  /**
   * Copies the url extra of the given intent into NOTI_TYPE so that MainActivity sees it as a
   * notification launch.
   */
  private void startPushIntent(Intent intent) {
    String url = intent.getStringExtra("url");
    Log.d(TAG, url + "");
    Intent main = new Intent(this, MainActivity.class);
    
    main.putExtra("NOTI_TYPE", url);
    main.putExtra("EXEC_SRC", "NOTIFICATION");
    
    startActivityForResult(main, 0);
  }

  private void startYeungJinActivity() {
    Intent yeungJin = new Intent(LauncherActivity.this, MainActivity.class);

    startActivityForResult(yeungJin, 0);
  }
  /**
   * passcode 사용 여부에 따라 실행할 화면을 결정하는 메소드
   */
  private void checkProtectorState() {
    YeungJinDBAdapter dbAdapter;
    
    dbAdapter = new YeungJinDBAdapter(LauncherActivity.this).open();
    // The database is opened only to read this flag and is closed before any activity starts.
    boolean isPasscodeUsed = dbAdapter.isUsePasscode();
    Log.d("PASSCODE", "" + isPasscodeUsed);
    
    dbAdapter.close();


    if (isPasscodeUsed) {
      startPasscodeActivity("CHECK", "true", urlPath);
    } else {
      startYeungJinActivity();
    }
  }

  /**
   * passcode 수행 실제 액션 메소드
   * @param type
   * @param callbackId
   * @param url
   */
  private void startPasscodeActivity(String type, String callbackId, String url) {
    Intent passcodeIntent = new Intent(this, PasscodeActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString("type", type);
    bundle.putString("callbackId", callbackId);
    bundle.putString("urlPath", url);
    passcodeIntent.putExtras(bundle);
    startActivityForResult(passcodeIntent, 0);
  }
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Log.d(TAG, "LauncherActivity onNewIntent >>>>>>>>>>>>>>>>>>>>>>>>>>");
    if (intent != null) {
      Log.d("t", "t");
    }
  }

}
