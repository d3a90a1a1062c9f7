/*
 * Launch screen that decides where the app goes next. onCreate has the application register its
 * receivers on a worker thread and, through a timer, posts message 2 to refreshView about one
 * second later. That message starts ConnectToCameraTask, which resets shared static state, checks
 * external storage and loads the saved WiFi names and passwords into Const. Its result,
 * Const.setIONNet, picks message 0 or 1: one opens the WiFi setup screen and the other opens the
 * tab screen, and both finish this activity.
 */
package com.melneto.ion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.melneto.ion.album.Album;
import com.melneto.ion.album.AlbumView;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.setting.WiFiChangeSetting;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.Utils;
import com.melneto.ion.utils.WifiUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	private Context context = MainActivity.this;

	private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		new Thread(new Runnable() {

			@Override
			public void run() {
				MyApplication media = (MyApplication) getApplication();
				media.startReceiver();

			}
		}).start();

		// The task runs on the Timer thread, so it only posts message 2. refreshView was built on
		// the UI thread, so creating and executing the AsyncTask happens there, once, about 1000
		// ms after onCreate.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				refreshView.sendEmptyMessage(2);
			}
		};

		Timer timer = new Timer();
		 timer.schedule(task, 1000);
		
		
	
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("MainActivity", "MainActivity进入onStop");
	}

	public class ConnectToCameraTask extends AsyncTask<Void, Void, Void> {
		private WifiUtil wifiUtil;
		private String ssid;
		private boolean iONWIFIOpen = false;
		private boolean localWIFIOpen = false;

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Runs on a worker thread and returns nothing useful. Its outcome is left in static fields
		 * and read back from Const.setIONNet in onPostExecute.
		 */
		@Override
		protected Void doInBackground(final Void... params) {
			// 全局初始化数据
			init();
			
			// 判断sd卡是否存在 
			boolean exists = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);

			if (exists) {
				Log.e("MainActivity", "sdcard存在");
				// 判断剩余空间
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				String[] backAllSize = Utils.allSize(stat);
				String[] backEnableSize = Utils.enableSize(stat);
				Log.e("heheh", "总共："+backAllSize[0]+backAllSize[1]
						+"\n可用:"+backEnableSize[0]+backEnableSize[1]);
				
				SharedPreferences sharedPreferences = getSharedPreferences(
						"albumConfig", Context.MODE_PRIVATE);

				boolean config = sharedPreferences.getBoolean("config", false);

				// The flag is committed before Album.initAlbum runs. Album setup therefore happens
				// on the first launch that finds storage mounted and is not repeated, even if that
				// call throws.
				if (!config) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("config", true);
					editor.commit();
					Album.initAlbum(MainActivity.this, false);
				}
				
				ION.sdcard = true;

			} else {
				Log.e("MainActivity", "sdcard不存在");
				ION.sdcard = false;
			}

			// 获取保存的ssid

			SharedPreferences sharedPreferences = getSharedPreferences("wifi1",
					Context.MODE_PRIVATE);
			// Missing keys default to the empty string, which the check below treats as not set.
			Const.local_ssid = sharedPreferences.getString("local_ssid", "");
			Const.remote_ssid = sharedPreferences.getString("remote_ssid", "");
			Const.remote_pwd = sharedPreferences.getString("remote_pwd", "");
			Const.local_pwd = sharedPreferences.getString("local_pwd", "");

			// Both SSIDs must be non-empty; the passwords are not checked. For example,
			// remote_ssid "cam" with local_ssid "" gives setIONNet false, so message 0 opens WiFi
			// setup.
			if (!Const.remote_ssid.equals("") && !Const.local_ssid.equals("")) {
				Const.setIONNet = true;
			} else {
				Const.setIONNet = false;
			}

			
			return null;
		}

		@Override
		protected void onPostExecute(Void para) {
			if (!Const.setIONNet) {
				refreshView.sendEmptyMessage(0);
			} else {
				refreshView.sendEmptyMessage(1);
			}

		}

	}

	public void init() {
		// Called from doInBackground, so this and the clearing below run off the UI thread. The
		// lists and flags are reset so that values from an earlier connection do not carry over.
		GlobalVariables.initGlobalVariables(this);
		MyBitmap.initAttr(context);
		Dashboard.initDashboard();
		AlbumView.initAlbumView();

		// 新连接初始化就要把上次滞留的数据清除
		Dashboard.ionTabcontextList.clear();
		ION.BatteryThreadState = Const.BATTERTTHREAD_DEFAULT;
		ION.contextList.clear();
		ION.isSynandInited = Const.SYNANDINITED_DEFAULT;
		Const.sent_car_down = Const.DOWN_DEFAULT;
		Const.sent_ion_down = Const.DOWN_DEFAULT;
	}

	

	/**
	 * 0 进入WiFi设置，1 进入ION主界面，2 启动初始化任务
	 */
	public Handler refreshView = new Handler() {
		// Cases 0 and 1 finish this activity after starting the next one, so Back does not return
		// here. Case 2 starts the task, and other codes are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				Intent intent = new Intent(context, WiFiChangeSetting.class);

				startActivity(intent);
				MainActivity.this.finish();
				break;

			case 1:
				Intent i = new Intent(context, IONTabActivity.class);
				startActivity(i);
				// 关闭引导界面
				MainActivity.this.finish();
				break;

			case 2:

				
				// doInBackground ignores its arguments, so the three nulls carry nothing.
				new ConnectToCameraTask()
						.execute((Void) null, (Void) null, (Void) null);
				
				
				break;

			default:
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("ddddd========");
	}

}
