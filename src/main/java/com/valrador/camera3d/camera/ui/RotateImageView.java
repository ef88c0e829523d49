package com.valrador.camera3d.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * An ImageView that draws its image turned by the device orientation, so the image stays upright
 * when the screen is locked. With animation the image turns at ANIMATION_SPEED degrees a second.
 */
public class RotateImageView extends ImageView implements Rotatable {
	private static final int ANIMATION_SPEED = 270; // degrees per second

	private int mCurrentDegree = 0; // [0, 359]
	private int mStartDegree = 0;
	private int mTargetDegree = 0;
	private boolean mClockwise = false;
	private long mAnimationStartTime = 0;
	private long mAnimationEndTime = 0;

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getDegree() {
		return mTargetDegree;
	}

	@Override
	public void setOrientation(int degree, boolean animation) {
		// Any angle is brought into [0, 359], e.g. -90 becomes 270.
		degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
		if (degree == mTargetDegree) {
			return;
		}
		mTargetDegree = degree;
		if (animation) {
			mStartDegree = mCurrentDegree;
			mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
			int diff = mTargetDegree - mCurrentDegree;
			diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 359]
			// The shorter way round: more than 180 clockwise is turned the other way.
			diff = diff > 180 ? diff - 360 : diff;
			mClockwise = diff >= 0;
			mAnimationEndTime = mAnimationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
		} else {
			mCurrentDegree = mTargetDegree;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurrentDegree != mTargetDegree) {
			long time = AnimationUtils.currentAnimationTimeMillis();
			if (time < mAnimationEndTime) {
				int deltaTime = (int) (time - mAnimationStartTime);
				int degree = mStartDegree + ANIMATION_SPEED * (mClockwise ? deltaTime : -deltaTime) / 1000;
				degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
				mCurrentDegree = degree;
				invalidate();
			} else {
				mCurrentDegree = mTargetDegree;
			}
		}
		int saveCount = canvas.save();
		canvas.rotate(-mCurrentDegree, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
