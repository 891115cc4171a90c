/*
 * Represents one image tracker to the caller and passes native events on to its listener. It is
 * built for either a target collection resource or a cloud recognition service, and both paths go
 * through a private constructor that stores the manager, listener and configuration. Calls that
 * change settings go through the tracker manager, which hands this tracker to native code. The
 * protected methods are called from native code and relay recognition, tracking, loss, quality
 * changes and loading results to the listener. Load failures are tagged with the image target
 * loading error code.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.UsedByNative;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;

/**
 * An image tracker backed by either a target collection resource or a cloud recognition service.
 */
class ImageTrackerInternal implements ImageTracker {

    private TrackerManagerInternal trackerManager;
    private TargetCollectionResource targetCollectionResource;
    private CloudRecognitionService cloudRecognitionService;
    private boolean extendedTrackingActive = false;
    private ImageTrackerListener listener;
    private ImageTrackerConfiguration configuration;

    private ImageTrackerInternal(TrackerManagerInternal trackerManager, ImageTrackerListener listener, ImageTrackerConfiguration configuration) {
        this.trackerManager = trackerManager;
        this.listener = listener;
        this.configuration = configuration;

        // Extended tracking counts as active whenever the configuration holds an extended target
        // array, even an empty one. With no configuration it stays inactive.
        if (this.configuration != null && this.configuration.getExtendedTargets() != null) {
            this.extendedTrackingActive = true;
        }
    }

    /**
     * After the shared constructor runs, only the resource is set, so cloudRecognitionService
     * stays null for this kind of tracker.
     */
    ImageTrackerInternal(TrackerManagerInternal trackerManager,
            TargetCollectionResource targetCollectionResource, ImageTrackerListener listener, ImageTrackerConfiguration configuration) {
        this(trackerManager, listener, configuration);
        this.targetCollectionResource = targetCollectionResource;

    }

    /**
     * Only the cloud service is set here, so targetCollectionResource stays null for this kind of
     * tracker.
     */
    ImageTrackerInternal(TrackerManagerInternal trackerManager,
            CloudRecognitionService cloudRecognitionService, ImageTrackerListener listener, ImageTrackerConfiguration configuration) {
        this(trackerManager, listener, configuration);
        this.cloudRecognitionService = cloudRecognitionService;
    }

    @Override
    public boolean isExtendedTrackingActive() {
        return this.extendedTrackingActive;
    }

    @Override
    public void setExtendedTargets(String[] extendedTargets) {
        // Native code receives both the previous and the new extended targets. The old list must
        // be read here, before the configuration is overwritten below. Without a configuration,
        // null is sent as the old list.
        if (this.configuration != null) {
            trackerManager.setExtendedTargets(this, this.configuration.getExtendedTargets(), extendedTargets);
        } else {
            trackerManager.setExtendedTargets(this, null, extendedTargets);
        }

        if (this.configuration != null) {
            this.configuration.setExtendedTargets(extendedTargets);
        }
    }

    @Override
    public void stopExtendedTracking() {
        trackerManager.stopExtendedTracking();
    }

    @Override
    public void setDistanceChangedThreshold(int distanceChangedThreshold) {
        trackerManager.setDistanceChangedThreshold(this, distanceChangedThreshold);
    }

    @UsedByNative
    protected void targetRecognized(ImageTarget target) {
        listener.onImageRecognized(this, target);
    }

    @UsedByNative
    protected void tracking(ImageTarget target) {
        listener.onImageTracked(this, target);
    }

    @UsedByNative
    protected void targetLost(ImageTarget target) {
        listener.onImageLost(this, target);
    }

    @UsedByNative
    protected void updatedExtendedTrackingQuality(ImageTarget target, int oldState, int newState) {
        // Native code delivers the old and new quality states as plain ints, and they reach the
        // listener unconverted.
        listener.onExtendedTrackingQualityChanged(this, target, oldState, newState);
    }

    @UsedByNative
    protected void trackerInitialized() {
        listener.onTargetsLoaded(this);
    }

    @UsedByNative
    protected void trackerFailed(String errorMessage) {
        // Native code supplies only the message, and the fixed image target loading code 1161 is
        // added here.
        listener.onErrorLoadingTargets(this, ErrorCodes.ERROR_IMAGE_TARGET_LOADING, errorMessage);
    }


}
