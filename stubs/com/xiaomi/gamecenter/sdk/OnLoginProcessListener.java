/*
 * Plain stand-in for the Xiaomi game-center SDK's callback, which is not rebuilt here.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener
{
	void finishLoginProcess(int code, MiAccountInfo miAccountInfo);
}
