/*
 * Implements StartupDelegate by passing its two lifecycle callbacks on to the UnityPlayer runtime.
 * The constructor resolves the static UnitySendMessage method by reflection into a static field.
 * Each callback then sends the method name that matches it to the "PsdkEventSystem" game object.
 * When the player class is absent, the callbacks only write a log line.
 */
package com.privotec.publishingsdk.core.unity;

import android.util.Log;

import com.privotec.publishingsdk.core.StartupDelegate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityStartupDelegate implements StartupDelegate {

	private static final String TAG = "UnityStartupDelegate";
	private String     _unityGameObjectListnerName  = "PsdkEventSystem";
	/**
	 * Shared by all instances and reassigned by each constructor; while it is null, messages are
	 * logged and not sent.
	 */
	private static Method 		_unitySendMsgRefMethod = null;
	
	public UnityStartupDelegate() 
	{
		// Check if we are in Unity :) 
		initiateUnityPlayerClassByReflection();
	}
	 
	private void initiateUnityPlayerClassByReflection ()
	{
		
		try
		{
			Class<?> c;
			Log.d(TAG, TAG + "::initiateUnityPlayerClassByReflection: getting com.unity3d.player.UnityPlayer");
			if( (c = Class.forName("com.unity3d.player.UnityPlayer")) != null)
			{
				Log.d(TAG, "PsdkAnalyticsListnerService::initiateUnityPlayerClassByReflection: " + c.getName());
				 
				// If the class or method is missing, an exception is thrown and handled by the
				// catch blocks, and the field is left unchanged.
				_unitySendMsgRefMethod = c.getMethod("UnitySendMessage", String.class, String.class, String.class);
				
				if (_unitySendMsgRefMethod == null)
				{
					Log.d(TAG, TAG + "::initiateUnityPlayerClassByReflection: null UnitySendMessage method");
				}
			}
		}
		catch (ClassNotFoundException ex) {
			// Log exception
			Log.d(TAG, "No UnityPlayerClass" + ex.toString());
        }
		catch (Exception e) {
			Log.d(TAG, "No UnityPlayerClass" + e.toString());
		}
	}
	
	private void unitySendMessage(String listnerName, String eventName, String args)
	{
		if (_unitySendMsgRefMethod != null)
		{
			try 
			{
				 Log.d(TAG, "_unitySendMsgRefMethod(" + listnerName + "," + eventName + "," + args + ")");
				// The first argument is null because the method is static; the three strings are
				// the target object, the method name and the payload.
				_unitySendMsgRefMethod.invoke(null, listnerName, eventName, args);
			} 
			catch (IllegalAccessException e) {
				e.printStackTrace();
			} 
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			} 
			catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		else
		{
			Log.d(TAG, TAG + "::unitySendMessage null method");
		}
	}

	@Override
	public void onConfigurationReady()
	{
		// The payload is empty because the signature requires three strings and this notification
		// carries no data.
		unitySendMessage(_unityGameObjectListnerName, "OnConfigurationReady", "");
	}

	@Override
	public void onPSDKReady()
	{
		unitySendMessage(_unityGameObjectListnerName, "OnPSDKReady", "");
	}


}
