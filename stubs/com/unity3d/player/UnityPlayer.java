// Stand-in for the Unity engine's UnityPlayer (the host program that loads this plug-in): only the
// members the plug-in calls. Unity's own message passing to scripts is not rebuilt; a message is
// written to the log instead.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    // Set by the host's launch activity; the plug-in works on it.
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String argument) {
        Log.i(TAG, gameObject + "." + methodName + "(" + argument + ")");
    }
}
