// A stand-in for polites' MoveAnimation: slides an image's centre from where it is when the
// animation first runs to the target, linearly over the animation time, reporting each step to
// its listener (or moving the view itself when there is none).
package com.polites.android;

import android.os.SystemClock;

public class MoveAnimation {
	private long mAnimationTimeMS = 100;
	private float mTargetX;
	private float mTargetY;
	private float mStartX;
	private float mStartY;
	private long mStartTime = -1;
	private MoveAnimationListener mListener;

	public void setAnimationTimeMS(long ms) {
		mAnimationTimeMS = ms;
	}

	public void setMoveAnimationListener(MoveAnimationListener listener) {
		mListener = listener;
	}

	public void setTargetX(float x) {
		mTargetX = x;
	}

	public void setTargetY(float y) {
		mTargetY = y;
	}

	/** Starts over: the next step takes the view's position as the start. */
	public void reset() {
		mStartTime = -1;
	}

	/** One step; false once the target is reached. */
	public boolean update(GestureImageView view) {
		long now = SystemClock.uptimeMillis();
		if (mStartTime < 0) {
			mStartTime = now;
			mStartX = view.getImageX();
			mStartY = view.getImageY();
		}
		float t = mAnimationTimeMS <= 0 ? 1f : Math.min(1f, (now - mStartTime) / (float) mAnimationTimeMS);
		float x = mStartX + (mTargetX - mStartX) * t;
		float y = mStartY + (mTargetY - mStartY) * t;
		if (mListener != null) {
			mListener.onMove(x, y);
		} else {
			view.setPosition(x, y);
			view.redraw();
		}
		return t < 1f;
	}
}
