/*
 * Guides the user from holding the phone upright into a side-by-side headset view, then hands off
 * to VrImageSelectionActivity. MyOrientationEventListener posts degree and tilt events to
 * mHandler, so all view swapping and countdown logic runs on the main thread. A rotation of 260 to
 * 280 degrees swaps in a two-half landscape layout. A vertical event there starts a 3-2-1 frame
 * animation in both halves, and reaching its last frame forwards the image list and index and
 * finishes. Leaving vertical cancels the countdown, and any other rotation restores the cached
 * portrait page.
 */
package com.valrador.camera3d.vrmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.mojing.MojingSurfaceView;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.camera3d.vrmode.gyroutils.FilteredOrientationTracker;
import com.valrador.camera3d.vrmode.gyroutils.NewOrientationEventListener;
import com.valrador.camera3d.vrmode.mojing.VrRender;
import com.valrador.camera3d.widget.FasterAnimationsContainer;
import com.valrador.vrcamera.R;

import java.util.ArrayList;

/**
 * VR模式引导页面
 * 
 */
public class VrGuideActivity extends Activity implements FilteredOrientationTracker.Listener {
	String TAG = "VrGuideActivity";

	/**
	 * Enabled in onCreate and onResume and disabled in onPause; its callbacks only store state and
	 * post messages to mHandler.
	 */
	MyOrientationEventListener mOrientationListener;

	VrRender renderer;
	MojingSurfaceView mView;

	/**
	 * Codes handled by mHandler: degree updates, vertical-state updates carrying 1 or 0 in arg1,
	 * and the delayed portrait default posted from onResume.
	 */
	private static final int MSG_UPDATE_ROATION = 1;
	private static final int MSG_UPDATE_EVT = MSG_UPDATE_ROATION + 1;
	private static final int MSG_SET_DEFAULT_ORIENTATION = MSG_UPDATE_EVT + 1; // 强制设置竖屏

	protected Runnable runable;

	// 默认传递过来的位置
	private int mCurrentImageIndex = 1;
	// 传递所有的图片信息
	private ArrayList<ImageItem> mImageList = null;
	/**
	 * Last degree from the listener; isLandScreen reads it, and the default-portrait message acts
	 * only while it is still 0.
	 */
	private int mOrientation = 0; // 当前方位

	/**
	 * Inflated once and reused, while the landscape layout is inflated anew on every switch.
	 */
	private View mPortView = null; // 竖屏page
	/**
	 * Window content container; each page is swapped in with removeAllViews then addView.
	 */
	private ViewGroup mRootView = null; // 放置根view，用于横竖屏切换使用

	private ImageView btnHelp;

	/**
	 * These four are set only by setLandView and nulled by setPortView, so they are non-null
	 * exactly while the landscape page is shown.
	 */
	private TextView mTimeLeft;
	private TextView mTimeRight;
	private TextView mHintLeft;
	private TextView mHintRight;

	/**
	 * mCurOritation is written as a side effect of isLandScreen; MSG_UPDATE_ROATION saves it here
	 * first so it can rebuild the view only when the side changes.
	 */
	private String mOldOritation = null;
	private String mCurOritation = null;

	private static final String ORIENTATION_LAND = "LAND";
	private static final String ORIENTATION_PORT = "PORT";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These extras are passed on as IMG_LIST and IMG_INDEX when the countdown completes; a
		// missing position gives 0, replacing the field's initial 1.
		Intent intent = getIntent();

		// 用于显示ImageItem列表图片
		mImageList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("imagelist");
		// 当前显示的是哪张图片
		mCurrentImageIndex = intent.getIntExtra("position", 0);

		// 监听器，主要用于判断手机的倾斜方向
		mOrientationListener = new MyOrientationEventListener(this);
		mOrientationListener.enable();

		getWindow().setFormat(PixelFormat.RGB_565);

		// 打开屏幕唤醒
		ScreenOn.run(this);

		// No setContentView is called; resetView and setPortView fill this container directly.
		mRootView = (ViewGroup) findViewById(android.R.id.content);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The delayed message below shows the portrait page only if mOrientation is still 0 when
		// handled, so an earlier landscape reading is not overridden.
		mOrientationListener.enable();

