/*
 * Passes location manager callbacks (closed, configuration loaded, failed, loaded, shown) to the
 * Unity game object "PsdkEventSystem". It calls UnityPlayer.UnitySendMessage, found by reflection,
 * with capitalised names such as OnClosed and OnShown. Without the Unity player class, each
 * callback only logs. The reflected method sits in a static field that each constructor looks up
 * again.
 */
package com.privotec.publishingsdk.monetization.unity;

import android.util.Log;

import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityLocationMgrDelegate implements LocationMgrDelegate {
	private static final String TAG = "UnityLocationMgrDelegate";
	private String _unityGameObjectListnerName = "PsdkEventSystem";
	/**
	 * Shared by all instances. It stays null, and sending is skipped, until a lookup succeeds.
	 */
	private static Method _unitySendMsgRefMethod = null;

	public UnityLocationMgrDelegate( ) {
		super();
		initiateUnityPlayerClassByReflection();
	}

	private void initiateUnityPlayerClassByReflection() {
		try {
			Log.d(TAG , "UnityLocationMgrDelegate::initiateUnityPlayerClassByReflection: getting com.unity3d.player.UnityPlayer" );
			// Any failure here is caught below and logged, leaving the static method as it was.
			Class<?> _unityPlayerClassRef = Class.forName("com.unity3d.player.UnityPlayer");
			if ( _unityPlayerClassRef != null ) {
				Log.d(TAG , "UnityLocationMgrDelegate::initiateUnityPlayerClassByReflection: " + _unityPlayerClassRef.getName() );
				_unitySendMsgRefMethod = _unityPlayerClassRef.getMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class});
				if ( _unitySendMsgRefMethod == null ){
					Log.d(TAG , "UnityLocationMgrDelegate::initiateUnityPlayerClassByReflection: null UnitySendMessage method");
				}
			}
		} catch (ClassNotFoundException e) {
			Log.d(TAG , "No UnityPlayerClass" + e.toString() );
		} catch (Exception e) {
			Log.d(TAG , "No UnityPlayerClass" + e.toString() );
		}
	}

	private void unitySendMessage(String gameObject , String methodName , String message ) {
		if ( _unitySendMsgRefMethod != null ) {
			try {
				Log.d(TAG , "_unitySendMsgRefMethod(" + gameObject + "," + methodName + "," + message + ")" );
				// The receiver is null because UnitySendMessage is static.
				_unitySendMsgRefMethod.invoke(null, gameObject , methodName , message );
			} catch (IllegalAccessException e) {
				// Invocation failures are printed, not rethrown to the caller of the callback.
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG , "UnityLocationMgrDelegate::unitySendMessage null method");
		}
	}

	@Override
	public void onClosed(String location) {
		Log.d(TAG , "UnityLocationMgrDelegate::onClosed " + location );
		unitySendMessage( _unityGameObjectListnerName , "OnClosed", location );
	}

	@Override
	public void onConfigurationLoaded() {
		Log.d(TAG , "UnityLocationMgrDelegate::onConfigurationLoaded " );
		// An empty message is sent because this event has no location.
		unitySendMessage( _unityGameObjectListnerName , "OnConfigurationLoaded", "" );
	}

	@Override
	public void onLocationFailed(String location , PublishingSDKErrors psdkError) {
		// Two values go into a JSON-shaped string, so location "interstitial" gives {
		// "location":"interstitial", "psdkError":"<psdkError.toString()>"}. psdkError must be
		// non-null, because its toString is called.
		String msgModel = "{ \"location\":\"%s\", \"psdkError\":\"%s\"}";
		String returnMsg = String.format( msgModel , location , psdkError.toString() );
		Log.d(TAG , "UnityLocationMgrDelegate::onLocationFailed " + location );
		unitySendMessage( _unityGameObjectListnerName , "OnLocationFailed", returnMsg );
	}

	@Override
	public void onLocationLoaded(String location) {
		Log.d(TAG , "UnityLocationMgrDelegate::onLocationLoaded " + location );
		unitySendMessage( _unityGameObjectListnerName , "OnLocationLoaded", location );
	}

	@Override
	public void onShown( String location ) {
		Log.d(TAG , "UnityLocationMgrDelegate::onShown " + location );
		unitySendMessage( _unityGameObjectListnerName , "OnShown", location );	}
}
