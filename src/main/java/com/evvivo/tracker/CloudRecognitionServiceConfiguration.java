/*
 * Holds the cloud recognition server region setting, starting from the Europe value and refusing
 * null on update.
 */
package com.evvivo.tracker;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.annotations.internal.ImplementableApi;

/** @pp.tags cloud
 * Use this Configuration Object to define the behavior of a Cloud Recognition Service
 */
@PublicApi
@ImplementableApi
public final class CloudRecognitionServiceConfiguration {

    /** @pp.tags cloud */
    @PublicApi
    @ImplementableApi
    public static final String SERVER_URL_AMERICAS = "americas";

    /** @pp.tags cloud */
    @PublicApi
    @ImplementableApi
    public static final String SERVER_URL_EUROPE = "europe";

    /**
     * Starts as SERVER_URL_EUROPE, so a configuration that is never changed targets that region.
     */
    @NonNull private String mCloudRecognitionServerURL = SERVER_URL_EUROPE;


    /** @pp.tags cloud */
    @PublicApi
    public CloudRecognitionServiceConfiguration() {
    }


    /** @pp.tags cloud */
    @PublicApi
    @NonNull
    public String getcloudRecognitionServerURL() {
        return mCloudRecognitionServerURL;
    }

    /** @pp.tags cloud */
    @PublicApi
    public void setCloudRecognitionServerURL(@Nullable final String cloudRecognitionServerURL) {

        // Rejecting null with IllegalArgumentException keeps the getter's non-null result; any
        // other string is stored unchecked, including values other than the two constants.
        if (cloudRecognitionServerURL == null) {
            throw new IllegalArgumentException("Parameter cloudRecognitionServerURL may not be null.");
        }
        mCloudRecognitionServerURL = cloudRecognitionServerURL;
    }
}
