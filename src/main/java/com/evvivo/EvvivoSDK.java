/*
 * Exposes the SDK to apps: a caller builds it around either an internal or an external rendering
 * object, drives it from the host's lifecycle callbacks, and reaches the camera, tracker and
 * plugin managers through getters. No method here holds logic or state beyond the one delegate, so
 * argument checks and call-order rules live in EvvivoSDKInternal. The static methods need no
 * instance and forward to static counterparts, so cache deletion, version and build queries,
 * resolution lookup and permissions work before any SDK object exists.
 */
package com.evvivo;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evvivo.camera.CameraManager;
import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;
import com.evvivo.common.permission.PermissionManager;
import com.evvivo.common.plugins.PluginManager;
import com.evvivo.common.rendering.InternalRendering;
import com.evvivo.common.rendering.RenderSurfaceView;
import com.evvivo.common.util.SDKBuildInformation;
import com.evvivo.internal.EvvivoSDKInternal;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.TrackerManager;

/**
 * Public facade; every call forwards to one EvvivoSDKInternal built in the constructor.
 */
@PublicApi
public class EvvivoSDK {

    /**
     * Assigned once by whichever constructor runs and final, so one SDK object keeps the same
     * delegate and rendering mode for its whole life.
     */
    private final EvvivoSDKInternal _evvivoSDKInternal;

    /**
     * The two constructors differ only in the rendering type passed on, which selects the matching
     * constructor overload of the delegate.
     */
    @PublicApi
    public EvvivoSDK(InternalRendering rendering_) {
        _evvivoSDKInternal = new EvvivoSDKInternal(rendering_);
    }

    @PublicApi
    public EvvivoSDK(ExternalRendering rendering_) {
        _evvivoSDKInternal = new EvvivoSDKInternal(rendering_);
    }

    @PublicApi
    public RenderSurfaceView setupEvvivoGLSurfaceView() {
        return _evvivoSDKInternal.setupEvvivoGLSurfaceView();
    }

    /**
     * Get TrackerManager
     *
     * @return Instance of TrackerManager
     */
    @PublicApi
    public TrackerManager getTrackerManager() {
        return _evvivoSDKInternal.getTrackerManager();
    }

    /**
     * Instance-level version query alongside the static getSDKVersion; each goes to the delegate.
     */
    @Deprecated
    @PublicApi
    public String getVersion() {
        return _evvivoSDKInternal.getVersion();
    }

    @PublicApi
    public CameraManager getCameraManager() {
        return _evvivoSDKInternal.getCameraManager();
    }

    @PublicApi
    public PluginManager getPluginManager() {
        return _evvivoSDKInternal.getPluginManager();
    }

    /**
     * Passes the application context, the activity context and the startup configuration through
     * unchanged, so any null handling is the delegate's.
     */
    @PublicApi
    public void onCreate( Context applicationContext_, Context activityContext_, NativeStartupConfiguration startupConfiguration_ ){
        _evvivoSDKInternal.onCreate(applicationContext_, activityContext_, startupConfiguration_);
    }

    @PublicApi
    public void onPause() {
        _evvivoSDKInternal.onPause();
    }

    @PublicApi
    public void onResume(){
        _evvivoSDKInternal.onResume();
    }

    @PublicApi
    public void onDestroy() { _evvivoSDKInternal.onDestroy(); }

    @PublicApi
    public void clearCache() {
        _evvivoSDKInternal.clearCache();
    }

    /**
     * Static and driven only by a context, so the cache root can be removed without an instance,
     * unlike clearCache, which acts through the delegate.
     */
    @PublicApi
    public static void deleteRootCacheDirectory(Context context) {
        EvvivoSDKInternal.deleteRootCacheDirectory(context);
    }

    @PublicApi
    public static String getSDKVersion() {
        return EvvivoSDKInternal.getSDKVersion();
    }

    @PublicApi
    public static SDKBuildInformation getSDKBuildInformation() {
        return EvvivoSDKInternal.getSDKBuildInformation();
    }

    /**
     * Needs no instance, so a caller can size its view before building the SDK; all four arguments
     * pass through unchanged.
     */
    @PublicApi
    public static CameraSize resolveCameraResolution(@NonNull Context activityContext, @NonNull CameraSettings.CameraResolution cameraResolution, @NonNull CameraSettings.CameraPosition cameraPosition, boolean camera2Enabled) {
        return EvvivoSDKInternal.resolveCameraResolution(activityContext, cameraResolution, cameraPosition, camera2Enabled);
    }

    @PublicApi
    public static PermissionManager getPermissionManager() {
        return EvvivoSDKInternal.getPermissionManager();
    }
}
