/*
 * Tests the image tracker built from a collection loaded from a two-line file, with poster and
 * flyer. The events field logs callbacks as strings and, through its onImageTracked override, also
 * keeps the latest ImageTarget for each name, so tests can read position, distance and scale after
 * the frames. The track helper creates a tracker, waits for "loaded" and clears the log, so each
 * assertion sees only the frames sent after it.
 */
package com.evvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.evvivo.common.tracking.Rectangle;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ImageTracker;
import com.evvivo.tracker.ImageTrackerConfiguration;
import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TrackerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImageTrackingTest extends SdkTestSupport {

    private TrackerManager trackerManager;
    private TargetCollectionResource collection;
    /**
     * Holds the last target object reported under each name; every tracked callback replaces the
     * entry.
     */
    private final Map<String, ImageTarget> targets = new HashMap<>();
    private final Events events = new Events() {
        @Override
        public void onImageTracked(ImageTracker imageTracker, ImageTarget target) {
            targets.put(target.getName(), target);
            super.onImageTracked(imageTracker, target);
        }
    };

    @Before
    public void start() throws Exception {
        startSdk();
        trackerManager = sdk.getTrackerManager();
        // The collection gets its own Events, so its loading callbacks stay out of the trackers'
        // log.
        collection = loadCollection(writeFile("targets.txt", "poster\nflyer\n"), new Events());
    }

    private ImageTracker track(ImageTrackerConfiguration configuration) {
        ImageTracker tracker = trackerManager.createImageTracker(collection, events, configuration);
        waitFor(() -> events.list.contains("loaded"));
        events.list.clear();
        return tracker;
    }

    @Test
    public void recognizesTracksAndLosesATarget() {
        ImageTrackerConfiguration configuration = new ImageTrackerConfiguration();
        // Only poster is given a physical height, 30, which its target reports back.
        HashMap<String, Integer> heights = new HashMap<>();
        heights.put("poster", 30);
        configuration.setPhysicalTargetImageHeights(heights);
        ImageTracker tracker = track(configuration);

        // The first frame gives recognized and tracked, the second tracked again, and the empty
        // frame gives lost; the position argument 2 * 640 + 10 comes back as x 10, y 2.
        frame("poster", 2 * 640 + 10);
        frame("poster", 2 * 640 + 10);
        frame();
        assertEquals("[recognized poster, tracked poster, tracked poster, lost poster]", events.toString());
        ImageTarget poster = targets.get("poster");
        Rectangle position = poster.getTargetPositionInCameraFrame();
        assertEquals("10,2 6x1", position.getX() + "," + position.getY() + " " + position.getWidth() + "x" + position.getHeight());
        assertEquals(10, poster.getDistanceToTarget());
        assertEquals(30, poster.getPhysicalTargetImageHeight());
        assertEquals(1f, poster.getTargetScale().getX(), 0);

        // Once the tracker is destroyed, a poster frame logs nothing.
        trackerManager.destroyImageTracker(tracker);
        events.list.clear();
        frame("poster", 0);
        assertEquals("[]", events.toString());
    }

    @Test
    public void concurrentLimitKeepsTheFirstTargetsInFrameOrder() {
        // With no configuration, only one of the two targets in the frame is reported, and that
        // target is flyer.
        track(null);
        frame("poster", 200, "flyer", 100);
        assertEquals("[recognized flyer, tracked flyer]", events.toString());

        ImageTrackerConfiguration two = new ImageTrackerConfiguration();
        two.setMaximumNumberOfConcurrentlyTrackableTargets(2);
        // The first tracker is not destroyed and both trackers log into the same events, which
        // accounts for the leading "tracked flyer"; the second tracker, with a limit of 2, then
        // recognizes and tracks both targets.
        track(two);
        frame("poster", 200, "flyer", 100);
        assertEquals("[tracked flyer, recognized flyer, tracked flyer, recognized poster, tracked poster]", events.toString());
    }

    @Test
    public void extendedTargetIsKeptOutOfViewUntilExtendedTrackingStops() {
        ImageTrackerConfiguration configuration = new ImageTrackerConfiguration();
        // An extended poster that leaves view drops in quality from 1 to 0 instead of being lost,
        // and rises from 0 to 1 when seen again; only stopExtendedTracking, followed by idle, ends
        // it with a final drop and "lost poster".
        configuration.setExtendedTargets(new String[]{"poster"});
        ImageTracker tracker = track(configuration);
        frame("poster", 0);
        frame();
        frame("poster", 0);
        frame();
        tracker.stopExtendedTracking();
        idle();
        assertEquals("[recognized poster, tracked poster, quality poster 1->0, quality poster 0->1, tracked poster, "
                + "quality poster 1->0, lost poster]", events.toString());
    }

    @Test
    public void distanceBetweenTargetsIsReportedAtTheThreshold() {
        ImageTrackerConfiguration configuration = new ImageTrackerConfiguration();
        configuration.setMaximumNumberOfConcurrentlyTrackableTargets(2);
        // Starting at a distance of 20, a move to 24 changes it by 4, below the threshold of 5,
        // and stays silent; 25 changes it by 5 and fires once.
        configuration.setDistanceChangedThreshold(5);
        track(configuration);
        final StringBuilder distances = new StringBuilder();
        frame("poster", 0, "flyer", 20);
        // Set after the first frame, because the map holds poster only once it has been tracked.
        targets.get("poster").setOnDistanceBetweenTargetsListener((distance, first, second) ->
                distances.append(first.getName()).append('-').append(second.getName()).append(' ').append(distance).append(';'));
        frame("poster", 0, "flyer", 24);
        frame("poster", 0, "flyer", 25);
        assertEquals("poster-flyer 25;", distances.toString());
        assertEquals(25f, targets.get("poster").getDistanceToImageTarget(targets.get("flyer")), 0);
        assertThrows(IllegalArgumentException.class, () -> targets.get("poster").getDistanceToImageTarget(null));
    }

    @Test
    public void failedCollectionFailsTheTrackerWith1161() {
        TargetCollectionResource missing = loadCollection(folder + "/missing.txt", new Events());
        trackerManager.createImageTracker(missing, events, null);
        waitFor(() -> !events.list.isEmpty());
        assertEquals("[error 1161]", events.toString());
    }
}
