/*
 * Reads the camera's supported settings and current values into the shared
 * Dashboard.supportSettingInfo and Dashboard.settingInfo objects on a worker thread. It uses the
 * ION3 JNI calls when ION.version is 15 and the action calls otherwise. A spinner dialog blocks
 * input meanwhile and Back cancels the task. onPostExecute finds the top activity and sends
 * message 2 to the matching settings screen's handler so it can show the new values.
 */
package com.melneto.ion.asyntask;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.action.wifi.WiFiJNI;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.setting.CarRemoteSettings;
import com.melneto.ion.setting.RemoteSettings;

public class GetSettingTask extends AsyncTask<Void, Void, Void> {

	ProgressDialog pdialog = null;
	Context context = null;
    boolean taskStop = false;
    GetSettingTask task = this;

	public GetSettingTask(Context context) {
		this.context = context;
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
						// Cancelling with true interrupts the JNI reads if possible; onCancelled
						// then replaces onPostExecute, so no settings screen is notified.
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
		WiFiJNI wifi = new WiFiJNI();
		if(ION.version == 15){
			wifi.getION3SupportSettings(Dashboard.supportSettingInfo);
			wifi.getION3GetSettings(Dashboard.settingInfo);
		}else{
			wifi.getActionSupportSettings(Dashboard.supportSettingInfo);
			wifi.getActionGetSettings(Dashboard.settingInfo);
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
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// get(0) is the foreground task; its top activity only decides which settings screen gets
		// the message.
		ActivityManager.RunningTaskInfo cinfo = am.getRunningTasks(1).get(0);
		ComponentName topActivity = cinfo.topActivity;
		Log.e("currentactivity", topActivity.getClassName());
		String ca = topActivity.getShortClassName();
		// CarRemoteSettings is tested first because its short name also contains RemoteSettings;
		// in the other order the car screen would take the RemoteSettings branch. The casts assume
		// the constructor's context is that top activity.
		if(ca.contains("CarRemoteSettings")){
			((CarRemoteSettings)context).handler.sendEmptyMessage(2);
		}else if(ca.contains("RemoteSettings")){
			((RemoteSettings)context).handler.sendEmptyMessage(2);
		}
		// The dialog is dismissed only after the handler message is sent.
		pdialog.dismiss();
	}
}
