/*
 * Bridges JavaScript calls from the web view to native Android code. `execute` dispatches on the
 * action name. UI requests are packed into a Bundle whose "action" key names the operation and are
 * posted to the Handler of the `MainActivity` that hosts the web view. Favorites, the device token
 * and the passcode flag go through a `YeungJinDBAdapter` that each call opens and closes. Every
 * `execute` call stores its callback in a static field, so `plug_result` can answer later and must
 * not run before any `execute`.
 */
package kr.ac.valvatro.mobile.android;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Vector;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YeungJinPlugin extends CordovaPlugin {

	final String TAG = "YeungjinPlugin";
	/**
	 * Receives the last string passed to `plug_result`.
	 */
	String Plugin_Result = null;

	/**
	 * Static, so it is shared by every plugin instance. It is overwritten on each `execute` call,
	 * so a later `plug_result` answers whichever request arrived most recently.
	 */
	public static CallbackContext callbackContext_result;




	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
	    super.initialize(cordova, webView);
	}
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		Log.d("Plugin222 action:", action);
		
		// This is stored before dispatch, so even an unknown action replaces the callback that
		// `plug_result` would answer.
		callbackContext_result = callbackContext;
		
		if (action.equals("showMessage")) {
			echo(args.getString(0), callbackContext);
			return true;
		} else 
		if(action.equals("getDeviceToken")){
			Log.d("Plugin222", "getDeviceToken");
			getDeviceToken(callbackContext);
			return true;
		} else 
		if (action.equals("addButtonToSubHeader")) {
			Log.d("Plugin222", "ok");
			addButtonToSubHeader(args, callbackContext);
			return true; 
		} else
		if(action.equals("showBarcodeReader")) {
			Log.d("barcode", "ok");
			showBarcodeReader(callbackContext);
			return true;			
		} else
		if(action.equals("setSubMenuTitle")) {
			setSubMenuTitle(args, callbackContext);
				return true;			
		} else
		if(action.equals("clearSubTopSubviews")) {
			clearSubTopSubviews(args, callbackContext);
			return true;			
		} else
		if(action.equals("deleteFavorite")) {
			deleteFavorite(args, callbackContext);
			return true;			
		} else
		if(action.equals("listFavorite")) {
			listFavorite(args, callbackContext);
			return true;			
		} else
		if(action.equals("showProtector")) {
			showProtector(args, callbackContext);
				return true;					
		} else 
		if(action.equals("setProtectorUsage")){
			setProtectorUsage(args, callbackContext);
			return true;
		} else
		if(action.equals("getProtectorUsage")){
			getProtectorUsage(callbackContext);
			return true;
		} else {
			// An unknown action gets an error message and returns false, which tells Cordova that
			// the action was not handled.
			callbackContext.error("Invalid action: " + action);
			return false;
		}
	}
	
	/**
	* 데이터 보안 요청	
	* 
	* @param args
	* @param callbackContext
	*/
	private void showProtector(JSONArray args, CallbackContext callbackContext){
		callbackContext_result = callbackContext;
		try {
			// This default is used when JavaScript passes no arguments. Otherwise the first
			// argument decides the type.
			String type = "NEW_SETTING";
			if(args != null && args.length()>0) {
				type = args.getString(0);
			} 
			Log.d("type", type);
			// The cast requires the web view's context to be `MainActivity`. This reads the
			// handler field directly, whereas the other actions call `getYeungJinHandler`.
			Handler yeungjinHandler = ((MainActivity) this.webView.getContext()).yeungjinHandler;
			Message msg = yeungjinHandler.obtainMessage();
			// The bundle carries the callback id next to the action so the receiving side can tell
			// which request it is handling. This method sends no plugin result itself.
			Bundle params = getDefaultBundle("showProtector", callbackContext);
			params.putString("type", type);
			msg.setData(params);
			yeungjinHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the common action and callbackId pair. Of the shown methods, only `showProtector`
	 * uses it.
	 */
	private Bundle getDefaultBundle(String action, CallbackContext callbackContext)
	{
		Bundle params = new Bundle();
		params.putString("action", action); 
		params.putString("callbackId", callbackContext.getCallbackId());

		return params;
	}


	private void echo(String message, CallbackContext callbackContext) {
	    // A null or empty message is answered with an error. A valid one is posted to the handler
	    // with no success result sent back.
	    if (message != null && message.length() > 0) {
	    	Handler yeungjinHandler = ((MainActivity) this.webView.getContext()).getYeungJinHandler();
	    	
			Message msg = yeungjinHandler.obtainMessage();
			Bundle params = new Bundle();
			params.putString("action", "showMessage" );
			params.putString("message", message );
			
			msg.setData(params);
			yeungjinHandler.sendMessage(msg);
	    } else {
	        callbackContext.error("Expected one non-empty string argument.");
	    }	    
	}
	
	private void getDeviceToken(CallbackContext callbackContext){
		try{
			YeungJinDBAdapter dbAdapter = new YeungJinDBAdapter(this.webView.getContext()).open();
			String deviceToken = dbAdapter.getDeviceToken();
			dbAdapter.close();
			
			Log.d(this.TAG , " : " + deviceToken );
			
			// Any token shorter than 10 characters counts as missing. For example, a 9-character
			// token yields ERROR "Fail". An exception here, such as a null token, is swallowed and
			// no result is sent at all.
			if(deviceToken.equals("") || deviceToken.length()<10) {
				callbackContext.sendPluginResult( new PluginResult(Status.ERROR, "Fail") );
			} else {
				callbackContext.sendPluginResult( new PluginResult(Status.OK, deviceToken) );
			}
		} catch(Exception e) {
		    
		}
	}

	private void showBarcodeReader(CallbackContext callbackContext){
		PluginResult pluginResult = new PluginResult(Status.OK, "Wait");
		pluginResult.setKeepCallback(true);
		String callbackid = callbackContext.getCallbackId();
		Log.d("YJC", callbackid);
		
		// `setPackage` limits the scan intent to this app's own package, so only a scanner
		// activity inside the app can receive it.
		Intent zxingScanIntent = new Intent("com.google.zxing.client.android.SCAN");
				zxingScanIntent.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
		// The plugin passes itself as the result receiver. The callback is kept afterwards so that
		// `plug_result` can deliver the scanned value.
		cordova.startActivityForResult(this , zxingScanIntent , -1);
		callbackContext_result = callbackContext;
		Log.d("yjc2", callbackContext_result.getCallbackId() );

	}
	
	private void addButtonToSubHeader(JSONArray args , CallbackContext callbackContext){
		
		Log.d("YJCPlugin", "addButtonToSubHeader::" + webView.getClass().getName());
		Log.d("YJCPlugin", "addButtonToSubHeader::argumen >>> " + args);

		try {
		
			Handler yeungjinHandler = ((MainActivity) this.webView.getContext()).getYeungJinHandler();
			Message msg = yeungjinHandler.obtainMessage();
			Bundle params = new Bundle();
			params.putString("action", "addButtonToSubHeader" );
			
			//take text
			params.putString("linkName", args.getString(0));
			
			
			//take url
			if(args.length()>1) {
				// With only a link name, `linkUrl` is still set, to an empty string, so the
				// handler always finds both keys.
				params.putString("linkUrl", args.getString(1));
			} else {
				params.putString("linkUrl", "");
			}
			msg.setData(params);
            yeungjinHandler.sendMessage(msg);
            
            // Success is reported as soon as the message is queued, before the handler has
            // actually added the button.
            callbackContext.sendPluginResult(new PluginResult(Status.OK, "Success"));
            
		} catch (Exception e) {
            Log.e("YeungJinPlugin" , "addButtonToSubHeader::" + e.getMessage(), e);
            e.printStackTrace();
        }
		
	}
	
	
	private void setSubMenuTitle(JSONArray args, CallbackContext callbackContext){
		try{
			Handler yeungjinHandler = ((MainActivity) this.webView.getContext()).getYeungJinHandler();
			Message msg = yeungjinHandler.obtainMessage();
			Bundle params = new Bundle();
			params.putString("action", "setSubMenuTitle" );
			
			//take title
			params.putString("title", args.getString(0));
			
			// No plugin result is sent. A missing title argument throws a JSONException, which is
			// only logged.
			msg.setData(params);
            yeungjinHandler.sendMessage(msg);
		} catch (Exception e) {
            Log.e("YeungJinPlugin" , "setSubMenuTitle" + e.getMessage(), e);
            e.printStackTrace();
        }
	}
	
	private void clearSubTopSubviews(JSONArray args , CallbackContext callbackContext){
		try{
			Handler yeungjinHandler = ((MainActivity) this.webView.getContext()).getYeungJinHandler();
			Message msg = yeungjinHandler.obtainMessage();
			Bundle params = new Bundle();
			// The arguments are ignored; only the action name is posted.
			params.putString("action", "clearSubTopSubviews" );
			
			msg.setData(params);
            yeungjinHandler.sendMessage(msg);
		} catch (Exception e) {
            Log.e("YeungJinPlugin" , "clearSubTopSubviews" + e.getMessage(), e);
            e.printStackTrace();
        }
	}
	
	
	private void deleteFavorite(JSONArray args, CallbackContext callbackContext){
		PluginResult pluginResult = new PluginResult(Status.OK, "Wait");
		pluginResult.setKeepCallback(true);
		String callbackid = callbackContext.getCallbackId();
		Log.d("YJC", pluginResult.toSuccessCallbackString(callbackid));
		
		try {
			// Every argument is treated as one favorite id. For example, ["3","7"] leads to two
			// delete calls.
			String[] deleteIds = new String[args.length()];
			
			for(int i=0; i<deleteIds.length; i++) {
				deleteIds[i] = args.getString(i);
			}
			
			int buffer_size = deleteIds.length;
			int success_count = 0;
			YeungJinDBAdapter dbAdapter = new YeungJinDBAdapter(this.webView.getContext()).open();
			for(String deleteId : deleteIds) {
				Log.d(TAG, "DELETE ID>>>>" + deleteId);
				boolean is_success = dbAdapter.deleteFavorite(deleteId);
				if(is_success) {
					success_count += 1;
				}
			}
			
			dbAdapter.close();
			// The result is all-or-nothing. If 2 of 3 deletes succeed, "Fail" is sent even though
			// two rows are gone. An empty argument list gives 0 == 0 and reports "Success".
			if(success_count == buffer_size) {
				callbackContext.sendPluginResult(new PluginResult(Status.OK, "Success"));
			} else {
				callbackContext.sendPluginResult(new PluginResult(Status.ERROR, "Fail"));
			}
			
		}catch (Exception e) {
            Log.e("YeungJinPlugin" , "deleteFavorite" + e.getMessage(), e);
            e.printStackTrace();
        }
		
	}
	
	private void listFavorite(JSONArray args, CallbackContext callbackContext) {
		PluginResult pluginResult = new PluginResult(Status.OK, "Wait");
		pluginResult.setKeepCallback(true);
		String callbackid = callbackContext.getCallbackId();
		Log.d("YJC", pluginResult.toSuccessCallbackString(callbackid));
				
		try {
			YeungJinDBAdapter dbAdapter = new YeungJinDBAdapter(this.webView.getContext()).open();
			Cursor c = null;
			try {
				c = dbAdapter.fetchAllFavorites();
				
				Vector<JSONObject> bookmarks = new Vector<JSONObject>();
				
				// An empty favorites table is answered with an empty array.
				while (c.moveToNext()) {
					HashMap<String, String> rec = new HashMap<String, String>();
					rec.put("rowId", c.getString(0));
					rec.put("title", c.getString(1));
			        rec.put("url", c.getString(2));			     
			        bookmarks.add(new JSONObject(rec));
				}
				
				// A JSONArray is built from the Vector of row objects. The result is sent as a
				// JSON array rather than a string.
				JSONArray result = new JSONArray(bookmarks);
				Log.d("YeungjinPlugin", result.toString());
				callbackContext.sendPluginResult(new PluginResult(Status.OK, result));				
			} catch(Exception ex) {
				// A failure while reading rows answers "Fail". The finally block then closes the
				// cursor and the adapter on both paths.
				callbackContext.sendPluginResult(new PluginResult(Status.ERROR, "Fail"));
			} finally {
				if(c!=null) c.close();
				if(dbAdapter!=null) {
					dbAdapter.close();
					Log.d("여기오나", "와랏");
				}
			}
		}catch (Exception e) {
            Log.e("YeungJinPlugin" , "listFavorite" + e.getMessage(), e);
            e.printStackTrace();
        }
		
	}

	private void getProtectorUsage(CallbackContext callbackContext){
		YeungJinDBAdapter dbAdapter = new YeungJinDBAdapter(this.webView.getContext()).open();
				boolean isUse = dbAdapter.isUsePasscode();
		dbAdapter.close();

		// The flag is returned as the string "true" or "false", not as a JSON boolean.
		String strValue = isUse ? "true" : "false";

		callbackContext.sendPluginResult(new PluginResult(Status.OK, strValue));
	}

	private void setProtectorUsage(JSONArray args, CallbackContext callbackContext){
		// With no argument, usage is enabled. Only the exact string "true" enables it, so "TRUE"
		// or "1" disables it.
		boolean isUse = true;
		boolean processStatus = false;
		try {
			if(args != null && args.length()>0) {
				isUse = args.getString(0).equals("true");
			} 

			YeungJinDBAdapter dbAdapter = new YeungJinDBAdapter(this.webView.getContext()).open();
					processStatus = dbAdapter.setUsePasscode(isUse);
			dbAdapter.close();


		} catch (JSONException e) {
			e.printStackTrace();
		}

		// `processStatus` stays false if argument parsing throws, so that case is reported as an
		// error with an empty message.
		if(processStatus) {
			callbackContext.sendPluginResult(new PluginResult(Status.OK, ""));
		} else {
			callbackContext.sendPluginResult(new PluginResult(Status.ERROR, ""));
		}
	}
	

	

	
	
	/**
	 * Sends OK with the given string to the callback stored by the most recent `execute`. If no
	 * request has been stored yet, the static field is null and the call fails.
	 */
	public void plug_result(String result) {
		Plugin_Result = result;
		
		Log.d("result", result);
		Log.d("callbackId", callbackContext_result.getCallbackId());
		
		callbackContext_result.sendPluginResult( new PluginResult(Status.OK, result) );
	}
	
	
	
	
	
	

}
