/*
 * Collects the options for creating an image tracker: extended target names, range extension mode,
 * maximum concurrently trackable targets, a distance-change threshold and per-target physical
 * image heights. Each setter either stores its argument directly or first rejects an invalid value
 * with IllegalArgumentException, so the getters marked NonNull never return null. The defaults are
 * no extended targets, AUTO, one target, a threshold of 10 and an empty height map.
 */
package com.evvivo.tracker;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvivo.common.annotations.internal.PublicApi;

import java.util.HashMap;

@PublicApi
public final class ImageTrackerConfiguration {

    @PublicApi
    public enum ImageRecognitionRangeExtension {
        @PublicApi
        ON,
        @PublicApi
        OFF,
        @PublicApi
        AUTO
    }


    /**
     * Null means no extended targets are set; the array is stored and returned by reference, not
     * copied.
     */
    @Nullable
    private String[] mExtendedTargets = null;

    @NonNull
    private ImageRecognitionRangeExtension mImageRecognitionRangeExtension = ImageRecognitionRangeExtension.AUTO;

    private int mMaximumNumberOfConcurrentlyTrackableTargets = 1;

    private int mDistanceChangedThreshold = 10;

    /**
     * Maps String keys to Integer heights; the same map object is handed out by the getter and
     * taken in by the setter, so edits on either side are shared.
     */
    @NonNull
    private HashMap<String, Integer> mPhysicalTargetImageHeights = new HashMap<>();

    @PublicApi
    public ImageTrackerConfiguration() {
    }

    @PublicApi
    @Nullable
    public String[] getExtendedTargets() {
        return mExtendedTargets;
    }

    @PublicApi
    public void setExtendedTargets(@Nullable String[] extendedTargets) {
        mExtendedTargets = extendedTargets;
    }


    @PublicApi
    @NonNull
    public ImageRecognitionRangeExtension getImageRecognitionRangeExtension() {
        return mImageRecognitionRangeExtension;
    }

    @PublicApi
    public void setImageRecognitionRangeExtension(@Nullable ImageRecognitionRangeExtension imageRecognitionRangeExtension) {
        // Rejecting null here keeps the NonNull getter valid.
        if (imageRecognitionRangeExtension == null) {
            throw new IllegalArgumentException("imageRecognitionRangeExtension may not be null");
        }
        mImageRecognitionRangeExtension = imageRecognitionRangeExtension;
    }


    @PublicApi
    @NonNull
    public HashMap<String, Integer> getPhysicalTargetImageHeights() {
        return mPhysicalTargetImageHeights;
    }

    @PublicApi
    public void setPhysicalTargetImageHeights(@Nullable HashMap<String, Integer> physicalTargetImageHeights) {
        if (physicalTargetImageHeights == null) {
            throw new IllegalArgumentException("physicalTargetImageHeights may not be null");
        }
        mPhysicalTargetImageHeights = physicalTargetImageHeights;
    }

    @PublicApi
    public int getMaximumNumberOfConcurrentlyTrackableTargets() {
        return mMaximumNumberOfConcurrentlyTrackableTargets;
    }

    @PublicApi
    public void setMaximumNumberOfConcurrentlyTrackableTargets(int maximumNumberOfConcurrentlyTrackableTargets) {
        // Values below 1 are rejected: for example, 0 throws, while 1 keeps the single-target
        // default.
        if (maximumNumberOfConcurrentlyTrackableTargets < 1) {
            throw new IllegalArgumentException("MaximumNumberOfConcurrentlyTrackableTargets has to be at least 1.");
        }
        mMaximumNumberOfConcurrentlyTrackableTargets = maximumNumberOfConcurrentlyTrackableTargets;
    }

    @PublicApi
    public int getDistanceChangedThreshold() {
        return mDistanceChangedThreshold;
    }

    @PublicApi
    public void setDistanceChangedThreshold(int distanceChangedThreshold) {
        // Zero is allowed and only negatives throw; the field starts at 10.
        if (distanceChangedThreshold < 0) {
            throw new IllegalArgumentException("distanceChangedThreshold has to be greater or equal than 0.");
        }
        mDistanceChangedThreshold = distanceChangedThreshold;
    }
}
