/*
 * Wraps a cloud recognition service and an image tracker behind the CloudTracker API. The
 * constructor creates the service; once it initializes, an image tracker is created on top of it
 * and listeners are told loading finished. Single and continuous recognition requests send their
 * responses through responseToJson and trackingData to listeners as JSON. The
 * continuousRecognitionInterval field doubles as the on/off state of continuous recognition: start
 * sets it and stop clears it. Pause, resume and target lost or recognized events stop or restart
 * the service with the stored interval without changing the field.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.tracking.RecognizedTarget;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.CloudRecognitionServiceInitializationCallback;
import com.evvivo.tracker.CloudRecognitionServiceListener;
import com.evvivo.tracker.CloudRecognitionServiceResponse;
import com.evvivo.tracker.CloudTracker;
import com.evvivo.tracker.CloudTrackerEventListener;
import com.evvivo.tracker.ContinuousCloudRecognitionServiceInterruptionListener;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.Tracker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudTrackerInternal extends BaseTrackerInternal<CloudTracker, CloudTrackerEventListener> implements CloudTracker, ImageTrackerListener {

    private TrackerManagerInternal trackerManager;

    private CloudRecognitionService cloudRecognitionService;
    private ImageTracker imageTracker;

    private final String authenticationToken;
    private final String collectionId;
    /**
     * Non-null exactly while continuous recognition is wanted; pausing keeps it, so resuming can
     * reuse the interval.
     */
    private Double continuousRecognitionInterval = null;
    /**
     * True by default; only deactivateContinuousRecognitionHandling changes it, and nothing here
     * sets it back.
     */
    private boolean continuousRecognitionHandlingEnabled = true;


    public CloudTrackerInternal(TrackerManagerInternal trackerManager_, String authenticationToken_, String collectionId_, final String[] extendedTrackingTargets_) {
        super(TrackingType.Tracking_2D);
        this.authenticationToken = authenticationToken_;
        this.collectionId = collectionId_;
        trackerManager = trackerManager_;
        cloudRecognitionService = trackerManager.createCloudRecognitionService(authenticationToken_, collectionId_, new CloudRecognitionServiceInitializationCallback() {
            @Override
            public void onInitialized() {
                ImageTrackerConfiguration configuration = null;
                if (extendedTrackingTargets_ != null && extendedTrackingTargets_.length > 0) {
                    configuration = new ImageTrackerConfiguration();
                    configuration.setExtendedTargets(extendedTrackingTargets_);
                }
                // The tracker is created against the service itself, and listeners hear
                // onTrackerFinishedLoading right after this call, not from onTargetsLoaded.
                imageTracker = trackerManager.createImageTracker(cloudRecognitionService, CloudTrackerInternal.this, configuration);
                trackerFinishedLoading();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Initialization errors reach listeners as onTrackerLoadingError with the code
                // dropped, and no image tracker is created.
                errorLoading(errorMessage);
            }
        });
    }

    protected void errorLoading(String errorMessage_) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onTrackerLoadingError(this, errorMessage_);
        }
    }

    protected void trackerFinishedLoading() {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onTrackerFinishedLoading(this);
        }
    }

    protected void continuousInterruptionEncountered(double suggestedInterval_) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onRecognitionInterruption(this, suggestedInterval_);
        }
    }

    protected void recognitionFailed(int errorCode_, String message_) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onRecognitionFailed(this, errorCode_, message_);
        }
    }

    /**
     * If targetInfo is not valid JSON, the exception is swallowed and no listener is notified at
     * all.
     */
    protected void trackingData(boolean recognized_, String targetInfo_) {
        try {
            JSONObject jsonObject = new JSONObject(targetInfo_);
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onRecognitionSuccessful(this, recognized_, jsonObject);
            }
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void stopExtendedTracking() {
        trackerManager.stopExtendedTracking();
    }

    @Override
    public void onTargetsLoaded(ImageTracker imageTracker) {
        // Nothing to do here, we get initialized callback from the CloudRecognitionService
    }

    @Override
    public void onErrorLoadingTargets(ImageTracker imageTracker, int errorCode, String errorMessage) {
        // Tracker load errors use the same listener callback as service initialization errors.
        errorLoading(errorMessage);
    }

    @Override
    public void onImageRecognized(ImageTracker imageTracker, ImageTarget target) {
        targetRecognized(target.getName());
    }

    @Override
    public void onImageTracked(ImageTracker imageTracker, ImageTarget target) {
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

    @Override
    public void onExtendedTrackingQualityChanged(ImageTracker imageTracker, ImageTarget target, int oldQuality, int newQuality) {
        updatedExtendedTrackingQuality(target.getName(), oldQuality, newQuality);
    }

    @Override
    protected void destroyTracker() {
        // The null checks matter because the image tracker exists only after the service has
        // initialized.
        if (cloudRecognitionService != null) {
            trackerManager.destroyCloudRecognitionService(cloudRecognitionService);
        }
        if (imageTracker != null) {
            trackerManager.destroyImageTracker(imageTracker);
        }
    }

    @Override
    protected void targetLost(String targetName_) {
        // Listeners are told first, then continuous recognition is paused; the stored interval
        // stays, so a later recognition can restart it.
        super.targetLost(targetName_);

        if (continuousRecognitionHandlingEnabled) {
            // Pause the continuous recognition when the user loses the target
            stopContinuousRecognitionIfActive();
        }
    }

    @Override
    protected void targetRecognized(String targetName_) {
        // Listeners are told first; the restart calls startContinuousRecognition again with the
        // stored interval, registering new response and interruption listeners.
        super.targetRecognized(targetName_);

        if (continuousRecognitionHandlingEnabled) {
            // Restart continuous recognition when a user focuses on a target
            restartContinuousRecognitionIfActive();
        }
    }


    //region CloudTracker methods

    @Override
    public void startContinuousRecognition(double intervalInSeconds_) {
        // Interruptions report an int suggested interval, which is widened to double for
        // listeners; responses are turned into a JSON string and parsed back in trackingData.
        cloudRecognitionService.startContinuousRecognition(intervalInSeconds_, new ContinuousCloudRecognitionServiceInterruptionListener() {
            @Override
            public void onInterruption(int suggestedIntervalInSeconds) {
                continuousInterruptionEncountered(suggestedIntervalInSeconds);
            }
        }, new CloudRecognitionServiceListener() {
            @Override
            public void onResponse(CloudRecognitionServiceResponse cloudRecognitionServiceResponse) {
                // isRecognized is passed alongside the JSON, so an unrecognized response still
                // reaches listeners.
                trackingData(cloudRecognitionServiceResponse.isRecognized(), responseToJson(cloudRecognitionServiceResponse));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                recognitionFailed(errorCode, errorMessage);
            }
        });

        // Kept whole, so later restarts use the interval as given, 2.7 seconds for 2.7.
        continuousRecognitionInterval = intervalInSeconds_;
    }

    @Override
    public void stopContinuousRecognition() {
        // Order matters: the helper only stops the service while the interval is set, so clearing
        // it first would leave the service running.
        stopContinuousRecognitionIfActive();

        continuousRecognitionInterval = null;
    }

    @Override
    public void deactivateContinuousRecognitionHandling() {
        // After this, target lost and recognized events no longer pause or restart continuous
        // recognition; explicit pause and resume still do.
        continuousRecognitionHandlingEnabled = false;
    }

    @Override
    public void recognize() {
        // One-shot request that leaves the continuous interval alone; results reach listeners the
        // same way as continuous responses.
        cloudRecognitionService.recognize(new CloudRecognitionServiceListener() {
            @Override
            public void onResponse(CloudRecognitionServiceResponse cloudRecognitionServiceResponse) {
                trackingData(cloudRecognitionServiceResponse.isRecognized(), responseToJson(cloudRecognitionServiceResponse));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                recognitionFailed(errorCode, errorMessage);
            }
        });
    }

    @Override
    public String getAuthenticationToken() {
        return authenticationToken;
    }

    @Override
    public String getCollectionId() {
        return collectionId;
    }

    //endregion


    //region Public API

    public void pauseContinuousRecognition() {
        // Stops the service but keeps the interval, so resumeContinuousRecognition can restart it;
        // does nothing if continuous recognition was never started or was stopped.
        stopContinuousRecognitionIfActive();
    }

    public void resumeContinuousRecognition() {
        restartContinuousRecognitionIfActive();
    }

    //endregion


    //region Private Helpers

    private String responseToJson(CloudRecognitionServiceResponse response) {
        // Builds an object with a "targetInfo" and a "metadata" object from the two maps; target
        // info {name: a} with empty metadata gives {"targetInfo":{"name":"a"},"metadata":{}}. On
        // JSONException it returns "{}", which still parses, so listeners get an empty object.
        try {
            JSONObject json = new JSONObject();
            JSONObject targetInfoJson = new JSONObject();
            for (Map.Entry<String,String> entry : response.getTargetInformations().entrySet()) {
                targetInfoJson.put(entry.getKey(), entry.getValue());
            }

            JSONObject metadataJson = new JSONObject();
            for (Map.Entry<String, String> entry : response.getMetadata().entrySet()) {
                metadataJson.put(entry.getKey(), entry.getValue());
            }

            json.put("targetInfo", targetInfoJson);
            json.put("metadata", metadataJson);

            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private void stopContinuousRecognitionIfActive() {
        // A null interval means continuous recognition is not active, so the service is left
        // alone.
        if (continuousRecognitionInterval != null) {
            cloudRecognitionService.stopContinuousRecognition();
        }
    }

    private void restartContinuousRecognitionIfActive() {
        if (continuousRecognitionInterval != null) {
            // Reuses the public start method, which stores the same interval again.
            startContinuousRecognition(continuousRecognitionInterval);
        }
    }

    //endregion

}
