/*
 * First step of a password reset: the user picks a country and types a phone number, and Next
 * posts account, findType 2 and the country code to the find-password URL through MyPostTask. On
 * success, operation opens FindPwVerifyCodeActivity with the account and country code and closes
 * this screen. Choosing a country goes to SetLocationActivity and back through onActivityResult,
 * which updates the code label and the required number length. A TextWatcher keeps Next disabled
 * and the delete icon hidden while the field is empty.
 */
package com.valrador.loginsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.loginsdk.R;
import com.valrador.loginsdk.utils.HttpUtilLib;
import com.valrador.loginsdk.widget.BackView;
import com.valrador.loginsdk.widget.MyToast;
import com.valrador.loginsdk.widget.PressedImageView;

/***
 * find password
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	TextView tvLocation, tvCountrycode;
	EditText consumer;
	RelativeLayout locationLayout;
	BackView backArea;
	PressedImageView delete;
	Button btnNext;
	/**
	 * Parallel resource arrays: entry i of countryName belongs with entry i of countryCode.
	 */
	String countryName[] ;
	String countryCode[] ;
	
	/**
	 * Exact digit count Next requires; 11 matches the default country at index 0 and is changed in
	 * onActivityResult.
	 */
	int phoneLength = 11;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features can't be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_find_password);
		initView();
	}
	
	/**
	 * init from view
	 */
	private void initView(){
		backArea = (BackView)findViewById(R.id.backArea);
		locationLayout = (RelativeLayout)findViewById(R.id.locationLayout);
		tvLocation = (TextView)findViewById(R.id.tvLocation);
		tvCountrycode = (TextView)findViewById(R.id.tvCountrycode);
		consumer = (EditText)findViewById(R.id.consumer);
		delete = (PressedImageView)findViewById(R.id.deleteConsumer);
		btnNext = (Button)findViewById(R.id.btnNext);
		
		consumer.addTextChangedListener(consumerTextWatcher);
		backArea.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		delete.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		
		countryName = getResources().getStringArray(R.array.lib_country);
		countryCode = getResources().getStringArray(R.array.lib_country_code);
		// The first array entry is the default country until the user picks another.
		tvLocation.setText(countryName[0]);
		tvCountrycode.setText(countryCode[0]);
	}
	
	/**
	 * click event
	 */
	@Override
	public void onClick(View v) {
		// Back and clear work offline; the other buttons do nothing while getNetworkState returns
		// -1.
		int viewId = v.getId();
		if(viewId == R.id.backArea){
			finish();
		}else if(viewId == R.id.deleteConsumer){
			consumer.setText("");
		}else if(HttpUtilLib.getNetworkState(getApplicationContext()) != -1){
			if(viewId == R.id.locationLayout){
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SetLocationActivity.class);
				startActivityForResult(intent, 1);
			}else if(viewId == R.id.btnNext){
				// Compares the raw text length, e.g. 10 characters against the default 11 shows
				// the error and sends nothing.
				if(phoneLength != consumer.getText().length()){
					MyToast.makeTextAndIcon(getApplicationContext(), getResources().getString(R.string.lib_phone_length_err), R.drawable.login_icon_cry, Toast.LENGTH_SHORT).show();
					return;
				}else{
					// Cleared so keys from an earlier request are not sent along.
					params.clear();
					params.put("account", consumer.getText().toString().trim());
					params.put("findType", 2);
					params.put("countrycode", tvCountrycode.getText().toString().trim());
					new MyPostTask(btnNext.getId(), HttpUtilLib.getFindPasswordUrl(), params).execute();
				}
			}
		}
		
	}
	
	@Override
	public void operation(int viewId, String result) {
		// viewId is not checked because Next is the only request this screen sends.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), FindPwVerifyCodeActivity.class);
		intent.putExtra("account", consumer.getText().toString().trim());
		intent.putExtra("countrycode", tvCountrycode.getText().toString().trim());
		startActivity(intent);
		finish();
	}
	
	/**
	 * when choose the country, will call this onActivityResult()
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 is Activity.RESULT_CANCELED, so backing out of the picker leaves everything unchanged.
		if(resultCode != 0){
			String result = data.getStringExtra("location");
			// If the returned name is not found, index stays 0 and the first country is used.
			int index = 0;
			for(int i=0; i<countryName.length; i++){
				if(countryName[i].equals(result)){
					index = i;
					break;
				}
			}
			tvLocation.setText(countryName[index]);
			tvCountrycode.setText(countryCode[index]);
			// The number is cleared because the length rule may have changed with the country.
			consumer.setText("");
			// Index 0 needs 11 digits, 1 needs 9 and 2 needs 10; any other index keeps the
			// previous length.
			if(index == 0){
				phoneLength = 11;
			}else if(index == 2){
				phoneLength = 10;
			}else if(index == 1){
				phoneLength = 9;
			}
		}
	}
	
	TextWatcher consumerTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		public void afterTextChanged(Editable s) {
			if(s.length() != 0){
				delete.setVisibility(View.VISIBLE);
				btnNext.setEnabled(true);
			}else{
				delete.setVisibility(View.GONE);
				btnNext.setEnabled(false);
			}
		}
	};

}
