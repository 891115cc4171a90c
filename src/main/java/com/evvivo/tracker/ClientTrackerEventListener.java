package com.evvivo.tracker;

/** @pp.tags client
 * @deprecated Client-side based tracker are deprecated!
 */
@Deprecated
public interface ClientTrackerEventListener extends TrackerEventListener {

    /** @pp.tags client
     * @deprecated Client-side based tracker are deprecated! */
    void onErrorLoading(ClientTracker clientTracker, String errorMessage);

    /** @pp.tags client
     * @deprecated Client-side based tracker are deprecated! */
    void onTrackerFinishedLoading(ClientTracker clientTracker, String trackerName);
}
