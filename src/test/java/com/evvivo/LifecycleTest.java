package com.evvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.opengl.GLSurfaceView;
import android.content.Context;

import com.evvivo.camera.CameraManagerListener;
import com.evvivo.common.rendering.RenderSettings;
import com.evvivo.common.rendering.RenderSurfaceView;
import com.evvivo.rendering.ExternalRendering;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest extends SdkTestSupport {

    private final List<String> events = new ArrayList<>();

    private final CameraManagerListener listener = new CameraManagerListener() {
        @Override
        public void onCameraOpen() {
            events.add("open");
        }

        @Override
        public void onCameraReleased() {
            events.add("released");
        }

        @Override
        public void onCameraOpenFailure() {
            events.add("failure");
        }
    };

    @Test
    public void lifecycleOpensAndReleasesTheCamera() {
        configuration.setRenderingAPI(RenderSettings.RenderingAPI.OPENGL_ES_3, RenderSettings.RenderingAPI.OPENGL_ES_2);
        sdk.getCameraManager().setListener(listener);
        sdk.onCreate(activity.getApplicationContext(), activity, configuration);
        RenderSurfaceView view = sdk.setupEvvivoGLSurfaceView();
        assertEquals(3, (int) ReflectionHelpers.getField(view, "mEGLContextClientVersion"));

        sdk.onResume();
        assertEquals("[open]", events.toString());
        assertTrue(shadowOf(openCamera()).isPreviewing());

        sdk.onPause();
        assertEquals("[open, released]", events.toString());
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
        sdk.getCameraManager().setListener(listener);
        startSdk();
        assertEquals("[failure]", events.toString());
        sdk.onPause();
        sdk.onDestroy();
    }
}
