/*
 * Places a pose image over a camera frame layout and lets the user move, resize or zoom it.
 * initNewPosterView inflates a full-screen container with the buttons hidden, sizes and places the
 * image through its matrix, and attaches a drag-and-pinch listener. initPosterView instead
 * inflates a half-screen box with close, apply and zoom buttons: the box is dragged by
 * OnTouchMoveListener and resized by dragging the zoom button. Either init call replaces any
 * earlier container and must come before changeOrientation or updateOrientation, which dereference
 * the views it creates.
 */
package com.valrador.camera3d.camera.pose;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrador.camera3d.camera.ui.RotateImageView;
import com.valrador.camera3d.utils.DeviceUtil;
import com.valrador.vrcamera.R;

public class CameraPostView {
	private Activity mActivity;
	private int mScreenHeight;
	private int mScreenWidth;
	private RotateImageView mPosterImage;
	private ImageView mClosePaster;
	private ImageView mApplyPaster;
	private ImageView mZoomPaster;
	private FrameLayout mRootLayout;
	private FrameLayout mExRootLayout;	
	private float mScale;
	private int mResourceID;
	public int mPasterId=0;
	private int mBitmapW;
	private int mBitmapH;
	private Matrix mCurrentMatrix = new Matrix();
	//海报拖动后的触摸位置
	public int mPasterX;
	public int mPasterY;
	
	public CameraPostView(Activity activity,FrameLayout mExRootLayout,int resourceID)
	{
		this.mActivity = activity;
		this.mResourceID = resourceID;
		this.mExRootLayout = mExRootLayout;		
		// Screen size is cached here and is only refreshed by changeOrientation; every clamp and
		// size below uses these values.
		this.mScreenHeight = DeviceUtil.getScreenHeight(mActivity);
		this.mScreenWidth = DeviceUtil.getScreenWidth(mActivity);
					
	}
	
	public void initNewPosterView(int orientation)
	{
		// Removing the old container first keeps repeated calls from stacking several overlays in
		// mExRootLayout.
		if(null != mRootLayout)
		{
			mExRootLayout.removeView(mRootLayout);
		}
		// 加载海报布局
		LayoutInflater.from(mActivity).inflate(R.layout.camera_post_image_view, mExRootLayout);
		//获取海报容器
		mRootLayout = (FrameLayout)mExRootLayout.findViewById(R.id.pose_framelayout);
		// 保持海报大小匹配屏幕
		FrameLayout.LayoutParams btnLytp = new FrameLayout.LayoutParams(
				mScreenWidth, mScreenHeight);
		btnLytp.gravity = Gravity.CENTER;
		mRootLayout.setLayoutParams(btnLytp);
		
		mPosterImage = (RotateImageView) mRootLayout
				.findViewById(R.id.imagePaster);
		mClosePaster = (ImageView) mRootLayout.findViewById(R.id.closePaster);
		mZoomPaster = (ImageView) mRootLayout.findViewById(R.id.zoomPaster);
		mApplyPaster = (ImageView) mRootLayout.findViewById(R.id.applyPaster);

		mClosePaster.setVisibility(View.GONE);
		mZoomPaster.setVisibility(View.GONE);
		mApplyPaster.setVisibility(View.GONE);
		
		mPosterImage.setImageResource(mResourceID);
		
		BitmapFactory.Options options=new BitmapFactory.Options();
		//only decoding boundary  
		options.inJustDecodeBounds=true;
		//选择ALPHA_8格式
		options.inPreferredConfig = Bitmap.Config.ALPHA_8;
		BitmapFactory.decodeResource(mActivity.getResources(), mResourceID, options);
		//得到海报的宽和高
		mBitmapW=options.outWidth;
		mBitmapH=options.outHeight;
		
		initPositionAndScale(mPosterImage, mBitmapW, mBitmapH);
		
		//设置触摸监听
		mPosterImage.setOnTouchListener(new MultiPointTouchListener());						
		mPosterImage.setOrientation(orientation, true);
	}
	
