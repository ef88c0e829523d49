/*
 * Base class for the SDK's screens, which send their requests through three AsyncTask inner
 * classes (GET, POST and picture upload) that call HttpUtilLib on a worker thread. Each task's
 * onPostExecute passes the raw response and the id of the requesting view to taskPostExecute,
 * which reads the JSON "rtn" code. On success it calls the subclass's operation; server messages
 * that mark an expired session clear the stored token and user info and open LoginActivity; every
 * other code goes to MyHandler, which shows a toast for it. mHandler only exists after onCreate,
 * so requests must be started after super.onCreate.
 */
package com.valrador.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.valrador.loginsdk.R;
import com.valrador.loginsdk.utils.HttpUtilLib;
import com.valrador.loginsdk.utils.PreferencesUtils;
import com.valrador.loginsdk.widget.MyToast;
import com.valrador.loginsdk.widget.WaitingAnimationDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.valrador.loginsdk.utils.Constants.*;

public abstract class BaseActivity extends Activity {
	public final String TAG = "BaseActivity";
	/**
	 * Turns on lifecycle logging; it starts false, so nothing is logged unless a subclass sets it.
	 */
	public boolean DEBUG = false;
	
	/**
	 * Created in onCreate on the main thread, so its messages are handled there; it is null before
	 * onCreate runs.
	 */
	public MyHandler mHandler;
	/**
	 * Request parameters that subclasses clear and refill before each request. The tasks keep this
	 * same map rather than a copy, so they send whatever it holds when doInBackground runs.
	 */
	Map<String, Object> params = new HashMap<String, Object>();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(DEBUG) Log.d(TAG, "onCreate");
		mHandler = new MyHandler();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(DEBUG) Log.d(TAG, "onPause");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(DEBUG) Log.d(TAG, "onResume");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(DEBUG) Log.d(TAG, "onStop");
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if(DEBUG) Log.d(TAG, "onDestroy");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(DEBUG)Log.d(TAG, "onStart");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(DEBUG) Log.d(TAG, "onRestart");
	}
	
	/**
	 * Empty hook that MyHandler calls for RTN_CODE_MOBILE_EXIST; subclasses override it to react.
	 */
	public void showLoginDialog(){
		
	}

	/**
	 * Runs on the UI thread from every task's onPostExecute. A null result or JSON without an
	 * integer "rtn" ends as RTN_CODE_NO_RESULT. "errMsg" is read with optString, so a missing
	 * message becomes "" rather than an exception.
	 */
	public void taskPostExecute(String result, int viewId){
		try {
			if(result != null){
				JSONObject jsonObject = new JSONObject(result);
				int rtnCode = jsonObject.getInt("rtn");	
				String message = jsonObject.optString("errMsg");
				if(rtnCode == RTN_CODE_OK){
					// The subclass handles the success first; the RTN_CODE_OK message that follows
					// does nothing in MyHandler.
					operation(viewId, result);
					
					mHandler.sendEmptyMessage(RTN_CODE_OK);
				}else if(rtnCode == RTN_CODE_ERROR){
					// These three server message fragments mean the login session is no longer
					// valid, so the stored credentials are dropped and the user is sent to log in
					// instead of seeing a toast.
					if(message.contains("user check fail, cache value : ") 
							|| message.contains("user login time expired loginToken null.") 
							|| message.contains("user login time expired userLoginEntity null.")
							){
						//clear token and userinfo
						PreferencesUtils.remove(getApplicationContext(), "token");
						PreferencesUtils.remove(getApplicationContext(), "userInfo");
						
						//go to login page
						Intent intent = new Intent();
						intent.setClass(this, LoginActivity.class);
						startActivity(intent);
						// Finishing this screen keeps Back from returning to a screen whose
						// session is gone.
						finish();
						MyToast.makeTextAndIcon(getApplicationContext(), R.string.lib_token_time_expired, R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
					}else{
						Message msg = new Message();
						msg.what = rtnCode;
						msg.obj = message;
						// The server text travels in msg.obj because MyHandler toasts it for
						// RTN_CODE_ERROR.
						mHandler.sendMessage(msg);
					}
				}else{
					// Other codes get a localized toast from MyHandler; codes it doesn't list fall
					// to its default case, which shows this errMsg.
					Message msg = new Message();
					msg.what = rtnCode;	
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}else {
				mHandler.sendEmptyMessage(RTN_CODE_NO_RESULT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(RTN_CODE_NO_RESULT);
		}
	}

	/**
	 * Called only when "rtn" equals RTN_CODE_OK, with the id passed to the task, so an activity
	 * with several requests can tell which one finished.
	 */
	public abstract void operation(int viewId, String result);
	
	/**
	 * GET request; viewId is handed back to operation, and isDialogShow stays true unless the
	 * four-argument constructor sets it.
	 */
	public class MyGetTask extends AsyncTask<Void, Void, String> {
		private int viewId;
		private String url;
		private Map<String, Object> params;
		private boolean isDialogShow = true;
		
		public MyGetTask(int viewId, String url, Map<String, Object> params){
			this.viewId = viewId;
			this.url = url;
			this.params = params;
		}
		
		/**
		 * 
		 * @param viewId
		 * @param url
		 * @param params
		 * @param isDialogShow
		 */
		public MyGetTask(int viewId, String url, Map<String, Object> params, boolean isDialogShow){
			this.viewId = viewId;
			this.url = url;
			this.params = params;
			this.isDialogShow = isDialogShow;
		}
		
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the request starts.
			if(isDialogShow) WaitingAnimationDialog.show(BaseActivity.this);
		}

		@Override
		protected String doInBackground( Void... param) {
			// Runs off the main thread; a null return is handled by taskPostExecute as "no
			// result".
			String result = HttpUtilLib.doGet(url, params, BaseActivity.this);
			return result;
		}

		@Override
		protected void onPostExecute(  String result ) {
			// The response is handled before the dialog is closed; close is called whether or not
			// the dialog was shown.
			taskPostExecute(result, viewId);
			WaitingAnimationDialog.close();
		}
	}
	
	 /**
	  * Same flow as MyGetTask, but the parameters are sent with HttpUtilLib.doPost.
	  */
	 public class MyPostTask extends AsyncTask< Void, Void, String>{
		private int viewId;
		private String url;
		private Map<String, Object> params;
		private boolean isDialogShow = true;
		
		/***
		 * 
		 * @param viewId
		 * @param url
		 * @param params
		 */
		public MyPostTask(int viewId, String url, Map<String, Object> params){
			this.viewId = viewId;
			this.url = url;
			this.params = params;
		}
		
		/***
		 * 
		 * @param viewId
		 * @param url
		 * @param params
		 * @param isDialogShow default =true, if don't want to waitingAnimationDialog, then set false;
		 */
		public MyPostTask(int viewId, String url, Map<String, Object> params, boolean isDialogShow){
			this.viewId = viewId;
			this.url = url;
			this.params = params;
			this.isDialogShow = isDialogShow;
		}
		
		@Override
		protected void onPreExecute() {
			if(isDialogShow) WaitingAnimationDialog.show(BaseActivity.this);
		}

		@Override
		protected String doInBackground( Void... param) {
			String result = HttpUtilLib.doPost(url, params, BaseActivity.this);
			return result;
		}

		@Override
		protected void onPostExecute(  String result ) {
			taskPostExecute(result, viewId);
			WaitingAnimationDialog.close();
		}
	 }
	 
	 /**
	  * Uploads the file at picPath with HttpUtilLib.CHARSET; unlike the other tasks it always
	  * shows the waiting dialog.
	  */
	 public class MyUploadPicTask extends AsyncTask< Void, Void, String>{
		private int viewId;
		private String url;
		private String picPath;
		
		/***
		 * 
		 * @param viewId
		 * @param url
		 * @param picPath
		 */
		public MyUploadPicTask(int viewId, String url, String picPath){
			this.viewId = viewId;
			this.url = url;
			this.picPath = picPath;
		}
		
		@Override
		protected void onPreExecute() {
			WaitingAnimationDialog.show(BaseActivity.this);
		}

		@Override
		protected String doInBackground( Void... param) {
			String result = HttpUtilLib.doPostPicture(url, picPath, HttpUtilLib.CHARSET, BaseActivity.this);
			return result;
		}

		@Override
		protected void onPostExecute(  String result ) {
			taskPostExecute(result, viewId);
			WaitingAnimationDialog.close();
		}
	 }
	 
	/**
	 * Maps each return code to a toast. Only RTN_CODE_ERROR and the default case read msg.obj;
	 * taskPostExecute fills obj for every code except RTN_CODE_OK and RTN_CODE_NO_RESULT, which
	 * are sent empty.
	 */
	public class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RTN_CODE_OK:
				break;
			case RTN_CODE_ERROR:
				MyToast.makeTextAndIcon(getApplicationContext(), msg.obj.toString(), R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;
			case RTN_CODE_NO_RESULT:
				
				MyToast.makeTextAndIcon(getApplicationContext(), R.string.lib_rtn_code_error, R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				
				break;
			case UPDATE_SUCCESS:
				
				Toast.makeText(getApplicationContext(), R.string.lib_update_success, Toast.LENGTH_SHORT).show();
				
				break;
			case RTN_CODE_MOBILE_EXIST:
				
				showLoginDialog();
				
				break;
				
			case RTN_CODE_UPLOAD_IMAGE_ERROR:
				MyToast.makeTextAndIcon(getApplicationContext(), R.string.lib_rtn_code_upload_image_error, R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;
			case RTN_CODE_ILLEGAL_IMAGE_FORMAT:
				MyToast.makeTextAndIcon(getApplicationContext(), R.string.lib_rtn_code_illegal_image_format, R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;
			case RTN_CODE_OVER_MAX_UPLOAD_LIMIT:
				MyToast.makeTextAndIcon(getApplicationContext(), R.string.lib_rtn_code_over_max_upload_limit, R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;
			case RTN_CODE_SMS_SEND_ERROR:
				MyToast.makeTextAndIcon(getApplicationContext(), R.string.lib_rtn_code_sms_send_error, R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;
			case RTN_CODE_MOBILE_ILLEGAL:
				MyToast.makeTextAndIcon(getApplicationContext(), R.string.lib_rtn_code_mobile_illegal, R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;
			case RTN_CODE_SMS_SEND_FREQUENCY_OVER_LIMIT:
				MyToast.makeTextAndIcon(getApplicationContext(), R.string.lib_rtn_code_sms_send_frequency_over_limit, R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;
			case RTN_CODE_PASSWORD_NOT_EQUALS:
				MyToast.makeTextAndIcon(getApplicationContext(), R.string.lib_rtn_code_password_not_equals, R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;
			case RTN_CODE_OLD_PASSWORD_ILLEGAL:
				MyToast.makeTextAndIcon(getApplicationContext(), R.string.lib_rtn_code_old_password_illegal, R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;
			case RTN_CODE_SMS_VERIFYCODE_EXPIRE:
				MyToast.makeTextAndIcon(getApplicationContext(), R.string.lib_rtn_code_sms_verifycode_expire, R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;
			case RTN_CODE_MOBILE_NOT_EXIST:
				MyToast.makeTextAndIcon(getApplicationContext(), R.string.lib_rtn_code_mobile_not_exist, R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;
			case RTN_CODE_LOGIN_ERROR:
				MyToast.makeTextAndIcon(getApplicationContext(), R.string.lib_rtn_code_login_error, R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;
			case RTN_CODE_SMS_VERIFYCODE_ERROR:
				MyToast.makeTextAndIcon(getApplicationContext(), R.string.lib_rtn_code_sms_verifycode_error, R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;	
			default:
				MyToast.makeTextAndIcon(getApplicationContext(), msg.obj.toString(), R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

}
