/*
 * Stand-in for Unity's player, which loads this plug-in in the game. Only the members the plug-in uses:
 * the current activity, and UnitySendMessage, which logs each message under the tag "UnityPlayer".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
