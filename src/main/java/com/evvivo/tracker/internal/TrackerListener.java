/*
 * Declares the callbacks a tracker reports through: start, stop, pause, an integer error code, and
 * instant-tracking state changes, each naming the tracker involved.
 */
package com.evvivo.tracker.internal;

import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackingState;
import com.evvivo.tracker.Tracker;

interface TrackerListener {
    void onTrackingStarted(Tracker tracker);

    void onTrackingStopped(Tracker tracker);

    void onTrackerError(Tracker tracker, int trackerError);

    void onTrackerPaused(Tracker tracker);

    void onInstantTrackingStateChanged(InstantTracker instantTracker, InstantTrackingState instantTrackingState);
}
