/*
 * Shows a gender picker and reports the choice only through the result code, with no result data:
 * 0 for man, 1 for woman, 2 for secret. Tapping the layout view or cancel returns RESULT_OK, which
 * is -1, so the caller can tell it apart from the man code. A choice is returned only when
 * getNetworkState is not -1. Otherwise the tap is ignored and the picker stays open.
 */
package com.valrador.loginsdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrador.loginsdk.R;
import com.valrador.loginsdk.utils.HttpUtilLib;

public class SetGenderActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout layout;
	TextView btnMan;
	TextView btnWoman;
	TextView btnSecret;
	TextView btnCancel;
	public static final int RESULT_CODE_MAN = 0;
	public static final int RESULT_CODE_WOMAN = 1;
	public static final int RESULT_CODE_SECRET = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_set_gender);
		// The back key leaves with the cancel code -1 as well, not with 0, which is the man code.
		setResult(RESULT_OK);
		initView();
	}

	private void initView() {
		layout = (RelativeLayout) findViewById(R.id.layout);
		btnMan = (TextView) findViewById(R.id.btnMan);
		btnWoman = (TextView) findViewById(R.id.btnWoman);
		btnSecret = (TextView) findViewById(R.id.btnSecret);
		btnCancel = (TextView) findViewById(R.id.btnCancel);
		// The layout view shares this listener, and onClick handles a tap on it exactly like the
		// cancel button.
		layout.setOnClickListener(this);
		// 返回到userinfo页面
		btnMan.setOnClickListener(this);
		btnWoman.setOnClickListener(this);
		btnSecret.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void operation(int viewId, String requestResult) {
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.layout || viewId == R.id.btnCancel) {
			// 0 已被性别结果占用, 取消时返回 -1
			setResult(RESULT_OK);
			finish();
		} else if (viewId == R.id.btnMan) {
			if (-1 != HttpUtilLib
					.getNetworkState(getApplicationContext())) {
				setResult(RESULT_CODE_MAN);
				finish();
			}
		} else if (viewId == R.id.btnWoman) {
			if (-1 != HttpUtilLib
					.getNetworkState(getApplicationContext())) {
				setResult(RESULT_CODE_WOMAN);
				finish();
			}
		} else if (viewId == R.id.btnSecret) {
			if (-1 != HttpUtilLib
					.getNetworkState(getApplicationContext())) {
				setResult(RESULT_CODE_SECRET);
				finish();
			}
		}
	}
}
