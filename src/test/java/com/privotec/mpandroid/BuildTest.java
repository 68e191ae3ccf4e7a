/*
 * Checks that the app's native libraries load, and that the monetization layout inflates with its
 * web view and a non-empty app name.
 */
package com.privotec.mpandroid;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void nativeLibrariesLoadAndFixedResourceIdsResolve() {
        // System.loadLibrary throws UnsatisfiedLinkError for any library it cannot find, which
        // fails the test.
        for (String name : new String[] {"gnustl_shared", "box2d", "cocos2d", "lua", "acs", "game"}) {
            System.loadLibrary(name);
        }

        // A bare Activity is enough, since only the layout and its ids are checked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(com.privotec.monetization.R.layout.appshelf_activity_web_view);
        View root = activity.findViewById(com.privotec.monetization.R.id.rootLayout);
        assertTrue(root.findViewById(com.privotec.monetization.R.id.appShelfWebView) instanceof WebView);
        assertTrue(activity.getString(com.privotec.monetization.R.string.app_name).length() > 0);
    }
}
