package com.valrador.camera3d.camera.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.valrador.vrcamera.R;

/**
 * Warns that the phone has turned too far since the first shot. Back cancels it.
 */
public class RotateOverDialog extends AlertDialog {

	public RotateOverDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.camera_rotate_over));
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}
}
