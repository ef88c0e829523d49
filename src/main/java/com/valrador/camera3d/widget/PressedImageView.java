package com.valrador.camera3d.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The app's image button that dims while pressed: the login SDK's PressedImageView. */
public class PressedImageView extends com.valrador.loginsdk.widget.PressedImageView {

	public PressedImageView(Context context) {
		super(context);
	}

	public PressedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
