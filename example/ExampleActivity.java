/*
 * Shows the SDK's GL surface as the whole screen, loads the target collection whose path or URL
 * arrives in the intent, and prints each camera, collection and tracker event to standard output.
 * Work runs as a chain of callbacks: onCreate starts the load, onFinish creates an image tracker
 * with this Activity as its listener, and the tracker then calls the ImageTrackerListener methods
 * below. The other lifecycle methods only forward to the SDK.
 */
package com.evvivo.example;

import android.app.Activity;
import android.os.Bundle;

import com.evvivo.EvvivoSDK;
import com.evvivo.NativeStartupConfiguration;
import com.evvivo.camera.CameraManagerListener;
import com.evvivo.common.tracking.Rectangle;
import com.evvivo.rendering.InternalRendering;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerListener;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TargetCollectionResourceLoadingCallback;

/**
 * An app's Activity using the SDK: it shows the SDK's GL surface, loads the target collection
 * named in its intent, tracks its images, and prints each camera and tracker event.
 */
public class ExampleActivity extends Activity implements ImageTrackerListener {

    /**
     * The intent extra holding the target collection's path or URL.
     */
    public static final String EXTRA_COLLECTION = "collection";

    /**
     * Created with the Activity, before onCreate, so every lifecycle method can reach it;
     * ExampleLauncher reads this field by reflection under the name "sdk", so renaming it breaks
     * the launcher.
     */
    private final EvvivoSDK sdk = new EvvivoSDK(new InternalRendering() {
    });
    /**
     * Assigned from the value createTargetCollectionResource returns and read back in onFinish to
     * print the collection's URL.
     */
    private TargetCollectionResource collection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The legacy camera: camera2 stays disabled in the startup configuration.
        sdk.onCreate(getApplicationContext(), this, new NativeStartupConfiguration());
        // The SDK's surface view becomes the whole content of the Activity.
        setContentView(sdk.setupEvvivoGLSurfaceView());

        sdk.getCameraManager().setListener(new CameraManagerListener() {
            @Override
            public void onCameraOpen() {
                print("camera open");
            }

            @Override
            public void onCameraReleased() {
                print("camera released");
            }

            @Override
            public void onCameraOpenFailure() {
                print("camera failed to open");
            }
        });

        // getStringExtra returns null when the intent carries no such extra; the outcome of the
        // load arrives only through the callback.
        collection = sdk.getTrackerManager().createTargetCollectionResource(getIntent().getStringExtra(EXTRA_COLLECTION),
                new TargetCollectionResourceLoadingCallback() {
                    @Override
                    public void onFinish() {
                        print("collection loaded: " + collection.getURL());
                        // The tracker is created only once the collection has loaded; passing this
                        // Activity makes it the receiver of the tracker events below.
                        sdk.getTrackerManager().createImageTracker(collection, ExampleActivity.this, null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        print("collection error " + errorCode + ": " + errorMessage);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK resumes after the Activity, and in onPause and onDestroy it stops before the
        // Activity does.
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        sdk.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onTargetsLoaded(ImageTracker imageTracker) {
        print("targets loaded");
    }

    @Override
    public void onErrorLoadingTargets(ImageTracker imageTracker, int errorCode, String errorMessage) {
        print("targets error " + errorCode + ": " + errorMessage);
    }

    @Override
    public void onImageRecognized(ImageTracker imageTracker, ImageTarget target) {
        print("recognized " + target.getName());
    }

    @Override
    public void onImageTracked(ImageTracker imageTracker, ImageTarget target) {
        // The rectangle is in camera-frame pixels, so a target whose corner is at 120,80 and whose
        // size is 300 by 400 prints as "tracked <name> at 120,80 (300x400)".
        Rectangle position = target.getTargetPositionInCameraFrame();
        print("tracked " + target.getName() + " at " + position.getX() + "," + position.getY()
                + " (" + position.getWidth() + "x" + position.getHeight() + ")");
    }

    @Override
    public void onImageLost(ImageTracker imageTracker, ImageTarget target) {
        print("lost " + target.getName());
    }

    @Override
    public void onExtendedTrackingQualityChanged(ImageTracker imageTracker, ImageTarget target, int oldTrackingQuality, int newTrackingQuality) {
        // Both qualities are printed as raw integers, old then new.
        print("extended tracking of " + target.getName() + ": " + oldTrackingQuality + " -> " + newTrackingQuality);
    }

    /**
     * Output goes to standard output, which is where ExampleLauncher's runs show it.
     */
    private static void print(String event) {
        System.out.println(event);
    }
}
