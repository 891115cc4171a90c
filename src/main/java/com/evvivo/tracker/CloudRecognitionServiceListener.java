package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/** @pp.tags cloud */
@PublicApi
public interface CloudRecognitionServiceListener {
    /**
     * Call back which will be received whenever we have a valid response.
     * In order to distinguish whether one has been recognized, you can use {@link CloudRecognitionServiceResponse#isRecognized()}.
     * @pp.tags cloud
     */
    @PublicApi
    void onResponse(final CloudRecognitionServiceResponse response);

    /**
     * Call back which will be received whenever an error occurs.
     * @pp.tags cloud
     */
    @PublicApi
    void onError(final int cloudRecognitionServiceErrorCode, final String errorMessage);
}
