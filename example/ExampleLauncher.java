package com.evvivo.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.evvivo.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * Plays the host's part for ExampleActivity under Robolectric, and nothing more: it adds a legacy
 * camera, starts the Activity on the collection, hands each frame file's bytes in order to the
 * camera's preview callback, then pauses and destroys the Activity.
 * Arguments: the collection file, then the frame files.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    public static void main(String[] args) {
        System.setProperty("example.arguments", String.join(File.pathSeparator, args));
        Result result = new JUnitCore().run(ExampleLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("example.arguments").split(File.pathSeparator);
        SdkTestSupport.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_COLLECTION, args[0]);
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        settle();
        for (int i = 1; i < args.length; i++) {
            shadowOf(SdkTestSupport.openCamera(ReflectionHelpers.getField(controller.get(), "sdk"))).invokePreviewCallback(Files.readAllBytes(new File(args[i]).toPath()));
            settle();
        }
        controller.pause().stop().destroy();
    }

    /**
     * Runs the main looper for half a second, so that work on other threads has reported back.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
