package com.evvivo.common.services.internal;

import com.evvivo.common.Lifecycle;

/**
 * Creates the services the SDK can load, by their key.
 */
public interface ServiceFactory {
    Lifecycle createService(String id);
}
