/*
 * Runs a four-page swipe guide in one activity. Each page's layout is inflated into a single
 * container, shown with a fade-in, and torn down when the user leaves it. onTouchEvent feeds every
 * touch to a GestureDetector. The listener's onScroll records the drag start and drives live
 * effects on pages 0 and 1, and the finger lift then moves one page left or right. currentIndex is
 * the shared record of which page is live: recycleViewN nulls that page's view fields, and
 * setCurDot must update currentIndex afterwards. The close button and the final page's enter
 * button either open MainActivity or simply finish, depending on the fromActivity extra.
 */
package com.valrador.camera3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valrador.camera3d.utils.PreferencesUtils;
import com.valrador.camera3d.utils.Util;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.vrcamera.R;

public class GuideActivity extends Activity {
	String TAG = "GuideActivity";

	/**
	 * Ranges over 0 to 3 and picks both the page to recycle and the scroll effect in onScroll.
	 */
	private int currentIndex; // 当前页
	private ImageView[] dots; // 当前页标识点

	// 界面初始化相关数据
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Reference canvas size: the layout numbers used below (873, 235, 618 and so on) are in this
	 * space and are scaled to the screen by iconScaleW and iconScaleH.
	 */
	private static final float bgWidth = 1242f;
	private static final float bgHeight = 2208f;

	// 界面元素
	private ImageView guide0_1, guide0_2, guide1_1, guide1_star, guide1_left, guide1_right, guide1_phone,
			guide2_0, guide2_1, guide2_snow_1, guide2_snow_2, guide2_snow_3, guide2_snow_4, guide2_snow_5, guide2_snow_6,
			guide3_0, guide3_1, guide3_4, guide3_5, guide3_6, guide3_7, guide3_8, guide3_9;
	private PressedImageView enterBtn, closeGuide;
	private View view0, view1, view2, view3;
	private AnimationSet inAnimationSet, outAnimationSet;
	private int topPx;

	// 滑动控制
	RelativeLayout container;
	LayoutInflater inflater;
	private GestureDetector mGestureDetector;

	/**
	 * eventXDown holds the x of the drag's down point, and 0 means no drag is pending. eventXUp is
	 * not read by any method here.
	 */
	float eventXDown = 0, eventXUp = 0;
	/**
	 * Screen-to-reference ratios. With a 1080 x 1920 screen both are about 0.8696 (1080/1242 and
	 * 1920/2208).
	 */
	float iconScaleW, iconScaleH;

	// view0滑动相关变量
	private float curScale = 1f;
	private int curAlpha = 255;
	private int width, height; // 初始view宽高
	private float tranDistance = 0;
	/**
	 * The same LayoutParams object that initView0 fills for guide0_1, which onScroll then resizes
	 * while page 0 is dragged.
	 */
	LayoutParams params;

