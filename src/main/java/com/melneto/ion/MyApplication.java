/*
 * Application-wide lifecycle and background work. onCreate keeps the activity manager and starts
 * log capture when the dubeg string resource is "true". startReceiver registers the WiFi,
 * screen-off and SD-card receivers. stopApplication unregisters them, resets shared static flags
 * in clearData, clears two Dashboard lists, pops every tracked activity and ends the process.
 * Separately, batteryThread reposts itself on batteryHandler every 10 seconds while a camera is
 * connected, and fetchBattery chooses a read method from ION.version and hostFlag and notifies the
 * UI when the value changes.
 */
package com.melneto.ion;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.action.wifi.WiFiJNI;
import com.melneto.ion.broadcastReceiver.ScreenReceiver;
import com.melneto.ion.broadcastReceiver.SdCardReceiver;
import com.melneto.ion.broadcastReceiver.WifiReceiver;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.IonUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * applicationg 管理进程，activity
 * 
 */
public class MyApplication extends Application {
	private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	// 接收器定义
	private ScreenReceiver screenReceiver;
	/**
	 * The receiver fields are kept so that re-registering drops the previous instance and
	 * stopReceiver can unregister it.
	 */
	private SdCardReceiver sdcardReceiver;
	private ActivityManager activityManager = null;

	@Override
	public void onCreate() {
		super.onCreate();

		activityManager = ActivityManager.getScreenManager();
		if (getString(R.string.dubeg).equals("true")) {
			try {
				LogcatHelper.getInstance(this).start();
			} catch (IllegalThreadStateException e) {
				e.printStackTrace();
			}
		}

	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}

	public void setActivityManager(ActivityManager activityManager) {
		this.activityManager = activityManager;
	}

	/**
	 * 注册WiFi状态改变 广播
	 */
	private void registerWiFiTransReceiver() {
		// The instance is kept in Dashboard.wifiReceiver so stopReceiver can unregister it.
		// Calling startReceiver again without stopping first registers it again.
		Dashboard.wifiReceiver = WifiReceiver.getInstance();
		Log.e("MainActivity", "register WiFiReceiver "
				+ CONNECTIVITY_CHANGE_ACTION);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
		intentFilter.setPriority(1000);
		registerReceiver(Dashboard.wifiReceiver, intentFilter);
	}

	/**
	 * 注册屏幕锁屏
	 */
	private void registerScreenTransReceiver() {
		// Unregistering the old instance first means repeated startReceiver calls do not leave two
		// screen receivers active.
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
		screenReceiver = new ScreenReceiver();
		Log.e("MainActivity", "register ScreenReceiver ");
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.setPriority(999);
		registerReceiver(screenReceiver, filter);
	}
	
	/**
	 * 注册sdcard 状态改变
	 */
	private void registerSDCardReceiver() {
		if (sdcardReceiver != null) {
			unregisterReceiver(sdcardReceiver);
		}
		sdcardReceiver = new SdCardReceiver();
		Log.e("MainActivity", "register registerSDCardReceiver ");
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file: data URI. A filter only matches such intents when that
		// scheme is listed, so without this line none of the four actions would arrive.
		intentFilter.addDataScheme("file");
		intentFilter.setPriority(999);
		registerReceiver(sdcardReceiver, intentFilter);
	}

	/**
	 * 关闭程序
	 * 0.清空指定数据
	 * 1.关闭所有的接收器
	 * 2.释放所有List ， 所有的activiy
	 * 3.关闭jvm
	 */
	public void stopApplication() {
		// 2.关闭所有的接收器
		stopReceiver();

		// 3.清空指定数据
		clearData();

		// 4. 释放所有List
		Dashboard.FWUPDATEFLAG.clear();
		// clearData has already slept about 1 s at this point. System.exit(0) below ends the
		// process, including the camera-close thread if it is still running.
		Dashboard.FWVersion.clear();

		// 5.释放所有的Activity
		activityManager.popAllActivity();

		// 6.关闭jvm
		System.exit(0);

	}

	/**
	 * 关闭所有的接收器
	 */
	private void stopReceiver() {
		// Each field is nulled after unregistering, so a second call skips that receiver.
		if (Dashboard.wifiReceiver != null) {
			unregisterReceiver(Dashboard.wifiReceiver);
			Dashboard.wifiReceiver = null;
		}
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
		if (sdcardReceiver != null) {
			unregisterReceiver(sdcardReceiver);
			sdcardReceiver = null;
		}
		if (getString(R.string.dubeg).equals("true")) {
			LogcatHelper.getInstance(this).stop();
		}

	}

	/**
	 * 开启所有的接收器
	 */
	public void startReceiver() {
		registerWiFiTransReceiver();
		registerScreenTransReceiver();
		registerSDCardReceiver();
	}

