package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Notified when continuous recognition is interrupted, with the seconds until its next request.
 */
@PublicApi
public interface ContinuousCloudRecognitionServiceInterruptionListener {
    @PublicApi
    void onInterruption(final int suggestedIntervalInSeconds);
}
