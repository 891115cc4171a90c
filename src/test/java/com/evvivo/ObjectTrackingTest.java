/*
 * Drives an object tracker through recognizing, tracking and losing a target by feeding it camera
 * frames, then checks that a tracker built on a collection that failed to load reports error 1220.
 */
package com.evvivo;

import static org.junit.Assert.assertEquals;

import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TrackerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectTrackingTest extends SdkTestSupport {

    @Test
    public void recognizesTracksAndLosesAnObject() throws Exception {
        startSdk();
        TrackerManager trackerManager = sdk.getTrackerManager();
        TargetCollectionResource collection = loadCollection(writeFile("objects.txt", "chair\n"), new Events());
        Events events = new Events();
        // This tracker shares events, so it must add nothing once it is destroyed at creation, or
        // the list below would not start with loaded.
        trackerManager.destroyObjectTracker(trackerManager.createObjectTracker(
                loadCollection(folder + "/missing.txt", new Events()), events, null));
        trackerManager.createObjectTracker(collection, events, null);
        waitFor(() -> !events.list.isEmpty());
        // The bytes of chair at offset 0 give recognized then tracked; the all-zero frame after it
        // loses the target.
        frame("chair", 0);
        frame();
        assertEquals("[loaded, recognized chair, tracked chair, lost chair]", events.toString());

        Events failing = new Events();
        trackerManager.createObjectTracker(loadCollection(folder + "/missing.txt", new Events()), failing, null);
        waitFor(() -> !failing.list.isEmpty());
        assertEquals("[error 1220]", failing.toString());
    }
}
