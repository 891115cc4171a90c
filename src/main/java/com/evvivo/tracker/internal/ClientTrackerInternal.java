/*
 * Adapts an image or object tracker to the ClientTracker listener API. The constructor asks the
 * tracker manager for a target collection resource at the given URL. When that resource finishes
 * loading, its callback creates an image tracker for Tracking_2D or an object tracker for any
 * other type, with this object as the tracker's listener. Tracker callbacks are then turned into
 * the base class events, and onTargetsLoaded reports completion with the URL. Failures from either
 * the resource or the tracker reach listeners as onErrorLoading with the message only; the error
 * code is dropped.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.tracking.RecognizedTarget;
import com.evvivo.tracker.ClientTracker;
import com.evvivo.tracker.ClientTrackerEventListener;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.ObjectTarget;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;
import com.evvivo.tracker.Tracker;

public class ClientTrackerInternal extends BaseTrackerInternal<ClientTracker, ClientTrackerEventListener> implements ClientTracker, ImageTrackerListener, ObjectTrackerListener {

    private TrackerManagerInternal trackerManager;
    private final String url;

    private TargetCollectionResource targetCollectionResource;
    private ImageTracker imageTracker;
    private ObjectTracker objectTracker;

    public ClientTrackerInternal(TrackerManagerInternal trackerManager_, TrackingType trackingType_, String url_, final String[] extendedTrackingTargets_) {
        super(trackingType_);

        url = url_;
        trackerManager = trackerManager_;
        // onFinish reads the targetCollectionResource field, so it depends on the callback running
        // after this assignment; the resource class shown posts its callbacks to the main looper.
        targetCollectionResource = trackerManager.createTargetCollectionResource(url, new TargetCollectionResourceLoadingCallback() {
            @Override
            public void onFinish() {
                if (mTrackingType == TrackingType.Tracking_2D) {
                    ImageTrackerConfiguration configuration = null;
                    // A configuration is built only when extended targets are given; with a null
                    // or empty array the tracker is created with a null configuration.
                    if (extendedTrackingTargets_ != null && extendedTrackingTargets_.length > 0) {
                        configuration = new ImageTrackerConfiguration();
                        configuration.setExtendedTargets(extendedTrackingTargets_);
                    }
                    imageTracker = trackerManager.createImageTracker(targetCollectionResource, ClientTrackerInternal.this, configuration);
                } else {
                    // Object trackers always get a null configuration, so extended targets are
                    // ignored for non-2D tracking.
                    objectTracker = trackerManager.createObjectTracker(targetCollectionResource, ClientTrackerInternal.this, null);
                }
            }

            @Override
            public void onError(int errorCode_, String errorMessage_) {
                errorLoading(errorMessage_);
            }
        });
    }

    protected void errorLoading(String errorMessage_) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onErrorLoading(this, errorMessage_);
        }
    }

    /**
     * Reached once for each tracker's onTargetsLoaded, which comes after the resource has loaded
     * and a tracker was created.
     */
    protected void trackerFinishedLoading(String trackerFilePath_) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onTrackerFinishedLoading(this, trackerFilePath_);
        }
    }

    @Override
    public void stopExtendedTracking() {
        trackerManager.stopExtendedTracking();
    }

    @Override
    protected void destroyTracker() {
        // Each part is released only if it exists: after a loading error, or before loading
        // finishes, the tracker fields are still null.
        if (targetCollectionResource != null) {
            trackerManager.destroyTargetCollectionResource(targetCollectionResource);
        }
        if (imageTracker != null) {
            trackerManager.destroyImageTracker(imageTracker);
        }
        if (objectTracker != null) {
            trackerManager.destroyObjectTracker(objectTracker);
        }
    }

    @Override
    public void onTargetsLoaded(ImageTracker imageTracker) {
        // Both image and object loads report the URL the resource was created with, not a path
        // supplied by the tracker.
        trackerFinishedLoading(url);
    }

    @Override
    public void onErrorLoadingTargets(ImageTracker imageTracker, int errorCode, String errorMessage) {
        errorLoading(errorMessage);
    }

    @Override
    public void onImageRecognized(ImageTracker imageTracker, ImageTarget target) {
        targetRecognized(target.getName());
    }

    @Override
    public void onImageTracked(ImageTracker imageTracker, ImageTarget target) {
        // Copies the pose data into a RecognizedTarget so listeners see one type for both image
        // and object tracking.
        RecognizedTarget recognizedTarget = new RecognizedTarget();
        recognizedTarget.setName(target.getName());
        recognizedTarget.setProjectionMatrix(target.getProjectionMatrix());
        recognizedTarget.setViewMatrix(target.getViewMatrix());
        recognizedTarget.setModelViewProjectionMatrix(target.getModelViewProjectionMatrix());
        recognizedTarget.setDistanceToTarget(target.getDistanceToTarget());
        recognizedTarget.setTargetPositionInCameraFrame(target.getTargetPositionInCameraFrame());

        tracking(recognizedTarget);
    }

    @Override
    public void onImageLost(ImageTracker imageTracker, ImageTarget target) {
        targetLost(target.getName());
    }

    /**
     * The old and new quality values are passed through unchanged as fromState and toState.
     */
    @Override
    public void onExtendedTrackingQualityChanged(ImageTracker imageTracker, ImageTarget target, int oldQuality, int newQuality) {
        updatedExtendedTrackingQuality(target.getName(), oldQuality, newQuality);
    }

    @Override
    public void onTargetsLoaded(ObjectTracker objectTracker) {
        trackerFinishedLoading(url);
    }

    @Override
    public void onErrorLoadingTargets(ObjectTracker objectTracker, int errorCode, String errorMessage) {
        errorLoading(errorMessage);
    }

    @Override
    public void onObjectRecognized(ObjectTracker objectTracker, ObjectTarget target) {
        targetRecognized(target.getName());
    }

    @Override
    public void onObjectTracked(ObjectTracker objectTracker, ObjectTarget target) {
        RecognizedTarget recognizedTarget = new RecognizedTarget();
        recognizedTarget.setName(target.getName());
        recognizedTarget.setProjectionMatrix(target.getProjectionMatrix());
        recognizedTarget.setViewMatrix(target.getViewMatrix());
        recognizedTarget.setModelViewProjectionMatrix(target.getModelViewProjectionMatrix());
        // Object targets supply no distance here, so listeners always get 0, and no camera-frame
        // position is set.
        recognizedTarget.setDistanceToTarget(0);

        tracking(recognizedTarget);
    }

    @Override
    public void onObjectLost(ObjectTracker objectTracker, ObjectTarget target) {
        targetLost(target.getName());
    }
}
