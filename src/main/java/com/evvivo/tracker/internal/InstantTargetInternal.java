/*
 * Target type adding nothing to BaseTargetInternal except the InstantTarget interface.
 */
package com.evvivo.tracker.internal;

import com.evvivo.tracker.InstantTarget;

public class InstantTargetInternal extends BaseTargetInternal implements InstantTarget {
}
