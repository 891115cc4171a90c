/*
 * Wraps an instant tracker. Its settings changes go to the tracker manager with the tracker itself
 * as key, and its protected methods receive native events and pass them to the listener.
 * Converting a screen point to a point-cloud coordinate calls native code on a new background
 * thread. The given callback is then invoked on that thread, not on the caller's.
 */
package com.evvivo.tracker.internal;

import android.support.annotation.NonNull;

import com.evvivo.common.annotations.internal.UsedByNative;
import com.evvivo.common.tracking.Point2D;
import com.evvivo.common.tracking.Point3D;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackerScenePickingCallback;
import com.evvivo.tracker.InstantTrackingState;

class InstantTrackerInternal implements InstantTracker {
    @NonNull private final TrackerManagerInternal trackerManager;
    @NonNull private final InstantTrackerListener listener;

    InstantTrackerInternal(@NonNull TrackerManagerInternal trackerManager, @NonNull InstantTrackerListener listener) {
        this.trackerManager = trackerManager;
        this.listener = listener;
    }

    @Override
    public void setState(InstantTrackingState newTrackingState) {
        trackerManager.setState(this, newTrackingState);
    }

    @Override
    public void setDeviceHeightAboveGround(float heightAboveFloor) {
        trackerManager.setDeviceHeightAboveGround(this, heightAboveFloor);
    }

    @Override
    public void setTrackingPlaneOrientation(double alignmentWRTGravity) {
        trackerManager.setTrackingPlaneOrientation(this, alignmentWRTGravity);
    }

    @Override
    public void convertScreenCoordinateToPointCloudCoordinate(final Point2D<Float> screenCoordinate,
                                                              final InstantTrackerScenePickingCallback sceneConversionCallback) {
        // Each call starts its own thread, so overlapping conversion requests run at the same time
        // and their callbacks can arrive in any order.
        new Thread() {
            @Override
            public void run() {
                final Point3D<Float> pointCloudCoordinate = (Point3D<Float>) trackerManager.convertScreenCoordinateToPointCloudCoordinate(screenCoordinate.getX(), screenCoordinate.getY());
                // The conversion counts as a success only when all three coordinates are non-null.
                // The point object goes to the callback either way, so a failure still hands over
                // a point whose coordinates may be null.
                boolean success = pointCloudCoordinate.getX() != null &&
                        pointCloudCoordinate.getY() != null &&
                        pointCloudCoordinate.getZ() != null;
                sceneConversionCallback.onCompletion(success, pointCloudCoordinate);
            }
        }.start();
    }

    @UsedByNative
    protected void changedState(int state) {
        // The native int is used as an index in the enum's declaration order, so 0 maps to the
        // first constant. A value outside that range throws ArrayIndexOutOfBoundsException on the
        // native callback thread.
        listener.onStateChanged(this, InstantTrackingState.values()[state]);
    }

    @UsedByNative
    protected void updateInitialization(InitializePoseInternal currentPose) {
        listener.onInitializationPoseChanged(this, currentPose);
    }

    @UsedByNative
    protected void startedTracking() {
        listener.onTrackingStarted(this);
    }

    @UsedByNative
    protected void tracked(InstantTargetInternal target) {
        listener.onTracked(this, target);
    }

    @UsedByNative
    protected void stoppedTracking() {
        listener.onTrackingStopped(this);
    }
}
