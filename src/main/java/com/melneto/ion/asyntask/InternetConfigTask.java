/*
 * Joins a Wi-Fi network from a given SSID and password on a worker thread and, on success, starts
 * the intent passed in. doInBackground first clears the stored camera identity: hostFlag, version,
 * host version, battery name and value, and camera_size. Then conectionInternet connects, and if
 * ION.isConnectionWifi is still false it restarts Wi-Fi and tries once more when the SSID is
 * visible. The outcome is read only from that shared flag. A successful join also saves the
 * credentials to preferences and Const.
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
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.WifiUtil;

public class InternetConfigTask extends AsyncTask<Void, Void, Void> {

	ProgressDialog pdialog = null;
	Context context = null;
	String ssid = "";
	String pwd = "";
	/**
	 * Started from the current activity in onPostExecute, and only when the join succeeded.
	 */
	Intent intent;
    boolean taskStop = false;
    InternetConfigTask task = this;

	public InternetConfigTask(Context context, String ssid, String pwd, Intent intent) {
		this.context = context;
		this.ssid = ssid;
		this.pwd = pwd;
		this.intent = intent;
	}

	@Override
	protected void onPreExecute() {
		pdialog =  new ProgressDialog(context, 0);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					if(pdialog != null && pdialog.isShowing()){
						if(task != null && task.getStatus() == Status.RUNNING){
							task.cancel(true);
					        taskStop = true;
							pdialog.dismiss();
						}
					}
					return true;
				}
				return true;
			}
		});
		pdialog.show();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// Clears the camera identity values before the join; nothing in this task sets them again.
		ION.hostFlag = 0;
		ION.version = -1;
		Const.hostVersion = "";
		Const.batteryName = "";
		Remote.camera_size = 0;
		Const.batteryValue = 0;
		conectionInternet(ssid,pwd);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		pdialog.dismiss();
		if(!ION.isConnectionWifi){
			Toast.makeText(context, "No network connection.", 10).show();
		}else{
			ActivityManager mActivityManager = ActivityManager.getScreenManager();
			// The intent is started from the activity that currentActivity returns, not from
			// context.
			Activity activity = mActivityManager.currentActivity();
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onCancelled() {
		Log.e("onCancelled", "onCancelled");
		Toast.makeText(context, "you cancelled this", Toast.LENGTH_LONG).show();
		super.onCancelled();
	}
	
	private void conectionInternet(String NetSsid,String NetPass) {
		WifiUtil ion = new WifiUtil(context);
		
		ion.connectWifi(context, NetSsid, NetPass, null);
		
		// Retry path: Wi-Fi is closed and reopened, and the second connect happens only if
		// checkWifiSSID finds the network.
		if(!ION.isConnectionWifi){
			ion.closeWifi();
			ion.openWifi();
			boolean found = ion.checkWifiSSID(NetSsid);
			if(found){
				ion.connectWifi(context, NetSsid, NetPass, null);
			}
		}
		if(ION.isConnectionWifi){
			// The pair is stored as local_ssid and local_pwd in the private wifi1 file and copied
			// to Const, where InternetWifiChangeTask reads them; commit writes synchronously,
			// which is fine on this worker thread.
			SharedPreferences wifiSharedPreferences = context.getSharedPreferences("wifi1",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = wifiSharedPreferences.edit();
			editor.putString("local_ssid", NetSsid);
			editor.putString("local_pwd", NetPass);
			editor.commit();
			Const.local_ssid = NetSsid;
			Const.local_pwd = NetPass;
		}
		
	}
	
}
