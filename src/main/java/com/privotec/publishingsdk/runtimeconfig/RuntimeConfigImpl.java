/*
 * Keeps a locally cached configuration bundle in step with a server version, and reports progress
 * through a status and a last error. On a restart resume, runConfig checks readiness, arms an
 * abort timer and starts a background task. That task compares the local version.txt with the
 * server version, taken from RuntimeConfigServer or else from a downloaded gld.json. When they
 * differ, it downloads a zip, unzips it into a temporary folder and swaps that folder into place.
 * The timer may set the status to Aborted from another thread; an aborted install leaves the
 * unzipped bundle in the temporary folder with an abort.txt naming its version, and a later run
 * promotes it.
 */
package com.privotec.publishingsdk.runtimeconfig;

import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.Connector;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.PublishingSDKAppLogger;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.core.utils.ZipDecompress;
import com.privotec.publishingsdk.services.RuntimeConfig;
import com.privotec.publishingsdk.services.RuntimeConfigStatus;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class RuntimeConfigImpl extends AppLifeCycleDelegate implements RuntimeConfig {
    private static final String TAG = RuntimeConfigImpl.class.getSimpleName();

    /**
     * Status changes that must not overwrite an abort are checked and set while holding this
     * object's lock, the same lock abort() takes.
     */
    private RuntimeConfigStatus mStatus = RuntimeConfigStatus.NotInitialized;
    /**
     * Delay in milliseconds before the abort timer fires; a negative value disables the timer (see
     * startAbortTimer).
     */
    private long mUpdateTimeout;
    private String mAppId;
    private String mAppVer;
    private String mStore;
    private PublishingSDKFileUtils mFileUtils;
    /**
     * Both directories end with '/' and include the app version, so file names are appended
     * directly; initialize sets them.
     */
    private String mBundleDir;
    private String mTmpBundleDir;
    private Connector mConnector;
    private Timer mAbortTimer;
    private PublishingSDKErrors mLastError;
    /**
     * Run start in seconds since the epoch; logEvent subtracts it from the current time to get the
     * duration.
     */
    private long mStartTime;
    private AppLifeCycleMgr mAppLifeCycleMgr;

    /**
     * Registration makes onResume reach this object, but initialize must still run first, or
     * runConfig reports a not-initialized error.
     */
    protected RuntimeConfigImpl(AppLifeCycleMgr alcm) {
        mAppLifeCycleMgr = alcm;
        mAppLifeCycleMgr.register(this);
    }

    /**
     * Order matters: the old directory is removed so the rename can take its name, and version.txt
     * is written afterwards into the new directory; writing it earlier would delete it along with
     * the old directory.
     */
    private void finalizeInstallation(String serverVersion) {
        mFileUtils.removeDir(mBundleDir);
        mFileUtils.rename(mTmpBundleDir, mBundleDir);
        saveVersionFile(serverVersion);
        setStatus(RuntimeConfigStatus.Done);
        mLastError = PublishingSDKErrors.PSDK_NO_ERROR;
        logEvent("Success", serverVersion);
    }

    /**
     * Returns "" when there is no version.txt, so a first run never matches a non-empty server
     * version and always downloads; doInBackground treats a null result as a read failure.
     */
    private String getLocalVersion() {
        String ver = null;
        String versionFileName = mBundleDir + "version.txt";

        if (!mFileUtils.isFileExist(versionFileName)) {
            ver = "";
        } else {
            ver = mFileUtils.getStringFromFile(versionFileName);
        }

        return ver;
    }

    /**
     * Returns null when gldVersion is missing or not a string, and doInBackground reports that as
     * a missing key.
     */
    private String getServerVersion(JSONObject gld) {
        String ver = null;

        try {
            ver = gld.getString("gldVersion");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ver;
    }

    /**
     * Returns false only when unzipping fails, after removing the partly filled temp directory; an
     * abort still returns true because the bundle is kept for a later run.
     */
    private boolean installBundle(String bundleLocation, String serverVersion) {
        synchronized (this) { // with abort(): an abort is neither lost nor overwritten
            if (mStatus != RuntimeConfigStatus.Aborted) {
                setStatus(RuntimeConfigStatus.Installing);
            }
        }

        // The zip is looked up in mBundleDir under the last path segment of its location, e.g.
        // "a/b/bundle.zip" gives mBundleDir + "bundle.zip"; with no '/', lastIndexOf gives -1 and
        // the whole string is used.
        int zipNameIdx = bundleLocation.lastIndexOf('/');
        String zipName = bundleLocation.substring(zipNameIdx + 1);
        String bundlePathZip = mBundleDir + zipName;

        if (createZipDecompress(bundlePathZip, mTmpBundleDir).unzip()) {
            // Stopping the timer once unzipping ends means it cannot change the status after the
            // check below.
            stopAbortTimer();
            if (mStatus != RuntimeConfigStatus.Aborted) {
                finalizeInstallation(serverVersion);
                Log.d(TAG, "installBundle: installation of version: " + serverVersion + " succeed");
            } else {
                // The unzipped bundle stays in the temp folder and abort.txt records its version,
                // so runConfig or the next doInBackground can finish the swap; only the zip is
                // deleted.
                saveAbortFile(serverVersion);
                mFileUtils.removeFile(bundlePathZip);
                logEvent("Abort", serverVersion);
                Log.d(TAG, "installBundle: abort installation of version: " + serverVersion);
            }
        } else {
            mFileUtils.removeDir(mTmpBundleDir);
            return false;
        }

        return true;
    }

    /**
     * Uninitialized and in-progress states map to errors; any other status, such as Initialized,
     * Done, Error or Aborted, yields no error, so a new run may start after a finished or aborted
     * one.
     */
    private PublishingSDKErrors isReadyToRun() {
        PublishingSDKErrors lastError = PublishingSDKErrors.PSDK_NO_ERROR;
        switch (mStatus) {
            case NotInitialized:
                lastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_NOT_INITIALIZED_ERROR;
                break;
            case Detecting:
                lastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_DETECTING_ERROR;
                break;
            case Downloading:
                lastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_DOWNLOADING_ERROR;
                break;
            case Installing:
                lastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_INSTALLING_ERROR;
                break;
        }

        return lastError;
    }

    private void logError(String message) {
        Log.e(TAG, message);
        ServiceManager.instance().getLogger().log(PublishingSDKAppLogger.RUNTIME_CONFIG, message, PublishingSDKAppLogger.Error);
    }

    /**
     * Sends two analytics events: one with the version, and one with the end state and the elapsed
     * seconds, capped as text, e.g. 4 s gives "4" and 15 s gives "10+"; the error description is
     * added only when mLastError holds an error.
     */
    private void logEvent(String state, String serverVersion) {
        Map<String, String> map = new HashMap<>();
        Date curDate = new Date();
        long nowSeconds = curDate.getTime() / 1000L;
        long downloadSeconds = nowSeconds - mStartTime;

        map.put("version", serverVersion);
        ServiceManager.instance().getAnalytics().logEvent("Gld Version", map, false);

        // The same map is reused for the second event, so it is cleared first.
        map.clear();
        map.put("end state", state);

        if (downloadSeconds > 10) {
            map.put("download seconds", "10+");
        } else {
            map.put("download seconds", Long.toString(downloadSeconds));
        }

        if (mLastError != PublishingSDKErrors.PSDK_NO_ERROR) {
            map.put("error", mLastError.getDescription());
        }

        ServiceManager.instance().getAnalytics().logEvent("Run Time Config", map, false);

        // notify that the run time config process has been completed
        synchronized (this) {
            // Every ending path of a run passes through here, waking one thread that waits on this
            // object.
            notify();
        }
    }

    private void logWarning(String message) {
        Log.e(TAG, message);
        ServiceManager.instance().getLogger().log(PublishingSDKAppLogger.RUNTIME_CONFIG, message, PublishingSDKAppLogger.Warning);
    }

    /**
     * gld.json is read and then deleted before parsing, so bad content is not reused on the next
     * run; returns null for empty or invalid JSON.
     */
    private JSONObject parseGldConfigFile() {
        JSONObject gldConfig = null;

        String gldPathCfgJson = mBundleDir + "gld.json";
        String gldCfgStr = mFileUtils.getStringFromFile(gldPathCfgJson);
        mFileUtils.removeFile(gldPathCfgJson);

        if ((gldCfgStr == null) || gldCfgStr.isEmpty()) {
            return gldConfig;
        }

        try {
            gldConfig = new JSONObject(gldCfgStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return gldConfig;
    }

    /**
     * Reads abort.txt from the temp folder and deletes it; returns null when the file is absent.
     */
    private String readAndDeleteAbortFile() {
        String abortFileName = mTmpBundleDir + "abort.txt";
        String abortedVersion = readFromFile(abortFileName);
        mFileUtils.removeFile(abortFileName);
        return abortedVersion;
    }

    private String readBundleLocation(JSONObject gld, String gldVersion) {
        String path = null;

        try {
            path = gld.getString("gldBundleLocation");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Returns null when the file does not exist, unlike getLocalVersion, which returns "".
     */
    private String readFromFile(String fileName) {
        String str = null;

        if (!mFileUtils.isFileExist(fileName)) {
            return str;
        }

        str = mFileUtils.getStringFromFile(fileName);

        return str;
    }

    /**
     * Starts one update run and returns at once; the work runs in RuntimeConfigAsyncTask, and the
     * returned error only covers the start.
     */
    private PublishingSDKErrors runConfig() {
        String abortFileName = mTmpBundleDir + "abort.txt";
        // A bundle left by an aborted install is promoted before the readiness check, so the
        // coming run compares against that version.
        if (mFileUtils.isFileExist(abortFileName)) {
            String abortedVersion = readAndDeleteAbortFile();
            mFileUtils.removeDir(mBundleDir);
            mFileUtils.rename(mTmpBundleDir, mBundleDir);
            saveVersionFile(abortedVersion);
        }

        Date curDate = new Date();
        mStartTime = curDate.getTime() / 1000L;

        // Refuses to start while a run is in progress or before initialize, and stores the error
        // so getPSDKLastError reports it.
        mLastError = isReadyToRun();
        if (mLastError != PublishingSDKErrors.PSDK_NO_ERROR) {
            return mLastError;
        }


        // The timer is armed before the status becomes Detecting; when it fires, its task can set
        // Aborted at any later stage of the run.
        startAbortTimer(mUpdateTimeout);

        setStatus(RuntimeConfigStatus.Detecting);
        new RuntimeConfigAsyncTask(this).execute(null, null);
        return PublishingSDKErrors.PSDK_NO_ERROR;
    }

    private void saveAbortFile(String abortedVersion) {
        String abortFileName = mTmpBundleDir + "abort.txt";
        mFileUtils.saveStringToFile(abortFileName, abortedVersion);
    }

    private void saveVersionFile(String verStr) {
        String versionFileName = mBundleDir + "version.txt";
        mFileUtils.saveStringToFile(versionFileName, verStr);
    }

    private void setStatus(RuntimeConfigStatus status) {
        synchronized (this) {
            mStatus = status;
        }
    }

    /**
     * A negative timeout disables aborting; zero schedules the abort to run immediately.
     */
    private void startAbortTimer(long timeoutMS) {
        if (timeoutMS >= 0) {
            mAbortTimer = new Timer();
            mAbortTimer.schedule(new RuntimeConfigAbortTask(this), timeoutMS);
        } else {
            mAbortTimer = null;
        }
    }

    /**
     * Clearing the field makes a second call, such as the one in doInBackground's finally after
     * installBundle, do nothing.
     */
    private void stopAbortTimer() {
        if (mAbortTimer != null) {
            mAbortTimer.cancel();
            mAbortTimer = null;
        }
    }

    /**
     * Synchronized with the checks in installBundle and doInBackground; a run that has ended in
     * Done or Error is never marked Aborted.
     */
    protected synchronized void abort() {
        if (mStatus != RuntimeConfigStatus.Done && mStatus != RuntimeConfigStatus.Error) {
            setStatus(RuntimeConfigStatus.Aborted);
        }
    }

    /**
     * These factories are protected so subclasses can supply other file, server or zip helpers.
     */
    protected PublishingSDKFileUtils createPublishingSDKFileUtils() {
        return new PublishingSDKFileUtils();
    }

    protected RuntimeConfigServer createRuntimeConfigServer() {
        return new RuntimeConfigServer();
    }

    protected ZipDecompress createZipDecompress(String zipFileName, String zipFolder) {
        return new ZipDecompress(zipFileName, zipFolder);
    }

    protected void doInBackground() {
        String localVersion = null;

        try {
            // The bundle directory must exist before the version is read and files are downloaded
            // into it.
            mFileUtils.makeDir(mBundleDir);

            localVersion = getLocalVersion();
            if (localVersion == null) {
                logError("doInBackground: failed to read local version");
                mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_FAILED_TO_READ_LOCAL_VERSION_ERROR;
                setStatus(RuntimeConfigStatus.Error);
                logEvent("Failed", "0");
                return;
            }

            String serverVersion;
            String bundleLocation;
            JSONObject gldConfig = null;
            RuntimeConfigServer runtimeConfigServer = createRuntimeConfigServer();

            // Asks the server API first; if that fails, falls back to gld.json at a path built
            // from store, app id and version, e.g. "s", "a", "1" gives
            // "/rtc/config/s/a/1/gld.json".
            if (runtimeConfigServer.getLatestBundleInfo(mAppId, mAppVer, mStore)) {
                serverVersion = runtimeConfigServer.getServerVersion();
                bundleLocation = runtimeConfigServer.getBundleLocation();
            } else {
                String url = String.format("/rtc/config/%s/%s/%s/gld.json", mStore, mAppId, mAppVer);

                if (!mConnector.startDownload(url, mBundleDir)) {
                    setStatus(RuntimeConfigStatus.Error);
                    mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_FAILED_TO_DOWNLOAD_GLD_CONFIG_FILE_ERROR;
                    logWarning("doInBackground: " + mLastError.getDescription());
                    logEvent("Failed", localVersion);
                    return;
                }

                gldConfig = parseGldConfigFile();
                if (gldConfig == null) {
                    setStatus(RuntimeConfigStatus.Error);
                    mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_FAILED_TO_PARSE_GLD_CONFIG_FILE_ERROR;
                    logError("doInBackground: " + mLastError.getDescription());
                    logEvent("Failed", localVersion);
                    return;
                }

                serverVersion = getServerVersion(gldConfig);
                if (serverVersion == null) {
                    setStatus(RuntimeConfigStatus.Error);
                    mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_GLD_CONFIG_FILE_MISSING_KEY_ERROR;
                    logError("doInBackground: get server version error: " +
                            mLastError.getDescription());
                    logEvent("Failed", localVersion);
                    return;
                }

                bundleLocation = readBundleLocation(gldConfig, null);
                if ((bundleLocation == null) || bundleLocation.isEmpty()) {
                    setStatus(RuntimeConfigStatus.Error);
                    mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_GLD_CONFIG_FILE_MISSING_KEY_ERROR;
                    logError("doInBackground: get bandle path error: " +
                            mLastError.getDescription());
                    logEvent("Failed", localVersion);
                    return;
                }
            }

            // Already running the latest version
            if (localVersion.compareTo(serverVersion) == 0) {
                Log.d(TAG, "doInBackground: current gld version is up to date (version:" + localVersion + ")");
                setStatus(RuntimeConfigStatus.Done);
                mLastError = PublishingSDKErrors.PSDK_NO_ERROR;
                logEvent("UpToDate", localVersion);
                return;
            }

            // The abort marker is consumed here, so a stale or finished abort is not seen again.
            String abortedVersion = readAndDeleteAbortFile();

            //complete installation following an abort
            if ((abortedVersion != null) && !abortedVersion.isEmpty()) {
                // When the server version matches the aborted bundle, the temp folder already
                // holds it unzipped, so it is swapped in without downloading, unless a new abort
                // arrived, in which case the marker is rewritten; a different version means the
                // leftover is stale and is removed.
                if (serverVersion.compareTo(abortedVersion) == 0) {
                    if (mStatus != RuntimeConfigStatus.Aborted) {
                        finalizeInstallation(serverVersion);
                        Log.d(TAG, "doInBackground: finalize the aborted installation of version version:" + serverVersion);
                        return;
                    } else {
                        saveAbortFile(serverVersion); // the bundle still waits in the tmp folder
                        mLastError = PublishingSDKErrors.PSDK_NO_ERROR;
                        logEvent("Abort", serverVersion);
                        Log.d(TAG, "doInBackground: finalize the aborted installation of version version:" + serverVersion + " was aborted");
                        return;
                    }
                } else {
                    mFileUtils.removeDir(mTmpBundleDir);
                }
            }

            Log.d(TAG, "doInBackground: local version:" + localVersion + ", server version: " + serverVersion + ", need to update from server");
            // Taking the lock keeps an Aborted status set by the timer; the download still
            // proceeds, and installBundle decides afterwards.
            synchronized (this) {
                if (mStatus != RuntimeConfigStatus.Aborted) {
                    setStatus(RuntimeConfigStatus.Downloading);
                }
            }

            if (mConnector.startDownload(bundleLocation, mBundleDir)) {
                if (!installBundle(bundleLocation, serverVersion)) {
                    setStatus(RuntimeConfigStatus.Error);
                    mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_FAILED_TO_UNZIP_BUNDLE_ERROR;
                    logError("doInBackground: get bandle path error: " +
                            mLastError.getDescription());
                    logEvent("Failed", localVersion);
                    return;
                }
            } else {
                setStatus(RuntimeConfigStatus.Error);
                mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_FAILED_TO_DOWNLOAD_BUNDLE_ERROR;
                logError("doInBackground: get bandle path error: " +
                        mLastError.getDescription());
                logEvent("Failed", localVersion);
                return;
            }

        } catch (Exception e) {
            // Any exception from the file, server or connector helpers ends the run in Error with
            // the unknown-error code.
            setStatus(RuntimeConfigStatus.Error);
            mLastError = PublishingSDKErrors.PSDK_RUNTIME_CONFIG_UKNOWN_ERROR;
            logError("doInBackground: " + mLastError.getDescription() + ", exception: " + e.getMessage());
            logEvent("Failed", localVersion);
            e.printStackTrace();
        } finally {
            // Runs on every exit, including early returns, so the timer is stopped when the run
            // ends.
            stopAbortTimer();
        }
    }

    @Override
    public int getDownloadPercentage() {
        // The connector's percentage is reported only while Downloading; any other status gives
        // -1.
        if (RuntimeConfigStatus.Downloading == mStatus) {
            return mConnector.getDownloadPercentage();
        }
        return -1;
    }

    @Override
    public PublishingSDKErrors getPSDKLastError() {
        return mLastError;
    }

    @Override
    public RuntimeConfigStatus getStatus() {
        return mStatus;
    }

    /**
     * Only the first call succeeds, and later calls return false without changes. For example,
     * cache dir "/c" and version "2" give "/c/ttpsdk/gld/2/" and "/c/ttpsdk/gld_tmp/2/".
     */
    protected boolean initialize(Connector conn, String store, PublishingSDKAppInfo appInfo, long updateTimeoutMS) {
        if (RuntimeConfigStatus.NotInitialized != mStatus) {
            return false;
        }

        mUpdateTimeout = updateTimeoutMS;
        mAppId = appInfo.getAppId();
        mAppVer = appInfo.getAppVer();
        mStore = store;
        mBundleDir = appInfo.getCacheDir() + "/ttpsdk/gld/" + appInfo.getAppVer() + '/';
        mTmpBundleDir = appInfo.getCacheDir() + "/ttpsdk/gld_tmp/" + appInfo.getAppVer() + '/';
        mConnector = conn;

        setStatus(RuntimeConfigStatus.Initialized);
        mLastError = PublishingSDKErrors.PSDK_NO_ERROR;

        // The file helper is created here, so no run can read or write files before initialize.
        mFileUtils = createPublishingSDKFileUtils();
        return true;
    }

    @Override
    public void onResume(AppLifeCycleResumeState state) {
        // Only a restart resume starts an update; other resume states just notify.
        if (state == AppLifeCycleResumeState.ALCRS_RESTART_APP) {
            runConfig();
        }

        // notify that the OnResume method has been completed
        synchronized (this) {
            // Wakes one thread waiting on this object for onResume to finish.
            notify();
        }
    }

    /**
     * Resolves a path inside the current bundle directory, returning null when no such file
     * exists.
     */
    @Override
    public String relativeToAbsolute(String relativeToGLD)
    {
        String fileName = mBundleDir + relativeToGLD;
        File f = new File(fileName);
        if (!f.exists()) {
            return null;
        }
        return fileName;
    }
}
