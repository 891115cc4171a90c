package com.evvivo.common.tracking;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Scale of an object target relative to its original, per axis.
 */
@PublicApi
public final class Scale3D {

    private final float x;
    private final float y;
    private final float z;

    public Scale3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @PublicApi
    public float getX() {
        return x;
    }

    @PublicApi
    public float getY() {
        return y;
    }

    @PublicApi
    public float getZ() {
        return z;
    }
}
