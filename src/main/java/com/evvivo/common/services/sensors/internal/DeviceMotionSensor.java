/*
 * Wraps the system rotation vector sensor as a Lifecycle service. start registers this object with
 * SensorManager at game rate and stop unregisters it. Each reading and accuracy change is
 * forwarded to the listener given at construction. state records whether start got past the sensor
 * check, and isRunning reports that state.
 */
package com.evvivo.common.services.sensors.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.evvivo.common.Lifecycle;

/**
 * The "device_motion" service: while started, it listens to the device's rotation sensor and hands
 * each reading to its listener.
 */
public class DeviceMotionSensor implements Lifecycle, SensorEventListener {

    private final SensorManager sensorManager;
    /**
     * Null means the readings go nowhere.
     */
    private final SensorEventListener listener;
    private State state = State.STOPPED;

    public DeviceMotionSensor(Context context, SensorEventListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    /**
     * Sensor timestamps pass through unchanged.
     */
    @Override
    public long adjustTimestamp(long timestamp) {
        return timestamp;
    }

    /**
     * Returns false when the device has no rotation sensor.
     */
    @Override
    public boolean start() {
        // getDefaultSensor returns null on devices that lack this sensor, and the state then stays
        // STOPPED.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor == null) {
            return false;
        }
        state = State.STARTED;
        // The result is whatever registerListener reports.
        return sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public boolean isRunning() {
        return state == State.STARTED;
    }

    @Override
    public void stop() {
        // Unregistering by listener alone removes this object from every sensor, so it also works
        // when start never registered it.
        state = State.STOPPED;
        sensorManager.unregisterListener(this);
    }

    @Override
    public void release() {
        // The registration is all this service holds, so releasing it means stopping it.
        stop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener != null) {
            listener.onSensorChanged(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (listener != null) {
            listener.onAccuracyChanged(sensor, accuracy);
        }
    }
}
