/*
 * Ties an Activity's lifecycle to the native core and to the services that feed it. onCreate must
 * come first: it creates the native object, whose pointer nativePtr the core setup, the tracker
 * manager and the camera sink all use, and then builds the camera and device motion services.
 * onResume and onPause start and stop these in mirrored order, and onDestroy releases them before
 * freeing the native side. Camera events come back through the CameraCallbacks methods, which
 * attach or detach the running camera on cameraManager, and display rotations reach the camera
 * while the SDK is resumed.
 */
package com.evvivo.internal;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Display;

import com.evvivo.NativeStartupConfiguration;
import com.evvivo.camera.CameraManager;
import com.evvivo.camera.internal.CameraManagerImpl;
import com.evvivo.common.Lifecycle;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.camera.internal.CameraCallbacks;
import com.evvivo.common.camera.internal.CameraModule;
import com.evvivo.common.camera.internal.CameraUtils;
import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.permission.PermissionManager;
import com.evvivo.common.plugins.PluginManager;
import com.evvivo.common.rendering.InternalRendering;
import com.evvivo.common.rendering.RenderSettings;
import com.evvivo.common.rendering.RenderSurfaceView;
import com.evvivo.common.util.SDKBuildInformation;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.service.internal.ServiceProvider;
import com.evvivo.tracker.TrackerManager;
import com.evvivo.tracker.internal.TrackerManagerInternal;
import com.evvivo.util.internal.NativeSDKBuildInformationInternal;

import java.io.File;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The SDK as one whole: the Java side of the native core, which creates the tracker manager and
 * the camera and device motion services and joins them to the core and to each other.
 */
public class EvvivoSDKInternal implements NativeBinding, CameraCallbacks {

    static {
        // Loads the native library when the class is initialized, before any native method here
        // can run.
        System.loadLibrary("evvivo");
    }

    /**
     * The folder under the context's cache directory where the core keeps downloaded target
     * collections.
     */
    private static final String CACHE_DIRECTORY_NAME = "evvivo";
    /**
     * Key passed to ServiceProvider.createService for the motion service.
     */
    private static final String DEVICE_MOTION_NAME = "device_motion";

    /**
     * Shared by all SDK instances; created on first use.
     */
    private static PermissionManager permissionManager;

    /**
     * Written by native code in createNative.
     */
    private long nativePtr;

    /**
     * An InternalRendering or an ExternalRendering, as the app handed it in.
     */
    private final Object rendering;
    /**
     * Exists from construction, before onCreate; a camera is attached to it only once one opens.
     */
    private final CameraManagerImpl cameraManager = new CameraManagerImpl();
    private final PluginManager pluginManager = new PluginManager();

    private Context applicationContext;
    private Context activityContext;
    private NativeStartupConfiguration startupConfiguration;
    private TrackerManagerInternal trackerManager;
    private CameraModule cameraModule;
    private Lifecycle deviceMotion;
    private RenderSurfaceView surfaceView;

