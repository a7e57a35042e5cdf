/*
 * Plain stand-in for the Xiaomi game-center SDK's order: it only holds what the game sets.
 */
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Bundle;

public class MiBuyInfo
{
	private String	mCpOrderId;
	private String	mCpUserInfo;
	private int		mAmount;
	private Bundle	mExtraInfo;

	public void setCpOrderId(String cpOrderId)
	{
		mCpOrderId	=	cpOrderId;
	}

	public void setCpUserInfo(String cpUserInfo)
	{
		mCpUserInfo	=	cpUserInfo;
	}

	public void setAmount(int amount)
	{
		mAmount	=	amount;
	}

	public void setExtraInfo(Bundle extraInfo)
	{
		mExtraInfo	=	extraInfo;
	}
}
