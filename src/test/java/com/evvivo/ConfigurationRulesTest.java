/*
 * Checks the argument rules of the configuration objects that apps fill in, with no SDK started
 * and no Robolectric runner, so these are plain JUnit tests. Each setter is given a value it must
 * refuse, and where a value is accepted or a default stays in place, the getter is read back to
 * confirm it.
 */
package com.evvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.evvivo.common.rendering.RenderSettings;
import com.evvivo.tracker.CloudRecognitionServiceConfiguration;
import com.evvivo.tracker.ImageTrackerConfiguration;

import org.junit.Test;

/**
 * The rules of the configuration objects that an app fills in.
 */
public class ConfigurationRulesTest {

    @Test
    public void startupConfigurationRenderingAPIs() {
        NativeStartupConfiguration configuration = new NativeStartupConfiguration();
        // The cast picks the varargs overload, so null arrives as the whole array and must be
        // refused.
        assertThrows(IllegalArgumentException.class, () -> configuration.setRenderingAPI((RenderSettings.RenderingAPI[]) null));
        configuration.setRenderingAPI(RenderSettings.RenderingAPI.OPENGL_ES_3);
        // The returned list cannot be changed, so a caller cannot alter the configuration through
        // it.
        assertThrows(UnsupportedOperationException.class, () -> configuration.getRenderingAPI().add(RenderSettings.RenderingAPI.OPENGL_ES_2));
    }

    @Test
    public void startupConfigurationOrigin() {
        NativeStartupConfiguration configuration = new NativeStartupConfiguration();
        assertEquals(NativeStartupConfiguration.ORIGIN_DEFAULT, configuration.getOrigin());
        configuration.setOrigin(NativeStartupConfiguration.ORIGIN_UNITY);
        assertEquals(NativeStartupConfiguration.ORIGIN_UNITY, configuration.getOrigin());
        // An origin that is not one of the constants is not kept; the origin falls back to
        // ORIGIN_DEFAULT.
        configuration.setOrigin("SOMETHING_ELSE");
        assertEquals(NativeStartupConfiguration.ORIGIN_DEFAULT, configuration.getOrigin());
    }

    @Test
    public void trackerConfigurationSettersRejectInvalidValues() {
        ImageTrackerConfiguration image = new ImageTrackerConfiguration();
        assertThrows(IllegalArgumentException.class, () -> image.setImageRecognitionRangeExtension(null));
        assertThrows(IllegalArgumentException.class, () -> image.setPhysicalTargetImageHeights(null));
        // At least one target must be trackable, so 0 is refused; the distance threshold refuses
        // negative values but accepts 0.
        assertThrows(IllegalArgumentException.class, () -> image.setMaximumNumberOfConcurrentlyTrackableTargets(0));
        assertThrows(IllegalArgumentException.class, () -> image.setDistanceChangedThreshold(-1));
        image.setDistanceChangedThreshold(0);
        assertEquals(0, image.getDistanceChangedThreshold());

        CloudRecognitionServiceConfiguration cloud = new CloudRecognitionServiceConfiguration();
        assertThrows(IllegalArgumentException.class, () -> cloud.setCloudRecognitionServerURL(null));
        // The refused null leaves the Europe server URL, which is the default, in place.
        assertEquals(CloudRecognitionServiceConfiguration.SERVER_URL_EUROPE, cloud.getcloudRecognitionServerURL());
    }
}