    /**
     * Passes the display's rotation to the camera while the SDK is resumed, so that the field of
     * view follows it.
     */
    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            // Rotation changes of other displays are ignored.
            if (displayId == Display.DEFAULT_DISPLAY) {
                updateOrientation();
            }
        }
    };

    public EvvivoSDKInternal(InternalRendering rendering_) {
        rendering = rendering_;
    }

    public EvvivoSDKInternal(ExternalRendering rendering_) {
        rendering = rendering_;
    }

    public void onCreate(Context applicationContext_, Context activityContext_, NativeStartupConfiguration startupConfiguration_) {
        applicationContext = applicationContext_;
        activityContext = activityContext_;
        startupConfiguration = startupConfiguration_;

        // createNative writes nativePtr, so it must precede initializeCore and the tracker
        // manager, which is built on that pointer.
        createNative();
        // With a cache directory /c, the core gets /c/evvivo together with the configuration's
        // origin.
        initializeCore(getCacheDirectory(applicationContext).getAbsolutePath(), startupConfiguration.getOrigin());
        trackerManager = new TrackerManagerInternal(nativePtr);

        // ServiceProvider gets the activity context, the configuration and this object.
        ServiceProvider serviceProvider = new ServiceProvider(activityContext, startupConfiguration, this);
        // The cast requires CAMERA_NAME to yield a CameraModule; anything else throws
        // ClassCastException.
        cameraModule = (CameraModule) serviceProvider.createService(CameraModule.CAMERA_NAME);
        deviceMotion = serviceProvider.createService(DEVICE_MOTION_NAME);
        // The camera's native sink is created on the core here, but the camera only starts in
        // onResume.
        cameraModule.initNative(nativePtr);
    }

    public void onResume() {
        // Camera first, then motion, cloud trackers and the surface; onPause runs these steps in
        // reverse.
        cameraModule.start();
        deviceMotion.start();
        trackerManager.resumeCloudTrackers();
        if (surfaceView != null) {
            surfaceView.onResume();
        }
        // A main-looper handler makes the listener run on the main thread. The direct
        // updateOrientation call then applies the current rotation, because the listener only
        // reports changes made later.
        getDisplayManager().registerDisplayListener(displayListener, new Handler(Looper.getMainLooper()));
        updateOrientation();
    }

    public void onPause() {
        // The display listener goes first, so no rotation reaches a camera that is stopping.
        getDisplayManager().unregisterDisplayListener(displayListener);
        if (surfaceView != null) {
            surfaceView.onPause();
        }
        trackerManager.pauseCloudTrackers();
        deviceMotion.stop();
        cameraModule.stop();
    }

    public void onDestroy() {
        // The tracker manager and the camera sink were built on nativePtr, so the SDK's own native
        // object is destroyed last.
        cameraModule.release();
        deviceMotion.release();
        trackerManager.destroyNative();
        destroyNative();
    }

    /**
     * The EGL context version is that of the first rendering API of the configuration, ES 2 when
     * it names none.
     */
    public RenderSurfaceView setupEvvivoGLSurfaceView() {
        // Needs onCreate to have run, since it reads the configuration and the activity context.
        // For example, [OPENGL_ES_3, OPENGL_ES_2] gives version 3, [OPENGL_ES_2, OPENGL_ES_3]
        // gives 2, and an empty list gives 2.
        List<RenderSettings.RenderingAPI> renderingAPIs = startupConfiguration.getRenderingAPI();
        surfaceView = new RenderSurfaceView(activityContext);
        surfaceView.setEGLContextClientVersion(!renderingAPIs.isEmpty() && renderingAPIs.get(0) == RenderSettings.RenderingAPI.OPENGL_ES_3 ? 3 : 2);
        // GLSurfaceView calls these on its render thread, and each call goes straight to the
        // native core.
        surfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                surfaceCreated();
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                surfaceChanged(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                drawFrame();
            }
        });
        return surfaceView;
    }

    /**
     * Null until onCreate has run.
     */
    public TrackerManager getTrackerManager() {
        return trackerManager;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public String getVersion() {
        return getSDKVersion();
    }

    /**
     * Empties the cache directory; the directory itself stays.
     */
    public void clearCache() {
        // listFiles returns null when the directory does not exist, so nothing is deleted in that
        // case.
        File[] files = getCacheDirectory(applicationContext).listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
    }

    //region CameraCallbacks

    @Override
    public void onCameraOpen() {
        // cameraManager now drives the running module.
        cameraManager.attachCamera(cameraModule);
    }

    @Override
    public void onCameraReleased() {
        cameraManager.detachCamera();
    }

    @Override
    public void onCameraOpenFailure() {
        cameraManager.reportOpenFailure();
    }

    //endregion

    public static void deleteRootCacheDirectory(Context context) {
        // Unlike clearCache, this removes the directory itself and needs no SDK instance.
        deleteRecursively(getCacheDirectory(context));
    }

    /**
     * Uses a temporary native object and destroys it before returning the version.
     */
    public static String getSDKVersion() {
        NativeSDKBuildInformationInternal buildInformation = new NativeSDKBuildInformationInternal();
        String version = buildInformation.getSDKVersion();
        buildInformation.destroyNative();
        return version;
    }

    /**
     * Unlike getSDKVersion, this does not destroy the returned object's native side.
     */
    public static SDKBuildInformation getSDKBuildInformation() {
        return new NativeSDKBuildInformationInternal();
    }

    public static CameraSize resolveCameraResolution(@NonNull Context activityContext, @NonNull CameraSettings.CameraResolution cameraResolution, @NonNull CameraSettings.CameraPosition cameraPosition, boolean camera2Enabled) {
        return CameraUtils.resolveCameraResolution(activityContext, cameraResolution, cameraPosition, camera2Enabled);
    }

    /**
     * The method is synchronized, so threads racing on the first call still share one instance.
     */
    public static synchronized PermissionManager getPermissionManager() {
        if (permissionManager == null) {
            permissionManager = new PermissionManager();
        }
        return permissionManager;
    }

    private static File getCacheDirectory(Context context) {
        return new File(context.getCacheDir(), CACHE_DIRECTORY_NAME);
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has entries; for a
     * plain file, listFiles returns null and only the delete runs.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private DisplayManager getDisplayManager() {
        // Uses the activity context, not the application context.
        return (DisplayManager) activityContext.getSystemService(Context.DISPLAY_SERVICE);
    }

    private void updateOrientation() {
        Display display = getDisplayManager().getDisplay(Display.DEFAULT_DISPLAY);
        // getDisplay returns null when there is no such display, and the camera then keeps its
        // last rotation.
        if (display != null) {
            cameraModule.onOrientationChanged(display.getRotation());
        }
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    /**
     * Gives the core its cache directory and origin; it must run after createNative.
     */
    private native void initializeCore(String cacheDirectory, String origin);

    private native void surfaceCreated();

    private native void surfaceChanged(int width, int height);

    private native void drawFrame();
}
