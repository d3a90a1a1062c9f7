/*
 * Joins the camera Wi-Fi network named by the caller's SSID and password on a background thread,
 * behind a spinner the Back key can cancel, then checks that the camera answers a version query.
 * Before the join, doInBackground clears the version, host and battery statics so values from an
 * earlier camera cannot steer the choices that follow. On success chap saves the credentials to
 * the "wifi1" preferences and to Const, loads camera info through WiFiOldOrNew by version,
 * rebuilds ION and sets the adapter type. onPostExecute then messages DashboardActivity and the
 * first ION screen, and either starts the optional intent or shows a toast.
 */
package com.melneto.ion.asyntask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.melneto.ion.ActivityManager;
import com.melneto.ion.Remote;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.WiFiOldOrNew;
import com.melneto.ion.utils.WifiUtil;

import java.net.SocketTimeoutException;

public class ConfigTask extends AsyncTask<Void, Void, Void> {

	Context context;
	ProgressDialog pdialog;
	Intent intent;
	String ssid;
	String pwd;
	/**
	 * Set to true when the Back key cancels the task.
	 */
	boolean taskStop = false;
	/**
	 * A self reference, so the anonymous key listener can check the status and cancel.
	 */
	ConfigTask task = this;

	public ConfigTask(Context context, String ssid, String pwd) {
		this.context = context;
		this.ssid = ssid;
		this.pwd = pwd;
	}

	public ConfigTask(Context context, String ssid, String pwd, Intent intent) {
		this.context = context;
		this.ssid = ssid;
		this.pwd = pwd;
		this.intent = intent;
	}

