package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Notified when continuous recognition is interrupted, with a hardware error code.
 */
@PublicApi
public interface ContinuousCloudRecognitionServiceInterruptionListener {
    @PublicApi
    void onInterruption(final int hardwareErrorCode);
}
