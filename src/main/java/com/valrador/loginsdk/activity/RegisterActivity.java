/*
 * Drives the first step of phone registration: a country picker, phone and password fields, and an
 * agreement checkbox that together gate the next button. Tapping next checks the phone length
 * against the chosen country and validates the password. It then posts phonenumber and countrycode
 * to the verify-code URL under btnNext's id, and operation answers by opening
 * RegisterVerifyCodeActivity with the typed values. showLoginDialog offers to sign in with the
 * same credentials instead, sending a login tagged dialogOkId whose response operation stores
 * before opening UserInfoActivity. The two country arrays and phoneLength must stay in step,
 * because onActivityResult picks one index into both arrays and derives the expected length from
 * it.
 */
package com.valrador.loginsdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.loginsdk.R;
import com.valrador.loginsdk.utils.HttpUtilLib;
import com.valrador.loginsdk.utils.MD5Lib;
import com.valrador.loginsdk.utils.PreferencesUtils;
import com.valrador.loginsdk.widget.BackView;
import com.valrador.loginsdk.widget.MyToast;
import com.valrador.loginsdk.widget.PressedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	BackView backArea;
	RelativeLayout locationLayout;
	TextView tvLocation, tvCountrycode, agreement;
	EditText consumer, password; // 手机号、密码
	PressedImageView deleteConsumer, deletePassword; // 删除手机号、删除密码
	Button btnNext;
	CheckBox checkBox;
	/**
	 * countryName and countryCode are parallel arrays loaded from resources; the same index gives
	 * a country's display name and its dialing code.
	 */
	String[] countryName;
	String[] countryCode;
	/**
	 * phoneLength is the exact character count validateInput demands and starts at 11 for the
	 * first country entry. dialogOkId tags the login started from the dialog so operation can tell
	 * its response apart from the verify-code one.
	 */
	int phoneLength = 11, dialogOkId = 291;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_register);
		initView();
	}

	private void initView() {
		backArea = (BackView) findViewById(R.id.backArea);
		locationLayout = (RelativeLayout) findViewById(R.id.locationLayout);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvCountrycode = (TextView) findViewById(R.id.tvCountrycode);
		consumer = (EditText) findViewById(R.id.consumer);
		password = (EditText) findViewById(R.id.password);
		password.setTypeface(Typeface.DEFAULT);
		password.setTransformationMethod(new PasswordTransformationMethod());
		deleteConsumer = (PressedImageView) findViewById(R.id.deleteConsumer);
		deletePassword = (PressedImageView) findViewById(R.id.deletePassword);
		btnNext = (Button) findViewById(R.id.btnNext);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		agreement = (TextView) findViewById(R.id.agreement);
		// The agreement label is wrapped in <u> tags and rendered through Html.fromHtml so it
		// shows underlined.
		String str = "<u>"
				+ getResources().getString(R.string.lib_agreement) + "</u>";
		agreement.setText(Html.fromHtml(str));

		consumer.addTextChangedListener(consumerTextWatcher);
		password.addTextChangedListener(passwordTextWatcher);

		backArea.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		agreement.setOnClickListener(this);
		deleteConsumer.setOnClickListener(this);
		deletePassword.setOnClickListener(this);

		consumer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && consumer.getText().length() > 0)
					deleteConsumer.setVisibility(View.VISIBLE);
				else
					deleteConsumer.setVisibility(View.GONE);
			}
		});
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && password.getText().length() > 0)
					deletePassword.setVisibility(View.VISIBLE);
				else
					deletePassword.setVisibility(View.GONE);
			}
		});

		// Next is enabled only when the box is checked and both fields are non-empty. The two text
		// watchers apply the same three-part rule, so it holds whichever input changes last.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked && consumer.getText().length() != 0
						&& password.getText().length() != 0) {
					btnNext.setEnabled(true);
				} else {
					btnNext.setEnabled(false);
				}
			}
		});

		countryName = getResources().getStringArray(R.array.lib_country);
		countryCode = getResources().getStringArray(R.array.lib_country_code);
		// Index 0 is the default selection, which matches the initial phoneLength of 11.
		tvLocation.setText(countryName[0]);
		tvCountrycode.setText(countryCode[0]);
	}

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
			if (s.length() != 0)
				deleteConsumer.setVisibility(View.VISIBLE);
			else
				deleteConsumer.setVisibility(View.GONE);

			if (s.length() == 0 || password.getText().length() == 0
					|| !checkBox.isChecked())
				btnNext.setEnabled(false);
			else
				btnNext.setEnabled(true);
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
			if (s.length() != 0)
				deletePassword.setVisibility(View.VISIBLE);
			else
				deletePassword.setVisibility(View.GONE);

			if (s.length() == 0 || consumer.getText().length() == 0
					|| !checkBox.isChecked())
				btnNext.setEnabled(false);
			else
				btnNext.setEnabled(true);
		}
	};

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.backArea) {
			finish();
		} else if (viewId == R.id.agreement) {
			Intent intent = new Intent(getApplicationContext(),
					UserAgreementActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.deleteConsumer) {
			consumer.setText("");
		} else if (viewId == R.id.deletePassword) {
			password.setText("");
		} else {
			if (HttpUtilLib.getNetworkState(getApplicationContext()) != -1) {
				if (viewId == R.id.locationLayout) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							SetLocationActivity.class);
					// onActivityResult ignores this request code and reacts to any non-zero result
					// code.
					startActivityForResult(intent, 1);
				} else if (viewId == R.id.btnNext) {
					if (validateInput()) {
						// Only the phone number and country code go to the verify-code request.
						// The password stays in its field and is passed to the next screen by
						// operation.
						params.clear();
						params.put("phonenumber", consumer.getText().toString());
						params.put("countrycode", tvCountrycode.getText()
								.toString());
						new MyPostTask(btnNext.getId(),
								HttpUtilLib.getVerifyCodeUrl(), params, false)
								.execute();
					}
				}
			}
		}
	}

	@Override
	public void operation(int viewId, String result) {
		if (viewId == btnNext.getId()) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					RegisterVerifyCodeActivity.class);
			intent.putExtra("account", consumer.getText().toString().trim());
			intent.putExtra("password", password.getText().toString().trim());
			intent.putExtra("countrycode", tvCountrycode.getText().toString()
					.trim());
			startActivity(intent);
		}else if(viewId == dialogOkId){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				PreferencesUtils.remove(getApplicationContext(), "token");
				PreferencesUtils.remove(getApplicationContext(), "userInfo");
				PreferencesUtils.putString(getApplicationContext(), "token",	jsonObject.getString("token"));
				PreferencesUtils.putString(getApplicationContext(), "userInfo",	jsonObject.getString("userInfo"));
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),UserInfoActivity.class);
				startActivity(intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != 0) {
			int index = 0;
			String location = data.getStringExtra("location");
			for (int i = 0; i < countryName.length; i++) {
				if (countryName[i].equals(location)) {
					index = i;
					break;
				}
			}
			tvLocation.setText(countryName[index]);
			tvCountrycode.setText(countryCode[index]);
			// Both fields are emptied because a number typed for the old country may not fit the
			// new length.
			consumer.setText("");
			password.setText("");
			// Expected lengths by array position are 0 -> 11, 1 -> 9 and 2 -> 10; any other index
			// keeps the previous phoneLength. For example, choosing the entry at index 2 then
			// requires exactly 10 characters.
			if (index == 0) {
				phoneLength = 11;
			} else if (index == 2) {
				phoneLength = 10;
			} else if (index == 1) {
				phoneLength = 9;
			}
		}
	}

	/**
	 * True when text contains a space; empty input returns false.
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

	/**
	 * Checks run in order and stop at the first failure. The account length must equal phoneLength
	 * exactly, the password must be 6 to 20 characters inclusive, and the password must contain no
	 * space (that failure also empties the field). For example, with phoneLength 11 a 10-digit
	 * number fails at the first check, before the password is looked at.
	 */
	private boolean validateInput() {
		boolean valid = false;
		if (phoneLength != consumer.getText().length()) {
			MyToast.makeTextAndIcon(getApplicationContext(),
					getResources().getString(R.string.lib_phone_length_err),
					R.drawable.login_icon_cry, Toast.LENGTH_SHORT).show();
		} else if (password.getText().length() < 6
				|| password.getText().length() > 20) {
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

	@Override
	public void showLoginDialog() {
		LayoutInflater factory = LayoutInflater.from(this);// 提示框
		View myView = factory.inflate(R.layout.lib_item_alert_message, null);
		TextView textView = (TextView) myView.findViewById(R.id.tvMessage);
		textView.setText(R.string.lib_consumer_exist);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(myView)
				.setCancelable(false)
				.setPositiveButton(R.string.lib_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						})
				.setNegativeButton(R.string.lib_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								setLoginParams();
								new MyPostTask(dialogOkId,
										HttpUtilLib.getLoginUrl(), params)
										.execute();
							}
						}).show();
	}
	
	/**
	 * Same payload as the login screen: the typed account, the MD5Lib digest of the trimmed
	 * password, and null verifycode and verifytoken.
	 */
	public void setLoginParams() {
		params.clear();
		params.put("account", consumer.getText().toString());
		params.put("password", MD5Lib.getMD5(password.getText().toString().trim()));
		params.put("verifycode", null);
		params.put("verifytoken", null);
	}
}
