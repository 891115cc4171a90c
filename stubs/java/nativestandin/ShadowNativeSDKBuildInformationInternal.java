package nativestandin;

import com.evvivo.util.internal.NativeSDKBuildInformationInternal;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the native build information: this build's version, build number, date and
 * configuration, which Maven writes into nativestandin/build.properties.
 */
@Implements(value = NativeSDKBuildInformationInternal.class, isInAndroidSdk = false)
public class ShadowNativeSDKBuildInformationInternal {

    private Properties build;

    @Implementation
    protected void createNative() {
        build = new Properties();
        // The values come from the build.properties resource beside this class, not from a native
        // library, and toJSONString reads the same four properties.
        try (InputStream in = ShadowNativeSDKBuildInformationInternal.class.getResourceAsStream("build.properties")) {
            build.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("The build information is missing", e);
        }
    }

    @Implementation
    protected void destroyNative() {
        build = null;
    }

    @Implementation
    protected String getSDKVersion() {
        return build.getProperty("version");
    }

    @Implementation
    protected String getBuildNumber() {
        return build.getProperty("buildNumber");
    }

    @Implementation
    protected String getBuildDate() {
        return build.getProperty("buildDate");
    }

    @Implementation
    protected String getBuildConfiguration() {
        return build.getProperty("buildConfiguration");
    }

    @Implementation
    protected String toJSONString() {
        try {
            return new JSONObject()
                    .put("version", getSDKVersion())
                    .put("buildNumber", getBuildNumber())
                    .put("buildDate", getBuildDate())
                    .put("buildConfiguration", getBuildConfiguration())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
