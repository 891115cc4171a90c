/*
 * Defines the camera controls an app gets from the SDK: torch, lens position, focus mode and
 * manual focus distance, zoom, an open/release listener and a target texture id, with setters
 * paired to getters.
 */
package com.evvivo.camera;

import com.evvivo.common.camera.CameraSettings;

public interface CameraManager {

    void enableCameraFlashLight();
    void disableCameraFlashLight();

    void setCameraPosition(CameraSettings.CameraPosition cameraPosition);
    CameraSettings.CameraPosition getCameraPosition();

    void setFocusMode(CameraSettings.CameraFocusMode cameraFocusMode);
    CameraSettings.CameraFocusMode getFocusMode();

    boolean isManualFocusAvailable();
    void setManualFocusDistance(float distance);
    float getManualFocusDistance();

    void setZoomLevel(float zoomLevel);
    float getCurrentZoomLevel();
    float getMaxZoomLevel();

    boolean isCameraFlashLightEnabled();

    void setListener(CameraManagerListener listener);
    CameraManagerListener getListener();

    void setTextureId(int textureId);
}
