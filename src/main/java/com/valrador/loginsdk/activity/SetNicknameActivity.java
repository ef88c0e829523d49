/*
 * Edits the nickname passed in the "nickname" extra. The trimmed text goes back with RESULT_OK,
 * and the back area returns RESULT_CANCELED. The text watcher keeps the clear icon, the save
 * button and the length counter in step with the field. onClick checks the trimmed length again,
 * and needs a network state other than -1, before it returns.
 */
package com.valrador.loginsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.loginsdk.R;
import com.valrador.loginsdk.utils.HttpUtilLib;
import com.valrador.loginsdk.widget.BackView;
import com.valrador.loginsdk.widget.MyToast;
import com.valrador.loginsdk.widget.PressedImageView;

public class SetNicknameActivity extends BaseActivity implements View.OnClickListener {
	BackView backArea;
	PressedImageView delete;
	TextView btnSave;
	TextView charLength;
	EditText etNickname;
	
	String nickname = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_set_nick_name);
		Intent intent = getIntent();
		// A missing or empty extra leaves nickname as "", so the field starts empty and any text
		// of four or more characters counts as changed.
		if (null != intent && !TextUtils.isEmpty(intent.getStringExtra("nickname"))) {
			nickname = intent.getStringExtra("nickname");
		}
		initView();
	}
	
	private void initView() {
		backArea = (BackView) findViewById(R.id.backArea);
		btnSave = (TextView) findViewById(R.id.btnSave);
		charLength = (TextView) findViewById(R.id.charLength);
		delete = (PressedImageView) findViewById(R.id.deleteConsumer);
		etNickname = (EditText) findViewById(R.id.etNickname);
		// The watcher is attached before setText, so prefilling runs it once and sets the initial
		// icon, counter and save state. Save starts disabled because the text still equals the old
		// nickname.
		etNickname.addTextChangedListener(textWatcher);
		backArea.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		delete.setOnClickListener(this);
		etNickname.setText(nickname);
		etNickname.setSelection(nickname.length()); 
		etNickname.requestFocus();
	}
	
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (0 != s.length()) {
				delete.setVisibility(View.VISIBLE);
			} else {
				delete.setVisibility(View.GONE);
			}
			
			// With "Alex" loaded, "Alex" keeps save off and "Alex2" turns it on. This length is
			// untrimmed, which is why onClick checks again after trimming.
			if (s.length() >= 4 && !s.toString().equals(nickname)) {
				btnSave.setEnabled(true);
				btnSave.setTextColor(getResources().getColor(R.color.login_white));
			} else {
				btnSave.setEnabled(false);
				btnSave.setTextColor(getResources().getColor(R.color.login_album_done));
			}
			
			charLength.setText(s.length()+"/20");
		}
	};

	@Override
	public void operation(int viewId, String requestResult) {
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.backArea) {
			setResult(RESULT_CANCELED);
			finish();
			// 返回UserInfoActivity
		} else if (viewId == R.id.btnSave) {
			// The trimmed length must be 4 to 20. "  ab  " enables save with six characters but
			// has only two after trimming, so it shows the error toast instead of returning.
			if (etNickname.getText().toString().trim().length() < 4
					|| etNickname.getText().toString().trim().length() > 20) {
				MyToast.makeTextAndIcon(getApplicationContext(),
						getResources().getString(R.string.lib_nickname_regular_error), R.drawable.login_icon_cry, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (-1 != HttpUtilLib
						.getNetworkState(getApplicationContext())) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), UserInfoActivity.class);
					intent.putExtra("nickname", etNickname.getText().toString()
							.trim());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		} else if(viewId == R.id.deleteConsumer){
			etNickname.setText("");
		}
	}
}
