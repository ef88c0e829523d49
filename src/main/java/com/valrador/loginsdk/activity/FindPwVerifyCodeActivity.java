/*
 * Second step of a password reset: it gets "account" and "countrycode" from the intent, shows the
 * account and starts a 60-second resend countdown at once. Submit checks a 6-character code and a
 * password of at least 6 characters with no spaces, then posts the number, code and MD5 of the
 * password; on success it goes to LoginActivity with the number filled in. The resend link posts
 * the find-password request again without the waiting dialog and restarts the countdown. Two
 * TextWatchers enable Submit only while both fields have text.
 */
package com.valrador.loginsdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.loginsdk.R;
import com.valrador.loginsdk.utils.HttpUtilLib;
import com.valrador.loginsdk.utils.MD5Lib;
import com.valrador.loginsdk.widget.BackView;
import com.valrador.loginsdk.widget.MyToast;

public class FindPwVerifyCodeActivity extends BaseActivity implements View.OnClickListener {

	TextView consumer, tvGetVerifyCode;
	BackView backArea;
	EditText etVerifyCode, etNewPassword;
	Button btnSubmit; 
	Intent intent;
	String account = "";
	String countrycode = "";
	int recLen = 59;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_find_pw_verify_code);
		intent = getIntent();
		account = intent.getStringExtra("account");
		countrycode = intent.getStringExtra("countrycode");
		initView();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so onTick doesn't update views after the screen is destroyed.
		countDownTimer.cancel();
		super.onDestroy();
	}
	
	/**
	 * init form view
	 */
	private void initView(){
		backArea = (BackView)findViewById(R.id.backArea);
		consumer = (TextView)findViewById(R.id.consumer);
		tvGetVerifyCode = (TextView)findViewById(R.id.tvGetVerifyCode);
		etVerifyCode = (EditText)findViewById(R.id.etVerifyCode);
		etNewPassword = (EditText)findViewById(R.id.etNewPassword);
		etNewPassword.setTypeface(Typeface.DEFAULT);
		etNewPassword.setTransformationMethod(new PasswordTransformationMethod());
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		
		backArea.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		tvGetVerifyCode.setOnClickListener(this);
		etVerifyCode.addTextChangedListener(verifyCodeTextWatcher);
		etNewPassword.addTextChangedListener(newPwWatcher);

		consumer.setText(account);
		// Started right away because the previous screen has just requested a code.
		countDownTimer.start();
	}
	
	/**
	 * click event
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.backArea){
			// Back asks for confirmation: the dialog can't be cancelled, the negative button keeps
			// the user here and the positive one closes the screen.
			LayoutInflater factory = LayoutInflater.from(this);		
			View myView = factory.inflate(R.layout.lib_item_alert_message, null);	
			TextView textView = (TextView)myView.findViewById(R.id.tvMessage);
			textView.setText(R.string.lib_registercode_back);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(myView)
				.setCancelable(false)
				.setNegativeButton(R.string.lib_waiting, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
					}	
				}).setPositiveButton(R.string.lib_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
		}else if(HttpUtilLib.getNetworkState(getApplicationContext()) != -1){
			if(viewId == R.id.btnSubmit){
				if(validateInput()){
					params.clear();
					params.put("phoneNumber", consumer.getText().toString().trim());
					params.put("verifycode", etVerifyCode.getText().toString().trim());
					// Only the MD5 hash is sent; haveBlankSpace has already rejected spaces, so
					// trim changes nothing for a valid password.
					params.put("password", MD5Lib.getMD5(etNewPassword.getText().toString().trim()));
					new MyPostTask(btnSubmit.getId(), HttpUtilLib.getUpdatePasswordUrl(), params).execute();
				}
			}else if(viewId == R.id.tvGetVerifyCode){
				params.clear();
				params.put("account", consumer.getText().toString().trim());
				params.put("findType", 2);
				params.put("countrycode", countrycode);
				// No waiting dialog for the resend, and its view id makes operation ignore its
				// success.
				new MyPostTask(tvGetVerifyCode.getId(), HttpUtilLib.getFindPasswordUrl(), params, false).execute();
				// Restarting the timer disables the link again until the countdown ends.
				countDownTimer.start(); 
			}
		}
		
	}
	
	@Override
	public void operation(int viewId, String result) {
		// Only a successful submit navigates; a successful resend falls through and does nothing.
		if(viewId == R.id.btnSubmit){
			Toast.makeText(getApplicationContext(), R.string.lib_reset_password_succ, Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			// The phone number goes to LoginActivity as "consumer" so the login form can show it.
			intent.putExtra("consumer", consumer.getText().toString());
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure: trimmed code length must be exactly 6,
	 * raw password length at least 6, and a password containing a space is also cleared.
	 */
	private boolean validateInput(){
		if(etVerifyCode.getText().toString().trim().length() != 6){
			MyToast.makeTextAndIcon(getApplicationContext(), getResources().getString(R.string.lib_verify_code_error), R.drawable.login_icon_cry, Toast.LENGTH_SHORT).show();
			return false;
		} else if(etNewPassword.getText().length() < 6){
			MyToast.makeTextAndIcon(getApplicationContext(), getResources().getString(R.string.lib_password_regular), R.drawable.login_icon_cry, Toast.LENGTH_SHORT).show();
			return false;
		} else if(haveBlankSpace(etNewPassword.getText().toString())){
			MyToast.makeTextAndIcon(getApplicationContext(), getResources().getString(R.string.lib_havespace), R.drawable.login_icon_cry, Toast.LENGTH_SHORT).show();
			etNewPassword.setText("");
			return false;
		}
		return true;
	}
	
	/**
	 * the new password can't with the white space
	 * ret true if with white space, otherwise false
	 */
	private boolean haveBlankSpace(String oldPw){
		boolean ret = false;
		
		for (int i = 0; i < oldPw.length(); i++) {
       	 	if (oldPw.contains(" ")) {
				ret = true;
       	 		break;
       	 	} 
        }
		
		return ret;
	}
	
	TextWatcher verifyCodeTextWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		public void afterTextChanged(Editable s) {
			// Both watchers check both fields, so clearing either one disables Submit.
			if(s.length() != 0 && etNewPassword.getText().length() != 0){
				btnSubmit.setEnabled(true);
			}else{
				btnSubmit.setEnabled(false);
			}
		}
	};
	
	TextWatcher newPwWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		public void afterTextChanged(Editable s) {
			if(s.length() != 0 && etVerifyCode.getText().length() != 0){
				btnSubmit.setEnabled(true);
			}else{
				btnSubmit.setEnabled(false);
			}
		}
	};
	
	 /**
	  * 60000 ms in total with a tick every 1000 ms; each tick shows whole seconds left, e.g. 45500
	  * ms shows 45 followed by the countdown text, and keeps the link disabled until onFinish
	  * enables it again.
	  */
	 private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
         
        public void onTick(long millisUntilFinished) {
        	tvGetVerifyCode.setText((millisUntilFinished / 1000) + getResources().getString(R.string.lib_count_down));
        	tvGetVerifyCode.setEnabled(false);
        }

        public void onFinish() {
               
        	tvGetVerifyCode.setEnabled(true);
        	tvGetVerifyCode.setText(getResources().getString(R.string.lib_get_verifycode_again));
        	cancel();
        }
	 };
}
