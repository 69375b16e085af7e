/*
 * Starts IsRunningProcessActivity under Robolectric and checks that the most recent toast it
 * showed reads "true".
 */
package kr.ac.valvatro.mobile.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IsRunningProcessActivityTest {

  @Test
  public void showsThatTheAppsProcessRuns() {
    Robolectric.setupActivity(IsRunningProcessActivity.class);
    assertEquals("true", ShadowToast.getTextOfLatestToast());
  }
}
