/*
 * Receives an object tracker's events: target loading success or failure with an error code and
 * message, then recognition, tracking and loss of each object target.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public interface ObjectTrackerListener {

    @PublicApi
    void onTargetsLoaded(ObjectTracker objectTracker);

    @PublicApi
    void onErrorLoadingTargets(ObjectTracker objectTracker, int errorCode, String errorMessage);

    @PublicApi
    void onObjectRecognized(ObjectTracker objectTracker, ObjectTarget objectTarget);

    @PublicApi
    void onObjectTracked(ObjectTracker objectTracker, ObjectTarget objectTarget);

    @PublicApi
    void onObjectLost(ObjectTracker objectTracker, ObjectTarget objectTarget);
}
