/*
 * Carries one cloud recognition result, which is a recognized flag and two string-to-string maps;
 * all three are set in the constructor and there are no setters.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

import java.util.HashMap;

/**
 * @pp.tags cloud
 */
@PublicApi
public final class CloudRecognitionServiceResponse {
    private boolean mRecognized;
    private HashMap<String, String> mTargetInformations;
    private HashMap<String, String> mMetadata;

    /**
     * @pp.tags cloud
     */
    @PublicApi
    public CloudRecognitionServiceResponse(final boolean recognized, final HashMap<String, String> targetInformations, final HashMap<String, String> metadata) {
        this.mRecognized = recognized;
        // Both maps are stored by reference, not copied, so later changes the caller makes to them
        // show through the getters.
        this.mTargetInformations = targetInformations;
        this.mMetadata = metadata;
    }

    /**
     * @pp.tags cloud
     */
    @PublicApi
    public boolean isRecognized() {
        return mRecognized;
    }

    /**
     * @pp.tags cloud
     */
    @PublicApi
    public HashMap<String, String> getTargetInformations() {
        // Returns the stored map itself, so changes made through it alter this response.
        return mTargetInformations;
    }

    /**
     * @pp.tags cloud
     */
    @PublicApi
    public HashMap<String, String> getMetadata() {
        return mMetadata;
    }
}
