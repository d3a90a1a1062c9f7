/*
 * Shows a spinner dialog while a background thread switches Wi-Fi on and joins the network named
 * by Const.remote_ssid and Const.remote_pwd. It then waits briefly for an SSID to appear and
 * records the outcome in ION.isConnectionWifi and ION.isConnectionIONCamera. If Wi-Fi cannot be
 * enabled or the join fails, both flags stay unchanged. onPostExecute dismisses the dialog, while
 * a back press cancels the task instead.
 */
package com.melneto.ion.ion;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.WifiUtil;

public class WifiChangeTask extends AsyncTask<Void, Void, Void> {
	ProgressDialog pdialog;
	Context context;
	boolean taskStop = false;
	WifiChangeTask task = this;

	public WifiChangeTask(Context mContext) {
		super();
		context = mContext;
	}

	@Override
	protected void onPreExecute() {
		pdialog = new ProgressDialog(context, 0);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The listener returns true for every key, so only this branch dismisses the
				// dialog. cancel(true) interrupts the sleep below, and onCancelled then runs in
				// place of onPostExecute.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (pdialog != null && pdialog.isShowing() && task!=null && task.getStatus() == Status.RUNNING) {
						task.cancel(true);
						taskStop = true;
						pdialog.dismiss();
					}
				}
				return true;
			}
		});
		pdialog.show();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		WifiUtil wifiUtil = new WifiUtil(context);
		boolean wifiEnable = wifiUtil.OpenWifi();
		if (wifiEnable) {
			WifiUtil wifiUtil_new = new WifiUtil(context);
			boolean wifiSet = wifiUtil_new.conectionWifi(context,Const.remote_ssid, Const.remote_pwd);
			if (wifiSet) {
				int ni = 0;
				// A fresh WifiUtil is built on each pass, and ni breaks the loop after five 500 ms
				// sleeps, so the wait lasts about 2.5 seconds.
				while (wifiUtil_new.getSSID() == null) {
					try {
						wifiUtil_new = new WifiUtil(context);
						if (ni>4) {
							break;
						}
						ni++;
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
						return null;
					}
				}
				if (wifiUtil_new.getSSID() != null) {
					ION.isConnectionWifi = true;
					ION.isConnectionIONCamera = true;
				}else {
					ION.isConnectionWifi = true;
					ION.isConnectionIONCamera = false;
				}
			}
		}
		return null;   
	}
	
	@Override
	protected void onCancelled() {
		Log.e("onCancelled", "onCancelled");
		Toast.makeText(context,"you cancelled this", Toast.LENGTH_LONG).show();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Void result) {
		pdialog.dismiss();
	}
}
