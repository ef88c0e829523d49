package com.valrador.camera3d.vrmode.gyroutils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports from the accelerometer how the phone is turned and whether it stands upright.
 * onOrientationChanged gets degrees clockwise from natural portrait (0 upright, 90 turned on its
 * right side, 270 on its left side: the landscape the VR screens use), only when the value
 * changes; while the phone lies nearly flat there is no such angle and nothing is reported.
 * isVertical is told on every reading whether the screen stands within VERTICAL_DEGREES of
 * upright, as in a headset held level.
 */
public abstract class NewOrientationEventListener implements SensorEventListener {

    public static final int VERTICAL_DEGREES = 20;

    private final SensorManager mSensorManager;
    private boolean mEnabled = false;
    private int mLastOrientation = -1;

    public NewOrientationEventListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public abstract void onOrientationChanged(int orientation);

    public abstract void isVertical(boolean flag);

    /** Starts listening; calling it again while enabled does nothing. */
    public void enable() {
        if (mEnabled) {
            return;
        }
        Sensor acc = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (acc != null) {
            mSensorManager.registerListener(this, acc, SensorManager.SENSOR_DELAY_NORMAL);
            mEnabled = true;
        }
    }

    public void disable() {
        if (mEnabled) {
            mSensorManager.unregisterListener(this);
            mEnabled = false;
        }
    }

    /** Degrees 0..359 for gravity (x, y, z) on the device axes, or -1 while it lies nearly flat. */
    static int orientationOf(float x, float y, float z) {
        float inPlane = x * x + y * y;
        // Flat when the screen is tilted more than about 60° from upright (z dominates).
        if (inPlane * 4 < z * z) {
            return -1;
        }
        int orientation = 90 - Math.round((float) Math.toDegrees(Math.atan2(y, -x)));
        return ((orientation % 360) + 360) % 360;
    }

    static boolean isUpright(float x, float y, float z) {
        double inPlane = Math.sqrt(x * x + y * y);
        return Math.abs(Math.toDegrees(Math.atan2(z, inPlane))) <= VERTICAL_DEGREES;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        int orientation = orientationOf(x, y, z);
        if (orientation != -1 && orientation != mLastOrientation) {
            mLastOrientation = orientation;
            onOrientationChanged(orientation);
        }
        isVertical(isUpright(x, y, z));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
