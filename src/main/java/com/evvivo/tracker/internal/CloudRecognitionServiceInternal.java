package com.evvivo.tracker.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evvivo.common.annotations.internal.UsedByNative;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.CloudRecognitionServiceInitializationCallback;
import com.evvivo.tracker.CloudRecognitionServiceListener;
import com.evvivo.tracker.CloudRecognitionServiceResponse;
import com.evvivo.tracker.ContinuousCloudRecognitionServiceInterruptionListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This entity maps onto a service that is utilized to retrieve target names based on a provided camera image.
 */
class CloudRecognitionServiceInternal implements CloudRecognitionService {

    /**
     * Top-level keys read from the response JSON when a target was found.
     */
    static final String TARGET_INFO_KEY = "targetInfo";
    static final String METADATA_KEY = "metadata";

    @NonNull
    private String clientToken;
    @NonNull
    private String targetCollectionId;
    /**
     * Set to true only by the native cloudRecognitionServiceInitialized callback. A failure never
     * resets it.
     */
    private boolean initialized = false;
    @Nullable
    private CloudRecognitionServiceInitializationCallback initializationCallback = null;
    @Nullable
    private CloudRecognitionServiceListener recognitionListener = null;
    @Nullable
    private ContinuousCloudRecognitionServiceInterruptionListener interruptionListener = null;
    @Nullable
    private Timer continuousTimer = null;
    @NonNull
    private TrackerManagerInternal trackerManager;

    /**
     * Constructs a new instance of this service pointing to a cloud hosted target collection.
     *
     * @param trackerManager used to interact with the native layer of the cloud recognition facilities
     * @param clientToken token used to access the cloud recognition server
     * @param targetCollectionId ID of the cloud hosted target collection that this service should use
     * @param initializationCallback used to find out about the logical readiness of the service
     */
    CloudRecognitionServiceInternal( @NonNull TrackerManagerInternal trackerManager, @NonNull String clientToken,
                                     @NonNull String targetCollectionId, @Nullable CloudRecognitionServiceInitializationCallback initializationCallback) {
        this.trackerManager = trackerManager;
        this.clientToken = clientToken;
        this.targetCollectionId = targetCollectionId;
        this.initializationCallback = initializationCallback;
    }

    @NonNull
    @Override
    public String getClientToken() {
        return clientToken;
    }

    @NonNull
    @Override
    public String getTargetCollectionId() {
        return targetCollectionId;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Replaces the stored listener, so every later response, including continuous ones, goes to
     * the most recent listener.
     */
    @Override
    public void recognize(CloudRecognitionServiceListener recognitionListener) {
        this.recognitionListener = recognitionListener;
        trackerManager.recognize(this);
    }

    @Override
    public void startContinuousRecognition(double interval, ContinuousCloudRecognitionServiceInterruptionListener interruptionCallback, final CloudRecognitionServiceListener recognitionListener) {
        // The interval is in seconds: native code gets it truncated to whole seconds, the Timer in
        // milliseconds (2.5 becomes 2500). An interval below 1 ms makes scheduleAtFixedRate throw,
        // after the native start has already been called.
        trackerManager.startContinuousRecognition(this, (int)interval);

        this.interruptionListener = interruptionCallback;
        this.recognitionListener = recognitionListener;
        // A restart replaces the running timer, which stopContinuousRecognition could no longer reach.
        if (continuousTimer != null) {
            continuousTimer.cancel();
        }
        // periodically triggers a recognition request
        continuousTimer = new Timer();
        // A delay of 0 sends the first request immediately.
        continuousTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, not on the caller's thread, and sets the stored
                // listener again on each tick.
                recognize(recognitionListener);
            }
        }, 0, (long)(interval * 1000));
    }

    @Override
    public void stopContinuousRecognition() {
        // The null check makes repeated calls, or a call without a prior start, do nothing.
        if ( continuousTimer != null ) {
            trackerManager.stopContinuousRecognition(this);
            continuousTimer.cancel();
            continuousTimer = null;
        }
    }

    private HashMap<String, String> parseStringMap(JSONObject json)
            throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();

        // Every value is read as a string. If any key throws, the whole map is abandoned.
        for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            map.put(key, json.getString(key));
        }

        return map;
    }

    @UsedByNative
    protected void cloudRecognitionServiceReceivedTrackingData(boolean targetFound, String data) {
        // Empty maps are the result when no target was found. A response that cannot be parsed is
        // reported as a failed recognition.
        HashMap<String, String> targetInfo = new HashMap<String, String>();
        HashMap<String, String> metadata = new HashMap<String, String>();
        if ( targetFound ) {
            try {
                JSONObject dataJSON = new JSONObject(data);
                targetInfo = parseStringMap(dataJSON.getJSONObject(TARGET_INFO_KEY));
                metadata = parseStringMap(dataJSON.getJSONObject(METADATA_KEY));
            } catch ( JSONException e ) {
                Log.e("evvivo", "Error parsing CloudRecognitionService response: "+e.getMessage());
                recognitionFailed(ErrorCodes.ERROR_CLOUD_RECOGNITION, "Error parsing CloudRecognitionService response: " + e.getMessage());
                return;
            }
        }

        // Without a listener, the response is dropped.
        if ( recognitionListener != null ) {
            CloudRecognitionServiceResponse response = new CloudRecognitionServiceResponse(targetFound, targetInfo, metadata);
            recognitionListener.onResponse(response);
        }
    }

    @UsedByNative
    protected void cloudRecognitionServiceFailed(String reason) {
        // Failures are reported only through the initialization callback, with
        // ERROR_CLOUD_RECOGNITION.
        if (initializationCallback != null) {
            initializationCallback.onError(ErrorCodes.ERROR_CLOUD_RECOGNITION, reason);
        }
    }

    @UsedByNative
    protected void cloudRecognitionServiceInitialized() {
        initialized = true;
        if (initializationCallback != null) {
            initializationCallback.onInitialized();
        }
    }

    @UsedByNative
    protected void continuousInterruptionEncountered(double succeedingRequestIn) {
        if ( interruptionListener != null ) {
            // The delay is truncated to int: 2.7 becomes 2.
            interruptionListener.onInterruption((int)succeedingRequestIn);
        }
    }

    @UsedByNative
    protected void recognitionFailed(int code, String message) {
        if (recognitionListener != null) {
            recognitionListener.onError(code, message);
        }
    }
}
