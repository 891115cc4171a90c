package com.evvivo.common.rendering;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Handed to the SDK by an app whose rendering the SDK drives itself.
 */
@PublicApi
public interface InternalRendering {
}
