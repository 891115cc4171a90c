package com.evvivo.common.orientation.internal;

/**
 * Told the display's new rotation (a Surface.ROTATION_* value).
 */
public interface OrientationListener {
    void onOrientationChanged(int newOrientation);
}
