/*
 * Moves a menu bar and a control bar to opposite horizontal edges as the display rotation changes.
 * Each constructor records the configuration orientation, and onFinishInflate finds both bars by
 * id. On first attach a starting rotation is set, and rotateIfNeeded runs; it runs again on every
 * configuration change. rotateIfNeeded compares the current display rotation with the last one it
 * handled: at 90 degrees the menu bar goes left and the control bar right, and at 270 the reverse.
 * Both bars must be children with those ids for those two rotations.
 */
package com.valrador.camera3d.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.CameraUtil;
import com.valrador.vrcamera.R;

public class CameraControl extends RelativeLayout {
    private static final String TAG = "CameraControl";
    private static final int UNKNOWN_ORIENTATION = -1;
    private int mInitialOrientation;
    /**
     * Last display rotation in degrees that rotateIfNeeded handled; while it is -1, rotateIfNeeded
     * does nothing.
     */
    private int mPrevRotation = UNKNOWN_ORIENTATION;
    private boolean mIsDefaultToPortrait = false;
    View mMenuBar;
    View mControlBar;
    
	public CameraControl(Context context) {
        super(context);
        init();
    }

    public CameraControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        // Read once at construction and used only on first attach.
        mInitialOrientation = getResources().getConfiguration().orientation;
        CamLog.w(TAG, "init mInitialOrientation:" + mInitialOrientation);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mMenuBar = findViewById(R.id.menu_bar);
        mControlBar = findViewById(R.id.control_bar);
    }	
    
	@Override  
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
		CamLog.w(TAG, "onConfigurationChanged");
		rotateIfNeeded();
    } 	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only the first attach runs this block, because afterwards mPrevRotation is never -1.
		if (mPrevRotation == UNKNOWN_ORIENTATION) {
			mIsDefaultToPortrait = CameraUtil.isDefaultToPortrait((Activity) getContext());
			if (mIsDefaultToPortrait) {
				mPrevRotation = mInitialOrientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 180;
			} else {
				mPrevRotation = mInitialOrientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 270;
			}
			// The rotation picked above reaches only this log, since the next line replaces it
			// with 0 as the baseline for rotateIfNeeded.
			CamLog.w(TAG, "onAttachedToWindow mPrevRotation:" + mPrevRotation);
			mPrevRotation = 0; //rotate control_bar if needed
			rotateIfNeeded();
		}
	}	
	
	/**
	 * rotate control bar if need
	 */
	private void rotateIfNeeded() {
		CamLog.w(TAG, "rotateIfNeeded mPrevRotation:" + mPrevRotation);
		if (mPrevRotation != UNKNOWN_ORIENTATION) {
			int rotation = CameraUtil.getDisplayRotation((Activity) getContext());
			CamLog.w(TAG, "rotateIfNeeded rotation:" + rotation);
			// Adding 360 keeps the dividend non-negative for Java's %: prev 270, now 90 gives
			// (90-270+360)%360 = 180; prev 0, now 270 gives 270.
			final int rotateAngle = (rotation - mPrevRotation + 360) % 360;
	        
			// An unchanged rotation leaves both bars' rules untouched.
			if (rotateAngle != 0) {
				if (rotateAngle == 180) {
					mPrevRotation = rotation;
				}
				
				// Rotations 0 and 180 match neither branch, so the bars keep their current rules
				// while mPrevRotation is still updated.
				if (rotation == 90) {
					// Update the position and orientation of the menu bar 
	                RelativeLayout.LayoutParams menu_params = (RelativeLayout.LayoutParams) mMenuBar
	                        .getLayoutParams();
	                // Adding one side and removing the other leaves exactly one horizontal
	                // alignment rule, and setLayoutParams triggers the relayout.
	                menu_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	                menu_params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	                mMenuBar.setLayoutParams(menu_params);
	                
	                // Update the position and orientation of the control bar
	                RelativeLayout.LayoutParams control_params = (RelativeLayout.LayoutParams) mControlBar
	                        .getLayoutParams();
	                control_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	                control_params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
	                mControlBar.setLayoutParams(control_params);
	                
				} else if (rotation == 270) {
					 // Update the position and orientation of the menu bar 
	                RelativeLayout.LayoutParams menu_params = (RelativeLayout.LayoutParams) mMenuBar
	                        .getLayoutParams();
	                menu_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	                menu_params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
	                mMenuBar.setLayoutParams(menu_params);
	                
	                // Update the position and orientation of the control bar
	                RelativeLayout.LayoutParams control_params = (RelativeLayout.LayoutParams) mControlBar
	                        .getLayoutParams();
	                control_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	                control_params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	                mControlBar.setLayoutParams(control_params);
				}
				
				mPrevRotation = rotation;  
			}					
		}
	}
	
    /**
     * Example: current 270, prev 0 gives (270+90)%360 = 0, which equals prev, so the result is
     * true.
     */
    public static boolean isClockWiseRotation(int prevRotation, int currentRotation) {
        return prevRotation == ((currentRotation + 90) % 360);
    }
}
