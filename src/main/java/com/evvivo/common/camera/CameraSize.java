/*
 * Width and height pair in pixels, with no setters, for camera and surface sizes.
 */
package com.evvivo.common.camera;

public final class CameraSize {

    private int width;
    private int height;

    public CameraSize( final int width, final int height  ) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
