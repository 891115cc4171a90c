/*
 * Wraps one concrete camera controller, chosen at construction, behind the Lifecycle contract and
 * relays its open, release and failure events to the caller's callbacks. The module hands itself
 * to the controller as its callback target, so every event passes through here and is dropped when
 * no outer callbacks were given. Focus control and orientation changes reach the controller
 * through casts.
 */
package com.evvivo.common.camera.internal;

import android.content.Context;
import android.os.Build;

import com.evvivo.common.Lifecycle;
import com.evvivo.common.orientation.internal.OrientationListener;
import com.evvivo.common.startup.CameraStartupConfig;

/**
 * @exclude
 */
public class CameraModule implements Lifecycle, CameraCallbacks, OrientationListener {

    public static final String CAMERA_NAME = "camera";

    private CameraController implementation;
    private CameraCallbacks callbacks;
    /**
     * Records only what start, stop and release last asked for; isRunning reports this flag, not
     * whether the controller really opened.
     */
    private State state = State.STOPPED;

    public CameraModule(Context context, CameraCallbacks callbacks, CameraStartupConfig config, int cameraControlMethod) {
        // DeviceCamera2 is used only on API 22 or later and only when the startup config enables
        // camera2; every other case gets DeviceCamera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && config.isCamera2Enabled()) {
            implementation = new DeviceCamera2(context, config, this, cameraControlMethod);
        } else {
            implementation = new DeviceCamera(context, config, this, cameraControlMethod);
        }

        this.callbacks = callbacks;
    }

    /**
     * Hands the engine to the camera implementation, which creates its native sink on it.
     */
    public long initNative(long applicationEnginePtr) {
        return implementation.initNative(applicationEnginePtr);
    }

    @Override
    public long adjustTimestamp(long timestamp) {
        return implementation.adjustTimestamp(timestamp);
    }

    @Override
    public boolean start() {
        // The flag becomes STARTED before startCamera runs and stays so even when that call
        // returns false.
        state = State.STARTED;
        return implementation.startCamera();
    }

    @Override
    public boolean isRunning() {
        return state == State.STARTED;
    }

    @Override
    public void stop() {
        state = State.STOPPED;
        implementation.stopCamera();
    }

    @Override
    public void release() {
        state = State.STOPPED;
        implementation.destroy();
    }

    /**
     * A cast rather than a stored type: the controller in use must also implement
     * CameraFocusControl, or this throws ClassCastException.
     */
    public final CameraFocusControl getCameraInterface() {
        return (CameraFocusControl) implementation;
    }

    @Override
    public void onCameraOpen() {
        if (null != callbacks) {
            callbacks.onCameraOpen();
        }
    }

    @Override
    public void onCameraReleased() {
        if (null != callbacks) {
            callbacks.onCameraReleased();
        }
    }

    @Override
    public void onCameraOpenFailure() {
        if (null != callbacks) {
            callbacks.onCameraOpenFailure();
        }
    }

    /**
     * Same cast pattern: the controller must implement OrientationListener for the change to be
     * delivered.
     */
    @Override
    public void onOrientationChanged(int newOrientation) {
        ((OrientationListener)implementation).onOrientationChanged(newOrientation);
    }
}
