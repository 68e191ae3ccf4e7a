/*
 * Timer task that, when it fires, marks the given runtime config as aborted through its abort
 * method.
 */
package com.privotec.publishingsdk.runtimeconfig;

import java.util.TimerTask;

class RuntimeConfigAbortTask extends TimerTask {

    RuntimeConfigImpl mRuntimeConfig;
    RuntimeConfigAbortTask(RuntimeConfigImpl rc) {
        mRuntimeConfig = rc;
    }

    @Override
    public void run() {
        mRuntimeConfig.abort();
    }
}
