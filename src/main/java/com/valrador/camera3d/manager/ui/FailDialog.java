/*
 * Modal AlertDialog that shows a message and one button from a custom layout. The OK button and
 * the back key both dismiss it and then call the DialogListener, and it cannot be cancelled any
 * other way.
 */
package com.valrador.camera3d.manager.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrador.vrcamera.R;

public class FailDialog extends AlertDialog {
	private TextView contTxt;
	private Button btn_ok;
	private String TAG = "FailDialog";
	private Context context;

	public FailDialog(Context context, int theme, DialogListener listn) {
		super(context, theme);
		this.context = context;
		this.listener = listn;
	}

	/**
	 * Field initializers run before the constructor body, so this null is assigned first and the
	 * listener passed to the constructor is kept.
	 */
	private DialogListener listener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The views exist only after onCreate, which runs when the dialog is first shown. setText
		// and setBtnText called before that would use null views.
		View contentView = inflater.inflate(R.layout.dialog_upload_fail, null);
		contTxt = (TextView) contentView.findViewById(R.id.dialog_txt);
		btn_ok = (Button) contentView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The isShowing check keeps the listener from being notified twice for one
				// dismissal.
				if (isShowing()) {
					dismiss();
					if (listener != null)
						listener.onDismissed();
				}
			}
		});
		setContentView(contentView);
		setOnKeyListener(keyListener);
		// Outside touches cannot cancel the dialog; the back key is consumed by keyListener
		// instead.
		setCancelable(false);
	}

	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Back arrives as both a down and an up event. The first dismisses and notifies, the
			// second finds the dialog hidden, and returning true stops default back handling
			// either way.
			if (keyCode == KeyEvent.KEYCODE_BACK) {// 是否需要监听返回键
				if (isShowing()) {
					dismiss();
					if (listener != null)
						listener.onDismissed();
				}
				return true;
			}
			return false;
		}
	};

	public void setText(int textid) {
		contTxt.setText(textid);
	}

	public void setBtnText(int btnTextId) {
		btn_ok.setText(btnTextId);
	}

	public interface DialogListener {
		void onDismissed();
	}

}
