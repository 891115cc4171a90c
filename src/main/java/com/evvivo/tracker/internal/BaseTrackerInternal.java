/*
 * Common listener plumbing for trackers: subclasses call the protected notify methods, which walk
 * the registered listeners in registration order and hand each one this tracker cast to
 * TrackerType. The tracking type is fixed at construction and only read afterwards. Subclasses
 * supply destroyTracker to release whatever they created.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.tracking.RecognizedTarget;
import com.evvivo.tracker.Tracker;
import com.evvivo.tracker.TrackerEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base tracker, needed mostly for listeners
 */
public abstract class BaseTrackerInternal<TrackerType extends Tracker, ListenerType extends TrackerEventListener> implements Tracker<ListenerType> {

    /**
     * Listeners are kept in the order they were added; the same listener added twice is called
     * twice for each event.
     */
    protected final List<ListenerType> mListeners = new ArrayList<>();
    protected final TrackingType mTrackingType;

    protected BaseTrackerInternal(TrackingType trackingType_) {
        mTrackingType = trackingType_;
    }

    protected abstract void destroyTracker();

    protected void targetRecognized(String targetName_) {
        for (int i = 0; i < mListeners.size(); i++) {
            // Unchecked cast: it only holds if the concrete subclass implements TrackerType, as
            // the client and cloud trackers do.
            mListeners.get(i).onTargetRecognized((TrackerType) this, targetName_);
        }
    }

    protected void tracking(RecognizedTarget target_) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onTracking((TrackerType) this, target_);
        }
    }

    protected void targetLost(String targetName_) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onTargetLost((TrackerType) this, targetName_);
        }
    }

    protected void updatedExtendedTrackingQuality(String targetName_, int fromState_, int toState_) {
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onExtendedTrackingQualityUpdate((TrackerType) this, targetName_, fromState_, toState_);
        }
    }

    @Override
    public void registerTrackerEventListener(ListenerType trackerEventListener_) {
        mListeners.add(trackerEventListener_);
    }

    @Override
    public TrackingType getTrackingType() {
        return mTrackingType;
    }
}
