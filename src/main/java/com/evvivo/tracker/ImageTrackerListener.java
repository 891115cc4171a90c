/*
 * Receives an image tracker's events: target loading success or failure with a code and message,
 * then recognition, tracking and loss of each image target, plus extended tracking quality changes
 * given as old and new values.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public interface ImageTrackerListener {
    @PublicApi
    void onTargetsLoaded(ImageTracker imageTracker);

    @PublicApi
    void onErrorLoadingTargets(ImageTracker imageTracker, int errorCode, String errorMessage);

    @PublicApi
    void onImageRecognized(ImageTracker imageTracker, ImageTarget target);

    @PublicApi
    void onImageTracked(ImageTracker imageTracker, ImageTarget target);

    @PublicApi
    void onImageLost(ImageTracker imageTracker, ImageTarget target);

    @PublicApi
    void onExtendedTrackingQualityChanged(ImageTracker imageTracker, ImageTarget target, int oldTrackingQuality, int newTrackingQuality);
}
