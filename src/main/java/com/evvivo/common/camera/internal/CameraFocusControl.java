/*
 * Lets a caller read and change the torch, zoom, camera position, focus mode and manual focus
 * distance of whichever camera implementation is running, and hand it a texture id. Most setters
 * pair with a getter, and the available choices come back as string arrays.
 */
package com.evvivo.common.camera.internal;

import com.evvivo.common.camera.CameraSettings;

/**
 * Camera controls that CameraManagerImpl drives on the running camera implementation.
 */
public interface CameraFocusControl {

    void setTorch(boolean showTorch);

    boolean isTorchOn();

    void setZoom(float zoom);

    float getZoom();

    float getMaxZoom();

    void setCameraPosition(CameraSettings.CameraPosition position);

    String[] getCameraPositions();

    CameraSettings.CameraPosition getCameraPosition();

    void setFocusMode(CameraSettings.CameraFocusMode focusMode);

    CameraSettings.CameraFocusMode getFocusMode();

    String[] getFocusModes();

    boolean isManualFocusSupported();

    float getFocusDistance();

    void setFocusDistance(float value);

    void setTextureId(int textureId);
}
