/*
 * Reconnects to the camera's Wi-Fi network if needed and reloads its file list behind a spinner
 * dialog, then sends message 16 to the first registered context. doInBackground first sets
 * ION.isConnectionWifi and ION.isConnectionIONCamera. On Wi-Fi, it joins Const.remote_ssid when
 * that network is visible, retrying once after a Wi-Fi restart. Off Wi-Fi, it restarts Wi-Fi and
 * connects directly. Only with both flags true does it call deleteCarFileSynFtp or
 * deleteFileSynFtp, chosen by adapterType, and then reload through IonUtil, choosing the method by
 * version, battery name and firmware.
 */
package com.melneto.ion.asyntask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.WifiUtil;

public class RefreshTask extends AsyncTask<Void, Void, Void> {

	ProgressDialog pdialog = null;
	Context context = null;
    /**
     * volatile because the key listener writes it on the UI thread while doInBackground reads it
     * on the worker.
     */
    volatile boolean taskStop = false;
    RefreshTask task = this;

	public RefreshTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		ION.refreshFlag = true;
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
		boolean flag = false;
		WifiUtil wifi = new WifiUtil(context);
		if(wifi.isWifiConnect(context)){
			ION.isConnectionWifi = true;
			String ssid = wifi.getSSID();
			// Already on the camera network, so only the camera flag needs setting.
			if(ssid.equals(Const.remote_ssid)){
				ION.isConnectionIONCamera = true;
			}else{
				boolean monitor = wifi.checkWifiSSID(Const.remote_ssid);
				if(monitor){
					flag = wifi.conectionWifi(context, Const.remote_ssid, Const.remote_pwd);
					// One retry follows, and it runs only if closeWifi and then openWifi both
					// report success.
					if(!flag){
						if(wifi.closeWifi()){
							if(wifi.openWifi()){
								flag = wifi.conectionWifi(context, Const.remote_ssid, Const.remote_pwd);
							}
						}
					}
					if(flag){
						ION.isConnectionIONCamera = true;
					}
				}
			}
		}else{
			// Off Wi-Fi the camera network is joined without a visibility check; success sets both
			// flags at once.
			if(wifi.closeWifi()){
				if(wifi.openWifi()){
					flag = wifi.conectionWifi(context, Const.remote_ssid, Const.remote_pwd);
					if(flag){
						ION.isConnectionIONCamera = true;
						ION.isConnectionWifi = true;
					}
				}
			}
		}
		
		if(ION.isConnectionWifi){
			if(ION.isConnectionIONCamera){
				if(ION.adapterType.equals("car")){
					ION.deleteCarFileSynFtp();	
				}else{
					ION.deleteFileSynFtp();			
				}
				IonUtil ionUtil = new IonUtil();
				// Version 15 and versions below 7 use startUSB; versions 7 to 14 use getSyncModel,
				// except iON Adventure with version above 9 and hostFlag set.
				if (ION.version >= 7) {
					if(ION.version == 15){
						ionUtil.startUSB();
					}else{
						if(Const.batteryName.equals("iON Adventure")){
							if(ION.version > 9 && ION.hostFlag > 0){
								String ssid = new WifiUtil(context).getSSID();
								// Firmware is looked up by the current SSID; above 3000030 the
								// get3CGModelData load is used. taskStop is checked just before
								// loading, so a Back press during the earlier steps skips the
								// load.
								if(Dashboard.FWVersion.get(ssid)  > 3000030 && !taskStop){
									ionUtil.get3CGModelData();
								}else if(!taskStop){
									ionUtil.getSyncModel();
								}
							}else{
								ionUtil.getSyncModel();
							}
						}else{
							ionUtil.getSyncModel();
						}
					}
				}else{
					ionUtil.startUSB();
				}
			}
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		Log.e("onCancelled", "onCancelled");
		Toast.makeText(context, "you cancelled this", Toast.LENGTH_LONG).show();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Void result) {
		pdialog.dismiss();
		// Message 16 goes only to the first registered context, and only if one exists.
		if(ION.contextList.size() > 0){
			(ION.contextList.get(0)).refreshHandler.sendEmptyMessage(16);
		}
	}
}