	/**
	 * 关闭程序所做操作 关闭电量线程 关闭ion相关的线程
	 */
	private void clearData() {
		new IonUtil().deleteDirectory("/mnt/sdcard/iON/ftptmp/");
		// 先关闭摄像头
		new Thread(new Runnable() {
			public void run() {
				// The camera is closed on its own thread because this is a network call. Only an
				// HTTP 200 reply sets Remote.stop to OPEN_USB and clears isAdd. With the 100 ms
				// connect timeout, an unreachable camera fails quickly, and the exception is only
				// printed.
				if (Remote.uvc == Remote.OPEN_UVC) {
					try {
						IonUtil ionUtil = new IonUtil();
						String urlStr = ionUtil
								.getCameraUrl(Const.batteryName);
						URL myFileURL;
						myFileURL = new URL(urlStr);
						HttpURLConnection conn = null;
						conn = (HttpURLConnection) myFileURL.openConnection();
						conn.setConnectTimeout(100);
						conn.setDoInput(true);
						conn.setUseCaches(false);
						int code = conn.getResponseCode();
						if (code == 200) {
							System.out.println("退出关闭uvc");
							Remote.stop = Remote.OPEN_USB;
							Remote.isAdd = false;
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}
		}).start();

		ION.downing = ION.DOWN_DEFAULT;

		// 设置diskschange 为false
		Remote.isChange = false;
		Remote.isAdd = false;
		Remote.videoStartFlag = "0";
		// 重置静态的标志位
		ION.sortType = 0;
		ION.filterType = 5;
		ION.wifiChange = ION.CHANGE_DEFAULT;
		// Removes a pending battery poll, which ends the 10 s loop.
		batteryHandler.removeCallbacks(batteryThread);

		// Blocks the caller for about 1 s before ION.destroyION runs. The camera-close thread
		// above is not joined.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ION.destroyION();

	}

	/**
	 * 电量处理线程
	 */
	public Handler batteryHandler = new Handler();
	public boolean batteryRunFlag = false;
	/**
	 * Each run reads the battery and schedules itself again 10000 ms later while
	 * ION.isConnectionIONCamera is true. The first run that finds it false cancels any pending
	 * copy and clears batteryRunFlag.
	 */
	public Runnable batteryThread = new Runnable() {
		public void run() {

			if (ION.isConnectionIONCamera) {
				Log.e("battery", "取电量============start");
				fetchBattery();
				// 10s 执行
				batteryHandler.postDelayed(this, 10000);
			} else {
				Log.e("battery", "取电量============end");
				batteryHandler.removeCallbacks(this);
				batteryRunFlag = false;
			}
		}
	};

	/**
	 * 读取电量，有变化时通知界面更新
	 */
	public void fetchBattery() {

		try {
			IonUtil ionUtil = new IonUtil();

			// ion版本未知时先读取版本
			if (ION.version == -1) {
				ionUtil.getVersion();
			}
			// temp holds the value from before the read. A read that fails or returns the same
			// number leaves updateBattery false and sends no UI messages.
			int temp = Const.batteryValue;
			// The read path depends on version. Above 9, version 15 or hostFlag > 0 uses
			// WiFiJNI.getHostInfo, and anything else uses getBatterySPI. Exactly 9 uses
			// getBatterySPI, and lower versions use getBattery. For example, version 12 with
			// hostFlag 0 takes getBatterySPI.
			if (ION.version > 9) {
				// getHostInfo()包含了读取电量和读取人工命令
				if (ION.version == 15 || ION.hostFlag > 0) {
					WiFiJNI wifiJni = new WiFiJNI();
					if (wifiJni.getBatteryStatus() >= 0) {
						// Reads only when getBatteryStatus is not negative. Element 0 becomes the
						// battery value and element 1 the record state.
						Const.batteryValue = (int) wifiJni.getHostInfo()[0];
						Const.recordState = (int) wifiJni.getHostInfo()[1];

						System.out.println("Const.recordState=="
								+ Const.recordState);

						// While videoStartFlag is "1" and the record state is -256, message 19
						// goes to the first RemoteActivity in Remote.contextList, if there is one.
						if (Remote.videoStartFlag.equals("1")
								&& Const.recordState == -256) {
							if (Remote.contextList.size() > 0) {
								Remote.contextList.get(0).refreshHandler
										.sendEmptyMessage(19);
							}
						}

					}
				} else {
					if (ION.hostFlag > 0) {
						WiFiJNI wifiJni = new WiFiJNI();
						if (wifiJni.getBatteryStatus() >= 0) {
							Const.batteryValue = (int) wifiJni.getHostInfo()[0];
							Const.recordState = (int) wifiJni.getHostInfo()[1];
							if (Remote.videoStartFlag.equals("1")
									&& Const.recordState == -256) {
								if (Remote.contextList.size() > 0) {
									Remote.contextList.get(0).refreshHandler
											.sendEmptyMessage(19);
								}
							}
						}
					} else {
						ionUtil.getBatterySPI();
					}

				}

			} else {
				// 版本是9
				if (ION.version == 9) {
					ionUtil.getBatterySPI();
				} else {
					// 版本低于9
					ionUtil.getBattery();
				}
			}

			// 当没有获取到电量时 不需要修改界面电量值
			if (temp == Const.batteryValue) {
				ION.updateBattery = false;
			} else {
				// A changed value sends message 3 to the first dashboard tab handler. Below, it
				// also sends message 2 to DashboardActivity's popHandler when the manager finds
				// that activity.
				ION.updateBattery = true;
				// 取电量值，更新首页电量显示
				if (Dashboard.ionTabcontextList.size() > 0)
					Dashboard.ionTabcontextList.get(0).handler
							.sendEmptyMessage(3);

			}

			ActivityManager activityMgr = ActivityManager.getScreenManager();
			Activity acitivity = activityMgr
					.getActivity("DashboardActivity");
			if (acitivity != null) {
				if (ION.updateBattery) {
					Message msg = new Message();
					msg.what = 2;
					((DashboardActivity) acitivity).popHandler
							.sendMessage(msg);
				}
			}

		} catch (Exception e) {
			// Any failure, such as an unreachable network, is only logged. batteryThread still
			// reposts itself after this returns.
			e.printStackTrace();
			Log.e("battery", "取电量线程Network is unreachable");
		}
	}

}
