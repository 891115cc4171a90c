/*
 * Configures a legacy Camera for preview at a chosen size and forwards each preview frame's bytes
 * to the native sink through AndroidCameraInterface. setCameraSize and setCameraInterface must be
 * called before attachCamera, which reads both, and detachCamera undoes what attachCamera set up.
 */
package com.evvivo.common.camera.internal;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.evvivo.common.camera.CameraSize;

import java.io.IOException;

/**
 * Preview state of the legacy camera: its size, and the native sink that gets its frames.
 */
@SuppressWarnings("deprecation")
class CameraViewState implements Camera.PreviewCallback {

    private static final String TAG = "CameraViewState";

    private CameraSize cameraSize;
    private AndroidCameraInterface cameraInterface;
    /**
     * The legacy API streams only with a preview target; nothing shows this texture.
     */
    private SurfaceTexture previewTexture;

    void setCameraSize(CameraSize cameraSize) {
        this.cameraSize = cameraSize;
    }

    CameraSize getCameraSize() {
        return cameraSize;
    }

    void setCameraInterface(AndroidCameraInterface cameraInterface) {
        this.cameraInterface = cameraInterface;
    }

    /**
     * The size is set on the camera and reported to the sink before any frame flows. The callback
     * and texture are set before startPreview, so the first frame already reaches onPreviewFrame.
     */
    void attachCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraSize.getWidth(), cameraSize.getHeight());
        camera.setParameters(parameters);
        cameraInterface.updatePreviewSize(cameraSize.getWidth(), cameraSize.getHeight());

        camera.setPreviewCallback(this);
        try {
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
        } catch (IOException e) {
            Log.e(TAG, "attachCamera: could not set the preview texture", e);
        }
        camera.startPreview();
    }

    /**
     * The callback is cleared first, so no frame reaches the sink while the preview stops; because
     * the texture is nulled after release, a second detach skips it.
     */
    void detachCamera(Camera camera) {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A null buffer is dropped; otherwise the whole buffer goes to the sink with its length.
        if (data != null) {
            cameraInterface.update(data, data.length);
        }
    }
}
