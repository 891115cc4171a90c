/*
 * Holds three matrices as float arrays that native code fills in, since no Java code here assigns
 * them. Each Target getter returns its stored array itself, not a copy, or null until native code
 * sets it.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.UsedByNative;
import com.evvivo.tracker.Target;

class BaseTargetInternal implements Target {

    @UsedByNative
    private float[] mModelViewProjectionMatrix;

    @UsedByNative
    private float[] mViewMatrix;

    @UsedByNative
    private float[] mProjectionMatrix;

    @Override
    public float[] getModelViewProjectionMatrix() {
        return mModelViewProjectionMatrix;
    }

    @Override
    public float[] getProjectionMatrix() {
        return mProjectionMatrix;
    }

    @Override
    public float[] getViewMatrix() {
        return mViewMatrix;
    }
}
