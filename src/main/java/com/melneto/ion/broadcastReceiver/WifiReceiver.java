/*
 * Rebuilds connection state on each broadcast from one shared receiver instance. It first resets
 * the connection flags, version and battery values, then reads the SSID. A connected Wi-Fi network
 * starts ConnectToCameraTask; otherwise the open Dashboard, ION and Remote activities are told
 * there is no Wi-Fi.
 */
package com.melneto.ion.broadcastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.melneto.ion.ActivityManager;
import com.melneto.ion.Remote;
import com.melneto.ion.RemoteActivity;
import com.melneto.ion.album.Album;
import com.melneto.ion.asyntask.ConnectToCameraTask;
import com.melneto.ion.cloud.CloudConst;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.ion.ION;
import com.melneto.ion.ion.IONActivity;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.WifiUtil;

public class WifiReceiver extends BroadcastReceiver {

	/**
	 * The private constructor means this is the only instance, so registering and unregistering
	 * always use the same object.
	 */
	private static final WifiReceiver single= new WifiReceiver();

	private WifiReceiver() {}

	public static WifiReceiver getInstance() {
		return single;
	}

	@Override
	public void onReceive(Context context, Intent intent) {	
	
		// The reset comes before any check, so old values are not carried over, even on the early
		// return below.
		ION.isConnectionWifi = false;
		ION.version = -1;
		Const.batteryValue = 0;
		WifiUtil wifiUtil = new WifiUtil(context);
		String ssid = wifiUtil.getSSID();
		// A null SSID is treated the same as an empty one.
		if (ssid == null) {
			ssid = "";
		}
		Const.batteryName = "Camera battery";
		if (ssid.equals("")) {
			// When mobileInternetFlag is set, the method returns after the reset, leaving
			// wifiState and the activities unchanged.
			if(Album.mobileInternetFlag){
				return;
			}
			ION.isConnectionWifi = false;
			ION.isConnectionIONCamera = false;
			ION.wifiState = 3;
		} else {
			WifiUtil wifi = new WifiUtil(context);
			// isConnectionIONCamera is cleared in both branches; only isConnectionWifi depends on
			// isWifiConnect.
			if (wifi.isWifiConnect(context)) {
				ION.isConnectionWifi = true;
				ION.isConnectionIONCamera = false;
			} else {
				ION.isConnectionWifi = false;
				ION.isConnectionIONCamera = false;
			}
			Album.mobileInternetFlag=false;
		}
		Remote.camera_size = 0;
		if (ION.isConnectionWifi) {
			new ConnectToCameraTask(context).execute(null, null, null);
		} else {
			Activity Activity = ActivityManager.getActivity("DashboardActivity");
			if (Activity != null) {
				// Any download or progress bar still running is stopped and cleared before the
				// no-connection text is shown.
				if (Dashboard.downFlag || Dashboard.progressBarCount > 0) {
					Dashboard.loadFlag = false;
					CloudConst.start = false;
					CloudConst.stop = false;
					((DashboardActivity) Activity).clearProgressBar();
				}
				((DashboardActivity) Activity).ssid.setText("No Wi-Fi connection");
				Message message = new Message();
				message.what = 9;
				((DashboardActivity) Activity).popHandler.sendMessage(message);// Notify the activity to refresh
			}
			// Message 17 goes to IONActivity and message 10 to RemoteActivity, each only if that
			// activity is currently registered.
			Activity = ActivityManager.getActivity("IONActivity");
			if (Activity != null) {
				((IONActivity) Activity).refreshHandler.sendEmptyMessage(17);
			}
			Activity = ActivityManager.getActivity("RemoteActivity");
			if (Activity != null) {
				((RemoteActivity) Activity).refreshHandler.sendEmptyMessage(10);
			}
		}
	}
}
