/*
 * Follows the SDK through its Android lifecycle with legacy and camera2 cameras under Robolectric.
 * The tests call onCreate or startSdk, then onResume, onPause and onDestroy in that order, and
 * read the camera listener's open, released and failure events. Those events show that resume
 * opens a camera, pause releases it, and failures are reported rather than thrown. Camera2 devices
 * are added to Robolectric's camera manager with the characteristics the tests set, and private
 * fields of the SDK's camera objects are reached by reflection so callbacks can be triggered
 * directly.
 */
package com.evvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.util.SizeF;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.rendering.RenderSettings;
import com.evvivo.common.rendering.RenderSurfaceView;
import com.evvivo.rendering.ExternalRendering;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest extends SdkTestSupport {

    /**
     * Shared by every test in this class as the camera listener.
     */
    private final Events events = new Events();

    @Test
    public void lifecycleOpensAndReleasesTheCamera() {
        // OpenGL ES 3 and 2 are both offered; the view's client version of 3 shows that ES 3 was
        // chosen.
        configuration.setRenderingAPI(RenderSettings.RenderingAPI.OPENGL_ES_3, RenderSettings.RenderingAPI.OPENGL_ES_2);
        sdk.getCameraManager().setListener(events);
        // onCreate is called directly instead of startSdk, so the GL view is set up before resume.
        sdk.onCreate(activity.getApplicationContext(), activity, configuration);
        RenderSurfaceView view = sdk.setupEvvivoGLSurfaceView();
        assertEquals(3, (int) ReflectionHelpers.getField(view, "mEGLContextClientVersion"));
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        // No GL thread runs here, so the renderer callbacks are called by hand; the core records
        // the 320x240 surface and one drawn frame.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 240);
        renderer.onDrawFrame(null);
        assertEquals("320x240, 1 frame", core().surfaceWidth + "x" + core().surfaceHeight + ", " + core().framesDrawn + " frame");

        // The camera opens on resume, not on create, and starts previewing.
        sdk.onResume();
        assertEquals("[open]", events.toString());
        assertTrue(shadowOf(openCamera(sdk)).isPreviewing());

        // Pause releases the camera.
        sdk.onPause();
        assertEquals("[open, released]", events.toString());
        sdk.onDestroy();
    }

    /**
     * Adds a camera2 device facing the given way, with what a device's camera service reports.
     */
    private CameraCharacteristics addCamera2(String id, int facing) {
        // Gives the device full hardware level, a sensor orientation of 90, optical stabilization
        // OFF as its only mode, a 6.4 by 4.8 physical sensor, one focal length of 4 and a single
        // 640x480 YUV_420_888 output.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION, new int[]{CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_OFF});
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4f});
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).build());
        cameraManager().addCamera(id, characteristics);
        return characteristics;
    }

    private ShadowCameraManager cameraManager() {
        return Shadow.extract(activity.getSystemService(CameraManager.class));
    }

    /**
     * The device that the camera service opened last is closed.
     */
    private static void assertLastDeviceClosed() {
        // Reads the shadow's static lastDevice; a closed device throws IllegalStateException when
        // asked for a capture request, and that is how the test checks it was closed.
        CameraDevice device = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
        assertThrows(IllegalStateException.class, () -> device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
    }

    @Test
    public void camera2DeviceOpensThroughDeviceCamera2() {
        addCamera2("0", CameraCharacteristics.LENS_FACING_BACK);
        configuration.setCamera2Enabled(true);
        sdk.getCameraManager().setListener(events);
        startSdk();
        // Under camera2 the device opens asynchronously, so the test waits for the event.
        waitFor(() -> events.list.contains("open"));
        assertEquals("DeviceCamera2", cameraImplementation(sdk).getClass().getSimpleName());
        // Without optical stabilization the request asks for video stabilization.
        Object sessionManager = ReflectionHelpers.getField(cameraImplementation(sdk), "sessionManager");
        CaptureRequest.Builder request = ReflectionHelpers.callInstanceMethod(sessionManager, "getRequestBuilder");
        assertNull(request.get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE));
        assertEquals(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON, (int) request.get(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE));
        // The session is kept so that its onConfigured can be replayed after the pause.
        CameraCaptureSession session = ReflectionHelpers.getField(sessionManager, "captureSession");
        sdk.onPause();
        waitFor(() -> events.list.contains("released"));
        // A session configured after the camera was stopped is reported, not started.
        ((CameraCaptureSession.StateCallback) sessionManager).onConfigured(session);
        assertEquals("[open, released, failure]", events.toString());
        sdk.onDestroy();
    }

    @Test
    public void camera2ClosesDevicesThatItDoesNotUse() throws Exception {
        // A device whose sensor size is unknown fails its setup.
        ShadowCameraCharacteristics characteristics = Shadow.extract(addCamera2("0", CameraCharacteristics.LENS_FACING_BACK));
        // A null physical size makes setup fail, and the device that was opened must still be
        // closed.
        characteristics.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, null);
        configuration.setCamera2Enabled(true);
        sdk.getCameraManager().setListener(events);
        startSdk();
        waitFor(() -> events.list.contains("failure"));
        assertLastDeviceClosed();
        // A device that finishes opening after the camera was stopped.
        sdk.onPause();
        // Passing the SDK's camera object as the state callback makes it receive this late open;
        // idle lets the callback run before the check.
        activity.getSystemService(CameraManager.class).openCamera("0", (CameraDevice.StateCallback) cameraImplementation(sdk), new Handler(Looper.getMainLooper()));
        idle();
        assertLastDeviceClosed();
        sdk.onDestroy();
    }

    @Test
    public void camera2RecoversFromAFailedStartAndADisconnect() {
        addCamera2("0", CameraCharacteristics.LENS_FACING_BACK);
        configuration.setCamera2Enabled(true);
        // FRONT is requested while only a back camera exists, so the start fails; the front camera
        // added during the pause is found on resume.
        configuration.setCameraPosition(CameraSettings.CameraPosition.FRONT);
        sdk.getCameraManager().setListener(events);
        startSdk();
        waitFor(() -> events.list.contains("failure"));
        sdk.onPause();
        addCamera2("1", CameraCharacteristics.LENS_FACING_FRONT);
        sdk.onResume();
        waitFor(() -> events.list.contains("open"));
        // A disconnect is logged as released and then failure, events three and four; a pause and
        // resume afterwards open the camera again.
        cameraManager().triggerDisconnect();
        waitFor(() -> events.list.size() == 4);
        assertEquals("[failure, open, released, failure]", events.toString());
        sdk.onPause();
        sdk.onResume();
        waitFor(() -> events.list.size() == 5);
        sdk.onPause();
        waitFor(() -> events.list.size() == 6);
        assertEquals("[failure, open, released, failure, open, released]", events.toString());
        sdk.onDestroy();
    }

    @Test
    public void legacyCameraErrorReleasesTheCameraAndResumeOpensAnother() {
        sdk.getCameraManager().setListener(events);
        startSdk();
        // The SDK's own camera object, used as an ErrorCallback, receives a server-died error for
        // the camera it opened.
        android.hardware.Camera failed = openCamera(sdk);
        ((android.hardware.Camera.ErrorCallback) cameraImplementation(sdk)).onError(android.hardware.Camera.CAMERA_ERROR_SERVER_DIED, failed);
        // The error releases the camera at once, without waiting for a pause.
        assertEquals("[open, released]", events.toString());
        sdk.onPause();
        sdk.onResume();
        assertEquals("[open, released, open]", events.toString());
        // Resume opens a new Camera instance rather than reusing the failed one, and previews with
        // it.
        assertNotSame(failed, openCamera(sdk));
        assertTrue(shadowOf(openCamera(sdk)).isPreviewing());
        sdk.onPause();
        sdk.onDestroy();
    }

    private static ShadowCamera shadowOf(android.hardware.Camera camera) {
        return Shadow.extract(camera);
    }

    @Test
    public void noCameraReportsOpenFailure() {
        // With all camera info cleared no camera exists, and the SDK built for external rendering
        // reports a failure on start instead of throwing.
        ShadowCamera.clearCameraInfo();
        sdk = new EvvivoSDK(new ExternalRendering() {
        });
        sdk.getCameraManager().setListener(events);
        startSdk();
        assertEquals("[failure]", events.toString());
        sdk.onPause();
        sdk.onDestroy();
    }
}
