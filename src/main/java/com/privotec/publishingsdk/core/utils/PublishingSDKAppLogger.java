/*
 * Buffers SDK log lines in a cache file and uploads them as one JSON batch when the app pauses.
 * log filters each entry by level and by the stop and size flags, then schedules an append on a
 * single Timer thread. onPaused reads and deletes the file, turns each four-field line into a JSON
 * object, adds guid, version, store and app id, and posts the result. A 302 reply stops the logger
 * for good, a 200 reply lifts the size cap, and any other reply writes the batch back in front of
 * any lines logged in the meantime. The mLogFile string is the lock shared by the timer task and
 * onPaused.
 */
package com.privotec.publishingsdk.core.utils;

import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishingSDKAppLogger extends AppLifeCycleDelegate
{
	/**
	 * Sent as logger_version in every upload.
	 */
	public static final String PSDK_LOGGER_VERSION_KEY = "2";
	/**
	 * A message that itself contains ";" splits into more than four fields, and onPaused then
	 * drops that line.
	 */
	private static final String LOG_DELIMITER = ";";
	public static final String HTTP_CONNECTOR = "HttpConnector";
    public static final String APPS_FLYER     = "AppsFlyer";
    public static final String APPSHELF       = "Appshelf";
    public static final String RUNTIME_CONFIG = "RunTimeConfig";
    
    private static final String TAG = PublishingSDKAppLogger.class.getSimpleName();
    private PublishingSDKAppInfo mAppInfo = null;
    /**
     * A message is kept only when its type is at or below mLogLevel, so with the default None
     * every Error, Warning or Info call is dropped. The values also index mLogLevelStr.
     */
    public static final int None = 0;
    public static final int Error = 1;
    public static final int Warning = 2;
    public static final int Info = 3;
    
    String[] mLogLevelStr = {"None","Error","Warning","Info"};
	public int mLogLevel = None;
    /**
     * Checked before each append, so the file can grow past this limit by at most one line.
     */
    private static final long MAX_LOG_FILE_SIZE = 1000000;
    private boolean mStopLogger = false;
    /**
     * One random id per logger instance, sent with every upload from that instance.
     */
    private String mGuid = UUID.randomUUID().toString();
    private String mStore = null;

	public PublishingSDKAppLogger(String store,PublishingSDKAppInfo appInfo) {
		mAppInfo	= appInfo;
		mTimer = new Timer();
		// This string also serves as the lock object, so reassigning the field would break mutual
		// exclusion between the timer task and onPaused.
		mLogFile = mAppInfo.getCacheDir() + "/ttpsdk/PSDK.log";
    	// The literal 'Z' is correct only because the time zone is forced to UTC on the next line.
    	mDateFormat =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
    	mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mStore = store;
	}

	boolean mFileAtMaxSize = false;
    PublishingSDKFileUtils mFileUtils = new PublishingSDKFileUtils();
    String mLogFile;
    SimpleDateFormat mDateFormat;
    private Timer mTimer;

	public void log(final String component, final String msg, final int type) {
		// Filters on the caller's thread. mFileAtMaxSize is read here without the lock, so the
		// task checks it again.
		if (mStopLogger || mFileAtMaxSize || type > mLogLevel)
			return;

		// A Timer runs its tasks one at a time on its own thread, so a zero delay keeps calls in
		// order while moving file I/O off the caller.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() 
			{
			    synchronized (mLogFile)
                {
			    	if (mFileAtMaxSize)
						return;
			    	
			    	// Once set, all later appends are skipped until a successful upload in
			    	// onPaused clears the flag.
			    	mFileAtMaxSize = (mFileUtils.getFileSize(mLogFile) > MAX_LOG_FILE_SIZE);
			    	
			    	if (!mFileAtMaxSize)
			    	{
			    		// For example, log("HttpConnector", "timeout", Error) appends
			    		// "timeout;<UTC time>;Error;HttpConnector".
			    		mFileUtils.appendLine(mLogFile,
				    			String.format("%s%s%s%s%s%s%s", msg,LOG_DELIMITER,
	    						mDateFormat.format(new Date()),LOG_DELIMITER,
	    						mLogLevelStr[type],LOG_DELIMITER,
	    						component));
			    	}
                }
			}}, 0);
	}

	@Override
	public void onPaused() {
		if (mStopLogger) {
	    	Log.v(TAG,"logger was stopped");
	    	return;
	    }
		
        if (!mFileUtils.isFileExist(mLogFile)) {
            Log.d(TAG,"log file not exist");
            return;
        }

        String logStr = null;
        // Reading and deleting happen under the same lock, so an append from the timer goes into a
        // new file instead of being lost between the two steps.
        synchronized (mLogFile)
        {
        	logStr = mFileUtils.getStringFromFile(mLogFile);
        	if (logStr == null)
        		return; 
            
        	mFileUtils.removeFile(mLogFile);
        }
        
		String log[] = logStr.split("\n");
		if(log.length == 0) {
	        Log.d(TAG,"log file exist but empty");
	        return;
	    }

        String logParam = null;
        try {
        	JSONArray jsArray = new JSONArray();
	        for (String line : log) {
	        	String[] arg = line.split(LOG_DELIMITER);
	        	// Blank lines and lines whose message held the delimiter are skipped rather than
	        	// sent with shifted fields.
	        	if (arg.length != 4)
	        		continue;
	        	
	        	JSONObject obj = new JSONObject();
        		obj.put("message", arg[0]);
        		obj.put("time", arg[1]);
        		obj.put("priority", arg[2]);
        		obj.put("component", arg[3]);
        		jsArray.put(obj);
	        }
	        
	        JSONObject psdkLog = new JSONObject();
	        psdkLog.put("log",jsArray);
	        psdkLog.put("guid",mGuid);
	        psdkLog.put("logger_version",PSDK_LOGGER_VERSION_KEY);
	        psdkLog.put(ServiceManager.PSDK_VERSION_KEY,ServiceManager.PSDK_VERSION_VALUE);
	        psdkLog.put("store",mStore);
	        psdkLog.put("bundleId",mAppInfo.getAppId());
	        
	        logParam = psdkLog.toString();
        } catch (JSONException e) {
        	Log.e(TAG,"onPaused send log JSONException: "+e.getMessage());
        	return;
        }

        HttpConnector httpConn = new HttpConnector(null);
        int status = httpConn.postData("http://clientlogger.example/log/", logParam);
        switch (status) {
			case HttpURLConnection.HTTP_MOVED_TEMP:
		        Log.d(TAG, "onPaused server return 302, logger will stop sending requests");
				// Permanent for this instance, because both log and onPaused return early once the
				// flag is set.
				mStopLogger = true;
				break;

			case HttpURLConnection.HTTP_OK:
				// The file was already removed, so logging may start again.
				mFileAtMaxSize=false;
				break;

			default:
		        // On failure the batch is kept. If nothing new was logged, the batch is restored
		        // as it was; otherwise it is written before the newer lines so the file stays
		        // oldest first. The restored file may be over the cap, which the next log call
		        // detects.
		        synchronized (mLogFile)
		        {
			        if (!mFileUtils.isFileExist(mLogFile))
			        	mFileUtils.appendLine(mLogFile,logStr);
			        else
			        {
			        	String curLogs = mFileUtils.getStringFromFile(mLogFile);
			        	mFileUtils.removeFile(mLogFile);
			        	mFileUtils.appendLine(mLogFile,logStr);
			        	mFileUtils.appendLine(mLogFile,curLogs);
			        }
		        }
				break;
		}
	}
}
