/*
 * Checks the launcher's routing under Robolectric. With the passcode flag off, it starts
 * MainActivity directly, and that activity loads the portal main page. With the flag on, it first
 * starts PasscodeActivity in CHECK mode and moves on only when a result comes back. The shadows
 * capture each started intent, so the test follows the chain by hand.
 */
package kr.ac.valvatro.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

  @Test
  public void passcodeOffOpensMainActivityOnThePortal() {
    LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
    Intent next = shadowOf(launcher).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    SystemWebView webView = (SystemWebView) main.findViewById(R.id.Cwebview);
    System.out.println("MainActivity loaded " + shadowOf(webView).getLastLoadedUrl());
    assertEquals("https://mapp2.univ.example/myj/main.html", shadowOf(webView).getLastLoadedUrl());
  }
  @Test
  public void passcodeOnOpensTheCheckThenMainActivity() {
    // The flag is written to the database the launcher reads before the launcher is built, since
    // the first started intent is read right after setup.
    YeungJinDBAdapter db = new YeungJinDBAdapter(RuntimeEnvironment.getApplication()).open();
    db.setUsePasscode(true);
    db.close();
    LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
    Intent check = shadowOf(launcher).getNextStartedActivity();
    assertEquals(PasscodeActivity.class.getName(), check.getComponent().getClassName());
    assertEquals("CHECK", check.getStringExtra("type"));

    PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class, check).setup().get();
    // The default 0000 matches because no passcode row has been stored in this test's database.
    PasscodeActivityTest.type(passcode, "0000");
    shadowOf(launcher).receiveResult(check, Activity.RESULT_OK, shadowOf(passcode).getResultIntent());
    assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

    // A RESULT_OK with no data intent makes the launcher finish instead of opening MainActivity.
    shadowOf(launcher).receiveResult(check, Activity.RESULT_OK, null);
    assertTrue(launcher.isFinishing());
  }
}