		// 显示默认的竖屏文案说明
		mHandler.sendEmptyMessageDelayed(MSG_SET_DEFAULT_ORIENTATION, 100);
	}

	@Override
	protected void onPause() {
		super.onPause();

		mOrientationListener.disable();
		// The countdown is torn down here; the next vertical event after resume starts it again.
		stopSpecialEffect();
		// Must be cleared with the teardown, or the next vertical event would see a countdown as
		// running and not restart it.
		isAnimation = false;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	//
	// 外部给出手机的方向信息
	//
	// ///////////////////////////////////////////////////////////////////////////////
	private class MyOrientationEventListener extends NewOrientationEventListener {
		public MyOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Stored before posting so the handler reads the latest degree; the message itself
			// carries no data.
			mOrientation = orientation;

			mHandler.sendEmptyMessage(MSG_UPDATE_ROATION);
		}

		@Override
		public void isVertical(boolean flag) {
			// The handler acts on this flag only while the landscape page is shown.
			Message msg = new Message();
			msg.what = MSG_UPDATE_EVT;

			if (flag) {
				msg.arg1 = 1;
			} else {
				msg.arg1 = 0;
			}

			mHandler.sendMessage(msg);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////
	//
	// 筒镜陀螺仪的定向事件
	//
	// ///////////////////////////////////////////////////////////////////////////////
	@Override
	public void onUpdate(float[] values, float[] metri, boolean isFlat) {
	}

	/**
	 * Thresholds come from the 53-frame XJ_EFFECT_PORT: index 17 (53 / 3) shows "2", index 34
	 * shows "1", and the last index 52 launches image selection.
	 */
	private FasterAnimationsContainer.OnAnimationFrameChangedListener mFrameChangeListener = new FasterAnimationsContainer.OnAnimationFrameChangedListener() {
		@Override
		public void onAnimationFrameChanged(int index) {
			if (index == (XJ_EFFECT_PORT.length - 1)) {
				// Detaches this listener before leaving, so no further frames reach it.
				stopSpecialEffect();

				Intent intent = new Intent(VrGuideActivity.this, VrImageSelectionActivity.class);
				intent.putExtra("IMG_LIST", mImageList);
				intent.putExtra("IMG_INDEX", mCurrentImageIndex);
				startActivity(intent);

				VrGuideActivity.this.finish();

				return;
			}

			if (index == (XJ_EFFECT_PORT.length / 3)) {
				// Guards against a frame arriving after setPortView has cleared the landscape
				// references.
				if ((mTimeLeft != null) && (mTimeRight != null)) {
					mTimeLeft.setText("2");
					mTimeRight.setText("2");
				}
			} else if (index == (XJ_EFFECT_PORT.length / 3) * 2) {
				if ((mTimeLeft != null) && (mTimeRight != null)) {
					mTimeLeft.setText("1");
					mTimeRight.setText("1");
				}
			}
		}
	};

	// //////////////////////////////////////////////////////////////
	//
	// 特效对象的定义
	//
	// //////////////////////////////////////////////////////////////
	public static final int[] XJ_EFFECT_TEST = { 
		R.drawable.vr_loading00, 
		R.drawable.vr_loading00, 
		R.drawable.vr_loading00, 
		R.drawable.vr_loading00, 
		R.drawable.vr_loading00 };

	/**
	 * Frames 00 to 52; changing the count shifts when "2" and "1" appear. XJ_EFFECT_TEST repeats
	 * frame 00 five times as the idle set used by stopEffect.
	 */
	public static final int[] XJ_EFFECT_PORT = { 
		R.drawable.vr_loading00,
		R.drawable.vr_loading01, 
		R.drawable.vr_loading02, 
		R.drawable.vr_loading03, 
		R.drawable.vr_loading04,
		R.drawable.vr_loading05, 
		R.drawable.vr_loading06, 
		R.drawable.vr_loading07, 
		R.drawable.vr_loading08,
		R.drawable.vr_loading09, 
		R.drawable.vr_loading10, 
		R.drawable.vr_loading11, 
		R.drawable.vr_loading12,
		R.drawable.vr_loading13, 
		R.drawable.vr_loading14, 
		R.drawable.vr_loading15, 
		R.drawable.vr_loading16,
		R.drawable.vr_loading17, 
		R.drawable.vr_loading18, 
		R.drawable.vr_loading19, 
		R.drawable.vr_loading20,
		R.drawable.vr_loading21, 
		R.drawable.vr_loading22, 
		R.drawable.vr_loading23, 
		R.drawable.vr_loading24,
		R.drawable.vr_loading25, 
		R.drawable.vr_loading26, 
		R.drawable.vr_loading27, 
		R.drawable.vr_loading28,
		R.drawable.vr_loading29, 
		R.drawable.vr_loading30, 
		R.drawable.vr_loading31, 
		R.drawable.vr_loading32,
		R.drawable.vr_loading33, 
		R.drawable.vr_loading34, 
		R.drawable.vr_loading35, 
		R.drawable.vr_loading36,
		R.drawable.vr_loading37, 
		R.drawable.vr_loading38, 
		R.drawable.vr_loading39, 
		R.drawable.vr_loading40,
		R.drawable.vr_loading41, 
		R.drawable.vr_loading42, 
		R.drawable.vr_loading43, 
		R.drawable.vr_loading44,
		R.drawable.vr_loading45, 
		R.drawable.vr_loading46, 
		R.drawable.vr_loading47, 
		R.drawable.vr_loading48,
		R.drawable.vr_loading49, 
		R.drawable.vr_loading50, 
		R.drawable.vr_loading51, 
		R.drawable.vr_loading52 };

	private ImageView mLeftAnimationImage;
	private ImageView mRightAnimationImage;
	private FasterAnimationsContainer mAnimationsContainer;
	/**
	 * Keeps repeated vertical events from restarting the countdown; cleared by onPause,
	 * setPortView and the non-vertical branch of mHandler.
	 */
	private boolean isAnimation = false;

	public void showEffect() {
		// The listener is attached after setEffect because setEffect replaces
		// mAnimationsContainer.
		stopSpecialEffect();
		setEffect(XJ_EFFECT_PORT);
		setEffectFrameChangedListener(mFrameChangeListener);
	}

	public void stopEffect() {
		stopSpecialEffect();

		// Restarts the container with the idle frames and no listener, so frames keep cycling
		// without reaching the countdown thresholds.
		setEffect(XJ_EFFECT_TEST);
		setEffectFrameChangedListener(null);
	}

	private void setEffect(int[] effect) {
		// Binds one container to both eye images so each half shows the same frame; old frames are
		// stopped and cleared before the new set is added.
		mAnimationsContainer = FasterAnimationsContainer.getInstance(mLeftAnimationImage,
				mRightAnimationImage);
		mAnimationsContainer.stop();
		mAnimationsContainer.removeAllFrames();

		// In the no-effect case only the left image is hidden and nothing is started.
		if (EffectHelper.isNoneEffect(effect)) {
			mLeftAnimationImage.setVisibility(View.GONE);
		} else {
			mAnimationsContainer.addAllFrames(effect, 50);
			mAnimationsContainer.start();
		}
	}

	public void stopSpecialEffect() {
		if (mAnimationsContainer != null) {
			// The listener is detached before frames are cleared; nulling the field makes repeated
			// calls no-ops.
			setEffectFrameChangedListener(null);
			mAnimationsContainer.removeAllFrames();
			mAnimationsContainer.stop();
			mAnimationsContainer = null;
		}
	}

	private void setEffectFrameChangedListener(FasterAnimationsContainer.OnAnimationFrameChangedListener listener) {
		// Does nothing without a container, so it must follow setEffect.
		if (mAnimationsContainer != null) {
			mAnimationsContainer.setOnAnimationFrameChangedListener(listener);
		}
	}

	// /////////////////////////////////////////////////////////////////
	//
	// 横竖屏的切换处理
	//
	// /////////////////////////////////////////////////////////////////
	/**
	 * 切换横竖屏
	 */
	private void resetView() {
		// isLandScreen also refreshes mCurOritation, which later rotation messages compare
		// against.
		if (isLandScreen()) {
			setLandView();
		} else {
			setPortView();
		}
	}

	/**
	 * 设置竖屏view
	 */
	private void setPortView() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (mPortView == null) {
			mPortView = View.inflate(getApplicationContext(), R.layout.vr_guide_port, null);
			btnHelp = (ImageView) mPortView.findViewById(R.id.vr_button_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(VrGuideActivity.this, VrGuideHelpActivity.class));
				}
			});
		}
		// Clearing the countdown and all landscape references makes the handler's null checks
		// ignore vertical events until setLandView runs again.
		stopSpecialEffect();

		isAnimation = false;
		mTimeLeft = null;
		mTimeRight = null;
		mHintLeft = null;
		mHintRight = null;
		mLeftAnimationImage = null;
		mRightAnimationImage = null;

		mRootView.removeAllViews();
		mRootView.addView(mPortView);
		btnHelp.requestFocus();
	}

	/**
	 * 设置横屏view
	 */
	private void setLandView() {
		// left_part and right_part hold the same ids, so each lookup is scoped to its half to
		// reach both copies.
		mRootView.removeAllViews();

		View mLandView = View.inflate(getApplicationContext(), R.layout.vr_guide_land2, null);
		mRootView.addView(mLandView);

		RelativeLayout mLeftPart = (RelativeLayout) mLandView.findViewById(R.id.left_part);
		RelativeLayout mRightPart = (RelativeLayout) mLandView.findViewById(R.id.right_part);

		mLeftAnimationImage = (ImageView) mLeftPart.findViewById(R.id.image_animation);
		mRightAnimationImage = (ImageView) mRightPart.findViewById(R.id.image_animation);

		TextView btnLeft = (TextView) mLeftPart.findViewById(R.id.exit_button);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopSpecialEffect();
				finish();
			}
		});

		TextView btnRight = (TextView) mRightPart.findViewById(R.id.exit_button);
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopSpecialEffect();
				finish();
			}
		});

		mTimeLeft = (TextView) mLeftPart.findViewById(R.id.text_time);
		mTimeRight = (TextView) mRightPart.findViewById(R.id.text_time);

		mHintLeft = (TextView) mLeftPart.findViewById(R.id.text_hint);
		mHintRight = (TextView) mRightPart.findViewById(R.id.text_hint);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * 判断是否为横屏
	 * 
	 * @return
	 */
	private boolean isLandScreen() {
		boolean mLandState = true;
		// Only 260 to 280 inclusive counts as landscape: 275 gives LAND, while 90 and 0 give PORT.
		if ((mOrientation >= 260) && (mOrientation <= 280)) {
			mLandState = true;
			mCurOritation = ORIENTATION_LAND;
		} else {
			mLandState = false;
			mCurOritation = ORIENTATION_PORT;
		}
		return mLandState;
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			CamLog.d(TAG, "handleMessage msg.what " + msg.what + " msg.arg1 " + msg.arg1);

			switch (msg.what) {
			case MSG_UPDATE_ROATION:
				// The first update builds the view unconditionally; later ones rebuild only on a
				// side change, so 270 then 275 keeps the landscape page and its running countdown.
				if (mCurOritation == null) {
					resetView();
				} else {
					mOldOritation = mCurOritation;
					isLandScreen();
					if (!mOldOritation.equals(mCurOritation)) {
						resetView();
					}
				}
				break;
			case MSG_UPDATE_EVT: {
				// In landscape, 1 starts the countdown once and 0 cancels a running one, restoring
				// frame 00 and the idle hint.
				if (ORIENTATION_LAND.equals(mCurOritation)) {
					if (msg.arg1 == 1) {
						if (!isAnimation) {
							if (mLeftAnimationImage != null) {
								// 显示效果
								isAnimation = true;
								mTimeLeft.setVisibility(View.VISIBLE);
								mTimeRight.setVisibility(View.VISIBLE);
								mTimeLeft.setText("3");
								mTimeRight.setText("3");
								mHintLeft.setText(R.string.vr_guide_port_hint);
								mHintRight.setText(R.string.vr_guide_port_hint);
								showEffect();
							}
						}
					} else if (msg.arg1 == 0) {
						if (isAnimation) {
							if (mLeftAnimationImage != null) {
								// 停止效果
								isAnimation = false;
								stopEffect();
								mLeftAnimationImage.setImageResource(R.drawable.vr_loading00);
								mRightAnimationImage.setImageResource(R.drawable.vr_loading00);
								mHintLeft.setText(R.string.vr_guide_port_hint1);
								mHintRight.setText(R.string.vr_guide_port_hint1);
								mTimeLeft.setVisibility(View.GONE);
								mTimeRight.setVisibility(View.GONE);
							}
						}
					}
				}
			}
				break;
			// Unlike a rotation update, this leaves mCurOritation unchanged.
			case MSG_SET_DEFAULT_ORIENTATION: { // 默认竖屏
				if (mOrientation == 0) {
					setPortView();
				}
			}
			}
		}
	};
}
