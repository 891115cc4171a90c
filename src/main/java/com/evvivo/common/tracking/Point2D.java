/*
 * An immutable pair of x and y of any type T, fixed at construction; either may be null.
 */
package com.evvivo.common.tracking;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * A point on the screen.
 */
@PublicApi
public final class Point2D<T> {

    private final T x;
    private final T y;

    @PublicApi
    public Point2D(T x, T y) {
        this.x = x;
        this.y = y;
    }

    @PublicApi
    public T getX() {
        return x;
    }

    @PublicApi
    public T getY() {
        return y;
    }
}
