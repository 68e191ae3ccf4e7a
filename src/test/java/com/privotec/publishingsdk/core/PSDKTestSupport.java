/*
 * Base class for the SDK's Robolectric tests. It holds a fresh activity per test, a
 * StartupDelegate that records its callbacks in startupEvents, and the HTTP server the SDK fetches
 * from. Subclasses either start the server on an existing directory tree with startServer or write
 * single files with serve, which starts a server on a temporary root on first use. After each
 * test, destroy tears down the running ServiceManager through its life-cycle manager and stops the
 * server, so the next test can bind the same port again.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.privotec.stubs.PSDKServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** What the publishing SDK tests share: an activity, a recording StartupDelegate, the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class PSDKTestSupport {
    /** The port the shipped psdk.json's domains name. */
    protected static final int SERVER_PORT = 18089;
    protected static final String GLOBAL = "\"global\": {\"store\": \"google\", \"language\": \"en\", \"orientation\": \"landscape\", \"sessionTime\": 300, \"restartTime\": 3600}";

    /**
     * Each test gets its own temporary folder, which is deleted after the test.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    protected Activity activity;
    protected PSDKServer server;
    protected final List<String> startupEvents = new CopyOnWriteArrayList<String>();
    protected final StartupDelegate startupDelegate = new StartupDelegate() {
        @Override public void onConfigurationReady() { startupEvents.add("configurationReady"); }
        @Override public void onPSDKReady() { startupEvents.add("psdkReady"); }
    };

    @Before
    public void createActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void destroy() {
        // mServiceManager is null when a test never started the SDK.
        if (ServiceManager.mServiceManager != null) {
            ServiceManager.mServiceManager.getAppLifeCycleMgr().onDestroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    protected File serve(String path, String content) throws IOException {
        File file = new File(serverRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Returns temp/server. The server is started on that folder only if no server is running yet.
     */
    protected File serverRoot() throws IOException {
        if (server == null) {
            startServer(temp.newFolder("server"));
        }
        return new File(temp.getRoot(), "server");
    }

    protected void startServer(File root) throws IOException {
        // The port is fixed, so only one server can be bound at a time; destroy stops it after
        // each test.
        server = new PSDKServer(SERVER_PORT, root);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds with a 50 ms sleep make up the ten seconds. The sleep lets background work
        // such as downloads progress between rounds.
        for (int i = 0; i < 200; i++) {
            // Idling first runs everything already posted to the main looper, and only then is the
            // condition checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }
}
