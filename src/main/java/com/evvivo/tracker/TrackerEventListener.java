package com.evvivo.tracker;

import com.evvivo.common.tracking.RecognizedTarget;

/**
 * @deprecated Use {@link ImageTrackerListener} and {@link ObjectTrackerListener}
 */
@Deprecated
public interface TrackerEventListener {

    /**
     * @deprecated Use {@link ImageTrackerListener#onImageRecognized(ImageTracker, ImageTarget)}
     */
    void onTargetRecognized(final Tracker tracker, final String targetName);

    /**
     * @deprecated Use {@link ImageTrackerListener#onImageTracked(ImageTracker, ImageTarget)}.
     */
    void onTracking(final Tracker tracker, final RecognizedTarget recognizedTarget);

    /**
     * @deprecated Use {@link ImageTrackerListener#onImageLost(ImageTracker, ImageTarget)}
     */
    void onTargetLost(final Tracker tracker, final String targetName);

    /**
     * @deprecated Use {@link ImageTrackerListener#onExtendedTrackingQualityChanged(ImageTracker, ImageTarget, int, int)}
     */
    void onExtendedTrackingQualityUpdate(final Tracker tracker, final String targetName, final int oldTrackingQuality, final int newTrackingQuality);

}
