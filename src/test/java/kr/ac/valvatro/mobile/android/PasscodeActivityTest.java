/*
 * Exercises the four-digit passcode screen in each mode set by the type extra: CHECK, CHECK_WEB,
 * NEW_SETTING, and no type at all. Tests press the on-screen digit buttons, read the four boxes,
 * close the alert the screen raises, and read the result intent once the screen finishes.
 * Passcodes are written to or read from the SQLite store the screen uses, so NEW_SETTING outcomes
 * can be checked there.
 */
package kr.ac.valvatro.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {
  /**
   * Button ids indexed by digit value, so DIGITS[3] is the 3 key.
   */
  private static final int[] DIGITS = { R.id.btn_passcode_00, R.id.btn_passcode_01, R.id.btn_passcode_02,
      R.id.btn_passcode_03, R.id.btn_passcode_04, R.id.btn_passcode_05, R.id.btn_passcode_06, R.id.btn_passcode_07,
      R.id.btn_passcode_08, R.id.btn_passcode_09 };

  /**
   * A null type leaves both extras off. Otherwise callbackId cb7 is sent too, so the result can be
   * checked for the echoed value.
   */
  static PasscodeActivity open(String type) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasscodeActivity.class);
    if (type != null) {
      intent.putExtra("type", type);
      intent.putExtra("callbackId", "cb7");
    }
    return Robolectric.buildActivity(PasscodeActivity.class, intent).setup().get();
  }

  /**
   * This helper is package-visible because LauncherActivityTest also uses it to answer the
   * launcher's check.
   */
  static void type(PasscodeActivity passcode, String code) {
    for (char digit : code.toCharArray()) {
      // digit - '0' maps the character to its index, so '7' gives 7. A character that is not a
      // digit would index outside the array.
      passcode.findViewById(DIGITS[digit - '0']).performClick();
    }
  }

  private static String boxes(PasscodeActivity passcode) {
    // Joins the four box texts. A filled box shows *, so two digits read ** and an empty entry
    // reads "".
    return "" + ((TextView) passcode.findViewById(R.id.txt_passcode_text1)).getText()
        + ((TextView) passcode.findViewById(R.id.txt_passcode_text2)).getText()
        + ((TextView) passcode.findViewById(R.id.txt_passcode_text3)).getText()
        + ((TextView) passcode.findViewById(R.id.txt_passcode_text4)).getText();
  }

  private static String text(PasscodeActivity passcode, int id) {
    return ((TextView) passcode.findViewById(id)).getText().toString();
  }

  /** Closes the dialog that the screen shows and gives its message. */
  private static String closeDialog() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    String message = shadowOf(dialog).getMessage().toString();
    // Clicking the positive button and then idling lets the screen's dialog handler run before the
    // caller asserts.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return message;
  }

  private static String result(PasscodeActivity passcode) {
    // The result is read only after the screen has finished itself; YEUNGJIN_FINISH carries the
    // outcome code.
    assertTrue(passcode.isFinishing());
    return shadowOf(passcode).getResultIntent().getStringExtra("YEUNGJIN_FINISH");
  }

  private static void storePasscode(String code) {
    YeungJinDBAdapter db = new YeungJinDBAdapter(RuntimeEnvironment.getApplication()).open();
    db.setPasscode(code);
    db.close();
  }

  @Test
  public void checkFinishesOnTheRightCodeAndClearsOnAWrongOne() {
    PasscodeActivity passcode = open("CHECK");
    assertEquals("비밀번호를 입력하세요.\n초기 비밀번호는 0000 입니다.", text(passcode, R.id.txt_passcode_title));
    assertEquals(View.GONE, passcode.findViewById(R.id.btn_passcode_close).getVisibility());
    // In CHECK mode, onKeyDown returns true for Back and the close button is hidden.
    assertTrue(passcode.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

    // The fourth digit triggers the comparison at once. The boxes still show four stars until the
    // alert is closed, and closing it clears them.
    type(passcode, "1234");
    assertEquals("****", boxes(passcode));
    assertEquals("비밀번호가 일치하지 않습니다. 다시 입력해주세요", closeDialog());
    assertEquals("", boxes(passcode));
    assertFalse(passcode.isFinishing());

    // With no passcode stored, the default 0000 matches, so the screen finishes with
    // PASSCODE_CHECK_OK and echoes callbackId.
    type(passcode, "0000");
    assertEquals("PASSCODE_CHECK_OK", result(passcode));
    assertEquals("cb7", shadowOf(passcode).getResultIntent().getStringExtra("callbackId"));
  }

  @Test
  public void deleteKeyDropsTheLastDigit() {
    PasscodeActivity passcode = open("CHECK");
    // Delete on an empty entry changes nothing. After 1, 2 and delete, one star remains, and
    // typing 000 completes 1000, which fails.
    passcode.findViewById(R.id.btn_passcode_del).performClick();
    type(passcode, "12");
    passcode.findViewById(R.id.btn_passcode_del).performClick();
    assertEquals("*", boxes(passcode));
    type(passcode, "000");
    assertEquals("비밀번호가 일치하지 않습니다. 다시 입력해주세요", closeDialog());
  }

  @Test
  public void newSettingFromTheFirstPasscodeAsksTheNewCodeTwice() {
    PasscodeActivity passcode = open("NEW_SETTING");
    assertEquals("변경할 비밀번호를 입력하세요", text(passcode, R.id.txt_passcode_title));
    // Entering the new code the first time switches the prompt to ask for it again. A mismatch on
    // the second entry resets to the first step and empties the explanation line.
    type(passcode, "4821");
    assertEquals("비밀번호를 다시입력 해주세요", text(passcode, R.id.txt_passcode_explain));
    type(passcode, "4822");
    assertEquals("입력한 번호가 일치하지 않습니다. 변경할 비밀번호를 처음부터 다시 입력해주세요", closeDialog());
    assertEquals("", text(passcode, R.id.txt_passcode_explain));

    // A matching pair finishes with NEW_SETTING_OK and stores the code, which is read back here
    // through a new adapter.
    type(passcode, "5930");
    type(passcode, "5930");
    assertEquals("NEW_SETTING_OK", result(passcode));
    assertEquals("5930", new YeungJinDBAdapter(passcode).open().getPasscode());
  }

  @Test
  public void newSettingFromASetPasscodeChecksTheOldOneFirst() {
    // With a passcode already stored, NEW_SETTING first checks the old code under a different
    // title, so 0000 no longer matches.
    storePasscode("1357");
    PasscodeActivity passcode = open("NEW_SETTING");
    assertEquals("비밀번호를 입력하세요.", text(passcode, R.id.txt_passcode_title));
    type(passcode, "0000");
    assertEquals("비밀번호가 일치하지 않습니다. 다시 입력해주세요", closeDialog());
    type(passcode, "1357");
    assertEquals("변경할 비밀번호를 입력하세요", text(passcode, R.id.txt_passcode_title));
    type(passcode, "2468");
    type(passcode, "2468");
    assertEquals("NEW_SETTING_OK", result(passcode));
  }

  @Test
  public void closeButtonOnTheWebChecks() {
    // Both modes that can come from the web show the close button, and pressing it finishes with
    // passcode_close.
    for (String type : new String[] { "CHECK_WEB", "NEW_SETTING" }) {
      PasscodeActivity passcode = open(type);
      View close = passcode.findViewById(R.id.btn_passcode_close);
      assertEquals(View.VISIBLE, close.getVisibility());
      close.performClick();
      assertEquals("passcode_close", result(passcode));
    }
  }

  @Test
  public void withoutATypeOnlyTheErrorDialogLeads() {
    PasscodeActivity passcode = open(null);
    // With no type, the screen shows an error, and once that is closed it finishes with the result
    // true.
    assertEquals("올바르지 않은 실행입니다.", closeDialog());
    assertEquals("true", result(passcode));
  }
}
