/*
 * Declares no methods; listeners and TrackerManager use it only as a reference.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public interface ObjectTracker {

}
