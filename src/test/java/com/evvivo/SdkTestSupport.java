/*
 * Shared setup for the SDK tests: each test gets a fresh activity, a temporary folder and an
 * unstarted EvvivoSDK, with one legacy back camera registered with Robolectric. Tests call
 * startSdk before using the tracker manager. loadCollection and waitFor run the main looper until
 * a callback lands in an Events recorder, and frame pushes bytes through the opened camera's
 * preview callback. core, cameraImplementation and cameraSink reach into the SDK's private fields
 * by reflection, and the static camera registration is cleared after each test.
 */
package com.evvivo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;

import com.evvivo.camera.CameraManagerListener;
import com.evvivo.rendering.InternalRendering;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.ObjectTarget;
import com.evvivo.tracker.ObjectTracker;
import com.evvivo.tracker.ObjectTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;

import nativestandin.Core;
import nativestandin.ShadowAndroidCameraInterface;
import nativestandin.ShadowEvvivoSDKInternal;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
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
    /**
     * A new temporary directory for each test, where writeFile puts collection files.
     */
    protected File folder;

    @Before
    public void setUpSdk() throws IOException {
        // 640x480 frames: the ABI that is not arm64 whatever the machine.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        // setup() takes the activity through create, start and resume before the SDK is built on
        // it.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        folder = Files.createTempDirectory("evvivo-test").toFile();
        configuration = new NativeStartupConfiguration();
        // An anonymous InternalRendering with no overrides; the SDK is built with it here but only
        // started by startSdk.
        sdk = new EvvivoSDK(new InternalRendering() {
        });
    }

    @After
    public void tearDownSdk() {
        // ShadowCamera's camera list is static, so without clearing it the next test's addCamera
        // would add to this test's cameras.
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
        // Returns the absolute path that the tests hand to createTargetCollectionResource;
        // Files.write overwrites an existing file of the same name.
        File file = new File(folder, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    /**
     * Records the events of the camera, of a collection and of the image and object trackers on
     * it, one string each.
     */
    protected static class Events implements CameraManagerListener, TargetCollectionResourceLoadingCallback, ImageTrackerListener, ObjectTrackerListener {
        /**
         * Every callback appends through add; tests read the list directly, and waitFor polls
         * whether it is still empty.
         */
        public final List<String> list = new ArrayList<>();

        protected void add(String event) {
            list.add(event);
        }

        @Override
        public String toString() {
            // Gives the list's bracketed form, such as [loaded, recognized chair], which the tests
            // compare as one string.
            return list.toString();
        }

        @Override
        public void onCameraOpen() {
            add("open");
        }

        @Override
        public void onCameraReleased() {
            add("released");
        }

        @Override
        public void onCameraOpenFailure() {
            add("failure");
        }

        @Override
        public void onFinish() {
            add("finish");
        }

        @Override
        public void onError(int code, String message) {
            // onError and both onErrorLoadingTargets record the same error N text, so a test sees
            // the code but not which source sent it.
            add("error " + code);
        }

        @Override
        public void onTargetsLoaded(ImageTracker imageTracker) {
            // Image and object trackers record the same words, so a test sees which event came but
            // not from which kind of tracker.
            add("loaded");
        }

        @Override
        public void onErrorLoadingTargets(ImageTracker imageTracker, int errorCode, String errorMessage) {
            add("error " + errorCode);
        }

        @Override
        public void onImageRecognized(ImageTracker imageTracker, ImageTarget target) {
            add("recognized " + target.getName());
        }

        @Override
        public void onImageTracked(ImageTracker imageTracker, ImageTarget target) {
            add("tracked " + target.getName());
        }

        @Override
        public void onImageLost(ImageTracker imageTracker, ImageTarget target) {
            add("lost " + target.getName());
        }

        @Override
        public void onExtendedTrackingQualityChanged(ImageTracker imageTracker, ImageTarget target, int oldTrackingQuality, int newTrackingQuality) {
            add("quality " + target.getName() + " " + oldTrackingQuality + "->" + newTrackingQuality);
        }

        @Override
        public void onTargetsLoaded(ObjectTracker objectTracker) {
            add("loaded");
        }

        @Override
        public void onErrorLoadingTargets(ObjectTracker objectTracker, int errorCode, String errorMessage) {
            add("error " + errorCode);
        }

        @Override
        public void onObjectRecognized(ObjectTracker objectTracker, ObjectTarget objectTarget) {
            add("recognized " + objectTarget.getName());
        }

        @Override
        public void onObjectTracked(ObjectTracker objectTracker, ObjectTarget objectTarget) {
            add("tracked " + objectTarget.getName());
        }

        @Override
        public void onObjectLost(ObjectTracker objectTracker, ObjectTarget objectTarget) {
            add("lost " + objectTarget.getName());
        }
    }

    /**
     * Loads a collection file holding the given lines and waits until it has loaded or failed.
     */
    protected TargetCollectionResource loadCollection(String path, Events events) {
        // Returns the resource whether it finished or failed; the first event, finish or error N,
        // stays in events for the caller to check.
        TargetCollectionResource resource = sdk.getTrackerManager().createTargetCollectionResource(path, events);
        // Only the first event is waited for, so a later one may still arrive after this returns.
        waitFor(() -> !events.list.isEmpty());
        return resource;
    }

    /**
     * Runs the main looper until the condition holds, for at most five seconds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Counted in sleeps: Robolectric's System clock stands still while the looper is paused.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked again after idling, so no 5 ms sleep is spent once the
            // callback has run; 1000 passes of 5 ms give the five-second limit.
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Fails with this message when all 1000 passes ran without the condition holding.
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The native engine's stand-in behind this SDK.
     */
    protected Core core() {
        // Reads the SDK's private _evvivoSDKInternal field by reflection and takes its Robolectric
        // shadow, so renaming that field breaks every caller of core.
        ShadowEvvivoSDKInternal shadow = Shadow.extract(ReflectionHelpers.getField(sdk, "_evvivoSDKInternal"));
        return shadow.getCore();
    }

    /**
     * The running camera implementation (DeviceCamera or DeviceCamera2).
     */
    protected static Object cameraImplementation(EvvivoSDK sdk) {
        // Follows the private fields _evvivoSDKInternal, cameraModule and implementation in turn;
        // a rename of any of them breaks the chain.
        Object module = ReflectionHelpers.getField(ReflectionHelpers.getField(sdk, "_evvivoSDKInternal"), "cameraModule");
        return ReflectionHelpers.getField(module, "implementation");
    }

    /**
     * The native camera sink's stand-in.
     */
    protected ShadowAndroidCameraInterface cameraSink() {
        return Shadow.extract(ReflectionHelpers.getField(cameraImplementation(sdk), "nativeCamera"));
    }

    /**
     * The legacy camera that the SDK opened.
     */
    public static Camera openCamera(EvvivoSDK sdk) {
        // Reads the implementation's camera field; frame sends its preview bytes through this
        // camera.
        return ReflectionHelpers.getField(cameraImplementation(sdk), "camera");
    }

    /**
     * Adds a front camera beside the back one.
     */
    protected static void addFrontCamera() {
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    /**
     * Adds a legacy camera with what a device's camera driver reports.
     */
    public static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // The camera is opened only to write its parameters and is released straight after, so the
        // id is not left open when the SDK opens it.
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // Zoom ratios are in percent: 100, 200 and 400 for zoom indexes 0 to max-zoom 2. The
        // 640x480 preview size matches the frames that frame builds.
        parameters.unflatten("picture-size-values=1280x960;preview-size-values=640x480,1280x720;preview-size=640x480;"
                + "zoom-supported=true;zoom-ratios=100,200,400;max-zoom=2;zoom=0;horizontal-view-angle=60;vertical-view-angle=45;"
                + "focus-mode-values=auto,continuous-video,fixed;focus-mode=auto;flash-mode-values=off,torch;flash-mode=off");
        camera.setParameters(parameters);
        camera.release();
    }

    /**
     * A 640-wide camera frame holding the given texts at the given byte offsets, handed to the
     * camera's preview callback.
     */
    protected void frame(Object... textsAndOffsets) {
        // 640 times 480 gives 307200 zero bytes; a text whose end passes that length makes
        // arraycopy throw.
        byte[] frame = new byte[640 * 480];
        // Arguments come in pairs of a String and an Integer offset, and an odd count fails on the
        // missing offset. For example frame("chair", 0) writes the five bytes of chair at the
        // start, while frame() sends an all-zero frame.
        for (int i = 0; i < textsAndOffsets.length; i += 2) {
            byte[] text = ((String) textsAndOffsets[i]).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(text, 0, frame, (Integer) textsAndOffsets[i + 1], text.length);
        }
        // Needs a started SDK that has opened the legacy camera; idle afterwards runs what the
        // callback posted to the main looper before frame returns.
        shadowOf(openCamera(sdk)).invokePreviewCallback(frame);
        idle();
    }
}
