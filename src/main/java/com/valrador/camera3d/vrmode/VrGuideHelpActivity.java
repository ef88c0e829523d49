/*
 * Shows the VR help page bundled in the app assets in a WebView, with a back area that closes the
 * screen. initView configures the WebView before initData loads the page, since initData uses the
 * content field.
 */
package com.valrador.camera3d.vrmode;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.widget.BackView;
import com.valrador.vrcamera.R;

import java.util.Locale;

public class VrGuideHelpActivity extends BaseActivity {

	String TAG = "VrGuideHelpActivity";

	BackView mBackArea;
	WebView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		initView();// 初始化控件信息
		initData();
	}

	private void initView() {
		mBackArea = (BackView) this.findViewById(R.id.back_area);
		mBackArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		content = (WebView) this.findViewById(R.id.content);

		final WebSettings settings = content.getSettings();
		// JavaScript, pinch zoom without on-screen controls, and wide-viewport overview loading
		// are set before any page is loaded.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		// 让html页面适配手机屏幕
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	private void initData() {
		// This is the country code, not the language; all four branches load the same asset page,
		// so the country does not change what is shown.
		String lang = getResources().getConfiguration().locale.getCountry();
		if (!TextUtils.isEmpty(lang)) {
			if (lang.equals(Locale.CHINA.getCountry())) { // 本地化配置
				content.loadUrl("file:///android_asset/vr_help.html");
			} else if (lang.equals(Locale.TAIWAN.getCountry())) {
				content.loadUrl("file:///android_asset/vr_help.html");
			} else {
				content.loadUrl("file:///android_asset/vr_help.html");
			}
		} else {
			content.loadUrl("file:///android_asset/vr_help.html");
		}
	}
}
