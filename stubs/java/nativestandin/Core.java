package nativestandin;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's native engine (computer vision, rendering, cloud talk), which is not in
 * this repository. One Core stands for one native SDK object; the shadows in this package hand it
 * the calls that the project's native methods make. It computes what it reports from its input:
 * target collection files, camera frames and calls. It calls project code back on the main
 * looper, never inside the call that registered the object.
 */
public final class Core {

    private static final Map<Long, Core> cores = new HashMap<>();
    private static long nextPointer = 1;

    final long pointer;
    public String cacheDirectory;
    public String origin;

    // Rendering: nothing is drawn, the surface is only measured and frames counted.
    public boolean surfaceCreated;
    public int surfaceWidth;
    public int surfaceHeight;
    public int framesDrawn;

    // The camera sink's preview size and the current camera frame.
    int previewWidth;
    int previewHeight;
    byte[] frame;

    final Map<Object, Collection> collections = new IdentityHashMap<>();
    final List<TargetTracker> trackers = new ArrayList<>();
    final Map<Object, CloudService> cloudServices = new IdentityHashMap<>();
    final Map<Object, InstantTracking> instantTrackers = new LinkedHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Core(long pointer) {
        this.pointer = pointer;
    }

    static synchronized Core create() {
        Core core = new Core(nextPointer++);
        cores.put(core.pointer, core);
        return core;
    }

    static synchronized Core get(long pointer) {
        return cores.get(pointer);
    }

    static synchronized void destroy(long pointer) {
        cores.remove(pointer);
    }

    /**
     * Runs the task later on the main looper.
     */
    void post(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * Calls one of the project's callbacks by name, as native code does.
     */
    static Object call(Object target, String method, ClassParameter<?>... parameters) {
        return ReflectionHelpers.callInstanceMethod(target, method, parameters);
    }

    /**
     * Initialises the trackers that waited for their collection or service to decide.
     */
    static void initialize(List<TargetTracker> waiting) {
        for (TargetTracker tracker : waiting) {
            tracker.initialize();
        }
        waiting.clear();
    }

    //region Target collections

    /**
     * A loaded target: its name and the metadata JSON that followed it on its line ("{}" if none).
     */
    static final class Entry {
        final String name;
        final String metadata;

        Entry(String name, String metadata) {
            this.name = name;
            this.metadata = metadata;
        }
    }

    /**
     * A target collection; trackers registered on it before it loaded wait in the list.
     */
    final class Collection {
        final Object resource;
        List<Entry> entries;
        String failure;
        boolean cancelled;
        final List<TargetTracker> waiting = new ArrayList<>();

        Collection(Object resource) {
            this.resource = resource;
        }

        boolean isLoading() {
            return entries == null && failure == null;
        }

        void loaded(List<Entry> loadedEntries) {
            if (cancelled || !isLoading() || collections.get(resource) != this) {
                return;
            }
            entries = loadedEntries;
            call(resource, "targetCollectionResourceInitialized");
            initialize(waiting);
        }

        void failed(String reason) {
            if (!isLoading() || collections.get(resource) != this) {
                return;
            }
            failure = reason;
            call(resource, "targetCollectionResourceFailed", ClassParameter.from(String.class, reason));
            initialize(waiting);
        }
    }

    void registerCollection(final Object resource, final String path) {
        final Collection collection = new Collection(resource);
        collections.put(resource, collection);
        readCollection(path, true, new Loaded() {
            @Override
            public void onLoaded(List<Entry> entries) {
                collection.loaded(entries);
            }

            @Override
            public void onFailed(String reason) {
                collection.failed(reason);
            }
        });
    }

    void cancelCollection(Object resource) {
        final Collection collection = collections.get(resource);
        if (collection != null && collection.isLoading()) {
            collection.cancelled = true;
            post(() -> collection.failed("Loading was cancelled."));
        }
    }

    interface Loaded {
        void onLoaded(List<Entry> entries);

        void onFailed(String reason);
    }

    /**
     * Reads a collection file on a worker thread and reports on the main looper. One target a
     * line: its name, optionally a tab and a JSON object of metadata. A file fetched over http(s)
     * is kept in the cache directory when cacheHttp is set, and read from there the next time.
     */
    void readCollection(final String path, final boolean cacheHttp, final Loaded loaded) {
        new Thread(() -> {
            List<Entry> entries = new ArrayList<>();
            String failure = null;
            try {
                for (String line : new String(fetch(path, cacheHttp), StandardCharsets.UTF_8).split("\r?\n")) {
                    int tab = line.indexOf('\t');
                    String name = tab < 0 ? line : line.substring(0, tab);
                    if (!name.isEmpty()) {
                        entries.add(new Entry(name, tab < 0 ? "{}" : line.substring(tab + 1)));
                    }
                }
                if (entries.isEmpty()) {
                    failure = "The target collection " + path + " holds no targets.";
                }
            } catch (IOException | RuntimeException e) {
                failure = "The target collection " + path + " could not be read: " + e;
            }
            final String reason = failure;
            post(() -> {
                if (reason == null) {
                    loaded.onLoaded(entries);
                } else {
                    loaded.onFailed(reason);
                }
            });
        }, "standin-collection-reader").start();
    }

    private byte[] fetch(String path, boolean cacheHttp) throws IOException {
        boolean http = path.startsWith("http");
        File cached = new File(cacheDirectory, "collection-" + Integer.toHexString(path.hashCode()));
        if (http && cacheHttp && cached.isFile()) {
            return read(cached.toURI().toURL());
        }
        byte[] bytes = read(new URL(path));
        if (http && cacheHttp) {
            cached.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(cached)) {
                out.write(bytes);
            }
        }
        return bytes;
    }

    private static byte[] read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    //endregion

    //region Frames

    /**
     * A camera frame becomes the current frame and runs through every tracker.
     */
    void onFrame(final byte[] bytes) {
        post(() -> {
            frame = bytes;
            for (TargetTracker tracker : new ArrayList<>(trackers)) {
                tracker.onFrame(bytes);
            }
            for (InstantTracking instantTracking : new ArrayList<>(instantTrackers.values())) {
                instantTracking.onFrame();
            }
        });
    }

    /**
     * Where the name's UTF-8 bytes first occur in the frame, or -1.
     */
    static int indexOf(byte[] frame, String name) {
        byte[] needle = name.getBytes(StandardCharsets.UTF_8);
        outer:
        for (int i = 0; i + needle.length <= frame.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (frame[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * A column-major 4x4 matrix that translates by (x, y, z).
     */
    static float[] translation(float x, float y, float z) {
        float[] matrix = identity();
        matrix[12] = x;
        matrix[13] = y;
        matrix[14] = z;
        return matrix;
    }

    /**
     * The product a x b of two column-major 4x4 matrices.
     */
    static float[] multiply(float[] a, float[] b) {
        float[] product = new float[16];
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                for (int k = 0; k < 4; k++) {
                    product[column * 4 + row] += a[k * 4 + row] * b[column * 4 + k];
                }
            }
        }
        return product;
    }

    static float[] identity() {
        return new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    /**
     * The distance between the translations of two column-major 4x4 matrices.
     */
    static float distance(float[] a, float[] b) {
        float dx = a[12] - b[12];
        float dy = a[13] - b[13];
        float dz = a[14] - b[14];
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    //endregion

    TargetTracker findTracker(Object tracker) {
        for (TargetTracker targetTracker : trackers) {
            if (targetTracker.tracker == tracker) {
                return targetTracker;
            }
        }
        return null;
    }
}
