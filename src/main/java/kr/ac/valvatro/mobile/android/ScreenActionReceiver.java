/*
 * Reacts to the screen turning on by opening the passcode screen in CHECK mode, but only when
 * passcode use is enabled in the database and both MainActivity flags are false. Screen-off
 * broadcasts are received but do nothing.
 */
package kr.ac.valvatro.mobile.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ScreenActionReceiver extends BroadcastReceiver {
	private String TAG = "ScreenAction";
	private boolean temp_isUse = false;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
		}
		else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			// isApp is set only after passcodeOn has read it, so the check uses the value from
			// before this broadcast.
			passcodeOn(context);
			MainActivity.isApp = true;
		}
	}
	
	
	public void passcodeOn(Context context) {
		YeungJinDBAdapter ydb = new YeungJinDBAdapter(context).open();
		temp_isUse = ydb.isUsePasscode();
		ydb.close();

		Log.d(TAG, ""+MainActivity.isApp);
		Log.d(TAG, ""+MainActivity.isAppWentToBg);

		if(temp_isUse && MainActivity.isAppWentToBg == false && MainActivity.isApp == false)
		{
			Log.d(TAG,"비밀번호 실행");
			Intent passcodeIntent = new Intent(context , PasscodeActivity.class);
			
			Bundle extra = new Bundle();
			extra.putString("type", "CHECK");
			extra.putString("callbackId", "true");
			passcodeIntent.putExtras(extra);
			context.startActivity(passcodeIntent);
		}
	}
}
