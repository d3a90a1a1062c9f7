/*
 * Lets the user pick and connect two Wi-Fi networks: one for Internet access, saved under the
 * local keys, and one for the camera, saved under the remote keys. Each button opens a dialog with
 * a spinner of scanned SSIDs and a password box. Pressing Connect keeps the dialog open and starts
 * a background task that connects. On success, the task stores the SSID and password in the
 * "wifi1" preferences and in the static Const fields. It then posts a message to the refreshView
 * handler, which closes the dialog and relabels the button. The shared fields ssid, pwd and
 * adapter always refer to the most recently opened dialog.
 */
package com.melneto.ion.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melneto.ion.ActivityManager;
import com.melneto.ion.IONTabActivity;
import com.melneto.ion.MyActivity;
import com.melneto.ion.MyApplication;
import com.melneto.ion.R;
import com.melneto.ion.Remote;
import com.melneto.ion.asyntask.ConnectToCameraTask;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.IonContext;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.WiFiOldOrNew;
import com.melneto.ion.utils.WifiUtil;

import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class WiFiChangeSetting extends MyActivity implements View.OnClickListener {

	/**
	 * Backing list for whichever spinner was built last; both dialogs clear and refill it before
	 * showing.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Assigned on every onClick, so the spinner listeners and the tasks' onPostExecute read a
	 * non-null instance once a button has been pressed.
	 */
	private SharedPreferences sharedPrefrences;
	private SharedPreferences.Editor editor;
	/**
	 * SSID currently chosen in the open dialog's spinner; set by the selection listener and again
	 * by a task after a successful connect.
	 */
	private String ssid;
	private String pwdText;
	/**
	 * Password box of the most recently inflated dialog; both Connect handlers read it.
	 */
	private EditText pwd;
	private ProgressDialog mProgressDialog;
	private Button internet_wifi;
	private Button ion_wifi;
	private Button jump;
	private Handler refreshView;
	private ArrayAdapter<String> adapter;
	/**
	 * Id passed to showDialog and removeDialog; onCreateDialog builds the spinner dialog for it.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private Spinner mySpinner;
	private Spinner mySpinner1;
	private TextView info1, info2;
	/**
	 * Dialog whose Connect button was pressed last; closeDialog() dismisses it once a task reports
	 * success.
	 */
	private DialogInterface closeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the views exist, but messages are only sent later by the tasks or by
		// resetWifiConfig. What 0 relabels the Internet button, 1 relabels the camera button, and
		// 2 clears both labels back to plain text.
		refreshView = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					closeDialog();
					// Only the SSID prefix is styled; for example, with local_ssid "HomeNet" the
					// length is 7, so characters 0 to 7 are drawn bold at double size, and the
					// description after the newline stays normal.
					int len = Const.local_ssid.length();
					SpannableStringBuilder sb = new SpannableStringBuilder(
							Const.local_ssid
									+ "\n"
									+ "Set up the network for Internet connection to share the photos and videos to social media or upload to Cloud");
					StyleSpan bss = new StyleSpan(Typeface.BOLD);
					sb.setSpan(new RelativeSizeSpan(2f), 0, len,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// 18 is the value of Spannable.SPAN_INCLUSIVE_INCLUSIVE.
					sb.setSpan(bss, 0, len, 18);
					internet_wifi.setText(sb);
					break;
				case 1:
					closeDialog();
					len = Const.remote_ssid.length();
					sb = new SpannableStringBuilder(
							Const.remote_ssid
									+ "\n"
									+ "Set up the WiFi network to connect with your camera to download the photos/videos and control your camera remotely");
					bss = new StyleSpan(Typeface.BOLD);
					sb.setSpan(new RelativeSizeSpan(2f), 0, len,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.setSpan(bss, 0, len, 18);
					ion_wifi.setText(sb);
					break;
				case 2:
					internet_wifi.setText("Set up the network for Internet connection to share the photos and videos to social media or upload to Cloud");
					ion_wifi.setText("Set up the WiFi network to connect with your camera to download the photos/videos and control your camera remotely");
					break;
				}
				// Falls through for any other what value, leaving both buttons as they are.
				super.handleMessage(msg);
			}
		};
		Log.e("WiFiChangeSetting", "WiFiChangeSetting进入onCreate");
		setContentView(R.layout.wifi_change_setting);
		context = this;
		// Starts the camera connection task only while Const.runConnectToCameraTask is set.
		if (Const.runConnectToCameraTask) {
			new ConnectToCameraTask(context).execute(null, null, null);
		}
		// Leaves this activity as the only entry in Dashboard.myActivityList.
		Dashboard.myActivityList.clear();
		Dashboard.myActivityList.add(this);

		application = (MyApplication) getApplication();
		// Registered with the application's activity manager here and removed again in onDestroy.
		application.getActivityManager().pushActivity(this);

		internet_wifi = (Button) findViewById(R.id.internet_wifi);
		ion_wifi = (Button) findViewById(R.id.ion_wifi);

		internet_wifi.setOnClickListener(this);
		ion_wifi.setOnClickListener(this);
		jump = (Button) findViewById(R.id.set_jump);
		jump.setOnClickListener(this);
		info1 = (TextView) findViewById(R.id.info1);
		info2 = (TextView) findViewById(R.id.info2);
		SpannableStringBuilder sb = new SpannableStringBuilder(
				"Choose network to connect Internet");
		StyleSpan bss = new StyleSpan(Typeface.BOLD);
		// In "Choose network to connect Internet", index 25 is the space before "Internet" and 34
		// is the string length, so the span covers " Internet" to the end.
		sb.setSpan(bss, 25, 34, 18);
		info1.setText(sb);

		SpannableStringBuilder sb2 = new SpannableStringBuilder(
				"Choose network to connect iON Camera");
		// The same StyleSpan object is attached here as well; the range 25 to 36 covers " iON
		// Camera" in this 36-character string.
		sb2.setSpan(bss, 25, 36, 18);
		info2.setText(sb2);

	}
 


	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROGRESS:
			// removeDialog after each task destroys this dialog, so every showDialog call builds a
			// fresh one.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Loading");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCanceledOnTouchOutside(false);
			return mProgressDialog;
		default:
			return null;
		}
	}

	protected void onResume() {
		if (!ION.isConnectionWifi) {
		}
		super.onResume();
		// A button is relabelled only when a saved SSID exists; with an empty string, the layout's
		// own text stays.
		if(!Const.local_ssid.equals("")){
		int len=Const.local_ssid.length();
		SpannableStringBuilder sb = new SpannableStringBuilder(Const.local_ssid+"\n" +"Set up the network for Internet connection to share the photos and videos to social media or upload to Cloud");
		StyleSpan bss = new StyleSpan(Typeface.BOLD);
		sb.setSpan(new RelativeSizeSpan(2f),0,len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(bss, 0, len,18);
		internet_wifi.setText(sb);
		}
		if(!Const.remote_ssid.equals("")){
		int len=Const.remote_ssid.length();
		SpannableStringBuilder sb = new SpannableStringBuilder(Const.remote_ssid+"\n" +"Set up the WiFi network to connect with your camera to download the photos/videos and control your camera remotely");
		StyleSpan bss = new StyleSpan(Typeface.BOLD);
		sb.setSpan(new RelativeSizeSpan(2f),0,len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(bss, 0, len,18);
		ion_wifi.setText(sb);
		}
	}

	@Override
	public void onClick(View v) {
		// Loaded before the dialog is built so the spinner listener and the pre-fill code below
		// find it non-null.
		sharedPrefrences = getSharedPreferences("wifi1", Context.MODE_PRIVATE);
		if (v == internet_wifi) {
			// Clickable is turned off only while the dialog is being built. It is restored right
			// after show() returns, not when the dialog closes.
			v.setClickable(false);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle("Internet Config");
			LayoutInflater factory2 = getLayoutInflater();
			final LinearLayout settingForm = (LinearLayout) factory2.inflate(
					R.layout.ftp_login, null);
			// Cleared because the list still holds the SSIDs of any dialog opened earlier.
			list.clear();
			// true selects the local preference keys, so the saved Internet password is
			// pre-filled.
			initInternetSetting(settingForm, true);
			builder2.setView(settingForm);
			builder2.setPositiveButton("Connect",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int arg1) {

							closeDialog = dialog;
							// Hides the keyboard before the password is read and the task starts.
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									pwd.getWindowToken(), 0);

							pwdText = pwd.getText().toString().trim();

							// Marks the dialog as not showing so the button click does not dismiss it
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}

							pwdText = pwd.getText().toString().trim();
							// Unlike the camera dialog, an empty password is passed on here and
							// attempted as is.
							new NetWifiSettingTask().execute(ssid, pwdText,
									null);
						}
					});
			builder2.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {

							try {
								// Sets mShowing back to true so the dismiss that follows this
								// click really hides the dialog. If the field cannot be found, the
								// exception is printed and the dialog closes normally.
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
			builder2.create().show();
			v.setClickable(true);
		} else if (v == ion_wifi) {
			v.setClickable(false);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("iON Config");
			LayoutInflater factory = getLayoutInflater();
			final LinearLayout settingForm = (LinearLayout) factory.inflate(
					R.layout.ftp_ion_login, null);
			list.clear();
			// false selects the remote preference keys, so the saved camera password is
			// pre-filled.
			initIONSetting(settingForm, false);
			builder.setView(settingForm);
			builder.setPositiveButton("Connect",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int arg1) {

							closeDialog = dialog;
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									pwd.getWindowToken(), 0);
							pwdText = pwd.getText().toString().trim();

							// Same mShowing trick as the Internet dialog: the dialog stays on
							// screen while the task runs, and on failure it stays open so the user
							// can retry.
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}

							pwdText = pwd.getText().toString().trim();
							// An empty password shows a toast and starts no task; the dialog stays
							// open because mShowing was already cleared.
							if (pwdText.equals("")) {
								Toast.makeText(context,
										IonContext.wifi_pwd__not_setting, 10)
										.show();
							} else {
								// Reset to -1 so that any later value other than -1 shows the
								// camera answered with a version.
								ION.version = -1;
								new IONWifiSettingTask().execute(ssid, pwdText,
										null);
							}
						}
					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {

							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
			builder.create().show();
			v.setClickable(true);
		} else if (v == jump) {
			// With Dashboard tab contexts present, it goes back through the normal back handling,
			// with status set to 0 just for that call. Otherwise it opens the tab activity on the
			// dashboard tab and finishes this one.
			if (Dashboard.ionTabcontextList.size() > 0) {

				status = 0;
				super.onBackPressed();
				status = 1;
			} else {

				ION.tag_activity = ION.TAG_DASHBOARD;

				Intent intent = new Intent(this, IONTabActivity.class);
				startActivity(intent);
				finish();
			}
		}

	}

	/**
	 * Fills the camera dialog's spinner from a fresh scan, pre-selects the saved camera SSID and
	 * wires the password box to saved credentials. A NullPointerException anywhere in it is
	 * printed and leaves the form partly set up.
	 */
	private void initIONSetting(LinearLayout settingForm, boolean wifiTupe) {
		try {
			WifiUtil wu = new WifiUtil(this);
			// A null SSID is taken to mean Wi-Fi is off; it is switched on and the UI thread waits
			// 3 seconds before scanning.
			if (wu.getSSID() == null) {
				wu.OpenWifi();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			wu.StartScan();
			List<ScanResult> wifiList = wu.GetWifiList();
			int position = -1;
			int count = 0;
			// Every scanned SSID is added, but count stops growing once a match is found, so
			// position is the index of the first match. For example, with scan results A, B, Cam
			// and remote_ssid "Cam": A fails and count becomes 1, B fails and count becomes 2, Cam
			// matches and position is 2.
			for (ScanResult scanResult : wifiList) {
				String ssid_f = scanResult.SSID;
				list.add(ssid_f);
				if (position == -1) {
					// No pre-selection happens unless Const.setIONNet is set.
					if (Const.setIONNet) {
						if (!wifiTupe && Const.remote_ssid.equals(ssid_f)) {
							position = count;
						}
					}
					count++;
				}

			}
			mySpinner1 = (Spinner) settingForm.findViewById(R.id.spinner_ion_wifi);
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mySpinner1.setAdapter(adapter);
			if (position > -1) {
				mySpinner1.setSelection(position);
			}
			pwd = (EditText) settingForm.findViewById(R.id.txt_pwd);

			mySpinner1.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView arg0, View arg1,
										   int arg2, long arg3) {
					// Reads the field adapter, which the next dialog replaces. The password is
					// filled from preferences only if the chosen SSID equals the saved one;
					// otherwise it is cleared.
					ssid = (String) adapter.getItem(arg2);
					System.out.println("click========");
					if (wifiTupe) {
						if (sharedPrefrences != null) {
							if (!ssid.equals(sharedPrefrences.getString(
									"local_ssid", ""))) {
								pwd.setText("");
							} else {
								pwd.setText(sharedPrefrences.getString(
										"local_pwd", ""));
							}
						}
					} else {
						if (sharedPrefrences != null) {
							if (!ssid.equals(sharedPrefrences.getString(
									"remote_ssid", ""))) {
								pwd.setText("");
							} else {
								pwd.setText(sharedPrefrences.getString(
										"remote_pwd", ""));
							}
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView arg0) {
				}
			});
			mySpinner1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

			mySpinner1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View arg0, boolean arg1) {
					arg0.setVisibility(View.VISIBLE);
				}
			});

			// Pre-fills the saved password only when both the SSID and password are stored. The
			// selection listener then overwrites it, since a Spinner also reports its initial item
			// once laid out.
			if (sharedPrefrences != null) {
				if (wifiTupe) {
					String localssid = sharedPrefrences.getString("local_ssid",
							"");
					String localpwd = sharedPrefrences.getString("local_pwd",
							"");
					if ((!localssid.equals("")) && (!localpwd.equals(""))) {
						pwd.setText(localpwd);
					}
				} else {
					String remotessid = sharedPrefrences.getString(
							"remote_ssid", "");
					String remotepwd = sharedPrefrences.getString("remote_pwd",
							"");
					if ((!remotessid.equals("")) && (!remotepwd.equals(""))) {
						pwd.setText(remotepwd);
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Internet counterpart of initIONSetting, using spinner_wifi and, with wifiTupe true, the
	 * local keys and Const.local_ssid. It has no NullPointerException guard.
	 */
	private void initInternetSetting(LinearLayout settingForm, boolean wifiTupe) {
		WifiUtil wu = new WifiUtil(this);
		// Runs on the UI thread, so the 3-second sleep blocks the screen while Wi-Fi turns on.
		if (wu.getSSID() == null) {
			wu.OpenWifi();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		wu.StartScan();
		List<ScanResult> wifiList = wu.GetWifiList();
		int position = -1;
		int count = 0;
		for (ScanResult scanResult : wifiList) {
			String ssid_f = scanResult.SSID;
			list.add(ssid_f);
			if (position == -1) {
				if (Const.setIONNet) {
					// Matches the saved Internet SSID; as above, position ends at the index of the
					// first match, or -1 if none.
					if (wifiTupe && Const.local_ssid.equals(ssid_f)) {
						position = count;
					}
				}
				count++;
			}

		}
		mySpinner = (Spinner) settingForm.findViewById(R.id.spinner_wifi);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinner.setAdapter(adapter);

		if (position > -1) {
			mySpinner.setSelection(position);
		}

		pwd = (EditText) settingForm.findViewById(R.id.txt_pwd);

		mySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView arg0, View arg1,
									   int arg2, long arg3) {
				// Picks the local or remote preference pair by wifiTupe, which is true for this
				// dialog.
				ssid = (String) adapter.getItem(arg2);
				System.out.println("click========");
				if (wifiTupe) {
					if (sharedPrefrences != null) {
						if (!ssid.equals(sharedPrefrences.getString(
								"local_ssid", ""))) {
							pwd.setText("");
						} else {
							pwd.setText(sharedPrefrences.getString("local_pwd",
									""));
						}
					}
				} else {
					if (sharedPrefrences != null) {
						if (!ssid.equals(sharedPrefrences.getString(
								"remote_ssid", ""))) {
							pwd.setText("");
						} else {
							pwd.setText(sharedPrefrences.getString(
									"remote_pwd", ""));
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView arg0) {
			}
		});
		mySpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		mySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				arg0.setVisibility(View.VISIBLE);
			}
		});

		// Pre-fills only when both stored values are non-empty; the selection callback may replace
		// it afterwards.
		if (sharedPrefrences != null) {
			if (wifiTupe) {
				String localssid = sharedPrefrences.getString("local_ssid", "");
				String localpwd = sharedPrefrences.getString("local_pwd", "");
				if ((!localssid.equals("")) && (!localpwd.equals(""))) {
					pwd.setText(localpwd);
				}
			} else {
				String remotessid = sharedPrefrences.getString("remote_ssid",
						"");
				String remotepwd = sharedPrefrences
						.getString("remote_pwd", "");
				if ((!remotessid.equals("")) && (!remotepwd.equals(""))) {
					pwd.setText(remotepwd);
				}
			}
		}
	}

	/**
	 * Connects to the camera network, queries the camera version, loads camera info by version and
	 * restarts the ION session. The version decides success: onPostExecute saves the credentials
	 * only if ION.version is above -1.
	 */
	class IONWifiSettingTask extends AsyncTask<String, String, Void> {

		private boolean ionWifi = false;

		Context context = WiFiChangeSetting.this;
		String iONSsid = "";
		String iONPass = "";

		@Override
		protected void onPreExecute() {

			// Clears the camera state left from any earlier connection so that only this
			// connection's answers are seen.
			showDialog(DIALOG_PROGRESS);
			ION.hostFlag = 0;
			ION.version = -1;
			Const.hostVersion = "";
			Const.batteryName = "";
			Remote.camera_size = 0;
			Const.batteryValue = 0;
			Activity act = ActivityManager.getScreenManager().getActivity(
					"DashboardActivity");
			if (act != null) {
				// Clears the dashboard's download progress bar only while a download is flagged.
				if (Dashboard.downFlag) {
					((DashboardActivity) act).clearProgressBar();
				}

			}
		}

		@Override
		protected Void doInBackground(String... params) {

			WifiUtil wifi = new WifiUtil(context);
			iONSsid = params[0];
			iONPass = params[1];

			// Stays true until onPostExecute, marking that a camera Wi-Fi setup is in progress.
			Const.ionWifSetting = true;

			// The first attempt connects directly. If it fails, Wi-Fi is turned off and on, the
			// SSID's presence is checked, and the connect is retried once.
			if (!wifi.connectWifi(context, iONSsid, iONPass, null)) {

				wifi.closeWifi();
				wifi.openWifi();
				boolean ssidFlag = wifi.checkWifiSSID(iONSsid);
				if (ssidFlag) {
					boolean wifiFlag = wifi.connectWifi(context, iONSsid,
							iONPass, null);
					if (wifiFlag) {
						ION.isConnectionWifi = true;
						ION.isConnectionIONCamera = false;
						ionWifi = true;
						ssid = iONSsid;
						IonUtil ionUtil = new IonUtil();
						try {
							ionUtil.getVersion();
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
						}

						// Info routine chosen by version: 15 uses V10; other values above 9 use
						// V10 only when hostFlag is positive, else V9; 9 uses V9; 0 to 8 use V8.
						// For -1, no version was obtained and nothing is loaded.
						if (ION.version > 9) {
							if (ION.version == 15) {
								WiFiOldOrNew.getInfoWithV10();
							} else {
								if (ION.hostFlag > 0) {
									WiFiOldOrNew.getInfoWithV10();
								} else {
									WiFiOldOrNew.getInfoWithV9();
								}
							}
						} else if (ION.version == 9) {
							WiFiOldOrNew.getInfoWithV9();
						} else {
							if (ION.version > -1) {
								WiFiOldOrNew.getInfoWithV8();
							}
						}

						// A version means a camera answered: the ION session is destroyed, the
						// temporary FTP folder is deleted, and the session is initialised again.
						if (ION.version > -1) {
							ION.isConnectionIONCamera = true;
							ION.destroyION();
							ionUtil.deleteDirectory("/mnt/sdcard/iON/ftptmp/");

							ION.initION();
						}
						// In this retry path the adapter type is set even when no version was
						// read. "iON Adventure", or a name containing "3cg", selects the car
						// adapter; anything else selects dv.
						if (Const.batteryName.equals("iON Adventure")
								|| Const.batteryName.toLowerCase()
										.trim().contains("3cg")) {
							ION.adapterType = "car";
							ION.isCarSynandInited = Const.SYNANDINITED_DEFAULT;
						} else {
							ION.adapterType = "dv";
							ION.isSynandInited = Const.SYNANDINITED_DEFAULT;
						}

					} else {
						ION.isConnectionWifi = false;
						ION.isConnectionIONCamera = false;
					}

				} else {
					ION.isConnectionWifi = false;
					ION.isConnectionIONCamera = false;
				}
			} else {
				// First-try success. Unlike the retry path, the adapter type is set only when a
				// version was read, and the dashboard's popHandler is sent message 2.
				ION.isConnectionWifi = true;
				ION.isConnectionIONCamera = false;
				ionWifi = true;
				ssid = iONSsid;
				IonUtil ionUtil = new IonUtil();
				try {
					ionUtil.getVersion();
				} catch (SocketTimeoutException e1) {
					e1.printStackTrace();
				}
				if (ION.version > 9) {
					if (ION.version == 15) {
						WiFiOldOrNew.getInfoWithV10();
					} else {
						if (ION.hostFlag > 0) {
							WiFiOldOrNew.getInfoWithV10();
						} else {
							WiFiOldOrNew.getInfoWithV9();
						}
					}
				} else if (ION.version == 9) {
					WiFiOldOrNew.getInfoWithV9();
				} else {
					if (ION.version > -1) {
						WiFiOldOrNew.getInfoWithV8();
					}
				}
				if (ION.version > -1) {
					ION.isConnectionIONCamera = true;
					ION.destroyION();
					ionUtil.deleteDirectory("/mnt/sdcard/iON/ftptmp/");
					ION.initION();
					if (Const.batteryName.equals("iON Adventure")
							|| Const.batteryName.toLowerCase().trim()
									.contains("3cg")) {
						ION.adapterType = "car";
						ION.isCarSynandInited = Const.SYNANDINITED_DEFAULT;
					} else {
						ION.adapterType = "dv";
						ION.isSynandInited = Const.SYNANDINITED_DEFAULT;
					}
				}
				Activity act = ActivityManager.getScreenManager().getActivity(
						"DashboardActivity");
				if (act != null) {
					Message msg1 = new Message();
					msg1.what = 2;
					((DashboardActivity) act).popHandler.sendMessage(msg1);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Const.ionWifSetting = false;
			// Success needs both a Wi-Fi connection and a camera version; a connection without a
			// version gives the "Please Config iON wifi" toast.
			if (ionWifi) {
				if (ION.version > -1) {
					ION.loadView = true;
					// Relies on sharedPrefrences having been loaded by onClick before this task
					// started.
					editor = sharedPrefrences.edit();
					editor.putString("remote_ssid", iONSsid);
					editor.putString("remote_pwd", iONPass);
					editor.commit();
					Const.remote_ssid = iONSsid;
					Const.remote_pwd = iONPass;
					ION.isSynandInited = Const.SYNANDINITED_DEFAULT;
					// Message 1 dismisses the open config dialog and relabels the camera button
					// with the new SSID.
					refreshView.sendEmptyMessage(1);
					Toast.makeText(context, "Config remote wifi success ", 1)
							.show();
					// batteryRunFlag makes sure the application's battery runnable is posted only
					// once.
					if (!application.batteryRunFlag) {
						application.batteryRunFlag = true;
						application.batteryHandler
								.post(application.batteryThread);
					}
				} else {
					Toast.makeText(context,
							"Please Config iON wifi,Config remote wifi failed",
							1).show();
				}

			} else {
				Toast.makeText(context,
						"Config remote wifi failed,please check", 1).show();
			}
			// Removes the progress dialog whatever the result, so the next showDialog builds a new
			// one.
			removeDialog(DIALOG_PROGRESS);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("WiFiChangeSetting", "WiFiChangeSetting进入onDestroy");
		ActivityManager.getScreenManager().popActivity(this);
	}

	/**
	 * Clears both saved SSID and password pairs in preferences and in Const, then sends message 2
	 * to restore the plain button labels. It loads the preferences itself, since it may run before
	 * any button was clicked.
	 */
	public void resetWifiConfig(View view) {
		if (sharedPrefrences == null)
			sharedPrefrences = getSharedPreferences("wifi1",
					Context.MODE_PRIVATE);

		editor = sharedPrefrences.edit();
		editor.putString("local_ssid", "");
		editor.putString("local_pwd", "");
		editor.putString("remote_ssid", "");
		editor.putString("remote_pwd", "");
		editor.commit();
		Const.local_ssid = "";
		Const.local_pwd = "";
		Const.remote_ssid = "";
		Const.remote_pwd = "";
		refreshView.sendEmptyMessage(2);
	}

	/**
	 * Connects to the Internet network and, on success, stores it under the local keys. Unlike the
	 * camera task, it makes no camera queries.
	 */
	public class NetWifiSettingTask extends AsyncTask<String, String, Void> {

		private WifiUtil wifi;

		private boolean NetWifi = false;

		String NetSsid = "";
		String NetPass = "";

		@Override
		protected void onPreExecute() {
			// Dashboard.netWifiSet stays true from here until onPostExecute ends.
			Dashboard.netWifiSet = true;
			showDialog(DIALOG_PROGRESS);

			Activity act = ActivityManager.getScreenManager().getActivity(
					"DashboardActivity");
			if (act != null) {
				if (Dashboard.downFlag) {
					((DashboardActivity) act).clearProgressBar();
				}
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			Context context = WiFiChangeSetting.this;
			wifi = new WifiUtil(context);
			NetSsid = params[0];
			NetPass = params[1];

			// On failure it toggles Wi-Fi, waits 7 seconds on the background thread, checks that
			// the SSID is visible, and retries once.
			if (!wifi.connectWifi(context, NetSsid, NetPass, null)) {
				wifi.closeWifi();
				wifi.openWifi();
				try {
					Thread.sleep(7000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				boolean ssidFlag = wifi.checkWifiSSID(NetSsid);
				if (ssidFlag) {
					boolean wifiFlag = wifi.connectWifi(context, NetSsid,
							NetPass, null);
					if (wifiFlag) {
						ION.isConnectionWifi = true;
						ION.isConnectionIONCamera = false;
						NetWifi = true;
						ssid = NetSsid;

					} else {
						ION.isConnectionWifi = false;
						ION.isConnectionIONCamera = false;
					}

				} else {
					ION.isConnectionWifi = false;
					ION.isConnectionIONCamera = false;
				}
			} else {
				ION.isConnectionWifi = true;
				ION.isConnectionIONCamera = false;
				NetWifi = true;
				ssid = NetSsid;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (NetWifi) {

				// Message 0 then dismisses the config dialog and shows the new SSID on the
				// Internet button.
				editor = sharedPrefrences.edit();
				editor.putString("local_ssid", NetSsid);
				editor.putString("local_pwd", NetPass);
				editor.commit();
				Const.local_ssid = NetSsid;
				Const.local_pwd = NetPass;
				refreshView.sendEmptyMessage(0);
				Toast.makeText(WiFiChangeSetting.this,
						"Config internet wifi success", 1).show();
			} else {
				Toast.makeText(WiFiChangeSetting.this,
						"Config internet wifi failed", 1).show();
			}
			removeDialog(DIALOG_PROGRESS);
			Dashboard.netWifiSet = false;
		}
	}

	/**
	 * Undoes the mShowing trick so that dismiss() really hides the dialog. It runs only from
	 * handler messages 0 and 1, so a failed connect leaves the dialog open. Reflection errors are
	 * printed, and in that case the dialog is not dismissed.
	 */
	public void closeDialog() {

		if (closeDialog != null) {
			try {
				Field field;

				field = closeDialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(closeDialog, true);
				closeDialog.dismiss();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
	}
}
