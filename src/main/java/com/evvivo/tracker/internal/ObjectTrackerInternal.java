/*
 * Represents an object tracker to the caller and relays native recognition, tracking, loss and
 * loading events to its listener. Loading failures are tagged with the object target loading error
 * code. The constructor accepts a configuration argument but does not store it.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.UsedByNative;
import com.evvivo.tracker.ObjectTarget;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;

/**
 * An object tracker backed by a target collection resource.
 */
class ObjectTrackerInternal implements ObjectTracker {

    private TrackerManagerInternal trackerManager;
    private TargetCollectionResource targetCollectionResource;
    private ObjectTrackerListener listener;

    ObjectTrackerInternal(TrackerManagerInternal trackerManager,
                            TargetCollectionResource targetCollectionResource, ObjectTrackerListener listener, Object configuration) {
        this.trackerManager = trackerManager;
        this.targetCollectionResource = targetCollectionResource;
        this.listener = listener;
    }

    @UsedByNative
    protected void targetRecognized(ObjectTarget target) {
        // Each relay passes this tracker along, so one listener can serve several object trackers
        // and tell them apart.
        listener.onObjectRecognized(this, target);
    }

    @UsedByNative
    protected void tracking(ObjectTarget target) {
        listener.onObjectTracked(this, target);
    }

    @UsedByNative
    protected void targetLost(ObjectTarget target) {
        listener.onObjectLost(this, target);
    }

    @UsedByNative
    protected void trackerInitialized() {
        listener.onTargetsLoaded(this);
    }

    @UsedByNative
    protected void trackerFailed(String errorMessage) {
        // Native code passes only the message, and the fixed object target loading code 1220 is
        // attached here.
        listener.onErrorLoadingTargets(this, ErrorCodes.ERROR_OBJECT_TARGET_LOADING, errorMessage);
    }


}
