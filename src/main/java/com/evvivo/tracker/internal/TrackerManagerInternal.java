/*
 * Serves as the Java side of a native tracker core. It creates image, object, instant and
 * cloud-recognition objects, registers each with native code, and later turns requests about them
 * into private native calls that take the Java object as their argument. The constructor creates
 * the native peer, registers this manager through setupCallback, and attaches the given SDK
 * pointer, in that order. Trackers made by the deprecated create methods are also kept in a Java
 * list. This lets cloud trackers among them be paused and resumed together, and lets
 * destroyTracker remove them.
 */
package com.evvivo.tracker.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvivo.common.annotations.internal.UsedByNative;
import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.tracker.ClientTracker;
import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.CloudRecognitionServiceConfiguration;
import com.evvivo.tracker.CloudRecognitionServiceInitializationCallback;
import com.evvivo.tracker.CloudTracker;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerConfiguration;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackingState;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;
import com.evvivo.tracker.Tracker;
import com.evvivo.tracker.TrackerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The recognition of targets is done via trackers, which implement different ways of doing it.
 */
public class TrackerManagerInternal implements NativeBinding, TrackerManager {

    /**
     * Only native code writes this field, and getNativePtr reads it. The constructor parameter of
     * the same name goes to setNativeSDK and is never stored here.
     */
    @UsedByNative
    private long nativePtr;

    /**
     * Holds only trackers from the deprecated create2d/create3d methods. Image, object and instant
     * trackers and cloud recognition services are never added to it.
     */
    private final List<BaseTrackerInternal> trackers = new ArrayList<BaseTrackerInternal>();
    /**
     * The three-argument createCloudRecognitionService passes this region name as the server URL.
     * It starts as europe, and only the deprecated region setter changes it.
     */
    private String cloudRecognitionServerRegion = "europe";

    public TrackerManagerInternal(long nativePtr) {
        createNative();
        setupCallback(this);
        setNativeSDK(nativePtr);
    }

    @Override
    @Deprecated
    public void setCloudRecognitionServerRegion (ServerRegion serverRegion) {
        // Every value other than AMERICAS maps to europe, and that includes null.
        cloudRecognitionServerRegion = (serverRegion == TrackerManager.ServerRegion.AMERICAS) ? "americas" : "europe";
    }

    @Override
    public TargetCollectionResource createTargetCollectionResource(final String wtcPath, TargetCollectionResourceLoadingCallback targetCollectionResourceLoadingCallback) {
        // The resource keeps the path exactly as given, and only the copy sent to native code may
        // get a scheme prefix.
        final TargetCollectionResourceInternal targetCollectionResource = new TargetCollectionResourceInternal(this, wtcPath, targetCollectionResourceLoadingCallback);
        String pathForCore = wtcPath;
        if (!pathForCore.startsWith("file") && !pathForCore.startsWith("http") && !pathForCore.startsWith("www")) {
            pathForCore = "file://" + pathForCore;
        }
        registerTargetCollectionResourceInCore(targetCollectionResource, pathForCore);
        return targetCollectionResource;
    }

    @Override
    public CloudRecognitionService createCloudRecognitionService(@Nullable String clientToken, @Nullable String targetCollectionId,
                                                                 @Nullable CloudRecognitionServiceInitializationCallback initializationCallback) {
        CloudRecognitionServiceConfiguration configuration = new CloudRecognitionServiceConfiguration();
        // The stored region name becomes the server URL of a fresh configuration, so a token and
        // collection created after a region change use the new region.
        configuration.setCloudRecognitionServerURL(cloudRecognitionServerRegion);
        return createCloudRecognitionService(clientToken, targetCollectionId, initializationCallback, configuration);
    }

    @Override
    public CloudRecognitionService createCloudRecognitionService(@Nullable String clientToken, @Nullable String targetCollectionId,
                                                                 @Nullable CloudRecognitionServiceInitializationCallback initializationCallback, @Nullable CloudRecognitionServiceConfiguration configuration) {
        // Validation comes before the service is built or registered, so a rejected call leaves
        // nothing behind in native code.
        if (clientToken == null || targetCollectionId == null) {
            throw new IllegalArgumentException("Parameters clientToken and targetCollectionId may not be null");
        }
        final CloudRecognitionServiceInternal cloudRecognitionService = new CloudRecognitionServiceInternal(this, clientToken, targetCollectionId,
                initializationCallback);
        // A missing configuration is replaced by a default-constructed one, and its server URL is
        // used as it is, not the stored region name.
        if (configuration == null) {
            configuration = new CloudRecognitionServiceConfiguration();
        }
        registerCloudRecognitionServiceInCore(cloudRecognitionService, clientToken, targetCollectionId, configuration.getcloudRecognitionServerURL());
        return cloudRecognitionService;
    }

