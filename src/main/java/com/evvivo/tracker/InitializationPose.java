/*
 * Adds no members to Target; it exposes only the Target matrices.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public interface InitializationPose extends Target {
}
