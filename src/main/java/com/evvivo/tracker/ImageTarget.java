/*
 * Describes a tracked image target: its name and unique id, physical height, distance values,
 * scale and position in the camera view, and a per-target listener for distance changes between
 * two image targets.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.annotations.internal.ImplementableApi;
import com.evvivo.common.tracking.Rectangle;
import com.evvivo.common.tracking.Scale2D;

@PublicApi
@ImplementableApi
public interface ImageTarget extends Target {

    @PublicApi
    String getName();

    @PublicApi
    long getUniqueId();

    @PublicApi
    int getPhysicalTargetImageHeight();

    @PublicApi
    int getDistanceToTarget();

    /**
     * The distance to another target comes back as a float, while the listener below reports
     * distance as an int.
     */
    @PublicApi
    float getDistanceToImageTarget(ImageTarget target);

    @PublicApi
    Scale2D getTargetScale();

    @Deprecated
    @PublicApi
    Rectangle getTargetPositionInCameraFrame();

    @PublicApi
    OnDistanceBetweenTargetsListener getOnDistanceBetweenTargetsListener();

    @PublicApi
    void setOnDistanceBetweenTargetsListener(OnDistanceBetweenTargetsListener listener);

    /**
     * Set on a target through setOnDistanceBetweenTargetsListener;
     * ImageTracker.setDistanceChangedThreshold names this listener as the one it notifies.
     */
    @PublicApi
    @ImplementableApi
    interface OnDistanceBetweenTargetsListener {
        @PublicApi
        @ImplementableApi
        void onDistanceBetweenTargetsChanged(int distance, ImageTarget firstImageTarget, ImageTarget secondImageTarget);
    }
}
