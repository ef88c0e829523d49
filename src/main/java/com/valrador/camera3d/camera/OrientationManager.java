package com.valrador.camera3d.camera;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held, from the orientation sensor, whatever orientation the screen is
 * locked to. Until the sensor reports, the screen's own orientation is taken.
 */
public class OrientationManager {
    /** Degrees from upright within which a reading counts as that posture. */
    private static final int TOLERANCE = 45;

    private final Activity mActivity;
    private final OrientationEventListener mListener;
    private volatile int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    public OrientationManager(Activity activity) {
        mActivity = activity;
        mListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                mOrientation = orientation;
            }
        };
    }

    /**
     * True while the device is held sideways (sensor angle near 90 or 270). Listening starts
     * again here after unlockOrientation, as the fragment asks on every resume.
     */
    public boolean isLandScape() {
        mListener.enable();
        int orientation = mOrientation;
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return Math.abs(orientation - 90) < TOLERANCE || Math.abs(orientation - 270) < TOLERANCE;
    }

    /** Lets the screen follow the device again and stops listening to the sensor. */
    public void unlockOrientation() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mListener.disable();
    }
}
