/*
 * Turns accelerometer readings into one onShake call: a burst of motion followed by more than half
 * a second of stillness. A single shared instance registers in start and unregisters in stop.
 * Between events, onSensorChanged keeps the previous reading, a phase and an armed flag, and reset
 * clears them.
 */
package com.zenvavia.aiwriter.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Calendar;

public class ShakeDetector implements SensorEventListener {
    private static ShakeDetector instance = null;
    private ShakeListener listener;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private int lastX;
    private int lastY;
    private int lastZ;
    Calendar calendar;
    private long lastShakeTime = 0L;
    private int shakeCount = 1;
    boolean locked = false;
    boolean armed = false;
    boolean listening = false;
    /**
     * 0 means no reading since reset, 1 means the last reading was still, and 2 means the last
     * reading moved.
     */
    private int phase = 0;
    private ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }
    /**
     * The first caller's context supplies the sensor service; contexts passed later are ignored.
     */
    public static ShakeDetector getInstance(Context context) {
        if (instance == null) {
            instance = new ShakeDetector(context);
        }
        return instance;
    }
    public void start() {
        // Clearing first keeps a previous session's readings or armed flag from firing a shake.
        reset();
        listening = true;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }
    public void stop() {
        sensorManager.unregisterListener(this, accelerometer);
        listening = false;
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null) return;

        // While locked is set, every event resets, so detection starts fresh once it is cleared.
        if (locked) {
            reset();
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            int x = (int)event.values[0];
            int y = (int)event.values[1];
            int z = (int)event.values[2];
            calendar = Calendar.getInstance();
            long stamp = calendar.getTimeInMillis();

            // The first reading after a reset has nothing to compare against, so it only stores
            // its values and the zeroed last values are never used.
            if (phase == 0) {
                lastShakeTime = stamp;
                phase = 1;
            } else {
                int deltaX = Math.abs(lastX - x);
                int deltaY = Math.abs(lastY - y);
                int deltaZ = Math.abs(lastZ - z);
                // Readings are truncated to whole units first: going from (0, 9, 0) to (1, 9, 1)
                // gives sqrt(2) ≈ 1.41, which counts as motion, while a change of 1 on one axis
                // gives 1.0, which does not.
                double magnitude = Math.sqrt(deltaX * deltaX + deltaY * deltaY
                        + deltaZ * deltaZ);
                double MIN_MAGNITUDE = 1.4;
                if (magnitude > MIN_MAGNITUDE) {
                    phase = 2;
                } else {
                    if (phase == 2) {
                        lastShakeTime = stamp;
                        armed = true;
                    }
                    final long MAX_INTERVAL = 500L;

                    // Example: motion ends with a still reading at 1000 ms, and still readings
                    // follow at 1300 and 1600 ms; only the one at 1600 fires. Clearing armed makes
                    // one burst fire once.
                    if (armed && (stamp - lastShakeTime > MAX_INTERVAL) && !locked) {
                        armed = false;
                        if (listener != null) {
                            listener.onShake();
                        }
                    }
                    phase = 1;
                }
            }
            lastX = x;
            lastY = y;
            lastZ = z;
        }

    }
    private void reset() {
        phase = 0;
        armed = false;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }
    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }
    public interface ShakeListener {
        void onShake();
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
