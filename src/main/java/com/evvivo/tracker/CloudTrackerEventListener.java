/*
 * Receives a CloudTracker's loading and recognition events, including a suggested retry interval
 * when continuous recognition is interrupted.
 */
package com.evvivo.tracker;

import org.json.JSONObject;

/** @pp.tags cloud */
@Deprecated
public interface CloudTrackerEventListener extends TrackerEventListener {
  void onTrackerFinishedLoading(CloudTracker cloudTracker);
  void onTrackerLoadingError(CloudTracker cloudTracker, String errorMessage);

  /**
   * Carries its own recognized flag, so this callback can report no match.
   */
  void onRecognitionSuccessful(CloudTracker cloudTracker, boolean recognized, JSONObject jsonObject);
  void onRecognitionFailed(CloudTracker cloudTracker, int errorCode, String errorString);

  void onRecognitionInterruption(CloudTracker cloudTracker, double suggestedIntervalInSeconds);
}
