package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * This class is the entrance point for applications to load and destroy trackers.
 *
 * @pp.tags client, cloud
 */
@PublicApi
public interface TrackerManager {

    /** @pp.tags cloud
     * @see ServerRegion
     * @deprecated No longer necessary when setting up the cloud tracker, use {@link CloudRecognitionServiceConfiguration} to specify the
     * cloud storage region when creating the cloud recognition service using: {@link TrackerManager#createCloudRecognitionService(String, String, CloudRecognitionServiceInitializationCallback, CloudRecognitionServiceConfiguration)}.
     */
    @Deprecated
    @PublicApi
    void setCloudRecognitionServerRegion(ServerRegion serverRegion);
    @PublicApi


    /** @pp.tags target
     * Creates a {@link TargetCollectionResource} object and automatically triggers downloading the target collection.  You need to register a {@link TargetCollectionResourceLoadingCallback} to get the feedback once the target collection has been successfully downloaded or an error occurred.
     */
    TargetCollectionResource createTargetCollectionResource(final String targetCollectionURL, final TargetCollectionResourceLoadingCallback loadingCallback);
    /**
     * Marks the deprecated three-argument createCloudRecognitionService. It takes no
     * configuration, so the server region cannot be chosen here. The four-argument overload takes
     * a CloudRecognitionServiceConfiguration, whose default region key is Europe.
     */
    @PublicApi

    /** @pp.tags cloud
     * @deprecated Use {@link TrackerManager#createCloudRecognitionService(String, String, CloudRecognitionServiceInitializationCallback, CloudRecognitionServiceConfiguration)} for creating an instance of the {@link CloudRecognitionService}.
     */
    @Deprecated
    CloudRecognitionService createCloudRecognitionService(final String cloudToken, final String cloudTargetCollectionID, final CloudRecognitionServiceInitializationCallback cloudRecognitionServiceInitializationCallback);

    /** @pp.tags cloud
     * Creates a {@link CloudRecognitionService} for accessing the cloud recognition API.
     *
     * @param cloudToken cloud token
     * @param cloudTargetCollectionID the target collection ID
     * @param cloudRecognitionServiceInitializationCallback initialization callback for the {@link CloudRecognitionService}
     * @param cloudRecognitionServiceConfiguration configuration to use
     *
     * @return the {@link CloudRecognitionService}, it is only usable after the initialization callback reports success
     */
    @PublicApi
    CloudRecognitionService createCloudRecognitionService(final String cloudToken, final String cloudTargetCollectionID, final CloudRecognitionServiceInitializationCallback cloudRecognitionServiceInitializationCallback, final CloudRecognitionServiceConfiguration cloudRecognitionServiceConfiguration);
    /**
     * Marks createImageTracker for a collection resource. The configuration supplies extended
     * targets, range extension, the maximum number of concurrent targets, the distance threshold
     * and the physical image heights.
     */
    @PublicApi

    /** @pp.tags target
     * Creates a {@link ImageTracker} with a certain {@link TargetCollectionResource} containing the targets that need to be tracked and a listener to receive events during the creation and tracking.
     */
    ImageTracker createImageTracker(final TargetCollectionResource targetCollectionResource, final ImageTrackerListener imageTrackerListener, final ImageTrackerConfiguration imageTrackerConfiguration);
    /**
     * Marks createImageTracker for a cloud service. The service must be created first, and it is
     * usable only after its initialization callback reports success.
     */
    @PublicApi

    /** @pp.tags cloud
     * Creates a {@link ImageTracker} with a certain {@link CloudRecognitionService} for accessing cloud recognition data.
     * <p>
     * Usage of this method requires creation of the {@link CloudRecognitionService} before.
     */
    ImageTracker createImageTracker(final CloudRecognitionService cloudRecognitionService, final ImageTrackerListener imageTrackerListener, final ImageTrackerConfiguration imageTrackerConfiguration);
    /**
     * Marks createObjectTracker. Its configuration parameter is typed as Object, so any value
     * compiles, null included.
     */
    @PublicApi

    /** @pp.tags target
     * Creates a {@link ObjectTracker} with a certain {@link TargetCollectionResource} containing the targets that need to be tracked and a listener to receive events during the creation and tracking.
     */
    ObjectTracker createObjectTracker(final TargetCollectionResource targetCollectionResource, final ObjectTrackerListener objectTrackerListener, Object objectTrackerConfiguration);
    /**
     * Marks createInstantTracker. The configuration gives the starting plane orientation, and
     * setTrackingPlaneOrientation on the tracker can change it later.
     */
    @PublicApi

    /**
     * Creates a {@link InstantTracker} with instant tracking capabilities.
     */
    InstantTracker createInstantTracker(final InstantTrackerListener instantTrackerListener, final InstantTrackerConfiguration instantTrackerConfiguration);
    /**
     * Marks destroyTargetCollectionResource. TargetCollectionResource.cancel only stops loading,
     * while this call destroys the resource.
     */
    @PublicApi

    /** @pp.tags target
     * Destroys the given {@link TargetCollectionResource}.
     */
    void destroyTargetCollectionResource(final TargetCollectionResource targetCollectionResource);
    /**
     * Marks destroyCloudRecognitionService, the counterpart of both createCloudRecognitionService
     * overloads.
     */
    @PublicApi

    /** @pp.tags cloud
     * Destroys a {@link CloudRecognitionService} instance.
     */
    void destroyCloudRecognitionService(final CloudRecognitionService cloudRecognitionService);
    /**
     * Marks destroyImageTracker, which takes trackers from either createImageTracker overload.
     */
    @PublicApi

