/*
 * Collects a feedback message and contact text, and on submit posts them as JSON, together with
 * device and locale details, to the feedback endpoint. onClick rejects an empty message with a
 * toast; otherwise it starts FeedBackTask. The task's onPreExecute shows the waiting dialog,
 * doInBackground builds the record through getFeedBack, serializes it with Gson and posts it
 * through HttpUtil, and onPostExecute closes the dialog, reports the outcome from the reply and
 * finishes the activity. The two EditText fields are the state shared between the UI and the task.
 */
package com.valrador.camera3d.settings;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.camera3d.utils.Util;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.WaitingAnimationDialog;
import com.valrador.vrcamera.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements OnClickListener{

	String TAG = "FeedBackActivity" ;
	BackView back_area ;
	Button submit ;
	EditText contact,content ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back) ;
		initView() ;
	}
	private void initView() {
		back_area = (BackView)findViewById(R.id.back_area) ;
		submit = (Button)findViewById(R.id.submit) ;
		contact = (EditText)findViewById(R.id.contact) ;
		content = (EditText)findViewById(R.id.content) ;
		back_area.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId() ;
		switch(id){
		case R.id.back_area :
			FeedBackActivity.this.finish() ;
			break ;
		case R.id.submit :
			// Only the message is required; the contact field may be left empty. Whitespace-only
			// text counts as non-empty, because TextUtils.isEmpty checks only the length.
			if(!TextUtils.isEmpty(content.getText().toString())){
				new FeedBackTask().execute() ;
			}else{
				showToast(R.string.feedback_input_content);
			}
			break ;
		}
	}
	
    protected void showProgressDialog(){
		WaitingAnimationDialog.show(this) ;
	}
	

    protected void dismissProgressDialog(){
    	WaitingAnimationDialog.close() ;
	}
	
	private FeedBack getFeedBack(){
		FeedBack fb = new FeedBack();
		fb.setContact(contact.getText().toString());
		fb.setContent(content.getText().toString());
		// Client id 8 is the same value SetingActivity passes to the update check; os is a fixed 1
		// in every record.
		fb.setClientId(8);
		fb.setOs(1);
		fb.setOsver(android.os.Build.VERSION.RELEASE);
		fb.setArea(getResources().getConfiguration().locale.getCountry());
		fb.setLanguage(getResources().getConfiguration().locale.getLanguage());
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE) ;
		fb.setImei(tm.getDeviceId());
		fb.setIdfv(""); 
		fb.setAppkey( getPackageName());
		fb.setAppver(Util.getVersionName(getApplicationContext()));
		fb.setDevicebrand(android.os.Build.BRAND);
		fb.setDevicedevice(android.os.Build.DEVICE);
		fb.setDevicemodel(android.os.Build.MODEL);
		fb.setDevicehardware(android.os.Build.HARDWARE);
		fb.setDeviceid(android.os.Build.ID);
		fb.setDeviceserial(android.os.Build.SERIAL);
		// 获取屏幕显示效果
		Display mDisplay = getWindowManager().getDefaultDisplay();
		// Resolution is written height first, so a 1080x1920 portrait display becomes 1920_1080.
		// The value follows the orientation at submit time.
		fb.setRo(mDisplay.getHeight() + "_" + mDisplay.getWidth());
		fb.setDevice(isTablet());
		fb.setDts(System.currentTimeMillis());
		// idfv above and these fields are set to empty strings rather than null. Gson skips null
		// fields by default, so these keys still appear in the JSON.
		fb.setHwid("");
		fb.setUdid("");
		fb.setWifimac("");
		fb.setWirelesssmac("");
		fb.setWiremac("");
		fb.setChannel("");
		fb.setUid("");
		return fb ;
	}
	
	/**
	 * 判断是手机还是平板  
	 * @return 1:phone 	2:tablet
	 */
	public int isTablet() {
		// Masks the size bits of screenLayout: LARGE and XLARGE give 2, while SMALL, NORMAL and
		// UNDEFINED give 1.
		return (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 2
				: 1;
	}

	private class FeedBackTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			showProgressDialog() ;
		}

		@Override
		protected String doInBackground(Void... params) {
			String feedbackStr = "";
			try {
				String str = new Gson().toJson(getFeedBack());
				// On UnsupportedEncodingException, feedbackStr keeps its empty initial value, and
				// that empty body is still posted below.
				feedbackStr = new String( str.getBytes() , "UTF-8");
				CamLog.e(TAG, feedbackStr) ;
			} catch (UnsupportedEncodingException e) { 
				e.printStackTrace() ;
			}
			return HttpUtil.sendPostMessage(feedbackStr, HttpUtil.getUrlFeedback()) ;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog() ;
			// An empty or null result is reported as a failure without any parsing.
			if(TextUtils.isEmpty(result)){
				showToast(R.string.feedback_fail);
			}else{
				try {
					JSONObject object = new JSONObject(result) ;
					// Success only when "rtn" is 0. A body that is not JSON, or has no "rtn",
					// throws JSONException and is reported as a failure.
					int rtnCode = object.getInt("rtn");
					if(rtnCode == 0){
						showToast(R.string.feedback_success);
					}else{
						showToast(R.string.feedback_fail);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(R.string.feedback_fail);
				} // 返回{"rtn":0}  0表示成功
			}
			// The screen closes after every outcome, success or failure, so the typed text is not
			// kept for a retry.
			FeedBackActivity.this.finish() ;
		}
		
	}
	
}
