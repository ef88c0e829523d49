/*
 * An `AlertDialog` whose content is a layout resource id, set through `setLayout` and inflated
 * once in `onCreate`.
 */
package com.valrador.camera3d.vralbum;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class VRInAlertDialog extends AlertDialog{
	private Context context;
	private int layout;
	public VRInAlertDialog(Context context, int theme) {
		super(context, theme);
		   this.context=context;
	}

	/**
	 * Must be called before the dialog is first shown, since `onCreate` reads `layout` only then;
	 * the field defaults to 0.
	 */
	public void setLayout(int layout){
			this.layout=layout;
		}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   LayoutInflater inflater=LayoutInflater.from(context);
		   View view=inflater.inflate(layout, null);
			setContentView(view);
			setCancelable(true);
	}
	public static interface DialogListener{
		public void onDismissed();
	}
	


}
