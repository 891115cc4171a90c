package com.evvivo.tracker;

/**
 * A Tracker is used for target recognition and tracking.
 */
@Deprecated
public interface Tracker<ListenerType extends TrackerEventListener> {
    /**
     * The type of tracking a {@link Tracker} does.
     * Its value is either {@link TrackingType#Tracking_2D} or {@link TrackingType#Tracking_3D}.
     */
    @Deprecated
    enum TrackingType {
        /**
         * The kind of tracking a deprecated Tracker does. Tracking.Type declares the same two
         * names as a separate enum, so values of one cannot be used as the other. ListenerType
         * ties each tracker to its listener, e.g. CloudTracker to CloudTrackerEventListener.
         */
        Tracking_2D,
        Tracking_3D
    }

    /**
     * Register a {@link TrackerEventListener} to a {@link Tracker}. This will register for all events coming from {@link Tracker}.
     * @deprecated Use {@link TrackerManager} for creating 2d and 3d tracking. Then register the interface {@link ImageTrackerListener} and {@link ObjectTrackerListener}
     */
    void registerTrackerEventListener(ListenerType trackerEventListener);

    /**
     * Stops the current extended tracking of any recognized {@link ImageTarget}.
     * @deprecated Use {@link ImageTracker#stopExtendedTracking()}
     */
    void stopExtendedTracking();

    /**
     * @deprecated Use a {@link TargetCollectionResource} and then create a {@link ImageTracker} and {@link ObjectTracker} for tracking 2D and 3D targets.
     * @return {@link TrackingType}: 2D Tracking or 3D Tracking
     */
    TrackingType getTrackingType();

}
