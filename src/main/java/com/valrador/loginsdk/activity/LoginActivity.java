/*
 * Drives a sign-in screen with account and password fields, a clear icon for each, and a login
 * button that is enabled only while both fields hold text. Tapping login runs validateInput, fills
 * the inherited params map through setLoginParams and starts a MyPostTask tagged with the login
 * button's id. operation handles a result carrying that id: it stores token, userInfo and account
 * in preferences, then leaves the screen. The isConnectBox flag, set from the launching intent,
 * picks how it leaves: it either posts the response to ConnectBox.mHandler or opens
 * UserInfoActivity. The same flag decides whether the back area reports LOGIN_CANCEL.
 */
package com.valrador.loginsdk.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.loginsdk.R;
import com.valrador.loginsdk.utils.ConnectBox;
import com.valrador.loginsdk.utils.HttpUtilLib;
import com.valrador.loginsdk.utils.MD5Lib;
import com.valrador.loginsdk.utils.PreferencesUtils;
import com.valrador.loginsdk.widget.BackView;
import com.valrador.loginsdk.widget.MyToast;
import com.valrador.loginsdk.widget.PressedImageView;

import org.json.JSONException;
import org.json.JSONObject;

import static com.valrador.loginsdk.utils.Constants.*;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText consumer, password; // 用户名(手机号或邮箱)、密码
	private PressedImageView consumerRight, passwordRight; // 删除用户名、删除密码
	private Button btnLogin;
	private BackView backArea;
	private TextView tvRegister, tvRetrievePassword;
	/**
	 * True only when the launching intent carries a non-empty "ConnectBox" extra; it switches both
	 * the success and the back exits to messages on the shared ConnectBox handler.
	 */
	boolean isConnectBox = false;
	/**
	 * Kept so initView can read the prefill and ConnectBox extras after the layout is set.
	 */
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_login);
		intent = getIntent();
		initView();
	}

	private void initView() {
		consumer = (EditText) findViewById(R.id.consumer);
		password = (EditText) findViewById(R.id.password);
		password.setTypeface(Typeface.DEFAULT);
		password.setTransformationMethod(new PasswordTransformationMethod());
		backArea = (BackView) findViewById(R.id.backArea);
		consumerRight = (PressedImageView) findViewById(R.id.consumerRight);
		passwordRight = (PressedImageView) findViewById(R.id.passwordRight);
		consumer.addTextChangedListener(consumerTextWatcher);
		password.addTextChangedListener(passwordTextWatcher);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		tvRetrievePassword = (TextView) findViewById(R.id.tvRetrievePassword);

		backArea.setOnClickListener(this);
		consumerRight.setOnClickListener(this);
		passwordRight.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvRetrievePassword.setOnClickListener(this);

		// The clear icon shows only while the field is focused and non-empty, so moving focus away
		// hides it even when text remains.
		consumer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && consumer.getText().length() > 0)
					consumerRight.setVisibility(View.VISIBLE);
				else
					consumerRight.setVisibility(View.GONE);
			}
		});
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (password.getText().length() > 0 && hasFocus)
					passwordRight.setVisibility(View.VISIBLE);
				else
					passwordRight.setVisibility(View.GONE);
			}
		});

		// Prefill order matters: the saved account is applied first and a non-empty "consumer"
		// extra then overwrites it, so the extra wins when both exist.
		if (!TextUtils.isEmpty(PreferencesUtils.getString(
				getApplicationContext(), "account"))) {
			consumer.setText(PreferencesUtils.getString(getApplicationContext(),
					"account"));
			// Puts the cursor after the prefilled text.
			consumer.setSelection(consumer.getText().length());
		}
		if (intent != null
				&& !TextUtils.isEmpty(intent.getStringExtra("consumer"))) {
			consumer.setText(intent.getStringExtra("consumer"));
			consumer.setSelection(consumer.getText().length());
		}
		if (intent != null
				&& !TextUtils.isEmpty(intent.getStringExtra("ConnectBox"))) {
			isConnectBox = true;
		}
	}

	/**
	 * Runs after each edit of the account field. It toggles that field's clear icon and enables
	 * login only when both fields are non-empty. passwordTextWatcher applies the same rule, so it
	 * holds whichever field changed last.
	 */
	TextWatcher consumerTextWatcher = new TextWatcher() {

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
			if (s.length() > 0)
				consumerRight.setVisibility(View.VISIBLE);
			else
				consumerRight.setVisibility(View.GONE);

			if (password.getText().length() == 0 || s.length() == 0)
				btnLogin.setEnabled(false);
			else
				btnLogin.setEnabled(true);
		}
	};

	TextWatcher passwordTextWatcher = new TextWatcher() {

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
			if (s.length() > 0)
				passwordRight.setVisibility(View.VISIBLE);
			else
				passwordRight.setVisibility(View.GONE);

			if (consumer.getText().length() == 0 || s.length() == 0)
				btnLogin.setEnabled(false);
			else
				btnLogin.setEnabled(true);
		}
	};

	/**
	 * Parses the login response. The old token, userInfo and account entries are removed before
	 * the new ones are written. userInfo is stored as its raw string and then parsed again to
	 * extract account. A JSONException at any step, such as a missing key, is only printed: the
	 * screen stays open and any keys already removed stay removed.
	 */
	@Override
	public void operation(int viewId, String result) {
		if (viewId == btnLogin.getId()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				PreferencesUtils.remove(getApplicationContext(), "token");
				PreferencesUtils.remove(getApplicationContext(), "userInfo");
				PreferencesUtils.remove(getApplicationContext(), "account");
				PreferencesUtils.putString(getApplicationContext(), "token",
						jsonObject.getString("token"));
				PreferencesUtils.putString(getApplicationContext(), "userInfo",
						jsonObject.getString("userInfo"));
				JSONObject jsonObjectUser = new JSONObject(
						jsonObject.getString("userInfo"));
				PreferencesUtils.putString(getApplicationContext(), "account",
						jsonObjectUser.getString("account"));

				if (isConnectBox) {
					// In the ConnectBox flow the whole response string goes to the shared handler
					// as RTN_CODE_OK and this screen closes without opening UserInfoActivity.
					Message msg = new Message();
					msg.what = RTN_CODE_OK;
					msg.obj = result;
					ConnectBox.mHandler.sendMessage(msg);
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							UserInfoActivity.class);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == backArea.getId()) {
			if (isConnectBox) {
				// Reports the cancel to the ConnectBox caller before closing.
				ConnectBox.mHandler.sendEmptyMessage(LOGIN_CANCEL);
			}
			// Leaving with an empty account field also forgets the saved account, so it is not
			// prefilled next time.
			if (consumer.getText().length() == 0)
				PreferencesUtils.remove(getApplicationContext(), "account");
			finish();
		} else if (viewId == consumerRight.getId()) {
			consumer.setText("");
			// Clearing the field also drops the saved account from preferences.
			PreferencesUtils.remove(getApplicationContext(), "account"); 
		} else if (viewId == passwordRight.getId()) {
			password.setText("");
		} else {
			if (HttpUtilLib.getNetworkState(getApplicationContext()) != -1) {
				if (viewId == btnLogin.getId()) {
					if (validateInput()) {
						setLoginParams();
						new MyPostTask(btnLogin.getId(),
								HttpUtilLib.getLoginUrl(), params).execute();
					}
				} else if (viewId == tvRegister.getId()) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							RegisterActivity.class);
					startActivity(intent);
					finish();
				} else if (viewId == tvRetrievePassword.getId()) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							FindPasswordActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	/**
	 * Rebuilds the shared params map for the login request. It holds the account as typed, the
	 * trimmed password passed through MD5Lib.getMD5, and explicit null entries for verifycode and
	 * verifytoken.
	 */
	public void setLoginParams() {
		params.clear();
		params.put("account", consumer.getText().toString());
		params.put("password",
				MD5Lib.getMD5(password.getText().toString().trim()));
		params.put("verifycode", null);
		params.put("verifytoken", null);
	}

	/**
	 * Returns true only if both checks pass. A password under 6 characters or an account over 20
	 * characters shows the password-rule toast. A password containing a space shows the space
	 * toast and empties the field. For example, a 5-character password fails the first check
	 * whatever the account is.
	 */
	private boolean validateInput() {
		boolean valid = false;
		if (password.getText().length() < 6
				|| consumer.getText().length() > 20) {
			MyToast.makeTextAndIcon(
					getApplicationContext(),
					getResources().getString(R.string.lib_password_regular),
					R.drawable.login_icon_cry, Toast.LENGTH_SHORT).show();
		} else if (haveBlankSpace(password.getText().toString())) {
			MyToast.makeTextAndIcon(getApplicationContext(),
					getResources().getString(R.string.lib_havespace),
					R.drawable.login_icon_cry, Toast.LENGTH_SHORT).show();
			password.setText("");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Returns true when text contains at least one space; an empty string returns false because
	 * the loop body never runs.
	 */
	private boolean haveBlankSpace(String text) {
		boolean haveSpace = false;
		for (int i = 0; i < text.length(); i++) {
			if (text.contains(" ")) {
				haveSpace = true;
				break;
			}
		}
		return haveSpace;
	}
}
