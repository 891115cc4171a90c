/*
 * Target type adding nothing to BaseTargetInternal except the InitializationPose interface.
 */
package com.evvivo.tracker.internal;

import com.evvivo.tracker.InitializationPose;

public class InitializePoseInternal extends BaseTargetInternal implements InitializationPose {
}
