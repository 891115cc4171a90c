package com.evvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.opengl.GLSurfaceView;
import android.util.Size;
import android.util.SizeF;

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

    private final Events events = new Events();

    @Test
    public void lifecycleOpensAndReleasesTheCamera() {
        configuration.setRenderingAPI(RenderSettings.RenderingAPI.OPENGL_ES_3, RenderSettings.RenderingAPI.OPENGL_ES_2);
        sdk.getCameraManager().setListener(events);
        sdk.onCreate(activity.getApplicationContext(), activity, configuration);
        RenderSurfaceView view = sdk.setupEvvivoGLSurfaceView();
        assertEquals(3, (int) ReflectionHelpers.getField(view, "mEGLContextClientVersion"));
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 240);
        renderer.onDrawFrame(null);
        assertEquals("320x240, 1 frame", core().surfaceWidth + "x" + core().surfaceHeight + ", " + core().framesDrawn + " frame");

        sdk.onResume();
        assertEquals("[open]", events.toString());
        assertTrue(shadowOf(openCamera(sdk)).isPreviewing());

        sdk.onPause();
        assertEquals("[open, released]", events.toString());
        sdk.onDestroy();
    }

    @Test
    public void camera2DeviceOpensThroughDeviceCamera2() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4f});
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).build());
        ShadowCameraManager cameraManager = Shadow.extract(activity.getSystemService(CameraManager.class));
        cameraManager.addCamera("0", characteristics);
        configuration.setCamera2Enabled(true);
        sdk.getCameraManager().setListener(events);
        startSdk();
        waitFor(() -> events.list.contains("open"));
        assertEquals("DeviceCamera2", cameraImplementation(sdk).getClass().getSimpleName());
        sdk.onPause();
        waitFor(() -> events.list.contains("released"));
        sdk.onDestroy();
    }

    private static ShadowCamera shadowOf(android.hardware.Camera camera) {
        return Shadow.extract(camera);
    }

    @Test
    public void noCameraReportsOpenFailure() {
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
