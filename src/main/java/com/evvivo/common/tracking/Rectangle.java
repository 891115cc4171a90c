package com.evvivo.common.tracking;

import com.evvivo.common.annotations.internal.PublicApi;

/**
 * An area of the camera frame in pixels: its top-left corner, width and height.
 */
@PublicApi
public final class Rectangle {

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @PublicApi
    public int getX() {
        return x;
    }

    @PublicApi
    public int getY() {
        return y;
    }

    @PublicApi
    public int getWidth() {
        return width;
    }

    @PublicApi
    public int getHeight() {
        return height;
    }
}
