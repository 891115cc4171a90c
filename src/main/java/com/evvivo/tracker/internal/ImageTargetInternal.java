/*
 * Java peer of a native image target: the constructor allocates the native side through
 * createNative, and the annotated fields, including nativePtr, are marked for native access while
 * the Java getters only return them. The distance between two targets is computed natively from
 * their view matrices.
 */
package com.evvivo.tracker.internal;

import com.evvivo.common.annotations.internal.UsedByNative;
import com.evvivo.common.jni.internal.NativeBinding;
import com.evvivo.common.tracking.Rectangle;
import com.evvivo.common.tracking.Scale2D;
import com.evvivo.tracker.ImageTarget;

@UsedByNative
public class ImageTargetInternal extends BaseTargetInternal implements NativeBinding, ImageTarget {

    @UsedByNative
    private long nativePtr;

    @UsedByNative
    public ImageTargetInternal() {
        // Runs on every construction, including when native code creates the object through this
        // annotated constructor.
        createNative();
    }

    @Override
    public native void createNative();

    @Override
    public native void destroyNative();

    @UsedByNative
    private String mName;

    @UsedByNative
    private long mUniqueId;

    @UsedByNative
    private int mPhysicalTargetImageHeight;

    @UsedByNative
    private int mDistanceToTarget;

    @UsedByNative
    private Scale2D mTargetScale;

    @UsedByNative
    private Rectangle mTargetPositionInCameraFrame;

    /**
     * The only field here that is also assigned from Java, through
     * setOnDistanceBetweenTargetsListener.
     */
    @UsedByNative
    private OnDistanceBetweenTargetsListener mDistanceBetweenTargetsListener;

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public long getUniqueId() {
        return mUniqueId;
    }

    @Override
    public int getPhysicalTargetImageHeight() {
        return mPhysicalTargetImageHeight;
    }

    @Override
    public int getDistanceToTarget() {
        return mDistanceToTarget;
    }

    @Override
    public Scale2D getTargetScale() {
        return mTargetScale;
    }

    @Override
    public Rectangle getTargetPositionInCameraFrame() {
        return mTargetPositionInCameraFrame;
    }

    @Override
    public OnDistanceBetweenTargetsListener getOnDistanceBetweenTargetsListener() {
        return mDistanceBetweenTargetsListener;
    }

    @Override
    public void setOnDistanceBetweenTargetsListener(OnDistanceBetweenTargetsListener onDistanceBetweenTargetsListener_) {
        mDistanceBetweenTargetsListener = onDistanceBetweenTargetsListener_;
    }

    @Override
    public float getDistanceToImageTarget(ImageTarget imageTarget_) {
        // Rejects null before any native call; the same instance returns 0 right away without
        // reading the matrices.
        if (imageTarget_ == null) {
            throw new IllegalArgumentException("ImageTarget may not be null!");
        }

        if (this == imageTarget_) {
            return 0.0f;
        }

        // Passes both targets' view matrices and the fixed 297.f argument to the native routine,
        // which returns the distance.
        return calculateRealWorldDistanceBetweenMatrix4Origins(getViewMatrix(), imageTarget_.getViewMatrix(), 297.f);
    }

    /**
     * Private native routine; the whole computation on the two matrices and the float runs in
     * native code.
     */
    private native float calculateRealWorldDistanceBetweenMatrix4Origins(float[] myViewMatrix_, float[] otherViewMatrix_, float center_);

    @Override
    public long getNativePtr() {
        return nativePtr;
    }
}
