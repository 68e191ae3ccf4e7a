package org.cocos2dx.lib;

/**
 * Stand-in for cocos2d-x's Cocos2dxHelper (the engine's sound calls). No audio here: it prints
 * the sound effect it is asked to play.
 */
public class Cocos2dxHelper {

    public static void playEffectWithPitch(String path, float pitch, float pan, float gain, int loop) {
        System.out.println("Cocos2dxHelper.playEffectWithPitch " + path + " pitch " + pitch + " pan " + pan + " gain " + gain + " loop " + loop);
    }
}
