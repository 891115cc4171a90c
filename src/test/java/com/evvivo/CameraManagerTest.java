/*
 * Checks the camera controls of the SDK's camera manager under Robolectric, using the sdk,
 * configuration and activity that the shared test support provides. Cameras are added or changed,
 * and the listener and startup configuration are set, before startSdk, because the started SDK
 * acts on whatever is in place at that moment. An Events listener records camera callbacks as
 * strings, so each assertion on its text checks the order of opens and releases as well as the
 * values the getters return.
 */
package com.evvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.os.Build;

import com.evvivo.camera.CameraManager;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest extends SdkTestSupport {

    @Test
    public void defaultsWhileNoCameraIsAttached() {
        // Nothing is open before startSdk, so setZoomLevel(3) has no effect and every getter falls
        // back to a neutral value: zoom 1 of a maximum of 1, null position and focus mode, flash
        // off, and no manual focus at distance 0.
        CameraManager cameraManager = sdk.getCameraManager();
        cameraManager.setZoomLevel(3);
        assertEquals(1, cameraManager.getCurrentZoomLevel(), 0);
        assertEquals(1, cameraManager.getMaxZoomLevel(), 0);
        assertNull(cameraManager.getCameraPosition());
        assertNull(cameraManager.getFocusMode());
        assertFalse(cameraManager.isCameraFlashLightEnabled());
        assertFalse(cameraManager.isManualFocusAvailable());
        assertEquals(0, cameraManager.getManualFocusDistance(), 0);
    }

    @Test
    public void controlsTheOpenCamera() {
        // The front camera has to exist before start, so that the switch to FRONT further down has
        // a camera to open.
        addFrontCamera();
        Events events = new Events();
        CameraManager cameraManager = sdk.getCameraManager();
        // The listener is attached before startSdk so that the first open is in the log.
        cameraManager.setListener(events);
        startSdk();

        cameraManager.enableCameraFlashLight();
        assertTrue(cameraManager.isCameraFlashLightEnabled());
        cameraManager.disableCameraFlashLight();
        assertFalse(cameraManager.isCameraFlashLightEnabled());

        // The back camera, opened by default, reports a maximum zoom of 4, so a level of 2 is in
        // range and reads back unchanged.
        cameraManager.setZoomLevel(2);
        assertEquals(2, cameraManager.getCurrentZoomLevel(), 0);
        assertEquals(4, cameraManager.getMaxZoomLevel(), 0);

        // With focus mode OFF, isManualFocusAvailable still reports false.
        cameraManager.setFocusMode(CameraSettings.CameraFocusMode.OFF);
        assertEquals(CameraSettings.CameraFocusMode.OFF, cameraManager.getFocusMode());
        assertFalse(cameraManager.isManualFocusAvailable());

        // The texture id goes straight through to the camera sink, which reads it as 7.
        cameraManager.setTextureId(7);
        assertEquals(7, cameraSink().textureId);

        assertEquals(CameraSettings.CameraPosition.BACK, cameraManager.getCameraPosition());
        // Switching position releases the back camera and opens the front one, so the log reads
        // open, released, open, and the front camera's frames are marked mirrored.
        cameraManager.setCameraPosition(CameraSettings.CameraPosition.FRONT);
        assertEquals(CameraSettings.CameraPosition.FRONT, cameraManager.getCameraPosition());
        assertTrue(cameraSink().mirrored);
        assertEquals("[open, released, open]", events.toString());
    }

    @Test
    public void cameraWithoutZoomOpensAtZoomOne() {
        addFrontCamera();
        // Removes the zoom keys from camera 1's parameters and releases the camera again, so that
        // the SDK later opens a camera that reports no zoom support.
        Camera camera = Camera.open(1);
        Camera.Parameters parameters = camera.getParameters();
        parameters.remove("zoom-supported");
        parameters.remove("zoom-ratios");
        camera.setParameters(parameters);
        camera.release();
        Events events = new Events();
        sdk.getCameraManager().setListener(events);
        // FRONT makes the SDK open camera 1, the one changed above.
        configuration.setCameraPosition(CameraSettings.CameraPosition.FRONT);
        startSdk();
        assertEquals("[open]", events.toString());
        // A camera with no zoom data still opens, with the current zoom and the maximum both at 1.
        assertEquals(1, sdk.getCameraManager().getCurrentZoomLevel(), 0);
        assertEquals(1, sdk.getCameraManager().getMaxZoomLevel(), 0);
    }

    @Test
    public void resolvesTheCameraResolution() {
        // A request for exactly 640x480 comes back unchanged.
        CameraSize exact = EvvivoSDK.resolveCameraResolution(activity, CameraSettings.CameraResolution.SD_640x480, CameraSettings.CameraPosition.BACK, false);
        assertEquals("640x480", exact.getWidth() + "x" + exact.getHeight());
        // Only arm64 devices get more than 640x480; the closest of 640x480 and 1280x720 to full HD.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        CameraSize closest = EvvivoSDK.resolveCameraResolution(activity, CameraSettings.CameraResolution.FULL_HD_1920x1080, CameraSettings.CameraPosition.BACK, false);
        assertEquals("1280x720", closest.getWidth() + "x" + closest.getHeight());
    }

    @Test
    public void startupConfigurationReachesCoreAndCamera() {
        addFrontCamera();
        // Origin, texture id, position and focus mode are all set on the startup configuration
        // alone, with no CameraManager call, so this checks that start passes them to the core and
        // the camera.
        configuration.setOrigin(NativeStartupConfiguration.ORIGIN_UNITY);
        configuration.setTextureId(5);
        configuration.setCameraPosition(CameraSettings.CameraPosition.FRONT);
        configuration.setCameraFocusMode(CameraSettings.CameraFocusMode.OFF);
        startSdk();
        assertEquals(NativeStartupConfiguration.ORIGIN_UNITY, core().origin);
        assertEquals(5, cameraSink().textureId);
        // Id 1 is the front camera that addFrontCamera added, so the FRONT setting chose it.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Focus mode OFF reaches the legacy camera as the focus mode value "fixed".
        assertEquals("fixed", openCamera(sdk).getParameters().getFocusMode());
    }
}
