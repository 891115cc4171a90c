package nativestandin;

import com.evvivo.common.tracking.Point3D;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.internal.TrackerManagerInternal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native side of TrackerManagerInternal: registers collections, trackers and
 * cloud recognition services with the {@link Core} whose pointer it is given.
 */
@Implements(value = TrackerManagerInternal.class, isInAndroidSdk = false)
public class ShadowTrackerManagerInternal {

    @RealObject
    private TrackerManagerInternal realObject;
    private Core core;

    @Implementation
    protected void createNative() {
    }

    @Implementation
    protected void destroyNative() {
        core.trackers.clear();
        core.collections.clear();
        core.cloudServices.clear();
        core.instantTrackers.clear();
    }

    /**
     * No callback is stored: Core calls the project's objects back by method name through
     * reflection.
     */
    @Implementation
    protected void setupCallback(TrackerManagerInternal trackerManagerInternal) {
    }

    @Implementation
    protected void setNativeSDK(long nativePtr) {
        core = Core.get(nativePtr);
        ReflectionHelpers.setField(realObject, "nativePtr", nativePtr);
    }

    //region Target collections

    @Implementation
    protected void registerTargetCollectionResourceInCore(TargetCollectionResource targetCollectionResource, String wtcPath) {
        core.registerCollection(targetCollectionResource, wtcPath);
    }

    @Implementation
    protected void cancelInternal(TargetCollectionResource targetCollectionResource) {
        core.cancelCollection(targetCollectionResource);
    }

    @Implementation
    protected void destroyTargetCollectionResourceInternal(TargetCollectionResource targetCollectionResource) {
        core.collections.remove(targetCollectionResource);
    }

    //endregion

    //region Image and object trackers

    @Implementation
    protected void registerImageTrackerWithTargetCollectionResourceInCore(ImageTracker imageTracker, TargetCollectionResource targetCollectionResource,
                                                                          String[] extendedTargets, int imageRecognitionRangeExtension, int concurrentImages,
                                                                          int distanceChangedThreshold, String[] physicalTargetNames, int[] physicalTargetHeights) {
        new TargetTracker(core, imageTracker, true, core.collections.get(targetCollectionResource), null,
                extendedTargets, concurrentImages, distanceChangedThreshold, physicalTargetNames, physicalTargetHeights).register();
    }

    @Implementation
    protected void registerObjectTrackerWithTargetCollectionResourceInCore(ObjectTracker objectTracker, TargetCollectionResource targetCollectionResource) {
        // Object trackers get fixed settings here: no limit on concurrent targets, threshold 0,
        // and no extended targets or physical sizes.
        new TargetTracker(core, objectTracker, false, core.collections.get(targetCollectionResource), null,
                null, Integer.MAX_VALUE, 0, null, null).register();
    }

    @Implementation
    protected void registerImageTrackerWithCloudRecognitionServiceInCore(ImageTracker imageTracker, CloudRecognitionService cloudRecognitionService,
                                                                         String[] extendedTargets, int imageRecognitionRangeExtension,
                                                                         String[] physicalTargetNames, int[] physicalTargetHeights) {
        new TargetTracker(core, imageTracker, true, null, core.cloudServices.get(cloudRecognitionService),
                extendedTargets, 1, 10, physicalTargetNames, physicalTargetHeights).register();
    }

    @Implementation
    protected void destroyImageTrackerInternal(ImageTracker imageTracker) {
        core.trackers.remove(core.findTracker(imageTracker));
    }

    @Implementation
    protected void destroyObjectTrackerInternal(ObjectTracker objectTracker) {
        core.trackers.remove(core.findTracker(objectTracker));
    }

    @Implementation
    protected void setExtendedTargetsInternal(ImageTracker imageTracker, String[] oldExtendedTargets, String[] newExtendedTargets) {
        final TargetTracker tracker = core.findTracker(imageTracker);
        tracker.extendedTargets = newExtendedTargets;
        // Release of the extended targets is posted to the main looper, so it happens after this
        // call returns.
        core.post(tracker::releaseExtendedTargets);
    }

    /**
     * Ends extended tracking on every image tracker of the core.
     */
    @Implementation
    protected void stopExtendedTrackingInternal() {
        for (final TargetTracker tracker : core.trackers) {
            tracker.extendedTargets = null;
            core.post(tracker::releaseExtendedTargets);
        }
    }

    @Implementation
    protected void setDistanceChangedThresholdInternal(ImageTracker imageTracker, int value) {
        core.findTracker(imageTracker).distanceThreshold = value;
    }

    //endregion

    //region Cloud recognition

    @Implementation
    protected void registerCloudRecognitionServiceInCore(CloudRecognitionService cloudRecognitionService, String clientToken,
                                                         String targetCollectionId, String serverURL) {
        core.cloudServices.put(cloudRecognitionService, new CloudService(core, cloudRecognitionService, clientToken, targetCollectionId, serverURL));
    }

    @Implementation
    protected void destroyCloudRecognitionServiceInternal(CloudRecognitionService cloudRecognitionService) {
        core.cloudServices.remove(cloudRecognitionService);
    }

    @Implementation
    protected void recognizeInternal(CloudRecognitionService cloudRecognitionService) {
        CloudService service = core.cloudServices.get(cloudRecognitionService);
        if (service != null) {
            service.recognize();
        }
    }

    @Implementation
    protected void startContinuousRecognitionInternal(CloudRecognitionService cloudRecognitionService, int interval) {
        CloudService service = core.cloudServices.get(cloudRecognitionService);
        if (service != null) {
            service.startContinuous(interval);
        }
    }

    @Implementation
    protected void stopContinuousRecognitionInternal(CloudRecognitionService cloudRecognitionService) {
        CloudService service = core.cloudServices.get(cloudRecognitionService);
        if (service != null) {
            service.stopContinuous();
        }
    }

    //endregion

    //region Instant tracking

    @Implementation
    protected void registerInstantTrackerInCore(InstantTracker instantTracker, double gravityAlignedOrientation) {
        core.instantTrackers.put(instantTracker, new InstantTracking(core, instantTracker, gravityAlignedOrientation));
    }

    @Implementation
    protected void destroyInstantTrackerInternal(InstantTracker instantTracker) {
        core.instantTrackers.remove(instantTracker);
    }

    @Implementation
    protected void setStateInternal(InstantTracker instantTracker, int instantTrackingState) {
        core.instantTrackers.get(instantTracker).setState(instantTrackingState);
    }

    @Implementation
    protected void setDeviceHeightAboveGroundInternal(InstantTracker instantTracker, float currentHeight) {
        core.instantTrackers.get(instantTracker).deviceHeight = currentHeight;
    }

    @Implementation
    protected void setInstantTrackingPlaneOrientationInternal(InstantTracker instantTracker, double gravityAlignedOrientation) {
        core.instantTrackers.get(instantTracker).planeOrientation = gravityAlignedOrientation;
    }

    /**
     * While an instant tracker is tracking, the screen point lies on its plane at the plane's
     * depth; otherwise no coordinate has a value.
     */
    @Implementation
    protected Object convertScreenCoordinateToPointCloudCoordinate(float x, float y) {
        for (InstantTracking instantTracking : core.instantTrackers.values().toArray(new InstantTracking[0])) {
            // State 1 is tracking; the first such instant tracker wins, and x and y pass through
            // unchanged as screen coordinates, with only z taken from the plane depth.
            if (instantTracking.state == 1) {
                return new Point3D<>(x, y, instantTracking.trackingDepth);
            }
        }
        return new Point3D<Float>(null, null, null);
    }

    //endregion
}
