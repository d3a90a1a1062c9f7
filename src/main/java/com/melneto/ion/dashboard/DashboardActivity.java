/*
 * Runs the dashboard screen, which shows the phone's network state, the camera's battery level and
 * a list of cloud transfer progress rows. Worker threads and other screens report status by
 * posting to this activity's handlers, which they reach through the static getDashboard reference.
 * Each handler branch rewrites the Wi-Fi icon, the SSID label and the battery views from static
 * flags held in ION and Const. Progress rows live in the shared list Dashboard.progressBarData:
 * addProgressBar creates rows, changeProgress edits them in place and notifies progressAdapter,
 * and clearProgressBar empties them after waiting for the running transfer to stop. Cloud
 * transfers begin in miMediaLogin, which runs CloudFileTask to log in and then starts a
 * DownloadThread once the device list check passes.
 */
package com.melneto.ion.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melneto.ion.MainActivity;
import com.melneto.ion.MyApplication;
import com.melneto.ion.R;
import com.melneto.ion.Remote;
import com.melneto.ion.asyntask.ConnectToCameraTask;
import com.melneto.ion.cloud.CloudConst;
import com.melneto.ion.cloud.DownloadThread;
import com.melneto.ion.cloud.MiMediaShareUtil;
import com.melneto.ion.ftp.ConnectState;
import com.melneto.ion.ftp.FTPClient;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.AlwaysMarqueeTextView;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.WiFiOldOrNew;
import com.melneto.ion.utils.WifiUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

/**
 * The handlers below are created with no-argument constructors while the activity is built on the
 * main thread. They are therefore bound to the main looper, so messages sent from worker threads
 * are handled on the UI thread, where touching the views is allowed.
 */
public class DashboardActivity extends Activity{
	private ImageView battery_icon;
	private TextView battery;
	public AlwaysMarqueeTextView ssid;
	public MyHandler myHandler;
	private ImageView iv_wifi;
	private Bitmap battery_bitmap;
	private TextView tv_wifi;
	private TextView batteryName;
	public Handler hand;
	/**
	 * Passed unchanged as the count argument to MiMediaShareUtil.login and
	 * MiMediaShareUtil.checkDeviceList.
	 */
	private int runCount=3;
	private boolean fetchBattery=true;
	/**
	 * Receives per-file transfer updates. In both cases arg1 is a row or file index. Message 1025
	 * may redraw the progress list, and message 1026 announces that one file has finished.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1025:
				// The list is redrawn only when the updated row is on screen, at least 1000 ms
				// have passed since the last redraw, and no button inside the list is being
				// handled. For example, with first visible position 4 and 5 child views, rows 4
				// through 9 qualify. A row-6 update arriving 400 ms after the previous redraw is
				// dropped, and the next qualifying update redraws the list with the latest data.
				if(msg.arg1>=lvProgress.getFirstVisiblePosition()&&msg.arg1<=(lvProgress.getFirstVisiblePosition()+lvProgress.getChildCount())
						&&(System.currentTimeMillis()-lastUpdatedTime)>1000&&!buttonInListClicked){
					progressAdapter.notifyDataSetChanged();
					lastUpdatedTime=System.currentTimeMillis();
				}
				break;
			case 1026:
				// arg1 indexes CloudConst.downloadInfos, so it must be a valid position in that
				// list.
				Toast.makeText(DashboardActivity.this, CloudConst.downloadInfos.get(msg.arg1).getFileName()+"下载完成", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	ListView lvProgress;
	private ProgressAdapter progressAdapter;
	
	/**
	 * lastUpdatedTime and buttonInListClicked together throttle the 1025 redraws in mHandler.
	 */
	long lastUpdatedTime=0;
	boolean buttonInListClicked=false;
	