	/**
	 * Stays null unless the launching intent carries a non-empty fromActivity extra.
	 */
	String fromActivity =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		Intent intent = getIntent();
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("fromActivity")))
			fromActivity = intent.getStringExtra("fromActivity");
		container = (RelativeLayout) findViewById(R.id.container);
		mGestureDetector = new GestureDetector(this, new MyGestureListener(this));
		closeGuide = (PressedImageView) findViewById(R.id.closeGuide);
		closeGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// With no fromActivity extra, the guide stores false under pref_show_guide_key
					// and opens MainActivity. Opened from AboutActivity, it only closes. Any other
					// non-empty value takes neither branch.
					if (TextUtils.isEmpty(fromActivity)){
						PreferencesUtils.putBoolean(GuideActivity.this, "pref_show_guide_key", false);
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						finish();
					} else if (fromActivity.equals("AboutActivity")){
						finish();
					}

				// The page that is live when the button is pressed is the one torn down.
				switch (currentIndex) {
					case 0:
						recycleView0();
						break;
					case 1:
						recycleView1();
						break;
					case 2:
						recycleView2();
						break;
					case 3:
						recycleView3();
						break;
					default:
						break;
				}
			}
		});
		inflater = LayoutInflater.from(this);

		// initBaseData must run before initView0, because that method sizes guide0_1 from
		// screenWidth. initDots sets currentIndex to 0 to match the first page shown.
		initDots();
		initIOAnim();

		initBaseData();
		initView0();
	}

	/**
	 * Expects the LinearLayout with id ll to hold at least four ImageView children, one per page.
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[4];

		for (int i = 0; i < 4; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为灰色
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}

		// Enabled dots are the unselected state, so exactly one dot stays disabled from here on.
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为白色，即选中状态
	}

	private void initBaseData() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Filled on each onCreate. Both fields are static, so every instance of the activity
		// shares them.
		screenHeight = wm.getDefaultDisplay().getHeight();
		screenWidth = wm.getDefaultDisplay().getWidth();

		iconScaleW = screenWidth / bgWidth;
		iconScaleH = screenHeight / bgHeight;
	}

	// 监听触摸事件，抬起时根据滑动方向切换页面
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A rightward drag (positive x change) goes back a page and a leftward one goes forward.
		// On page 0 a rightward drag asks for page -1; both setCurView and setCurDot reject it, so
		// nothing changes. Page 3 behaves the same way in the other direction.
		if (event.getAction() == MotionEvent.ACTION_UP && eventXDown != 0) {
			if (event.getX() - eventXDown > 0) {
				// previous
				setCurView(currentIndex, currentIndex - 1);
				setCurDot(currentIndex - 1);
			} else {
				// next
				setCurView(currentIndex, currentIndex + 1);
				setCurDot(currentIndex + 1);
			}
			eventXDown = 0;
		}
		// Every event, including the lift handled above, goes to the detector, which needs the
		// full stream to report onScroll.
		return mGestureDetector.onTouchEvent(event);
	}

	protected void setCurDot(int positon) {
		// Ignores out-of-range targets and the current page. This keeps dots and currentIndex in
		// step with the early return in setCurView.
		if (positon < 0 || positon > 3 || currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = positon;
	}

	protected void setCurView(int prePositon, int nextPostion) {
		// Returns before recycling anything, so an invalid target leaves the current page in
		// place.
		if (nextPostion < 0 || nextPostion > 3) {
			return;
		}

		// previous
		switch (prePositon) {
			case 0:
				recycleView0();
				break;
			case 1:
				recycleView1();
				break;
			case 2:
				recycleView2();
				break;
			case 3:
				recycleView3();
				break;
			default:
				break;
		}

		// next
		switch (nextPostion) {
			case 0:
				initView0();
				break;
			case 1:
				initView1();
				break;
			case 2:
				initView2();
				break;
			case 3:
				initView3();
				break;
			default:
				break;
		}
	}

	/**
	 * Both sets are created once and reused by every page: fade in over 500 ms, fade out over 200
	 * ms.
	 */
	private void initIOAnim() { // 页面显示与隐藏动画加载
		inAnimationSet = new AnimationSet(true); // in
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);		// 设定透明度
		inAnimationSet.addAnimation(inAlphaAnimation);		// 添加透明度到inAnimationSet
		inAnimationSet.setDuration(500);			// 设定动画时间
		inAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());	// 设定动画速度

		outAnimationSet = new AnimationSet(true); // out
		AlphaAnimation outAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);		// 设定透明度
		outAnimationSet.addAnimation(outAlphaAnimation);		// 添加透明度到outAnimationSet
		outAnimationSet.setDuration(200);			// 设定动画时间
		outAnimationSet.setInterpolator(new AccelerateInterpolator());		// 设定动画速度
	}

	// 视图0
	private void initView0() {
		view0 = inflater.inflate(R.layout.fragment_guide_0, container, false);
		guide0_1 = (ImageView) view0.findViewById(R.id.guide0_1);
		guide0_2 = (ImageView) view0.findViewById(R.id.guide0_2);
		// Both width and height come from screenWidth, so guide0_1 stays square. On a 1080-wide
		// screen it becomes (int) 280.47 = 280 px on each side.
		double scale = 0.25969275786393564;
		params = guide0_1.getLayoutParams();
		params.width = (int) (screenWidth * scale);
		params.height = (int) (screenWidth * scale);
		guide0_1.setLayoutParams(params);
		// Base size that onScroll multiplies by curScale. Without it, the zoom would compound on
		// the already-scaled params.
		width = (int) (screenWidth * scale);
		height = (int) (screenWidth * scale);
		container.addView(view0);
		view0.startAnimation(inAnimationSet);
	}

	/**
	 * Page teardown pattern shared by all four recycle methods. Fade the page out, detach it from
	 * the container, recycle any drawing-cache bitmaps, then null the fields so the next initViewN
	 * starts fresh.
	 */
	private void recycleView0() {
		view0.startAnimation(outAnimationSet);
		container.removeView(view0);
		guide0_1.setDrawingCacheEnabled(true);
		Bitmap bitmap;
		bitmap = guide0_1.getDrawingCache(true);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		guide0_2.setDrawingCacheEnabled(true);
		bitmap = guide0_2.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			Log.e(TAG, "isRecycled = false");
		}
		// Nulling these means onScroll must not reach the page-0 branch after this call. That
		// holds because setCurDot changes currentIndex right after setCurView.
		guide0_1 = null;
		guide0_2 = null;
		view0 = null;
	}

	// 视图1
	private void initView1() {
		view1 = inflater.inflate(R.layout.fragment_guide_1, container, false);
		guide1_1 = (ImageView) view1.findViewById(R.id.guide1_1);
		guide1_star = (ImageView) view1.findViewById(R.id.guide1_star);
		guide1_left = (ImageView) view1.findViewById(R.id.guide1_left);
		guide1_right = (ImageView) view1.findViewById(R.id.guide1_right);
		guide1_phone = (ImageView) view1.findViewById(R.id.guide1_phone);
		// A local offset from Util.dip2px for 100 dp. It hides the field of the same name, which
		// no method here assigns.
		int topPx = Util.dip2px(getApplicationContext(), (float) 100.0);

		LayoutParams guide1_1Params = guide1_1.getLayoutParams();
		// Width and height both use iconScaleW, so the square keeps its shape. At 0.8696 it is
		// (int) 492.2 = 492 px.
		guide1_1Params.height = (int) (iconScaleW * 566);
		guide1_1Params.width = (int) (iconScaleW * 566);
		guide1_1.setLayoutParams(guide1_1Params);

		LayoutParams leftParams = guide1_left.getLayoutParams();
		leftParams.width = (int) (iconScaleW * 873);
		leftParams.height = (int) (iconScaleW * 565);
		// X positions scale with iconScaleW and Y positions with iconScaleH, plus topPx. At
		// 0.8696, guide1_left sits at x about 58.3.
		guide1_left.setX(iconScaleW * 67);
		guide1_left.setY(iconScaleH * 235 + topPx);
		guide1_left.setLayoutParams(leftParams);

		// Same size as guide1_left but placed further right. onScroll shows one of the two at a
		// time, depending on where guide1_phone has been dragged.
		LayoutParams rightParams = guide1_right.getLayoutParams();
		rightParams.width = (int) (iconScaleW * 873);
		rightParams.height = (int) (iconScaleW * 565);
		guide1_right.setX(iconScaleW * 285);
		guide1_right.setY(iconScaleH * 235 + topPx);
		guide1_right.setLayoutParams(rightParams);

		LayoutParams phoneParams = guide1_phone.getLayoutParams();
		phoneParams.width = (int) (iconScaleW * 882);
		phoneParams.height = (int) (iconScaleW * 532);
		// 61 here is the same reference x that onScroll uses as the lower limit for dragging
		// guide1_phone.
		guide1_phone.setX(iconScaleW * 61);
		guide1_phone.setY(iconScaleW * 752 + topPx);
		guide1_phone.setLayoutParams(phoneParams);

		container.addView(view1);
		view1.startAnimation(inAnimationSet);
	}

	private void recycleView1() {
		view1.startAnimation(outAnimationSet);
		container.removeView(view1);
		guide1_1.setDrawingCacheEnabled(true);
		guide1_star.setDrawingCacheEnabled(true);
		guide1_left.setDrawingCacheEnabled(true);
		guide1_right.setDrawingCacheEnabled(true);
		guide1_phone.setDrawingCacheEnabled(true);
		Bitmap bitmap;
		bitmap = guide1_1.getDrawingCache(true);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide1_star.getDrawingCache(true);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide1_left.getDrawingCache(true);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide1_right.getDrawingCache(true);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide1_phone.getDrawingCache(true);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		guide1_1 = null;
		guide1_star = null;
		guide1_left = null;
		guide1_right = null;
		guide1_phone = null;
		view1 = null;
	}

	// 视图2
	private void initView2() {
		view2 = inflater.inflate(R.layout.fragment_guide_2, container, false);
		guide2_0 = (ImageView) view2.findViewById(R.id.guide2_0);
		guide2_1 = (ImageView) view2.findViewById(R.id.guide2_1);
		guide2_snow_1 = (ImageView) view2.findViewById(R.id.guide2_snow_1);
		guide2_snow_2 = (ImageView) view2.findViewById(R.id.guide2_snow_2);
		guide2_snow_3 = (ImageView) view2.findViewById(R.id.guide2_snow_3);
		guide2_snow_4 = (ImageView) view2.findViewById(R.id.guide2_snow_4);
		guide2_snow_5 = (ImageView) view2.findViewById(R.id.guide2_snow_5);
		guide2_snow_6 = (ImageView) view2.findViewById(R.id.guide2_snow_6);

		// The page is attached and faded in before the snow animations start on its children.
		container.addView(view2);
		view2.startAnimation(inAnimationSet);

		// RELATIVE_TO_PARENT values are fractions of the parent's size. This flake drifts from 0.3
		// to 0 of the width while falling from 0.2 to the full height over 5000 ms. It restarts
		// from the top, forever, at a constant speed.
		TranslateAnimation translateAnimation1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.3f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.2f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1
		);
		translateAnimation1.setDuration(5000);// 设置动画持续时间
		translateAnimation1.setRepeatCount(TranslateAnimation.INFINITE);
		translateAnimation1.setRepeatMode(TranslateAnimation.RESTART);
		translateAnimation1.setInterpolator(new LinearInterpolator());
		guide2_snow_1.startAnimation(translateAnimation1);

		TranslateAnimation translateAnimation2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0.2f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1
		);
		translateAnimation2.setDuration(4500);// 设置动画持续时间
		translateAnimation2.setRepeatCount(TranslateAnimation.INFINITE);
		translateAnimation2.setRepeatMode(TranslateAnimation.RESTART);// 设置循环模式
		translateAnimation2.setInterpolator(new LinearInterpolator());
		guide2_snow_2.startAnimation(translateAnimation2);

		TranslateAnimation translateAnimation3 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0.4f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1
		);
		translateAnimation3.setDuration(4000);// 设置动画持续时间
		translateAnimation3.setRepeatCount(TranslateAnimation.INFINITE);
		translateAnimation3.setRepeatMode(TranslateAnimation.RESTART);// 设置循环模式
		translateAnimation3.setInterpolator(new LinearInterpolator());
		guide2_snow_3.startAnimation(translateAnimation3);

		TranslateAnimation translateAnimation4 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0.3f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1
		);
		translateAnimation4.setDuration(3500);// 设置动画持续时间
		translateAnimation4.setRepeatCount(TranslateAnimation.INFINITE);
		translateAnimation4.setRepeatMode(TranslateAnimation.RESTART);// 设置循环模式
		translateAnimation4.setInterpolator(new LinearInterpolator());
		guide2_snow_4.startAnimation(translateAnimation4);

		TranslateAnimation translateAnimation5 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0.2f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1
		);
		translateAnimation5.setDuration(5000);// 设置动画持续时间
		translateAnimation5.setRepeatCount(TranslateAnimation.INFINITE);
		translateAnimation5.setRepeatMode(TranslateAnimation.RESTART);// 设置循环模式
		translateAnimation5.setInterpolator(new LinearInterpolator());
		guide2_snow_5.startAnimation(translateAnimation5);

		// This flake moves left to right, from -0.2 to 0.2 of the parent width, and starts higher
		// (0.1) than the others.
		TranslateAnimation translateAnimation6 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -0.2f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.2f, TranslateAnimation.RELATIVE_TO_PARENT, 0.1f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1
		);
		translateAnimation6.setDuration(4000);// 设置动画持续时间
		translateAnimation6.setRepeatCount(TranslateAnimation.INFINITE);
		translateAnimation6.setRepeatMode(TranslateAnimation.RESTART);// 设置循环模式
		translateAnimation6.setInterpolator(new LinearInterpolator());
		guide2_snow_6.startAnimation(translateAnimation6);
	}

	/**
	 * Unlike the other pages, no animations are cleared here. The infinite snow animations are
	 * only detached along with view2.
	 */
	private void recycleView2() {
		view2.startAnimation(outAnimationSet);
		container.removeView(view2);
		guide2_0.setDrawingCacheEnabled(true);
		guide2_1.setDrawingCacheEnabled(true);
		guide2_snow_1.setDrawingCacheEnabled(true);
		guide2_snow_2.setDrawingCacheEnabled(true);
		guide2_snow_3.setDrawingCacheEnabled(true);
		guide2_snow_4.setDrawingCacheEnabled(true);
		guide2_snow_5.setDrawingCacheEnabled(true);
		guide2_snow_6.setDrawingCacheEnabled(true);
		Bitmap bitmap;
		bitmap = guide2_0.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide2_1.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide2_snow_1.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide2_snow_2.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide2_snow_3.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide2_snow_4.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide2_snow_5.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide2_snow_6.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		guide2_0 = null;
		guide2_1 = null;
		guide2_snow_1 = null;
		guide2_snow_2 = null;
		guide2_snow_3 = null;
		guide2_snow_4 = null;
		guide2_snow_5 = null;
		guide2_snow_6 = null;
		view2 = null;
	}

	// 视图3
	private void initView3() {
		view3 = inflater.inflate(R.layout.fragment_guide_3, container, false);
		enterBtn = (PressedImageView) view3.findViewById(R.id.enterBtn);
		// A local 80 dp offset for this page, again hiding the field topPx.
		int topPx = Util.dip2px(getApplicationContext(), (float) 80.0);

		guide3_1 = (ImageView) view3.findViewById(R.id.guide3_1);
		guide3_0 = (ImageView) view3.findViewById(R.id.guide3_0);
		guide3_4 = (ImageView) view3.findViewById(R.id.guide3_4);
		guide3_5 = (ImageView) view3.findViewById(R.id.guide3_5);
		guide3_6 = (ImageView) view3.findViewById(R.id.guide3_6);
		guide3_7 = (ImageView) view3.findViewById(R.id.guide3_7);
		guide3_8 = (ImageView) view3.findViewById(R.id.guide3_8);
		guide3_9 = (ImageView) view3.findViewById(R.id.guide3_9);

		enterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same exit rule as the close button, except that recycleView3 runs after finish
				// is requested.
				if (TextUtils.isEmpty(fromActivity)) {
					PreferencesUtils.putBoolean(GuideActivity.this, "pref_show_guide_key", false);
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), MainActivity.class);
					startActivity(intent);
					finish();
					recycleView3();
				} else if (fromActivity.equals("AboutActivity")){
					finish();
					recycleView3();
				}
			}
		});

		container.addView(view3);
		view3.startAnimation(inAnimationSet);

		// 设定guide3_0大小
		LayoutParams params = guide3_0.getLayoutParams();
		// Width and height are scaled by different ratios, so this image follows the screen's
		// aspect ratio rather than keeping its own.
		params.width = (int)(1054.0 * iconScaleW);
		params.height = (int)(1258.0 * iconScaleH);
		guide3_0.setLayoutParams(params);

		// 透明效果
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
		alphaAnimation.setFillAfter(true);

		// 设定guide3_8位置
		LayoutParams params8 = guide3_8.getLayoutParams();
		params8.width = (int)(229 * iconScaleW);
		params8.height = (int)(229 * iconScaleW);
		guide3_8.setLayoutParams(params8);
		// Moves the image from (10, 10) to a target minus half its size, so the reference point
		// becomes the image's centre. At 0.8696, width is (int) 199.1 = 199 and 199 / 2 is 99 in
		// integer math, so toX is 0.8696 * 618 - 99, about 438.4.
		TranslateAnimation trAnim8 = new TranslateAnimation(Animation.ABSOLUTE, 10,
				Animation.ABSOLUTE, iconScaleW * 618 - params8.width / 2,
				Animation.ABSOLUTE, 10,
				Animation.ABSOLUTE, iconScaleH * 299 + topPx - params8.height / 2
		);
		// 1000 ms is the longest of the six durations on this page, so the enter button appears
		// after every other image's translation.
		trAnim8.setDuration(1000);
		trAnim8.setFillAfter(true);
		trAnim8.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimationSet animationSet8 = new AnimationSet(true);
		animationSet8.addAnimation(trAnim8);
		animationSet8.addAnimation(alphaAnimation);
		// Fill-after keeps each image at its target once the set ends; without it the images would
		// jump back to (10, 10).
		animationSet8.setFillAfter(true);
		animationSet8.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				enterBtn.setVisibility(View.VISIBLE);
			}
		});
		// setAnimation only attaches the set. It runs when the view is next drawn, and view3 was
		// already added above.
		guide3_8.setAnimation(animationSet8);

		// 设定guide3_4位置
		LayoutParams params4 = guide3_4.getLayoutParams();
		params4.width = (int)(219 * iconScaleW);
		params4.height = (int)(219 * iconScaleW);
		guide3_4.setLayoutParams(params4);
		TranslateAnimation trAnim4 = new TranslateAnimation(Animation.ABSOLUTE, 10,
				Animation.ABSOLUTE, iconScaleW * 854 - params4.width / 2,
				Animation.ABSOLUTE, 10,
				Animation.ABSOLUTE, iconScaleH * 60 + topPx - params4.height / 2
		);
		// The durations (1000, 800, 600, 400, 200 and 500 ms) end the images at staggered times.
		trAnim4.setDuration(800);
		trAnim4.setFillAfter(true);
		trAnim4.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimationSet animationSet4 = new AnimationSet(true);
		animationSet4.addAnimation(trAnim4);
		animationSet4.addAnimation(alphaAnimation);
		animationSet4.setFillAfter(true);
		guide3_4.setAnimation(animationSet4);

		// 设定guide3_5位置
		LayoutParams params5 = guide3_5.getLayoutParams();
		params5.width = (int)(198 * iconScaleW);
		params5.height = (int)(198 * iconScaleW);
		guide3_5.setLayoutParams(params5);
		TranslateAnimation trAnim5 = new TranslateAnimation(Animation.ABSOLUTE, 10,
				Animation.ABSOLUTE, iconScaleW * 618 - params5.width / 2,
				Animation.ABSOLUTE, 10,
				Animation.ABSOLUTE, iconScaleH * 904 + topPx - params5.height / 2
		);
		trAnim5.setDuration(600);
		trAnim5.setFillAfter(true);
		trAnim5.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimationSet animationSet5 = new AnimationSet(true);
		animationSet5.addAnimation(trAnim5);
		animationSet5.addAnimation(alphaAnimation);
		animationSet5.setFillAfter(true);
		guide3_5.setAnimation(animationSet5);

		// 设定guide3_6位置
		LayoutParams params6 = guide3_6.getLayoutParams();
		params6.width = (int)(280 * iconScaleW);
		params6.height = (int)(280 * iconScaleW);
		guide3_6.setLayoutParams(params6);
		TranslateAnimation trAnim6 = new TranslateAnimation(Animation.ABSOLUTE, 10,
				Animation.ABSOLUTE, iconScaleW * 992 - params6.width / 2,
				Animation.ABSOLUTE, 10,
				Animation.ABSOLUTE, iconScaleH * 540 + topPx - params6.height / 2
		);
		trAnim6.setDuration(400);
		trAnim6.setFillAfter(true);
		trAnim6.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimationSet animationSet6 = new AnimationSet(true);
		animationSet6.addAnimation(trAnim6);
		animationSet6.addAnimation(alphaAnimation);
		animationSet6.setFillAfter(true);
		guide3_6.setAnimation(animationSet6);

		// 设定guide3_7位置
		LayoutParams params7 = guide3_7.getLayoutParams();
		params7.width = (int)(193 * iconScaleW);
		params7.height = (int)(193 * iconScaleW);
		guide3_7.setLayoutParams(params7);
		TranslateAnimation trAnim7 = new TranslateAnimation(Animation.ABSOLUTE, 10,
				Animation.ABSOLUTE, iconScaleW * 272 - params7.width / 2,
				Animation.ABSOLUTE, 10,
				Animation.ABSOLUTE, iconScaleH * 389 + topPx - params7.height / 2
		);
		trAnim7.setDuration(200);
		trAnim7.setFillAfter(true);
		trAnim7.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimationSet animationSet7 = new AnimationSet(true);
		animationSet7.addAnimation(trAnim7);
		animationSet7.addAnimation(alphaAnimation);
		animationSet7.setFillAfter(true);
		guide3_7.setAnimation(animationSet7);

		// 设定guide3_9位置
		LayoutParams params9 = guide3_9.getLayoutParams();
		params9.width = (int)(229 * iconScaleW);
		params9.height = (int)(229 * iconScaleW);
		guide3_9.setLayoutParams(params9);
		TranslateAnimation trAnim9 = new TranslateAnimation(Animation.ABSOLUTE, 10,
				Animation.ABSOLUTE, iconScaleW * 246 - params9.width / 2,
				Animation.ABSOLUTE, 10,
				Animation.ABSOLUTE, iconScaleH * 662 + topPx - params9.height / 2
		);
		trAnim9.setDuration(500);
		trAnim9.setFillAfter(true);
		trAnim9.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimationSet animationSet9 = new AnimationSet(true);
		animationSet9.addAnimation(trAnim9);
		animationSet9.addAnimation(alphaAnimation);
		animationSet9.setFillAfter(true);
		guide3_9.setAnimation(animationSet9);
	}

	/**
	 * Called from enterBtn as well as from setCurView and the close button. It relies on view3 and
	 * its images still being set.
	 */
	private void recycleView3() {
		view3.startAnimation(outAnimationSet);
		container.removeView(view3);
		guide3_0.setDrawingCacheEnabled(true);
		guide3_1.setDrawingCacheEnabled(true);
		guide3_4.setDrawingCacheEnabled(true);
		guide3_5.setDrawingCacheEnabled(true);
		guide3_6.setDrawingCacheEnabled(true);
		guide3_7.setDrawingCacheEnabled(true);
		guide3_8.setDrawingCacheEnabled(true);
		guide3_9.setDrawingCacheEnabled(true);
		Bitmap bitmap;
		bitmap = guide3_0.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide3_1.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide3_4.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide3_5.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide3_6.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide3_7.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide3_8.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = guide3_9.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		guide3_0 = null;
		guide3_1 = null;
		guide3_4 = null;
		guide3_5 = null;
		guide3_6 = null;
		guide3_7 = null;
		guide3_8 = null;
		guide3_9 = null;
		view3 = null;
	}

	// 以下为手势判断器，判断view0[guide0_1]是否放大或消失
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private Context mContext;

		MyGestureListener(Context context) {
			mContext = context;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// eventXDown is set here and cleared on each finger lift, so a finger lift with no
			// scroll seen since (value still 0) never changes page in onTouchEvent.
			eventXDown = e1.getX();
			// Measured from the gesture's first down point rather than from the last scroll step,
			// so each call sets the state absolutely. The value is negative while dragging left.
			tranDistance = e2.getX() - e1.getX();
			if (currentIndex == 0) {
				// 放大效果
				curScale = 1 - tranDistance / width;
				curScale = Math.max(curScale, 1f);
				// screenWidth / width is integer division. At 1080 / 280 it yields 3, so the image
				// grows to at most 840 px.
				curScale = Math.min(curScale, screenWidth / width);
				params.width = (int) (width * curScale);
				params.height = (int) (height * curScale);
				guide0_1.setLayoutParams(params);
				// 遮罩效果消失
				curAlpha = (int) tranDistance + 255;
				curAlpha = Math.max(0, curAlpha);
				curAlpha = Math.min(curAlpha, 255);
				guide0_2.setImageAlpha(curAlpha);
			} else if (currentIndex == 1) {
				float minX = 61 * iconScaleW;
				float maxX = 280 * iconScaleW;
				guide1_phone.getX();
				// The phone moves right twice as far as the finger moves left, clamped to the
				// reference range 61 to 280. At 0.8696 that is about 53.0 to 243.5 px, so a 50 px
				// left drag puts it at about 153.
				float toX = Math.max(minX, minX - 2 * tranDistance);
				toX = Math.min(maxX, toX);
				guide1_phone.setX(toX);

				// The switch point is 170 in reference units, about 147.8 px at 0.8696. The 153 px
				// example above therefore shows guide1_right and hides guide1_left.
				if (toX >= 170 * iconScaleW) {
					guide1_left.setVisibility(View.GONE);
					guide1_right.setVisibility(View.VISIBLE);
				} else {
					guide1_right.setVisibility(View.GONE);
					guide1_left.setVisibility(View.VISIBLE);
				}
			}
			// onTouchEvent returns this value, so every scroll step reports the event as not
			// consumed.
			return false;
		}
	}
}
