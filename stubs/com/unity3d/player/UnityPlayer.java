/*
 * Plain stand-in for the Unity engine's player, which is not rebuilt here. It is a View that the
 * activity shows, and it hands every message meant for the game's scripts to the log (tag "Unity").
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View
{
	public static Activity	currentActivity;

	public UnityPlayer(Activity activity)
	{
		super(activity);
		currentActivity	=	activity;
	}

	public static void UnitySendMessage(String szObject, String szMethod, String szMessage)
	{
		Log.i("Unity", szObject + "." + szMethod + ": " + szMessage);
	}
}
