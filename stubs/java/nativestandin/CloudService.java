package nativestandin;

import com.evvivo.tracker.internal.ErrorCodes;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the native engine's stand-in: a cloud recognition service. The cloud server cannot be
 * had, so the core plays it: the server URL is a region key, resolved through the system property
 * "nativestandin.cloud.REGION" to a folder's URL, or the folder's URL itself; the collection is the
 * target collection file named by the collection id in that folder.
 */
final class CloudService {

    static final String REGION_PROPERTY = "nativestandin.cloud.";

    final Core core;
    final Object service;
    private List<Core.Entry> entries;
    String failure;
    /**
     * The names recognised so far; an image tracker on this service tracks these.
     */
    final Set<String> recognized = new LinkedHashSet<>();
    final List<TargetTracker> waiting = new ArrayList<>();

    /**
     * The continuous recognition interval in seconds, null while none runs, and when the last
     * request was answered (in real milliseconds: Robolectric's System clock stands still while
     * the main looper is paused), -1 for none.
     */
    private Integer interval;
    private long lastRequest = -1;

    CloudService(Core core, Object service, String clientToken, String targetCollectionId, String serverURL) {
        this.core = core;
        this.service = service;
        String folder = serverURL.equals("europe") || serverURL.equals("americas")
                ? System.getProperty(REGION_PROPERTY + serverURL) : serverURL;
        if (clientToken.isEmpty()) {
            core.post(() -> failed("The client token is empty."));
        } else if (folder == null) {
            core.post(() -> failed("No cloud recognition server is set for " + serverURL + "."));
        } else {
            core.readCollection(folder + "/" + targetCollectionId, false, new Core.Loaded() {
                @Override
                public void onLoaded(List<Core.Entry> loadedEntries) {
                    if (core.cloudServices.get(service) == CloudService.this) {
                        entries = loadedEntries;
                        Core.call(service, "cloudRecognitionServiceInitialized");
                        Core.initialize(waiting);
                    }
                }

                @Override
                public void onFailed(String reason) {
                    failed(reason);
                }
            });
        }
    }

    private void failed(String reason) {
        if (core.cloudServices.get(service) == this) {
            failure = reason;
            Core.call(service, "cloudRecognitionServiceFailed", ClassParameter.from(String.class, reason));
            Core.initialize(waiting);
        }
    }

    boolean isDecided() {
        return entries != null || failure != null;
    }

    synchronized void startContinuous(int seconds) {
        interval = seconds;
        lastRequest = -1;
    }

    synchronized void stopContinuous() {
        interval = null;
    }

    /**
     * While continuous recognition runs, a request sooner than the interval after the last one
     * (by more than 100 ms of timer jitter) is interrupted instead of answered.
     */
    synchronized void recognize() {
        long now = Instant.now().toEpochMilli();
        if (interval != null && lastRequest >= 0) {
            final long waitMillis = interval * 1000L - (now - lastRequest);
            if (waitMillis > 100) {
                core.post(() -> Core.call(service, "continuousInterruptionEncountered",
                        ClassParameter.from(double.class, waitMillis / 1000.0)));
                return;
            }
        }
        lastRequest = now;
        core.post(this::answer);
    }

    /**
     * The current frame against the collection: the target whose name occurs first in it.
     */
    private void answer() {
        if (core.cloudServices.get(service) != this) {
            return;
        }
        if (entries == null || core.frame == null) {
            Core.call(service, "recognitionFailed", ClassParameter.from(int.class, ErrorCodes.ERROR_CLOUD_RECOGNITION),
                    ClassParameter.from(String.class, entries == null ? "The service is not initialized." : "There is no camera frame yet."));
            return;
        }
        Core.Entry found = null;
        int foundAt = Integer.MAX_VALUE;
        for (Core.Entry entry : entries) {
            int index = Core.indexOf(core.frame, entry.name);
            if (index >= 0 && index < foundAt) {
                found = entry;
                foundAt = index;
            }
        }
        if (found == null) {
            Core.call(service, "cloudRecognitionServiceReceivedTrackingData",
                    ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, ""));
            return;
        }
        recognized.add(found.name);
        String data = "{\"targetInfo\":{\"name\":" + JSONObject.quote(found.name) + "},\"metadata\":" + found.metadata + "}";
        Core.call(service, "cloudRecognitionServiceReceivedTrackingData",
                ClassParameter.from(boolean.class, true), ClassParameter.from(String.class, data));
    }
}
