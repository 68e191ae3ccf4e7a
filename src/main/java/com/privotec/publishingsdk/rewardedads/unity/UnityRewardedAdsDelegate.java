/*
 * Forwards rewarded-ad lifecycle callbacks to a Unity scene by calling
 * UnityPlayer.UnitySendMessage through reflection, so the class loads and runs even when the Unity
 * player is not present. The constructor looks up the static method once and caches it in a static
 * field. Each callback then sends a fixed method name, with an empty parameter, to one receiving
 * game object. When the lookup fails, every send only logs.
 */
package com.privotec.publishingsdk.rewardedads.unity;

import android.util.Log;

import com.privotec.publishingsdk.services.RewardedAdsDelegate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityRewardedAdsDelegate implements RewardedAdsDelegate {

    private static final String TAG = "UnityRewardedAdsDelegate";

    /**
     * Name of the Unity game object that receives every message; all six callbacks target it.
     */
    private String _unityGameObjectListnerName = "PsdkEventSystem";

    public UnityRewardedAdsDelegate() {
        // Runs on every construction and overwrites the shared static reference, so the last
        // lookup applies to all instances.
        initiateUnityPlayerClassByReflection();
    }

    /**
     * Static, so it is shared by every instance; stays null when the Unity player class or its
     * method cannot be found.
     */
    private static Method _unitySendMsgRefMethod = null;
    private void initiateUnityPlayerClassByReflection(){
        try {
            Log.d(TAG, "initiateUnityPlayerClassByReflection: getting com.unity3d.player.UnityPlayer");
            Class unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            if(null != unityPlayerClass) {
                Log.d(TAG, "initiateUnityPlayerClassByReflection: " + unityPlayerClass.getName());
                // The three String.class arguments match UnitySendMessage's game object, method
                // name and string parameter.
                _unitySendMsgRefMethod = unityPlayerClass.getMethod("UnitySendMessage",String.class,String.class,String.class);
                if(null == _unitySendMsgRefMethod){
                    Log.d(TAG, "initiateUnityPlayerClassByReflection: null UnitySendMessage method");
                }
            }
        } catch (ClassNotFoundException e) {
            // Both failure paths only log and leave the method reference null, so construction
            // never throws.
            Log.d(TAG, "No UnityPlayerClass"+e.toString());
        }catch (Exception e){
            Log.d(TAG, "No UnityPlayerClass"+e.toString());
        }
    }

    private void unitySendMessage(String gameObject, String method, String param){
        if(null != _unitySendMsgRefMethod) {
            try {
                Log.d(TAG, "_unitySendMsgRefMethod("+gameObject+","+method+","+param+")");
                // The receiver is null because the target method is static; an exception thrown
                // inside Unity arrives wrapped in InvocationTargetException and is only printed.
                _unitySendMsgRefMethod.invoke(null, gameObject, method, param);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "UnityAnalyticsDelegate::unitySendMessage null method");
        }
    }


    @Override
    public void adWillShow() {
        // Every callback sends an empty string as the parameter, so the Unity side receives only
        // the event name.
        unitySendMessage(_unityGameObjectListnerName, "OnRewardedAdWillShow", "");
    }

    @Override
    public void adDidClose() {
        unitySendMessage(_unityGameObjectListnerName, "OnRewardedAdDidClose", "");
    }

    @Override
    public void adIsReady() {
        unitySendMessage(_unityGameObjectListnerName, "OnRewardedAdIsReady", "");
    }

    @Override
    public void adIsNotReady() {
        unitySendMessage(_unityGameObjectListnerName, "OnRewardedAdIsNotReady", "");
    }

    @Override
    public void adShouldReward() {
        unitySendMessage(_unityGameObjectListnerName, "OnRewardedAdShouldReward", "");
    }

    @Override
    public void adShouldNotReward() {
        unitySendMessage(_unityGameObjectListnerName, "OnRewardedAdShouldNotReward", "");
    }
}