    /**
     * Returns the keys of the configuration's physical-height map as an array, or null when there
     * is no configuration. An empty map gives an empty array.
     */
    private String[] getPhysicalTargetImageNames(ImageTrackerConfiguration configuration) {
        String[] physicalTargetNames = null;

        if (configuration != null) {
            HashMap<String, Integer> physicalTargetImageNameMap =  configuration.getPhysicalTargetImageHeights();
            physicalTargetNames = new String[physicalTargetImageNameMap.size()];
            // Names and heights are sent as two parallel arrays. They line up by index only
            // because both helpers read the map in its own iteration order and the map does not
            // change between the two calls.
            physicalTargetImageNameMap.keySet().toArray(physicalTargetNames);
        }

        return physicalTargetNames;
    }

    /**
     * Copies the map's Integer values into a primitive array, so the values 120 and 300 become
     * int[]{120, 300}. A null value in the map throws NullPointerException when it is unboxed.
     */
    private int[] getPhysicalTargetImageHeights(ImageTrackerConfiguration configuration) {
        int[] physicalTargetImageHeights = null;

        if (configuration != null) {
            final HashMap<String, Integer> physicalTargetImageNameMap =  configuration.getPhysicalTargetImageHeights();
            final Integer[] physicalTargetHeights = new Integer[physicalTargetImageNameMap.size()];

            physicalTargetImageHeights = new int[physicalTargetImageNameMap.size()];
            physicalTargetImageNameMap.values().toArray(physicalTargetHeights);

            for (int i = 0; i < physicalTargetHeights.length; ++i) {
                physicalTargetImageHeights[i] = physicalTargetHeights[i];
            }

        }

        return physicalTargetImageHeights;
    }


    @Override
    public ImageTracker createImageTracker(TargetCollectionResource targetCollectionResource, ImageTrackerListener listener,
                                           ImageTrackerConfiguration configuration) {
        // The tracker object is built before native registration, because native code receives it
        // as an argument.
        final ImageTrackerInternal imageTracker = new ImageTrackerInternal(this, targetCollectionResource, listener, configuration);
        // A null configuration falls back to these defaults: no extended targets, AUTO range
        // extension, 1 concurrent target, a distance threshold of 10, and null name and height
        // arrays.
        registerImageTrackerWithTargetCollectionResourceInCore(imageTracker, targetCollectionResource,
                configuration == null ? null : configuration.getExtendedTargets(),
                configuration == null ? ImageTrackerConfiguration.ImageRecognitionRangeExtension.AUTO.ordinal() : configuration.getImageRecognitionRangeExtension().ordinal(),
                configuration == null ? 1 : configuration.getMaximumNumberOfConcurrentlyTrackableTargets(),
                configuration == null ? 10 : configuration.getDistanceChangedThreshold(),
                getPhysicalTargetImageNames(configuration),
                getPhysicalTargetImageHeights(configuration));
        // The tracker is returned at once. Whether its targets loaded is reported later through
        // the listener, when native code calls trackerInitialized or trackerFailed.
        return imageTracker;
    }

    @Override
    public ObjectTracker createObjectTracker(TargetCollectionResource targetCollectionResource, ObjectTrackerListener listener,
                                             Object configuration) {
        // The configuration only reaches the tracker constructor, which does not keep it. Native
        // registration receives just the tracker and the resource.
        final ObjectTrackerInternal objectTracker = new ObjectTrackerInternal(this, targetCollectionResource, listener, configuration);
        registerObjectTrackerWithTargetCollectionResourceInCore(objectTracker, targetCollectionResource);
        return objectTracker;
    }

