/*
 * Tests cloud recognition services created by the tracker manager against a collection file
 * written into the test folder and reached through a file URL. Each line of the file is a target
 * name, optionally followed by a tab and JSON metadata, and a recognize call made while that name
 * is in the current frame answers with the name and metadata. The initialization callback, the
 * response listener and the interruption handlers all append to one events list. Answers arrive
 * asynchronously, so the tests wait on the size of that list before they compare its contents.
 */
package com.evvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.evvivo.tracker.CloudRecognitionService;
import com.evvivo.tracker.CloudRecognitionServiceConfiguration;
import com.evvivo.tracker.CloudRecognitionServiceInitializationCallback;
import com.evvivo.tracker.CloudRecognitionServiceListener;
import com.evvivo.tracker.CloudRecognitionServiceResponse;
import com.evvivo.tracker.TrackerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudRecognitionTest extends SdkTestSupport {

    /**
     * Assigned in start, after startSdk, since the manager is taken from the started SDK.
     */
    private TrackerManager trackerManager;
    /**
     * Shared by every callback; create removes its own initialization entry, so later assertions
     * begin from an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Logs either "initialized" or the error code; create acts on whichever of the two arrives
     * first.
     */
    private final CloudRecognitionServiceInitializationCallback initialization = new CloudRecognitionServiceInitializationCallback() {
        @Override
        public void onInitialized() {
            events.add("initialized");
        }

        @Override
        public void onError(int code, String message) {
            events.add("error " + code);
        }
    };

    private final CloudRecognitionServiceListener responses = new CloudRecognitionServiceListener() {
        @Override
        public void onResponse(CloudRecognitionServiceResponse response) {
            events.add("response " + response.isRecognized() + " " + response.getTargetInformations() + " " + response.getMetadata());
        }

        @Override
        public void onError(int code, String message) {
            events.add("error " + code);
        }
    };

    @Before
    public void start() throws Exception {
        // Two targets: poster with color metadata and flyer with none, which is why flyer's
        // responses end in {}.
        writeFile("collection-id", "poster\t{\"color\":\"red\"}\nflyer\n");
        // Points the Americas region at the test folder; clearRegion removes the property after
        // each test so it does not carry over into other tests.
        System.setProperty("nativestandin.cloud.americas", "file:" + folder.getAbsolutePath());
        startSdk();
        trackerManager = sdk.getTrackerManager();
    }

    @After
    public void clearRegion() {
        System.clearProperty("nativestandin.cloud.americas");
    }

    /**
     * Uses the overload with a configuration only when one is given, waits for the first
     * initialization event and removes it, and returns the service only if that event was
     * "initialized", otherwise null.
     */
    private CloudRecognitionService create(String token, CloudRecognitionServiceConfiguration configuration) {
        CloudRecognitionService service = configuration == null
                ? trackerManager.createCloudRecognitionService(token, "collection-id", initialization)
                : trackerManager.createCloudRecognitionService(token, "collection-id", initialization, configuration);
        waitFor(() -> !events.isEmpty());
        String event = events.remove(0);
        return event.equals("initialized") ? service : null;
    }

    @Test
    public void creationResolvesTheServerAndChecksTheToken() {
        // The region set with setCloudRecognitionServerRegion, Europe until then; only Americas has a server here.
        assertEquals(null, create("token", null));
        trackerManager.setCloudRecognitionServerRegion(TrackerManager.ServerRegion.AMERICAS);
        // Once the region is Americas, the server resolves and the service initializes.
        assertEquals(true, create("token", null).isInitialized());
        CloudRecognitionServiceConfiguration configuration = new CloudRecognitionServiceConfiguration();
        configuration.setCloudRecognitionServerURL("file:" + folder.getAbsolutePath());
        // The same folder given as an explicit server URL in the configuration also initializes.
        assertEquals(true, create("token", configuration).isInitialized());
        // A null token is refused at once with an exception, while an empty token is accepted at
        // creation and fails later through the callback with error 1190.
        assertThrows(IllegalArgumentException.class, () -> trackerManager.createCloudRecognitionService(null, "collection-id", initialization));
        trackerManager.createCloudRecognitionService("", "collection-id", initialization, configuration);
        waitFor(() -> !events.isEmpty());
        assertEquals("[error 1190]", events.toString());
    }

    @Test
    public void recognizesTheCurrentFrame() {
        trackerManager.setCloudRecognitionServerRegion(TrackerManager.ServerRegion.AMERICAS);
        CloudRecognitionService service = create("token", null);
        // Three requests: the first comes before any frame and fails with 1190, the second sees
        // the poster and returns its name and color, and the third sees an empty frame and reports
        // not recognized, with empty maps.
        service.recognize(responses);
        frame("poster", 100);
        service.recognize(responses);
        frame();
        service.recognize(responses);
        waitFor(() -> events.size() == 3);
        assertEquals("[error 1190, response true {name=poster} {color=red}, response false {} {}]", events.toString());

        // A destroyed service answers nothing; idle lets any queued work run before the count is
        // checked.
        trackerManager.destroyCloudRecognitionService(service);
        service.recognize(responses);
        idle();
        assertEquals(3, events.size());
    }

    @Test
    public void continuousRecognitionKeepsItsIntervalInSeconds() throws Exception {
        trackerManager.setCloudRecognitionServerRegion(TrackerManager.ServerRegion.AMERICAS);
        CloudRecognitionService service = create("token", null);
        // The flyer frame is in place before continuous recognition starts, so the first automatic
        // request recognizes it.
        frame("flyer", 0);
        service.startContinuousRecognition(2, seconds -> events.add("interruption " + seconds), responses);
        waitFor(() -> !events.isEmpty());
        // A request sooner than the interval is interrupted, with the whole seconds until the next.
        Thread.sleep(10);
        // With a 2 second interval and about 10 ms since the last answer, about 1.99 seconds
        // remain, and the interruption reports 1.
        service.recognize(responses);
        waitFor(() -> events.size() == 2);
        // A second into the cycle, no new response has come in and the list still holds two
        // entries; the third arrives when the 2 second interval runs out.
        Thread.sleep(1000);
        idle();
        assertEquals("[response true {name=flyer} {}, interruption 1]", events.toString());
        waitFor(() -> events.size() == 3);
        assertEquals("response true {name=flyer} {}", events.get(2));

        // After stopping, recognize is no longer held back by the interval and answers directly.
        service.stopContinuousRecognition();
        service.recognize(responses);
        waitFor(() -> events.size() == 4);
        assertEquals("response true {name=flyer} {}", events.get(3));
    }

    @Test
    public void restartedContinuousRecognitionStopsWhole() throws Exception {
        trackerManager.setCloudRecognitionServerRegion(TrackerManager.ServerRegion.AMERICAS);
        CloudRecognitionService service = create("token", null);
        frame("flyer", 0);
        // Starting twice in a row must not leave a second cycle running: after one stop, no event
        // arrives during 1.2 seconds, which is longer than the 1 second interval.
        service.startContinuousRecognition(1, seconds -> events.add("interruption"), responses);
        service.startContinuousRecognition(1, seconds -> events.add("interruption"), responses);
        waitFor(() -> !events.isEmpty());
        service.stopContinuousRecognition();
        idle();
        // Counted after idle, so that events already queued when recognition stopped are included.
        int stoppedAt = events.size();
        Thread.sleep(1200);
        idle();
        assertEquals(stoppedAt, events.size());
    }

    @Test
    public void imageTrackerTracksWhatTheServiceRecognized() {
        trackerManager.setCloudRecognitionServerRegion(TrackerManager.ServerRegion.AMERICAS);
        CloudRecognitionService service = create("token", null);
        Events tracking = new Events();
        // An image tracker built on the service logs "loaded" first and then recognizes and tracks
        // the poster that the service's answer named.
        trackerManager.createImageTracker(service, tracking, null);
        waitFor(() -> !tracking.list.isEmpty());
        frame("poster", 0);
        service.recognize(responses);
        waitFor(() -> !events.isEmpty());
        frame("poster", 0);
        assertEquals("[loaded, recognized poster, tracked poster]", tracking.toString());
    }
}
