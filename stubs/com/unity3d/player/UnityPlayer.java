// Plain stand-in for the Unity engine's UnityPlayer in this project: it holds the current activity and
// prints each message sent to the game, one line each, as Unity would receive it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("UnitySendMessage " + obj + "." + method + "(" + msg + ")");
    }
}
