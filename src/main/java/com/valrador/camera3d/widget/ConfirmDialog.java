/*
 * Shows a two-button dialog built from gallery_delete_dialog and passes clicks on its cancel and
 * ok views to caller callbacks. Each show() builds a new AlertDialog and overwrites mDialog and
 * titleTv, so close() and setTextTitle() act only on the most recent dialog. The buttons never
 * dismiss the dialog themselves; the caller ends it with close().
 */
package com.valrador.camera3d.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valrador.vrcamera.R;

public class ConfirmDialog {
	private Context context;
	private Dialog mDialog;
	
	private TextView titleTv;

	public ConfirmDialog(Context context) {
		this.context = context;
	}

	public void show(final OnCancelClickListener cancleL, final OnConfirmClickListener confirmL, int textResId) {
		mDialog = new AlertDialog.Builder(context).create();
		// With cancelable off, the back key does not cancel the dialog, so it ends only through
		// close().
		mDialog.setCancelable(false);
		mDialog.show();

		Window window = mDialog.getWindow();
		// The content view is set after show(), and the findViewById lookups below rely on this
		// layout being in place.
		window.setContentView(R.layout.gallery_delete_dialog);
		mDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view's background is swapped first; with a null callback, the
				// background change is the only effect.
				v.setBackgroundResource(R.drawable.ic_save_cancel);
				if (cancleL != null) {
					cancleL.onClick();
				}
			}
		});

		mDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.ic_save_ok);
				if (confirmL != null) {
					confirmL.onClick();
				}
			}
		});
		titleTv = (TextView) mDialog.findViewById(R.id.textview_title);
		// textResId is a string resource id set as the title text.
		titleTv.setText(textResId);
	}
	public void show(final OnCancelClickListener cancleL, final OnConfirmClickListener confirmL) {
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.setCancelable(false);
		mDialog.show();

		Window window = mDialog.getWindow();
		window.setContentView(R.layout.gallery_delete_dialog);
		mDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.ic_save_cancel);
				if (cancleL != null) {
					cancleL.onClick();
				}
			}
		});

		mDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.ic_save_ok);
				if (confirmL != null) {
					confirmL.onClick();
				}
			}
		});
		// This overload leaves the title text from the layout; setTextTitle can change it later.
		titleTv = (TextView) mDialog.findViewById(R.id.textview_title);
	}
	
	public void setTextTitle(int textResId){
		// Before any show() titleTv is null, so the call does nothing.
		if(titleTv!=null){
			titleTv.setText(textResId);
		}
	}

	public void close() {
		// Calling close() before any show() does nothing.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public interface OnCancelClickListener {
		void onClick();
	}

	public interface OnConfirmClickListener {
		void onClick();
	}
}
