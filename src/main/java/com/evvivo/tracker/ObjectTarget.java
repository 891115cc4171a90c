package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.annotations.internal.ImplementableApi;
import com.evvivo.common.tracking.Scale3D;

/**
 * A Target representing a recognized object.
 * <p>
 * The types of detected objects depend on the targets contained in the target collection.
 * E.g. if the target collection contains only one target for an object of type box, then only objects of type box will be detected.
 * <p>
 * Further the {@link ObjectTarget} uniquely represents a recognized object.
 *
 * @see ObjectTrackerListener#onObjectRecognized(ObjectTracker, ObjectTarget)
 */

@PublicApi
@ImplementableApi
public interface ObjectTarget extends Target {

    /**
     * Gets the {@link ObjectTarget} name.
     * This is the name of the original target from the target collection.
     *
     * @return name
     */
    @PublicApi
    String getName();

    /**
     * Returns the scale of the recognized realworld object, relative to the original target.
     * While tracking the scale will be updated continuously.
     *
     * @return scale represented by {@link Scale3D}
     */
    @PublicApi
    Scale3D getTargetScale();
}
