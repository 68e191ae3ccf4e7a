/*
 * Forwards app shelf events to a Unity game object by calling UnityPlayer.UnitySendMessage through
 * reflection, so this class still loads where no Unity player class exists. In that case messages
 * are only logged. Each constructor looks the method up again and keeps it in a static field
 * shared by all instances.
 */
package com.privotec.publishingsdk.monetization.unity;

import android.util.Log;

import com.privotec.publishingsdk.services.AppshelfDelegate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityAppShelfDelegate extends AppshelfDelegate {
	private static final String TAG = "UnityAppShelfDelegate";
	/**
	 * Null until a lookup succeeds, and a failed lookup leaves any earlier value in place.
	 */
	private static Method _unitySendMsgRefMethod = null;
	private String _unityGameObjectListnerName = "PsdkEventSystem";

	public UnityAppShelfDelegate( ) {
		super();
		initiateUnityPlayerClassByReflection();
	}

	public UnityAppShelfDelegate( String _unityGameObjectListnerName ) {
		super();
		// A null or empty name keeps the default "PsdkEventSystem".
		if ( _unityGameObjectListnerName != null && !_unityGameObjectListnerName.equals("") ) {
			this._unityGameObjectListnerName = _unityGameObjectListnerName;
		}
		initiateUnityPlayerClassByReflection();
	}

	private void initiateUnityPlayerClassByReflection() {
		try {
			Log.d(TAG , "UnityAppShelfDelegate::initiateUnityPlayerClassByReflection: getting com.unity3d.player.UnityPlayer" );
			Class<?> _unityPlayerClassRef = Class.forName("com.unity3d.player.UnityPlayer");
			if ( _unityPlayerClassRef != null ) {
				Log.d(TAG , "UnityAppShelfDelegate::initiateUnityPlayerClassByReflection: " + _unityPlayerClassRef.getName() );
				_unitySendMsgRefMethod = _unityPlayerClassRef.getMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class});
				if ( _unitySendMsgRefMethod == null ){
					Log.d(TAG , "UnityAppShelfDelegate::initiateUnityPlayerClassByReflection: null UnitySendMessage method");
				}
			}
		} catch (ClassNotFoundException e) {
			// Lookup failures are only logged, so a missing Unity player does not fail
			// construction.
			Log.d(TAG , "No UnityPlayerClass" + e.toString() );
		} catch (Exception e) {
			Log.d(TAG , "No UnityPlayerClass" + e.toString() );
		}
	}

	private void unitySendMessage(String gameObject , String methodName , String message ) {
		if ( _unitySendMsgRefMethod != null ) {
			try {
				Log.d(TAG , "_unitySendMsgRefMethod(" + gameObject + "," + methodName + "," + message + ")" );
				// The receiver is null because UnitySendMessage is called as a static method. Its
				// arguments are the game object, the method name and the message.
				_unitySendMsgRefMethod.invoke(null, gameObject , methodName , message );
			} catch (IllegalAccessException e) {
				// Reflection failures are printed and swallowed, so the callback returns normally.
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG , "UnityAppShelfDelegate::unitySendMessage null method");
		}
	}

	@Override
	public void onPlaySound(String startAnimationSound ) {
		Log.d(TAG , "UnityAppShelfDelegate::onPlaySound " + startAnimationSound );
		unitySendMessage( _unityGameObjectListnerName , "onPlaySound", startAnimationSound );
	}

	@Override
	public void onStartAnimationEnded() {
		Log.d(TAG , "UnityAppShelfDelegate::onStartAnimationEnded");
		// An empty string is sent because this event carries no payload.
		unitySendMessage( _unityGameObjectListnerName , "onStartAnimationEnded", "" );
	}
}
