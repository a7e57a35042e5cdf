/*
 * Plain stand-in for the Xiaomi game-center SDK's callback, which is not rebuilt here.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener
{
	void finishPayProcess(int code);
}
