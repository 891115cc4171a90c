package com.evvivo.common.tracking;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * A point in space; a coordinate the core gave no value for is null.
 */
@PublicApi
public final class Point3D<T> {

    private final T x;
    private final T y;
    private final T z;

    public Point3D(T x, T y, T z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @PublicApi
    public T getX() {
        return x;
    }

    @PublicApi
    public T getY() {
        return y;
    }

    @PublicApi
    public T getZ() {
        return z;
    }
}
