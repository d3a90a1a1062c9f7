/*
 * Shows a spinner while a background thread rejoins the stored camera network (Const.remote_ssid
 * and Const.remote_pwd) and asks the camera for its version. Depending on ION.version and
 * ION.hostFlag, it then reads battery, record state and supported settings through WiFiJNI or
 * IonUtil into static fields on ION, Const and Dashboard. The outcome crosses from the worker
 * thread to onPostExecute only through ION.isConnectionWifi and ION.isConnectionIONCamera. The
 * name given to the constructor picks which screen's handler gets the message, and mContext is
 * cast to that screen's type, so name and context must match.
 */
package com.melneto.ion.asyntask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.action.wifi.WiFiJNI;
import com.melneto.ion.MyApplication;
import com.melneto.ion.RemoteActivity;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.ion.IONActivity;
import com.melneto.ion.setting.CarRemoteSettings;
import com.melneto.ion.setting.RemoteSettings;
import com.melneto.ion.setting.WiFiSettings;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.WifiUtil;

import java.net.SocketTimeoutException;

public class CameraWifiChangeTask extends AsyncTask<Void, Void, Void> {
	ProgressDialog mProgressDialog = null;
	Context mContext = null;
	WifiUtil wifiUtil = null;
	String ssid = "";
	/**
	 * The empty default matches no branch in onPostExecute, so the one-argument constructor sends
	 * no message and only logs.
	 */
	String name = "";
	boolean openAgain = false;
	boolean ssidFlag = false;

	MyApplication application;

	public CameraWifiChangeTask(Context context) {
		// MyApplication is kept for the battery polling started in onPostExecute.
		this.application = (MyApplication) context.getApplicationContext();
		mContext = context;
	}

	public CameraWifiChangeTask(Context context, String name) {
		this.application = (MyApplication) context.getApplicationContext();
		mContext = context;
		this.name = name;
	}

