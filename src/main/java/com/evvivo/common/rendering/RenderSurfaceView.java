package com.evvivo.common.rendering;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * The GL surface the SDK renders the camera and its content into.
 */
@PublicApi
public class RenderSurfaceView extends GLSurfaceView {

    public RenderSurfaceView(Context context) {
        super(context);
    }
}
