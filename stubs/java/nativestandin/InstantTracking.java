package nativestandin;

import com.evvivo.tracker.internal.InitializePoseInternal;
import com.evvivo.tracker.internal.InstantTargetInternal;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Part of the native engine's stand-in: an instant tracker. Its plane lies at the device's height
 * below the camera, turned about the x axis by the plane orientation in degrees.
 */
final class InstantTracking {

    private static final int INITIALIZING = 0;
    private static final int TRACKING = 1;

    final Core core;
    final Object tracker;
    volatile double planeOrientation;
    volatile float deviceHeight = 1;
    volatile int state = INITIALIZING;
    /**
     * The pose when tracking started, and the plane's depth then.
     */
    private float[] trackingPose;
    volatile float trackingDepth;

    InstantTracking(Core core, Object tracker, double planeOrientation) {
        this.core = core;
        this.tracker = tracker;
        this.planeOrientation = planeOrientation;
    }

    private float[] pose() {
        float[] rotation = Core.identity();
        float cos = (float) Math.cos(Math.toRadians(planeOrientation));
        float sin = (float) Math.sin(Math.toRadians(planeOrientation));
        rotation[5] = cos;
        rotation[6] = sin;
        rotation[9] = -sin;
        rotation[10] = cos;
        return Core.multiply(Core.translation(0, -deviceHeight, 0), rotation);
    }

    /**
     * Frame content is never read: each initializing frame reports the pose built from orientation
     * and height, and tracking frames repeat the pose saved when tracking started.
     */
    void onFrame() {
        if (state == INITIALIZING) {
            Core.call(tracker, "updateInitialization", ClassParameter.from(InitializePoseInternal.class, fill(new InitializePoseInternal(), pose())));
        } else {
            Core.call(tracker, "tracked", ClassParameter.from(InstantTargetInternal.class, fill(new InstantTargetInternal(), trackingPose)));
        }
    }

    void setState(final int newState) {
        core.post(() -> {
            if (newState == TRACKING && state == INITIALIZING) {
                trackingPose = pose();
                trackingDepth = deviceHeight;
                state = TRACKING;
                Core.call(tracker, "changedState", ClassParameter.from(int.class, TRACKING));
                Core.call(tracker, "startedTracking");
            } else if (newState == INITIALIZING && state == TRACKING) {
                state = INITIALIZING;
                Core.call(tracker, "stoppedTracking");
                Core.call(tracker, "changedState", ClassParameter.from(int.class, INITIALIZING));
            }
        });
    }

    private static <T> T fill(T target, float[] view) {
        // The projection is fixed at the identity here, so the stored model-view-projection matrix
        // equals the view matrix.
        float[] projection = Core.identity();
        ReflectionHelpers.setField(target, "mViewMatrix", view);
        ReflectionHelpers.setField(target, "mProjectionMatrix", projection);
        ReflectionHelpers.setField(target, "mModelViewProjectionMatrix", Core.multiply(projection, view));
        return target;
    }
}
