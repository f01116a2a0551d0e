/*
 * Stand-in for the Unity engine's UnityPlayer, which only a Unity build has. It keeps the current
 * activity, and prints and keeps each message sent to the scene, so a run shows what the scene gets.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    public static final List<String> messages = new ArrayList<>();

    /**
     * Unlike Unity, no GameObject method is invoked; the message is only printed and recorded.
     */
    public static void UnitySendMessage(String gameObject, String method, String text) {
        String message = gameObject + "." + method + ": " + text;
        System.out.println("UnitySendMessage " + message);
        messages.add(message);
    }
}
