/*
 * A mutable holder, filled through its setters and read through its getters: the name, three
 * matrices, the distance to the target and the target's area in the camera frame. Each getter
 * returns exactly what was last set, so unset fields read as null or 0.
 */
package com.evvivo.common.tracking;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * A target as the deprecated trackers report it to their TrackerEventListener.
 */
@PublicApi
public class RecognizedTarget {

    private String mName;
    private float[] mProjectionMatrix;
    private float[] mViewMatrix;
    private float[] mModelViewProjectionMatrix;
    /**
     * Stays 0 until set.
     */
    private int mDistanceToTarget;
    /**
     * Stays null for object targets.
     */
    private Rectangle mTargetPositionInCameraFrame;

    @PublicApi
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Returns the stored array itself rather than a copy, so a caller's changes show in this
     * object; the other matrix getters and setters behave the same way.
     */
    @PublicApi
    public float[] getProjectionMatrix() {
        return mProjectionMatrix;
    }

    public void setProjectionMatrix(float[] projectionMatrix) {
        mProjectionMatrix = projectionMatrix;
    }

    @PublicApi
    public float[] getViewMatrix() {
        return mViewMatrix;
    }

    public void setViewMatrix(float[] viewMatrix) {
        mViewMatrix = viewMatrix;
    }

    @PublicApi
    public float[] getModelViewProjectionMatrix() {
        return mModelViewProjectionMatrix;
    }

    public void setModelViewProjectionMatrix(float[] modelViewProjectionMatrix) {
        mModelViewProjectionMatrix = modelViewProjectionMatrix;
    }

    @PublicApi
    public int getDistanceToTarget() {
        return mDistanceToTarget;
    }

    public void setDistanceToTarget(int distanceToTarget) {
        mDistanceToTarget = distanceToTarget;
    }

    @PublicApi
    public Rectangle getTargetPositionInCameraFrame() {
        return mTargetPositionInCameraFrame;
    }

    public void setTargetPositionInCameraFrame(Rectangle targetPositionInCameraFrame) {
        mTargetPositionInCameraFrame = targetPositionInCameraFrame;
    }
}
