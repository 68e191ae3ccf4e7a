/*
 * Tests the runtime configuration download. The gld.json descriptor names a bundle version and
 * location, the bundle zip is unpacked so relative paths resolve to files, and a missing
 * descriptor, a missing key or a bad archive each end in its own error. run restarts the SDK from
 * scratch and waits until the status is Done or Error, so one test can check several runs in a
 * row.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.privotec.publishingsdk.services.RuntimeConfig;
import com.privotec.publishingsdk.services.RuntimeConfigStatus;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RuntimeConfigTest extends PSDKTestSupport {
    /**
     * The descriptor path the server must answer for this store, package and version.
     */
    private static final String GLD = "rtc/config/google/com.privotec.mpandroid/1.0/gld.json";

    private RuntimeConfig run() throws Exception {
        // Destroying the previous instance makes each run a full restart that fetches the
        // descriptor again.
        if (ServiceManager.mServiceManager != null) {
            ServiceManager.mServiceManager.getAppLifeCycleMgr().onDestroy();
        }
        ServiceManager.start(activity, startupDelegate, null).getAppLifeCycleMgr().onResume();
        final RuntimeConfig config = ServiceManager.instance().getRuntimeConfig();
        await(() -> config.getStatus() == RuntimeConfigStatus.Done || config.getStatus() == RuntimeConfigStatus.Error);
        return config;
    }

    @Test
    public void restartInstallsTheServersBundleOnceThenIsUpToDate() throws Exception {
        serve(GLD, "{\"gldVersion\": \"7\", \"gldBundleLocation\": \"/rtc/bundles/gld7.zip\"}");
        File zip = new File(serverRoot(), "rtc/bundles/gld7.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("levels/level1.json"));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }

        RuntimeConfig config = run();
        assertEquals(RuntimeConfigStatus.Done, config.getStatus());
        // A path inside the bundle resolves, and a path the bundle lacks gives null.
        assertNotNull(config.relativeToAbsolute("levels/level1.json"));
        assertNull(config.relativeToAbsolute("levels/level2.json"));

        // With the zip gone, the second run can only end in Done from the installed version 7,
        // which shows the same version is not downloaded again.
        zip.delete();
        config = run();
        assertEquals(RuntimeConfigStatus.Done, config.getStatus());
        assertNotNull(config.relativeToAbsolute("levels/level1.json"));
    }

    @Test
    public void badGldFilesAndAnUnreachableServerEndInError() throws Exception {
        // No file is served and no server runs yet, so the descriptor download fails.
        RuntimeConfig config = run();
        assertEquals(RuntimeConfigStatus.Error, config.getStatus());
        assertEquals(PublishingSDKErrors.PSDK_RUNTIME_CONFIG_FAILED_TO_DOWNLOAD_GLD_CONFIG_FILE_ERROR, config.getPSDKLastError());

        serve(GLD, "{\"gldVersion\": \"7\"}");
        // Without gldBundleLocation, the run ends with the missing-key error.
        assertEquals(PublishingSDKErrors.PSDK_RUNTIME_CONFIG_GLD_CONFIG_FILE_MISSING_KEY_ERROR, run().getPSDKLastError());

        serve(GLD, "{\"gldVersion\": \"7\", \"gldBundleLocation\": \"/rtc/bundles/broken.zip\"}");
        // A file that is not a zip downloads but fails at unpacking.
        serve("rtc/bundles/broken.zip", "not a zip");
        assertEquals(PublishingSDKErrors.PSDK_RUNTIME_CONFIG_FAILED_TO_UNZIP_BUNDLE_ERROR, run().getPSDKLastError());
    }
}
