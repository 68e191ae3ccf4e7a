package com.privotec.mpandroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.stubs.PSDKServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The start command (not part of the test run): starts the stand-in server on stubs/server and MainActivity
 * under Robolectric, as Android starts it (create, start, resume, window focus), runs its main thread for a few
 * seconds and prints what started. Run it with `mvn -q test -Dtest=StartMainActivity`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {

    @Test
    public void start() throws Exception {
        // Port 18089 is the one the web view tests load from. The finally block stops the server
        // even when startup throws, which frees the port.
        PSDKServer server = new PSDKServer(18089, new File("stubs/server"));
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // setup() runs create, start and resume but not focus, and the publishing SDK starts
            // on focus.
            controller.windowFocusChanged(true);
            // 60 rounds of 50 ms, about 3 seconds, running the main thread's posted work while
            // background threads progress.
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            MainActivity activity = controller.get();
            ServiceManager sdk = ServiceManager.instance();
            System.out.println("MainActivity started: foreground " + activity.isForeground() + ", game layout "
                    + (activity.getRelativeLayout() != null));
            System.out.println("Publishing SDK started: " + (sdk != null));
            for (Method getter : ServiceManager.class.getDeclaredMethods()) {
                // Only public getters without parameters are invoked, and none are invoked when
                // the SDK did not start.
                if (sdk != null && getter.getName().startsWith("get") && getter.getParameterCount() == 0 && Modifier.isPublic(getter.getModifiers())) {
                    System.out.println("  " + getter.getName().substring(3) + ": " + getter.invoke(sdk));
                }
            }
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
