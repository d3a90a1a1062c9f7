/*
 * Shows a four-entry settings menu and sends each tap to a settings screen, based on the shared
 * connection state in ION: Wi-Fi up, camera reachable, and camera version. When that state does
 * not allow the screen, a confirm dialog leads to a Wi-Fi picker that scans networks, or uses the
 * SSID and password saved in Const, and hands them with the target Intent to ConfigTask or
 * InternetConfigTask. onCreate fills the shared Setting.title list before the adapter reads it,
 * and onResume may replace the whole layout with car_model when the camera reports that mode. Back
 * press asks before stopping the application, and onDestroy resets the shared init flags and pops
 * the activity.
 */
package com.melneto.ion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.action.wifi.WiFiJNI;
import com.melneto.ion.asyntask.ConfigTask;
import com.melneto.ion.asyntask.InternetConfigTask;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.setting.CarRemoteSettings;
import com.melneto.ion.setting.CloudMedia;
import com.melneto.ion.setting.RemoteSettings;
import com.melneto.ion.setting.WiFiChangeSetting;
import com.melneto.ion.setting.WiFiSettings;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.IonContext;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.Utils;
import com.melneto.ion.utils.WifiUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity {
	/**
	 * Set to this activity in onCreate; the anonymous listeners and dialogs use it for toasts,
	 * starting activities and constructing the config tasks.
	 */
	private Context context;
	private TextView service_url;
	/**
	 * Routes list positions 0 to 3, which match the order of the strings put into Setting.title,
	 * to their screens.
	 */
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Removes the file, thumbnail and preimage entries under the ftptmp folder, each only if it
	 * exists. The public View signature is the form an XML onClick handler needs.
	 */
	public void deleteFtp(View v) {
		File file = new File("/mnt/sdcard/iON/ftptmp/file");
		if (file.exists()) {
			Utils.deleteFile(file);
		}
		File thumbnail = new File("/mnt/sdcard/iON/ftptmp/thumbnail");
		if (thumbnail.exists()) {
			Utils.deleteFile(thumbnail);
		}
		File preImage = new File("/mnt/sdcard/iON/ftptmp/preimage");
		if (preImage.exists()) {
			Utils.deleteFile(preImage);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("ION.downing===" + ION.downing);
		// Records the settings screen as the current one in the shared ION state.
		ION.tag_activity = ION.TAG_SETTING;
		context = SettingActivity.this;
		// Setting.title must be filled before SettingAdapter is created, because the adapter reads
		// its size and items from it. The order of these strings fixes the positions handled by
		// itemClickListener.
		ArrayList<String> title = new ArrayList<String>();
		title.add("Remote Settings");
		title.add("Wi-Fi Settings");
		title.add("iON Cloud Settings");
		title.add("Wi-Fi Change Config");
		Setting.title = title;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		ListView setting_config = (ListView) findViewById(R.id.setting_config);
		SettingAdapter adapter = new SettingAdapter(SettingActivity.this);
		setting_config.setAdapter(adapter);
		MyApplication application = (MyApplication) getApplication();
		// Pushed onto the application's activity stack here and popped again in onDestroy.
		application.getActivityManager().pushActivity(this);
		service_url = (TextView) findViewById(R.id.service_url);
		service_url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stock browser component is tried first. If that activity is missing,
				// clearing the component lets the system pick any app that handles the URL.
				Intent it = new Intent(Intent.ACTION_VIEW, Uri
						.parse(service_url.getText().toString()));
				it.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				try {
					context.startActivity(it);
				} catch (ActivityNotFoundException e) {
					it.setComponent(null);
					context.startActivity(it);
				}
			}
		});
		itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, long id) {
				// Remote Settings. With Wi-Fi and camera both connected, CarRemoteSettings opens
				// only when the version is at least 9 but not 15 and the battery name is iON
				// Adventure or contains 3cg after lowercasing and trimming. Version 15, older
				// versions and other names get RemoteSettings. Example: version 12 with name "Abc
				// 3CG" becomes "abc 3cg" and opens CarRemoteSettings.
				if (position == 0) {
					if (ION.isConnectionWifi && ION.isConnectionIONCamera) {
						if (ION.version >= 9) {
							if (ION.version == 15) {
								Intent intentSetting = new Intent(
										SettingActivity.this,
										RemoteSettings.class);
								startActivity(intentSetting);
							} else {
								if (Const.batteryName.equals("iON Adventure")
										|| Const.batteryName
												.toLowerCase().trim()
												.contains("3cg")) {
									Intent intent = new Intent(
											SettingActivity.this,
											CarRemoteSettings.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(
											SettingActivity.this,
											RemoteSettings.class);
									startActivity(intent);
								}
							}
						} else {
							Intent intent = new Intent(SettingActivity.this,
									RemoteSettings.class);
							startActivity(intent);
						}
					} else {
						// Without a camera connection the Intent is not started here. It goes
						// through the switch-to-camera confirmation to showSettingCameraDialog,
						// which hands it to ConfigTask.
						Intent intent = new Intent(SettingActivity.this,
								RemoteSettings.class);
						showAlertDialog(intent);
					}
				}
				if (position == 1) {
					Intent intent = new Intent(SettingActivity.this,
							WiFiSettings.class);
					// Wi-Fi Settings uses the same camera-connection check and fallback as
					// position 0.
					if (ION.isConnectionWifi && ION.isConnectionIONCamera) {
						startActivity(intent);
					} else {
						showAlertDialog(intent);
					}
				}
				if (position == 2) {
					Intent intent = new Intent(SettingActivity.this,
							CloudMedia.class);
					// Cloud settings open directly only on Wi-Fi with version 0. Otherwise the
					// user is asked to switch to an internet Wi-Fi.
					if (ION.isConnectionWifi && ION.version == 0) {
						startActivity(intent);
					} else {
						showAlertDialog1(intent);
					}
				}
				if (position == 3) {
					Intent intent = new Intent(SettingActivity.this,
							WiFiChangeSetting.class);
					// Wi-Fi Change Config opens with no connection check.
					startActivity(intent);
				}
			}
		};
		setting_config.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Yes continues to showSettingCameraDialog with the same target Intent; No only closes the
	 * dialog.
	 */
	private void showAlertDialog(final Intent intent) {
		String message = "Are you sure connection switch to Camera?";
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(message);
		alertDialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showSettingCameraDialog(intent);
					}
				});
		alertDialog.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alertDialogs = alertDialog.create();
		alertDialogs.show();
	}

	/**
	 * Yes continues to showSettingInternetDialog with the same target Intent; No only closes the
	 * dialog.
	 */
	private void showAlertDialog1(final Intent intent) {
		String message = "Are you sure connection switch to Internet?";
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(message);
		alertDialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showSettingInternetDialog(intent);
					}
				});
		alertDialog.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alertDialogs = alertDialog.create();
		alertDialogs.show();
	}

	// 返回键提示框
	@Override
	public void onBackPressed() {
		// Back is refused with a toast while uvc is 1 and both modelFlag and videoStartFlag are
		// "1". Otherwise Yes ends the app through MyApplication.stopApplication.
		// super.onBackPressed is not called in either branch, so back never just finishes this
		// activity.
		if (Remote.uvc == 1 && Remote.modelFlag.equals("1")
				&& Remote.videoStartFlag.equals("1")) {
			Toast t = Toast.makeText(getApplicationContext(),
					"you are start video ,please close", Toast.LENGTH_LONG);
			t.setGravity(Gravity.BOTTOM, 0, 0);
			t.show();
			return;
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Are you sure exit?");
			alertDialog.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							MyApplication myApp = (MyApplication) getApplication();
							myApp.stopApplication();
						}
					});
			alertDialog.setNegativeButton(
					"No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			AlertDialog alertDialogs = alertDialog.create();
			alertDialogs.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("SettingActivity", "SettingActivity进入onDestroy");
		// Both shared init flags go back to Const.SYNANDINITED_DEFAULT as the screen is destroyed.
		ION.isSynandInited = Const.SYNANDINITED_DEFAULT;
		ION.isCarSynandInited = Const.SYNANDINITED_DEFAULT;
		ActivityManager.getScreenManager().popActivity(this);
	}

	/**
	 * Shows the connect_error layout with one OK button that only closes it.
	 */
	private void showAlertDialog() {
		LinearLayout loginForm = (LinearLayout) getLayoutInflater().inflate(
				R.layout.connect_error, null);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setView(loginForm);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alertDialogs = alertDialog.create();
		alertDialogs.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Message 3 goes to the handler of the first Dashboard tab context only when at least one
		// is registered, so an empty list is skipped.
		if (Dashboard.ionTabcontextList.size() > 0) {
			Dashboard.ionTabcontextList.get(0).handler.sendEmptyMessage(3);
		}

		boolean carActive = false;
		// Uses the same car-model battery-name test as position 0. The mode comes from
		// IonUtil.spi3CGModel when the version is 9 or lower or hostFlag is 0 or less, and from
		// WiFiJNI otherwise; 1 from either source means car mode.
		if (Const.batteryName.equals("iON Adventure")
				|| Const.batteryName.toLowerCase().trim().contains("3cg")) {
			if (ION.version <= 9 || ION.hostFlag <= 0) {
				int flag = 0;
				try {
					flag = IonUtil.spi3CGModel();
				} catch (ConnectException e) {
					e.printStackTrace();
				}
				if (flag == 1) {
					carActive = true;
				}
			} else {
				WiFiJNI wifi = new WiFiJNI();
				int flag = wifi.getActionCameraMode();
				if (flag == 1) {
					carActive = true;
				}
			}
			if (carActive) {
				// Replaces the whole content view, so the list set up in onCreate is no longer
				// shown.
				setContentView(R.layout.car_model);
			}
		}
	}

	/**
	 * Asks for the internet Wi-Fi to connect to, unless the saved one is
	 * available, then starts the internet config task.
	 */
	private void showSettingInternetDialog(final Intent intent) {
		final WifiUtil wifiTools = new WifiUtil(SettingActivity.this);
		// The picker opens when no internet SSID is saved or checkWifiSSID reports the saved one
		// as unavailable. Otherwise the saved SSID and password go straight to the task in the
		// final branch.
		if (Const.local_ssid.equals("") || (!Const.local_ssid.equals("") && !wifiTools.checkWifiSSID(Const.local_ssid))) {
			AlertDialog.Builder alertDialogSetting = new AlertDialog.Builder(
					SettingActivity.this);
			alertDialogSetting.setTitle("Config Internet Wi-Fi");
			LinearLayout settingForm = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.internetisetting_login, null);
			// configSsid and configPwd are activity fields shared with the camera picker. The
			// Connect handler reads them at click time, so they refer to whichever picker was
			// built last.
			configSsid = (Spinner) settingForm.findViewById(R.id.ssid);
			List<ScanResult> wifiList;
			List<String> nameList = new ArrayList<String>();
			int currentConfigSsidIndex = -1;
			int index = 0;
			// A null current SSID makes the code turn Wi-Fi on and block this thread for three
			// seconds before scanning.
			if (wifiTools.getSSID() == null) {
				wifiTools.OpenWifi();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			wifiTools.StartScan();
			wifiList = wifiTools.GetWifiList();
			// index advances only until the saved SSID is found, so it ends as that SSID's
			// position. Example: scan A, B, C with saved B; A leaves index at 1, B matches at 1,
			// and the spinner preselects 1. With no match, nothing is preselected.
			for (ScanResult wifi : wifiList) {
				String name = wifi.SSID;
				nameList.add(name);
				if (currentConfigSsidIndex == -1) {
					if (Const.local_ssid.equals(name)) {
						currentConfigSsidIndex = index;
					}
					index++;
				}
			}
			adapter = new ArrayAdapter<String>(SettingActivity.this,
					android.R.layout.simple_spinner_item, nameList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			configSsid.setAdapter(adapter);
			if (currentConfigSsidIndex > -1) {
				configSsid.setSelection(currentConfigSsidIndex);
			}
			configSsid
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView parent,
								View view, int position, long id) {
						}

						@Override
						public void onNothingSelected(AdapterView parent) {
						}
					});
			configSsid.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			configSsid
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							v.setVisibility(View.VISIBLE);
						}
					});

			// The password field is looked up in this picker's form, not in the activity layout.
			configPwd = (EditText) settingForm.findViewById(R.id.password);
			alertDialogSetting.setView(settingForm);
			alertDialogSetting.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
				public void onClick(android.content.DialogInterface dialog,
						int which) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(configPwd.getWindowToken(), 0);
					// keep the dialog open while the password is empty
					try {
						// Clearing the dialog's private mShowing flag makes the dismiss that
						// AlertDialog runs after this click do nothing, so the dialog stays open.
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A blank trimmed password only shows a toast and keeps the dialog open. A
					// password with no selected SSID, as after an empty scan, also keeps it open
					// but shows no message.
					if (configPwd.getText().toString().trim().equals("")) {
						Toast t = Toast.makeText(context,
								IonContext.wifi_pwd__not_setting,
								Toast.LENGTH_LONG);
						t.show();
					} else if (configSsid.getSelectedItem() != null) {
						try {
							// Restoring mShowing lets the dismiss that follows this click close
							// the dialog.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The password is sent untrimmed, so surrounding spaces are kept, and the
						// target Intent travels with the task.
						new InternetConfigTask(context, configSsid
								.getSelectedItem().toString(), configPwd
								.getText().toString(), intent)
								.execute(new Void[] { null, null, null });
					}
				}
			});
			alertDialogSetting.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
						}
					});
			alertDialogSetting.create().show();
		} else if (!Const.local_ssid.equals("") && wifiTools.checkWifiSSID(Const.local_ssid)) {
			// Saved credentials skip the picker entirely.
			new InternetConfigTask(context, Const.local_ssid, Const.local_pwd, intent)
					.execute(new Void[] { null, null, null });
		}
	}

	/**
	 * Asks for the iON camera Wi-Fi to connect to, unless the saved one is
	 * available, then starts the camera config task.
	 */
	private void showSettingCameraDialog(final Intent intent) {
		// Follows the same flow as showSettingInternetDialog, but with remote_ssid and remote_pwd,
		// the ftp_ion_login form and ConfigTask.
		final WifiUtil wifiTools = new WifiUtil(SettingActivity.this);
		if (Const.remote_ssid.equals("") || (!Const.remote_ssid.equals("") && !wifiTools.checkWifiSSID(Const.remote_ssid))) {
			AlertDialog.Builder alertDialogSetting = new AlertDialog.Builder(SettingActivity.this);
			alertDialogSetting.setTitle("Config iON Wi-Fi");
			LinearLayout settingForm = (LinearLayout) getLayoutInflater().inflate(R.layout.ftp_ion_login, null);
			// Reassigns the shared spinner field, so the Connect handler reads this picker's
			// selection.
			configSsid = (Spinner) settingForm.findViewById(R.id.spinner_ion_wifi);
			List<ScanResult> wifiList;
			List<String> nameList = new ArrayList<String>();
			int currentConfigSsidIndex = -1;
			int index = 0;
			if (wifiTools.getSSID() == null) {
				wifiTools.OpenWifi();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			wifiTools.StartScan();
			wifiList = wifiTools.GetWifiList();
			// Same preselection rule as the internet picker, matched against remote_ssid.
			for (ScanResult wifi : wifiList) {
				String name = wifi.SSID;
				nameList.add(name);
				if (currentConfigSsidIndex == -1) {
					if (Const.remote_ssid.equals(name)) {
						currentConfigSsidIndex = index;
					}
					index++;
				}
			}
			adapter = new ArrayAdapter<String>(SettingActivity.this,
					android.R.layout.simple_spinner_item, nameList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			configSsid.setAdapter(adapter);
			if (currentConfigSsidIndex > -1) {
				configSsid.setSelection(currentConfigSsidIndex);
			}
			configSsid
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView parent,
								View view, int position, long id) {
						}

						@Override
						public void onNothingSelected(AdapterView parent) {
						}
					});
			configSsid.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			configSsid
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							v.setVisibility(View.VISIBLE);
						}
					});

			configPwd = (EditText) settingForm.findViewById(R.id.txt_pwd);
			alertDialogSetting.setView(settingForm);
			alertDialogSetting.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
				public void onClick(android.content.DialogInterface dialog,
						int which) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(configPwd.getWindowToken(), 0);
					// keep the dialog open while the password is empty
					try {
						// Keeps the dialog open until a non-blank password and a selected SSID are
						// present.
						Field field = dialog.getClass().getSuperclass()
								.getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (configPwd.getText().toString().trim().equals("")) {
						Toast t = Toast.makeText(context,
								IonContext.wifi_pwd__not_setting,
								Toast.LENGTH_LONG);
						t.show();
					} else if (configSsid.getSelectedItem() != null) {
						try {
							// Restoring the flag lets the dialog close once the camera config task
							// is started.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						new ConfigTask(context, configSsid.getSelectedItem()
								.toString(), configPwd.getText().toString(), intent)
								.execute(new Void[] { null, null, null });
					}
				}
			});
			alertDialogSetting.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
						}
					});
			alertDialogSetting.create().show();
		} else if (!Const.remote_ssid.equals("")&& wifiTools.checkWifiSSID(Const.remote_ssid)) {
			// The saved camera credentials are used directly when that SSID is available.
			new ConfigTask(context, Const.remote_ssid, Const.remote_pwd, intent)
					.execute(new Void[] { null, null, null });
		}
	}

	/**
	 * Backs the settings ListView with the shared Setting.title list, one row per string. getCount
	 * and getItem read that list on each call.
	 */
	class SettingAdapter extends BaseAdapter {

		Context context;

		public SettingAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return Setting.title.size();
		}

		@Override
		public Object getItem(int location) {
			return Setting.title.get(location);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled. A row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null; reused rows only get a new title.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.setting_config, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.settingButton = (ImageView) convertView
						.findViewById(R.id.setting_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.position = position;
			viewHolder.title.setText(Setting.title.get(position));
			return convertView;
		}

	}

	/**
	 * Cached views of one row plus the position it last showed.
	 */
	static class ViewHolder {
		int position;
		TextView title;
		ImageView settingButton;
	}

	/**
	 * Spinner of the Wi-Fi picker built last, reassigned by each picker method.
	 */
	private Spinner configSsid = null;
	private EditText configPwd = null;
	/**
	 * Adapter of scanned SSID names for the current picker, replaced each time a picker is built.
	 */
	private ArrayAdapter<String> adapter;
}
