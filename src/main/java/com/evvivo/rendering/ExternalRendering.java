package com.evvivo.rendering;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Handed to the SDK by an app that drives the rendering itself.
 */
@PublicApi
public interface ExternalRendering {
}
