package nativestandin;

import com.evvivo.tracker.internal.ImageTargetInternal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of ImageTargetInternal: the distance between two targets is that
 * between the translations of their view matrices.
 */
@Implements(value = ImageTargetInternal.class, isInAndroidSdk = false)
public class ShadowImageTargetInternal {

    @Implementation
    protected void createNative() {
    }

    @Implementation
    protected void destroyNative() {
    }

    @Implementation
    protected float calculateRealWorldDistanceBetweenMatrix4Origins(float[] myViewMatrix, float[] otherViewMatrix, float center) {
        return Core.distance(myViewMatrix, otherViewMatrix);
    }
}
