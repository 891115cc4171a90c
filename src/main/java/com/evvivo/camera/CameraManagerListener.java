/*
 * Callbacks reporting that the camera opened, was released, or failed to open.
 */
package com.evvivo.camera;

/**
 * @exclude
 */
public interface CameraManagerListener {
    void onCameraOpen();
    void onCameraReleased();
    void onCameraOpenFailure();
}
