/*
 * Holds the tracking plane orientation used when creating an instant tracker, starting at
 * horizontal (0).
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public final class InstantTrackerConfiguration {

    @PublicApi
    public static final float TRACKING_PLANE_ORIENTATION_HORIZONTAL = 0f;

    @PublicApi
    public static final float TRACKING_PLANE_ORIENTATION_VERTICAL = 90f;

    private double mTrackingPlaneOrientation = TRACKING_PLANE_ORIENTATION_HORIZONTAL;

    @PublicApi
    public InstantTrackerConfiguration() {

    }

    @PublicApi
    public double getTrackingPlaneOrientation() {
        return mTrackingPlaneOrientation;
    }

    @PublicApi
    public void setTrackingPlaneOrientation(final double trackingPlaneOrientation) {
        // No range check is made, so any double is stored as given, including values other than 0
        // or 90.
        mTrackingPlaneOrientation = trackingPlaneOrientation;
    }
}
