package com.galvadex.jijiagpob;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UE3 engine, the native side of UE3JavaApp, which is not rebuilt here. It takes
 * each NativeCallBack_CommonFuncForJavaCallUs call, logs it and keeps it, in order, as
 * "func: params" for the run to read.
 */
public class UE3Engine
{
	public static final List<String> Received = new ArrayList<String>();

	public static synchronized void NativeCallBack_CommonFuncForJavaCallUs(String func, String params)
	{
		Logger.LogOut("UE3Engine received " + func + ": " + params);
		Received.add(func + ": " + params);
	}

	/** The params of the last call of func, or null. */
	public static synchronized String Last(String func)
	{
		for (int i = Received.size() - 1; i >= 0; i--) {
			if (Received.get(i).startsWith(func + ": ")) {
				return Received.get(i).substring(func.length() + 2);
			}
		}
		return null;
	}
}
