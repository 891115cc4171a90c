/*
 * Holds the camera choices an app makes before startup, with these defaults: default position,
 * automatic resolution, continuous focus, a manual focus distance of 1 and camera2 off. Subclasses
 * decide which origins are valid and which origin applies otherwise, and getOrigin combines the
 * two. The setters store values without checking them.
 */
package com.evvivo.common.startup;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.camera.CameraSettings;

/**
 * Startup settings that the camera reads when it is created: origin and camera options.
 */
public abstract class CameraStartupConfig {

    /**
     * The origin the app set; getOrigin gives it only when isValidOrigin accepts it.
     */
    protected String mOrigin;

    private CameraSettings.CameraPosition mCameraPosition = CameraSettings.CameraPosition.DEFAULT;

    private CameraSettings.CameraResolution mCameraResolution = CameraSettings.CameraResolution.AUTO;

    private CameraSettings.CameraFocusMode mCameraFocusMode = CameraSettings.CameraFocusMode.CONTINUOUS;

    /**
     * From 0 (nearest) to 1 (infinity).
     */
    private float mCameraManualFocusDistance = 1;

    /**
     * Camera2 stays off unless the app turns it on.
     */
    private boolean mCamera2Enabled = false;

    /**
     * Decides whether the stored mOrigin may be used.
     */
    public abstract boolean isValidOrigin();

    /**
     * The origin used whenever isValidOrigin returns false.
     */
    public abstract String getDefaultOrigin();

    @PublicApi
    public String getOrigin() {
        // For example, if isValidOrigin returns false, getDefaultOrigin's value comes back
        // whatever setOrigin stored.
        return isValidOrigin() ? mOrigin : getDefaultOrigin();
    }

    @PublicApi
    public void setOrigin(String origin) {
        mOrigin = origin;
    }

    @PublicApi
    public CameraSettings.CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    @PublicApi
    public void setCameraPosition(CameraSettings.CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }

    @PublicApi
    public CameraSettings.CameraResolution getCameraResolution() {
        return mCameraResolution;
    }

    @PublicApi
    public void setCameraResolution(CameraSettings.CameraResolution cameraResolution) {
        mCameraResolution = cameraResolution;
    }

    @PublicApi
    public CameraSettings.CameraFocusMode getCameraFocusMode() {
        return mCameraFocusMode;
    }

    @PublicApi
    public void setCameraFocusMode(CameraSettings.CameraFocusMode cameraFocusMode) {
        mCameraFocusMode = cameraFocusMode;
    }

    @PublicApi
    public float getCameraManualFocusDistance() {
        return mCameraManualFocusDistance;
    }

    @PublicApi
    public void setCameraManualFocusDistance(float cameraManualFocusDistance) {
        // The value is not clamped, so numbers outside 0 to 1 are stored as given.
        mCameraManualFocusDistance = cameraManualFocusDistance;
    }

    @PublicApi
    public boolean isCamera2Enabled() {
        return mCamera2Enabled;
    }

    @PublicApi
    public void setCamera2Enabled(boolean camera2Enabled) {
        mCamera2Enabled = camera2Enabled;
    }
}
