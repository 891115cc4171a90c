package com.evvivo.tracker.internal;

import com.evvivo.common.tracking.Scale3D;
import com.evvivo.tracker.ObjectTarget;

/**
 * Name and scale are filled in only from native code; Java has no setters for them.
 */
@com.evvivo.common.annotations.internal.UsedByNative
public class ObjectTargetInternal extends BaseTargetInternal implements ObjectTarget {

    @com.evvivo.common.annotations.internal.UsedByNative
    private String mName;

    @com.evvivo.common.annotations.internal.UsedByNative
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
