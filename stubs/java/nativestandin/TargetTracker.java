package nativestandin;

import com.evvivo.common.tracking.Rectangle;
import com.evvivo.common.tracking.Scale2D;
import com.evvivo.common.tracking.Scale3D;
import com.evvivo.tracker.ImageTarget;
import com.evvivo.tracker.ObjectTarget;
import com.evvivo.tracker.internal.ImageTargetInternal;
import com.evvivo.tracker.internal.ObjectTargetInternal;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the native engine's stand-in: an image or object tracker on a target collection or on
 * a cloud recognition service. A target is in view where its name's UTF-8 bytes occur in the
 * camera frame.
 */
final class TargetTracker {

    private static long nextUniqueId = 1;

    final Core core;
    final Object tracker;
    final boolean image;
    private final Class<?> targetType;
    private final Core.Collection collection;
    private final CloudService service;

    String[] extendedTargets;
    private final int maximumTargets;
    int distanceThreshold;
    private final Map<String, Integer> heights = new HashMap<>();

    private boolean initialized;
    /**
     * The targets recognised and not yet lost, in the order they were recognised, with whether
     * each is in view.
     */
    private final Map<String, Object> current = new LinkedHashMap<>();
    private final Map<String, Boolean> inView = new HashMap<>();
    private final Map<String, Integer> reportedDistances = new HashMap<>();

    TargetTracker(Core core, Object tracker, boolean image, Core.Collection collection, CloudService service,
                  String[] extendedTargets, int maximumTargets, int distanceThreshold, String[] names, int[] heights) {
        this.core = core;
        this.tracker = tracker;
        this.image = image;
        this.targetType = image ? ImageTarget.class : ObjectTarget.class;
        this.collection = collection;
        this.service = service;
        this.extendedTargets = extendedTargets;
        this.maximumTargets = maximumTargets;
        this.distanceThreshold = distanceThreshold;
        for (int i = 0; names != null && i < names.length; i++) {
            this.heights.put(names[i], heights[i]);
        }
    }

    /**
     * Adds the tracker to the core; it is initialised once its collection or service has decided.
     */
    void register() {
        core.trackers.add(this);
        if (collection != null ? collection.isLoading() : !service.isDecided()) {
            (collection != null ? collection.waiting : service.waiting).add(this);
        } else {
            core.post(this::initialize);
        }
    }

