/*
 * Receives the outcome of a screen-to-point-cloud conversion as a success flag plus a 3D point.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.tracking.Point3D;

@PublicApi
public interface InstantTrackerScenePickingCallback {
    @PublicApi
    void onCompletion(final boolean success, final Point3D<Float> point);
}
