/*
 * Plain stand-in for the Xiaomi game-center SDK, a sign-in and billing service that is not rebuilt
 * here. Sign-in makes a local account, payment always answers unpaid, and exit answers the player's
 * confirmed exit (10001). What the game tells it is logged under the tag "MiCommplatform".
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform
{
	private static final String		TAG				= "MiCommplatform";
	private static MiCommplatform	sInstance		= null;

	private MiAccountInfo			mAccountInfo	= null;
	private int						mPayCode		= -1;		// unpaid

	public static synchronized MiCommplatform getInstance()
	{
		if (sInstance == null)
		{
			sInstance	=	new MiCommplatform();
		}
		return sInstance;
	}

	public void onUserAgreed(Activity activity)
	{
		Log.i(TAG, "onUserAgreed");
	}

	public void onMainActivityDestory()
	{
		Log.i(TAG, "onMainActivityDestory");
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener)
	{
		if (mAccountInfo == null)
		{
			String uid	=	String.valueOf(UUID.randomUUID().getMostSignificantBits() >>> 1);
			mAccountInfo	=	new MiAccountInfo(uid, UUID.randomUUID().toString(), "");
		}
		listener.finishLoginProcess(0, mAccountInfo);
	}

	public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener)
	{
		listener.finishPayProcess(mPayCode);
	}

	public void miAppExit(Activity activity, OnExitListner listener)
	{
		listener.onExit(10001);
	}

	public MiAccountInfo getMiAccountInfo()
	{
		return mAccountInfo;
	}
}
