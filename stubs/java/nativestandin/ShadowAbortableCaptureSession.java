package nativestandin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

/**
 * Part of the camera device's stand-in: Robolectric's camera2 capture session lacks abortCaptures,
 * which the SDK calls when it closes the camera. The stand-in session runs no captures, so there
 * is nothing to abort.
 */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", minSdk = 28, isInAndroidSdk = false)
public class ShadowAbortableCaptureSession extends ShadowCameraCaptureSessionImpl {

    @Implementation
    protected void abortCaptures() {
    }
}
