/*
 * Connects to a camera over Wi-Fi in the background and then reports the results on the UI thread.
 * doInBackground asks IonUtil for the camera version and reads device info through WiFiOldOrNew.
 * It compares the reported host firmware version against a version string resource to set
 * hostVersionUpdateFlag. It then reads the Wi-Fi firmware version into temp; for older versions it
 * switches the camera to USB mode and looks over FTP for a firmware file of an exact size.
 * onPostExecute reads those fields to show upgrade dialogs on the current foreground activity,
 * starts battery polling, or asks the current activity to refresh when no camera version was
 * found; state is shared through static fields of ION, Const, Dashboard and IonContext.
 */
package com.melneto.ion.asyntask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.action.wifi.WiFiJNI;
import com.melneto.ion.ActivityManager;
import com.melneto.ion.MyApplication;
import com.melneto.ion.R;
import com.melneto.ion.RemoteActivity;
import com.melneto.ion.Setting;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.ftp.ConnectState;
import com.melneto.ion.ion.ION;
import com.melneto.ion.ion.IONActivity;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.IonContext;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.WiFiOldOrNew;
import com.melneto.ion.utils.WifiUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.net.ftp.FTPFile;

/**
 * 1.连接相机
 * 2.获取电池电量
 * 3.检查主机和Wi-Fi固件版本，提示是否需要升级
 */
