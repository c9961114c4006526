// Stand-in for the Unity player's UnityPlayer (a host program, not rebuilt here): it only logs
// the messages that the app sends to Unity.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("UnityPlayer", object + "." + method + "(" + message + ")");
	}
}