	private ProgressDialog mProgressDialog;
	/**
	 * These ids are passed to showDialog and removeDialog. onCreateDialog turns each one into a
	 * spinner dialog with its own message.
	 */
	private static final int DIALOG_PROGRESS    = 0;
	private static final int DOWN_PROGRESS = 1;
	private static final int UP_PROGRESS = 2;
	private static int count;
	/**
	 * Status messages from background work. Message 1 reports an error, 2 a fresh camera
	 * connection, 3 a plain view refresh, 4 a failed device check, 5 a failed cloud login, 6 a
	 * switch to mobile data, 9 a lost Wi-Fi link and 10 a low battery during a firmware update.
	 */
	public Handler popHandler = new Handler(){		
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 1:
				Toast.makeText(DashboardActivity.this, "iON unknown error", Toast.LENGTH_LONG).show();
				break;
			case 2:
				// On a new connection, the pending battery-update request is cleared and the first
				// tab is told to refresh (message 3). The shared battery polling runnable is
				// posted only if batteryRunFlag shows it is not already running, so repeated
				// message 2s do not stack copies of it.
				if(ION.updateBattery) ION.updateBattery=false;
				if(Dashboard.ionTabcontextList.size()>0){
					Dashboard.ionTabcontextList.get(0).handler.sendEmptyMessage(3);
				}
				if(!application.batteryRunFlag)
				{
					application.batteryRunFlag=true;
					application.batteryHandler.post(application.batteryThread); 
				}
				freshView();
				break;
			case 3:
				freshView();
				break;
			// Sent when the device list check fails after login. It resets the first progress row
			// to 0 and turns on the adapter's big-size flag.
			case 4:
				changeProgress(0,true);
				break;
			case 5:
				Toast.makeText(getApplicationContext(), "Cloud login fail", Toast.LENGTH_LONG).show();
				break;
			case 6:
				System.out.println("wifi改变了==============+ION.isConnectionIONCamera=="+ION.isConnectionIONCamera);
				iv_wifi.setImageDrawable(getResources().getDrawable(R.drawable.icon_wifi));
				tv_wifi.setText("2G/3G/4G");
				ssid.setText("");
				break;
			case 9:
				battery.setText("unknown");
				batteryName.setText("Camera battery");
				battery_icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.battery_border));
				iv_wifi.setImageDrawable(getResources().getDrawable(R.drawable.icon_nowifi));
				ssid.setText("No Wi-Fi connection");
				break;
			case 10:
				int fwver=0;
				AlertDialog alertDialog3 = null;
				WifiUtil my=new WifiUtil(context);
				// The firmware version is looked up by the current SSID. The result is unboxed
				// into an int, so Dashboard.FWVersion must hold an entry for that SSID.
				fwver=Dashboard.FWVersion.get(my.getSSID());
				// Both branches show the same warning. With a version of 216 or lower, the only
				// button closes this activity. With a higher version, the OK button just dismisses
				// the dialog.
				if(fwver<=216){
					alertDialog3 = new AlertDialog.Builder(context)
					.setTitle("FW Upgrade")
					.setIcon(R.drawable.ic_warning)
					.setMessage("Sorry,the battery is not enough for update Wi-Fi firmware.Please charge your camera")
					.setPositiveButton("Quit APP", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							DashboardActivity.this.finish();
						}
					})
					.create();				   
					alertDialog3.show();
				}else{
					alertDialog3 = new AlertDialog.Builder(context)
					.setTitle("FW Upgrade")
					.setIcon(R.drawable.ic_warning)
					.setMessage("Sorry,the battery is not enough for update Wi-Fi firmware.Please charge your camera")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.create();				   
					alertDialog3.show();
				}
			break;
			}			
			super.handleMessage(msg);
		}
	};
	/**
	 * Message 1 closes whichever transfer dialog is active. The upload dialog takes priority when
	 * loadFlag is set; otherwise the download dialog closes if downFlag is set. Both flags are
	 * then cleared, so a repeated message does nothing more.
	 */
	public Handler downHandler = new Handler(){		
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 1:
				if(Dashboard.loadFlag){
					removeDialog(UP_PROGRESS);
				}else{
					if(Dashboard.downFlag){
						removeDialog(DOWN_PROGRESS);
						
					}
				}
				Dashboard.downFlag=false;
				Dashboard.loadFlag=false;
				break;
			}			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Builds a plain warning dialog. The title and icon appear only when titleFlag is true, and
	 * the two buttons appear only when buttonFlag is true. Both button listeners are empty, so
	 * either button just dismisses the dialog.
	 */
	private void showFwUpdateDialog(String messageInfo,boolean titleFlag,String title,boolean buttonFlag,String buttonText1,String buttonText2){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(titleFlag){
			builder.setTitle(title);
			builder.setIcon(R.drawable.ic_warning);
		}
		builder.setMessage(messageInfo);
		if(buttonFlag){
			builder.setPositiveButton(buttonText1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}	
			});
			
			builder.setNegativeButton(buttonText2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		}
		builder.create().show();
	}	
	
	/**
	 * Shows messageInfo inside the mobile_internet_dialog layout under a fixed "Cautions" title.
	 * The single "Yes" button only dismisses the dialog.
	 */
	private void showFwUpdateDialog(String messageInfo){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Cautions");
		builder.setIcon(R.drawable.ic_warning);
		LinearLayout settingForm = (LinearLayout)getLayoutInflater().inflate(R.layout.mobile_internet_dialog, null);
		TextView message=(TextView)settingForm.findViewById(R.id.message);
		message.setText(messageInfo);
		builder.setView(settingForm);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}	
		});
		builder.create().show();
	}	
	
	/**
	 * Keeps a toast visible for longer by calling show once per second on a new thread, then
	 * cancels it. For example, second = 3 gives shows at about 0 s, 1 s and 2 s and a cancel at
	 * about 3 s. A value of 0 or less cancels at once.
	 */
	private void showToast(final Toast toast, final int second) {
		new Thread(new Runnable() {
			int tempSecond = 0;
			public void run() {
				while (tempSecond < second) {
					toast.show();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					tempSecond++;
				}
				toast.cancel();
			}
		}).start();
	}
	/**
	 * Chooses which info reader to use from the camera protocol version found in ION.version after
	 * getVersion runs. A socket timeout forces the version to -1, and -1 selects no reader.
	 */
	private void getIONMessage(){
		IonUtil ionUtil = new IonUtil();
		try {
			ionUtil.getVersion();
		} catch (SocketTimeoutException e) {
			ION.version = -1;
			e.printStackTrace();
		}
		// Examples: version 15 gives V10. Version 12 gives V10 when hostFlag is above 0 and V9
		// otherwise. Version 9 gives V9. Versions 0 through 8 give V8. -1 falls through without
		// reading.
		if (ION.version > 9) {
			if(ION.version==15){
				WiFiOldOrNew.getInfoWithV10();
			}else{
				if(ION.hostFlag>0){
					WiFiOldOrNew.getInfoWithV10();
				}else{
					WiFiOldOrNew.getInfoWithV9();
				}
			}
		} else {
			if (ION.version == 9) {
				WiFiOldOrNew.getInfoWithV9();
			} else {
				if(ION.version>-1){
					WiFiOldOrNew.getInfoWithV8();
				}
				
			}
		}
	}
	/**
	 * Joins the camera network named by Dashboard.currentSSID using the typed password, and
	 * records the outcome in ION.isConnectionWifi and ION.isConnectionIONCamera. ConfigTask runs
	 * this off the UI thread because it may sleep for seconds.
	 */
	private void chap() {
		WifiUtil wifi = new WifiUtil(this);		
		String NetSsid=Dashboard.currentSSID;
		String NetPass = configPwd.getText().toString().trim();
		// On a first failure, Wi-Fi is turned off and on again. After waiting 7 seconds for a
		// scan, the connection is retried, but only if the target SSID is visible.
		if (!wifi.connectWifi(this, NetSsid, NetPass, null)) {			
			wifi.closeWifi();
			wifi.openWifi();
			try {
				Thread.sleep(7000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (wifi.checkWifiSSID(NetSsid)) {
				if (wifi.connectWifi(this, NetSsid, NetPass, null)) {
					ION.isConnectionWifi = true;
					ION.isConnectionIONCamera=true;
				} else {
					// When the camera network cannot be joined, Wi-Fi is still counted as
					// connected if the phone reports any non-empty SSID. The camera flag is false
					// in every failure path.
					WifiUtil wifi1 = new WifiUtil(this);
					Dashboard.currentSSID=wifi1.getSSID();
					if (Dashboard.currentSSID != null&&!Dashboard.currentSSID.equals("")) {
						ION.isConnectionWifi = true;
					} else {
						ION.isConnectionWifi = false;
					}
					ION.isConnectionIONCamera=false;
				}
			} else {
				WifiUtil wifi1 = new WifiUtil(this);
				Dashboard.currentSSID=wifi1.getSSID();
				if (Dashboard.currentSSID != null&&!Dashboard.currentSSID.equals("")) {
					ION.isConnectionWifi = true;
				} else {
					ION.isConnectionWifi = false;
				}
				ION.isConnectionIONCamera=false;
				
			}
		} else {
			ION.isConnectionWifi = true;
			ION.isConnectionIONCamera=true;
		}
		// Only a successful camera join saves the SSID and password, both to the "wifi1"
		// preferences and to Const. A failed attempt leaves any earlier saved pair untouched.
		if(ION.isConnectionIONCamera){
			SharedPreferences sharedPrefrences=getSharedPreferences("wifi1", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sharedPrefrences.edit();
			editor.putString("remote_ssid", NetSsid);
			editor.putString("remote_pwd", NetPass);
			editor.commit();
			Const.remote_ssid=NetSsid;
			Const.remote_pwd=NetPass;
		}
	}
	private EditText configPwd = null;
	private TextView configSsid = null;
	/**
	 * The activity itself, used as the Context for utilities, tasks and dialogs built inside
	 * handlers and listeners.
	 */
	private Context context = this;
	MyApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_connect_success);
		// The activity registers with the application's activity stack and becomes the static
		// dashboard instance before any handler can run, so that code calling getDashboard finds
		// this instance.
		application = (MyApplication)this.getApplication(); 
		application.getActivityManager().pushActivity(this);
		dashboard = this;
		myHandler=new MyHandler();
		hand=new Handler();
		
		GlobalVariables.getWidth();
		mainLayout = (LinearLayout) this.findViewById(R.id.layout_dashboard_connect_success);
		battery_icon = (ImageView) this.findViewById(R.id.battery_icon);
		ssid=(AlwaysMarqueeTextView)this.findViewById(R.id.ssid);
		
		iv_wifi = (ImageView) this.findViewById(R.id.iv_wifi);
		tv_wifi=(TextView)this.findViewById(R.id.tv_wifi);
		battery=(TextView)this.findViewById(R.id.battery);
		batteryName=(TextView)this.findViewById(R.id.tv_battery);
		battery_icon = (ImageView) this.findViewById(R.id.battery_icon);
		
		// The initial status display: without Wi-Fi, it shows either mobile data or "No Wi-Fi".
		// With Wi-Fi, the SSID is shown, and the battery views show real values only when the
		// camera is connected and Const.batteryValue is above 0.
		if(!ION.isConnectionWifi){
			if(WifiUtil.isConnectMobile(this)){
    			tv_wifi.setText("2G/3G/4G");
    			ssid.setText("");
			}else{
				iv_wifi.setImageDrawable(getResources().getDrawable(R.drawable.icon_nowifi));
				ssid.setText("No Wi-Fi connection");
			}
		}else{
			WifiUtil my=new WifiUtil(DashboardActivity.this);
			if(WifiUtil.isWiFiActive(context)){
				ssid.setText(my.getSSID());
			}else{
				ssid.setText("No Wi-Fi connection");
			}
			if(ION.isConnectionIONCamera){
				if(Const.batteryValue>0){
						battery.setText(Const.batteryValue + "%");
						
						battery_icon.setImageBitmap(DashboardActivity.drawBatteryIcon(Const.batteryValue,
								context));
				}else{
					battery.setText("unknown");
					battery_icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.battery_border));
				}
				batteryName.setText(Const.batteryName);
			}else{
				battery.setText("unknown");
				battery_icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.battery_border));
				batteryName.setText("Camera battery");
			}
		}
		lvProgress = (ListView) this.findViewById(R.id.lv_progress);
		if(progressAdapter==null){
			progressAdapter = new ProgressAdapter(DashboardActivity.this);
		}
		lvProgress.setAdapter(progressAdapter);
		// Calls get(0) with no size check, so Dashboard.ionTabcontextList must already hold the
		// first tab when this screen is created.
		Dashboard.ionTabcontextList.get(0).handler.sendEmptyMessage(3);
		// A version of -1 means no camera version has been read yet, so a connection attempt is
		// started in the background.
		if(ION.version==-1){
			new ConnectToCameraTask(context).
    		execute(new Void[] { null, null, null });
		}
	
	}
	private LinearLayout mainLayout;

	/**
	 * Starts a new single-row transfer. Earlier rows are discarded, one row is created for
	 * albumNum + fileNum items, and a fresh adapter sized to that count replaces the old one.
	 */
	public void addProgressBar(int albumNum, int fileNum,int type) {
		Dashboard.progressBarData.clear();
		ION.selectedCount=albumNum+fileNum;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("progress", 0);
		map.put("count", albumNum+fileNum);
		map.put("changeCount", 0);
		map.put("videoSelect", albumNum);
		map.put("imageSelect", fileNum);
		map.put("type", type);
		// The row is labelled with the first entry of CloudConst.downloadInfos, so that list must
		// be non-empty before this call.
		map.put("fileName", CloudConst.downloadInfos.get(0).getFileName());
		if (ION.videoSelect > 0) {
			map.put("videoCopyFinished", false);
		} else {
			map.put("videoCopyFinished", true);
		}
		Dashboard.progressBarData.add(map);
		progressAdapter = new ProgressAdapter(this,albumNum+fileNum);
		lvProgress.setAdapter(progressAdapter);
		boolean b=CloudConst.miMediaLoginSuccess;
		// The transfer starts only after a successful cloud login. The device check runs on a new
		// thread, and if it fails, popHandler message 4 resets the row's progress to 0.
		if(b){
			new Thread(new Runnable(){
				@Override
				public void run() {
					boolean tab=MiMediaShareUtil.checkDeviceList(runCount);
					if(tab){
						new DownloadThread().start();
					}else{
						popHandler.sendEmptyMessage(4);
					}
				}
			}).start();
		}
	}
	/**
	 * Appends one album row without clearing the existing ones. The adapter is created on first
	 * use and only notified afterwards, so albumCount sizes the adapter only when no adapter
	 * exists yet.
	 */
	public void addProgressBar(int albumIndex, int albumCount, int videoCount,
			int imageCount, String albumName) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("progress", albumIndex);
		map.put("count", albumCount);
		map.put("changeCount", 0);
		map.put("videoSelect", videoCount);
		map.put("imageSelect", imageCount);
		map.put("albumName", albumName);
		if (ION.videoSelect > 0) {
			map.put("videoCopyFinished", false);
		} else {
			map.put("videoCopyFinished", true);
		}
		Dashboard.progressBarData.add(map);
		if(progressAdapter==null){
			progressAdapter = new ProgressAdapter(this,albumCount);
			lvProgress.setAdapter(progressAdapter);
		}else{
			progressAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Same as the previous overload, but also stores the name of the file being copied in the row.
	 */
	public void addProgressBar(int albumIndex, int albumCount, int videoCount,
			int imageCount, String albumName, String fileName) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("progress", albumIndex);
		map.put("count", albumCount);
		map.put("changeCount", 0);
		map.put("videoSelect", videoCount);
		map.put("imageSelect", imageCount);
		map.put("albumName", albumName);
		map.put("fileName", fileName);
		if (ION.videoSelect > 0) {
			map.put("videoCopyFinished", false);
		} else {
			map.put("videoCopyFinished", true);
		}
		Dashboard.progressBarData.add(map);
		if(progressAdapter==null){
			progressAdapter = new ProgressAdapter(this,albumCount);
			lvProgress.setAdapter(progressAdapter);
		}else{
			progressAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Appends a row whose count is videoCount + imageCount and makes that sum the global selection
	 * count. The file name from downloadInfos is stored only for type 1. The same login-gated
	 * device check then starts the download.
	 */
	public void addProgressBar(int albumIndex, int videoCount,
			int imageCount, String albumName, String fileName,int type) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("progress", albumIndex);
			map.put("count", videoCount+imageCount);
			map.put("changeCount", 0);
			map.put("videoSelect", videoCount);
			map.put("imageSelect", imageCount);
			map.put("albumName", albumName);
			if(type==1){
				map.put("fileName", CloudConst.downloadInfos.get(0).getFileName());
			}
			map.put("type", type);
			ION.selectedCount=videoCount+imageCount;
			ION.videoSelect=0;
			ION.imageSelect=0;
			if (ION.videoSelect > 0) {
				map.put("videoCopyFinished", false);
			} else {
				map.put("videoCopyFinished", true);
			}
			Dashboard.progressBarData.add(map);
			if(progressAdapter==null){
				progressAdapter = new ProgressAdapter(this,count);
			}
			progressAdapter.notifyDataSetChanged();
			boolean b=CloudConst.miMediaLoginSuccess;
			if(b){
				new Thread(new Runnable(){
					@Override
					public void run() {
						boolean tab=MiMediaShareUtil.checkDeviceList(runCount);
						if(tab){
							new DownloadThread().start();
						}else{
							popHandler.sendEmptyMessage(4);
						}
					}
				}).start();
			}
	}

	/**
	 * Every changeProgress overload writes into an existing row, so index must be below the row
	 * count. The non-empty check does not guard a larger index.
	 */
	public void changeProgress(int index, int progress, int changeCount) {
		if(Dashboard.progressBarData.size()>0){
			Dashboard.progressBarData.get(index).put("progress", progress);
			Dashboard.progressBarData.get(index).put("changeCount", changeCount);
		}
		if(progressAdapter==null){
			progressAdapter = new ProgressAdapter(this);
			lvProgress.setAdapter(progressAdapter);
		}else{
			progressAdapter.notifyDataSetChanged();
		}
	}
	
	public void changeProgress(int index, int progress, int changeCount, String fileName) {
		if(Dashboard.progressBarData.size()>0){
			Dashboard.progressBarData.get(index).put("progress", progress);
			Dashboard.progressBarData.get(index).put("changeCount", changeCount);
			Dashboard.progressBarData.get(index).put("fileName", fileName);
		}
		if(progressAdapter==null){
			progressAdapter = new ProgressAdapter(this);
			lvProgress.setAdapter(progressAdapter);
		}else{
			progressAdapter.notifyDataSetChanged();
		}
	}
	
	public void changeProgress(int index, int progress) {
		// This overload and the ones below do nothing, not even a redraw, when the row list is
		// null or empty.
		if(Dashboard.progressBarData!=null&&Dashboard.progressBarData.size()>0){
			Dashboard.progressBarData.get(index).put("progress", progress);
			if(progressAdapter==null){
				progressAdapter = new ProgressAdapter(this);
				lvProgress.setAdapter(progressAdapter);
			}else{
				progressAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Always updates the first row (index 0).
	 */
	public void changeProgress(int progress, String fileName) {
		if(Dashboard.progressBarData!=null&&Dashboard.progressBarData.size()>0){
			int index=0;
			Dashboard.progressBarData.get(index).put("progress", progress);
			Dashboard.progressBarData.get(index).put("fileName", fileName);
			if(progressAdapter==null){
				progressAdapter = new ProgressAdapter(this);
				lvProgress.setAdapter(progressAdapter);
			}else{
				progressAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * The big-size flag is applied to the adapter whether the adapter is new or reused, before the
	 * list is redrawn.
	 */
	public void changeProgress(int progress, boolean isBigSize) {
		if(Dashboard.progressBarData!=null&&Dashboard.progressBarData.size()>0){
			Dashboard.progressBarData.get(0).put("progress", progress);
			if(progressAdapter==null){
				progressAdapter = new ProgressAdapter(this);
				progressAdapter.setFlag(isBigSize);
				lvProgress.setAdapter(progressAdapter);
			}else{
				progressAdapter.setFlag(isBigSize);
				progressAdapter.notifyDataSetChanged();
			}
		}
	}
	// Only half-width and full-width digits count; CJK ideographs and full-width letters do not
	private boolean checkType(char ch) {
		if (ch >= 0x4E00 && ch <= 0x9FBB) { // 在汉字编码范围内
			return false;
		} else if (ch >= 0xFF00 && ch <= 0xFFEF) { // 全角字符
			if (ch >= 0xFF21 && ch <= 0xFF3A) {
				return false;
			} else if (ch >= 0xFF41 && ch <= 0xFF5A) {// 小写
				return false;
			} else if (ch >= 0xFF10 && ch <= 0xFF19) {// 数字
				return true;
			} else {
				return false;
			}
		} else if (ch >= 0x21 && ch <= 0x7E) {// 半角符号
			if (ch >= 0x30 && ch <= 0x39) {// 数字
				return true;
			} else {
				return false;
			}
		}
		// Examples: '7' (0x37) and the full-width '７' (0xFF17) return true. '!' (0x21) is in the
		// half-width range but is not a digit, so it returns false. A space (0x20) and control
		// characters match no range and also return false.
		return false;
	}
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to the instance being
	 * destroyed. An older instance's destruction therefore does not erase a newer one's reference.
	 * Until onCreate runs, or after the current instance is destroyed, getDashboard returns null.
	 */
	private static DashboardActivity dashboard;

	public static DashboardActivity getDashboard() {
		return dashboard;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = new MenuInflater(this.getApplicationContext());
		mi.inflate(R.layout.dashboard_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		// The item is matched by its visible title text, not by its id, so the menu resource must
		// keep the title "Refresh".
		if (mi.getTitle().equals("Refresh")) {
			clearProgressBar();
		}
		return true;
	}
	@Override
	public void onBackPressed() {
		// Back asks for confirmation. "Yes" shuts down the whole application through
		// MyApplication.stopApplication, and "No" leaves everything as it was.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Are you sure exit?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MyApplication myApp=(MyApplication)getApplication();
		    	myApp.stopApplication();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	/**
	 * Ends the current transfer display. The download dialog closes if it is open, the rows are
	 * removed, and the flag-based stop handshake below runs before the counters reset.
	 */
	public void clearProgressBar() {
		if (Dashboard.downFlag) {
			Dashboard.downFlag = false;
			removeDialog(DOWN_PROGRESS);
		}
		Dashboard.progressBarData.clear();
		// Ask the running transfer to stop and wait until it has ended
		while(CloudConst.start){
			if(!CloudConst.stop){
				CloudConst.stop=true;
			}
			// Polling every 300 ms blocks the calling thread until the transfer clears
			// CloudConst.start. If the flag is never cleared, the call does not return.
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// progressAdapter must be non-null here. onCreate always sets it, so this holds after the
		// activity has been created.
		Dashboard.progressBarCount=0;
		progressAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen clears the remote screen-off flag and, if the first tab exists,
		// asks it to refresh with message 3.
		if(Remote.remoteScreenOFF){
			Remote.remoteScreenOFF=false;
		}
		if(Dashboard.ionTabcontextList.size()>0){
			Dashboard.ionTabcontextList.get(0).handler.sendEmptyMessage(3);
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	
	}
	@Override
	protected void onStart() {
		super.onStart();
		fetchBattery=true;
	}
	
	public void refresh(){
		// Marks the dashboard as the screen that requested a refresh, then brings MainActivity
		// forward. With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing MainActivity in the
		// task are finished.
		ION.tag_activity=ION.TAG_DASHBOARD;
		ION.isRefresh = true;
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static reference is cleared only if it still points to this instance.
		if (dashboard == this) {
			dashboard = null;
		}
		// An active download dialog or a non-zero progress bar count means a transfer may still be
		// running, so it is stopped through clearProgressBar before the screen goes away.
		if(Dashboard.downFlag||Dashboard.progressBarCount>0){
			clearProgressBar();
		}
	}
	/**
	 * Shows the "Loading" spinner while chap tries to join the camera network on a worker thread,
	 * and removes it afterwards.
	 */
	public class ConfigTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			chap();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			removeDialog(DIALOG_PROGRESS);
		}
	}
	/**
	 * Logs in to the cloud service on a worker thread with params[0] as the email and params[1] as
	 * the password. The "Uploading" dialog is shown first.
	 */
	public class CloudFileTask extends AsyncTask<String, String, Void> {
		@Override
		protected void onPreExecute() {
			System.out.println("CloudFileTask========== ");
			showDialog(UP_PROGRESS);
		}
		@Override
		protected Void doInBackground(String... params) {
			// A successful login saves both credentials to the CloudLoginConfig preferences, where
			// miMediaLogin reads them to prefill the form next time. The global login flag is set
			// either way.
			boolean tab=MiMediaShareUtil.login(params[0], params[1], runCount);
			if(tab){
				SharedPreferences cloudLoginConfig = getSharedPreferences("CloudLoginConfig", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = cloudLoginConfig.edit();
				editor.putString("emailAddress", params[0]);
				editor.putString("password", params[1]);
				editor.commit();
				CloudConst.miMediaLoginSuccess=true;
			}else{
				CloudConst.miMediaLoginSuccess=false;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			boolean b=CloudConst.miMediaLoginSuccess;
			// After a successful login, CloudConst.start is set before the DownloadThread starts.
			// clearProgressBar waits on that flag.
			if(b){
				new Thread(new Runnable(){
					@Override
					public void run() {
						boolean tab=MiMediaShareUtil.checkDeviceList(runCount);
						if(tab){
							CloudConst.start = true;
							new DownloadThread().start();
						}else{
							popHandler.sendEmptyMessage(4);
						}
					}
				}).start();
			}else{
				// On a failed login, the spinner is closed and popHandler shows the "Cloud login
				// fail" toast.
				removeDialog(UP_PROGRESS);
				popHandler.sendEmptyMessage(5);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage("Loading");
			break;
		case DOWN_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage("Downloading");
			break;
		case UP_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage("Uploading");
			break;
		// An unknown id leaves mProgressDialog unchanged, so the last dialog built, or null, is
		// returned.
		default:
			break;
		}
		return mProgressDialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			event.getRepeatCount();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Uploads the raw resource named raw to /tmp/ftp/SDdisk on the FTP connection in connectState
	 * under the name fileName, and updates pdialog as bytes go out. It returns false if any step
	 * throws. Both streams are closed in finally in every case.
	 */
	public boolean sendFile(final Context context, String fileName, String raw,
			boolean iswifi,ConnectState connectState,ProgressDialog pdialog) {
		boolean result = true;
		InputStream putfile = null;
		OutputStream os = null;
		try {
			FTPClient ftpClient = connectState.getFtpClient();
			String packName = context.getPackageName();
			// The resource is found by its name at run time. A name with no matching raw resource
			// gives id 0, and openRawResource then throws, which makes the method return false.
			int id = context.getResources().getIdentifier(raw, "raw",
					packName);
			putfile = context.getResources().openRawResource(id);
			ftpClient.changeWorkingDirectory("/tmp/ftp/SDdisk");
			int count = 0;
			int readNum = 0;
			int len_of_total_size = (int) 3332608;
			int len_of_already_size = 0;
			int max=100;
			int bs = 0;
			// The copy buffer is the same size as the FTP client's own buffer.
			bs=ftpClient.getBufferSize();
			byte[] buffer = new byte[bs];
			os = ftpClient.storeFileStream(fileName);
			do {
				readNum = putfile.read(buffer);
				if (readNum != -1) {
					os.write(buffer, 0, readNum);
					len_of_already_size += readNum;
					// Progress is bytes written times 100 divided by the fixed total in
					// len_of_total_size. For example, after 1,666,304 bytes it is 166,630,400 /
					// 3,332,608 = 50.
					count = (int) ((max * len_of_already_size)
							/ len_of_total_size);
					pdialog.setProgress(count);
				} else {
					break;
				}
			} while (true);
		} catch (Exception e) {
			System.out.println("上传wifi version失败=======");
			e.printStackTrace();
			result = false;
		} finally {
			if (putfile != null) {
				try {
					putfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	/**
	 * Shows the cloud login form. Saved credentials are filled in when an email was stored by a
	 * previous successful login.
	 */
	public void miMediaLogin() {
		final LinearLayout loginForm = (LinearLayout)getLayoutInflater().
				inflate(R.layout.mimedia_login, null); 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText name = (EditText)loginForm.findViewById(R.id.name);
		final EditText key = (EditText)loginForm.findViewById(R.id.key);
		SharedPreferences cloudLoginConfig = getSharedPreferences("CloudLoginConfig", Context.MODE_PRIVATE);
		if(!cloudLoginConfig.getString("emailAddress", "").equals("")){
			name.setText(cloudLoginConfig.getString("emailAddress", ""));
			key.setText(cloudLoginConfig.getString("password", ""));
		}
		builder.setView(loginForm);
		builder.setTitle("iON Cloud Login");
		// The dialog cannot be cancelled with Back, so the user must press Yes or Cancel.
		builder.setCancelable(false);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String emailAddress=name.getText().toString().trim();
				String password=key.getText().toString().trim();
				// Both fields are trimmed before checking. An empty email or key shows a centred
				// toast and starts no login. Because the dialog closes on any button press, the
				// user must open the form again.
				if(emailAddress.equals("")){
					Toast toast = Toast.makeText(getApplicationContext(), "login name is empty", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else if(password.equals("")){
					Toast toast = Toast.makeText(getApplicationContext(), "login key is empty", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					// The third array element is null and is never read by CloudFileTask.
					new CloudFileTask().
					execute(new String[] { emailAddress, password, null });
				}
			}
		});
		builder.setNegativeButton("Cancel",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	/**
	 * The tapped view's id is used as the position of its file in CloudConst.downloadInfos.
	 */
	public void miMediaStartLoading(View view){
		int filePosition=view.getId();
		System.out.println("miMediaStartLoading filePosition==="+filePosition);
		if(CloudConst.fileList.size()>=filePosition){
			CloudConst.downloadInfos.get(filePosition).setMiMediaLoading(true);
		}
	}
	/**
	 * Toggles one file between loading and pending. The file's loading and next-state flags are
	 * set together and the icon is swapped to match.
	 */
	public void miMediaPendLoading(final View view){
		view.setClickable(false);
		int filePosition=view.getId();
		System.out.println("miMediaPendLoading filePosition==="+filePosition);
		if(CloudConst.fileList.size()>=filePosition){
			if(CloudConst.downloadInfos.get(filePosition).isMiMediaLoading()){
				CloudConst.downloadInfos.get(filePosition).setMiMediaLoading(false);
				CloudConst.downloadInfos.get(filePosition).setNextState(false);
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.dashboard_icon_pending));
			}else{
				CloudConst.downloadInfos.get(filePosition).setMiMediaLoading(true);
				CloudConst.downloadInfos.get(filePosition).setNextState(true);
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.dashboard_icon_uploading));
			}
			// Taps are ignored for one second after each toggle, because the view stays
			// unclickable until the delayed runnable restores it.
			view.postDelayed(new Runnable(){
				@Override
				public void run() {
					view.setClickable(true);
				}
			}, 1000);
		}
	}
	/**
	 * Applies connection state changes. what selects the state: 1 means camera connected, 2 means
	 * Wi-Fi without the camera, and 3 means no Wi-Fi. The data bundle carries "flag", which shows
	 * a hint toast, and "batteryUpdate", where 1 redraws the battery.
	 */
	public class MyHandler extends Handler{
		public MyHandler(){}
		public MyHandler(Looper L){
			super(L);
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int wifiState = msg.what;
			boolean flag=msg.getData().getBoolean("flag");
			int batteryUpdate=msg.getData().getInt("batteryUpdate");
    		switch(wifiState){	
			// The battery resets to unknown. The hint toast is posted through the first tab's
			// handler and uses that tab as its context, so it appears only when that tab exists.
			case 2:
			{
				Const.batteryName="Camera battery";
				battery_icon.setImageDrawable(getResources().getDrawable(R.drawable.battery_border));
				batteryName.setText(Const.batteryName);
				iv_wifi.setImageDrawable(getResources().getDrawable(R.drawable.icon_wifi));
				battery.setText("unknown");
					if(flag && Dashboard.ionTabcontextList.size()>0){
						Dashboard.ionTabcontextList.get(0).handler.post(new Runnable(){	
							@Override
							public void run() {
								Toast toast = Toast.makeText(Dashboard.ionTabcontextList.get(0), "please connect to iON Camera", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM, 0, 0);
								toast.show();
							}
						});
					}
						tv_wifi.setText("Wi-Fi");
						WifiUtil my=new WifiUtil(DashboardActivity.this);
						if(WifiUtil.isWiFiActive(context)){
							ssid.setText(my.getSSID());
						}else{
							ssid.setText("No Wi-Fi connection");
						}
				break;
			}
			// Every status view is reset to the disconnected look, and Const.batteryName is reset
			// as well, so later screens read the default name.
			case 3:
				Const.batteryName="Camera battery";
				battery_icon.setImageDrawable(getResources().getDrawable(R.drawable.battery_border));
				batteryName.setText(Const.batteryName);
				battery.setText("unknown");
				iv_wifi.setImageDrawable(getResources().getDrawable(R.drawable.icon_nowifi));
					ssid.setText("No Wi-Fi connection");
				if(flag && Dashboard.ionTabcontextList.size()>0){
					Dashboard.ionTabcontextList.get(0).handler.post(new Runnable(){	
						@Override
						public void run() {
							Toast toast = Toast.makeText(Dashboard.ionTabcontextList.get(0), "please connection wifi", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.BOTTOM, 0, 0);
							toast.show();
						}
					});
				}
				break;
			case 1:	
			{
				batteryName.setText(Const.batteryName);
				// The icon is drawn from Const.battery_level while the text shows
				// Const.batteryValue. Both are redrawn only when batteryUpdate is 1, otherwise the
				// previous battery display stays.
				if(batteryUpdate==1){
					battery_icon.setImageBitmap(DashboardActivity.drawBatteryIcon(Const.battery_level,
							context));
					battery.setText(Const.batteryValue + "%");
				}
				iv_wifi.setImageDrawable(getResources().getDrawable(R.drawable.icon_wifi));
				WifiUtil my=new WifiUtil(DashboardActivity.this);
				if(WifiUtil.isWiFiActive(context)){
					ssid.setText(my.getSSID());
				}else{
					ssid.setText("No Wi-Fi connection");
				}
				tv_wifi.setText("Wi-Fi");
				break;
			}
			}
		}
	}
	/*
     * Builds the battery icon: the filled part is cut from the full image
     * according to the level and drawn onto the empty border.
     */
    public static Bitmap drawBatteryIcon(int battery, Context context) {
		
		Bitmap battery_back;
		int widthBackground;
		int heigtBackground;
		int xdst = 0;
		Bitmap battery_long;
		int position;
		// Levels above 5 show a cropped fill, while 5 and below overlay the separate low-battery
		// image.
		if (battery > 5)
        {
			battery_back = BitmapFactory.decodeResource(context
					.getResources(), R.drawable.battery_border_full);
			int widthL = battery_back.getWidth();
			
			if (battery < 11)
            {
                // Levels 6 through 10 are drawn as 10% so that a sliver stays visible. For
                // example, with a 100 px wide image, level 60 gives position 100 - 60 = 40, and
                // level 8 gives 100 - 10 = 90.
                position = widthL - ((widthL * 10) / 100);
            }
            else
            {
                position = widthL - ((widthL * battery) / 100);
            }	
			xdst = position;
			
			widthBackground = battery_back.getWidth();
			heigtBackground = battery_back.getHeight();
			// The crop keeps the right-hand part from x = position to the edge, so its width is
			// level × width / 100. For example, a 100 px image at level 60 keeps the rightmost 60
			// px.
			battery_long = Bitmap.createBitmap(battery_back, xdst, 0, 
					widthBackground-xdst, heigtBackground);
			Bitmap battery_short = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery_border);
			// A mutable ARGB_8888 copy of the border is made so that the fill can be drawn onto
			// it.
			Bitmap bBackgroundCopy = battery_short.copy(Bitmap.Config.ARGB_8888,
	    	        true);
			return photoSuperposition(bBackgroundCopy,
					battery_long,xdst);	
        }
        else
        {
        	// The low image is drawn at (0, 0) over the border, whatever the level from 5 down.
        	battery_back = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery_border_low);
			Bitmap battery_short = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery_border);
			return photoSuperpositionLow(battery_short,
					battery_back);	
        }
		
	}
	/**
	 * Draws bitmap2 onto a bitmap created from bitmap1, shifted right by xdst, so the fill lines
	 * up with the same offset it was cropped from.
	 */
	private static Bitmap photoSuperposition(Bitmap bitmap1,Bitmap bitmap2,int xdst){
 		Bitmap newBitmao=Bitmap.createBitmap(bitmap1);
 		Canvas canvas=new Canvas(newBitmao);
 		Paint paintl=new Paint();
 		int w=bitmap1.getWidth();
 		int h=bitmap1.getHeight();
 		// An alpha of 1 out of 255 makes this full-size rectangle almost invisible.
 		paintl.setAlpha(1);
 		canvas.drawRect(0, 0, w, h, paintl);
 		Paint paint=new Paint();
         	Rect r1=new Rect();
         	r1.left=0;
         	r1.top=0;
         	r1.right=w;
         	r1.bottom=h;
         	// The source rectangle r1 spans bitmap1's full size, and the destination r2 starts at
         	// xdst with the same size.
         	Rect r2=new Rect();
         	r2.left=xdst;
         	r2.top=0;
         	r2.right=w+xdst;
         	r2.bottom=h;
 		  canvas.drawBitmap(bitmap2, r1, r2, paint);
 		canvas.save(Canvas.ALL_SAVE_FLAG);
 		canvas.restore();
 		return newBitmao;
 	}
	/**
	 * Draws bitmap2 over bitmap1 at the top-left corner and returns the drawn bitmap.
	 */
	private static Bitmap photoSuperpositionLow(Bitmap bitmap1,Bitmap bitmap2){
        // A Canvas can draw only into a mutable bitmap, so an immutable input is first replaced by
        // a mutable ARGB_8888 copy.
        if(!bitmap1.isMutable()){
        	bitmap1=bitmap1.copy(Bitmap.Config.ARGB_8888, true);
        }
        Paint paint=new Paint();
        Canvas canvas=new Canvas(bitmap1);//bitmap1改变
        canvas.drawBitmap(bitmap2, 0, 0, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap1;//覆盖bitmap2到bitmap1上
	}
    
    /**
     * Marks the dashboard as connected and redraws the network and battery views from the ION and
     * Const flags.
     */
    private void freshView() {
    	Dashboard.dashboardState = Dashboard.DASHBOARD_SUCCESS;
		if(ION.isConnectionWifi){
			WifiUtil my=new WifiUtil(context);
			if(WifiUtil.isWiFiActive(context)){
				ssid.setText(my.getSSID());
			}else{
				ssid.setText("No Wi-Fi connection");
			}
			// With Wi-Fi but no known camera version, a connection task is started instead, and
			// the Wi-Fi icon and battery views keep their current look.
			if(ION.version<=-1){
				new ConnectToCameraTask(context).
				execute(new Void[] { null, null, null });
			}else{
				iv_wifi.setImageDrawable(getResources().getDrawable(R.drawable.icon_wifi));
				if(ION.isConnectionIONCamera){
					if(Const.batteryValue>0){
						battery.setText(Const.batteryValue + "%");
						battery_icon.setImageBitmap(DashboardActivity.drawBatteryIcon(Const.batteryValue,
								context));
					}else{
						battery.setText("unknown");
						battery_icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.battery_border));
					}
					batteryName.setText(Const.batteryName);
				}else{
					battery.setText("unknown");
					battery_icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.battery_border));
					batteryName.setText("Camera battery");
				}
			}
		}else{
			battery.setText("unknown");batteryName.setText("Camera battery");battery_icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.battery_border));
			iv_wifi.setImageDrawable(getResources().getDrawable(R.drawable.icon_nowifi));
			ssid.setText("No Wi-Fi connection");
		}
    }
	/**
	 * Sends a bodyless POST to url, logs whether the reply was 200, and always disconnects. Any
	 * error is printed and not rethrown, so callers cannot see whether it succeeded.
	 */
	public static void startModel(String url){
		HttpURLConnection conn=null;
		try {
			URL mURL = null;
			try{
				mURL = new URL(url);
				conn = (HttpURLConnection) mURL.openConnection();
				// Only the connect step is limited, to 500 ms. No read timeout is set, so
				// getResponseCode waits as long as the default read timeout allows.
				conn.setConnectTimeout(500);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-type", "application/x-java-serialized-object");
				conn.setUseCaches(false);
				if (conn.getResponseCode()==200) {
					System.out.println("conn21111.getResponseCode()123==200");
				}else {
					System.out.println("Dashboard usb没有打开");
				}
			}catch (Exception e) {
				e.printStackTrace();
				System.out.println("usb状态下打开cgi-bin/usb会抛出EOFException异常");
			}
		} finally {
			if(conn!=null) conn.disconnect();
		}
	}
}
