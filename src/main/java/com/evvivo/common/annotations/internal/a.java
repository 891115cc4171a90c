package com.evvivo.common.annotations.internal;

/**
 * Marks members kept for native code under a short name.
 */
public @interface a {
}
