/*
 * The picture's alpha follows the press state: 128 of 255 while pressed and full 255 once
 * released.
 */
package com.valrador.loginsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image button that dims while it is pressed. */
public class PressedImageView extends ImageView {

	public PressedImageView(Context context) {
		super(context);
	}

	public PressedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		setImageAlpha(pressed ? 128 : 255);
	}
}
