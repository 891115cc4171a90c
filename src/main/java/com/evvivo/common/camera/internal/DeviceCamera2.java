/*
 * Drives one camera through the Camera2 API, reporting outcomes through callbacks rather than
 * return values. startCamera posts to the UI thread, which starts a background handler thread,
 * picks the camera id for the current position, takes cameraLock and opens the device with this
 * object as its state callback. onOpened passes the device characteristics to Camera2Control and
 * CaptureSessionManager, configures the native interface and starts the capture session. The
 * session manager holds this object as its callbacks, and onCameraOpen applies the configured
 * focus before forwarding. Failures go through onCameraOpenFailure, which releases the camera and
 * forwards the failure.
 */
package com.evvivo.common.camera.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.orientation.internal.OrientationListener;
import com.evvivo.common.startup.CameraStartupConfig;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
class DeviceCamera2 extends CameraDevice.StateCallback implements CameraController, CameraCallbacks, CameraFocusControl, OrientationListener {
    private static final String TAG = "DeviceCamera2";

    /**
     * Holds position, torch, zoom and focus state; it receives the device characteristics only in
     * onOpened.
     */
    private final Camera2Control cameraHelper;
    /**
     * Built with this object as its callbacks; it holds the resolved frame size and runs the
     * capture session.
     */
    private final CaptureSessionManager sessionManager;

    private final Context context;
    private final CameraCallbacks callback;
    private final CameraStartupConfig config;

    /**
     * Created by startBackgroundThread, and the device state callbacks and the capture session run
     * on it; stopBackgroundThread clears both fields once the thread has ended.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    /**
     * Null until initNative and again after destroy; while it is null, startCamera's check fails
     * the start.
     */
    @Nullable
    private CameraManager cameraManager;
    /**
     * One permit: an open takes it and the open's first state callback gives it back, so a new
     * open waits up to 2.5 seconds for an earlier one to be answered. It is also passed to the
     * session manager on stop and release.
     */
    private Semaphore cameraLock = new Semaphore(1);
    @Nullable
    private AndroidCameraInterface nativeCamera;
    private int textureId;

    /**
     * Set in onOpened and cleared on stop or release; computeFieldOfView throws while it is null.
     */
    @Nullable
    private CameraCharacteristics characteristics;
    /**
     * True from the moment startCamera commits to an open until stop or release; closing is set by
     * releaseCamera and cleared by the next start.
     */
    private boolean running;
    private boolean closing = false;
    /**
     * True while an open holds cameraLock, until its first state callback releases it.
     */
    private boolean opening = false;
    /**
     * -1 means no orientation has been recorded yet.
     */
    private int lastOrientation = -1;

    /**
     * @param config
     *            The to-be-started camera configuration.
     */
    DeviceCamera2(@NonNull Context context, @NonNull CameraStartupConfig config, @NonNull CameraCallbacks callback, int textureId) {
        sessionManager = new CaptureSessionManager(this);
        cameraHelper = new Camera2Control(sessionManager, config.getCameraPosition());

        CameraSize dims = CameraUtils.resolveCameraResolution(context,
                config.getCameraResolution(),
                config.getCameraPosition(),
                true);
        sessionManager.setSize(dims);
        this.context = context;
        this.callback = callback;
        this.textureId = textureId;
        this.config = config;
    }

    @Override
    public long initNative(long applicationEnginePtr) {
        // CameraManager is also fetched here, so before this call startCamera fails its null check
        // and getCameraPositions receives null.
        nativeCamera = new AndroidCameraInterface(applicationEnginePtr);

        nativeCamera.setTargetTextureId(textureId);
        sessionManager.setCameraInterface(nativeCamera);

        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        return nativeCamera.getNativePtr();
    }