	@Override
	protected void onPreExecute() {
		pdialog = new ProgressDialog(context, 0);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Back key cancels the running task
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (null != pdialog && pdialog.isShowing()) {
							if (null != task
									&& task.getStatus() == Status.RUNNING) {
								task.cancel(true);
								taskStop = true;
								pdialog.dismiss();
							}
						}
					}
				}
				// Returning true consumes every key, so Back closes the dialog only through the
				// cancel path above.
				return true;
			}
		});
		pdialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		ION.hostFlag = 0;
		// Version -1 makes chap query the camera afresh, because getVersion is called only while
		// the version is -1.
		ION.version = -1;

		Const.hostVersion = "";
		Const.batteryName = "";
		Remote.camera_size = 0;
		Const.batteryValue = 0;

		chap(ssid, pwd);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		pdialog.dismiss();
		Activity activity = ActivityManager
				.getActivity("DashboardActivity");
		if (null != activity) {
			((DashboardActivity) activity).popHandler.sendEmptyMessage(3);
		}
		
		// Message 15 goes to the first registered ION screen, if there is one.
		if (ION.contextList.size() > 0) {
			ION.contextList.get(0).refreshHandler
					.sendEmptyMessage(15);
		}
		// The intent is started from the current activity only when both the network and the
		// camera are connected.
		if (ION.isConnectionWifi && ION.isConnectionIONCamera) {
			if (intent != null) {
				ActivityManager.getScreenManager();
				 activity = ActivityManager.currentActivity();
				activity.startActivity(intent);
			}
		} else if (ION.isConnectionWifi) {
			Toast.makeText(
					context,
					"Failed to get camera setting data!Please try to restart your camera and reconnect again.",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onCancelled() {
		Log.e("onCancelled", "onCancelled");
		Toast.makeText(context, "you cancelled this", Toast.LENGTH_LONG).show();
		super.onCancelled();
	}

	private void chap(String NetSsid, String NetPass) {
		WifiUtil wifi = new WifiUtil(context);
		// The first join is tried directly; if it fails, Wi-Fi is toggled, the SSID is checked,
		// and the join is tried once more.
		boolean chapFlag = wifi.connectWifi(context, NetSsid, NetPass, null);
		WifiUtil currentWifi;
		if (!chapFlag) {
			wifi.closeWifi();
			wifi.openWifi();
			boolean flag = wifi.checkWifiSSID(NetSsid);
			if (flag) {
				chapFlag = wifi.connectWifi(context, NetSsid, NetPass, null);
				if (chapFlag) {
					ION.isConnectionWifi = true;
					IonUtil ionobj = new IonUtil();
					if (ION.version == -1) {
						try {
							ionobj.getVersion();
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
						}
					}
					if (ION.version > -1) {
						ION.isConnectionIONCamera = true;
					} else {
						ION.isConnectionIONCamera = false;
					}
				} else {
					// The retry failed, so Wi-Fi counts as up if the phone still reports any
					// non-empty SSID, but the camera does not.
					currentWifi = new WifiUtil(context);
					Dashboard.currentSSID = currentWifi.getSSID();
					if (Dashboard.currentSSID != null
							&& !Dashboard.currentSSID.equals("")) {
						ION.isConnectionWifi = true;
					} else {
						ION.isConnectionWifi = false;
					}
					ION.isConnectionIONCamera = false;
				}
			} else {
				currentWifi = new WifiUtil(context);
				Dashboard.currentSSID = currentWifi.getSSID();
				if (Dashboard.currentSSID != null
						&& !Dashboard.currentSSID.equals("")) {
					ION.isConnectionWifi = true;
				} else {
					ION.isConnectionWifi = false;
				}
				ION.isConnectionIONCamera = false;
			}
		} else {
			// The first join succeeded, and the camera is judged only by whether getVersion sets a
			// version above -1.
			ION.isConnectionWifi = true;
			IonUtil ionobj = new IonUtil();
			if (ION.version == -1) {
				try {
					ionobj.getVersion();
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				}
			}
			if (ION.version > -1) {
				ION.isConnectionIONCamera = true;
			} else {
				ION.isConnectionIONCamera = false;
			}
		}
		// The credentials are saved only after the camera has answered, so later reconnects use
		// them.
		if (ION.isConnectionIONCamera && ION.isConnectionWifi) {
			SharedPreferences sharedPrefrences = context
					.getSharedPreferences("wifi1", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefrences.edit();
			editor.putString("remote_ssid", NetSsid);
			editor.putString("remote_pwd", NetPass);
			editor.commit();
			Const.remote_ssid = NetSsid;
			Const.remote_pwd = NetPass;
			// For example, version 15 uses V10, version 12 with hostFlag 0 uses V9, version 9 uses
			// V9, and versions 0 to 8 use V8.
			if (ION.version > 9) {
				if (ION.version == 15) {
					WiFiOldOrNew.getInfoWithV10();
				} else if (ION.hostFlag > 0) {
					WiFiOldOrNew.getInfoWithV10();
				} else {
					WiFiOldOrNew.getInfoWithV9();
				}
			} else if (ION.version == 9) {
				WiFiOldOrNew.getInfoWithV9();
			} else {
				WiFiOldOrNew.getInfoWithV8();
			}
			if (ION.version > -1) {
				// ION is destroyed, the temporary FTP directory is deleted, and ION is initialised
				// again, so the new camera starts without leftover files.
				ION.destroyION();
				IonUtil ionObj = new IonUtil();
				ionObj.deleteDirectory("/mnt/sdcard/iON/ftptmp/");
				ION.initION();
			}
			// Unlike CameraWifiChangeTask, this always overwrites the adapter type.
			// Const.batteryName was cleared before chap, so if nothing refilled it the empty name
			// gives dv.
			if(Const.batteryName.equals("iON Adventure")||Const.batteryName.toLowerCase().trim().contains("3cg")){
				ION.adapterType="car";
				ION.isCarSynandInited=Const.SYNANDINITED_DEFAULT;
			}else{
				ION.adapterType="dv";
				ION.isSynandInited=Const.SYNANDINITED_DEFAULT;
			}
			ActivityManager.getScreenManager();
			Activity activity = ActivityManager
					.getActivity("DashboardActivity");
			// The message goes through popHandler because this runs on the background thread.
			if (null != activity) {
				((DashboardActivity) activity).popHandler.sendEmptyMessage(2);
			}
		}
	}
}
