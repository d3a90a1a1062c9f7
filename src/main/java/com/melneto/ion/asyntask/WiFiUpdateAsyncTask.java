/*
 * Uploads a Wi-Fi firmware file to the camera through a ConnectState connection and reports the
 * result in a dialog. The constructor shows a progress dialog at once. doInBackground picks the
 * file from temp, starts a thread that fakes progress, and uploads the file. When ION.version is 7
 * or more it syncs through IonUtil.getSyncCamera; otherwise it reconnects, calls synWifiFW and
 * posts to /cgi-bin/UVC. loadFlag and synFileFlag are written in the background and read by
 * onPostExecute, which posts to /cgi-bin/USB and shows the success dialog only when both flags are
 * true.
 */
package com.melneto.ion.asyntask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.melneto.ion.ActivityManager;
import com.melneto.ion.R;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ftp.ConnectState;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.WifiUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class WiFiUpdateAsyncTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Set only from uploadingWifiVesion; stays false if the first connection fails.
	 */
	private boolean loadFlag;
	/**
	 * Set by getSyncCamera on the version 7+ path, or by the reconnect and synWifiFW result on the
	 * older path.
	 */
	private boolean synFileFlag;
	private ProgressDialog pdialog;
	/**
	 * Compared against fixed values to choose the firmware file; any unmatched value gets the
	 * default file name.
	 */
	private long temp;
	private Context context;

	/**
	 * The dialog is shown here, before execute runs, and cannot be cancelled by the user, so only
	 * onPostExecute removes it.
	 */
	public WiFiUpdateAsyncTask(Context context, long temp) {
		pdialog = new ProgressDialog(context, 0);
		this.temp = temp;
		this.context = context;
		pdialog.setCancelable(false);
		pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdialog.setTitle("FW Upgrage");
		pdialog.setMessage("Firmware is downloading...");
		pdialog.show();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		ConnectState ftpConnect = new ConnectState();
		// If this connection fails, both flags stay false and onPostExecute shows the failure
		// dialog.
		if (ftpConnect.connectionIon()) {
			String filrName = "";
			// For example, temp 220 selects "5bn_burn.bin", while 0 falls through to the last
			// branch.
			if (temp == 231) {
				filrName = "5a1_burn.bin";// FW name
			} else if (temp == 220) {
				filrName = "5bn_burn.bin";
			} else if (temp == 216) {
				filrName = "5bn1_burn.bin";
			} else {
				filrName = "W_D-3.0.00.039.bin";
			}
			// Moves progress from 0 to 98 in 10 ms steps, about one second, and stops early once
			// another step has set progress to 100.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int count = 0; count < 99; count++) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (pdialog.getProgress() == 100) {
							break;
						}
						pdialog.setProgress(count);
					}
				}
			}).start();
			if (ION.version >= 7) {
				loadFlag = ftpConnect.uploadingWifiVesion(context, filrName, "wifi1");
				if (loadFlag) {
					// Setting 100 also makes the progress thread stop at its next check.
					pdialog.setProgress(100);
					synFileFlag = IonUtil.getSyncCamera();
				}
				// The connection is closed whether or not the upload succeeded.
				ftpConnect.closeConnectION();
			} else {
				loadFlag = ftpConnect.uploadingWifiVesion(context, filrName, "wifi1");
				if (loadFlag) {
					try {
						// The upload connection is closed before a new connection is opened for
						// the sync step.
						ftpConnect.closeConnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// This local temp hides the field; because of the &&, synWifiFW runs only if
					// the reconnect succeeds.
					boolean temp = ftpConnect.connectionIon() && ftpConnect.synWifiFW(filrName);
					ftpConnect.closeConnectION();
					// On this path, synFileFlag is true only when the reconnect and synWifiFW
					// both succeed.
					synFileFlag = temp;
					if (temp) {
						// The UVC request runs on its own thread, while this thread waits 10
						// seconds before marking progress complete.
						new Thread(new Runnable() {
							@Override
							public void run() {
								startModel("http://" + ConnectState.hostName + "/cgi-bin/UVC");
							}
						}).start();
						try {
							Thread.sleep(10000);
							pdialog.setProgress(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return null;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The dialog is dismissed before either result dialog appears.
		pdialog.dismiss();
		// The USB request is sent for every outcome, including failure.
		new Thread(new Runnable() {
			@Override
			public void run() {
				startModel("http://" + ConnectState.hostName + "/cgi-bin/USB");
			}
		}).start();
		if (loadFlag && synFileFlag) {
			ActivityManager.getScreenManager();
			// The context field is replaced by the current activity, so both the dialog and
			// finish() use that activity.
			context = ActivityManager.currentActivity();
			new AlertDialog.Builder(context).setTitle("FW Upgrade").setIcon(R.drawable.ic_warning)
					.setMessage("Download successfully,still need to restart your camera to update the firmware.\n\n" + "Please read the following tips before restart your camera.\n"
							+ "1.Make sure camera has enough power.\n" + "2.Restart your camera and it will start to update Wi-Fi firmware.\n" + "3.During the updating,please DO NOT turn off your camera and pull out the memory card.\n"
							+ "4.The whole process will cost you about 2 minutes.\n"
							+ "5.Wi-Fi PODZ will shut down and Wi-Fi LED will be closed automatically after successfully updated.")
					.setPositiveButton("Quit APP", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Activity) context).finish();
						}
					}).create().show();
		} else {
			AlertDialog alertDialog;
			// The failure text depends on Const.batteryName; matching names get the DV slot hint.
			if (Const.batteryName.equals("iON Adventure") || Const.batteryName.toLowerCase().trim().contains("3cg")) {
				alertDialog = new AlertDialog.Builder(context).setTitle("FW Upgrade").setIcon(R.drawable.ic_warning)
						.setMessage("Failed to upgrade Wi-Fi firmware\n\n" + "- Inserted memory card into DV slot and camera is set to DV mode.\n" + "- Has enough power.\n" + "- Memory card has enough free space.\n\n "
								+ "Restart your camera and try again.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
			} else {
				String temp;
				WifiUtil wifi = new WifiUtil(context);
				String name = wifi.getSSID();
				// Looks up the stored value for the current SSID; 216 makes the button "Quit App",
				// which finishes the activity, while any other value gives "OK", which only closes
				// the dialog.
				long lo = Dashboard.FWVersion.get(name).intValue();
				if (lo == 216) {
					temp = "Quit App";
				} else {
					temp = "OK";
				}
				final String temp1 = temp;
				alertDialog = new AlertDialog.Builder(context).setTitle("FW Upgrade").setIcon(R.drawable.ic_warning)
						.setMessage("Failed to upgrade Wi-Fi firmware\n\n" + "- Inserted memory card.\n" + "- Has enough power.\n" + "- Memory card has enough free space.\n\n "
								+ "Restart your camera and try again.")
						.setPositiveButton(temp1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (temp1.equals("Quit App"))
									((Activity) context).finish();
							}
						}).create();
			}
			alertDialog.show();
		}
	}

	/**
	 * Sends a POST with a 500 ms connect timeout and logs whether the response code was 200. Every
	 * exception is printed and swallowed, so callers never learn of a failure.
	 */
	public static void startModel(String getURL){
		int webCode;
		HttpURLConnection conn=null;
		try{
			URL myFileURL = new URL(getURL);
			
			try{
				conn = (HttpURLConnection)myFileURL.openConnection();
				conn.setConnectTimeout(500);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接  
				conn.setRequestProperty("Content-type", "application/x-java-serialized-object");
				conn.setUseCaches(false);
				// getResponseCode sends the request and waits for the reply status.
				webCode=conn.getResponseCode();
				if(webCode==200){
					System.out.println("conn21111.getResponseCode()123==200");
				}else{
					System.out.println("Dashboard usb没有打开");
				}
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("usb状态下打开cgi-bin/usb会抛出EOFException异常");
			}finally{
				// Disconnects in both finally blocks, so the connection is released on success and
				// on error.
				if(conn!=null)
					conn.disconnect();
					conn=null;
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("usb状态下打开cgi-bin/usb会抛出EOFException异常");
		}finally{
			if(conn!=null)
				conn.disconnect();
				conn=null;
		}
	}
}
