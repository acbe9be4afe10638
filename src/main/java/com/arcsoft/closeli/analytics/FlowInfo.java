/*
 * Builds a semicolon-separated key=value summary of the device: device id, network class, screen
 * class, model plus SDK level, and a fixed version string. buildFlowInfo calls each private helper
 * in turn and logs the result. buildFlowInfoMap wraps that string as the single value under
 * "FLOWINFO", and getFlowInfo returns it unchanged. Nothing is cached, so every call re-reads
 * connectivity and configuration.
 */
package com.arcsoft.closeli.analytics;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

import java.util.HashMap;
import java.util.Map;

public class FlowInfo {
	public static String buildFlowInfo(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%s=%s;", "tId", DeviceManager.getDeviceId(context)));
		sb.append(String.format("%s=%s;", "nt", getNetworkType(context)));
		sb.append(String.format("%s=%s;", "tt", getScreenType(context)));
		sb.append(String.format("%s=%s;", "tm", getDeviceModelAndSdk()));
		sb.append(String.format("%s=%s", "v", "1.2.42.501"));
		Logger.debug("FLOWINFO", sb.toString());
		return sb.toString();
	}

	public static Map<String, String> buildFlowInfoMap(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("FLOWINFO", buildFlowInfo(context));
		return map;
	}
	public static String getFlowInfo(Context context){
		return buildFlowInfo(context);
	}
	private static String getDeviceModelAndSdk() {
		return Build.MODEL + " " + Build.VERSION.SDK_INT;
	}

	// "11" for large screens not configured as a phone, "1" otherwise
	private static String getScreenType(Context context) {
		int screenLayout = context.getResources().getConfiguration().screenLayout;
		// Only the size bits of screenLayout are compared, so large and extra-large screens both
		// start out counted as "11".
		boolean isTv = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		if (isTv && (AppUtils.getSdkVersion() >= 13 && "phone".equalsIgnoreCase(context.getString(R.string.screen_type)))) {
			isTv = false;
		}
		return isTv ? "11" : "1";
	}

	// "1" Wi-Fi, "2"/"3"/"4" mobile network by generation, "9" Ethernet or anything else
	private static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is checked before Ethernet and mobile, so a device connected over both Wi-Fi and
		// mobile reports "1"; each null check covers a network type the device does not have.
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (netInfo != null && netInfo.isConnected()) {
			return "1";
		} else {
			netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if (netInfo != null && netInfo.isConnected()) {
				return "9";
			} else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (netInfo != null && netInfo.isConnected()) {
					int type = netInfo.getSubtype();
					// The mobile subtype is grouped into "2", "3" or "4"; any subtype not listed,
					// such as 0, falls to "9".
					switch (type) {
					case 1:
					case 4:
					case 7:
					case 11:
					case 2:
					case 16:
						return "2";

					case 3:
					case 8:
					case 9:
					case 10:
					case 5:
					case 6:
					case 12:
					case 15:
					case 14:
					case 17:
						return "3";

					case 13:
					case 18:
						return "4";

					default:
						return "9";
					}
				}
				return "9";
			}
		}
	}
}