    @Override
    public ImageTracker createImageTracker(CloudRecognitionService cloudRecognitionService, ImageTrackerListener listener,
                                           ImageTrackerConfiguration configuration) {
        final ImageTrackerInternal imageTracker = new ImageTrackerInternal(this, cloudRecognitionService, listener, configuration);
        // Cloud-backed registration sends no concurrent-target count or distance threshold.
        // Without a configuration it uses the same null extended targets and AUTO range extension
        // as the collection-backed variant.
        registerImageTrackerWithCloudRecognitionServiceInCore(imageTracker, cloudRecognitionService,
                configuration == null ? null : configuration.getExtendedTargets(),
                configuration == null ? ImageTrackerConfiguration.ImageRecognitionRangeExtension.AUTO.ordinal() : configuration.getImageRecognitionRangeExtension().ordinal(),
                getPhysicalTargetImageNames(configuration),
                getPhysicalTargetImageHeights(configuration));
        return imageTracker;
    }

    /**
     * Create a new client-side tracker requesting 3D tracking.
     *
     * @param path path to the .wtc file that contains the trackable data
     * @return a tracker object that is ready to track the provided data set
     */
    @Deprecated
    @Override
    public ClientTracker create3dClientTracker(final String path) {
        // 3D client trackers get null as their extended targets. 2D ones made through the
        // one-argument overload get an empty array instead.
        final ClientTrackerInternal tracker = new ClientTrackerInternal(this, Tracker.TrackingType.Tracking_3D, path, null);
        // Listing it lets destroyTracker remove it later. pauseCloudTrackers and
        // resumeCloudTrackers skip it because it is not a cloud tracker.
        trackers.add(tracker);
        return tracker;
    }

    /**
     * Create a new client-side tracker requesting 2d tracking.
     *
     * @param path path to the .wtc file that contains the trackable data
     * @return a tracker object that is ready to track the provided data set
     */
    @Deprecated
    @Override
    public ClientTracker create2dClientTracker(String path) {
        // Delegates with an empty target array, so the tracker never sees null extended targets on
        // this path.
        return create2dClientTracker(path, new String[] {});
    }

    /**
     * Create a new client-side tracker requesting 2d tracking with extended tracking of the provided targets.
     *
     * @param path                    path to the .wtc file that contains the trackable data
     * @param extendedTrackingTargets the names of the targets you want to extend tracking for
     * @return a tracker object that is ready to track the provided data set
     */
    @Deprecated
    @Override
    public ClientTracker create2dClientTracker(String path, String[] extendedTrackingTargets) {
        // The caller's array is handed to the tracker as it is, and null is accepted here.
        final ClientTrackerInternal tracker = new ClientTrackerInternal(this, Tracker.TrackingType.Tracking_2D, path, extendedTrackingTargets);
        trackers.add(tracker);
        return tracker;
    }

    @Override
    public InstantTracker createInstantTracker(@Nullable InstantTrackerListener instantTrackerListener, @Nullable InstantTrackerConfiguration instantTrackerConfiguration) {
        // A listener is required because InstantTrackerInternal calls it for every native event
        // without a null check. The configuration is optional and only supplies the tracking plane
        // orientation.
        if (instantTrackerListener == null) {
            throw new IllegalArgumentException("createInstantTracker requires an InstantTrackerListener");
        }

        if (instantTrackerConfiguration == null) {
            // A default configuration supplies the plane orientation when none is given.
            instantTrackerConfiguration = new InstantTrackerConfiguration();
        }

        final InstantTrackerInternal instantTracker = new InstantTrackerInternal(this, instantTrackerListener);
        registerInstantTrackerInCore(instantTracker, instantTrackerConfiguration.getTrackingPlaneOrientation());
        return instantTracker;
    }

    @Override
    public void destroyInstantTracker(InstantTracker instantTracker) {
        destroyInstantTrackerInternal(instantTracker);
    }

    /**
     * Create a new cloud-based 2d tracker
     *
     * @param token The cloud token to be used
     * @param cid   The collection ID of the targets to be used
     * @return a tracker object that is ready to track the provided data set
     */
    @Deprecated
    @Override
    public CloudTracker create2dCloudTracker(String token, String cid) {
        // Delegates with an empty array, in the same way as create2dClientTracker.
        return create2dCloudTracker(token, cid, new String[]{});
    }

