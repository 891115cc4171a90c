/*
 * Receives an instant tracker's events: state changes, updates to the initialization pose, the
 * start and stop of tracking, and each tracked instant target.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public interface InstantTrackerListener {

    @PublicApi
    void onStateChanged(InstantTracker instantTracker, final InstantTrackingState state);

    @PublicApi
    void onInitializationPoseChanged(InstantTracker instantTracker, InitializationPose initializationPose);

    @PublicApi
    void onTrackingStarted(InstantTracker instantTracker);

    @PublicApi
    void onTracked(InstantTracker instantTracker, InstantTarget instantTarget);

    @PublicApi
    void onTrackingStopped(InstantTracker instantTracker);
}
