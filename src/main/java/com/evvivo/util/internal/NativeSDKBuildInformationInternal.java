/*
 * Exposes SDK build details (build number, date, configuration, SDK version and a JSON form) by
 * delegating each getter to a native method, after the constructor creates the native counterpart.
 */
package com.evvivo.util.internal;

import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.util.SDKBuildInformation;

public class NativeSDKBuildInformationInternal implements NativeBinding, SDKBuildInformation {

    /**
     * No Java statement assigns this field, so only native code can set it; getNativePtr returns
     * it as is.
     */
    private long nativePtr;

    public NativeSDKBuildInformationInternal() {
        createNative();
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    @Override
    public native String getBuildNumber();

    @Override
    public native String getBuildDate();

    @Override
    public native String getBuildConfiguration();

    @Override
    public native String toJSONString();

    public native String getSDKVersion();
}
