/*
 * Draws a dot bitmap on a circle inside an image view, placed by the device's orientation angle.
 * An OrientationEventListener is created and enabled on attach, and it is disabled on detach. Each
 * reading stores the angle and invalidates, so onDraw recomputes the dot's position. The dot is
 * drawn before super.onDraw, so the view's own image paints over it.
 */
package com.valrador.camera3d.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.widget.ImageView;

import com.valrador.vrcamera.R;

public class RotateMobileView extends ImageView {
	private final Context context;
	private final Paint paint;
	OrientationEventListener mOrientationListener;
	/**
	 * Latest angle in degrees from the orientation listener; 0 until the first reading arrives.
	 */
	int currentOrientation;
		
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Redraw the dot whenever the device orientation changes
		mOrientationListener = new OrientationEventListener(context, 
		        SensorManager.SENSOR_DELAY_GAME) {
		        @Override   
		        public void onOrientationChanged(int orientation) {  		        	
		        	currentOrientation = orientation;		
		            invalidate();
		        }
		 };
		mOrientationListener.enable();
	}
	
	
	public RotateMobileView(Context context) {
        super(context);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
   }	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops sensor updates; the listener exists because attach always runs before detach.
		mOrientationListener.disable();
	}
	
	
	public RotateMobileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {		
		
		int widthPx = getWidth();
		// 45 px in from the half width: a 300 px wide view gives radius 105.
		int radiusPx = (widthPx / 2)-45;		
		// The dot is decoded from resources again on every draw.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot);
		
		// Gives the dot's top-left corner in [0, 2r]: angle 0 gives (2r, r), so with r = 105 that
		// is (210, 105); angle 90 gives (r, 0).
		int x1 = new Double(radiusPx*(Math.sin(Math.toRadians(90+currentOrientation))+1)).intValue();
		int y1 = new Double(radiusPx*(Math.cos(Math.toRadians(90+currentOrientation))+1)).intValue();		
		canvas.drawBitmap(bitmap, x1, y1, paint);
		// Called after the dot, so the image view's drawable is painted on top of it.
		super.onDraw(canvas);
	}
}
