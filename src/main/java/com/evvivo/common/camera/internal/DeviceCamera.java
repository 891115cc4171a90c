/*
 * Drives one device camera through the legacy camera API and feeds its frames and geometry to a
 * native rendering interface. initNative must run first, because it creates the native interface
 * that start, stop, destroy and the field-of-view updates use. startCamera opens the camera on the
 * activity's UI thread and blocks the calling thread until that task reports. The task then sets
 * antibanding, field of view, mirroring, sensor layout and focus from the startup configuration.
 * Torch, zoom and focus calls pass the current camera to DeviceCameraControl, which also tracks
 * the selected position. stopCamera, a driver error or a position change releases the camera.
 */
package com.evvivo.common.camera.internal;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.orientation.internal.OrientationListener;
import com.evvivo.common.startup.CameraStartupConfig;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Camera implementation based on the legacy android.hardware.Camera API.
 */
@SuppressWarnings("deprecation")
@Deprecated
class DeviceCamera implements Camera.ErrorCallback, CameraController, CameraFocusControl, OrientationListener {

    private static String TAG = DeviceCamera.class.getSimpleName();

    private final CameraStartupConfig config;
    /**
     * Non-null exactly while a camera is held; startCamera refuses to run again until stopCamera,
     * onError or the open task's catch clears it.
     */
    private Camera camera;
    /**
     * Holds the same camera once setup has attached it; every path that clears camera clears this
     * too.
     */
    private Camera openedCamera;

    private DeviceCameraControl cameraControl;
    private CameraViewState viewState;

    private CameraCallbacks callback;

    private AndroidCameraInterface nativeCamera;
    private Context context;
    /**
     * Set before the open task runs and cleared only by stopCamera or onError, so a failed start
     * leaves it true; destroy then calls stopCamera, which finds camera null and does nothing.
     */
    private boolean running;
    /**
     * -1 means no orientation seen yet, which makes the next onOrientationChanged update
     * unconditionally.
     */
    private int lastOrientation;
    private final int textureId;

    /**
     * @param configuration
     *            The to-be-started camera configuration.
     */
    DeviceCamera(Context context, CameraStartupConfig configuration, CameraCallbacks callback, final int textureId) {
        running = false;
        camera = null;
        openedCamera = null;
        lastOrientation = -1;

        this.cameraControl = new DeviceCameraControl(configuration.getCameraPosition());
        this.viewState = new CameraViewState();
        // Resolved here so the view state has a size before the first open; startCamera resolves
        // it again for the position current at that time.
        CameraSize cameraSize = CameraUtils.resolveCameraResolution(context, configuration.getCameraResolution(), configuration.getCameraPosition(), false);
        this.viewState.setCameraSize(cameraSize);
        this.context = context;
        this.callback = callback;
        this.textureId = textureId;
        // Store the configuration so the settings can be restored when the camera is reopened
        this.config = configuration;
    }


    @Override
    public long initNative(long applicationEnginePtr) {
        // Must run before startCamera: if nativeCamera is null, the open task throws at
        // setCoreRendering inside its try, which releases the camera and reports failure.
        nativeCamera = new AndroidCameraInterface(applicationEnginePtr);
        nativeCamera.setTargetTextureId(textureId);
        this.viewState.setCameraInterface(nativeCamera);
        return nativeCamera.getNativePtr();
    }


    @Override
    public boolean startCamera() {
        if (camera != null) {
            return false;
        }
        // The open is posted with runOnUiThread, which only an Activity offers; any other context
        // fails here, before running is set.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "startCamera: mActivityContext is not an activity context.");
            return false;
        }
        running = true;
        Activity cameraActivity = (Activity)context;
        // taskFinished ends the wait loop, and it is set on every path. cameraOpened carries the
        // actual result.
        final AtomicBoolean taskFinished = new AtomicBoolean(false);
        final AtomicBoolean cameraOpened = new AtomicBoolean(false);

