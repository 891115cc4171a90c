package com.evvivo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;

import com.evvivo.rendering.InternalRendering;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * An app's activity with the SDK built on it, a legacy back camera, and helpers to feed it
 * camera frames and wait for the SDK's callbacks.
 */
public abstract class SdkTestSupport {

    protected ActivityController<Activity> controller;
    protected Activity activity;
    protected EvvivoSDK sdk;
    protected NativeStartupConfiguration configuration;
    protected File folder;

    @Before
    public void setUpSdk() throws IOException {
        // 640x480 frames: the ABI that is not arm64 whatever the machine.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // What a device's camera driver reports.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.unflatten("picture-size-values=1280x960;preview-size-values=640x480,1280x720;preview-size=640x480;"
                + "zoom-supported=true;zoom-ratios=100,200,400;max-zoom=2;zoom=0;horizontal-view-angle=60;vertical-view-angle=45;"
                + "focus-mode-values=auto,continuous-video,fixed;focus-mode=auto;flash-mode-values=off,torch;flash-mode=off");
        camera.setParameters(parameters);
        camera.release();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        folder = Files.createTempDirectory("evvivo-test").toFile();
        configuration = new NativeStartupConfiguration();
        sdk = new EvvivoSDK(new InternalRendering() {
        });
    }

    @After
    public void tearDownSdk() {
        ShadowCamera.clearCameraInfo();
    }

    /**
     * onCreate and onResume, as the app's activity forwards them.
     */
    protected void startSdk() {
        sdk.onCreate(activity.getApplicationContext(), activity, configuration);
        sdk.onResume();
    }

    protected String writeFile(String name, String content) throws IOException {
        File file = new File(folder, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    /**
     * Runs the main looper until the condition holds, for at most five seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                break;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The legacy camera that the SDK opened.
     */
    protected Camera openCamera() {
        Object internal = ReflectionHelpers.getField(sdk, "_evvivoSDKInternal");
        Object module = ReflectionHelpers.getField(internal, "cameraModule");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(module, "implementation"), "camera");
    }

    /**
     * A 640-wide camera frame holding the given texts at the given byte offsets, handed to the
     * camera's preview callback.
     */
    protected void frame(Object... textsAndOffsets) {
        byte[] frame = new byte[640 * 480];
        for (int i = 0; i < textsAndOffsets.length; i += 2) {
            byte[] text = ((String) textsAndOffsets[i]).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(text, 0, frame, (Integer) textsAndOffsets[i + 1], text.length);
        }
        shadowOf(openCamera()).invokePreviewCallback(frame);
        idle();
    }
}
