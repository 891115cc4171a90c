/*
 * Read-only object target whose name and 3D scale fields are marked for native access; Java only
 * returns them, and no Java code here assigns them.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.UsedByNative;
import com.evvivo.common.tracking.Scale3D;
import com.evvivo.tracker.ObjectTarget;

@UsedByNative
public class ObjectTargetInternal extends BaseTargetInternal implements ObjectTarget {

    @UsedByNative
    private String mName;

    @UsedByNative
    private Scale3D mTargetScale;

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Scale3D getTargetScale() {
        return mTargetScale;
    }
}
