// Stand-in for the EspWifiAdminSimple helper that comes with Espressif's Esptouch library: reads
// the SSID and BSSID of the current Wi-Fi connection from WifiManager; null when not on Wi-Fi.
package com.example.myclock.esp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {

	private final Context mContext;

	public EspWifiAdminSimple(Context context) {
		mContext = context;
	}

	/**
	 * The SSID without the quotes WifiInfo puts around it, e.g. "home" for "\"home\"".
	 */
	public String getWifiConnectedSsid() {
		WifiInfo info = getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return null;
		}
		String ssid = info.getSSID();
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public String getWifiConnectedBssid() {
		WifiInfo info = getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}

	private WifiInfo getConnectionInfo() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi == null || !wifi.isConnected()) {
			return null;
		}
		WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo();
	}
}