    /**
     * Reports whether the tracker's targets loaded, once its collection or service has decided.
     */
    void initialize() {
        String failure = collection != null ? collection.failure : service.failure;
        if (!core.trackers.contains(this)) {
            return;
        }
        if (failure != null) {
            Core.call(tracker, "trackerFailed", ClassParameter.from(String.class, failure));
        } else {
            initialized = true;
            Core.call(tracker, "trackerInitialized");
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        if (collection != null) {
            for (Core.Entry entry : collection.entries) {
                names.add(entry.name);
            }
        } else {
            names.addAll(service.recognized);
        }
        return names;
    }

    void onFrame(final byte[] frame) {
        if (!initialized) {
            return;
        }
        // The targets in view, in frame order, up to the concurrent limit.
        final Map<String, Integer> positions = new HashMap<>();
        List<String> visible = new ArrayList<>();
        for (String name : names()) {
            int index = Core.indexOf(frame, name);
            if (index >= 0) {
                positions.put(name, index);
                visible.add(name);
            }
        }
        visible.sort(Comparator.comparing(positions::get));
        if (visible.size() > maximumTargets) {
            visible = visible.subList(0, maximumTargets);
        }

        for (String name : visible) {
            Object target = current.get(name);
            boolean recognized = target == null;
            if (recognized) {
                target = image ? new ImageTargetInternal() : new ObjectTargetInternal();
                if (image) {
                    ReflectionHelpers.setField(target, "mUniqueId", nextUniqueId++);
                }
                current.put(name, target);
            }
            fill(target, name, positions.get(name));
            if (recognized) {
                Core.call(tracker, "targetRecognized", ClassParameter.from(targetType, target));
            } else if (!inView.get(name)) {
                quality(target, 0, 1);
            }
            inView.put(name, true);
            Core.call(tracker, "tracking", ClassParameter.from(targetType, target));
        }
        for (String name : new ArrayList<>(current.keySet())) {
            if (!visible.contains(name)) {
                if (!isExtended(name)) {
                    lose(name);
                } else if (inView.get(name)) {
                    inView.put(name, false);
                    quality(current.get(name), 1, 0);
                }
            }
        }
        if (image && visible.size() >= 2) {
            reportDistance((ImageTarget) current.get(visible.get(0)), (ImageTarget) current.get(visible.get(1)));
        }
    }

    /**
     * Tells the first target's listener the distance between the two when it has changed by at
     * least the threshold since it was last reported for this pair, or was never reported.
     */
    private void reportDistance(ImageTarget first, ImageTarget second) {
        String pair = first.getName() + '\n' + second.getName();
        int distance = (int) Core.distance(first.getViewMatrix(), second.getViewMatrix());
        Integer reported = reportedDistances.get(pair);
        if (reported == null || Math.abs(distance - reported) >= distanceThreshold) {
            reportedDistances.put(pair, distance);
            ImageTarget.OnDistanceBetweenTargetsListener listener = first.getOnDistanceBetweenTargetsListener();
            if (listener != null) {
                listener.onDistanceBetweenTargetsChanged(distance, first, second);
            }
        }
    }

    /**
     * Loses the extended targets that are out of view and no longer named as extended.
     */
    void releaseExtendedTargets() {
        if (!core.trackers.contains(this)) {
            return;
        }
        for (String name : new ArrayList<>(current.keySet())) {
            if (!inView.get(name) && !isExtended(name)) {
                lose(name);
            }
        }
    }

    private boolean isExtended(String name) {
        return extendedTargets != null && Arrays.asList(extendedTargets).contains(name);
    }

    private void lose(String name) {
        Object target = current.remove(name);
        inView.remove(name);
        Core.call(tracker, "targetLost", ClassParameter.from(targetType, target));
    }

    private void quality(Object target, int oldQuality, int newQuality) {
        Core.call(tracker, "updatedExtendedTrackingQuality", ClassParameter.from(ImageTarget.class, target),
                ClassParameter.from(int.class, oldQuality), ClassParameter.from(int.class, newQuality));
    }

    /**
     * Fills the target as native code fills it: the view matrix translates to the column and row
     * of the match in a preview-wide image.
     */
    private void fill(Object target, String name, int index) {
        int width = core.previewWidth > 0 ? core.previewWidth : Integer.MAX_VALUE;
        int column = index % width;
        int row = index / width;
        float[] view = Core.translation(column, row, 0);
        float[] projection = Core.identity();
        ReflectionHelpers.setField(target, "mName", name);
        ReflectionHelpers.setField(target, "mViewMatrix", view);
        ReflectionHelpers.setField(target, "mProjectionMatrix", projection);
        ReflectionHelpers.setField(target, "mModelViewProjectionMatrix", Core.multiply(projection, view));
        if (image) {
            Integer height = heights.get(name);
            ReflectionHelpers.setField(target, "mPhysicalTargetImageHeight", height == null ? 0 : height);
            ReflectionHelpers.setField(target, "mDistanceToTarget", (int) Core.distance(view, Core.identity()));
            ReflectionHelpers.setField(target, "mTargetScale", new Scale2D(1, 1));
            ReflectionHelpers.setField(target, "mTargetPositionInCameraFrame",
                    new Rectangle(column, row, name.getBytes(StandardCharsets.UTF_8).length, 1));
        } else {
            ReflectionHelpers.setField(target, "mTargetScale", new Scale3D(1, 1, 1));
        }
    }
}
