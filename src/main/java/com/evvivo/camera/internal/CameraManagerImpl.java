/*
 * Adapts a camera module that can come and go to the public CameraManager calls; attachCamera,
 * detachCamera and reportOpenFailure each notify the listener when one is set. Every control
 * forwards to the module's focus-control interface only while a module is attached. Detached reads
 * return fixed defaults: null position and focus mode, 0 focus distance, 1 for current and maximum
 * zoom, and false for torch and manual focus support.
 */
package com.evvivo.camera.internal;

import com.evvivo.camera.CameraManager;
import com.evvivo.camera.CameraManagerListener;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.internal.CameraModule;

/**
 * @exclude
 */
public class CameraManagerImpl implements CameraManager {

    /**
     * Null while no camera is attached; each control checks it, so calls made then are dropped and
     * are not replayed on the next attach.
     */
    private CameraModule cameraImpl;
    /**
     * Optional; each notification is skipped while it is null.
     */
    private CameraManagerListener listener = null;

    /**
     * Stores the module before notifying, so the listener can already use the controls inside
     * onCameraOpen; a listener set after this call gets no late onCameraOpen.
     */
    public void attachCamera(CameraModule cameraModule) {
        cameraImpl = cameraModule;

        if (listener != null) {
            listener.onCameraOpen();
        }
    }

    /**
     * Clearing the module turns every later control into a no-op until the next attach; the
     * listener hears of the release after that.
     */
    public void detachCamera() {
        cameraImpl = null;

        if (listener != null) {
            listener.onCameraReleased();
        }
    }

    /**
     * Leaves cameraImpl untouched, so a module attached earlier stays in place after a reported
     * failure.
     */
    public void reportOpenFailure() {
        if (listener != null) {
            listener.onCameraOpenFailure();
        }
    }

    @Override
    public void enableCameraFlashLight() {
        if (cameraImpl != null) {
            cameraImpl.getCameraInterface().setTorch(true);
        }
    }

    @Override
    public void disableCameraFlashLight() {
        if (cameraImpl != null) {
            cameraImpl.getCameraInterface().setTorch(false);
        }
    }

    @Override
    public void setCameraPosition(CameraSettings.CameraPosition cameraPosition) {
        if (cameraImpl != null) {
            cameraImpl.getCameraInterface().setCameraPosition(cameraPosition);
        }
    }

    @Override
    public CameraSettings.CameraPosition getCameraPosition() {
        if (cameraImpl != null) {
            return cameraImpl.getCameraInterface().getCameraPosition();
        }

        return null;
    }

    @Override
    public void setFocusMode(CameraSettings.CameraFocusMode cameraFocusMode) {
        if (cameraImpl != null) {
            cameraImpl.getCameraInterface().setFocusMode(cameraFocusMode);
        }
    }

    @Override
    public CameraSettings.CameraFocusMode getFocusMode() {
        if (cameraImpl != null) {
            return cameraImpl.getCameraInterface().getFocusMode();
        }

        return null;
    }

    @Override
    public boolean isManualFocusAvailable() {
        // Short-circuit evaluation keeps the module from being dereferenced when nothing is
        // attached.
        return cameraImpl != null && cameraImpl.getCameraInterface().isManualFocusSupported();
    }

    @Override
    public void setManualFocusDistance(float distance) {
        if (cameraImpl != null) {
            cameraImpl.getCameraInterface().setFocusDistance(distance);
        }
    }

    @Override
    public float getManualFocusDistance() {
        if (cameraImpl != null) {
            return cameraImpl.getCameraInterface().getFocusDistance();
        }

        return 0;
    }

    @Override
    public void setZoomLevel(float zoomLevel) {
        if (cameraImpl != null) {
            cameraImpl.getCameraInterface().setZoom(zoomLevel);
        }
    }

    @Override
    public float getCurrentZoomLevel() {
        if (cameraImpl != null) {
            return cameraImpl.getCameraInterface().getZoom();
        }

        return 1;
    }

    @Override
    public float getMaxZoomLevel() {
        if (cameraImpl != null) {
            return cameraImpl.getCameraInterface().getMaxZoom();
        }

        return 1;
    }

    @Override
    public boolean isCameraFlashLightEnabled() {
        return cameraImpl != null && cameraImpl.getCameraInterface().isTorchOn();
    }

    @Override
    public void setListener(CameraManagerListener cameraManagerListener) {
        listener = cameraManagerListener;
    }

    @Override
    public CameraManagerListener getListener() {
        return listener;
    }

    @Override
    public void setTextureId(int textureId) {
        if (cameraImpl != null) {
            cameraImpl.getCameraInterface().setTextureId(textureId);
        }
    }
}
