package com.evvivo.common.camera.internal;

import android.hardware.camera2.CaptureRequest;

/**
 * The running camera2 capture session, as Camera2Control changes its settings.
 */
interface CaptureSession {

    /**
     * Null while no session is running.
     */
    CaptureRequest.Builder getRequestBuilder();

    void updateRepeatingRequest(CaptureRequest captureRequest);

    /**
     * Submits the request for a single frame, ahead of the repeating one.
     */
    void capture(CaptureRequest captureRequest);
}
