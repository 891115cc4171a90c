/*
 * Lists the two instant tracking states, each carrying a fixed integer code: 0 for Initializing
 * and 1 for Tracking.
 */
package com.evvivo.tracker;

import com.evvivo.common.annotations.internal.PublicApi;

@PublicApi
public enum InstantTrackingState {
    @PublicApi
    Initializing(0), @PublicApi
    Tracking(1);

    private final int value;

    InstantTrackingState(int value) {
        this.value = value;
    }

    @PublicApi
    public int getValue() {
        return value;
    }

}
