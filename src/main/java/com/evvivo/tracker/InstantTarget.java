/*
 * Adds no members to Target; only the inherited matrices are available.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public interface InstantTarget extends Target {
}
