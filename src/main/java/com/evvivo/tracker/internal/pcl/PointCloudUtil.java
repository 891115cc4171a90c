/*
 * Retrieves point cloud points as an object array by handing a tracker manager's native pointer to
 * a native method.
 */
package com.evvivo.tracker.internal.pcl;

import com.evvivo.common.annotations.internal.KeepForNative;
import com.evvivo.tracker.TrackerManager;
import com.evvivo.tracker.internal.TrackerManagerInternal;

@KeepForNative
class PointCloudUtil {


    private static native Object[] getNativePointCloudPoints(long trackerManagerNativePtr);

    @KeepForNative
    static Object[] getPointCloudPoints( TrackerManager trackerManager ) {
        // The cast throws ClassCastException unless the manager is a TrackerManagerInternal, since
        // only that type exposes the native pointer.
        return getNativePointCloudPoints( ( (TrackerManagerInternal) trackerManager ).getNativePtr() );
    }

}
