// A stand-in for the Mojing VR SDK's MojingVrActivity: an Activity whose window holds a
// MojingSurfaceView, with the screen's own layout (setContentView) laid over it.
package com.cyveto.mojing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MojingVrActivity extends Activity {
	private MojingSurfaceView mSurfaceView;
	private FrameLayout mRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRoot = new FrameLayout(this);
		mSurfaceView = new MojingSurfaceView(this);
		mRoot.addView(mSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		super.setContentView(mRoot);
	}

	public MojingSurfaceView getSurfaceView() {
		return mSurfaceView;
	}

	/** The layout goes over the surface view instead of replacing it. */
	@Override
	public void setContentView(int layoutResID) {
		getLayoutInflater().inflate(layoutResID, mRoot, true);
	}

	@Override
	public void setContentView(View view) {
		mRoot.addView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSurfaceView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSurfaceView.onPause();
	}
}