        final Runnable cameraTask = new Runnable() {
            @Override
            public void run() {
                // Here this is the Runnable itself, the same monitor startCamera waits on through
                // synchronized (cameraTask), so notifyAll wakes that thread. Because the waiter
                // holds the monitor between its check and wait, no signal can fall between them.
                synchronized (this) {
                    try {
                        // Resolved again because the position may have changed since construction,
                        // for example after setCameraPosition switched from BACK to FRONT.
                        CameraSize cameraSize = CameraUtils.resolveCameraResolution(context, config.getCameraResolution(), cameraControl.getPosition(), false);
                        viewState.setCameraSize(cameraSize);
                        // acquireCamera reads openedCamera before this step clears it;
                        // openedCamera is set again only after the error callback and the view
                        // state are attached.
                        camera = acquireCamera();
                        openedCamera = null;
                        if (camera != null) {

                            camera.setErrorCallback(DeviceCamera.this);

                            viewState.attachCamera(camera);
                            openedCamera = camera;

                            // Automatic antibanding is applied only when the driver lists it, and
                            // the supported list may be null.
                            List<String> antibandingModes = camera.getParameters().getSupportedAntibanding();
                            if (null != antibandingModes && antibandingModes.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
                                Camera.Parameters parameters = camera.getParameters();
                                parameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
                                camera.setParameters(parameters);
                            }

                            // The field of view needs both camera and native interface. After it,
                            // the native side is told orientation, mirroring (front camera only)
                            // and sensor layout, and only then is focus applied.
                            updateFieldOfView();
                            nativeCamera.setCoreRendering(true);
                            nativeCamera.setCameraLandscape(CameraUtils.isDeviceLandscape(context));
                            nativeCamera.setCameraMirrored(cameraControl.getPosition() == CameraSettings.CameraPosition.FRONT);
                            configureSensor();

                            // Reapplies the configured focus mode; the focus distance call only
                            // logs on this API.
                            setFocusMode(config.getCameraFocusMode());
                            setFocusDistance(config.getCameraManualFocusDistance());

                            callback.onCameraOpen();
                            taskFinished.set(true);
                            cameraOpened.set(true);
                            notifyAll();
                        } else {
                            Log.e(TAG, "startCamera: opened camera is null.");
                            cameraOpened.set(false);
                            taskFinished.set(true);
                            notifyAll();
                        }
                    } catch (Exception e) {
                        // Any exception during setup, including a failing Camera.open, releases
                        // whatever was opened, so the next startCamera is not blocked by a
                        // non-null camera.
                        if (camera != null) {
                            camera.release();
                        }
                        camera = null;
                        openedCamera = null;
                        Log.e(TAG, "startCamera: Exception while up Camera: " + e.getMessage() + ".");
                        cameraOpened.set(false);
                        taskFinished.set(true);
                        notifyAll();
                    }
                }
            }
        };
        // The task runs later on the UI thread and may finish before the wait below begins; the
        // taskFinished check in the loop covers that case.
        cameraActivity.runOnUiThread(cameraTask);
        synchronized (cameraTask) {
            // The loop absorbs spurious wakeups. An interrupt marks the start as failed but keeps
            // waiting until the task signals, so the task never outlives the result; the mark is
            // set after the task's own, and the interrupt is kept for the caller.
            boolean interrupted = false;
            while(!taskFinished.get()) {
                try {
                    cameraTask.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                cameraOpened.set(false);
                Thread.currentThread().interrupt();
            }
        }
        // onCameraOpenFailure fires here on the waiting thread, whereas onCameraOpen fired on the
        // UI thread inside the task.
        if (!cameraOpened.get()) {
            callback.onCameraOpenFailure();
        }

        return cameraOpened.get();
    }

    @Override
    public void stopCamera() {
        // Does nothing when no camera is held, so a second call releases nothing. The view state
        // is detached while the camera is still valid, before release.
        if (camera != null) {
            viewState.detachCamera(camera);
            camera.release();
            openedCamera = null;
            camera = null;
            running = false;
            callback.onCameraReleased();
            nativeCamera.stopCamera();
        }
    }

    @Override
    public void destroy() {
        if(running) {
            stopCamera();
        }
        // nativeCamera is destroyed without a null check, so initNative must have run before
        // destroy.
        nativeCamera.destroyNative();
    }

    @Override
    public void setTorch(boolean showTorch) {
        // With a null camera these control calls change nothing or return defaults: torch off,
        // zoom 1, max zoom 1.
        cameraControl.setTorch(camera, showTorch);
    }

    @Override
    public boolean isTorchOn() {
        return cameraControl.isTorchOn(camera);
    }

    @Override
    public void setZoom(float zoom) {
        cameraControl.setZoom(this.camera, zoom);
        // The field of view narrows with zoom, so it is recomputed after every zoom change.
        updateFieldOfView();
    }

    @Override
    public float getZoom() {
        return cameraControl.getZoom(camera);
    }

    @Override
    public float getMaxZoom() {
        return cameraControl.getMaxZoom(camera);
    }

    @Override
    public void setCameraPosition(CameraSettings.CameraPosition position) {
        // Reopens when a different, non-DEFAULT position is requested, or when the stored position
        // no longer equals the one the last open found. Example: the open found BACK and DEFAULT
        // is requested, so nothing happens; FRONT is requested, so the stored position becomes
        // FRONT and a running camera is stopped and reopened.
        if ((cameraControl.getPosition() != position && position != CameraSettings.CameraPosition.DEFAULT)
                || cameraControl.getPosition() != cameraControl.getInitialPosition()) {
            cameraControl.setPosition(position);
            if (running) {
                stopCamera();
                startCamera();
            }
        }
    }

    @Override
    public String[] getCameraPositions() {
        return cameraControl.getAvailablePositions();
    }

    @Override
    public CameraSettings.CameraPosition getCameraPosition() {
        return cameraControl.getPosition();
    }

    @Override
    public void setFocusMode(CameraSettings.CameraFocusMode focusMode) {
        this.cameraControl.setFocusMode(this.camera, focusMode);
    }

    @Override
    public boolean isManualFocusSupported() {
        // Manual focus distance is not offered on this API: support is reported false, the getter
        // returns 0 and the setter only logs.
        return false;
    }

