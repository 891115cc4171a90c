/*
 * Java handle on a native camera object: construction creates the native side, then binds it to
 * the given camera service pointer, after which frames, YUV planes, preview size, field of view,
 * orientation flags and a target texture are pushed into native code. nativePtr is not assigned by
 * any Java code here; getNativePtr returns whatever value it holds.
 */
package com.evvivo.common.camera.internal;

import com.evvivo.common.jni.internal.NativeBinding;

import java.nio.ByteBuffer;

/**
 * @exclude
 */
class AndroidCameraInterface implements NativeBinding {

    private long nativePtr;

    AndroidCameraInterface(long pCamera) {
        createNative();
        setCameraServicePointer(pCamera);
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    public native void update(byte[] bytes, int length);
    /**
     * Takes the three planes with their byte sizes separately, for sources that deliver Y, U and V
     * buffers apart rather than one byte array.
     */
    public native void updateYUV(ByteBuffer y_plane, ByteBuffer u_plane, ByteBuffer v_plane, int ysize, int usize, int vsize);

    public native void updatePreviewSize(int width, int height);
    public native void updateCameraFieldOfView(float fov);

    public native void setCoreRendering(boolean enable);

    public native void setCameraLandscape(boolean isLandscape);

    public native void setCameraMirrored(boolean isMirrored);

    public native void setSensorPositioning(boolean positioning, boolean mirrored);

    public native void stopCamera();

    public native void setTargetTextureId(int textureId);

    private native void setCameraServicePointer(long pModel);
}