    /**
     * Create a new cloud-based 2d tracker with extended tracking of the provided targets.
     *
     * @param token                   The cloud token to be used
     * @param cid                     The collection ID of the targets to be used
     * @param extendedTrackingTargets the names of the targets you want to extend tracking for
     * @return a tracker object that is ready to track the provided data set
     */
    @Deprecated
    @Override
    public CloudTracker create2dCloudTracker(String token, String cid, String[] extendedTrackingTargets) {
        // Listing it lets pauseCloudTrackers and resumeCloudTrackers control its continuous
        // recognition, and lets destroyTracker remove it.
        final CloudTrackerInternal tracker = new CloudTrackerInternal(this, token, cid, extendedTrackingTargets);
        trackers.add(tracker);
        return tracker;
    }

    /**
     * These non-deprecated destroy methods only call native code. None of these objects are in the
     * trackers list, so there is nothing to remove from it.
     */
    @Override
    public void destroyImageTracker(ImageTracker imageTracker) {
        destroyImageTrackerInternal(imageTracker);
    }

    @Override
    public void destroyObjectTracker(ObjectTracker objectTracker) {
        destroyObjectTrackerInternal(objectTracker);
    }

    @Override
    public void destroyTargetCollectionResource(TargetCollectionResource targetCollectionResource) {
        destroyTargetCollectionResourceInternal(targetCollectionResource);
    }

    @Override
    public void destroyCloudRecognitionService(CloudRecognitionService cloudRecognitionService) {
        destroyCloudRecognitionServiceInternal(cloudRecognitionService);
    }

    /**
     * The cast throws ClassCastException for any tracker not made by this class's deprecated
     * create methods. The tracker destroys itself before it is taken out of the list.
     */
    @Deprecated
    @Override
    public void destroyTracker(Tracker tracker) {
        ((BaseTrackerInternal) tracker).destroyTracker();
        // Pausing and resuming the SDK reaches it no more.
        trackers.remove(tracker);
    }

    /**
     * Both lists are forwarded unchanged. ImageTrackerInternal supplies the old one from its
     * configuration, or null when it has none.
     */
    void setExtendedTargets(ImageTracker imageTracker, String[] oldExtendedTargets, String[] newExtendedTargets) {
        setExtendedTargetsInternal(imageTracker, oldExtendedTargets, newExtendedTargets);
    }

    /**
     * The native call takes no tracker argument, so it is not tied to one image tracker.
     */
    void stopExtendedTracking() {
        stopExtendedTrackingInternal();
    }

    /**
     * Public, unlike the other tracker setters, and it passes the value through without checking
     * its range.
     */
    public void setDistanceChangedThreshold(ImageTracker imageTracker, int value) {
        setDistanceChangedThresholdInternal(imageTracker, value);
    }

    /**
     * Takes only the resource, and none of the shown callers use it.
     */
    void cancelLoading(TargetCollectionResource targetCollectionResource) {
        cancelInternal(targetCollectionResource);
    }

    /**
     * CloudRecognitionServiceInternal calls this for each single request and on every tick of its
     * continuous timer. Results come back through that service's native-called methods.
     */
    public void recognize(CloudRecognitionService cloudRecognitionService) {
        recognizeInternal(cloudRecognitionService);
    }

    /**
     * The interval is in whole seconds, already cut from a double by the caller, so 2.9 arrives as
     * 2.
     */
    public void startContinuousRecognition(CloudRecognitionService cloudRecognitionService, int interval) {
        startContinuousRecognitionInternal(cloudRecognitionService, interval);
    }

    public void stopContinuousRecognition(CloudRecognitionService cloudRecognitionService) {
        stopContinuousRecognitionInternal(cloudRecognitionService);
    }

    /**
     * Only deprecated cloud trackers in the list are paused. Services from
     * createCloudRecognitionService are not in the list, so their Java timers keep running.
     */
    public void pauseCloudTrackers() {
        for (Tracker tracker : trackers) {
            if (tracker instanceof CloudTrackerInternal) {
                // all local trackers continue to run
                ((CloudTrackerInternal) tracker).pauseContinuousRecognition();
            }
        }
    }

    /**
     * Resumes exactly the subset that pauseCloudTrackers pauses, again leaving every other list
     * entry alone.
     */
    public void resumeCloudTrackers() {
        for (Tracker tracker : trackers) {
            if (tracker instanceof CloudTrackerInternal) {
                // all local trackers continue to run
                ((CloudTrackerInternal) tracker).resumeContinuousRecognition();
            }
        }
    }