    @Override
    public float getFocusDistance() {
        Log.i(TAG, "Only Camera2 supports setting the camera focus distance manually.");
        return 0;
    }

    @Override
    public void setFocusDistance(float value) {
        Log.i(TAG, "Only Camera2 supports setting the camera focus distance manually.");
    }

    @Override
    public CameraSettings.CameraFocusMode getFocusMode() {
        return this.cameraControl.getFocusMode(this.camera);
    }

    @Override
    public String[] getFocusModes() {
        return cameraControl.getFocusModes(this.camera);
    }

    @Override
    public void setTextureId(int textureId) {
        // Before initNative there is no native interface and the new id is dropped; initNative
        // applies the constructor's textureId instead.
        if (null != nativeCamera) {
            nativeCamera.setTargetTextureId(textureId);
        }
    }

    /**
     * Releases the camera after a driver error and reports it released, as a stop does.
     */
    @Override
    public void onError(int error, Camera camera) {
        // Acts only while a camera is held, and does the same for every error code.
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
            openedCamera = null;
            running = false;
            callback.onCameraReleased();
            nativeCamera.stopCamera();
        }
    }

    private Camera acquireCamera() {
        // Returns a camera that is already set up instead of opening a second one.
        if (null != openedCamera) {
            return openedCamera;
        }

        return openCameraForPosition();
    }

    private Camera openCameraForPosition() {
        CameraSettings.CameraPosition desiredPosition = cameraControl.getPosition();
        int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

        // Search for the camera id of the requested position
        int id = 0;
        int cameraCount = Camera.getNumberOfCameras();
        // With DEFAULT or a single camera no search runs and id 0 is opened.
        if (desiredPosition != CameraSettings.CameraPosition.DEFAULT && cameraCount > 1) {
            cameraFacing = desiredPosition == CameraSettings.CameraPosition.BACK
                    ? Camera.CameraInfo.CAMERA_FACING_BACK
                    : Camera.CameraInfo.CAMERA_FACING_FRONT;
            Camera.CameraInfo tmpCameraInfo = new Camera.CameraInfo();
            // Takes the first id with the wanted facing, and if none matches the id stays 0.
            // Example: id 0 faces back and id 1 faces front, so a FRONT request opens id 1.
            for (int i = 0; i < cameraCount; ++i) {
                Camera.getCameraInfo(i, tmpCameraInfo);
                if (tmpCameraInfo.facing == cameraFacing) {
                    id = i;
                    break;
                }
            }
        }

        // Store the actual position of the opened camera
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        // Both the initial and the current position get the facing actually opened, so a DEFAULT
        // request becomes FRONT or BACK and setCameraPosition's comparison then sees them as
        // equal.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraControl.setInitialPosition(CameraSettings.CameraPosition.FRONT);
            cameraControl.setPosition(CameraSettings.CameraPosition.FRONT);
        } else {
            cameraControl.setInitialPosition(CameraSettings.CameraPosition.BACK);
            cameraControl.setPosition(CameraSettings.CameraPosition.BACK);
        }

        // Camera.open throws if the camera cannot be opened; the open task's catch turns that into
        // a failed start.
        return Camera.open(id);
    }

    private void configureSensor() {
        boolean backCameraSensor = false;
        boolean frontCameraSensor = false;
        int numCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            // A flag is set if any camera matches, not only the opened one: a back sensor mounted
            // at 270 degrees or a front sensor at 90.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraInfo.orientation == 270) {
                backCameraSensor = true;
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraInfo.orientation == 90) {
                frontCameraSensor = true;
            }
        }

        nativeCamera.setSensorPositioning(backCameraSensor, frontCameraSensor);
    }

    private void updateFieldOfView() {
        if (null == nativeCamera || null == camera) {
            return;
        }

        // The first listed picture size serves as the full sensor output. Zoom goes in as a
        // percentage, for example 2.0 becomes 200, and only the horizontal result, fov[0], goes to
        // the native side.
        List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
        Camera.Size s = sizes.get(0);
        CameraSize picture = new CameraSize(s.width, s.height);

        float zoomPercent = getZoom() * 100.0f;
        float horizontalFieldOfView = camera.getParameters().getHorizontalViewAngle();
        float verticalFieldOfView = camera.getParameters().getVerticalViewAngle();

        CameraSize viewSize = viewState.getCameraSize();

        float[] fov = CameraUtils.computeFieldOfView(horizontalFieldOfView,
                verticalFieldOfView,
                zoomPercent,
                viewSize,
                picture);

        nativeCamera.updateCameraFieldOfView(fov[0]);
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // The first call always updates; after that only an odd difference does. For example 0 to
        // 1, or 3 to 0 (-3 % 2 is -1), updates, while 0 to 2 does not and leaves lastOrientation
        // unchanged.
        if (lastOrientation == -1 || (newOrientation - lastOrientation) % 2 != 0) {
            lastOrientation = newOrientation;
            updateFieldOfView();
        }
    }
}
