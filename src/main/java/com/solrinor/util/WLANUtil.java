/*
 * Reads the Wi-Fi MAC address through the WifiManager of the context held by SpUtil, and turns
 * every missing piece or exception into an empty string.
 */
package com.solrinor.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * WLAN 信息。
 */
public class WLANUtil {

	/**
	 * The Wi-Fi MAC without colons, as ITHKInitSDK stores it (Android 6+ reports the fixed
	 * 02:00:00:00:00:00). Returns "" when there is no context or no Wi-Fi info.
	 */
	public static String getMacAddress() {
		Context context = SpUtil.getContext();
		if (context == null) {
			return "";
		}
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			if (info == null || info.getMacAddress() == null) {
				return "";
			}
			// For example 02:00:00:00:00:00 becomes 020000000000.
			return info.getMacAddress().replace(":", "");
		} catch (Exception e) {
			return "";
		}
	}
}
