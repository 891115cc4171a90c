package com.evvivo.common.plugins;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * The plugins of one SDK instance.
 */
@PublicApi
public class PluginManager {
}
