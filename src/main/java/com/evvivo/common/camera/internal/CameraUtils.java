/*
 * Static camera helpers built on either the camera2 API or the legacy Camera API.
 * resolveCameraResolution maps a requested resolution to a target size and picks the supported
 * size nearest to it, the legacy path probing every lens position once and caching the results;
 * getBackCameraFieldOfView derives the back lens angle from sensor size and focal length, reuses
 * that lookup, and corrects the angle through computeFieldOfView. supportsManualFocus and the two
 * id helpers locate the device camera for a position. The size cache is static state shared by
 * every caller, and the legacy probe opens each camera in turn, so it fails while a camera is
 * already open, as its log message says.
 */
package com.evvivo.common.camera.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.evvivo.common.camera.CameraSettings;
import com.evvivo.common.camera.CameraSize;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CameraUtils {

    /**
     * Horizontal angle in degrees used when the inputs are rejected; the vertical fallback scales
     * it by image height over width, e.g. 54 × 480 / 640 = 40.5 for 640x480.
     */
    private static final float DEFAULT_FOV = 54f;
    private static final float MIN_FOV = 1f;
    private static final float MAX_FOV = 179f;
    private static final float DEFAULT_VERTICAL_FOV = 42f;
    /**
     * Inclusive bounds in degrees; an input angle outside them makes computeFieldOfView discard
     * both inputs.
     */
    private static final float MIN_FOV_FALLBACK = 1f;
    private static final float MAX_FOV_FALLBACK = 179f;

    // from Camera.CameraInfo
    static final int FACING_BACK = 0;
    static final int FACING_FRONT = 1;

    /**
     * Filled only by the legacy path: the best preview size per lens position for the resolution
     * in cachedResolution. Being static, one scan serves every later call that asks for the same
     * resolution.
     */
    private static Map<CameraSettings.CameraPosition, CameraSize> sizeCache = new HashMap<>();
    /**
     * The requested resolution, before the ABI cap, that the cache was built for; null means the
     * cache matches no request.
     */
    private static CameraSettings.CameraResolution cachedResolution = null;

    /**
     * Compares the rotation with the current pixel shape by XOR, which is true when the rotation-0
     * orientation is landscape. A 1920x1080 phone at ROTATION_90 gives true XOR true = false; a
     * 1280x800 tablet at ROTATION_0 gives false XOR true = true.
     */
    public static boolean isDeviceLandscape(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        int rotation = display.getRotation();

        display.getMetrics(displayMetrics);

        boolean isOrientationLandscape = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
        boolean isDisplayLandscape = displayMetrics.widthPixels > displayMetrics.heightPixels;

        return isOrientationLandscape ^ isDisplayLandscape;
    }

    /**
     * Returns {horizontal, vertical} in degrees. The inputs are adjusted for zoom when zoom is
     * positive, replaced by fallbacks when out of range or when the math threw, and then the
     * horizontal angle is narrowed if the surface is wider than the camera image, unless the
     * bundled properties turn that step off.
     */
    @NonNull
    static float[] computeFieldOfView(float horizontal, float vertical, float zoom, CameraSize cameraResolution, CameraSize surfaceSize) {
        // -1 also serves as the failure marker that the range check below tests for.
        float horizontalFov = -1;
        float verticalFov = -1;

        try {
            // Zero or negative zoom skips the zoom formula and keeps the raw angles;
            // getBackCameraFieldOfView passes 0 to get exactly that.
            if (zoom > 0.0) {
                horizontalFov = (float) Math.toDegrees(2.0 * Math.atan(100.0 * Math.tan(Math.toRadians(horizontal) / 2.0) / zoom));
                verticalFov = (float) Math.toDegrees(2.0 * Math.atan(100.0 * Math.tan(Math.toRadians(vertical) / 2.0) / zoom));
            } else {
                horizontalFov = horizontal;
                verticalFov = vertical;
            }
        } catch (Exception e) {
            horizontalFov = -1;
            verticalFov = -1;
        }

        // Checks the raw inputs rather than the zoomed results, plus the failure marker; e.g. a
        // horizontal input of 0.5 forces the fallback pair even if the vertical one is valid.
        if (horizontal < MIN_FOV_FALLBACK || horizontal > MAX_FOV_FALLBACK || vertical < MIN_FOV_FALLBACK || vertical > MAX_FOV_FALLBACK || horizontalFov == -1f || verticalFov == -1f) {
            horizontalFov = DEFAULT_FOV;
            verticalFov = DEFAULT_FOV * cameraResolution.getHeight() / cameraResolution.getWidth();
        }

        // Casting before dividing avoids integer division: 1920 / 1080 becomes 1.778 rather than
        // 1.
        float surfaceAspectRatio = (float)surfaceSize.getWidth() / surfaceSize.getHeight();
        float cameraAspectRatio = (float)cameraResolution.getWidth() / cameraResolution.getHeight();

        boolean optFov = true;

        // Any exception while reading the resource or its key, such as a missing file or a missing
        // build.hardware property, lands in the catch and leaves the correction on; two specific
        // hardware values switch it off.
        try (InputStream stream = CameraUtils.class.getClassLoader().getResourceAsStream("assets/sdk.properties")) {
            Properties properties = new Properties();
            properties.load(stream);

            String value = properties.getProperty("build.hardware");

            if (value.equals("epson")) {
                optFov = false;
            } else if (value.equals("odg")){
                optFov = false;
            }
        } catch (Exception e) {
            optFov = true;
        }

        // When the surface is wider than the camera image, the camera sees only its share of the
        // surface's width: the tangent of the (zoomed) half angle shrinks by the aspect ratios.
        if (surfaceAspectRatio > cameraAspectRatio && optFov) {
            // Example: a 1920x1080 surface (1.778) over a 640x480 camera (1.333) with 60°: tan 30°
            // = 0.577, times 0.75 gives 0.433, whose atan is 23.4°, so the result is 46.8°. The
            // vertical angle is left unchanged.
            horizontalFov = (float) (2 * Math.atan(cameraAspectRatio / surfaceAspectRatio * Math.tan(horizontalFov / 2 * Math.PI / 180)) * 180 / Math.PI);
        }

        return new float[]{horizontalFov, verticalFov};
    }

    /**
     * Full angle in degrees that one sensor dimension subtends at a focal length, both in the same
     * unit; a 6.17 mm width at 4 mm gives 2 × atan(0.771), about 75°.
     */
    static float fovFromFocalLength(float sensorSize, float focalLength) {
        return (float) Math.toDegrees(2.0 * Math.atan(0.5 * sensorSize / focalLength));
    }

    /**
     * A LEGACY device satisfies only a LEGACY requirement; any other device passes when its level
     * constant is at least the required one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static boolean isHardwareLevelAtLeast(int requiredHardwareLevel, @NonNull CameraCharacteristics cameraCharacteristics) {
        int deviceLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

        if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
            return requiredHardwareLevel == deviceLevel;
        }

        return requiredHardwareLevel <= deviceLevel;
    }

    /**
     * True only on the camera2 path, API 22 or later with camera2 enabled, for a camera of that
     * position rated FULL or above; other API levels or camera2 disabled give false, and lookup
     * errors are logged and also give false.
     */
    @SuppressLint("NewApi")
    public static boolean supportsManualFocus(@NonNull Context context, @NonNull CameraSettings.CameraPosition cameraPosition, boolean enabledCamera2) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && enabledCamera2) {
            CameraManager cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
            try {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(getCamera2IdForPosition(cameraManager, cameraPosition));
                return isHardwareLevelAtLeast(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, cameraCharacteristics);
            } catch (CameraAccessException | NullPointerException | IllegalArgumentException e) {
                Log.e("CameraUtils", "isCameraManualFocusAvailable: ", e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Picks a target size from the request, then scans the lens's supported sizes, returning the
     * target itself on an exact match and otherwise the closest size by summed width and height
     * difference. Returns null when no size could be read.
     */
    @SuppressLint("NewApi")
    public static CameraSize resolveCameraResolution(final @NonNull Context activityContext, final @NonNull CameraSettings.CameraResolution cameraResolution_, final @NonNull CameraSettings.CameraPosition cameraPosition_, boolean enableCamera2_) {
        String primaryAbi;

        // SUPPORTED_ABIS exists only from Lollipop on, so older devices read CPU_ABI.
        primaryAbi = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? Build.CPU_ABI : Build.SUPPORTED_ABIS[0];

        final boolean is64ArmDevice = primaryAbi.equals("arm64-v8a");

        CameraSettings.CameraResolution adjustedResolution;
        final CameraSize targetResolution;

        // Only devices whose primary ABI is arm64-v8a keep the requested resolution; all others
        // are capped at 640x480 whatever was asked.
        if (is64ArmDevice) {
            adjustedResolution = cameraResolution_;
        } else {
            adjustedResolution = CameraSettings.CameraResolution.SD_640x480;
        }

        switch (adjustedResolution) {
            case SD_640x480:
                targetResolution = new CameraSize(640, 480);
                break;
            case HD_1280x720:
                targetResolution = new CameraSize(1280, 720);
                break;
            case FULL_HD_1920x1080:
                targetResolution = new CameraSize(1920, 1080);
                break;
            // AUTO targets the same 1920x1080 as FULL_HD_1920x1080.
            case AUTO:
                targetResolution = new CameraSize(1920, 1080);
                break;
            default:
                targetResolution = new CameraSize(640, 480);
                break;
        }

        CameraSize bestCameraResolution = null;

        // Runs on API 22 or later with camera2 requested, and queries the characteristics on every
        // call without caching; API 21 falls to the legacy path even when camera2 is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && enableCamera2_) {
            CameraManager cameraManager = (CameraManager)activityContext.getSystemService(Context.CAMERA_SERVICE);
            try {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(getCamera2IdForPosition(cameraManager, cameraPosition_));
                StreamConfigurationMap configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                // A missing map is raised as NullPointerException so the shared catch handles it
                // like the other lookup failures.
                if (configurationMap == null) {
                    throw new NullPointerException("StreamConfigurationMap is not available.");
                }

                // An exact target match ends the scan at once; otherwise the closest size seen so
                // far is kept. With target 1280x720, 1280x960 (delta 240) beats 1024x768 (delta
                // 256 + 48 = 304).
                for (Size s : configurationMap.getOutputSizes(ImageFormat.YUV_420_888)) {
                    if (s.getWidth() == targetResolution.getWidth() && s.getHeight() == targetResolution.getHeight()) {
                        bestCameraResolution = targetResolution;
                        break;
                    }

                    if (bestCameraResolution == null) {
                        bestCameraResolution = new CameraSize(s.getWidth(), s.getHeight());
                    } else {
                        bestCameraResolution = pickClosestSize(bestCameraResolution, targetResolution, new CameraSize(s.getWidth(), s.getHeight()));
                    }
                }
            } catch (CameraAccessException | NullPointerException | IllegalArgumentException e) {
                Log.e("CameraUtils", "resolveCameraResolution: ", e);
                // Returns whatever had been found before the failure, which may be null.
                return bestCameraResolution;
            }

            return bestCameraResolution;
        } else {
            // A cache hit needs an entry for this position built for the same requested
            // resolution; any other request rescans all positions.
            if (!sizeCache.isEmpty() && sizeCache.get(cameraPosition_) != null && cachedResolution == cameraResolution_) {
                return sizeCache.get(cameraPosition_);
            }

            try {
                // Cleared before probing so sizes from an older request are not mixed with new
                // ones.
                sizeCache.clear();
                // Until the scan completes, the cache holds no resolution's sizes.
                cachedResolution = null;

                // Probes every position in one pass, opening each camera by its legacy id; on a
                // device with one camera, all positions open id 0.
                for (CameraSettings.CameraPosition position : CameraSettings.CameraPosition.values()) {
                    Camera camera = Camera.open(getLegacyCameraId(position));
                    List<Camera.Size> sizeList = camera.getParameters().getSupportedPreviewSizes();

                    if (sizeList != null) {
                        for (Camera.Size s : sizeList) {
                            if (s.width == targetResolution.getWidth() && s.height == targetResolution.getHeight()) {
                                bestCameraResolution = targetResolution;
                                camera.release();
                                break;
                            }

                            if (bestCameraResolution == null) {
                                bestCameraResolution = new CameraSize(s.width, s.height);
                            } else {
                                bestCameraResolution = pickClosestSize(bestCameraResolution, targetResolution, new CameraSize(s.width, s.height));
                            }
                        }
                    }

                    sizeCache.put(position, bestCameraResolution);
                    // Reset so each position starts its own search instead of comparing against
                    // the previous lens's best.
                    bestCameraResolution = null;

                    camera.release();
                }

                // Set only after every position is stored, which marks the cache valid for this
                // request.
                cachedResolution = cameraResolution_;

                return sizeCache.get(cameraPosition_);
            } catch (RuntimeException e) {
                Log.e("CameraUtil", "resolveCameraResolution: This method may not be called when the camera is already running.", e);
                return bestCameraResolution;
            }
        }
    }

    /**
     * Compares by summed absolute width and height difference from the reference; ties keep the
     * current best, so the earliest of equally close sizes wins.
     */
    private static CameraSize pickClosestSize(CameraSize bestSize, CameraSize referenceSize, CameraSize possibleSize) {
        int currentDelta = Math.abs(possibleSize.getWidth() - referenceSize.getWidth()) + Math.abs(possibleSize.getHeight() - referenceSize.getHeight());
        int bestDelta = Math.abs(bestSize.getWidth() - referenceSize.getWidth()) + Math.abs(bestSize.getHeight() - referenceSize.getHeight());

        if (currentDelta < bestDelta) {
            return new CameraSize(possibleSize.getWidth(), possibleSize.getHeight());
        } else {
            return bestSize;
        }
    }

    /**
     * DEFAULT, or a device with at most one camera, maps to id 0; otherwise the first camera whose
     * facing matches, falling back to 0 when none does.
     */
    private static int getLegacyCameraId(CameraSettings.CameraPosition cameraPosition_) {
        int deviceCameraCount = Camera.getNumberOfCameras();

        if (cameraPosition_ == CameraSettings.CameraPosition.DEFAULT || deviceCameraCount <= 1) {
            return 0;
        }

        int requestedCameraFacing = cameraPosition_ == CameraSettings.CameraPosition.BACK ? FACING_BACK : FACING_FRONT;
        int defaultCameraId = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int idx = 0; idx < deviceCameraCount; idx++) {
            Camera.getCameraInfo(idx, cameraInfo);

            if (cameraInfo.facing == requestedCameraFacing) {
                defaultCameraId = idx;
                break;
            }
        }

        return defaultCameraId;
    }

    /**
     * Returns the first listed id facing the requested way; DEFAULT takes the first id of all, and
     * null comes back when no camera faces that way.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    static String getCamera2IdForPosition(CameraManager cameraManager, CameraSettings.CameraPosition cameraPosition) throws CameraAccessException {
        for (final String cameraId : cameraManager.getCameraIdList()) {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            if (cameraPosition == CameraSettings.CameraPosition.BACK) {
                if(characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_BACK) {
                    return cameraId;
                }
            } else if (cameraPosition == CameraSettings.CameraPosition.FRONT) {
                if(characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT) {
                    return cameraId;
                }
            } else if (cameraPosition == CameraSettings.CameraPosition.DEFAULT) {
                return cameraId;
            }
        }

        return null;
    }

    /**
     * Back-camera horizontal angle in degrees, or 0 below API 21 or on any failure. The angles
     * come from the physical sensor size and the first listed focal length, then go through
     * computeFieldOfView with zoom 0, using the first YUV output size as the surface.
     */
    public static float getBackCameraFieldOfView(@NonNull Context context, @NonNull CameraSettings.CameraResolution cameraResolution) {
        float fov = 0f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Passing true still uses the legacy lookup on API 21, since the camera2 branch
                // starts at API 22.
                CameraSize deviceCameraSize = resolveCameraResolution(context, cameraResolution, CameraSettings.CameraPosition.BACK, true);

                CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(getCamera2IdForPosition(cameraManager, CameraSettings.CameraPosition.BACK));

                SizeF physicalSensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);

                float[] fovs = {
                    fovFromFocalLength(physicalSensorSize.getWidth(), focalLengths[0]),
                    fovFromFocalLength(physicalSensorSize.getHeight(), focalLengths[0])
                };

                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);

                // Only the horizontal element is kept; it is narrowed when the first output size
                // is wider in aspect than the resolved camera size.
                fov = computeFieldOfView(fovs[0], fovs[1], 0f, deviceCameraSize, new CameraSize(sizes[0].getWidth(), sizes[0].getHeight()))[0];
            } catch (Exception e) {
                fov = 0f;
            }
        }

        return fov;
    }
}
