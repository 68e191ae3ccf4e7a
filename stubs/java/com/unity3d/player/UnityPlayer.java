package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Unity's player (the host engine when the publishing SDK runs inside a Unity game).
 * The SDK's Unity delegates find it by name and send it their events; it prints and keeps what it is sent.
 */
public class UnityPlayer {
    public static final List<String> sMessages = new CopyOnWriteArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("UnityPlayer: " + line);
        sMessages.add(line);
    }
}
