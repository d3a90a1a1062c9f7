/*
 * Loads the media list for the grid on a worker thread while a spinner dialog blocks the screen,
 * then tells the first registered screen to redraw. doInBackground calls ION.initData and picks a
 * load path from ION.version and ION.hostFlag: an FTP listing for version 15, getSyncModel for the
 * other versions from 7 up, and startUSB below 7. Above version 9 with hostFlag set, getSyncModel
 * runs only if the action mode allows it. Results go into static ION fields, so onPostExecute
 * reads ION.userData to decide on the empty-list notice. Back on the dialog cancels the task, and
 * the dialog consumes every other key too.
 */
package com.melneto.ion.asyntask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.action.wifi.WiFiJNI;
import com.melneto.ion.Remote;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ftp.ConnectState;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.IonUtil;

import java.net.HttpURLConnection;

public class GetGridDataTask extends AsyncTask<Void, Void, Void> {

	ProgressDialog pdialog = null;
	Context context = null;
    HttpURLConnection conn = null;
    String ssid = "";
    boolean taskStop = false;
    /**
     * Self-reference for the dialog's anonymous key listener, where this would mean the listener.
     */
    GetGridDataTask task = this;

	public GetGridDataTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		pdialog =  new ProgressDialog(context, 0);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back cancels only while the dialog shows and the task is still RUNNING;
				// cancel(true) interrupts the worker, and AsyncTask then calls onCancelled instead
				// of onPostExecute.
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
		ION.displayStart = 0;
		// The 2 s pause happens only when all four conditions hold, including a support-settings
		// status containing Real_Time; an interrupt here is printed and the load carries on.
		if(Remote.uvc == 1 && ION.hostFlag > 0 && ION.version > 9 && Dashboard.supportSettingInfo.getStatus().contains("Real_Time")){
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		WiFiJNI wifi = new WiFiJNI();
		// USB is opened early unless the action mode is already 1; the return code only picks the
		// log line, so a failure does not stop the load.
		if(ION.hostFlag > 0 && ION.version > 9 && wifi.getActionIntMode() != 1){
			int rc = wifi.openUSB();
			if(rc >= 0){
				System.out.println("grid openUSB success===");
			}
		}
		
		ION.initData();
		ION.adapterType = "dv";
		IonUtil ionUtil = new IonUtil();
		if (ION.version > 9) {
			if(ION.version == 15){
				// This local shadows the HttpURLConnection field of the same name.
				ConnectState conn = null;
				try {
					conn = new ConnectState();
					boolean isConnect = conn.connectionIon();
					if(isConnect){
						String typeUrl = Const.FTP_FILE_PATH;
						int size = conn.listFileSize(typeUrl);
						// uvc becomes 2 as soon as the FTP connection succeeds, whether or not
						// files are found.
						Remote.uvc = 2;
						// isHasImage is 1 when the listing has files and 2 when it is empty; only
						// 1 triggers the sort at the end.
						if(size > 0){
							ION.isHasImage = 1;
							conn.listFiles("/tmp/ftp/SDdisk/DCIM");
						}else{
							ION.isHasImage = 2;//no data
						}
					}
				} catch (Exception e) {
					System.out.println("car模式ftp异常");
					e.printStackTrace();
				} finally {
					// closeConnectION catches its own errors and does nothing on a closed client.
					if(conn != null){
						conn.closeConnectION();
					}
				}
			}else{
				if(ION.hostFlag > 0){
					boolean flag = false;
					WiFiJNI wifiJni = new WiFiJNI();
					wifiJni.getBatteryStatus();
					int actionIntModel = wifiJni.getActionIntMode();
					// Mode 1 loads directly; modes 2 and 3 load only if openUSB returns 0 or more;
					// any other mode leaves flag false and nothing is loaded.
					switch (actionIntModel) {
					case 1:
						flag = true;
						break;
					case 2:
					case 3:
						int rc = wifiJni.openUSB();
						if(rc >= 0)flag = true;
						break;
					}
					if(flag){
						ionUtil.getSyncModel();
					}
				}else{
					ionUtil.getSyncModel();
				}
			}
		}else if(ION.version >= 7){
			ionUtil.getSyncModel();
		}else{
			ionUtil.startUSB();
		}
		// The version-15 path sets isHasImage itself; the sort runs only when some path left it at
		// 1.
		if(ION.isHasImage == 1)ION.sortByTime();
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
		ION.wifiChangeTo = "0";
		pdialog.dismiss();
		// Message 13 is sent only if at least one context is registered; the first entry receives
		// it.
		if(ION.contextList.size() > 0){
			(ION.contextList.get(0)).refreshHandler.sendEmptyMessage(13);
		}
		Remote.isAdd = false;
		// An empty userData after the load shows a centered " No file" toast.
		if(ION.userData.size() == 0){
			Toast toast = Toast.makeText(context, " No file", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
