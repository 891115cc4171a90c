package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public interface ImageTracker {

    @PublicApi
    boolean isExtendedTrackingActive();

    /**
     * Takes target names, not ImageTarget objects. stopExtendedTracking ends extended tracking and
     * isExtendedTrackingActive reports whether it runs.
     */
    @PublicApi
    void setExtendedTargets(final String[] targetNames);

    @PublicApi
    void stopExtendedTracking();

    /**
     * Sets a minimum amount of distance to the physical image target, when this value is reached {@link ImageTarget.OnDistanceBetweenTargetsListener} is notified.
     */
    @PublicApi
    void setDistanceChangedThreshold(final int minimumDistanceInCentimeters);
}
