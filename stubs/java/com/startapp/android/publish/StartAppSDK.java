package com.startapp.android.publish;

import android.app.Activity;

/**
 * Stand-in for the StartApp ad network's SDK: init keeps the ids it is given and reaches no
 * network.
 */
public class StartAppSDK {
	public static String devId;
	public static String appId;
	public static boolean returnAds;

	public static void init(Activity activity, String devId, String appId, boolean returnAds) {
		StartAppSDK.devId = devId;
		StartAppSDK.appId = appId;
		StartAppSDK.returnAds = returnAds;
	}
}
