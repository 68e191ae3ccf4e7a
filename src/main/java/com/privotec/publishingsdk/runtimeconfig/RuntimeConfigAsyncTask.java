/*
 * Runs the runtime config update off the main thread by delegating to the given runtime config's
 * doInBackground, and returns no result.
 */
package com.privotec.publishingsdk.runtimeconfig;

import android.os.AsyncTask;

class RuntimeConfigAsyncTask extends AsyncTask<Void,Void, Void> {
    RuntimeConfigImpl mRuntimeConfig;
    RuntimeConfigAsyncTask(RuntimeConfigImpl rc) {
        mRuntimeConfig = rc;
    }

    @Override
    protected Void doInBackground(Void... params) {
        mRuntimeConfig.doInBackground();
        return null;
    }

}
