/*
 * Checks camera helpers on Robolectric, starting with the field-of-view arithmetic and the
 * ordering of camera2 hardware levels. A Camera2Control must turn zoom into a centred crop region
 * and one-shot focus into a trigger on a single capture. A legacy DeviceCameraControl must snap
 * zoom to the nearest supported ratio. Camera2Control gets a CaptureSession that stores the last
 * repeating and the last single request instead of sending them.
 */
package com.evvivo.common.camera.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * The camera rules that the SDK's camera control and field of view rest on.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CameraRulesTest {

    /**
     * Using this one size for both camera and surface leaves the field of view uncropped.
     */
    private static final CameraSize VGA = new CameraSize(640, 480);

    @Test
    public void fieldOfView() {
        // Zoom is in percent: 200 halves the tangent of each half angle.
        assertArrayEquals(new float[]{32.204f, 23.402f}, CameraUtils.computeFieldOfView(60, 45, 200, VGA, VGA), 0.01f);
        // An angle out of range falls back to 54 degrees scaled by the camera's aspect ratio.
        assertArrayEquals(new float[]{54f, 40.5f}, CameraUtils.computeFieldOfView(0.5f, 45, 0, VGA, VGA), 0.01f);
        // A surface wider than the camera narrows the horizontal angle to the camera's share of it,
        // zoomed or not.
        assertEquals(46.826f, CameraUtils.computeFieldOfView(60, 45, 0, VGA, new CameraSize(1920, 1080))[0], 0.01f);
        // Worked: the surface ratio 1.778 against the camera's 1.333 scales tan 30 by 0.75 to
        // 0.433, a 46.83 degree angle; zoom 200 halves that to 0.217, or 24.43 degrees.
        assertEquals(24.433f, CameraUtils.computeFieldOfView(60, 45, 200, VGA, new CameraSize(1920, 1080))[0], 0.01f);
        // 2 atan(6.4 / (2 times 4)) = 2 atan(0.8), about 77.32 degrees, taking the first argument
        // as the sensor size and the second as the focal length.
        assertEquals(77.32f, CameraUtils.fovFromFocalLength(6.4f, 4f), 0.01f);
    }

    @Test
    public void legacyHardwareLevelMatchesOnlyItself() {
        CameraCharacteristics legacy = characteristics(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        // LEGACY's constant is numerically greater than LIMITED's and FULL's, so a plain numeric
        // comparison would pass legacy here.
        assertFalse(CameraUtils.isHardwareLevelAtLeast(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED, legacy));
        assertTrue(CameraUtils.isHardwareLevelAtLeast(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY, legacy));
        CameraCharacteristics full = characteristics(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        assertTrue(CameraUtils.isHardwareLevelAtLeast(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED, full));
    }

    @Test
    public void camera2ZoomCropsTheCentreAndFocusOnceTriggersOnce() throws Exception {
        CameraCharacteristics characteristics = characteristics(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        // The 4000x3000 active array and the maximum digital zoom of 4 fix the crop arithmetic and
        // the zoom clamp below.
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(manager).addCamera("0", characteristics);
        final CameraDevice[] device = new CameraDevice[1];
        manager.openCamera("0", new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                device[0] = camera;
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
            }

            @Override
            public void onError(CameraDevice camera, int error) {
            }
        }, new Handler(Looper.getMainLooper()));
        // Runs the open callback posted to the main looper, so device[0] is set before it is used.
        shadowOf(Looper.getMainLooper()).idle();
        final CaptureRequest.Builder builder = device[0].createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        // Slot 0 holds the last repeating request, slot 1 the last single capture.
        final CaptureRequest[] submitted = new CaptureRequest[2];
        Camera2Control control = new Camera2Control(new CaptureSession() {
            @Override
            public CaptureRequest.Builder getRequestBuilder() {
                return builder;
            }

            @Override
            public void updateRepeatingRequest(CaptureRequest captureRequest) {
                submitted[0] = captureRequest;
            }

            @Override
            public void capture(CaptureRequest captureRequest) {
                submitted[1] = captureRequest;
            }
        }, CameraSettings.CameraPosition.BACK);
        control.setCharacteristics(characteristics);

        control.setZoom(1);
        assertEquals(new Rect(0, 0, 4000, 3000), submitted[0].get(CaptureRequest.SCALER_CROP_REGION));
        control.setZoom(2);
        // Zoom 2 keeps half the width, 2000 from left 1000, and a height of 1504 from top 748,
        // centred on the array.
        assertEquals(new Rect(1000, 748, 3000, 2252), submitted[0].get(CaptureRequest.SCALER_CROP_REGION));
        control.setZoom(10);
        // Zoom 10 is clamped to the maximum of 4: a width of 1000 from left 1500, and getZoom
        // reports 4.
        assertEquals(new Rect(1500, 1124, 2500, 1876), submitted[0].get(CaptureRequest.SCALER_CROP_REGION));
        assertEquals(4f, control.getZoom(), 0);

        // One request starts the focus scan; the repeating one leaves it idle.
        control.setFocusMode(CameraSettings.CameraFocusMode.ONCE);
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_START, (int) submitted[1].get(CaptureRequest.CONTROL_AF_TRIGGER));
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_IDLE, (int) submitted[0].get(CaptureRequest.CONTROL_AF_TRIGGER));
        assertEquals(CameraSettings.CameraFocusMode.ONCE, control.getFocusMode());
    }

    @Test
    public void legacyZoomTakesTheNearestRatio() {
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.unflatten("zoom-supported=true;zoom-ratios=100,200,400;max-zoom=2;zoom=0");
        camera.setParameters(parameters);
        DeviceCameraControl control = new DeviceCameraControl(CameraSettings.CameraPosition.BACK);
        // 3.5 lies 0.5 from ratio 4 and 1.5 from ratio 2, so 400 is chosen; 2.4 below is 0.4 from
        // 2 and picks 200.
        control.setZoom(camera, 3.5f);
        assertEquals(4f, control.getZoom(camera), 0);
        control.setZoom(camera, 2.4f);
        assertEquals(2f, control.getZoom(camera), 0);
        camera.release();
    }

    private static CameraCharacteristics characteristics(int hardwareLevel) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Only the hardware level is set; tests add other keys through the shadow.
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, hardwareLevel);
        return characteristics;
    }
}
