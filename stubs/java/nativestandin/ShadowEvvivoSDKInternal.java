package nativestandin;

import com.evvivo.internal.EvvivoSDKInternal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native side of EvvivoSDKInternal: no native library is loaded; the core is a
 * {@link Core}, and the rendering callbacks only measure the surface and count frames.
 */
@Implements(value = EvvivoSDKInternal.class, isInAndroidSdk = false)
public class ShadowEvvivoSDKInternal {

    @RealObject
    private EvvivoSDKInternal realObject;
    private Core core;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void createNative() {
        core = Core.create();
        ReflectionHelpers.setField(realObject, "nativePtr", core.pointer);
    }

    @Implementation
    protected void destroyNative() {
        Core.destroy(core.pointer);
    }

    @Implementation
    protected void initializeCore(String cacheDirectory, String origin) {
        core.cacheDirectory = cacheDirectory;
        core.origin = origin;
    }

    @Implementation
    protected void surfaceCreated() {
        core.surfaceCreated = true;
    }

    @Implementation
    protected void surfaceChanged(int width, int height) {
        core.surfaceWidth = width;
        core.surfaceHeight = height;
    }

    @Implementation
    protected void drawFrame() {
        core.framesDrawn++;
    }

    public Core getCore() {
        return core;
    }
}
