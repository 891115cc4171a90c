package com.evvivo.common.annotations.internal;

/**
 * Marks members that belong to the SDK's public API.
 */
public @interface PublicApi {
}
