/*
 * Shows the user agreement from a bundled HTML asset in a WebView with JavaScript enabled. The
 * file is picked from the system locale's country code, and the back area simply finishes.
 */
package com.valrador.loginsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valrador.loginsdk.R;
import com.valrador.loginsdk.widget.BackView;

import java.util.Locale;

public class UserAgreementActivity extends Activity {

	BackView backArea;
	WebView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_user_agreement);
		backArea = (BackView) findViewById(R.id.backArea);
		backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content = (WebView) findViewById(R.id.content);
		WebSettings settings = content.getSettings();
		settings.setJavaScriptEnabled(true);
		// 按系统地区加载对应语言的用户协议
		String country = getResources().getConfiguration().locale.getCountry();
		// China gets the zh file and Taiwan the tw file. Any other country, or an empty country
		// code, falls back to the en file.
		if (!TextUtils.isEmpty(country)) {
			if (country.equals(Locale.CHINA.getCountry())) {
				content.loadUrl("file:///android_asset/user_agreement_zh.html");
			} else if (country.equals(Locale.TAIWAN.getCountry())) {
				content.loadUrl("file:///android_asset/user_agreement_tw.html");
			} else {
				content.loadUrl("file:///android_asset/user_agreement_en.html");
			}
		} else {
			content.loadUrl("file:///android_asset/user_agreement_en.html");
		}

	}
}
