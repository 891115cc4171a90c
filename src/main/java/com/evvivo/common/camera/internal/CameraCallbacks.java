/*
 * Camera events a module reports upward: open, released and open failure.
 */
package com.evvivo.common.camera.internal;

public interface CameraCallbacks {
    void onCameraOpen();
    void onCameraReleased();
    void onCameraOpenFailure();
}
