package com.evvivo.common.annotations.internal;

/**
 * Marks public types and members that apps may implement themselves.
 */
public @interface ImplementableApi {
}
