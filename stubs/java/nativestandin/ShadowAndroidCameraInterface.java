package nativestandin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native camera sink: keeps what the camera tells it, and hands every frame to
 * the core as its current frame.
 */
@Implements(className = "com.evvivo.common.camera.internal.AndroidCameraInterface", isInAndroidSdk = false)
public class ShadowAndroidCameraInterface {

    private Core core;
    public float fieldOfView;
    public boolean coreRendering;
    public boolean landscape;
    public boolean mirrored;
    public boolean backSensorPositioning;
    public boolean frontSensorPositioning;
    public int textureId;
    public boolean stopped;

    @Implementation
    protected void createNative() {
    }

    @Implementation
    protected void destroyNative() {
        core = null;
    }

    @Implementation
    protected void setCameraServicePointer(long pointer) {
        core = Core.get(pointer);
    }

    /**
     * Only the first length bytes are kept, undecoded, as the core's frame.
     */
    @Implementation
    protected void update(byte[] bytes, int length) {
        byte[] frame = new byte[length];
        System.arraycopy(bytes, 0, frame, 0, length);
        core.onFrame(frame);
    }

    /**
     * Only the Y plane is used.
     */
    @Implementation
    protected void updateYUV(ByteBuffer yPlane, ByteBuffer uPlane, ByteBuffer vPlane, int ySize, int uSize, int vSize) {
        // The U and V planes and the three sizes are ignored; duplicate() leaves yPlane's position
        // where it was.
        byte[] frame = new byte[yPlane.remaining()];
        yPlane.duplicate().get(frame);
        core.onFrame(frame);
    }

    @Implementation
    protected void updatePreviewSize(int width, int height) {
        core.previewWidth = width;
        core.previewHeight = height;
    }

    @Implementation
    protected void updateCameraFieldOfView(float fov) {
        fieldOfView = fov;
    }

    @Implementation
    protected void setCoreRendering(boolean enable) {
        coreRendering = enable;
    }

    @Implementation
    protected void setCameraLandscape(boolean isLandscape) {
        landscape = isLandscape;
    }

    @Implementation
    protected void setCameraMirrored(boolean isMirrored) {
        mirrored = isMirrored;
    }

    @Implementation
    protected void setSensorPositioning(boolean positioning, boolean mirrored) {
        backSensorPositioning = positioning;
        frontSensorPositioning = mirrored;
    }

    @Implementation
    protected void stopCamera() {
        stopped = true;
    }

    @Implementation
    protected void setTargetTextureId(int textureId) {
        this.textureId = textureId;
    }
}