	public CameraWifiChangeTask(Context context, boolean openAgain, String name) {
		this.application = (MyApplication) context.getApplicationContext();
		mContext = context;
		this.openAgain = openAgain;
		this.name = name;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The spinner stays up until onPostExecute dismisses it.
		mProgressDialog.setCanceledOnTouchOutside(false);

		mProgressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		wifiUtil = new WifiUtil(mContext);
		// A join is tried only when checkWifiSSID finds the remote network; otherwise the phone
		// counts as on Wi-Fi but not linked to the camera.
		ssidFlag = wifiUtil.checkWifiSSID(Const.remote_ssid);
		if (ssidFlag) {
			boolean flag = wifiUtil.connectWifi(mContext, Const.remote_ssid,
					Const.remote_pwd, null);
			if (!flag) {
				// There is a single retry: Wi-Fi is switched off and on, the network is checked
				// again, and the join is repeated.
				wifiUtil.closeWifi();
				wifiUtil.openWifi();
				boolean flagssid = wifiUtil.checkWifiSSID(Const.remote_ssid);
				if (flagssid) {
					flag = wifiUtil.connectWifi(mContext, Const.remote_ssid,
							Const.remote_pwd, null);
				}
			}

			if (flag) {
				// Both flags are set before the version probe, and the check below can clear the
				// camera flag again.
				ION.isConnectionWifi = true;
				ION.isConnectionIONCamera = true;
				ssid = wifiUtil.getSSID();
				IonUtil ionobj = new IonUtil();
				// getVersion leaves ION.version at -1 when the camera does not answer; the camera
				// then counts as not connected.
				try {
					ionobj.getVersion();
				} catch (SocketTimeoutException e1) {
					e1.printStackTrace();
				}
				if (ION.version <= -1) {
					ION.isConnectionIONCamera = false;
				}
				// For example, version 12 with hostFlag 0 uses the SPI calls, as does version 9,
				// while versions 0 to 8 use the older IonUtil calls and -1 reads nothing.
				if (ION.version > 9) {
					if (ION.hostFlag > 0) {
						WiFiJNI currentWiFiObj = new WiFiJNI();
						// Host info is read only when the battery status is non-negative: element
						// 0 is the battery value and element 1 the record state, both unboxed as
						// Integer.
						boolean result = currentWiFiObj.getBatteryStatus() >= 0;
						if (result) {
							Object objs[] =currentWiFiObj.getHostInfo();
							Const.batteryValue = (Integer) objs[0];
							Const.recordState = (Integer) objs[1];
						}
						// Version 15 fills Dashboard.supportSettingInfo in place with the ION3
						// setting layout, and any other version above 9 fills it with the action
						// layout.
						if (ION.version == 15) {
							currentWiFiObj.getION3SupportSettings(Dashboard.supportSettingInfo);
						} else {
							currentWiFiObj.getActionSupportSettings(Dashboard.supportSettingInfo);
						}
						// Const.batteryName later decides the adapter type in onPostExecute.
						Const.batteryName = currentWiFiObj.getActionHostName();
						Const.hostVersion = currentWiFiObj
								.getActionHostVersion();
					} else {
						ionobj.cameraSettingsInfoSPI();
						ionobj.getBatterySPI();
					}
				} else if (ION.version == 9) {
					ionobj.cameraSettingsInfoSPI();
					ionobj.getBatterySPI();
				} else if (ION.version > -1){
					ionobj.getWifiVersion();
					ionobj.cameraSettingsInfo();
					ionobj.getBattery();
				}
			} else {
				// The join failed, yet Wi-Fi is still reported as up, so callers take the failure
				// branch.
				ION.isConnectionWifi = true;
				ION.isConnectionIONCamera = false;
			}
		} else {
			ION.isConnectionWifi = true;
			ION.isConnectionIONCamera = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mProgressDialog.dismiss();
		// Callers get message 0 on success (RemoteActivity 2, IONActivity 1) and 1 on failure
		// (IONActivity 4).
		if (ION.isConnectionWifi && ION.isConnectionIONCamera) {
			// Each branch casts mContext, so a context of another class throws ClassCastException.
			if (name.equals("RemoteSettings")) {
				((RemoteSettings) mContext).handler.sendEmptyMessage(0);
			} else if (name.equals("WiFiSettings")) {
				((WiFiSettings) mContext).ssidHandler.sendEmptyMessage(0);
			} else if (name.equals("RemoteActivity")) {
				((RemoteActivity) mContext).refreshHandler.sendEmptyMessage(2);
			} else if (name.equals("CarRemoteSettings")) {
				((CarRemoteSettings) mContext).handler.sendEmptyMessage(0);
			} else if(name.equals("IONActivity")) {
				// batteryRunFlag ensures the battery polling runnable is posted only once per
				// application.
				if(!application.batteryRunFlag){
					application.batteryRunFlag = true;
					application.batteryHandler.post(application.batteryThread);
				}
				// The adapter type is set only while it still holds the empty literal. "iON
				// Adventure", or any name containing "3cg" after lowercasing and trimming, gives
				// car; any other name gives dv, and the matching sync flag is reset.
				if(ION.adapterType==""){
					if(Const.batteryName.equals("iON Adventure")||Const.batteryName.toLowerCase().trim().contains("3cg")){
						ION.adapterType="car";
						ION.isCarSynandInited=Const.SYNANDINITED_DEFAULT;
					}else{
						ION.adapterType="dv";
						ION.isSynandInited=Const.SYNANDINITED_DEFAULT;
					}
				}
				((IONActivity) mContext).refreshHandler.sendEmptyMessage(1);
		    }
			
		} else if (ION.isConnectionWifi && !ION.isConnectionIONCamera) {
			// Only these three callers get a failure message; RemoteActivity and CarRemoteSettings
			// get nothing.
			if (name.equals("RemoteSettings")) {
				((RemoteSettings) mContext).handler.sendEmptyMessage(1);
			} else if (name.equals("WiFiSettings")) {
				((WiFiSettings) mContext).ssidHandler.sendEmptyMessage(1);
			}else if(name.equals("IONActivity")){
				((IONActivity) mContext).refreshHandler.sendEmptyMessage(4);
			}
		} else if (ION.isConnectionWifi) {

		}
		Log.i("CameraWifiChangeTask", "ION.isConnectionIONCamera是否连接======"
				+ ION.isConnectionIONCamera);
	}

}
