package com.evvivo.common.camera.internal;

/**
 * What CameraModule runs on its camera implementation.
 */
interface CameraController {

    /**
     * Creates the native camera sink on the given engine and returns its pointer.
     */
    long initNative(long applicationEnginePtr);

    /**
     * Returns whether the camera was opened by the time the call returns.
     */
    boolean startCamera();

    void stopCamera();

    void destroy();

    /**
     * Both implementations stamp frames in their own time base already.
     */
    default long adjustTimestamp(long timestamp) {
        return timestamp;
    }
}
