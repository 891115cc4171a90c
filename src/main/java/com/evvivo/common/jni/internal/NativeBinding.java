package com.evvivo.common.jni.internal;

/**
 * A Java object backed by a native one; the native side stores its pointer in the object.
 */
public interface NativeBinding {

    void createNative();

    void destroyNative();

    long getNativePtr();
}
