package com.melneto.ion.utils;

import com.action.wifi.WiFiJNI;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;

/**
 * Reads the connected camera's information the way its version asks for (ION.version and
 * ION.hostFlag, read first by IonUtil.getVersion): model name, settings and battery.
 */
public class WiFiOldOrNew {

	/**
	 * Versions above 9 with hostFlag, and version 15: through WiFiJNI. Fills Const.batteryValue and
	 * Const.recordState (only when a fresh battery status was read), Dashboard.supportSettingInfo,
	 * Const.batteryName (the model name) and Const.hostVersion.
	 */
	public static void getInfoWithV10() {
		WiFiJNI wiFiJNI = new WiFiJNI();
		if (wiFiJNI.getBatteryStatus() >= 0) {
			Object[] hostInfo = wiFiJNI.getHostInfo();
			Const.batteryValue = (Integer) hostInfo[0];
			Const.recordState = (Integer) hostInfo[1];
		}
		if (ION.version == 15) {
			wiFiJNI.getION3SupportSettings(Dashboard.supportSettingInfo);
		} else {
			wiFiJNI.getActionSupportSettings(Dashboard.supportSettingInfo);
		}
		Const.batteryName = wiFiJNI.getActionHostName();
		Const.hostVersion = wiFiJNI.getActionHostVersion();
	}

	/**
	 * Version 9, and versions above 9 without hostFlag: the SPI settings program (which also
	 * names the model and sets Setting.version) and the SPI battery read.
	 */
	public static void getInfoWithV9() {
		IonUtil ionUtil = new IonUtil();
		ionUtil.cameraSettingsInfoSPI();
		ionUtil.getBatterySPI();
	}

	/**
	 * Versions up to 8: the model name and Wi-Fi firmware version from /ver.html, then the old
	 * settings and battery commands.
	 */
	public static void getInfoWithV8() {
		IonUtil ionUtil = new IonUtil();
		ionUtil.getWifiVersion();
		ionUtil.cameraSettingsInfo();
		ionUtil.getBattery();
	}
}
