package com.privotec.mpandroid;

import static org.junit.Assert.assertNotNull;

import com.privotec.publishingsdk.core.ServiceManager;

import org.junit.Test;

public class MainActivityTest extends AppTestSupport {

    @Test
    public void startsAndStartsThePublishingSDKOnFocus() throws Exception {
        MainActivity activity = startMainActivity();
        assertNotNull(ServiceManager.instance());
        System.out.println("CALLS " + gameCalls);
    }
}
