/*
 * A full-screen confirm menu for save or delete, chosen by the "operateType" extra, which defaults
 * to delete. The left and right button pairs always get the same labels and backgrounds. D-pad up
 * and down move focus between OK and cancel, tracked in `mCurOperate`. Center returns the type as
 * the result code on OK, or finishes without a result on cancel.
 */
package com.valrador.camera3d.vralbum;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.vrcamera.R;

public class VRMenuActivity extends BaseActivity{
	/**
	 * Focus starts on OK, so an immediate center press confirms.
	 */
	private int mCurOperate=OPERATE_OK;
	public static final int OPERATE_OK=1;
	public static final int OPERATE_CANCEL=0;
	public static final int TYPE_SAVE=1;
	public static final int TYPE_DELETE=2;
	Button okLeft;
	Button cancelLeft;
	Button okRight;
	Button cancelRight;
	int mCurType;
	String TAG="VRMenuActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vr_menu);
		Intent intent=getIntent();
		// A value other than `TYPE_SAVE` or `TYPE_DELETE` leaves the button labels from the layout
		// unchanged.
		mCurType=intent.getIntExtra("operateType", TYPE_DELETE);
		initView();
	}
	private void initView(){
		okLeft=(Button) findViewById(R.id.okLeft);
		cancelLeft=(Button) findViewById(R.id.cancelLeft);
		okRight=(Button) findViewById(R.id.okRight);
		cancelRight=(Button) findViewById(R.id.cancelRight);
		if(mCurType==TYPE_SAVE){
			okLeft.setText(R.string.vr_menu_save);
			okRight.setText(R.string.vr_menu_save);
			cancelLeft.setText(R.string.vr_menu_cancel_space);
			cancelRight.setText(R.string.vr_menu_cancel_space);
		}else if(mCurType==TYPE_DELETE){
			okLeft.setText(R.string.vr_menu_del);
			okRight.setText(R.string.vr_menu_del);
			cancelLeft.setText(R.string.vr_menu_cancel);
			cancelRight.setText(R.string.vr_menu_cancel);
		}
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			// The guard skips redrawing when focus is already on OK.
			if(mCurOperate==OPERATE_CANCEL){
				mCurOperate=OPERATE_OK;
				okLeft.setBackgroundResource(R.drawable.vr_button_bg_focus);
				cancelLeft.setBackgroundResource(R.drawable.vr_button_bg_normal);
				okRight.setBackgroundResource(R.drawable.vr_button_bg_focus);
				cancelRight.setBackgroundResource(R.drawable.vr_button_bg_normal);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if(mCurOperate==OPERATE_OK){
				mCurOperate=OPERATE_CANCEL;
				okLeft.setBackgroundResource(R.drawable.vr_button_bg_normal);
				cancelLeft.setBackgroundResource(R.drawable.vr_button_bg_focus);
				okRight.setBackgroundResource(R.drawable.vr_button_bg_normal);
				cancelRight.setBackgroundResource(R.drawable.vr_button_bg_focus);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Confirm returns the operation type as the result code
			if(mCurOperate==OPERATE_OK){
					// The result code is 1 for save or 2 for delete; the cancel branch calls no
					// `setResult`, so the caller receives `RESULT_CANCELED` (0).
					setResult(mCurType);
					finish();
			}else{
				finish();
			}
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
