package com.evvivo.common.util;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Build number, date and configuration of the running SDK.
 */
@PublicApi
public interface SDKBuildInformation {

    @PublicApi
    String getBuildNumber();

    @PublicApi
    String getBuildDate();

    @PublicApi
    String getBuildConfiguration();

    /**
     * All of the above as one JSON object.
     */
    @PublicApi
    String toJSONString();
}
