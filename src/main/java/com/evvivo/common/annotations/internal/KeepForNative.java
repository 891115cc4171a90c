package com.evvivo.common.annotations.internal;

/**
 * Marks types and members that native code calls by name, so that they keep their names.
 */
public @interface KeepForNative {
}
