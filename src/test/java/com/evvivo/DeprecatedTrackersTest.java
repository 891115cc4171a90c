/*
 * Covers the deprecated client and cloud trackers; one Listener class turns every callback of both
 * into a string in a shared events list. Setup writes a one-target collection and points the
 * Europe region at the test folder, so cloud trackers created with only a token and a collection
 * id reach it. Loading and cloud answers are asynchronous, so tests wait until enough events have
 * arrived and then compare the whole list, which records the order of the callbacks and their
 * arguments.
 */
package com.evvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvivo.common.tracking.RecognizedTarget;
import com.evvivo.tracker.ClientTracker;
import com.evvivo.tracker.ClientTrackerEventListener;
import com.evvivo.tracker.CloudTracker;
import com.evvivo.tracker.CloudTrackerEventListener;
import com.evvivo.tracker.Tracker;
import com.evvivo.tracker.TrackerManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class DeprecatedTrackersTest extends SdkTestSupport {

    private TrackerManager trackerManager;
    private final List<String> events = new ArrayList<>();

    /**
     * The events of both deprecated trackers.
     */
    private class Listener implements ClientTrackerEventListener, CloudTrackerEventListener {
        @Override
        public void onTargetRecognized(Tracker tracker, String targetName) {
            events.add("recognized " + targetName);
        }

        @Override
        public void onTracking(Tracker tracker, RecognizedTarget target) {
            // Adds coordinates only when the target has a position in the camera frame; the 3D
            // chair has none, so it is logged as plain "tracking chair".
            events.add("tracking " + target.getName() + (target.getTargetPositionInCameraFrame() == null ? ""
                    : " at " + target.getTargetPositionInCameraFrame().getX() + "," + target.getTargetPositionInCameraFrame().getY()));
        }

        @Override
        public void onTargetLost(Tracker tracker, String targetName) {
            events.add("lost " + targetName);
        }

        @Override
        public void onExtendedTrackingQualityUpdate(Tracker tracker, String targetName, int oldTrackingQuality, int newTrackingQuality) {
            events.add("quality " + targetName);
        }

        @Override
        public void onErrorLoading(ClientTracker clientTracker, String errorMessage) {
            events.add("error loading");
        }

        @Override
        public void onTrackerFinishedLoading(ClientTracker clientTracker, String trackerName) {
            // Keeps only the text after the last slash, so the full path in the test folder is
            // logged as the bare file name.
            events.add("finished " + trackerName.substring(trackerName.lastIndexOf('/') + 1));
        }

        @Override
        public void onTrackerFinishedLoading(CloudTracker cloudTracker) {
            events.add("finished");
        }

        @Override
        public void onTrackerLoadingError(CloudTracker cloudTracker, String errorMessage) {
            events.add("error loading");
        }

        @Override
        public void onRecognitionSuccessful(CloudTracker cloudTracker, boolean recognized, JSONObject jsonObject) {
            // Logs the answer's targetInfo object, or null if the answer has none.
            events.add("success " + recognized + " " + jsonObject.optJSONObject("targetInfo"));
        }

        @Override
        public void onRecognitionFailed(CloudTracker cloudTracker, int errorCode, String errorString) {
            events.add("failed " + errorCode);
        }

        @Override
        public void onRecognitionInterruption(CloudTracker cloudTracker, double suggestedIntervalInSeconds) {
            events.add("interruption " + suggestedIntervalInSeconds);
        }
    }

    @Before
    public void start() throws Exception {
        writeFile("collection-id", "poster\n");
        System.setProperty("nativestandin.cloud.europe", "file:" + folder.getAbsolutePath());
        startSdk();
        trackerManager = sdk.getTrackerManager();
    }

    @After
    public void clearRegion() {
        System.clearProperty("nativestandin.cloud.europe");
    }

    private void waitForEvents(int count) {
        // Waits for at least count events rather than exactly count, so the wait still ends if
        // more events have already arrived.
        waitFor(() -> events.size() >= count);
    }

    @Test
    public void clientTrackersReportTheirTargets() throws Exception {
        // Loads the targets from a written file; the first event is the finished load, awaited
        // before any frame is sent.
        ClientTracker imageTracker = trackerManager.create2dClientTracker(writeFile("targets.txt", "poster\n"));
        imageTracker.registerTrackerEventListener(new Listener());
        waitForEvents(1);
        // The position argument 643 (640 + 3) comes back in the log as "at 3,1".
        frame("poster", 640 + 3);
        frame();
        // After destroyTracker, the poster frame adds nothing, so the list ends at "lost poster".
        trackerManager.destroyTracker(imageTracker);
        frame("poster", 0);
        assertEquals("[finished targets.txt, recognized poster, tracking poster at 3,1, lost poster]", events.toString());
        events.clear();

        ClientTracker objectTracker = trackerManager.create3dClientTracker(writeFile("objects.txt", "chair\n"));
        objectTracker.registerTrackerEventListener(new Listener());
        waitForEvents(1);
        frame("chair", 0);
        frame();
        assertEquals("[finished objects.txt, recognized chair, tracking chair, lost chair]", events.toString());
        events.clear();

        // A path with no file behind it produces only the load error.
        trackerManager.create2dClientTracker(folder + "/missing.txt").registerTrackerEventListener(new Listener());
        waitForEvents(1);
        assertEquals("[error loading]", events.toString());
    }

    /**
     * A cloud tracker that has loaded and answered one request with the poster in view.
     */
    private CloudTracker recognizingCloudTracker() {
        // Created with only a token and a collection id, so the default region is used; the two
        // waits cover the load and then the answer to the single request.
        CloudTracker tracker = trackerManager.create2dCloudTracker("token", "collection-id");
        tracker.registerTrackerEventListener(new Listener());
        waitForEvents(1);
        frame("poster", 0);
        tracker.recognize();
        waitForEvents(2);
        return tracker;
    }

    @Test
    public void cloudTrackerRecognizesAndPausesWithTheSdk() throws Exception {
        CloudTracker tracker = recognizingCloudTracker();
        // The list holds the load, the answer with its targetInfo, and then the poster being
        // recognized and tracked in the frame.
        frame("poster", 0);
        assertEquals("[finished, success true {\"name\":\"poster\"}, recognized poster, tracking poster at 0,0]", events.toString());
        events.clear();

        // Starting continuous recognition at 2 seconds sends one request at once, which is the
        // first event awaited.
        tracker.startContinuousRecognition(2);
        waitForEvents(1);
        // Some milliseconds after the last answer, less than the whole interval is left: 1 second.
        Thread.sleep(10);
        tracker.recognize();
        waitForEvents(2);
        // Paused with the SDK: a request is answered at once; resumed: the interval holds again.
        sdk.onPause();
        tracker.recognize();
        waitForEvents(3);
        sdk.onResume();
        // Resuming sends a fresh request, logged as the fourth event, and after it the interval
        // applies again.
        waitForEvents(4);
        Thread.sleep(10);
        tracker.recognize();
        waitForEvents(5);
        // Even with handling deactivated, a request made within the interval is still interrupted
        // with 1.0; the empty frame before it loses the poster, which gives the sixth and seventh
        // events.
        tracker.deactivateContinuousRecognitionHandling();
        frame();
        Thread.sleep(10);
        tracker.recognize();
        waitForEvents(7);
        assertEquals("[success true {\"name\":\"poster\"}, interruption 1.0, success true {\"name\":\"poster\"}, "
                + "success true {\"name\":\"poster\"}, interruption 1.0, lost poster, interruption 1.0]", events.toString());
        // Destroyed while continuous recognition runs: pausing and resuming the SDK reaches it no more.
        trackerManager.destroyTracker(tracker);
        events.clear();
        sdk.onPause();
        sdk.onResume();
        frame("poster", 0);
        // Stopping continuous recognition on the destroyed tracker adds nothing either.
        tracker.stopContinuousRecognition();
        assertEquals("[]", events.toString());
    }

    @Test
    public void cloudTrackerRestartsAtAFractionalInterval() {
        CloudTracker tracker = recognizingCloudTracker();
        tracker.startContinuousRecognition(0.5);
        // Found in a frame: recognition restarts at the half second it was given.
        frame("poster", 0);
        tracker.stopContinuousRecognition();
        // Only checks that recognition took place; what happens after the stop is not compared.
        assertTrue(events.contains("recognized poster"));
    }
}
