package com.evvivo.common.camera;

/**
 * Camera settings used by the {@link com.evvivo.EvvivoSDK} and the {@link com.evvivo.camera.CameraManager}.
 */
public class CameraSettings {

    /**
     * AUTO asks for 1920x1080; devices that are not arm64 always get 640x480.
     */
    public enum CameraResolution {
        SD_640x480,
        HD_1280x720,
        FULL_HD_1920x1080,
        AUTO,
    }

    /**
     * DEFAULT takes the first camera the system lists.
     */
    public enum CameraPosition {
        DEFAULT,
        FRONT,
        BACK
    }

    public enum CameraFocusMode {
        ONCE,
        CONTINUOUS,
        OFF
    }
}
