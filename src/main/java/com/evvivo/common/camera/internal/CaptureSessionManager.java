package com.evvivo.common.camera.internal;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evvivo.common.camera.CameraSize;

import java.util.Collections;
import java.util.concurrent.Semaphore;

/**
 * This class is responsible for managing the {@link CameraCaptureSession}.
 * After configuring, initializing and obtaining the image streams from camera we must set up
 * the capture session that starts to stream the image information to the surface
 * where we later process the information.
 * In {@link #onConfigured(CameraCaptureSession)} method all the previously acquired information
 * must be set up and started to stream to the provided surface.
 * In {@link #requestBuilder} we store the settings information that are used in
 * this capture session.
 * Processing the information from image reader will be done in {@link #onImageAvailable(ImageReader)}
 * and finally {@link #stop(Semaphore)} will release the "leased" resources
 * and returns them to OS after we finished with this session.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
class CaptureSessionManager extends CameraCaptureSession.StateCallback implements ImageReader.OnImageAvailableListener, CaptureSession {

    private static String logTag = "DeviceCaptureSession2";
    private static final int imageFormat = ImageFormat.YUV_420_888;

    /**
     * AndroidCameraInterface which is the final destination where the camera image information goes through
     * and will be processed for the user
     */
    @Nullable
    private AndroidCameraInterface cameraInterface;

    /**
     * Receives image data from the camera
     */
    @Nullable
    private ImageReader imageReader;

    /**
     * Device acquired after camera opened callback
     */
    @Nullable
    private CameraDevice cameraDevice;

    /**
     * CameraCaptureSession instance that is used to configure the capture information and start streaming
     */
    @Nullable
    private CameraCaptureSession captureSession;

    /**
     * Contains information of the capture request, which is a {@link CaptureRequest} instance.
     * Holds all the camera settings that can influence the image data output.
     */
    @Nullable
    private CaptureRequest.Builder requestBuilder;

    private Handler handler;

    private CameraSize size;
    private CameraCallbacks callback;
    @Nullable
    private CameraCharacteristics characteristics;

    CaptureSessionManager(@NonNull CameraCallbacks callback) {
        this.callback = callback;
    }

    /**
     * @param handler {@link Handler} on which the camera callbacks and the image processing run
     */
    void startSession(@NonNull CameraDevice cameraDevice, Handler handler) throws CameraAccessException, NullPointerException {
        // Preconditions: setCameraInterface and setSize must both have been called first.
        this.handler = handler;

        if (cameraInterface == null) {
            throw new NullPointerException("Camera capture session can not start if the camera is not initialized.");
        }

        this.cameraDevice = cameraDevice;

        cameraInterface.updatePreviewSize(size.getWidth(), size.getHeight());
        // Two buffers let acquireLatestImage drop an older frame while one is still queued.
        imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), imageFormat, 2);
        imageReader.setOnImageAvailableListener(this, handler);

        // The outcome arrives on this object through onConfigured or onConfigureFailed, posted to
        // the handler.
        this.cameraDevice.createCaptureSession(Collections.singletonList(imageReader.getSurface()), this, handler);
    }

    void stop(@NonNull Semaphore cameraLock) {
        boolean locked = false;
        try {
            // The whole teardown runs while holding the lock. The session is closed before the
            // device, and the reader last, after nothing targets its surface.
            cameraLock.acquire();
            locked = true;
            if (captureSession != null) {
                try {
                    captureSession.abortCaptures();
                    captureSession.close();
                    captureSession = null;
                } catch (CameraAccessException e) {
                    Log.e(logTag, "stop: could not abort captures", e);
                }
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
            // With the builder cleared, Camera2Control setters become no-ops and getters return
            // their defaults.
            requestBuilder = null;
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            // An interrupted wait has no permit to give back.
            if (locked) {
                cameraLock.release();
            }
        }
    }

    /**
     * Process the image information and passes it to the cameraInterface.
     *
     * @param reader Holds the acquired information from the camera
     */
    @Override
    public void onImageAvailable(final ImageReader reader) {
        // The listener is registered on the handler, and the work is posted to the same handler
        // again, so acquisition happens in a later message.
        if (cameraInterface == null) {
            Log.e(logTag, "onImageAvailable: AndroidCameraInterface is not initialized.");
            callback.onCameraOpenFailure();
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // stop closes the reader, which may happen before this task runs.
                if (reader != imageReader) {
                    return;
                }
                // Older queued images are discarded and only the newest one is returned.
                Image acquiredImage = reader.acquireLatestImage();
                Image.Plane[] planes;
                if ((acquiredImage != null) && (null != (planes = acquiredImage.getPlanes()))) {
                    // Three slices for Y, U, V; the U and V planes are interleaved if pixel stride is 2
                    int yuvPixelStride = planes[1].getPixelStride();
                    int yuvRowStrideUV = planes[1].getRowStride();
                    int yuvRowStrideY = planes[0].getRowStride();

                    // The plane buffers are valid only until the image is closed, so updateYUV
                    // must consume them before returning.
                    cameraInterface.updateYUV(planes[0].getBuffer(), planes[1].getBuffer(), planes[2].getBuffer(), yuvRowStrideY, yuvRowStrideUV, yuvPixelStride);
                    acquiredImage.close();
                }
            }
        });
    }

    /**
     * Called when the camera is configured and ready for the setup to be completed
     *
     * @param session Configured {@link CameraCaptureSession} instance
     */
    @Override
    public void onConfigured(@NonNull CameraCaptureSession session) {
        // Stored before the request is built so that updateRepeatingRequest can reach this
        // session.
        captureSession = session;

        try {
            CaptureRequest previewRequest = createPreviewRequest();
            if (previewRequest != null) {
                captureSession.setRepeatingRequest(previewRequest, null, handler);
                // Opening is reported only after the repeating request has started streaming.
                callback.onCameraOpen();
            } else {
                // When createPreviewRequest returns null, after an exception or because stop closed
                // the camera first, it has already reported the failure.
                Log.e(logTag, "onConfigured: CaptureRequest is not available.");
            }

        } catch (CameraAccessException e) {
            Log.e(logTag, "onConfigured: ", e);
            callback.onCameraOpenFailure();
        }
    }

    @Override
    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
        Log.e(logTag, "onConfigureFailed: could not configure CameraCaptureSession");
        callback.onCameraOpenFailure();
    }

    /**
     * Creates the {@link CaptureRequest} for the preview settings.
     *
     * @return Created preview {@link CaptureRequest} instance
     */
    @Nullable
    private CaptureRequest createPreviewRequest() {
        if (cameraDevice != null) {
            try {
                if (imageReader == null) {
                    throw new NullPointerException("ImageReader is not available.");
                }

                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                requestBuilder.addTarget(imageReader.getSurface());
                // If the device is below LIMITED, or characteristics are unset, the variable stays
                // OFF and video stabilization is turned ON.
                int activeStabilizationMode = CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF;
                if (characteristics != null && CameraUtils.isHardwareLevelAtLeast(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED, characteristics)) {
                    int[] availableOpticalStabilization = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
                    if (availableOpticalStabilization != null) {
                        // A listed ON mode enables optical stabilization. For example, the list
                        // {OFF, ON} does this, so video stabilization ends up OFF. A list without
                        // ON leaves video stabilization ON.
                        for (int mode : availableOpticalStabilization) {
                            if (mode != CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                                continue;
                            }
                            requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                            requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                            activeStabilizationMode = CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON;
                        }
                    }
                }

                requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, activeStabilizationMode == CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF ? CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON : CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);

                return requestBuilder.build();

            } catch (CameraAccessException | NullPointerException e) {
                Log.e(logTag, "createCaptureRequest: ", e);
                callback.onCameraOpenFailure();
            }
        } else {
            Log.e(logTag, "createCaptureRequest: the camera was closed before its session was configured.");
            callback.onCameraOpenFailure();
        }
        return null;
    }

    void setCameraInterface(@NonNull AndroidCameraInterface cameraInterface) {
        this.cameraInterface = cameraInterface;
    }

    CameraSize getSize() {
        return size;
    }

    @Nullable
    @Override
    public CaptureRequest.Builder getRequestBuilder() {
        return requestBuilder;
    }

    @Override
    public void updateRepeatingRequest(@NonNull CaptureRequest captureRequest) {
        try {
            if (captureSession == null) {
                throw new NullPointerException("CameraCaptureSession is not initialized or already reset.");
            }

            captureSession.setRepeatingRequest(captureRequest, null, handler);
        } catch (CameraAccessException | NullPointerException e) {
            Log.e(logTag, "updateCaptureRequest: ", e);
            callback.onCameraOpenFailure();
        }
    }

    @Override
    public void capture(@NonNull CaptureRequest captureRequest) {
        try {
            if (captureSession == null) {
                throw new NullPointerException("CameraCaptureSession is not initialized or already reset.");
            }

            captureSession.capture(captureRequest, null, handler);
        } catch (CameraAccessException | NullPointerException e) {
            Log.e(logTag, "capture: ", e);
            callback.onCameraOpenFailure();
        }
    }

    void setCharacteristics(@Nullable CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    void setSize(CameraSize size) {
        this.size = size;
    }
}
