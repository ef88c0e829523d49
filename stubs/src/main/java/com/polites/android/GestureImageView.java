// A stand-in for polites' GestureImageView (a gesture image view library not served by any
// registry), with only what the VR single view uses: the image is scaled to cover the view and
// drawn with its centre at (x, y), which setPosition moves and a MoveAnimation slides.
package com.polites.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
	private float mX;
	private float mY;
	private float mScale = 1f;
	private boolean mPositioned = false;
	private MoveAnimation mAnimation;

	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			if (mAnimation != null && mAnimation.update(GestureImageView.this)) {
				postOnAnimation(this);
			}
		}
	};

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mPositioned = false;
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mPositioned = false;
		fit();
	}

	/** Scales the image to cover the view and centres it (once per image and size). */
	private void fit() {
		Drawable d = getDrawable();
		if (mPositioned || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		mScale = Math.max(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
		mX = getWidth() / 2f;
		mY = getHeight() / 2f;
		mPositioned = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		fit();
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		canvas.save();
		canvas.translate(mX, mY);
		canvas.scale(mScale, mScale);
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		d.draw(canvas);
		canvas.restore();
	}

	/** Puts the image's centre at (x, y) in view coordinates. */
	public void setPosition(float x, float y) {
		fit();
		mX = x;
		mY = y;
	}

	public void redraw() {
		postInvalidate();
	}

	public float getImageX() {
		fit();
		return mX;
	}

	public float getImageY() {
		fit();
		return mY;
	}

	public int getScaledWidth() {
		Drawable d = getDrawable();
		return d == null ? 0 : Math.round(d.getIntrinsicWidth() * mScale);
	}

	public int getDisplayWidth() {
		return getWidth();
	}

	/** Runs the animation one frame at a time until it ends; a new one replaces the running one. */
	public void animationStart(MoveAnimation animation) {
		removeCallbacks(mAnimator);
		mAnimation = animation;
		postOnAnimation(mAnimator);
	}
}
