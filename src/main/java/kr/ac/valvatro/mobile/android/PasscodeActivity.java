/*
 * Runs a four-digit passcode screen that either checks the entry against the stored passcode or
 * walks the user through changing it, depending on the type extra it is started with. Digit and
 * delete buttons share one click listener that edits inputText and redraws four masked boxes
 * through setPwField. When the fourth digit arrives, firePwFieldFilled hands off to checkProcess
 * or newSettingProcess. Both read the stored value through a database adapter that is opened and
 * closed on each call. A successful check or change, and the close button, all end in
 * finishPasscode, which returns the launching intent as the result.
 */
package kr.ac.valvatro.mobile.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class PasscodeActivity extends Activity {
	private static final int MAX_LEN = 4;
	private static final String TAG = "YJC";
	private static final String CHECK = "CHECK"; 
	private static final String CHECK_WEB = "CHECK_WEB";
	private static final String NEW_SETTING = "NEW_SETTING";

	/**
	 * Mode taken from the launch extras; only CHECK, CHECK_WEB and NEW_SETTING lead to any
	 * processing, and it stays null when no extras arrive.
	 */
	private String type = null;
	/**
	 * urlPath and callbackId are copied from the launch extras and echoed back in the result
	 * intent by finishPasscode; urlPath is added there only when one was supplied.
	 */
	private String urlPath = null;
	private String callbackId = null;

	/**
	 * Digits typed so far, never longer than MAX_LEN; it is cleared after each processed step or
	 * when an alert is closed.
	 */
	private String inputText = "";
	/**
	 * Step marker for the change flow: null means the current passcode still has to be verified,
	 * an empty string means the new passcode is being entered, and any other value is that new
	 * passcode waiting for confirmation.
	 */
	private String previousPasscode = null;	// new setting 을 위한 
	

	/**
	 * Digit buttons append their visible label text to inputText, so the label is the digit that
	 * gets recorded.
	 */
	View.OnClickListener clickListener=new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			String command = ((Button)v).getText().toString();
			Log.d(TAG, "command received");
			// Buttons with an empty label are ignored before the delete check, so this also
			// applies to the delete button.
			if(command.equals("")) return;
			if(id == R.id.btn_passcode_del)
			{
				
				if(inputText.length()==0) return;
				
				// Drops the last digit and unmasks its box, e.g. "123" becomes "12" and
				// setPwField(2) leaves two stars.
				switch(inputText.length())
				{
				case 1:
					inputText="";
					setPwField(0);
					break;
				case 2:
					inputText=inputText.substring(0, 1);
					setPwField(1);
					break;
				case 3:
					inputText=inputText.substring(0, 2);
					setPwField(2);
					break;
				case 4:
					inputText=inputText.substring(0, 3);
					setPwField(3);
					break;
				}
				return;
			}
			// Once four digits are held, further presses are ignored; this also blocks input while
			// a mismatch alert is open, because inputText is only cleared when that alert is
			// closed.
			if(inputText.length() >= MAX_LEN) return;
			
			inputText += command;
			int len = inputText.length();
			setPwField(len);
			// Example: with "12" held, pressing 3 gives "123" and three stars; pressing 4 next
			// reaches length 4 and triggers processing.
			if(len >= MAX_LEN) firePwFieldFilled();
		}
	};
	
	/**
	 * Shows one star in each of the first index boxes and blanks the rest; an index outside 0 to 4
	 * leaves the boxes as they were.
	 */
	private void setPwField(int index) {

		EditText textBox1 = (EditText) findViewById(R.id.txt_passcode_text1);
		EditText textBox2 = (EditText) findViewById(R.id.txt_passcode_text2);
		EditText textBox3 = (EditText) findViewById(R.id.txt_passcode_text3);
		EditText textBox4 = (EditText) findViewById(R.id.txt_passcode_text4);
		switch(index)
		{
		case 0:
			textBox1.setText("");
			textBox2.setText("");
			textBox3.setText("");
			textBox4.setText("");
			break;
		case 1:
			textBox1.setText("*");
			textBox2.setText("");
			textBox3.setText("");
			textBox4.setText("");
			break;
		case 2:
			textBox1.setText("*");
			textBox2.setText("*");
			textBox3.setText("");
			textBox4.setText("");
			break;
		case 3:
			textBox1.setText("*");
			textBox2.setText("*");
			textBox3.setText("*");
			textBox4.setText("");
			break;
		case 4:
			textBox1.setText("*");
			textBox2.setText("*");
			textBox3.setText("*");
			textBox4.setText("*");
			break;
		}
	}
	
	private void firePwFieldFilled() 
	{
		if(type == null) return;
		// CHECK and CHECK_WEB share the same verification; any other non-null type is ignored.
		if(type.equals(CHECK) || type.equals(CHECK_WEB))	checkProcess();
		else if(type.equals(NEW_SETTING))	newSettingProcess();
	}
	
	/**
	 * Opens a fresh adapter on each call and closes it before returning, so each caller reads the
	 * value stored at that moment.
	 */
	private String getSavedPasscode() 
	{
		YeungJinDBAdapter dbAdapter = new YeungJinDBAdapter(this).open();
		String temp;
		temp = dbAdapter.getPasscode();
		Log.d(TAG, "passcode loaded");
		dbAdapter.close();
		
		return temp;
	}
	
	/**
	 * Reuses the launching intent as the result, so its original extras travel back along with the
	 * finish value and callbackId; MainActivity.isApp is set to true before the activity finishes.
	 */
	private void finishPasscode(String resultValue)
	{
		
		Intent intent = getIntent();
		Log.d("passcode finish : ", getIntent().toString());
		intent.putExtra("YEUNGJIN_FINISH",resultValue);
		intent.putExtra("callbackId",this.callbackId);
		if(this.urlPath != null) intent.putExtra("urlPath",this.urlPath);
		MainActivity.isApp = true;
		setResult(RESULT_OK, intent);
		
		finish();
	}
	
	private void newSettingProcess() 
	{
		TextView tvTitle = (TextView) findViewById(R.id.txt_passcode_title);
		TextView tvExplain = (TextView) findViewById(R.id.txt_passcode_explain);
		// First step: the entered digits must match the stored passcode before a new one can be
		// chosen.
		if(previousPasscode == null)
		{
			if(getSavedPasscode().equals(inputText))
			{
				// Moves on to the new-passcode step.
				previousPasscode = "";
				tvTitle.setText("변경할 비밀번호를 입력하세요");
				inputText = "";
				setPwField(0);
			}
			else // saved와 입력 불일치
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("비밀번호가 일치하지 않습니다. 다시 입력해주세요")
				       .setCancelable(false)
				       .setPositiveButton("닫기", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) 
				           {
				                dialog.cancel();
								inputText="";
				                setPwField(0);
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		else if(previousPasscode.equals("")) // 두번째
		{
			// Second step: the four digits are kept as the candidate and the user is asked to
			// enter them again.
			tvExplain.setText("비밀번호를 다시입력 해주세요");
			previousPasscode = inputText;
			inputText = "";
			setPwField(0);
		}
		else if(previousPasscode.equals(inputText))
		{
			// Confirmation matched, e.g. 5678 entered twice: the new value is written and the
			// screen finishes with NEW_SETTING_OK.
			YeungJinDBAdapter dbAdapter = new YeungJinDBAdapter(this).open();
			dbAdapter.setPasscode(inputText);
			dbAdapter.close();
			finishPasscode("NEW_SETTING_OK");
		}
		else
		{
			// Confirmation differed: closing the alert resets previousPasscode to empty, which
			// discards the candidate so the new passcode must be typed twice again, without
			// repeating the current-passcode check.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("입력한 번호가 일치하지 않습니다. 변경할 비밀번호를 처음부터 다시 입력해주세요")
			       .setCancelable(false)
			       .setPositiveButton("닫기", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			        	    dialog.cancel();
							previousPasscode = "";
							inputText = "";
			                setPwField(0);
							tvTitle.setText("변경할 비밀번호를 입력하세요");
							tvExplain.setText("");
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * On a match the screen finishes with PASSCODE_CHECK_OK; otherwise a non-cancelable alert
	 * clears the entry only when its button is pressed.
	 */
	private void checkProcess() {
		if(getSavedPasscode().equals(inputText))
		{
			finishPasscode("PASSCODE_CHECK_OK");
		}
		else // saved와 입력 불일치
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("비밀번호가 일치하지 않습니다. 다시 입력해주세요")
			       .setCancelable(false)
			       .setPositiveButton("닫기", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			                dialog.cancel();
			                inputText = "";
			                setPwField(0);
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.passcode);
		
		// Extras are optional here; without them type stays null and the error branch below runs.
		if(getIntent().getExtras() != null)
		{
			type = getIntent().getExtras().getString("type");
			this.callbackId = getIntent().getExtras().getString("callbackId");
			if(getIntent().getExtras().getString("urlPath") != null) this.urlPath = getIntent().getExtras().getString("urlPath");
		}	
		// Without a type there is nothing to verify, so the screen only offers an alert whose
		// button returns a result with the finish extra set to "true"; returning early leaves
		// every keypad button without a listener.
		if(type == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("올바르지 않은 실행입니다.")
			       .setCancelable(false)
			       .setPositiveButton("닫기", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) 
			           {
			           		dialog.cancel();
			           		Intent intent = getIntent();
							intent.putExtra("YEUNGJIN_FINISH","true");
							setResult(RESULT_OK, intent);
							
							finish();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
			return;
		}
		
		Log.d(TAG, "passcode activity:: type:"+type+" , callbackId:"+this.callbackId);

		// The last slot holds btn_passcode_00, so the array order is not the digit order; the
		// listener reads each button's label, not its index.
		Button btnPasscode[] = new Button[10];
		btnPasscode[0] = (Button)findViewById(R.id.btn_passcode_01);
		btnPasscode[1] = (Button)findViewById(R.id.btn_passcode_02);
		btnPasscode[2] = (Button)findViewById(R.id.btn_passcode_03);
		btnPasscode[3] = (Button)findViewById(R.id.btn_passcode_04);
		btnPasscode[4] = (Button)findViewById(R.id.btn_passcode_05);
		btnPasscode[5] = (Button)findViewById(R.id.btn_passcode_06);
		btnPasscode[6] = (Button)findViewById(R.id.btn_passcode_07);
		btnPasscode[7] = (Button)findViewById(R.id.btn_passcode_08);
		btnPasscode[8] = (Button)findViewById(R.id.btn_passcode_09);
		btnPasscode[9] = (Button)findViewById(R.id.btn_passcode_00);
		
		
		btnPasscode[0].setOnClickListener(clickListener);
		btnPasscode[1].setOnClickListener(clickListener);
		btnPasscode[2].setOnClickListener(clickListener);
		btnPasscode[3].setOnClickListener(clickListener);
		btnPasscode[4].setOnClickListener(clickListener);
		btnPasscode[5].setOnClickListener(clickListener);
		btnPasscode[6].setOnClickListener(clickListener);
		btnPasscode[7].setOnClickListener(clickListener);
		btnPasscode[8].setOnClickListener(clickListener);
		btnPasscode[9].setOnClickListener(clickListener);

		Button btnDel = (Button)findViewById(R.id.btn_passcode_del);
		btnDel.setOnClickListener(clickListener);
		
		// Read once here only to choose the title and the starting step; processing later reads
		// the stored value again.
		String savedPasscode = getSavedPasscode();
		
		TextView tvTitle = (TextView) findViewById(R.id.txt_passcode_title);
		this.previousPasscode = null;
		// When the stored value is "0000" and the mode is NEW_SETTING, previousPasscode starts as
		// an empty string, skipping the current-passcode step and going straight to entering the
		// new one.
		if(savedPasscode.equals("0000") && type.equals(NEW_SETTING))
		{
			tvTitle.setText("변경할 비밀번호를 입력하세요");
			previousPasscode = "";
		}
		else if ((type.equals(CHECK) || type.equals(CHECK_WEB)) && savedPasscode.equals("0000"))
		{
			// In a check mode with the stored value "0000", the title gets an extra line of hint
			// text.
			tvTitle.setText("비밀번호를 입력하세요.\n초기 비밀번호는 0000 입니다.");
			
		}
		else
		{
			tvTitle.setText("비밀번호를 입력하세요.");
		}
		
		// Only CHECK_WEB and NEW_SETTING get a visible close button, which finishes with
		// "passcode_close"; a plain CHECK screen can be left only by entering the matching
		// passcode.
		if(type.equals(CHECK_WEB) || type.equals(NEW_SETTING))
		{
			Button btnPasscodeClose = (Button)findViewById(R.id.btn_passcode_close);
			btnPasscodeClose.setVisibility(View.VISIBLE);
			
			btnPasscodeClose.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					finishPasscode("passcode_close");
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Consumes the back key so it cannot dismiss the screen; together with the hidden close
		// button, this keeps a CHECK screen open until it succeeds.
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
