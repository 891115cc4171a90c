/*
 * Checks several SDK services. The reported version must equal the evvivo-sdk version in pom.xml,
 * and the build information is checked for its date, its number and its JSON form. The cache
 * folder is traced from a download through a local HTTP server, a cached reload, clearCache and
 * deletion. The permission and plugin managers must each come back as one shared instance.
 */
package com.evvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evvivo.common.util.SDKBuildInformation;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest extends SdkTestSupport {

    @Test
    public void versionAndBuildInformationAreThisBuilds() throws Exception {
        // The regex takes the version element that follows the evvivo-sdk artifactId, with only
        // whitespace between them, so a parent or dependency version elsewhere in pom.xml does not
        // match.
        Matcher pom = Pattern.compile("<artifactId>evvivo-sdk</artifactId>\\s*<version>([^<]+)</version>")
                .matcher(new String(Files.readAllBytes(Paths.get("pom.xml")), StandardCharsets.UTF_8));
        assertTrue(pom.find());
        assertEquals(pom.group(1), EvvivoSDK.getSDKVersion());
        assertEquals(pom.group(1), sdk.getVersion());

        SDKBuildInformation information = EvvivoSDK.getSDKBuildInformation();
        LocalDate buildDate = LocalDate.parse(information.getBuildDate());
        // Accepts a UTC build date of today or yesterday: not after today, and after the day two
        // days back.
        assertTrue(!buildDate.isAfter(LocalDate.now(ZoneOffset.UTC)) && buildDate.isAfter(LocalDate.now(ZoneOffset.UTC).minusDays(2)));
        // The build number must begin with the build date's digits, the date with its dashes
        // removed.
        assertTrue(information.getBuildNumber().startsWith(information.getBuildDate().replace("-", "")));
        JSONObject json = new JSONObject(information.toJSONString());
        assertEquals(information.getBuildNumber(), json.getString("buildNumber"));
        assertEquals(information.getBuildDate(), json.getString("buildDate"));
        assertEquals(information.getBuildConfiguration(), json.getString("buildConfiguration"));
    }

    @Test
    public void clearCacheEmptiesAndDeleteRemovesTheCacheFolder() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/targets.txt", exchange -> {
            byte[] body = "poster\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/targets.txt";
        try {
            startSdk();
            Events fetched = new Events();
            loadCollection(url, fetched);
            assertEquals("[finish]", fetched.toString());
            server.stop(0);
            // The second load reads the cached copy: the server is gone.
            Events cached = new Events();
            loadCollection(url, cached);
            assertEquals("[finish]", cached.toString());
        } finally {
            // Also runs when an assertion fails before the first stop, so the server is stopped on
            // either path.
            server.stop(0);
        }
        File cache = new File(activity.getCacheDir(), "evvivo");
        // The one entry is what the downloaded collection left in the evvivo cache folder.
        // clearCache then empties the folder but keeps it, and deleteRootCacheDirectory removes
        // it.
        assertEquals(1, cache.list().length);
        sdk.clearCache();
        assertEquals(0, cache.list().length);
        EvvivoSDK.deleteRootCacheDirectory(activity);
        assertFalse(cache.exists());
    }

    @Test
    public void permissionAndPluginManagers() {
        assertNotNull(EvvivoSDK.getPermissionManager());
        // Repeated calls must return the same object, not a new manager each time.
        assertSame(EvvivoSDK.getPermissionManager(), EvvivoSDK.getPermissionManager());
        assertNotNull(sdk.getPluginManager());
        assertSame(sdk.getPluginManager(), sdk.getPluginManager());
    }
}
