// Stand-in for the Unity engine, which is not rebuilt: only what MainActivity uses.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	// The engine would call the method on the scene's GameObject; the stand-in only logs it.
	public static void UnitySendMessage(String gameObject, String method, String param) {
		Log.d("Unity", "UnitySendMessage " + gameObject + " " + method + " " + param);
	}
}
