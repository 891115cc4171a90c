package com.evvivo.tracker;

/** @pp.tags cloud
 * @deprecated Use {@link TrackerManager#createCloudRecognitionService(String, String, CloudRecognitionServiceInitializationCallback, CloudRecognitionServiceConfiguration)}
 *             and {@link TrackerManager#createImageTracker(CloudRecognitionService, ImageTrackerListener, ImageTrackerConfiguration)} for tracking images in the cloud
 */
@Deprecated
public interface CloudTracker extends Tracker<CloudTrackerEventListener> {
    /**
     * Initiates a cloud recognition with the current image of the camera.
     * @pp.tags cloud
     * @deprecated Use {@link CloudRecognitionService#recognize(CloudRecognitionServiceListener)}
     */
    void recognize();

    /**
     * Start a continuous recognition.
     * @pp.tags cloud
     * @deprecated The mode will automatically carry out recognitions with the provided interval.
     */
    void startContinuousRecognition(double interval);

    /** Stops the continuous recognition.
     * @pp.tags cloud
     @deprecated Use {@link CloudRecognitionService#stopContinuousRecognition()}
     */
    void stopContinuousRecognition();

    /** Deactivates custom or default handling of the interruption of continuous recognition mode.
     * @pp.tags cloud
     @deprecated Use {@link CloudRecognitionService#startContinuousRecognition(double, ContinuousCloudRecognitionServiceInterruptionListener, CloudRecognitionServiceListener)}
     */
    void deactivateContinuousRecognitionHandling();

    /**
     * @pp.tags cloud
     * @deprecated Use {@link CloudRecognitionService#getClientToken()}
     */
    String getAuthenticationToken();

    /**
     * @pp.tags cloud
     * @deprecated Use {@link CloudRecognitionService#getTargetCollectionId()}
     */
    String getCollectionId();
}
