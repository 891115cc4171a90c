/*
 * Takes an instant tracker through initialization, tracking and stopping, logging each listener
 * callback as a string. Poses and targets are logged by entries 13 and 6 of their view matrices.
 * convert turns the asynchronous conversion from screen coordinates to point-cloud coordinates
 * into a string by waiting until the callback fills a one-element array.
 */
package com.evvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.evvivo.common.tracking.Point2D;
import com.evvivo.tracker.InitializationPose;
import com.evvivo.tracker.InstantTarget;
import com.evvivo.tracker.InstantTracker;
import com.evvivo.tracker.InstantTrackerConfiguration;
import com.evvivo.tracker.InstantTrackerListener;
import com.evvivo.tracker.InstantTrackingState;
import com.evvivo.tracker.TrackerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstantTrackingTest extends SdkTestSupport {

    private final List<String> events = new ArrayList<>();

    private final InstantTrackerListener listener = new InstantTrackerListener() {
        @Override
        public void onStateChanged(InstantTracker instantTracker, InstantTrackingState state) {
            events.add("state " + state);
        }

        @Override
        public void onInitializationPoseChanged(InstantTracker instantTracker, InitializationPose pose) {
            // The plane's height and its turn about the x axis.
            events.add("pose " + pose.getViewMatrix()[13] + " " + Math.round(pose.getViewMatrix()[6]));
        }

        @Override
        public void onTrackingStarted(InstantTracker instantTracker) {
            events.add("started");
        }

        @Override
        public void onTracked(InstantTracker instantTracker, InstantTarget target) {
            events.add("tracked " + target.getViewMatrix()[13]);
        }

        @Override
        public void onTrackingStopped(InstantTracker instantTracker) {
            events.add("stopped");
        }
    };

    private String convert(InstantTracker tracker) {
        // The callback stores its result in a one-element array, because a lambda can only capture
        // effectively final locals.
        final String[] result = new String[1];
        tracker.convertScreenCoordinateToPointCloudCoordinate(new Point2D<>(10f, 20f), (success, point) ->
                result[0] = success + " " + point.getX() + "," + point.getY() + "," + point.getZ());
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void initializesTracksAndStops() {
        startSdk();
        TrackerManager trackerManager = sdk.getTrackerManager();
        // A null listener is refused at creation.
        assertThrows(IllegalArgumentException.class, () -> trackerManager.createInstantTracker(null, null));
        InstantTrackerConfiguration configuration = new InstantTrackerConfiguration();
        configuration.setTrackingPlaneOrientation(InstantTrackerConfiguration.TRACKING_PLANE_ORIENTATION_VERTICAL);
        InstantTracker tracker = trackerManager.createInstantTracker(listener, configuration);

        // Each frame while initializing reports a pose at height -1.5; the vertical orientation is
        // logged as 1, and after the switch the horizontal one as 0.
        tracker.setDeviceHeightAboveGround(1.5f);
        frame();
        tracker.setTrackingPlaneOrientation(InstantTrackerConfiguration.TRACKING_PLANE_ORIENTATION_HORIZONTAL);
        frame();
        // While initializing, the conversion yields no point and the coordinates print as null;
        // substring(6) drops the leading flag so that only the coordinates are compared.
        assertEquals("null,null,null", convert(tracker).substring(6));

        tracker.setState(InstantTrackingState.Tracking);
        idle();
        // The height changes to 2 after tracking has started, yet the tracked matrix and the
        // converted point both keep 1.5, the height in effect when tracking began.
        tracker.setDeviceHeightAboveGround(2f);
        frame();
        assertEquals("true 10.0,20.0,1.5", convert(tracker));
        // Going back to Initializing stops tracking, which logs "stopped" and then the change of
        // state.
        tracker.setState(InstantTrackingState.Initializing);
        idle();
        assertEquals("[pose -1.5 1, pose -1.5 0, state Tracking, started, tracked -1.5, stopped, state Initializing]", events.toString());

        // Once destroyed, the tracker reports nothing for later frames.
        trackerManager.destroyInstantTracker(tracker);
        events.clear();
        frame();
        assertEquals("[]", events.toString());
    }
}
