package com.valrador.camera3d.vrmode.gyroutils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Smooths the gyroscope for head-driven views. Each reading (rad/s about the device's x, y and z
 * axes) goes through a low-pass filter, and a filtered rate under NOISE_RAD_S counts as 0, so a
 * head held still does not drift. The listener gets the filtered rates, their running sum over
 * time (the angle turned since onResume, in radians) and whether the head is raised, read from
 * gravity: with the phone in the glasses its screen then faces down.
 */
public class FilteredOrientationTracker implements SensorEventListener {

    public interface Listener {
        void onUpdate(float[] aGyro, float[] aGyroSum, boolean headUp);
    }

    /** Weight of a new reading in the low-pass filter. */
    static final float ALPHA = 0.3f;
    static final float NOISE_RAD_S = 0.02f;
    /** Gravity along -z past half of g: the screen faces down, the head is tilted up past 30°. */
    static final float HEAD_UP_Z = -SensorManager.GRAVITY_EARTH * 0.5f;

    private final SensorManager mSensorManager;
    private final Listener mListener;
    private final float[] mGyro = new float[3];
    private final float[] mGyroSum = new float[3];
    private final float[] mGravity = new float[3];
    private long mLastTimestamp = 0;

    public FilteredOrientationTracker(Context context, Listener listener) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mListener = listener;
    }

    public void onResume() {
        mLastTimestamp = 0;
        for (int i = 0; i < 3; i++) {
            mGyro[i] = 0;
            mGyroSum[i] = 0;
        }
        Sensor gyro = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        Sensor acc = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (gyro != null) {
            mSensorManager.registerListener(this, gyro, SensorManager.SENSOR_DELAY_GAME);
        }
        if (acc != null) {
            mSensorManager.registerListener(this, acc, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void onPause() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, mGravity, 0, 3);
            return;
        }
        if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            return;
        }
        // Timestamps are in nanoseconds; the first reading has no interval to integrate over.
        float dt = mLastTimestamp == 0 ? 0 : (event.timestamp - mLastTimestamp) / 1e9f;
        mLastTimestamp = event.timestamp;
        float[] rates = new float[3];
        for (int i = 0; i < 3; i++) {
            mGyro[i] += ALPHA * (event.values[i] - mGyro[i]);
            rates[i] = Math.abs(mGyro[i]) < NOISE_RAD_S ? 0 : mGyro[i];
            mGyroSum[i] += rates[i] * dt;
        }
        mListener.onUpdate(rates, mGyroSum.clone(), mGravity[2] < HEAD_UP_Z);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
