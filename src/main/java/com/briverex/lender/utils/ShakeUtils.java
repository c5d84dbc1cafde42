/*
 * Turns accelerometer readings into shake callbacks. The constructor fetches the SensorManager,
 * onResume registers this object for the default accelerometer, and onPause unregisters it.
 * Between those calls, onSensorChanged calls the listener at most once per second. lastShakeTime
 * is the only state carried from one event to the next.
 */
package com.briverex.lender.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：加速度超过阈值时回调onShake。onResume开始监听，onPause停止。
 */
public class ShakeUtils implements SensorEventListener {

    /**
     * Acceleration (m/s²) on one axis that counts as a shake; gravity alone gives 9.8.
     */
    private static final float SHAKE_THRESHOLD = 17;
    /**
     * One shake sends many sensor events; they count once within this time (ms).
     */
    private static final long SHAKE_INTERVAL = 1000;

    private SensorManager   sensorManager;
    private OnShakeListener onShakeListener;
    /**
     * Starts at 0, so the first strong reading always passes the interval check, because the
     * current time is far above 1000 ms.
     */
    private long            lastShakeTime;

    public ShakeUtils(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    public void onResume() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onPause() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the accelerometer is registered.
        float[] values = event.values;
        // Each axis is checked on its own and sign is ignored. A phone lying flat reads about 9.8
        // on z and stays below 17, while a jerk giving x = -18 counts.
        if (Math.abs(values[0]) > SHAKE_THRESHOLD || Math.abs(values[1]) > SHAKE_THRESHOLD
                || Math.abs(values[2]) > SHAKE_THRESHOLD) {
            long now = System.currentTimeMillis();
            // A reading 600 ms after the last counted shake gives 600, which is not above 1000, so
            // it is dropped.
            if (now - lastShakeTime > SHAKE_INTERVAL && onShakeListener != null) {
                // The timestamp moves only when a listener was called, so a shake with no listener
                // set does not start the quiet period.
                lastShakeTime = now;
                onShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