    /** @pp.tags target
     * Destroys a {@link ImageTracker} instance.
     */
    void destroyImageTracker(final ImageTracker imageTracker);
    /**
     * Marks destroyObjectTracker, the counterpart of createObjectTracker.
     */
    @PublicApi

    /** @pp.tags target
     * Destroys a {@link ObjectTracker} instance.
     */
    void destroyObjectTracker(final ObjectTracker objectTracker);
    /**
     * Marks destroyInstantTracker. The deprecated creators below carry their own annotations next
     * to their declarations.
     */
    @PublicApi

    /**
     * Destroys a {@link InstantTracker} instance.
     */
    void destroyInstantTracker(final InstantTracker instantTracker);
    /**
     * Use this method to create a {@link ClientTracker} for 3D tracking.
     *
     * @param targetCollectionPath path to the target collection content (e.g. "myTargetCollection.wtc") uncompressed in the assets folder of the Android project.
     *
     * @pp.tags client
     * @deprecated use {@link TrackerManager#createTargetCollectionResource(String, TargetCollectionResourceLoadingCallback)} and  {@link TrackerManager#createObjectTracker(TargetCollectionResource, ObjectTrackerListener, Object)} for creating 3D object recognition client-side.
     *
     */
    @Deprecated
    @PublicApi
    ClientTracker create3dClientTracker(String targetCollectionPath);

    /**
     * Use this method to create a {@link ClientTracker} for 2D tracking, with additional options that
     * determine the 2D recognition behavior.
     * List of included image target names leads to limiting the recognition functionality to these.
     *
     * @param targetCollectionPath        path to the target collection content (e.g. "myTargetCollection.wtc") uncompressed in the assets folder of the Android project.
     * @param recognizedImageTargetNames  names of the image targets to recognize
     *
     * @pp.tags client
     * @deprecated use {@link TrackerManager#createTargetCollectionResource(String, TargetCollectionResourceLoadingCallback)} and {@link TrackerManager#createImageTracker(TargetCollectionResource, ImageTrackerListener, ImageTrackerConfiguration)} for creating 2D image recognition client-side
     *
     */
    @Deprecated
    @PublicApi
    ClientTracker create2dClientTracker(final String targetCollectionPath, final String[] recognizedImageTargetNames);


    /**
     * Use this method to create a {@link ClientTracker} for 2D tracking.
     *
     * @param targetCollectionPath path to the target collection content (e.g. "myTargetCollection.wtc") uncompressed in the assets folder of the Android project.
     *
     * @pp.tags client
     * @deprecated use {@link TrackerManager#createTargetCollectionResource(String, TargetCollectionResourceLoadingCallback)} and {@link TrackerManager#createImageTracker(TargetCollectionResource, ImageTrackerListener, ImageTrackerConfiguration)} for creating 2D image recognition client-side
     *
     */
    @Deprecated
    @PublicApi
    ClientTracker create2dClientTracker(String targetCollectionPath);

    /**
     * Use this method to create a {@link CloudTracker} for 2D tracking.
     *
     * @param cloudToken cloud token
     * @param cloudTargetCollectionId the target collection ID
     *
     * @pp.tags cloud
     * @deprecated use {@link TrackerManager#createCloudRecognitionService(String, String, CloudRecognitionServiceInitializationCallback, CloudRecognitionServiceConfiguration)} and {@link TrackerManager#createImageTracker(CloudRecognitionService, ImageTrackerListener, ImageTrackerConfiguration)} for creating 2D image recognition in the cloud
     *
     */
    @Deprecated
    @PublicApi
    CloudTracker create2dCloudTracker(final String cloudToken, final String cloudTargetCollectionId);

    /**
     * Use this method to create a {@link CloudTracker} for 2D tracking, with additional options that
     * determine the 2D recognition behavior.
     *
     * @param cloudToken cloud token
     * @param cloudTargetCollectionId the target collection ID
     * @param targetNamesForRecordingSet array of target names to be recorded. If set to null, all images can be recorded.
     *
     * @pp.tags cloud
     * @deprecated use {@link TrackerManager#createCloudRecognitionService(String, String, CloudRecognitionServiceInitializationCallback, CloudRecognitionServiceConfiguration)} and {@link TrackerManager#createImageTracker(CloudRecognitionService, ImageTrackerListener, ImageTrackerConfiguration)} for creating 2D image recognition in the cloud
     */
    @Deprecated
    @PublicApi
    CloudTracker create2dCloudTracker(final String cloudToken, final String cloudTargetCollectionId, final String[] targetNamesForRecordingSet);

    /**
     * Destroys the instance of the given {@link Tracker}.
     *
     * @param tracker instance to be destroyed
     *
     * @deprecated use {@link TrackerManager} to create {@link ImageTracker} and {@link ObjectTracker} for 2D and 3D tracking.
     */
    @Deprecated
    @PublicApi
    void destroyTracker(Tracker tracker);

    /** @pp.tags cloud */
    @Deprecated
    @PublicApi
    enum ServerRegion {
        /**
         * Used only by the deprecated setCloudRecognitionServerRegion.
         * CloudRecognitionServiceConfiguration selects the region with the SERVER_URL_AMERICAS and
         * SERVER_URL_EUROPE strings instead.
         */
        @Deprecated
        @PublicApi
        AMERICAS,
        @Deprecated
        @PublicApi
        EUROPE
    }
}
