/*
 * Drives the verification-code step of sign-up. The account, password and country code arrive as
 * intent extras, the account is shown read-only, and a 60-second countdown keeps the resend link
 * disabled. Submitting posts the account, the MD5 of the password and the typed code through
 * MyPostTask, and operation then opens LoginActivity. Resending posts the phone number and country
 * code and restarts the countdown. The params map and the operation callback come from
 * BaseActivity, so each request clears params before filling it.
 */
package com.valrador.loginsdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valrador.loginsdk.R;
import com.valrador.loginsdk.utils.HttpUtilLib;
import com.valrador.loginsdk.utils.MD5Lib;
import com.valrador.loginsdk.widget.BackView;

public class RegisterVerifyCodeActivity extends BaseActivity implements View.OnClickListener {
	Intent intent;
	/** 验证码页面返回上一层 **/
	BackView backArea;
	/** 国家代码 **/
	String countrycode = "";
	/** 账号 **/
	String account = "";
	String password = "";
	/** 当前输入框的账户 **/
	TextView consumer;
	/** 获取验证码, 显示倒计时 **/
	TextView tvGetVerifyCode;
	/** 验证码输入框 **/
	EditText etVerifyCode;
	/** 下一步 提交验证码 **/
	Button btnSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before the content view is set, or the window
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_register_verify_code);
		intent = getIntent();
		account = intent.getStringExtra("account");
		// 用户名
		password = intent.getStringExtra("password");
		// 密码
		countrycode = intent.getStringExtra("countrycode");
		// 国家代码
		initView();
	}

	/**
	 * Binds the views and listeners, shows the account in consumer, then starts the countdown, so
	 * the resend link is disabled for the first 60 seconds after the screen opens.
	 */
	private void initView() {
		backArea = (BackView) findViewById(R.id.backArea);
		consumer = (TextView) findViewById(R.id.consumer);
		tvGetVerifyCode = (TextView) findViewById(R.id.tvGetVerifyCode);
		etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		backArea.setOnClickListener(this);
		// 退出 设置监听
		btnSubmit.setOnClickListener(this);
		// 提交 验证码 设置监听
		tvGetVerifyCode.setOnClickListener(this);
		etVerifyCode.addTextChangedListener(verifyCodeTextWatcher);
		// 对编辑栏发生改变 设置监听
		consumer.setText(account);
		//设置文本
		countDownTimer.start();
		//计时器开始
	}

	/** 验证码输入满 6 位才可提交 **/
	TextWatcher verifyCodeTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Submit is enabled only at six or more characters: "12345" keeps it disabled, the
			// sixth digit enables it, and deleting one disables it again.
			if (s.length() >= 6) {
				btnSubmit.setEnabled(true);
			} else {
				btnSubmit.setEnabled(false);
			}
		}
	};

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.backArea) {
			// Leaving asks for confirmation first. The dialog can't be cancelled by the back key
			// or an outside tap. Its negative button only closes it, and its positive button
			// finishes the activity.
			LayoutInflater factory = LayoutInflater.from(this);
			View myView = factory.inflate(R.layout.lib_item_alert_message, null);
			TextView textView = (TextView) myView.findViewById(R.id.tvMessage);
			textView.setText(R.string.lib_registercode_back);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					RegisterVerifyCodeActivity.this);
			builder.setView(myView)
					.setCancelable(false)
					.setNegativeButton(R.string.lib_waiting,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							})
					.setPositiveButton(R.string.lib_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).show();
		} else if (viewId == R.id.btnSubmit) {
			// A request is sent only when getNetworkState does not return -1; otherwise the tap
			// does nothing.
			if (-1 != HttpUtilLib
					.getNetworkState(getApplicationContext())) {
				// params is reused across requests, so clearing it keeps the verify-code request's
				// phonenumber and countrycode out of the register call. The password is sent as
				// its MD5 hash, and the account is read back from the consumer label that initView
				// filled.
				params.clear();
				params.put("account", consumer.getText().toString());
				params.put("password", MD5Lib.getMD5(password));
				params.put("useridtype", 2);
				params.put("verifycode", etVerifyCode.getText().toString());
				new MyPostTask(btnSubmit.getId(), HttpUtilLib.getRegisterUrl(),
						params).execute();
			}
		} else if (viewId == R.id.tvGetVerifyCode) {
			if (-1 != HttpUtilLib
					.getNetworkState(getApplicationContext())) {
				params.clear();
				params.put("phonenumber", consumer.getText().toString());
				params.put("countrycode", countrycode);
				new MyPostTask(tvGetVerifyCode.getId(),
						HttpUtilLib.getVerifyCodeUrl(), params, false)
						.execute();
				// The timer restarts as soon as the request is queued, whether or not it later
				// succeeds, and disables the link for another 60 seconds.
				countDownTimer.start();
			}
		}
	}

	@Override
	public void operation(int viewId, String requestResult) {
		// Only a result for the submit button is acted on; verify-code results are ignored. The
		// account goes to LoginActivity as "consumer", and finishing here keeps back from
		// returning to this screen.
		if (viewId == R.id.btnSubmit) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			intent.putExtra("consumer", consumer.getText().toString());
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from writing to tvGetVerifyCode after the activity is
		// gone.
		countDownTimer.cancel();
		super.onDestroy();
	}

	int recLen = 59;

	/**
	 * Runs for 60 s and ticks each second. onTick shows whole seconds by integer division, so
	 * 59400 ms shows 59 followed by the lib_count_down text, and it keeps the link disabled.
	 * onFinish re-enables the link with the get-again text.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			tvGetVerifyCode.setText(millisUntilFinished / 1000
					+ getResources().getString(R.string.lib_count_down));
			tvGetVerifyCode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			tvGetVerifyCode.setEnabled(true);
			// 可以重新发送验证码
			tvGetVerifyCode.setText(getResources().getString(
					R.string.lib_get_verifycode_again));
			// 文本显示 重新发送验证码
			cancel();
		}
	};
}
