package com.evvivo.common.camera.internal;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evvivo.common.camera.CameraSettings;

import java.util.ArrayList;

/**
 * Camera control class which retrieves the capture request builder in order to make a modification (ex. set Auto Focus).
 * This builder can be obtained from {@link #captureSession}.
 * After each modification in the capture request the {@link #captureSession} must be updated by calling {@link CaptureSession#updateRepeatingRequest(CaptureRequest)}
 * function and pass the new completed capture request as an argument.
 * In order to update a certain camera settings value just use the setter function and make sure to call
 * {@link CaptureSession#updateRepeatingRequest(CaptureRequest)} right after it.
 * In order to get a certain camera setting from the capture request obtain the actual capture request by using
 * {@link CaptureSession#getRequestBuilder()} function and get the value you want using the method
 * request.get(CaptureRequest.*KEY*).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
class Camera2Control {

    private static final String logTag = "DeviceCameraControl2";

    private final CaptureSession captureSession;
    private float zoomLevel = 1f;
    private CameraSettings.CameraPosition position;
    @Nullable
    private CameraCharacteristics characteristics;

    /**
     * Characteristics start out null, so zoom, focus-distance and focus-mode queries return their
     * defaults until setCharacteristics is called.
     */
    Camera2Control(CaptureSession captureSession, CameraSettings.CameraPosition currentPosition) {
        this.captureSession = captureSession;
        this.position = currentPosition;
    }

    /**
     * Torch mode keeps the flash lit on every frame of the repeating request. The change only
     * takes effect once the rebuilt request is passed to updateRepeatingRequest.
     */
    void setFlashOn(boolean enabled) {
        CaptureRequest.Builder captureRequestBuilder = captureSession.getRequestBuilder();
        if (captureRequestBuilder != null) {
            if (enabled) {
                captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else {
                captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
            captureSession.updateRepeatingRequest(captureRequestBuilder.build());
        }
    }

    /**
     * Reads the value held in the request builder, so it reports what was last requested rather
     * than what the camera reported back.
     */
    boolean isFlashOn() {
        CaptureRequest.Builder captureRequestBuilder = captureSession.getRequestBuilder();
        return captureRequestBuilder != null && captureRequestBuilder.get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_TORCH;
    }

    void setZoom(float level) {
        CaptureRequest.Builder captureRequestBuilder = captureSession.getRequestBuilder();

        if (characteristics == null || captureRequestBuilder == null) {
            return;
        }

        // The level is clamped to the range from 1 (no zoom) to the maximum.
        float maxZoom = getMaxZoom();
        if (level > maxZoom) {
            //set zoom level to maximum
            level = maxZoom;
        } else if (level < 1) {
            level = 1;
        }

        Rect rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (rect == null) {
            return;
        }
        // The crop is the array's size divided by the level.
        int cropW = (int) (rect.width() / level);
        int cropH = (int) (rect.height() / level);

        // Example: a 4000x3000 array at level 2 gives a 2000x1500 crop and offsets 2000 and
        // 1500. Half of each centres the crop: cropX 1000 and cropY 750.
        int widthOffset = rect.width() - cropW;
        int heightOffset = rect.height() - cropH;
        // Calculate offsets based on zoom level and sensor size.
        int cropX = widthOffset / 2;
        int cropY = heightOffset / 2;

        // Make sure cropX and cropY are divisible by 4.
        cropX = cropX - (cropX & 3);
        // Clearing the two low bits rounds down to a multiple of 4, so 750 becomes 748 and 1000
        // stays 1000.
        cropY = cropY - (cropY & 3);

        // The region is mirrored about the centre and built from the array's width and height
        // only. The example gives (1000, 748, 3000, 2252).
        Rect cropRegion = new Rect(cropX, cropY, rect.width() - cropX, rect.height() - cropY);
        captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
        captureSession.updateRepeatingRequest(captureRequestBuilder.build());

        // Stored only after the request was submitted, so the early returns keep the previous
        // level.
        zoomLevel = level;
    }

    float getZoom() {
        return zoomLevel;
    }

    /**
     * 1 means no digital zoom while no characteristics are set.
     */
    float getMaxZoom() {
        if (characteristics != null) {
            return characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        }
        return 1;
    }

    void setPosition(CameraSettings.CameraPosition position) {
        this.position = position;
    }

    CameraSettings.CameraPosition getPosition() {
        return this.position;
    }

    /**
     * Adds one entry per camera, so two back cameras yield BACK twice. Cameras with any other
     * facing are skipped. A null manager gives an empty array, and an access failure returns what
     * was collected before it.
     */
    String[] getAvailablePositions(@Nullable CameraManager manager) {
        ArrayList<String> availablePositions = new ArrayList<>(2);

        try {
            if (manager != null) {
                String[] cameraIds = manager.getCameraIdList();

                // Collect the lens position of every available camera.
                for (String cameraId : cameraIds) {
                    CameraCharacteristics currentCameraCharacteristics = manager.getCameraCharacteristics(cameraId);
                    if (currentCameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                        availablePositions.add(CameraSettings.CameraPosition.BACK.name());
                    } else if (currentCameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                        availablePositions.add(CameraSettings.CameraPosition.FRONT.name());
                    }
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return availablePositions.toArray(new String[availablePositions.size()]);
    }

    /**
     * ONCE sends TRIGGER_START in a single request and leaves the repeating one idle. OFF leaves
     * the trigger as it was.
     */
    void setFocusMode(CameraSettings.CameraFocusMode focusMode) {
        CaptureRequest.Builder captureRequestBuilder = captureSession.getRequestBuilder();

        if (captureRequestBuilder != null) {
            if (focusMode == CameraSettings.CameraFocusMode.CONTINUOUS) {
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            } else if (focusMode == CameraSettings.CameraFocusMode.ONCE) {
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                captureSession.capture(captureRequestBuilder.build());
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            } else if (focusMode == CameraSettings.CameraFocusMode.OFF) {
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            }

            captureSession.updateRepeatingRequest(captureRequestBuilder.build());
        }
    }

    /**
     * Returns null when there is no builder, or for autofocus modes outside the three mapped ones.
     */
    @Nullable
    CameraSettings.CameraFocusMode getFocusMode() {
        CaptureRequest.Builder captureRequestBuilder = captureSession.getRequestBuilder();

        if (captureRequestBuilder != null) {
            int value = captureRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE);

            if (value == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                return CameraSettings.CameraFocusMode.CONTINUOUS;
            } else if (value == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                return CameraSettings.CameraFocusMode.ONCE;
            } else if (value == CaptureRequest.CONTROL_AF_MODE_OFF) {
                return CameraSettings.CameraFocusMode.OFF;
            }
        }

        return null;
    }

    /**
     * Uses the same mode mapping as getFocusMode and returns enum names, for example "CONTINUOUS".
     */
    String[] getAvailableFocusModes() {
        ArrayList<String> availableFocusModes = new ArrayList<>(2);

        if (characteristics != null) {
            int[] focusModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            if (focusModes != null) {
                for (int focusMode : focusModes) {
                    if (focusMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                        availableFocusModes.add(CameraSettings.CameraFocusMode.CONTINUOUS.name());
                    } else if (focusMode == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                        availableFocusModes.add(CameraSettings.CameraFocusMode.ONCE.name());
                    } else if (focusMode == CaptureRequest.CONTROL_AF_MODE_OFF) {
                        availableFocusModes.add(CameraSettings.CameraFocusMode.OFF.name());
                    }
                }
            }
        }

        return availableFocusModes.toArray(new String[availableFocusModes.size()]);
    }

    void setCharacteristics(@Nullable CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * Input 0 maps to the lens minimum focus distance (nearest) and 1 maps to 0 diopters
     * (infinity). Example: a minimum of 10 diopters and input 0.25 give 10 * 0.75 = 7.5.
     */
    void setManualFocusDistance(float focusDistance) {
        // Clamp the distance to the range [0, 1].
        focusDistance = focusDistance >= 0.0f && focusDistance <= 1.0f ? focusDistance : focusDistance < 0.0f ? 0.0f : 1.0f;

        if (characteristics != null) {
            // Manual lens control is offered only at FULL hardware level or above.
            if (CameraUtils.isHardwareLevelAtLeast(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, characteristics)) {
                CaptureRequest.Builder captureRequestBuilder = captureSession.getRequestBuilder();
                if (captureRequestBuilder != null) {

                    Float minimumFocusDistance = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                    float minimumFocusDistanceValue = minimumFocusDistance != null ? minimumFocusDistance : 0.0f;

                    float lensFocusDistance = minimumFocusDistanceValue * (1 - focusDistance);
                    captureRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, lensFocusDistance);
                    captureSession.updateRepeatingRequest(captureRequestBuilder.build());
                }
            } else {
                Log.i(logTag, "setManualFocusDistance: This camera does not support manual focus setting.");
            }
        } else {
            Log.e(logTag, "setManualFocusDistance: The camera is not initialized yet.");
        }
    }

    /**
     * Returns the lens value in diopters, not the normalized 0..1 input. Returns 0 when it is
     * unavailable.
     */
    float getManualFocusDistance() {
        if (characteristics != null) {
            if (CameraUtils.isHardwareLevelAtLeast(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, characteristics)) {
                CaptureRequest.Builder captureRequestBuilder = captureSession.getRequestBuilder();
                if (captureRequestBuilder != null) {
                    Float manualFocusDistance = captureRequestBuilder.get(CaptureRequest.LENS_FOCUS_DISTANCE);
                    return manualFocusDistance != null ? manualFocusDistance : 0.0f;
                }
            } else {
                Log.i(logTag, "getManualFocusDistance: This camera does not support manual focus setting.");
            }
        } else {
            Log.e(logTag, "getManualFocusDistance: The camera is not initialized yet.");
        }

        return 0;
    }

    boolean isManualFocusAvailable() {
        if (characteristics != null) {
            return CameraUtils.isHardwareLevelAtLeast(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, characteristics);
        } else {
            Log.e(logTag, "isManualFocusAvailable: The camera is not initialized yet.");
            return false;
        }
    }
}