    void setState(InstantTracker instantTracker, InstantTrackingState instantTrackingState) {
        // The state goes to native code as its getValue() number.
        // InstantTrackerInternal.changedState decodes native numbers by enum ordinal, so the two
        // directions agree only while getValue() equals the ordinal.
        setStateInternal(instantTracker, instantTrackingState.getValue());
    }

    void setDeviceHeightAboveGround(InstantTracker instantTracker, float newHeight) {
        setDeviceHeightAboveGroundInternal(instantTracker, newHeight);
    }

    void setTrackingPlaneOrientation(InstantTracker instantTracker, double alignmentWRTGravity) {
        setInstantTrackingPlaneOrientationInternal(instantTracker, alignmentWRTGravity);
    }

    /**
     * Each native method below takes the Java tracker, resource or service object as its handle.
     * The public wrappers above add defaults, validation or path prefixes before calling them.
     */
    private native void registerImageTrackerWithTargetCollectionResourceInCore(ImageTracker imageTracker, TargetCollectionResource targetCollectionResource, String[] extendedTargets, int imageRecognitionRangeExtension, int concurrentImages, int distanceChangedThreshold, String[] physicalTargetNames, int[] physicalTargetHeights);

    private native void registerImageTrackerWithCloudRecognitionServiceInCore(ImageTracker imageTracker, CloudRecognitionService cloudRecognitionService, String[] extendedTargets, int imageRecognitionRangeExtension, String[] physicalTargetNames, int[] physicalTargetHeights);

    private native void destroyImageTrackerInternal(ImageTracker imageTracker);

    private native void setExtendedTargetsInternal(ImageTracker imageTracker, String[] oldExtendedTargets, String[] newExtendedTargets);

    private native void stopExtendedTrackingInternal();

    private native void registerTargetCollectionResourceInCore(TargetCollectionResource targetCollectionResource, String wtcPath);

    private native void destroyTargetCollectionResourceInternal(TargetCollectionResource targetCollectionResource);

    /**
     * Unlike most native entry points here this one is public, so callers can reach it without
     * going through setDistanceChangedThreshold.
     */
    public native void setDistanceChangedThresholdInternal(ImageTracker imageTracker, int value);

    private native void cancelInternal(TargetCollectionResource targetCollectionResource);

    /**
     * serverURL comes from the configuration and, on the three-argument path, holds the region
     * name.
     */
    private native void registerCloudRecognitionServiceInCore(@NonNull CloudRecognitionService cloudRecognitionService, @NonNull String clientToken, @NonNull String targetCollectionId, @NonNull String serverURL);

    private native void destroyCloudRecognitionServiceInternal(CloudRecognitionService cloudRecognitionService);

    private native void recognizeInternal(CloudRecognitionService cloudRecognitionService);

    private native void startContinuousRecognitionInternal(CloudRecognitionService cloudRecognitionService, int interval);

    private native void stopContinuousRecognitionInternal(CloudRecognitionService cloudRecognitionService);

    private native void registerObjectTrackerWithTargetCollectionResourceInCore(ObjectTracker objectTracker, TargetCollectionResource targetCollectionResource);

    private native void destroyObjectTrackerInternal(ObjectTracker objectTracker);

    /**
     * The orientation comes from the configuration, or from a default configuration when the
     * caller gave none.
     */
    private native void registerInstantTrackerInCore(InstantTracker instantTracker, double gravityAlignedOrientation);

    private native void destroyInstantTrackerInternal(InstantTracker instantTracker);

    private native void setStateInternal(InstantTracker instantTracker, int instantTrackingState);

    private native void setDeviceHeightAboveGroundInternal(InstantTracker instantTracker, float currentHeight);

    private native void setInstantTrackingPlaneOrientationInternal(InstantTracker instantTracker, double gravityAlignedOrientation);

    /**
     * Returned as Object and cast by InstantTrackerInternal to a Point3D of Float. A null
     * coordinate there means the conversion failed.
     */
    @NonNull
    public native Object convertScreenCoordinateToPointCloudCoordinate(float x, float y);

    /**
     * Receives the SDK pointer that was passed to the constructor.
     */
    private native void setNativeSDK(long nativePtr);

    private native void setupCallback(TrackerManagerInternal trackerManagerInternal);

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    /**
     * Returns the field that native code writes, which is not the constructor argument.
     */
    @Override
    public long getNativePtr() {
        return nativePtr;
    }
}
