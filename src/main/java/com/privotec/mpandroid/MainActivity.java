/*
 * Hosts the game's native engine inside an Android activity and wires it to the platform and the
 * publishing SDK services. When the class loads, its native libraries are loaded; onCreate then
 * loads any extra libMG_ libraries, injects the service fields, hands each service this activity
 * and registers a watcher on the auto-rotate setting. The ad layout and SDK start-up run only once
 * per instance, from the first window focus change or at once when the activity is recreated after
 * a saved state. The lifecycle callbacks then forward start, stop, pause, resume and destroy to
 * the SDK lifecycle manager and other services, and the foreground flag they keep backs
 * isAppInBackGround.
 */
package com.privotec.mpandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.inject.Inject;
import com.privotec.mobile.acs.services.ActionUtilsWrapperJni;
import com.privotec.mobile.acs.services.AnalyticsService;
import com.privotec.mobile.acs.services.AppLauncherService;
import com.privotec.mobile.acs.services.ApplicationService;
import com.privotec.mobile.acs.services.ConfigurationService;
import com.privotec.mobile.acs.services.CopaHelper;
import com.privotec.mobile.acs.services.EmailComposerService;
import com.privotec.mobile.acs.services.KeyValueStorage;
import com.privotec.mobile.acs.services.LanguageService;
import com.privotec.mobile.acs.services.LocalNotificationCallback;
import com.privotec.mobile.acs.services.LocalNotificationService;
import com.privotec.mobile.acs.services.NotificationService;
import com.privotec.mobile.acs.services.ProgressDialogService;
import com.privotec.mobile.acs.services.S3Service;
import com.privotec.mobile.acs.services.TakeScreenShotInterface;
import com.privotec.mobile.acs.services.VideoPlayerService;
import com.privotec.mobile.acs.services.WebViewService;
import com.privotec.mobile.acs.services.XmlService;
import com.privotec.mobile.acs.services.YouTubeServiceBridge;
import com.privotec.mobile.acs.services.di.DI;
import com.privotec.mobile.services.AppRewardedAdsDelegate;
import com.privotec.mobile.services.AudioManagerService;
import com.privotec.mobile.services.AudioRecorder;
import com.privotec.mobile.services.CameraService;
import com.privotec.mobile.services.ChartboostServiceImpl;
import com.privotec.mobile.services.LocalNotificationReceiver;
import com.privotec.mobile.services.PSDKBannersServiceDelegateJni;
import com.privotec.mobile.services.PSDKBannersServiceWrapper;
import com.privotec.mobile.services.PSDKServicesWrapperJni;
import com.privotec.mobile.services.SocialGameDelegateWrapper;
import com.privotec.mobile.services.StartupDelegateImpl;
import com.privotec.mobile.services.WebViewActivity;
import com.privotec.mobile.services.di.DIModule;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.BannersDelegate;
import com.privotec.publishingsdk.services.LocationMgrDelegate;
import com.privotec.publishingsdk.services.SocialGameService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class MainActivity extends Cocos2dxActivity {

    /**
     * Screen-size thresholds in whole inches used by getDeviceIdiom: below 6 is a phone, 6 or 7 a
     * mini tablet, 8 or more a tablet.
     */
    public static final int MINI_TABLET_INCHES = 8;
    public static final int PHONE_MAX_INCHES = 6;

    /**
     * Request code for the web view activity; onActivityResult matches it to tell webViewService
     * that the web view closed.
     */
    public static final int WEBVIEW_ACTIVITY_INTENT_REQUESTCODE = 0x0001;

    /**
     * Static, so it outlives the instance: onSaveInstanceState sets it, and the next onCreate
     * reads and clears it to build the ad layout at once instead of waiting for window focus.
     */
    private static boolean mActivityDestroyed = false;
    /**
     * Guards initRelativeLayout so the layout, the SDK start and the device-info event happen only
     * once per instance, even though focus changes call it repeatedly.
     */
    private boolean mAdsStarted = false;
    /**
     * Set true at the end of onResume and false at the start of onPause; isForeground and
     * isAppInBackGround read it.
     */
    private boolean mIsForeground = false;

    @Inject EmailComposerService mailService;
    @Inject AppLauncherService appLauncherService;
    @Inject CameraService cameraService;
    @Inject AudioRecorder audioRecorder;
    @Inject AudioManagerService audioManagerService;

    @Inject LocalNotificationService mLocalNotificationService;
    @Inject ProgressDialogService mProgressDialog;
    @Inject YouTubeServiceBridge mYouTubeBridge; 
    @Inject ConfigurationService configurationService;
    @Inject KeyValueStorage mKeyValueStorage;
    @Inject PSDKBannersServiceWrapper mBannerService;
    @Inject NotificationService notificationService;
    @Inject WebViewService webViewService;
    @Inject LanguageService languageService;
    @Inject S3Service s3Service; 
    @Inject AnalyticsService analyticsService; 
    @Inject ChartboostServiceImpl mChartboostService;
    @Inject ApplicationService applicationService;
    @Inject VideoPlayerService videoPlayerService;
    
    /**
     * Set by initPSDK; stays null until then, so onStart and onStop skip the social game
     * connection before the SDK has started.
     */
    private static ServiceManager sm;
    
    // listener to detect changes of lock screen rotation state
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            setOrientation();
        }
    };
    
	static {
		// Runs once when the class is initialized, loading these native libraries in this fixed
		// order before any instance is created.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("box2d");
		System.loadLibrary("cocos2d");
		System.loadLibrary("lua");
		System.loadLibrary("acs");
		System.loadLibrary("game");
	}

	PSDKBannersServiceDelegateJni mBannerServiceDelegate;
	private AppLifeCycleMgr mAppLifeCycleMgr;
	
	/**
	 * Buckets the truncated diagonal from getScreenInches, e.g. 5 gives the phone value, 6 or 7
	 * the mini tablet value and 10 the tablet value; used only for the device-info analytics
	 * event.
	 */
	private String getDeviceIdiom(){
		String deviceIdiom;
		int inches = getScreenInches();
		if (inches < PHONE_MAX_INCHES){ 
			deviceIdiom = AnalyticsService.FLURRY_VALUE_DEVICE_IDIOM_PHONE;
		} else if (inches < MINI_TABLET_INCHES){
			deviceIdiom = AnalyticsService.FLURRY_VALUE_DEVICE_IDIOM_MINI_TABLET;
		} else {
			deviceIdiom = AnalyticsService.FLURRY_VALUE_DEVICE_IDIOM_TABLET;
		}
		
		return deviceIdiom;
	}
	
	/**
	 * Diagonal from pixel size divided by physical dpi on each axis: 1080x1920 at 420 dpi gives
	 * 2.571 and 4.571 inches, squares 6.61 and 20.90, root 5.245, returned as 5 because the cast
	 * truncates.
	 */
	private  int getScreenInches() {
	    DisplayMetrics dm = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	    windowManager.getDefaultDisplay().getMetrics(dm);
	    double x = Math.pow(dm.widthPixels/dm.xdpi,2);
	    double y = Math.pow(dm.heightPixels/dm.ydpi,2);
	    double screenInches = Math.sqrt(x+y);

	    return (int)screenInches;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes 2 here, while onCreate passes 1 for the launch intent, so the callback can tell
		// the two delivery paths apart.
		handleNotification(intent, 2);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	
        super.onCreate(savedInstanceState);
        // Runs before injection, so the extra native libraries are already loaded when any service
        // is set up.
        loadMiniGames();
        //inject dependencies
        try{
        	// Injection must come before the setMainActivity calls below, which all go through
        	// injected fields; a failure here is only logged when LOG_ENABLE is set.
        	DI.createInjector(new DIModule(getApplicationContext())).injectMembers(this);
        }
        catch(Exception e){
        	if (LOG_ENABLE)
        		System.out.println("MainActivity - Injector failed.");
        }
        appLauncherService.setMainActivity(this);
        mailService.setMainActivity(this);
        
        cameraService.setMainActivity(this);
        audioRecorder.setMainActivity(this);
		audioManagerService.setMainActivity(this);
        webViewService.setMainActivity(this);
        webViewService.setWebViewActivityClass(WebViewActivity.class);

		mLocalNotificationService.setMainActivity(this);	
		mLocalNotificationService.setLocalNotificationReceiverClass(LocalNotificationReceiver.class);
		LocalNotificationReceiver.setMainActivity(this);
		XmlService.setMainActivity(this);
		mKeyValueStorage.setMainActivity(this);
		configurationService.setMainActivity(this);
		mUtilsService.setMainActivity(this);
    	mRepositoryService.setMainActivity(this);
    	mYouTubeBridge.setActivity(this);
    	s3Service.setMainActivity(this);
    	
    	// Static resource ids that ProgressDialogService reads; they are set before initService is
    	// called at the end of onCreate.
    	ProgressDialogService.TransparentProgressDialog = R.style.TransparentProgressDialog;
    	ProgressDialogService.progress_dialog = R.layout.progress_dialog;
    	
    	configurationService.setHandler(mHandler);
        
    	mailService.setScreenShotInterface(mGLSurfaceView.getRenderer());
        
        // Makes the hardware volume keys adjust the music stream while this activity is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC); 
        
        mChartboostService.initialized(this, configurationService.get("chartboostId"), configurationService.get("chartboostSignature"));
        // Applies the orientation once now; the observer registered next reapplies it whenever the
        // auto-rotate system setting changes, and the true flag also reports changes to descendant
        // URIs.
        setOrientation();
        getContentResolver().registerContentObserver(
				Settings.System.getUriFor (Settings.System.ACCELEROMETER_ROTATION),
						true, rotationObserver);
        
        //init generator
        initInterstitialAdGeneratorService();
        
        // A true flag means the previous instance saved its state, so this new one starts the ads
        // and SDK now and clears the flag so later creations wait for focus as usual.
        if(mActivityDestroyed)
        {
        	mActivityDestroyed = false;
        	initRelativeLayout();
        	handleAds();
        }
        
        handleNotification(getIntent(), 1);
        mProgressDialog.initService(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks that the activity may be recreated; read by the next onCreate.
		mActivityDestroyed = true;
	}
	@Override
	public void handleNotification(Intent intent, int notificationTime){
		if(intent != null){
			try{
			Bundle extras = intent.getExtras();
			if(extras != null){
				String notificationId = extras.getString("notification_id");
				if(notificationId != null){
					String params = extras.getString("extra_params");
					String message = extras.getString("notification_message");
					new LocalNotificationCallback().notificationTapped(notificationId, message, params, notificationTime);
				}
			}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mChartboostService.onStart();
		// Closes any web view left open each time the activity becomes visible again.
		webViewService.closeWebView();
		if(sm != null){
			SocialGameService socialGameService = sm.getSocialGameService();
			if(socialGameService != null){
				socialGameService.connect();
			}
		}
	}
	@Override
	protected boolean isAppInBackGround(){
		if(this == null){
			return true;
		}
		// Background is simply the inverse of the flag kept by onResume and onPause.
		return !isForeground();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    mChartboostService.onStop();
	    if(sm != null){
			SocialGameService socialGameService = sm.getSocialGameService();
			if(socialGameService != null){
				socialGameService.disConnect();
			}
		}
	    if(mAppLifeCycleMgr != null){
				mAppLifeCycleMgr.onStop();
	    }
	}
	/**
	 * Must run after mRelativeLayout exists, since that layout is handed to the SDK as the banner
	 * container; each of the four banner callbacks is forwarded unchanged to the native delegate.
	 */
	private void initBannerService() {
		mBannerServiceDelegate = new PSDKBannersServiceDelegateJni();
		
		ServiceManager.setBannersDelegateAndLayout(mRelativeLayout, new BannersDelegate() {
			
			@Override
			public void onBannerShown() {
				mBannerServiceDelegate.onBannerShown();		
			}
			
			@Override
			public void onBannerHidden() {
				mBannerServiceDelegate.onBannerHidden();	
			}
			
			@Override
			public void onBannerFailed() {
				mBannerServiceDelegate.onBannerFailed();	
				
			}
			
			@Override
			public void onBannerConfigurationUpdate() {
				mBannerServiceDelegate.onBannerConfigurationUpdate();		
			}
		});
		mBannerService.init(this);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode == MainActivity.WEBVIEW_ACTIVITY_INTENT_REQUESTCODE){
			webViewService.onWebViewClosed();
		}
		else if(requestCode == 1661 || requestCode == 1662 || requestCode == 1663){
			ServiceManager psds = ServiceManager.instance();
			if(psds != null){
				SocialGameService sgs = psds.getSocialGameService();
				if(sgs != null){
					sgs.onActivityResult(requestCode, resultCode, intent);
				}
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, intent);
	}
	private void initPSDKAppShelfService() {
		// A value of exactly "yes" skips all app shelf and location setup, so neither delegate
		// below is registered.
		String platformAppshelf = configurationService.get("usePlatformAppshelf");
		if (platformAppshelf != null && platformAppshelf.compareTo("yes") == 0) {
			return;
		}
		String appshelfExternalUrl = configurationService.get("appshelfLocations");
		// Format is comma-separated key=value pairs, e.g. "a=1,b=2" yields the map {a=1, b=2}.
		if(appshelfExternalUrl != null && appshelfExternalUrl.isEmpty() == false)
		{
			String[] parts = appshelfExternalUrl.split(",");
			Map<String, String> map = new HashMap<String,String>(parts.length);
			for(String curPart: parts)
			{
				String[] keyStr = curPart.split("=");
				map.put(keyStr[0], keyStr[1]);
			}
		}
		ServiceManager.setAppshelfDelegate(new AppshelfDelegate() {
			@Override
			public void onStartAnimationEnded() {
				new ActionUtilsWrapperJni().onAppshelfStartAnimationEnded();
			}
			
			@Override
			public void onPlaySound(String soundName) {
				Cocos2dxHelper.playEffectWithPitch(soundName, 1, 0, 1, 1);
				System.out.println("please play me: " + soundName);
			}
		});
		ServiceManager.setLocationMgrDelegate(new LocationMgrDelegate() {
			@Override
			public void onClosed(String location) {
				// Sets the engine state to 0 when the shelf was closed with the back button and to
				// 1 otherwise, before telling native code which location closed.
				if (ServiceManager.instance().getAppShelfService().isClosedByBackButton()) {
					Cocos2dxActivity.setState(0);
				} else {
					Cocos2dxActivity.setState(1);
				}
				new PSDKServicesWrapperJni().onAppShelfClose(location);
			}

			@Override
			public void onConfigurationLoaded() {
			}

			@Override
			public void onLocationFailed(String location, PublishingSDKErrors error) {
				new PSDKServicesWrapperJni().onLocationFailed(location);
			}

			@Override
			public void onLocationLoaded(String location) {
				new PSDKServicesWrapperJni().onLocationLoaded(location);
			}

			@Override
			public void onShown(String location) {
				new PSDKServicesWrapperJni().onAppShelfShown(location);
			}
		});

	}
	/**
	 * Delegates are all registered before ServiceManager.start, so the SDK has them from its first
	 * callback; the rewarded ads delegate is added only when the ads config has at least one
	 * entry.
	 */
	private void initPSDK(){
		
		initPSDKAppShelfService();
		initBannerService();
		Map<String, String> ads = configurationService.getAdsConfig();
		if (ads != null && !ads.isEmpty()) 
			ServiceManager.setRewardedAdsDelegate(new AppRewardedAdsDelegate(this));
		
		ServiceManager.setSocialGameDelegate(new SocialGameDelegateWrapper());
		
		ServiceManager serviceManager = ServiceManager.start(this, new StartupDelegateImpl(this), languageService.getPreferredLanguage());
		sm = serviceManager;
		String  psdkLogLevel;
		// A level that is not an integer is ignored and the SDK keeps its own log level.
		if( (psdkLogLevel = configurationService.get("psdkLogLevel")) != null && psdkLogLevel.isEmpty() == false){
			try{
				serviceManager.setLogLevel(Integer.parseInt(psdkLogLevel));
			}
			catch(NumberFormatException nfe){
			}
		}
		mAppLifeCycleMgr = serviceManager.getAppLifeCycleMgr();
		// The restart pause is configured in minutes but passed on in seconds: the default 60*60
		// is 3600, and a value of "2.5" becomes 150.
		String  pauseMinutesBeforeRestart = configurationService.get("pauseMinutesBeforeRestart");
		float pauseMinutesBeforeRestartFloat = 60*60;
		if(pauseMinutesBeforeRestart!=null && pauseMinutesBeforeRestart.isEmpty() == false){
			pauseMinutesBeforeRestartFloat = Float.parseFloat(pauseMinutesBeforeRestart);
			pauseMinutesBeforeRestartFloat *= 60;
		}
		String pauseSecondsBeforeNewSession = configurationService.get("pauseSecondsBeforeNewSession");
		// Defaults to 300 seconds; values are truncated by the long cast, so "45.7" becomes 45.
		float pauseSecondsBeforeNewSessionFloat = 60*5;
		if(pauseSecondsBeforeNewSession != null && pauseSecondsBeforeNewSession.isEmpty() == false){
			pauseSecondsBeforeNewSessionFloat = Float.parseFloat(pauseSecondsBeforeNewSession);
		}
		mAppLifeCycleMgr.setConfigParams((long) pauseSecondsBeforeNewSessionFloat, (long) pauseMinutesBeforeRestartFloat);
		// Resumes the lifecycle manager right after it is configured, because the onResume call in
		// the activity ran before this manager existed.
		mAppLifeCycleMgr.onResume();
	}
	
	/**
	 * Adds a full-size RelativeLayout over the engine's frame layout, gives it to the video
	 * bridge, starts the SDK, logs device idiom, model and system version, then lets the
	 * superclass start its ads.
	 */
	private void initRelativeLayout() {
		if(!mAdsStarted){
			mAdsStarted = true;
			mRelativeLayout = new RelativeLayout(this);	
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
			mRelativeLayout.setLayoutParams(params);
			mFramelayout.addView(mRelativeLayout);
			mYouTubeBridge.setRelativeLayout(mRelativeLayout);
			initPSDK();
			analyticsService.logEventWithParam3(AnalyticsService.FLURRY_EVENT_DEVICE_INFO, AnalyticsService.FLURRY_PARAM_DEVICE_IDIOM, getDeviceIdiom(), AnalyticsService.FLURRY_PARAM_DEVICE_MODEL, Build.MODEL, AnalyticsService.FLURRY_PARAM_DEVICE_SYSTEM_VERSION, Build.VERSION.RELEASE, false);	
			new CopaHelper().writeAnalitics();
			super.initAds();
		}
	}
	
	private void loadMiniGames(){
		// Scans the app's native library folder and loads every regular file whose name starts
		// with "libMG_", in whatever order listFiles returns them.
		String path = getContext().getApplicationInfo().dataDir + "/lib";
		File libFolder = new File(path);
		if(libFolder.isDirectory()){
			File[] files = new File(path).listFiles();
			for(File file: files){
				if(file.isFile() && file.getName().startsWith("libMG_"))
					System.load(file.getAbsolutePath());
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		// Pairs with the registration in onCreate so the settings watcher stops calling
		// setOrientation on a destroyed activity.
		getContentResolver().unregisterContentObserver(rotationObserver);
		
		if(mAppLifeCycleMgr != null)
			mAppLifeCycleMgr.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mAppLifeCycleMgr != null)
			mAppLifeCycleMgr.onResume();
		
		// Forwards the resume to the interstitial ad generator every time, unlike the lifecycle
		// manager, which is skipped until initPSDK has run.
		mInterstitialAdGeneratorService.onResume();
		
		mIsForeground = true;
		if(mYouTubeBridge != null){
			mYouTubeBridge.reloadYouTubeUrl();
		}
			
	}
	
	@Override
	protected void onPause() {
		// Cleared before the superclass pauses, so anything that runs during super.onPause already
		// sees the activity as in the background.
		mIsForeground = false;
		if (mAppLifeCycleMgr != null)
			mAppLifeCycleMgr.onPaused();
		
		super.onPause();
	}
	
	public void displayMuteAlert(final String title, final String message, final String ok, final String cancel, final String dontShowAgain) {
		// Builds the dialog on the UI thread, so any thread may call this; a failure while
		// building it is printed and the dialog is skipped.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String buttonStr = null;
							switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								buttonStr = AnalyticsService.FLURRY_VALUE_MUTE_ALERT_BUTTON_OK;
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								// The negative button is labelled with the dontShowAgain text;
								// choosing it stores "show_mute_alert" as "0" and saves at once,
								// and only the two buttons are logged to analytics.
								buttonStr = AnalyticsService.FLURRY_VALUE_MUTE_ALERT_BUTTON_DONT_SHOW_AGAIN;
								userDataService.put("show_mute_alert", "0");
								userDataService.save();
								break;
							default:
								break;
							}
							if (buttonStr != null)
								analyticsService.logEventWithParam(AnalyticsService.FLURRY_EVENT_MUTE_ALERT, AnalyticsService.FLURRY_PARAM_MUTE_ALERT_BUTTON, buttonStr, false);
						}
					};
					new AlertDialog.Builder(MainActivity.this).setTitle(title).setMessage(message).setPositiveButton(ok, listener).setNegativeButton(dontShowAgain, listener).show();
				} catch (Exception e) {
					System.out.println("mainActivity - displayMuteAlert failed: " + e.getMessage());
				}
			}
		});
	}
	
	@Override
	public boolean isForeground(){
		return mIsForeground;
	}

	@Override
	public void onBackPressed() {
		// The back press reaches the superclass only when there is no ad service or its close
		// returns false, meaning no ad view was dismissed.
		if(mChartboostService == null || mChartboostService.close() == false)
			super.onBackPressed();
	}
	public RelativeLayout getRelativeLayout() {
		return mRelativeLayout;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Called on every focus gain and loss; mAdsStarted makes only the first call do the setup.
		initRelativeLayout();
	}
	
	@Override
	public void setOrientation() {	
		boolean isAutoRotateEnabled;
		// Auto-rotate counts as enabled only when the setting reads 1, and a missing setting
		// counts as 0.
		if( Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1){
			isAutoRotateEnabled = true;
		}
		else{
			isAutoRotateEnabled = false;
		}
		
		// Four outcomes: a landscape game follows the sensor between both landscape directions
		// when auto-rotate is on and is fixed to landscape otherwise; portrait games work the same
		// way with portrait.
		if(configurationService.isLandscapeOrientation()) {
			if (isAutoRotateEnabled)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else{
			if(isAutoRotateEnabled)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			else
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Blocks the caller until the renderer reports a GL context; it returns at once if one exists,
	 * otherwise it waits once on the renderer's monitor for a notify, and an interruption is only
	 * logged.
	 */
	public void waitForSurfaceCreation(){
		TakeScreenShotInterface screenShotInterface = mGLSurfaceView.getRenderer();
		synchronized (screenShotInterface) {
			if(screenShotInterface.getGL() == null){
				try {
					screenShotInterface.wait();
				} catch (InterruptedException e) {
					if(LOG_ENABLE)
						System.out.println("waitForSurfaceCreation failed to wait, InterruptedException: " + e.getMessage());
				}
			}
			
		}
	}
  
}
