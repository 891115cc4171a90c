package com.evvivo.common.tracking;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * Scale of an image target relative to its original, per axis.
 */
@PublicApi
public final class Scale2D {

    private final float x;
    private final float y;

    public Scale2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @PublicApi
    public float getX() {
        return x;
    }

    @PublicApi
    public float getY() {
        return y;
    }
}
