package com.valrador.camera3d.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrador.vrcamera.R;

/**
 * Puts a "network error, tap to retry" page in place of a content view. A tap on the page sends
 * message 1 to the caller's handler, which loads the content again; the caller hides the page
 * once the content has loaded.
 */
public class ErrorPageView {

	/** True from showErrorPage until the retry tap, so a load that just failed keeps the page. */
	private boolean mIsErrorPage = false;
	private TextView mErrorPage;

	public ErrorPageView() {
	}

	public ErrorPageView(Context context) {
	}

	public boolean ismIsErrorPage() {
		return mIsErrorPage;
	}

	public void showErrorPage(View content, Context context, final Handler handler) {
		mIsErrorPage = true;
		ViewGroup parent = (ViewGroup) content.getParent();
		if (mErrorPage == null) {
			mErrorPage = new TextView(context);
			mErrorPage.setGravity(Gravity.CENTER);
			mErrorPage.setText(context.getString(R.string.network_error));
			mErrorPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIsErrorPage = false;
					handler.sendEmptyMessage(1);
				}
			});
		}
		if (mErrorPage.getParent() == null && parent != null) {
			parent.addView(mErrorPage, parent.indexOfChild(content), content.getLayoutParams());
		}
		mErrorPage.setVisibility(View.VISIBLE);
		content.setVisibility(View.GONE);
	}

	public void hideErrorPage(View content) {
		if (mErrorPage != null) {
			mErrorPage.setVisibility(View.GONE);
		}
		content.setVisibility(View.VISIBLE);
	}
}
