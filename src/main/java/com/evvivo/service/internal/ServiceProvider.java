/*
 * Builds a new lifecycle service for a given key, using the context, startup configuration and
 * camera callbacks captured at construction; nothing is cached, so each call returns a fresh
 * instance.
 */
package com.evvivo.service.internal;

import android.content.Context;

import com.evvivo.NativeStartupConfiguration;
import com.evvivo.common.Lifecycle;
import com.evvivo.common.camera.internal.CameraCallbacks;
import com.evvivo.common.camera.internal.CameraModule;
import com.evvivo.common.services.internal.ServiceFactory;
import com.evvivo.common.services.sensors.internal.DeviceMotionSensor;

/**
 * The default implementation of {@link ServiceFactory}. Creates the services the SDK can load by their key.
 */
public class ServiceProvider implements ServiceFactory {

    private final Context context;
    private NativeStartupConfiguration startupConfiguration;
    private final CameraCallbacks cameraCallbacks;

    public ServiceProvider(Context context, NativeStartupConfiguration startupConfiguration, CameraCallbacks cameraCallbacks) {
        this.context = context;
        this.startupConfiguration = startupConfiguration;
        this.cameraCallbacks = cameraCallbacks;
    }

    @Override
    public Lifecycle createService(String id) {
        // A null id throws NullPointerException here, since switching on a String dereferences it.
        switch (id) {
            case CameraModule.CAMERA_NAME: {
                // Reads the texture id from the startup configuration, so that configuration must
                // be non-null whenever the camera key is requested.
                return new CameraModule(context, cameraCallbacks, startupConfiguration, startupConfiguration.getTextureId());
            }
            case "device_motion": {
                return new DeviceMotionSensor(context, null);
            }
        }
        // Any key other than the camera name or device_motion returns null.
        return null;
    }
}
