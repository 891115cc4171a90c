package com.evvivo;

import android.support.annotation.NonNull;

import com.evvivo.common.annotations.internal.PublicApi;
import com.evvivo.common.rendering.RenderSettings;
import com.evvivo.common.startup.CameraStartupConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Startup settings for native rendering; the origin is accepted only when it equals ORIGIN_UNITY
 * or ORIGIN_DEFAULT.
 */
public class NativeStartupConfiguration extends CameraStartupConfig {
    /**
     * List Of AvailableAPI Used For Reference To Select A Rendering System
     */
    private @NonNull List<RenderSettings.RenderingAPI> mRenderingAPIs = new ArrayList<RenderSettings.RenderingAPI>();

    /** Rendering Origin Type Passed To ORIGIN When Link To Unity*/
    @PublicApi
    public static final String ORIGIN_UNITY = "UNITY";

    /** Rendering Origin Type Passed To ORIGIN When Link To Another SDK Or Engine */
    @PublicApi
    public static final String ORIGIN_DEFAULT = "NATIVE_API";

    /** The GLES Texture ID Of NativeRendering */
    private int mTextureId = 0;

    @PublicApi
    @NonNull
    public List<RenderSettings.RenderingAPI> getRenderingAPI() {
        return mRenderingAPIs;
    }

    @PublicApi
    public void setRenderingAPI(final RenderSettings.RenderingAPI... renderingAPIs) {
        if (renderingAPIs == null) {
            throw new IllegalArgumentException("RenderingAPI can not be null");
        }
        // The list wraps the passed array, so its size is fixed and later add or remove calls on
        // it throw.
        this.mRenderingAPIs = Arrays.asList(renderingAPIs);
    }

    @PublicApi
    public int getTextureId() {
        return mTextureId;
    }

    /**
     * Set GLES Texture Id
     * @param textureId Pass The GLES Texture Id For Rendering Mode
     */
    @PublicApi
    public void setTextureId(int textureId) {
        mTextureId = textureId;
    }

    @Override
    public boolean isValidOrigin() {
        List<String> valid = new ArrayList<>();
        valid.add(ORIGIN_UNITY);
        valid.add(ORIGIN_DEFAULT);
        // A null origin is rejected before the lookup, so an unset origin is never valid.
        return mOrigin != null && valid.contains(mOrigin);
    }

    @Override
    public String getDefaultOrigin() {
        // Used when no origin was set, so callers get the native API value.
        return ORIGIN_DEFAULT;
    }
}
