package com.valrador.camera3d.camera.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valrador.vrcamera.R;

/**
 * Asks the user to turn the phone sideways: a RotateMobileView whose dot follows the device, over a
 * short message. It cannot be cancelled; the camera dismisses it once the device is landscape.
 */
public class RotateMobileDialog extends AlertDialog {
	private final Context context;

	public RotateMobileDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_view_rotate_mobile, null);
		setContentView(view);
		setCancelable(false);
	}
}
