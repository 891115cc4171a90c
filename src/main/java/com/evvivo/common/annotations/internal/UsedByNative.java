package com.evvivo.common.annotations.internal;

/**
 * Marks members that native code reaches by name; renaming them breaks that binding.
 */
public @interface UsedByNative {
}
