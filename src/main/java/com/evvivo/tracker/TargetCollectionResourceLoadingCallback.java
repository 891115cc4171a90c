package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/** @pp.tags target */
@PublicApi
public interface TargetCollectionResourceLoadingCallback {
    /**
     * Called when the target collection resource has been loaded successfully.
     * @pp.tags target
     */
    @PublicApi
    void onFinish();

    /**
     * Called when the target collection resource loading process failed.
     * @pp.tags target
     */
    @PublicApi
    void onError(final int targetCollectionResourceLoadingErrorCode, final String errorMessage);
}