    /**
     * Starts the camera asynchronously; the result is reported through the callbacks.
     */
    @Override
    public boolean startCamera() {
        // Requires an Activity context; for any other context the cast throws on the calling
        // thread.
        Activity cameraActivity = (Activity)context;
        cameraActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    startBackgroundThread();
                    String cameraId = CameraUtils.getCamera2IdForPosition(cameraManager, cameraHelper.getPosition());
                    // The size is updated before the id and manager checks, so it changes even on
                    // a start that fails them.
                    CameraSize dims = CameraUtils.resolveCameraResolution(context,
                            config.getCameraResolution(),
                            cameraHelper.getPosition(),
                            true);
                    sessionManager.setSize(dims);

                    if (null == cameraId) {
                        throw new NullPointerException("No camera available");
                    }

                    if (null == cameraManager) {
                        throw new NullPointerException("CameraManager is not available");
                    }

                    // running is set before the lock is taken, so a stopCamera that arrives while
                    // the open is pending turns the later onOpened into a plain close.
                    running = true;
                    closing = false;
                    try {
                        // Waits at most 2500 ms for a previous open to get its first state
                        // callback. The timeout and an interrupt both become RuntimeExceptions,
                        // which the outer catch, limited to CameraAccessException and
                        // NullPointerException, does not handle.
                        if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                            throw new RuntimeException("Time out waiting to lock camera opening.");
                        }
                        opening = true;

                        // The device callbacks arrive on the background handler's thread, not on
                        // the UI thread.
                        cameraManager.openCamera(cameraId, DeviceCamera2.this, backgroundHandler);
                    } catch (CameraAccessException e) {
                        Log.e(TAG, "startCamera: ", e);
                        onCameraOpenFailure();
                    } catch (InterruptedException e) {
                        throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
                    }
                } catch (CameraAccessException | NullPointerException exc) {
                    Log.e(TAG, "startCamera: ", exc);
                    onCameraOpenFailure();
                }
            }
        });
        // Returns false even when the open later succeeds.
        return false;
    }

    @Override
    public void stopCamera() {
        // Once releaseCamera has set closing, this method returns without closing anything,
        // stopping the thread or firing onCameraReleased, until the next start.
        if (!running || closing) {
            return;
        }

        // running is cleared first, so onCameraOpen and onOrientationChanged ignore events from
        // the session being torn down.
        running = false;
        characteristics = null;

        sessionManager.stop(cameraLock);

        if (null != nativeCamera) {
            nativeCamera.stopCamera();
        }

        // running is set only after startBackgroundThread has run, so the thread exists whenever
        // this point is reached.
        stopBackgroundThread();
        callback.onCameraReleased();
    }

    /**
     * Unlike stopCamera, it neither ends the handler thread nor fires onCameraReleased;
     * onCameraOpenFailure reports the failure instead.
     */
    private void releaseCamera() {
        // Something unexpected happened => release the camera immediately
        closing = true;
        // closing is set even when nothing is running, for example after onDisconnected has
        // already called stopCamera.
        if (!running) {
            return;
        }

        running = false;
        characteristics = null;

        sessionManager.stop(cameraLock);

        if (null != nativeCamera) {
            nativeCamera.stopCamera();
        }
    }

    @Override
    public void destroy() {
        // cameraManager is cleared before stopping, so any later startCamera fails its null check
        // and reports an open failure.
        cameraManager = null;
        stopCamera();
        if(null != nativeCamera) {
            nativeCamera.destroyNative();
        }
    }

    @Override
    public void setTorch(boolean showTorch) {
        cameraHelper.setFlashOn(showTorch);
    }

    @Override
    public boolean isTorchOn() {
        return cameraHelper.isFlashOn();
    }

    @Override
    public void setZoom(float zoom) {
        cameraHelper.setZoom(zoom);
    }

    @Override
    public float getZoom() {
        return cameraHelper.getZoom();
    }

    @Override
    public float getMaxZoom() {
        return cameraHelper.getMaxZoom();
    }

    @Override
    public void setCameraPosition(CameraSettings.CameraPosition position) {
        // Only a different position triggers anything; a running camera is stopped and reopened,
        // and the reopen completes asynchronously through the callbacks.
        if (cameraHelper.getPosition() != position) {
            cameraHelper.setPosition(position);

            if (running) {
                stopCamera();
                startCamera();
            }
        }
    }

    @Override
    public String[] getCameraPositions() {
        // Passes cameraManager, which is null before initNative and after destroy.
        return cameraHelper.getAvailablePositions(cameraManager);
    }

    @Override
    public CameraSettings.CameraPosition getCameraPosition() {
        return cameraHelper.getPosition();
    }

    @Override
    public void setFocusMode(CameraSettings.CameraFocusMode focusMode) {
        this.cameraHelper.setFocusMode(focusMode);
    }

    @Override
    public boolean isManualFocusSupported() {
        return this.cameraHelper.isManualFocusAvailable();
    }

    @Override
    public float getFocusDistance() {
        return this.cameraHelper.getManualFocusDistance();
    }

    @Override
    public void setFocusDistance(float value) {
        this.cameraHelper.setManualFocusDistance(value);
    }

    @Override
    public CameraSettings.CameraFocusMode getFocusMode() {
        return this.cameraHelper.getFocusMode();
    }

    @Override
    public String[] getFocusModes() {
        return cameraHelper.getAvailableFocusModes();
    }

    @Override
    public void setTextureId(int textureId) {
        if (null != nativeCamera) {
            nativeCamera.setTargetTextureId(textureId);
        }
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // The first event after construction, or any odd step such as 1 to 2, qualifies. While the
        // camera is stopped the event returns before lastOrientation is stored, so the next event
        // still counts as a change.
        if (lastOrientation == -1 || (newOrientation - lastOrientation) % 2 != 0) {
            if (!running || null == nativeCamera) {
                return;
            }

            lastOrientation = newOrientation;
            try {
                float[] fov = computeFieldOfView();
                nativeCamera.updateCameraFieldOfView(fov[0]);
            } catch (NullPointerException exc) {
                Log.w(TAG, "onOrientationChanged: Field of view could not be recalculated", exc);
            }
        }
    }

    // region CameraDevice.StateCallback

    @Override
    public void onOpened(@NonNull CameraDevice cameraDevice) {
        try {
            opening = false;
            // The lock is released before any check, so every onOpened frees it, including the
            // early close and the error path.
            cameraLock.release();

            // The device finished opening after stopCamera, so it is closed, not configured.
            if (!running) {
                cameraDevice.close();
                return;
            }

            if (null == cameraManager) {
                throw new NullPointerException("CameraManager is not initialized.");
            }

            if (null == nativeCamera) {
                throw new NullPointerException("AndroidCameraInterface is not initialized.");
            }

            // Characteristics are fetched for this device id and given to both helpers before the
            // field of view is computed, because that computation reads them.
            characteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());

            cameraHelper.setCharacteristics(characteristics);
            sessionManager.setCharacteristics(characteristics);
            float[] fov = computeFieldOfView();
            nativeCamera.updateCameraFieldOfView(fov[0]);

            // LENS_FACING and SENSOR_ORIENTATION are unboxed for these comparisons, so a missing
            // value throws NullPointerException, which the catch below handles. The sensor flags
            // look only at this device: a back sensor at 270 degrees or a front sensor at 90.
            boolean isFrontCamera = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
            Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            nativeCamera.setCameraMirrored(isFrontCamera);
            nativeCamera.setCameraLandscape(CameraUtils.isDeviceLandscape(context));
            nativeCamera.setSensorPositioning(!isFrontCamera && sensorOrientation == 270, isFrontCamera && sensorOrientation == 90);

            // Started last, on the background handler, once the native interface is configured.
            sessionManager.startSession(cameraDevice, backgroundHandler);
        } catch (CameraAccessException | NullPointerException exc) {
            Log.e(TAG, "onOpened: Error while starting the capture session.", exc);
            // The session manager may not hold the device yet, so releaseCamera cannot close it.
            cameraDevice.close();
            onCameraOpenFailure();
        }
    }

    @Override
    public void onDisconnected(@NonNull CameraDevice cameraDevice) {
        // After onOpened the lock is no longer held by the open.
        if (opening) {
            opening = false;
            cameraLock.release();
        }

        Log.e(TAG, "onDisconnected");
        // Trace: stopCamera ends the session and the thread and reports the release;
        // onCameraOpenFailure then calls releaseCamera, which finds running false and only sets
        // closing, and forwards the failure.
        stopCamera();
        onCameraOpenFailure();
    }

    @Override
    public void onError(@NonNull CameraDevice cameraDevice, int error) {
        if (opening) {
            opening = false;
            cameraLock.release();
        }
        String errorMsg = "";
        // The code only picks a log message; every error code takes the same failure path, and an
        // unlisted code adds no detail.
        if (error == CameraDevice.StateCallback.ERROR_CAMERA_DEVICE) {
            errorMsg = "ERROR_CAMERA_DEVICE received, indicating that the camera device has encountered a fatal error.";
        } else if (error == CameraDevice.StateCallback.ERROR_CAMERA_DISABLED) {
            errorMsg = "ERROR_CAMERA_DISABLED received, indicating that the camera device could not be opened due to a device policy.";
        } else if (error == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE) {
            errorMsg = "ERROR_CAMERA_IN_USE received, indicating that the camera device is in use already.";
        } else if (error == CameraDevice.StateCallback.ERROR_CAMERA_SERVICE) {
            errorMsg = "ERROR_CAMERA_SERVICE received, indicating that the camera service has encountered a fatal error.";
        } else if (error == CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE) {
            errorMsg = "ERROR_MAX_CAMERAS_IN_USE received, indicating that the camera device could not be opened because there are too many other open camera devices.";
        }
        Log.e(TAG, "Callback function onError called." + errorMsg);

        // releaseCamera runs here with running still true, so the session and native side are
        // stopped while the handler thread is left for the next start to end.
        onCameraOpenFailure();
    }

    // endregion

    // region CameraCallback

    @Override
    public void onCameraOpen() {
        // Ignores a session that opens after a stop.
        if (!running) {
            return;
        }

        try {
            if (null == nativeCamera) {
                throw new NullPointerException("AndroidCameraInterface is not available.");
            }

            float[] fov = computeFieldOfView();
            nativeCamera.updateCameraFieldOfView(fov[0]);

            // Reapplied on every open, after the field of view is set and before the outer
            // callback is told.
            setFocusMode(config.getCameraFocusMode());
            setFocusDistance(config.getCameraManualFocusDistance());

            callback.onCameraOpen();
        } catch (NullPointerException exc) {
            Log.e(TAG, "onCameraOpen: ", exc);
            onCameraOpenFailure();
        }
    }

    @Override
    public void onCameraReleased() {
        callback.onCameraReleased();
    }

    @Override
    public void onCameraOpenFailure() {
        // Release comes before the outer callback, so a listener reacting to the failure already
        // sees running false.
        releaseCamera();
        callback.onCameraOpenFailure();
    }

    // endregion

    @NonNull
    private float[] computeFieldOfView() throws NullPointerException {
        // Throws NullPointerException rather than returning a value, and each of the three callers
        // catches it.
        if (null == characteristics) {
            throw new NullPointerException("Could not get CameraCharacteristics.");
        }

        SizeF physicalSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        float[] availableFocalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);

        if (null == physicalSize) {
            throw new NullPointerException("Could not get the physical size of the camera sensor.");
        } else if (null == availableFocalLengths) {
            throw new NullPointerException("Could not get the available focal lengths.");
        }

        // Both angles use the first listed focal length: index 0 is horizontal, from the sensor
        // width, and index 1 is vertical, from the sensor height.
        float[] fov = new float[]{
                CameraUtils.fovFromFocalLength(physicalSize.getWidth(), availableFocalLengths[0]),
                CameraUtils.fovFromFocalLength(physicalSize.getHeight(), availableFocalLengths[0])
        };

        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (null == map) {
            throw new NullPointerException("StreamConfigurationMap is not available.");
        }

        // The first YUV_420_888 output size serves as the full photo size. Zoom goes in as a
        // percentage, for example 1.5 becomes 150.
        Size photoSize = map.getOutputSizes(ImageFormat.YUV_420_888)[0];
        CameraSize photoCameraSize = new CameraSize(photoSize.getWidth(), photoSize.getHeight());

        return CameraUtils.computeFieldOfView(fov[0], fov[1], cameraHelper.getZoom() * 100.0f, sessionManager.getSize(), photoCameraSize);
    }

    private void startBackgroundThread() {
        // A failed start leaves its thread running.
        if (backgroundThread != null) {
            stopBackgroundThread();
        }
        // The handler is bound to the new thread's looper, so openCamera and the session deliver
        // their callbacks there.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

    }


    /**
     * quitSafely lets queued messages finish before the thread ends. A stop from the camera's own
     * callbacks runs on that thread, which cannot wait for itself. If join is interrupted, the
     * thread and handler fields keep their values.
     */
    private void stopBackgroundThread() {
        backgroundThread.quitSafely();
        try {
            if (Thread.currentThread() != backgroundThread) {
                backgroundThread.join();
            }
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
