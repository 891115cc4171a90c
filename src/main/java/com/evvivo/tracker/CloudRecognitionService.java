package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/** @pp.tags cloud */
@PublicApi
public interface CloudRecognitionService {
    /**
     * Initiates a recognition with the current image of the camera frame.
     * @param listener The listener will be notified about any response from the server, connection errors or other kinds of errors.
     * @pp.tags cloud
     */
    @PublicApi
    void recognize(final CloudRecognitionServiceListener listener);

    /**
     * Start automatic Recognition mode.
     * The mode will automatically carry out recognitions with a certain interval.
     * @param recognitionIntervalInSeconds the time interval in seconds to carry out recognitions more often (e.g. with multiple targets) or less often (to reduce network load)
     * @param interruptionListener listener for interruption events
     * @param cloudRecognitionServiceListener recognition results listener
     *
     * @pp.tags cloud
     */
    @PublicApi
    void startContinuousRecognition(final double recognitionIntervalInSeconds,
                                    final ContinuousCloudRecognitionServiceInterruptionListener interruptionListener,
                                    final CloudRecognitionServiceListener cloudRecognitionServiceListener);

    /** Stops the continuous recognition.
     * @pp.tags cloud
     */
    @PublicApi
    void stopContinuousRecognition();


    /** Checks if the cloud recognition service is initialized and ready for use.
     * @return true if the cloud recognition service is initialized and ready to use, false otherwise.
     * @pp.tags cloud
     */
    @PublicApi
    boolean isInitialized();

    /**
     * Returns the client token of the cloud recognition service.
     * This token identifies the cloud recognition service with the server backend.
     * @return the client token of the cloud recognition service.
     * @pp.tags cloud
     */
    @PublicApi
    String getClientToken();

    /**
     * Returns the target collection ID of the cloud recognition service.
     * This id identifies the target collection the SDK uses to identify targets.
     * @return the target collection ID of the cloud recognition service.
     * @pp.tags cloud
     */
    @PublicApi
    String getTargetCollectionId();
}