public class ConnectToCameraTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Kept as a field so the OK listener created with it can cancel the same dialog.
	 */
	Dialog alertDialog1;
	/**
	 * Wi-Fi firmware version as an integer with dots and any "T"/"t" suffix removed; stays 0 when
	 * the string cannot be parsed, which fails every later test that needs temp > 0.
	 */
	int temp = 0;
	String fileName = "";
	/**
	 * Set only when the firmware file on the card has exactly the expected byte size.
	 */
	boolean existFWFile = false;
	/**
	 * Starts true, so if the FTP connection fails or no card check runs, onPostExecute treats the
	 * card as present and does not show the failure dialog.
	 */
	boolean hadCard = true;
	boolean hostVersionUpdateFlag = false;
	Context context;

	/**
	 * Clears Const.runConnectToCameraTask; only the catch block in onPostExecute sets it back to
	 * true.
	 */
	public ConnectToCameraTask(Context context) {
		Const.runConnectToCameraTask = false;
		this.context = context;
	}

	@Override
    protected Void doInBackground(Void... params) {
		final IonUtil util=new IonUtil();
		// The version probe runs only while Wi-Fi is up and the camera is not yet marked
		// connected; otherwise execution goes straight to the Wi-Fi firmware check below.
		if(ION.isConnectionWifi&&!ION.isConnectionIONCamera)
		{
			try
			{
				// Writes the detected version into ION.version.
				util.getVersion();
				// -1 is mapped to 0 so that onPostExecute's version > 0 test fails and the refresh
				// path runs instead.
				if (ION.version == -1) {
					ION.version=0;
				}else if(ION.version>0){
					if(ION.version>-1){//判断新老机型
						if(ION.version > 9){// 版本号大于9的机型
							// Version 15 reads V10 info and compares the host version with its own
							// resource string.
							if(ION.version == 15){// iON3 机型
								WiFiOldOrNew.getInfoWithV10();
								if(!Const.hostVersion.equals(context.getString(R.string.ion3_host_version))){
									// Strips the first "V" and the first "v", then splits on dots;
									// for example "V1.2.3" gives ["1","2","3"].
									String[] remoteVersionValue = context.getString(R.string.ion3_host_version).replaceFirst("V", "").replaceFirst("v", "").split("\\.");
									String[] hostVersioValue = Const.hostVersion.replaceFirst("V", "").replaceFirst("v", "").split("\\.");
									
									// Pads the shorter version with ".0" segments so both arrays
									// have equal length; for example, host "1.2" against remote
									// "1.2.3" becomes "1.2.0".
									if(remoteVersionValue.length != hostVersioValue.length){
										int addLength = 0;
										if(remoteVersionValue.length > hostVersioValue.length){
											addLength = remoteVersionValue.length - hostVersioValue.length;
											StringBuffer finalHostVersionValue = new StringBuffer(Const.hostVersion);
											for (int i = 0; i < addLength; i++) {
												finalHostVersionValue.append(".0");
											}
											hostVersioValue = finalHostVersionValue.toString().replaceFirst("V", "").replaceFirst("v", "").split("\\.");
										}else{
											addLength = hostVersioValue.length - remoteVersionValue.length;
											StringBuffer finalRomteVersionValue = new StringBuffer(context.getString(R.string.ion3_host_version));
											for (int i = 0; i < addLength; i++) {
												finalRomteVersionValue.append(".0");
											}
											remoteVersionValue = finalRomteVersionValue.toString().replaceFirst("V", "").replaceFirst("v", "").split("\\.");
										}
									}
									
									for (int i = 0; i < remoteVersionValue.length; i++) {
										if(Integer.parseInt(remoteVersionValue[i], 16) > Integer.parseInt(hostVersioValue[i], 16)){
											hostVersionUpdateFlag = true;
											break;
										}else if(Integer.parseInt(remoteVersionValue[i], 16) == Integer.parseInt(hostVersioValue[i], 16)){
											continue;
										}else{
											break;
										}
									}
								}
							}else if(ION.hostFlag > 0){
								WiFiOldOrNew.getInfoWithV10();
								if(Const.batteryName.equals("iON Air Pro2")){
									// Same padding and hex comparison as the version 15 branch,
									// with a different resource string.
									if(!Const.hostVersion.equals(context.getString(R.string.ebn_host_version))){
										String[] remoteVersionValue = context.getString(R.string.ebn_host_version).replaceFirst("V", "").replaceFirst("v", "").split("\\.");
										String[] hostVersioValue = Const.hostVersion.replaceFirst("V", "").replaceFirst("v", "").split("\\.");
										
										if(remoteVersionValue.length != hostVersioValue.length){
											int addLength = 0;
											if(remoteVersionValue.length > hostVersioValue.length){
												addLength = remoteVersionValue.length - hostVersioValue.length;
												StringBuffer finalHostVersionValue = new StringBuffer(Const.hostVersion);
												for (int i = 0; i < addLength; i++) {
													finalHostVersionValue.append(".0");
												}
												hostVersioValue = finalHostVersionValue.toString().replaceFirst("V", "").replaceFirst("v", "").split("\\.");
											}else{
												addLength = hostVersioValue.length - remoteVersionValue.length;
												StringBuffer finalRomteVersionValue = new StringBuffer(context.getString(R.string.ebn_host_version));
												for (int i = 0; i < addLength; i++) {
													finalRomteVersionValue.append(".0");
												}
												remoteVersionValue = finalRomteVersionValue.toString().replaceFirst("V", "").replaceFirst("v", "").split("\\.");
											}
										}
										
										for (int i = 0; i < remoteVersionValue.length; i++) {
											if(Integer.parseInt(remoteVersionValue[i], 16) > Integer.parseInt(hostVersioValue[i], 16)){
												hostVersionUpdateFlag = true;
												break;
											}else if(Integer.parseInt(remoteVersionValue[i], 16) == Integer.parseInt(hostVersioValue[i], 16)){
												continue;
											}else{
												break;
											}
										}
									}
								}else if(Const.batteryName.equals("iON Adventure")){
									// Same padding and hex comparison, against the resource string
									// for this battery name.
									if(!Const.hostVersion.equals(context.getString(R.string.threecg_host_version))){
										String[] remoteVersionValue = context.getString(R.string.threecg_host_version).replaceFirst("V", "").replaceFirst("v", "").split("\\.");
										String[] hostVersioValue = Const.hostVersion.replaceFirst("V", "").replaceFirst("v", "").split("\\.");
										
										if(remoteVersionValue.length != hostVersioValue.length){
											int addLength = 0;
											if(remoteVersionValue.length > hostVersioValue.length){
												addLength = remoteVersionValue.length - hostVersioValue.length;
												StringBuffer finalHostVersionValue = new StringBuffer(Const.hostVersion);
												for (int i = 0; i < addLength; i++) {
													finalHostVersionValue.append(".0");
												}
												hostVersioValue = finalHostVersionValue.toString().replaceFirst("V", "").replaceFirst("v", "").split("\\.");
											}else{
												addLength = hostVersioValue.length - remoteVersionValue.length;
												StringBuffer finalRomteVersionValue = new StringBuffer(context.getString(R.string.threecg_host_version));
												for (int i = 0; i < addLength; i++) {
													finalRomteVersionValue.append(".0");
												}
												remoteVersionValue = finalRomteVersionValue.toString().replaceFirst("V", "").replaceFirst("v", "").split("\\.");
											}
										}
										
										for (int i = 0; i < remoteVersionValue.length; i++) {
											if(Integer.parseInt(remoteVersionValue[i], 16) > Integer.parseInt(hostVersioValue[i], 16)){
												hostVersionUpdateFlag = true;
												break;
											}else if(Integer.parseInt(remoteVersionValue[i], 16) == Integer.parseInt(hostVersioValue[i], 16)){
												continue;
											}else{
												break;
											}
										}
									}
								}
							}else{
								// All other models read V9 info and test Setting.version against a
								// resource string or a fixed value chosen by battery name.
								WiFiOldOrNew.getInfoWithV9();
								if(Const.batteryName.equals("iON Air Pro")){
									if(!(Setting.version+"").equals(context.getString(R.string.fivebn_host_version))){
										hostVersionUpdateFlag = true;
									}
								}else if(Const.batteryName.equals("iON Air Pro2")){
									if(Setting.version == 33929){
										hostVersionUpdateFlag = true;
									}
								}else if(Const.batteryName.equals("iON Adventure")){
									if(Setting.version == 42){
										hostVersionUpdateFlag = true;
									}
								}else if(Const.batteryName.equals("iON The Game")){
									// Flags when the version is "0", or when it is not two digits
									// long and differs from the resource string.
									if((Setting.version+"").equals("0") || ((Setting.version+"").length() != 2 && !(Setting.version+"").equals(context.getString(R.string.fivea1a_host_version)))){
										hostVersionUpdateFlag = true;
									}
								}
							}
						}else if(ION.version == 9){
							WiFiOldOrNew.getInfoWithV9();
						}else{
							WiFiOldOrNew.getInfoWithV8();
						}
						// The camera is marked connected only if the version handling above
						// finished without an exception.
						ION.isConnectionIONCamera=true;
					}else {
						ION.isConnectionIONCamera=false;
					}
				}
				
			}catch(Exception e)
			{
				
			}
			
		}
		// This phase also runs when the camera was already marked connected before the task
		// started.
		if(ION.isConnectionWifi&&ION.isConnectionIONCamera)
		{
			String wifi;
			// Models above version 9 read the Wi-Fi version through JNI. Version 15 is forced to
			// "3000039", which equals the threshold, so neither upgrade branch here runs and
			// onPostExecute skips the upgrade dialogs.
			if(ION.version>9){
				WiFiJNI wiFiJNI=new WiFiJNI();
				wifi = wiFiJNI.getActionWifiVersion();
				if(ION.version == 15){
					wifi="3000039";
				}
			}else{
				// Older models use the cached Const.wifiVesion and fetch it only when it is null
				// or empty.
				wifi=Const.wifiVesion;
				if (wifi==null||wifi.equals("")) {
					util.getWifiVersion();
					wifi=Const.wifiVesion;
				}
			}

			wifi=wifi.replaceAll("\\.", "");
			if(wifi.contains("T")){
				int posT = wifi.indexOf("T");
				wifi = wifi.substring(0, posT);
			}
			
			// A lowercase "t" is cut only when it is past index 0.
			if(wifi.indexOf("t")>0){
				int posT = wifi.indexOf("t");
				wifi=wifi.substring(0,posT);
			}

			try {
				// On a parse failure temp stays 0 and no FWVersion entry is written for this SSID.
				temp = Integer.parseInt(wifi);

				// Keyed by the current SSID; onPostExecute and GetCarGridDataTask read this map
				// later.
				Dashboard.FWVersion.put(new WifiUtil(context).getSSID(), temp);
			} catch (NumberFormatException e) {

				e.printStackTrace();
			}

			// Version 231 with a battery name containing "game" opens USB over HTTP and checks for
			// the firmware file at a size of 3443200 bytes.
			if (temp==231&&Const.batteryName.toLowerCase().contains("game")) {
				//games机型：开启USB模式并检查卡中的固件文件
				startModel( "http://" + ConnectState.hostName + "/cgi-bin/USB");
				ConnectState ftpConnect = new ConnectState();
				// If the FTP connection fails, hadCard stays true and existFWFile stays false.
				if (ftpConnect.connectionIon()) {
					try {
						// An IOException here leaves hadCard at its earlier value.
						hadCard=ftpConnect.chcekSDCard("/tmp/ftp/SDdisk");
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (hadCard) {
						fileName="5a1_burn.bin";
						try {
							FTPFile ftpFile=ftpConnect.findUpdateWifiFile("/tmp/ftp/SDdisk/"+fileName);
							if (ftpFile!=null) {
								if (ftpFile.getSize()==3443200) {//对比固件的的大小是否是3443200
									existFWFile=true;
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
				}
			}else if (temp<3000039&&temp>0) {
				// Below 3000030, USB mode is requested over HTTP; exactly 3000030 with a positive
				// hostFlag switches through JNI unless the mode is already 1; anything else makes
				// no USB switch.
				if (temp<3000030) {//开启进入固件升级模式
					startModel( "http://" + ConnectState.hostName + "/cgi-bin/USB");
				}else if(temp==3000030&&ION.hostFlag>0){
					WiFiJNI wiFiJNI=new WiFiJNI();
					if(wiFiJNI.getActionIntMode()!=1){
						wiFiJNI.openUSB();
					}
				}
				ConnectState ftpConnect = new ConnectState();
				if (ftpConnect.connectionIon()) {
					try {
						hadCard=ftpConnect.chcekSDCard("/tmp/ftp/SDdisk");
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (hadCard) {
						// The file name is chosen by version, with a default name for all other
						// versions.
						if (temp==231) {
							fileName="5a1_burn.bin";
						}else if(temp==220){
							fileName="5bn_burn.bin";
						}else if(temp==216){
							fileName="5bn1_burn.bin";
						}else {
							fileName="W_D-3.0.00.039.bin";
						}
						try {
							FTPFile ftpFile=ftpConnect.findUpdateWifiFile("/tmp/ftp/SDdisk/"+fileName);
							if (ftpFile!=null) {
								// One expected size applies to every file name in this branch.
								if (ftpFile.getSize()==3581952) {//对比固件的的大小是否是3581952
									existFWFile=true;
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
					
				}
				
				
				
			}
		}
		return null;
    }
	
	@Override
	protected void onPostExecute(Void result) {
		// Dialogs are built on the current foreground activity rather than the context given to
		// the constructor (kept for the application, as no activity may be shown yet at the start).
		Context started = context;
		// Dialogs use the current activity, while started keeps the constructor's context for
		// getApplicationContext below.
		context = ActivityManager.currentActivity();
		if(hostVersionUpdateFlag){
			// The post-increment on the static counter means only the first task that reaches this
			// point shows the host update dialog.
			if (IonContext.host_version_update_count++ == 0) {
				try {
					alertDialog1 = new AlertDialog.Builder(context).setMessage(IonContext.host_version_update).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog1.cancel();
						}
					}).create();
					alertDialog1.show();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
		// Tells DashboardActivity through message 2, but only when it is registered.
		Activity activityDash = ActivityManager.getActivity("DashboardActivity");
		if (activityDash != null) {
			if(activityDash != null){
				((DashboardActivity)activityDash).popHandler.sendEmptyMessage(2);
			}
		}
		// A positive version means the camera answered the version probe.
		if (ION.version>0) {
			MyApplication myApplication=(MyApplication)started.getApplicationContext();
			// batteryRunFlag stops the battery runnable from being posted more than once.
			if (!myApplication.batteryRunFlag) {
				myApplication.batteryRunFlag=true;
				myApplication.batteryHandler.post(myApplication.batteryThread);
			}
			try {
				// temp of 0, from an unparsed version, also passes this test, but the dialog below
				// also requires temp > 0.
				if (temp<3000039) {
					if (hadCard) {//若卡是正常，则会检测是否需要固件升级
						// The dialog cannot be cancelled; its only button finishes the activity.
						if (existFWFile) {//检测到升级文件，弹出提示框
							AlertDialog alertDialog = new AlertDialog.Builder(context)
							.setTitle("FW Upgrade")
							.setIcon(R.drawable.ic_warning)
							.setMessage("Detected Wi-Fi firmware file is exists in your camera memory card.You need to restart your camera to update the firmware.\nPlease read the following tips before restart your camera.\n1.Make sure camera has enough power.\n2.Restart your camera and it will start to update Wi-Fi firmware.\n3.During the updating,please DO NOT turn off your camera and pull out the memory card.\n4.The whole process will cost you about 2 minutes.\n5.Wi-Fi PODZ will shut down and Wi-Fi LED will be closed automatically after successfully updated.")
							.setPositiveButton("Quit APP", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which)
								{
									((Activity) context).finish();
								}
							}).setCancelable(false).create();
							alertDialog.show();
						}else {//没检测到升级文件，判断是否需要继续升级，然后进入下一步
							//判断是否已经提示过升级
							if (Dashboard.FWUPDATEFLAG.get(new WifiUtil(context).getSSID())==null) {
								//相机不是3.0.00.039并且可以有固件可以升级
								if (temp<3000039&&temp>0&&ION.isConnectionIONCamera&&ION.isConnectionWifi) {
									context = ActivityManager.currentActivity();
									String s="Later";
									// For versions 216 and 231 the negative button quits the app
									// instead of offering "Later".
									if (Dashboard.FWVersion.get(new WifiUtil(context).getSSID())==216||Dashboard.FWVersion.get(new WifiUtil(context).getSSID())==231) {
										s= "Quit APP";
									}
									final String temp1=s;

									AlertDialog alertDialog = new AlertDialog.Builder(context)
									.setTitle("FW Upgrade")
									.setIcon(R.drawable.ic_warning)
									.setMessage("Detected your camera is necessary to upgrade Wi-Fi firmware.In order to ensure everything work perfectly,would you like to start upgrade now?")
									.setPositiveButton("Start", new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog,int which)
										{
											

											// The update starts at a battery value of 33 or more.
											// Below that it is allowed only for version 216 or a
											// battery value of 0; otherwise a low-battery dialog
											// is shown.
											if (Const.batteryValue>=33) {
												// temp is passed so the update task knows which
												// firmware version is installed.
												new WiFiUpdateAsyncTask(context,temp).execute(null,null,null);
											}else {
												if (Dashboard.FWVersion.get(new WifiUtil(context).getSSID())==216||Const.batteryValue==0) {
													new WiFiUpdateAsyncTask(context,temp).execute(null,null,null);
												}else {
													//电量不够，无法升级固件
													AlertDialog alertDialog = new AlertDialog.Builder(context)
													.setTitle("FW Upgrade")
													.setIcon(R.drawable.ic_warning)
													.setMessage("Sorry,the battery is not enough for update Wi-Fi firmware.Please charge your camera")
													.setPositiveButton("OK", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															
														}
													}).create();
													alertDialog.show();
												}
											}
										}
									}).setNegativeButton(temp1, new DialogInterface.OnClickListener() 
									{
										@Override
										public void onClick(DialogInterface dialog, int which) 
										{
											if (temp1.equals("Quit APP")) {
												((Activity) context).finish();
											}else {
												Dashboard.FWUPDATEFLAG.put(new WifiUtil(context).getSSID(), true);
											}
										}
									}).setCancelable(false).create();
									alertDialog.show();
								}
							}
						}

					}else {
						// Reached when the SD card check returned false: a failure dialog is
						// shown, with the DV slot instructions for the named battery or any name
						// containing "3cg".
						ActivityManager.getScreenManager();
						context = ActivityManager.currentActivity();
						AlertDialog alertDialog=null;
						if (!Const.batteryName.equals("iON Adventure")&&!Const.batteryName.toLowerCase().trim().contains("3cg")) {
							alertDialog = new AlertDialog.Builder(context)
							.setTitle("FW Upgrade")
							.setIcon(R.drawable.ic_warning)
							.setMessage("Failed to upgrade Wi-Fi firmware\n\n- Inserted memory card.\n- Has enough power.\n- Memory card has enough free space.\n\n Restart your camera and try again.")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create();
						}else {
							alertDialog = new AlertDialog.Builder(context)
							.setTitle("FW Upgrade")
							.setIcon(R.drawable.ic_warning)
							.setMessage("Failed to upgrade Wi-Fi firmware\n\n- Inserted memory card into DV slot and camera is set to DV mode.\n- Has enough power.\n- Memory card has enough free space.\n\n Restart your camera and try again.")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create();
						}

						alertDialog.show();
					}
				}
			} catch (Exception e) {
				// Any exception in the dialog handling sets the run flag back to true.
				Const.runConnectToCameraTask=true;
			}
		}else {

			// With no camera version, the current activity gets message 0x12 unless it is the
			// dashboard; class names are matched by substring.
			Activity activity = ActivityManager.currentActivity();
			if(activity != null){
				String className = activity.getClass().getName();
				if(!className.contains("DashboardActivity")){
					if(className.contains("IONActivity")){
						((IONActivity)activity).refreshHandler.sendEmptyMessage(0x12);
					}else if(className.contains("RemoteActivity")){
						((RemoteActivity)activity).refreshHandler.sendEmptyMessage(0x12);
					}
				}
			}
		}

	}/**
	 * 请求相机开启USB模式
	 */
	public static void startModel(String path) 
	{
		// Sends a POST and only logs the response code. Exceptions are printed, not rethrown, and
		// the connection is disconnected in every case.
		HttpURLConnection conn=null;
		URL myFileURL;

		try {
			myFileURL = new URL(path);
			conn = (HttpURLConnection) myFileURL.openConnection();
			// The 500 ms limit covers only the connection phase.
			conn.setConnectTimeout(500);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-type","application/x-java-serialized-object");
			conn.setUseCaches(false);
			// getResponseCode is what actually sends the request.
			if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
				System.out.println("conn21111.getResponseCode()123==200");
			}else {
				System.out.println(  "Dashboard usb没有打开");

			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("usb状态下打开cgi-bin/usb会抛出EOFException异常");
		}
		finally {
			if(conn!=null){
				conn.disconnect();
			}
		}	



	}
}
