package com.evvivo.tracker;

/**
 * @pp.tags client
 * @deprecated Client-side based tracker are deprecated!
 */
@Deprecated
public interface ClientTracker extends Tracker<ClientTrackerEventListener> {
}
