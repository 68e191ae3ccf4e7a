package com.privotec.mpandroid;

import com.privotec.mobile.acs.services.billing.InAppPurchaseServiceBase;
import com.privotec.mobile.acs.services.di.DI;
import com.privotec.publishingsdk.core.PSDKTestSupport;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the app tests share: a fresh start of the app's statics (one JVM runs them all), MainActivity
 * started as Android starts it, and the lines the game stand-in prints for the calls it gets.
 */
public abstract class AppTestSupport extends PSDKTestSupport {

    protected final List<String> gameCalls = new CopyOnWriteArrayList<String>();
    private PrintStream mOut;
    protected ActivityController<MainActivity> controller;

    @Before
    public void resetApp() {
        ReflectionHelpers.setStaticField(DI.class, "sRootInjector", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "mActivityDestroyed", false);
        ReflectionHelpers.setStaticField(InAppPurchaseServiceBase.class, "mStarted", false);
        InAppPurchaseServiceBase.mIsBillingSupported = false;
        for (String name : new String[] {"mStoreToUserDataBidiMap", "mConsumablesStoreToUserDataBidiMap", "mStorePricesMap",
                "mConsumablesStorePricesMap", "mSubProducts", "mParentProducts", "mPurchasedProducts"}) {
            ReflectionHelpers.<Map<?, ?>>getStaticField(InAppPurchaseServiceBase.class, name).clear();
        }
        mOut = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream mLine = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                mOut.write(b);
                if (b == '\n') {
                    String line = mLine.toString();
                    if (line.startsWith("game: ")) {
                        gameCalls.add(line.substring(6));
                    }
                    mLine.reset();
                } else {
                    mLine.write(b);
                }
            }
        }, true));
    }

    @After
    public void restoreOut() {
        System.setOut(mOut);
    }

    /** MainActivity created, started, resumed and focused, as Android starts it. */
    protected MainActivity startMainActivity() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }
}
