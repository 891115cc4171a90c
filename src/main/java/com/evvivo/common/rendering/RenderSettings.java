package com.evvivo.common.rendering;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Rendering options of the startup configuration.
 */
@PublicApi
public class RenderSettings {

    @PublicApi
    public enum RenderingAPI {
        OPENGL_ES_2,
        OPENGL_ES_3
    }
}
