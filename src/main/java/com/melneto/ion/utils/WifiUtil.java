package com.melneto.ion.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: switching it on and off, scanning, the current network, and joining the
 * camera's or the internet network by SSID and password.
 */
public class WifiUtil {

	private static final String TAG = "WifiUtil";

	/** How long the waiting methods wait, in steps of WAIT_STEP ms. */
	private static final int WAIT_STEPS = 20;
	private static final long WAIT_STEP = 500;

	private Context context;
	private WifiManager mWifiManager;

	public WifiUtil(Context context) {
		this.context = context;
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Asks Wi-Fi to switch on. Returns true when it is on or switching on.
	 */
	public boolean OpenWifi() {
		if (mWifiManager.isWifiEnabled()) {
			return true;
		}
		return mWifiManager.setWifiEnabled(true);
	}

	/**
	 * Switches Wi-Fi on and waits until it is on. Returns true when it is.
	 */
	public boolean openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
		return waitForWifiState(WifiManager.WIFI_STATE_ENABLED);
	}

	/**
	 * Switches Wi-Fi off and waits until it is off. Returns true when it is.
	 */
	public boolean closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
		return waitForWifiState(WifiManager.WIFI_STATE_DISABLED);
	}

	/**
	 * Restarts Wi-Fi: off, then on again.
	 */
	public void openWifiAgain() {
		closeWifi();
		openWifi();
	}

	private boolean waitForWifiState(int state) {
		for (int i = 0; i < WAIT_STEPS && mWifiManager.getWifiState() != state; i++) {
			sleep();
		}
		return mWifiManager.getWifiState() == state;
	}

	public void StartScan() {
		mWifiManager.startScan();
	}

	/**
	 * The networks of the last scan (never null).
	 */
	public List<ScanResult> GetWifiList() {
		List<ScanResult> list = mWifiManager.getScanResults();
		return list != null ? list : new ArrayList<ScanResult>();
	}

	/**
	 * The SSID of the network the phone is on, without quotes, or null when Wi-Fi is off or not
	 * connected to a network.
	 */
	public String getSSID() {
		if (!mWifiManager.isWifiEnabled()) {
			return null;
		}
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null) {
			return null;
		}
		String ssid = info.getSSID();
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
			return null;
		}
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid.equals("") ? null : ssid;
	}

	/**
	 * True when the phone is on that network, or a scan finds it.
	 */
	public boolean checkWifiSSID(String ssid) {
		if (ssid.equals(getSSID())) {
			return true;
		}
		StartScan();
		for (ScanResult result : GetWifiList()) {
			if (ssid.equals(result.SSID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins the network and waits until the phone is on it. The fourth argument is not used
	 * (callers pass null). Returns true when connected to ssid.
	 */
	public boolean connectWifi(Context context, String ssid, String pwd, String type) {
		if (!conectionWifi(context, ssid, pwd)) {
			return false;
		}
		return isWifiConnectION(ssid);
	}

	/**
	 * Starts joining the network: WPA/WPA2 PSK when a password is given, open otherwise.
	 * Returns true when the network was accepted and enabled; the connection itself follows.
	 */
	public boolean conectionWifi(Context context, String ssid, String pwd) {
		if (!OpenWifi()) {
			return false;
		}
		// An old entry for the same SSID would keep its old password.
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration existing : configs) {
				if (("\"" + ssid + "\"").equals(existing.SSID)) {
					mWifiManager.removeNetwork(existing.networkId);
				}
			}
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (pwd == null || pwd.equals("")) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		int netId = mWifiManager.addNetwork(config);
		if (netId == -1) {
			Log.e(TAG, "addNetwork failed for " + ssid);
			return false;
		}
		boolean enabled = mWifiManager.enableNetwork(netId, true);
		mWifiManager.reconnect();
		return enabled;
	}

	/**
	 * Joins the internet network and waits until the phone is on it.
	 */
	public boolean conectionWifiNet(Context context, String ssid, String pwd) {
		return connectWifi(context, ssid, pwd, null);
	}

	/**
	 * Waits (up to about 10 s) until the phone's Wi-Fi is connected to ssid. Returns true when it is.
	 */
	public boolean isWifiConnectION(String ssid) {
		for (int i = 0; i < WAIT_STEPS; i++) {
			if (ssid.equals(getSSID()) && isWifiConnect(context)) {
				return true;
			}
			sleep();
		}
		return ssid.equals(getSSID()) && isWifiConnect(context);
	}

	/**
	 * True when the phone's Wi-Fi link is connected.
	 */
	public boolean isWifiConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * True when the phone's active connection is mobile data.
	 */
	public static boolean isConnectMobile(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * True when the phone's active connection is Wi-Fi.
	 */
	public static boolean isWiFiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static void sleep() {
		try {
			Thread.sleep(WAIT_STEP);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
