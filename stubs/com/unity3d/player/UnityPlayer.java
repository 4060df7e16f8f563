/*
 * Stand-in for the Unity engine's player class (the engine is not rebuilt here). It holds the
 * current activity and, in place of the engine's C# side, writes each message sent to Unity to
 * android.util.Log under the tag "Unity", so a run shows what reached Unity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String LOG_TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(LOG_TAG, gameObject + "." + method + "(" + message + ")");
    }
}
