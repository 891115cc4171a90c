/*
 * Loads target collection files through the tracker manager once the SDK has started. It checks
 * the finish and error 1160 outcomes and the loading flag before and after loading. It also checks
 * that a cancel straight after creation ends in that error with nothing after it.
 */
package com.evvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvivo.tracker.TargetCollectionResource;
import com.evvivo.tracker.TrackerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetCollectionTest extends SdkTestSupport {

    private TrackerManager trackerManager;

    @Before
    public void start() {
        startSdk();
        trackerManager = sdk.getTrackerManager();
    }

    @Test
    public void loadsACollectionFile() throws Exception {
        Events events = new Events();
        TargetCollectionResource resource = trackerManager.createTargetCollectionResource(writeFile("targets.txt", "poster\nflyer\n"), events);
        // Still loading straight after creation, before waitFor has run the main looper.
        assertTrue(resource.isLoading());
        waitFor(() -> !events.list.isEmpty());
        assertEquals("[finish]", events.toString());
        assertFalse(resource.isLoading());
        trackerManager.destroyTargetCollectionResource(resource);
    }

    @Test
    public void missingOrEmptyCollectionFailsWith1160() throws Exception {
        Events missing = new Events();
        loadCollection(folder + "/missing.txt", missing);
        assertEquals("[error 1160]", missing.toString());
        Events empty = new Events();
        // A file holding only a newline has no target names and fails the same way as a missing
        // one.
        loadCollection(writeFile("empty.txt", "\n"), empty);
        assertEquals("[error 1160]", empty.toString());
    }

    @Test
    public void cancelStopsLoading() throws Exception {
        Events events = new Events();
        TargetCollectionResource resource = trackerManager.createTargetCollectionResource(writeFile("targets.txt", "poster\n"), events);
        resource.cancel();
        waitFor(() -> !events.list.isEmpty());
        // The sleep and the extra idle give a late finish time to arrive after the error, so the
        // assertion below would catch it.
        Thread.sleep(100);
        idle();
        assertEquals("[error 1160]", events.toString());
    }
}
