package com.evvivo.rendering;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * @deprecated use {@link com.evvivo.common.rendering.InternalRendering} instead
 */
@Deprecated
@PublicApi
public interface InternalRendering extends com.evvivo.common.rendering.InternalRendering {
}
