/*
 * Reads and writes legacy camera parameters for torch, zoom and focus on a Camera passed into each
 * call, and keeps the selected and initial camera positions. With a null camera the setters do
 * nothing and the getters return fixed defaults: torch off, zoom 1, focus ONCE and no focus modes.
 * Zoom is converted between float factors and the driver's ratio list, whose entries are
 * hundredths, for example 150 for 1.5x. The constructor sets only the current position; the
 * initial one stays null until setInitialPosition.
 */
package com.evvivo.common.camera.internal;

import android.hardware.Camera;
import android.util.Log;

import com.evvivo.common.camera.CameraSettings;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
class DeviceCameraControl {
    private static final String TAG = "DeviceCameraControl";

    private CameraSettings.CameraPosition initialPosition;
    private CameraSettings.CameraPosition position;

    DeviceCameraControl(CameraSettings.CameraPosition initialPosition) {
        this.position = initialPosition;
    }

    boolean isTorchOn(Camera camera) {
        if (camera != null) {
            String flashMode = camera.getParameters().getFlashMode();
            // Only the exact torch mode counts as on; a camera without a flash unit reports a null
            // mode.
            if (flashMode == null) {
                return false;
            } else if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                return true;
            }
        }
        return false;
    }

    void setTorch(Camera camera, boolean showTorch) {
        if(camera != null) {
            Camera.Parameters cameraParameters = camera.getParameters();
            // A null flash mode means no flash unit, and torch must be among the supported modes;
            // otherwise nothing changes. Turning the torch off sets FLASH_MODE_OFF.
            if (cameraParameters.getFlashMode() != null && cameraParameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                cameraParameters.setFlashMode(showTorch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
            }
        }
    }

    void setZoom(Camera camera, float zoom) {
        if (null != camera) {
            Camera.Parameters cameraParameters = camera.getParameters();
            if (cameraParameters.isZoomSupported()) {
                List<Integer> zoomRatios = cameraParameters.getZoomRatios();
                int bestMatch = 0;
                // The start value caps the accepted mismatch, and index 0 stays selected unless
                // some ratio scores below it.
                float bestMatchFactor = zoom;

                // Find the zoom ratio that is closest to the requested one.
                for (int i = 0; i < zoomRatios.size(); ++i) {
                    // The factor measures how far a ratio is from the request in either direction:
                    // at least 1, and exactly 1 on a match. Example: zoom 2 with ratios 100, 150,
                    // 200, 300 gives factors 2, 1.33, 1, 1.5, so index 2 (200) is chosen.
                    float factor = Math.max((zoomRatios.get(i) / zoom) / 100.0f, (zoom * 100.0f) / zoomRatios.get(i));
                    if (factor < bestMatchFactor) {
                        bestMatchFactor = factor;
                        bestMatch = i;
                    }
                }

                // The driver's setZoom takes an index into the ratio list, not a ratio.
                cameraParameters.setZoom(bestMatch);
                camera.setParameters(cameraParameters);
            }
        }
    }

    float getZoom(Camera camera) {
        float zoom = 1;
        if (camera != null) {
            Camera.Parameters cameraParameters = camera.getParameters();
            // A camera without zoom lists no zoom ratios.
            if (cameraParameters.isZoomSupported()) {
                // getZoom returns an index; the ratio at that index divided by 100 gives the
                // factor.
                zoom = cameraParameters.getZoomRatios().get(cameraParameters.getZoom()) / 100.0f;
            }
        }
        return zoom;
    }

    float getMaxZoom(Camera camera) {
        // The result never falls below 1, even when the list is empty or zoom is not supported.
        float maxZoom = 1;
        if (camera != null) {
            Camera.Parameters cameraParameters = camera.getParameters();
            if (cameraParameters.isZoomSupported()) {
                // Example: ratios 100 up to 400 give 4.0.
                for (int ratio : cameraParameters.getZoomRatios()) {
                    if (ratio / 100.0f > maxZoom) {
                        maxZoom = ratio / 100.0f;
                    }
                }
            }
        }
        return maxZoom;
    }

    void setPosition(CameraSettings.CameraPosition position) {
        this.position = position;
    }

    String[] getAvailablePositions() {
        ArrayList<String> positions = new ArrayList<>(2);

        // Adds one entry per camera, so two back cameras give BACK twice; the order follows the
        // camera ids.
        int numCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                positions.add(CameraSettings.CameraPosition.BACK.name());
            }
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                positions.add(CameraSettings.CameraPosition.FRONT.name());
            }
        }

        return positions.toArray(new String[positions.size()]);
    }

    CameraSettings.CameraPosition getPosition() {
        return position;
    }

    void setFocusMode(Camera camera, CameraSettings.CameraFocusMode mode) {
        if (null != camera) {
            Camera.Parameters parameters = camera.getParameters();

            // Any mode not matched below, including null, falls back to auto.
            String setMode = Camera.Parameters.FOCUS_MODE_AUTO;
            if (mode == CameraSettings.CameraFocusMode.ONCE) {
                setMode = Camera.Parameters.FOCUS_MODE_AUTO;
            } else if (mode == CameraSettings.CameraFocusMode.CONTINUOUS) {
                setMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else if (mode == CameraSettings.CameraFocusMode.OFF) {
                setMode = Camera.Parameters.FOCUS_MODE_FIXED;
            }

            // An unsupported mode leaves the parameters unchanged and only logs.
            if (parameters.getSupportedFocusModes().contains(setMode)) {
                try {
                    parameters.setFocusMode(setMode);

                    if (mode == CameraSettings.CameraFocusMode.ONCE) {
                        // Focus areas are cleared only where the driver supports any, so autofocus
                        // uses the driver's default area.
                        if (parameters.getMaxNumFocusAreas() > 0) {
                            parameters.setFocusAreas(null);
                        }
                        camera.setParameters(parameters);

                        // ONCE applies auto mode and then triggers a single autofocus pass, whose
                        // result is only logged.
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                Log.i(TAG, "Autofocus Ok");
                            }
                        });
                    } else {
                        // Other modes apply the parameters and then cancel any autofocus pass in
                        // progress.
                        camera.setParameters(parameters);
                        camera.cancelAutoFocus();
                    }
                } catch (Exception e) {
                    // Camera failures here are logged, not rethrown.
                    Log.w(TAG, "Could not set focus mode", e);
                }
            } else {
                Log.w(TAG, "Could not set focus mode");
            }
        }
    }

    CameraSettings.CameraFocusMode getFocusMode(Camera camera) {
        if (null != camera) {
            Camera.Parameters parameters = camera.getParameters();
            // Maps back from driver modes: auto gives ONCE, fixed gives OFF, and every other mode,
            // such as continuous picture or infinity, gives CONTINUOUS.
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode())) {
                return CameraSettings.CameraFocusMode.ONCE;
            } else if (Camera.Parameters.FOCUS_MODE_FIXED.equals(parameters.getFocusMode())) {
                return CameraSettings.CameraFocusMode.OFF;
            } else {
                return CameraSettings.CameraFocusMode.CONTINUOUS;
            }
        }

        return CameraSettings.CameraFocusMode.ONCE;
    }

    String[] getFocusModes(Camera camera) {
        ArrayList<String> modes = new ArrayList<>(2);

        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            // The result lists ONCE, CONTINUOUS and OFF in that order, each only if its driver
            // mode is supported.
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                modes.add(CameraSettings.CameraFocusMode.ONCE.name());
            }
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                modes.add(CameraSettings.CameraFocusMode.CONTINUOUS.name());
            }
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                modes.add(CameraSettings.CameraFocusMode.OFF.name());
            }
        }

        return modes.toArray(new String[modes.size()]);
    }

    void setInitialPosition(CameraSettings.CameraPosition initialPosition) {
        this.initialPosition = initialPosition;
    }

    CameraSettings.CameraPosition getInitialPosition() {
        return initialPosition;
    }
}
