/*
 * Counts shakes from the accelerometer and reports each new count to an ICounterListener. The
 * constructor fetches the sensor services on the UI thread. start registers this object for
 * accelerometer events, and onSensorChanged counts readings whose total acceleration exceeds
 * difficulty in g, at most once per 250 ms. stop unregisters it and resets the count to zero.
 */
package com.norrivex;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.Log;

public class SensorCounter implements SensorEventListener {
    private final static String TAG = "SensorCounter";

    private Activity mContext;
    private ICounterListener mListener;
    private int count = 0;
    /**
     * Shake threshold in g, compared against the acceleration magnitude in onSensorChanged.
     */
    private double difficulty = 3.0;
    private boolean isVibrationEnabled = false;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Vibrator vibrator;

    private float mAccelerometerMaxRange;
    /**
     * Time of the last counted shake; it starts at 0, so the first qualifying reading always
     * counts.
     */
    private long mShakeTimestamp;

    private SensorCounter(Activity activity, ICounterListener listener) {
        mContext = activity;
        mListener = listener;
        // The sensor fields stay null until this runnable has run on the UI thread.
        mContext.runOnUiThread(() -> {
            mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
                mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                // Length of a vector with every axis at maximum range, which is range times
                // sqrt(3); a range of 19.6 gives about 33.9.
                mAccelerometerMaxRange = (float) Math.sqrt(mAccelerometer.getMaximumRange() * mAccelerometer.getMaximumRange() +
                        mAccelerometer.getMaximumRange() * mAccelerometer.getMaximumRange() +
                        mAccelerometer.getMaximumRange() * mAccelerometer.getMaximumRange());
                Log.d(TAG, "CounterEngine: have sensor max range in g! AccelometerMaxRange: " + mAccelerometerMaxRange);
            } else {
                Log.e(TAG, "CounterEngine: no sensor");
            }
        });
    }

    public interface ICounterListener {
        void onCountChange(int count);
    }

    public static SensorCounter getCounter(Activity activity, ICounterListener listener) {
        return new SensorCounter(activity, listener);
    }

    private void vibrate() {
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Get acceleration in g
        x = x / SensorManager.GRAVITY_EARTH;
        y = y / SensorManager.GRAVITY_EARTH;
        z = z / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(x * x + y * y + z * z);
        if (gForce > difficulty) {

            long now = System.currentTimeMillis();

            // Debounce: after a shake counted at 1000 ms, a reading at 1200 ms is ignored and one
            // at 1250 ms counts. Ignored readings do not move the timestamp.
            if (mShakeTimestamp + 250 > now) {
                return;
            }

            mShakeTimestamp = now;

            count++;

            if (isVibrationEnabled)
                vibrate();

            mListener.onCountChange(count);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void restartCount() {
        count = 0;
        mListener.onCountChange(count);
    }

    public void setDifficulty(float difficulty) {
        this.difficulty = difficulty;
        Log.i(TAG, "setDifficulty: " + this.difficulty);
    }

    public void setVibrate(boolean isVibrate) {
        this.isVibrationEnabled = isVibrate;
        Log.i(TAG, "setVibrate: " + isVibrationEnabled);
    }

    public void start() {
        mContext.runOnUiThread(() -> {
            // Registration is skipped if the constructor's runnable has not yet set the sensor
            // manager.
            if (mSensorManager != null) {
                mSensorManager.registerListener(this, this.mAccelerometer, SensorManager.SENSOR_DELAY_UI);
                Log.i(TAG, "start: register sensor");
            }
        });
    }

    public void stop() {
        mContext.runOnUiThread(() -> {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this);
            }
            // Stopping also resets the count and notifies the listener with 0.
            restartCount();
        });
    }

}
