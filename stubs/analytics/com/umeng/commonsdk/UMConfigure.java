/*
 * Stand-in for the analytics service's configuration entry point (the served SDK fails under
 * Robolectric). It only records that init was called; nothing is collected or sent.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
	public static final int DEVICE_TYPE_PHONE = 1;
	public static boolean isInit;

	public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
		isInit = true;
	}
}
