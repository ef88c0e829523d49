/*
 * Shows a full-screen guide image, and on the first touch release or D-pad center/right key-up
 * swaps it for a countdown text view ticked once per second by `handler`. When `mTime` reaches
 * zero it opens `VRAlbumActivity` and finishes. `showGuide` is true only while the guide image is
 * up. It is cleared when the countdown text is first set, which stops later touches and keys from
 * restarting the countdown. It also lets `onRestart` resume ticks that `onStop` removed.
 */
package com.valrador.camera3d.vralbum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.vrcamera.R;

public class VRGuideOperateActivity extends BaseActivity{
	RelativeLayout container;
	SpannableString spString;
	boolean showGuide;
	View view2;
	TextView textView;
	ImageView view1;
	String mStr;
	String TAG="VRGuideOperateActivity";
	public static final String SHAREKEY="pref_show_operate_guide_key";
	int mTime=3;
	Handler handler=new Handler();
	private LayoutInflater mInflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vr_guide_operate);
		mInflater=LayoutInflater.from(this);
		container=(RelativeLayout) findViewById(R.id.container);
		mStr=getResources().getString(R.string.vr_input_phone);
		// The span covers only index 0 to 1, so just the first character of the formatted text is
		// drawn at twice its size; `mTime` starts at 3.
		spString=new SpannableString(String.format(mStr, mTime));
		spString.setSpan(new RelativeSizeSpan(2f), 0, 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		initData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops a pending tick so the album is not opened after this screen has stopped. The
		// countdown resumes on return.
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// `mTime` is not reset, so the countdown continues from the value it had when the screen
		// stopped.
		if(!showGuide){
			handler.postDelayed(runnable,1000);
		}
	}
	private void initData(){
		showGuide=true;
		view2=mInflater.inflate(R.layout.vr_guide_operate_view, null);
		textView=(TextView) view2.findViewById(R.id.textView);
		view1=new ImageView(this);
		view1.setImageResource(R.drawable.vr_guide_operate_1);

		ViewGroup.LayoutParams layoutParams1=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		view1.setLayoutParams(layoutParams1);
		container.addView(view1);
	}

	// Counts down once per second, then opens the album
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			// Worked example: starting at 3, the first tick shows 2, the second shows 1, and the
			// third reaches 0 and opens the album, about three seconds after the guide is
			// dismissed.
			mTime--;
			if(mTime<=0){
				startAlbumActivity();
			}else{
				initTimeText();
				handler.postDelayed(this,1000);
			}
		}
	};
	private void initTimeText(){
		spString=new SpannableString(String.format(mStr, mTime));
		spString.setSpan(new RelativeSizeSpan(2f), 0, 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spString);
		// Clearing the flag here makes later touches and D-pad keys ignored, so a second tap
		// cannot post a second overlapping runnable.
		showGuide=false;
	}
	private void startAlbumActivity(){
		Intent intent=new Intent();
		intent.setClass(this.getApplicationContext(), VRAlbumActivity.class);
		startActivity(intent);
		// Finishing removes this screen, so leaving the album does not land back on the countdown.
		finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(showGuide){
			// Acting only on ACTION_UP means one tap starts exactly one countdown rather than
			// reacting to every move event.
			if(event.getAction()==MotionEvent.ACTION_UP){
				container.removeAllViews();
				initTimeText();
				container.addView(view2);
				handler.postDelayed(runnable,1000);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same transition as the touch path: swap the guide image for the countdown view and post
		// the first tick.
		if(showGuide&&(keyCode==KeyEvent.KEYCODE_DPAD_CENTER||keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)){
			Log.e(TAG, "onKeyUp KEYCODE_DPAD_CENTER key!");
			container.removeAllViews();
			initTimeText();
			container.addView(view2);
			handler.postDelayed(runnable,1000);
		}
		Log.d(TAG, "onKeyUp"+keyCode);
		return super.onKeyUp(keyCode, event);
	}

}
