package com.jalvevel.aresvirus;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The activity that the Unity export gives the app: it creates the player and shows it.
 */
public class UnityPlayerActivity extends Activity
{
	protected UnityPlayer		mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mUnityPlayer	=	new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}
}