	public void initPosterView()
	{
		if(null != mRootLayout)
		{
			mExRootLayout.removeView(mRootLayout);
		}
		// 加载海报布局
		LayoutInflater.from(mActivity).inflate(R.layout.camera_post_image_view, mExRootLayout);
		//获取海报容器
		mRootLayout = (FrameLayout)mExRootLayout.findViewById(R.id.pose_framelayout);
		// The container starts at half the screen in each dimension, centred, so it can be dragged
		// and grown from there.
		FrameLayout.LayoutParams btnLytp = new FrameLayout.LayoutParams(
				mScreenWidth/2, mScreenHeight/2);
		btnLytp.gravity = Gravity.CENTER;
		mRootLayout.setLayoutParams(btnLytp);
		
		mPosterImage = (RotateImageView) mRootLayout
				.findViewById(R.id.imagePaster);
		mClosePaster = (ImageView) mRootLayout.findViewById(R.id.closePaster);
		mZoomPaster = (ImageView) mRootLayout.findViewById(R.id.zoomPaster);
		mApplyPaster = (ImageView) mRootLayout.findViewById(R.id.applyPaster);

		mPosterImage.setImageResource(mResourceID);
		mClosePaster.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {//隐藏并释放添加的海报
				
				// Listeners are detached and every view field is nulled, so any later call that
				// touches these fields will fail until an init method runs again.
				mRootLayout.setOnTouchListener(null);
				mClosePaster.setOnTouchListener(null);
				mApplyPaster.setOnTouchListener(null);
			    mRootLayout.setVisibility(View.INVISIBLE);
				mExRootLayout.removeView(mRootLayout);
				mClosePaster = null;
				mApplyPaster = null;
				mZoomPaster = null;
				mPosterImage = null;
				mRootLayout = null;
			}
		});
		mApplyPaster.setOnClickListener(new View.OnClickListener() {//确认海报，隐藏操作按钮
							@Override
							public void onClick(View arg0) {

								mClosePaster.setVisibility(View.INVISIBLE);
								mZoomPaster.setVisibility(View.INVISIBLE);
								mApplyPaster.setVisibility(View.INVISIBLE);								
								// After applying, the box no longer moves, and only its buttons
								// are hidden.
								mRootLayout.setOnTouchListener(null);
								mClosePaster.setOnTouchListener(null);
								mApplyPaster.setOnTouchListener(null);
							}
						});		
		mRootLayout.setOnTouchListener(new OnTouchMoveListener());
		mZoomPaster.setOnTouchListener(new View.OnTouchListener() {
			int lastX, lastY; // 记录移动的最后的位置

			public boolean onTouch(View v, MotionEvent event) {
				int dx, dy;
				int ea = event.getAction();
				int l, t;
				int widthSpec, heightSpec;

				switch (ea) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Deltas use raw screen coordinates, and lastX and lastY are reset on each
					// move, so each step adds only the motion since the previous event.
					dx = (int) event.getRawX() - lastX;
					dy = (int) event.getRawY() - lastY;

					// The box grows by the drag delta, with at least 1 px per side, and its right
					// and bottom edges stop at the screen edge. With width 540, left 270, dx 400
					// and screen width 1080, 940 is capped to 810.
					l = mRootLayout.getWidth() + dx;
					t = mRootLayout.getHeight() + dy;

					// 避免宽或高小于0
					if (l < 1) {
						l = 1;
					}
					
					if(mRootLayout.getLeft()+ l > mScreenWidth)
						l = mScreenWidth - mRootLayout.getLeft();

					// 避免宽或高小于0
					if (t < 1) {
						t = 1;
					}
					
					
					if(mRootLayout.getTop() + t > mScreenHeight)
						t = mScreenHeight - mRootLayout.getTop();

					
					heightSpec = View.MeasureSpec.makeMeasureSpec(t,
							View.MeasureSpec.EXACTLY);
					widthSpec = View.MeasureSpec.makeMeasureSpec(l,
							View.MeasureSpec.EXACTLY);
					mRootLayout.measure(widthSpec, heightSpec);
					// 设置该view在父view中的位置
					mRootLayout.layout(
							mRootLayout.getLeft(),
							mRootLayout.getTop(),
							mRootLayout.getMeasuredWidth()
									+ mRootLayout.getLeft(),
							mRootLayout.getMeasuredHeight()
									+ mRootLayout.getTop());
					
					
					// The image inside is resized by the same delta with the same limits, so it
					// follows the container.
					l = mPosterImage.getWidth() + dx;
					t = mPosterImage.getHeight() + dy;

					// 避免宽或高小于0
					if (l < 1) {
						l = 1;
					}
					
					if(mPosterImage.getLeft()+ l > mScreenWidth)
						l = mScreenWidth - mPosterImage.getLeft();

					// 避免宽或高小于0
					if (t < 1) {
						t = 1;
					}
					
					
					if(mPosterImage.getTop() + t > mScreenHeight)
						t = mScreenHeight - mPosterImage.getTop();
					
					heightSpec = View.MeasureSpec.makeMeasureSpec(t,
							View.MeasureSpec.EXACTLY);
					widthSpec = View.MeasureSpec.makeMeasureSpec(l,
							View.MeasureSpec.EXACTLY);
					mPosterImage.measure(widthSpec, heightSpec);
					// 设置该view在父view中的位置
					mPosterImage.layout(mPosterImage.getLeft(), mPosterImage.getTop(),mPosterImage.getMeasuredWidth()
									+ mPosterImage.getLeft(),mPosterImage.getMeasuredHeight()
									+ mPosterImage.getTop());
					


					lastX = (int) event.getRawX(); // 再将当前坐标设为旧坐标
					lastY = (int) event.getRawY();
					break;
				}
				return true;
			}
		});
		
	}
	
	
	public void changeOrientation()
	{
		//变化屏幕后重新设置大小
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		
		// Cached sizes are refreshed from the current display metrics, so the clamps in the touch
		// listeners follow the new orientation.
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
			
	    // 保持海报大小匹配屏幕
		FrameLayout.LayoutParams btnLytp = new FrameLayout.LayoutParams(
				mScreenWidth, mScreenHeight);
		btnLytp.gravity = Gravity.CENTER;
		mRootLayout.setLayoutParams(btnLytp);
		
		//同时改变海报的位置和信息，这个方法可以修改位置但是不会改变图片本身的大小
		float[] values = new float[9];
		Matrix tempA = mPosterImage.getImageMatrix();
		tempA.getValues(values);
		
		//得到初始位置的偏移
		float dy = values[Matrix.MTRANS_Y];
		// The translation is mirrored: postTranslate adds dy - dx, which swaps the x and y offsets
		// and then shifts them by a quarter of the width–height difference k. Going to 1920x1080
		// with tx 30 and ty 1344, k is 210, so tx becomes 1554 and ty becomes -180.
		float dx = values[Matrix.MTRANS_X];
		
		if(mScreenWidth > mScreenHeight)  //横向屏幕海报的位置是根据xy坐标都相反算的
		{		
			tempA.postTranslate(dy - dx + (mScreenWidth - mScreenHeight)/4.0f, dx - dy + (mScreenHeight - mScreenWidth)/4.0f);
		}else
		{	
			tempA.postTranslate(dy - dx + (mScreenHeight - mScreenWidth)/4.0f, dx - dy + (mScreenWidth - mScreenHeight)/4.0f);
		}
		
		mPosterImage.setImageMatrix(tempA);
	}
	
	public void updateOrientation(int orientation, boolean animation) 
	{
		mPosterImage.setOrientation(orientation, animation);
	}
	
	/***
	* 初始化图片的位置信息和缩放比例
	* @param v 该view为带触摸监听的原帧布局或ImageView
	* @param width 原图片宽
	* @param height 原图片高
	*/
	private void initPositionAndScale(View v, int width, int height) {
		// 通过mCurrentMatrix对ImageView进行缩放
		ImageView view = (ImageView) v;
		//为了使retate之后不失真最好pose 的png图片为正方形
		Matrix mCurrentMatrix = new Matrix();
		mCurrentMatrix.set(view.getImageMatrix());
		int posterLongSide, screenLongSide;
		if(mScreenWidth > mScreenHeight)
		{
			screenLongSide = mScreenWidth;
		}else
		{
			screenLongSide = mScreenHeight;
		}
		if(width > height)
		{
			posterLongSide = width;
		}else
		{
			posterLongSide = height;
		}
		// 海报初始时长边约为屏幕长边的六分之一，缩放比例不小于0.25
		mScale = (float)screenLongSide/((float)posterLongSide*6);
		
		
		mScale = Math.max(mScale,0.25f);
	    mCurrentMatrix.postScale(mScale, mScale);
		// x y 坐标出是左上角的点出现在的点Matrix相当于对坐标做了一次变换
		if(mScreenWidth <= mScreenHeight)
		{				
		    mCurrentMatrix.postTranslate(30.0f,mScreenHeight*70/100);	
		}else
		{				

		    mCurrentMatrix.postTranslate(mScreenWidth*70/100,mScreenHeight*36/50);
		}
		view.setImageMatrix(mCurrentMatrix);
	}
	    

    // 拖动和缩放
	private class MultiPointTouchListener implements View.OnTouchListener {

		/**
		 * A gesture is in DRAG after the first finger goes down, in ZOOM once a second finger
		 * lands more than 10 px away, and back in NONE when any finger lifts.
		 */
		static final int NONE = 0;
		static final int DRAG = 1;
		static final int ZOOM = 2;
		Matrix matrix = new Matrix();
		Matrix savedMatrix = new Matrix();
		// 设置最大最小缩放值
		float mMaxScale = 1.5f;
		float mMinScale = 0.1f;

		int mode = NONE;
		// 起始点
		PointF start = new PointF();
		// 两触点的中点
		PointF mid = new PointF();
		// 两触点距离
		float oldDist = 1f;

		public boolean onTouch(View v, MotionEvent event) {

			ImageView view = (ImageView) v;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// 主点按下
			case MotionEvent.ACTION_DOWN:
				// The view's current matrix is captured at touch-down, and every move is applied
				// to savedMatrix, so drag offsets are measured from the down point rather than
				// accumulated step by step.
				matrix.set(view.getImageMatrix());
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());

				// 设置拖拉模式
				mode = DRAG;
				break;
			// 副点按下
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// 如果连续两点距离大于10，则判定为多点模式
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// After lifting one of two fingers, the mode stays NONE, so neither dragging nor
				// zooming resumes until a new ACTION_DOWN.
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					matrix.set(savedMatrix);
					float[] values = new float[9];
					matrix.getValues(values);
					// 进行平移
					float dy = event.getY() - start.y;
					float dx = event.getX() - start.x;
					
					matrix.postTranslate(dx, dy);
				} else if (mode == ZOOM) {
					float newDist = spacing(event);
					
					// The ratio is taken against the distance at the second touch-down and applied
					// around the midpoint saved then, so zoom is relative to the gesture's start.
					if (newDist > 10f) {					
						matrix.set(savedMatrix);
						// 计算伸缩量
						float scale = newDist / oldDist;	
						// 对图片进行缩放
						float[] values = new float[9];
						matrix.getValues(values);
						scale = checkMaxScale(scale, values);
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;
			}
			view.setImageMatrix(matrix);

			return true;
		}

		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		/**
		 * Clamps the resulting total x scale to between 0.1 and 1.5. At current scale 1.0 with a
		 * ratio of 2, 2.0 exceeds 1.5, so the factor becomes 1.5.
		 */
		private float checkMaxScale(float scale, float[] values) {
			if ((scale * values[Matrix.MSCALE_X]) > mMaxScale) {
				scale = mMaxScale / values[Matrix.MSCALE_X];
			} else if ((scale * values[Matrix.MSCALE_X]) < mMinScale) {
				scale = mMinScale / values[Matrix.MSCALE_X];
			}
			return scale;
		}

		/**
		 * Returns 0 when the move would push the top past the screen height minus 100, or above
		 * minus the scaled bitmap height plus 50; otherwise it returns dy unchanged.
		 */
		private float checkDyBounds(float[] values, float dy) {
			if ((values[Matrix.MTRANS_Y] + dy) > (mScreenHeight - 100)) {
				dy = 0;
			} else if ((values[Matrix.MTRANS_Y] + dy) < -(values[Matrix.MSCALE_Y]
					* mBitmapH - 50)) {
				dy = 0;
			}
			return dy;
		}

		/**
		 * Same rule horizontally: the limits are the screen width minus 150 and minus the scaled
		 * bitmap width.
		 */
		private float checkDxBounds(float[] values, float dx) {
			if ((values[Matrix.MTRANS_X] + dx) > (mScreenWidth - 150)) {
				dx = 0;
			} else if ((values[Matrix.MTRANS_X] + dx) < -(values[Matrix.MSCALE_X]
					* mBitmapW )) {
				dx = 0;
			}
			return dx;
		}
	}

	private class OnTouchMoveListener implements View.OnTouchListener {
		int lastX, lastY; // 记录移动的最后的位置

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int ea = event.getAction();
			int l;
			int t;
			int r;
			int b;
			int dx;
			int dy;
			switch (ea) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Raw coordinates are used because the view itself moves, so view-relative
				// coordinates would shift under the finger.
				dx = (int) event.getRawX() - lastX;
				dy = (int) event.getRawY() - lastY;
				
				l = v.getLeft() + dx;
				t = v.getTop() + dy;
				r = v.getRight() + dx;
				b = v.getBottom() + dy;
							
				// Each edge clamp keeps the size and moves the opposite edge with it. With left 10
				// and dx -30, l becomes 0 and r becomes the width.
				if(l < 0)
				{
					l = 0;
					r = l + v.getWidth();
				}
				
				if(r>mScreenWidth)
				{
					r =	mScreenWidth;
					l = r - v.getWidth();
				}
				
				if(t < 0)
				{
					t = 0;
					b = t + v.getHeight();
				}
				
				if(b>mScreenHeight)
				{
					b = mScreenHeight;
					t = b - v.getHeight();
				}
				

				// 移动到限制在屏幕内的新位置
				v.layout(l, t, r, b);

				lastX = (int) event.getRawX(); // 再将当前坐标设为旧坐标
				lastY = (int) event.getRawY();
				
				// The last raw touch point is published for callers reading mPasterX and mPasterY.
				mPasterX = (int) event.getRawX(); 
				mPasterY = (int) event.getRawY();
				break;
			}
			return true;
		}
	}	
}
