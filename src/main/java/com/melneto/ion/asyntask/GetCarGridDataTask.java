/*
 * Loads the car file list from the camera while a spinner is shown. doInBackground may wait,
 * switches the camera to USB through JNI, refreshes model data through IonUtil, then sorts or
 * filters car entries by date and car_type. onPostExecute dismisses the spinner, signals the first
 * registered ION context to refresh, and shows a "No file" toast when no entries were loaded.
 * Pressing back cancels the task, and taskStop lets the background steps skip their remaining
 * work.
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
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.WifiUtil;

import java.net.HttpURLConnection;

public class GetCarGridDataTask extends AsyncTask<Void,Void,Void>{
	ProgressDialog pdialog;
	boolean usbFlag=false;
	Context context;
	HttpURLConnection conn=null;
	/**
	 * volatile because the back-key handler sets it on the UI thread while the background thread
	 * reads it between steps.
	 */
	volatile boolean taskStop=false;
	GetCarGridDataTask task=this;
	/**
	 * Requires ION.car_type to have an integer after its first "_" when the task is created;
	 * otherwise construction throws.
	 */
	int pos=Integer.parseInt(ION.car_type.split("_")[1]);
	public GetCarGridDataTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		pdialog = new ProgressDialog(context,0);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
             // Back-key down cancels only while the dialog is showing and the task is running.
             // Returning true consumes every key, so the dialog ignores all other keys.
             public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                 if (keyCode==KeyEvent.KEYCODE_BACK&& event.getAction()==KeyEvent.ACTION_DOWN) {
                     // 如果是按下后退键
                     if (pdialog!=null&&pdialog.isShowing()) {
					 	if(task!=null&&task.getStatus() == AsyncTask.Status.RUNNING){
                     	task.cancel(true);
                     	taskStop=true;
                     	pdialog.dismiss();
					 	}
                     }
                 }
                 return true;
             }

         });
		pdialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		ION.displayStart = 0;
		ION.adapterType = "car";
		
		//实时模式下先等待2秒
		if(Remote.uvc == 1 && ION.hostFlag > 0 && ION.version > 9 && Dashboard.supportSettingInfo.getStatus().contains("Real_Time")){
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		
		WiFiJNI wiFiJNI=new WiFiJNI();
		// Short-circuit evaluation calls openUSB only when the mode is not already 1.
		if (wiFiJNI.getActionIntMode()!=1&&wiFiJNI.openUSB()>=0) {
			System.out.println("openUSB success===");
		}

		if (ION.isConnectionWifi&&ION.isConnectionIONCamera) {
			// protecteJump skips the model refresh once, then clears itself.
			if (ION.protecteJump) {
				ION.protecteJump = false;
			}else {
				if (!taskStop) {
					IonUtil util=new IonUtil();
					// Versions above 3000030 on this model use the 3CG data fetch; the stored
					// FWVersion for the current SSID must exist.
					if (ION.version>9 && ION.hostFlag > 0 && Dashboard.FWVersion.get(new WifiUtil(context).getSSID())>3000030 && !taskStop) {
						util.get3CGModelData();
					}else if (!taskStop) {
						util.getSyncModel();
					}
				}
			}
		}
		// The car list is rebuilt only when ION.isCarHasImage equals 1.
		if (ION.isCarHasImage==1) {
			if (!taskStop) {
				getCarData();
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
		ION.shiftModel = false;
		 if (ION.contextList.size()>0) {
			 ION.contextList.get(0).refreshHandler.sendEmptyMessage(0x0C);
		 }
		if (ION.carUserData.size()==0) {
			Toast toast=Toast.makeText(context," No file", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		
	}
	
	private void getCarData(){
		if (ION.carProtected) {
			// The protected flag chooses between the two ordering routines, both filtered by the
			// Const date and ION.car_type.
			ION.sortByCarProtected(Const.year,Const.month,Const.day,ION.car_type);
		}else {
			ION.sortByCarFilter(Const.year,Const.month,Const.day,ION.car_type);
		}
	}

}
