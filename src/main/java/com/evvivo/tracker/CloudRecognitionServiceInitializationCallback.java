package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/** @pp.tags cloud */
@PublicApi
public interface CloudRecognitionServiceInitializationCallback {
    /**
     * The initialization was successfully concluded. You can now start using the service.
     * @pp.tags cloud
     */
    @PublicApi
    void onInitialized();

    /**
     * The service failed to initialize. You cannot use the service.
     * @pp.tags cloud
     */
    @PublicApi
    void onError(final int cloudRecognitionServiceErrorCode, final String errorMessage);


}
