/*
 * Controls an instant tracker at runtime: its state, device height, plane orientation, and
 * conversion of a screen point into a point-cloud coordinate whose result goes to a callback.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.tracking.Point2D;

@PublicApi
public interface InstantTracker {

    @PublicApi
    void setState(final InstantTrackingState state);

    @PublicApi
    void setDeviceHeightAboveGround(float deviceHeightAboveGround);

    @PublicApi
    void setTrackingPlaneOrientation(final double trackingPlaneOrientation);

    @PublicApi
    void convertScreenCoordinateToPointCloudCoordinate(Point2D<Float> screenPoint, InstantTrackerScenePickingCallback scenePickingCallback);
}
