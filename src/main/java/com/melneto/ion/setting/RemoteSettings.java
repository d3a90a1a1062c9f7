/*
 * Shows the camera's settings as rows of mutually exclusive buttons, keeps the chosen values in
 * static fields of Setting, and sends them to the camera when asked. Values reach Setting by one
 * of three paths: IonUtil queries in onCreate followed by handler message 0 and refreshView;
 * ConfigTask filling Dashboard.settingInfo through WiFiJNI and then posting message 3 to
 * myHandler; or GetRemoteInfoTask reading a 15-byte socket reply and decoding it with
 * bytes2HexStringForInfo. onClick writes a code into Setting for the tapped button and repaints
 * its row, while the save button hands the Setting state to IonUtil on a worker thread and posts
 * the returned string to myHandler. Codes follow two schemes chosen by ION.version: below 9 every
 * row starts at 0, from 9 up every row starts at 1, and the click handlers, refreshView and
 * GetRemoteInfoTask must agree on the scheme in use.
 */
package com.melneto.ion.setting;

import com.melneto.ion.ftp.ConnectState;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.wifi.SupportSetting;
import com.action.wifi.WiFiJNI;
import com.melneto.ion.IONTabActivity;
import com.melneto.ion.R;
import com.melneto.ion.Setting;
import com.melneto.ion.asyntask.CameraWifiChangeTask;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.WifiUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Acts as its own click listener, so one onClick tells buttons apart by identity. Several fields
 * it uses, such as context, myHandler, remote_set, the photo_mode buttons, csl, cs2, support and
 * tempFortimeGroup, are not declared here and so come from DynamicCreateSettingActivity.
 */
public class RemoteSettings extends DynamicCreateSettingActivity implements
		android.view.View.OnClickListener {

	/**
	 * Id shared by showDialog, onCreateDialog and removeDialog for the loading spinner.
	 */
	private static final int DIALOG_PROGRESS = 0;
	/**
	 * Four resolution buttons. Their codes depend on ION.version, and for the Air Pro2 two of them
	 * are relabelled in onCreate.
	 */
	private Button photo_resolution_16mp, photo_resolution_5mp,
			photo_resolution_3mp, photo_resolution_vga;
	/**
	 * Auto power-down row. The off button's code is 0 below version 9 and 3 from version 9 up.
	 */
	private Button auto_power_down_off, auto_power_down_1m,
			auto_power_down_3m;
	private TextView date_time;
	private Button date_time_value;
	private Button remote_back, rotate_on, rotate_off;
	/**
	 * Full-HD video row, with codes 0/1 below version 9 and 1/2 from version 9 up.
	 */
	private Button fhd_resolution_1080p,fhd_resolution_960p30;
	private Button hd_resolution_720p60, hd_resolution_720p30;
	private Button tv_type_pal, tv_type_ntsc;
	/**
	 * Kept so onCreateDialog can return the spinner it built. removeDialog drops the activity's
	 * hold on it, so the next showDialog builds a new one.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Built together with the activity object, so it is bound to the main thread's looper and
	 * handleMessage may touch views. what 0 asks for a repaint, 1 offers a Wi-Fi reconnect, and 2
	 * swaps in a new SupportSetting before passing 3 on to myHandler.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				// Repaints only when WifiUtil reports a current SSID and ION.isConnectionIONCamera
				// is set. Otherwise the message is dropped and the buttons keep their layout
				// state.
				if (new WifiUtil(RemoteSettings.this.context).getSSID() != null
						&& ION.isConnectionIONCamera) {
					refreshView();
				}
				break;
			case 1:
				// The dialog's Yes starts CameraWifiChangeTask for this activity, and No just
				// closes it.
				showAlertDialog("Switch to \"Camera/Internet\" time out. Do you want reconnect again?");
				break;
		
			case 2:
				// GetSettingTask has read the option lists again: rebuild the arrays from them.
				support = new SupportSetting();
				// Message 3 goes to myHandler, not to this handler, so both handlers must exist by
				// the time message 2 arrives.
				myHandler.sendEmptyMessage(3);
				break;
			}
			// Runs after the switch, so other what values reach the base Handler, which does
			// nothing with them.
			super.handleMessage(msg);
		}

	};

	/**
	 * Picks how the screen gets its layout and values from ION.version, ION.hostFlag and the
	 * intent extras. It then wires every button to onClick, because the click dispatch compares
	 * views against these fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// context is read by the handler's Wi-Fi check and by the save path's toast, so it is set
		// before any branch can post a message or show anything.
		context = this;
		// Above version 9, version 15 and hosts with ION.hostFlag above 0 skip setContentView here
		// and leave the screen to ConfigTask and myHandler's handling of message 3. Version 9 and
		// below take the last else branch.
		if (ION.version > 9) {

			// myHandler must exist before ConfigTask starts, because its onPostExecute posts
			// message 3 to it.
			if (ION.version == 15) {
				myHandler = new MyHandler();
					new ConfigTask().execute(null, null, null);
			} else {
				if (ION.hostFlag > 0) {
					myHandler = new MyHandler();
					new ConfigTask().execute(null, null, null);
				} else {
					// Above version 9 with hostFlag at 0 or below, the fixed remote_settings
					// layout is used with the same button wiring as the branch for version 9 and
					// below.
					setContentView(R.layout.remote_settings);
					myHandler = new MyHandler();
					remote_set = (Button) findViewById(R.id.remote_set);
					photo_resolution_16mp = (Button) findViewById(R.id.photo_resolution_16mp);
					photo_resolution_5mp = (Button) findViewById(R.id.photo_resolution_5mp);
					photo_resolution_3mp = (Button) findViewById(R.id.photo_resolution_3mp);
					photo_resolution_vga = (Button) findViewById(R.id.photo_resolution_vga);
					// On the Air Pro2, photo_resolution_5mp shows 14MP and photo_resolution_3mp
					// shows 5MP. This is why the burst rules below light the 3mp button for that
					// model and the 5mp button for the others.
					if (Const.batteryName.equals("iON Air Pro2")) {
						photo_resolution_5mp.setText("14MP");
						photo_resolution_3mp.setText("5MP");
					}
					photo_resolution_16mp.setOnClickListener(this);
					photo_resolution_5mp.setOnClickListener(this);
					photo_resolution_3mp.setOnClickListener(this);
					photo_resolution_vga.setOnClickListener(this);
					photo_mode_single = (Button) findViewById(R.id.photo_mode_single);
					photo_mode_burst = (Button) findViewById(R.id.photo_mode_burst);
					photo_mode_time = (Button) findViewById(R.id.photo_mode_time);
					photo_mode_single.setOnClickListener(this);
					photo_mode_burst.setOnClickListener(this);
					photo_mode_time.setOnClickListener(this);

					
					fhd_resolution_1080p = (Button) findViewById(R.id.fhd_resolution_1080p);
					fhd_resolution_960p30 = (Button) findViewById(R.id.fhd_resolution_960p30);
					fhd_resolution_1080p.setOnClickListener(this);
					fhd_resolution_960p30.setOnClickListener(this);

					hd_resolution_720p60 = (Button) findViewById(R.id.hd_resolution_720p60);
					hd_resolution_720p30 = (Button) findViewById(R.id.hd_resolution_720p30);
					hd_resolution_720p60.setOnClickListener(this);
					hd_resolution_720p30.setOnClickListener(this);

					tv_type_pal = (Button) findViewById(R.id.tv_type_pal);
					tv_type_ntsc = (Button) findViewById(R.id.tv_type_ntsc);
					tv_type_pal.setOnClickListener(this);
					tv_type_ntsc.setOnClickListener(this);

					auto_power_down_off = (Button) findViewById(R.id.auto_power_down_off);
					auto_power_down_1m = (Button) findViewById(R.id.auto_power_down_1m);
					auto_power_down_3m = (Button) findViewById(R.id.auto_power_down_3m);

					auto_power_down_off.setOnClickListener(this);
					auto_power_down_1m.setOnClickListener(this);
					auto_power_down_3m.setOnClickListener(this);

					date_time = (TextView) findViewById(R.id.date_time);
					date_time.setText("Date & Time ");
					rotate_on = (Button) findViewById(R.id.rotate_on);
					rotate_off = (Button) findViewById(R.id.rotate_off);
					date_time_value = (Button) findViewById(R.id.date_time_value);
					date_time_value.setOnClickListener(this);

					remote_set.setOnClickListener(this);

					rotate_on.setOnClickListener(this);
					rotate_off.setOnClickListener(this);
					remote_back = (Button) findViewById(R.id.remote_back);
					remote_back.setOnClickListener(this);
					// Extras decide where the values come from. With extras, the Setting fields
					// already held are shown. Without them, the camera is queried first.
					Intent it = this.getIntent();
					Bundle data = it.getExtras();
					if (data != null) {
						
						// An extras bundle is expected to carry a "change" string. Only "1"
						// triggers refreshView, and any other value leaves every button in its
						// layout state.
						if (data.getString("change").equals("1")) {
							refreshView();
						}
					} else {
						IonUtil util = new IonUtil();
						try {
							// A timeout while asking for the version is printed and ignored. The
							// next check then reads ION.version as it stands.
							util.getVersion();
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
						}
						// Version 9 and up use the SPI query. A version of -1 or below makes
						// neither call, so the repaint shows the Setting values already in memory.
						if (ION.version >= 9) {
							util.cameraSettingsInfoSPI();
						} else if (ION.version > -1) {
							util.cameraSettingsInfo();
						}
						// The repaint goes through handler message 0 rather than a direct call. It
						// therefore runs only if the Wi-Fi and camera-connection check in
						// handleMessage passes, and only after onCreate returns.
						handler.sendEmptyMessage(0);
					}
				}
			}
		} else {

			// Version 9 and below always use the fixed layout. This branch also loads the two text
			// colours every click and repaint relies on.
			setContentView(R.layout.remote_settings);
			myHandler = new MyHandler();

			resource = this.getBaseContext().getResources();
			// csl (white) marks the selected button's text and cs2 (black) the unselected ones,
			// alongside the "b" and "a" drawables.
			csl = resource.getColorStateList(R.color.white);
			cs2 = resource.getColorStateList(android.R.color.black);

			remote_set = (Button) findViewById(R.id.remote_set);
			photo_resolution_16mp = (Button) findViewById(R.id.photo_resolution_16mp);
			photo_resolution_5mp = (Button) findViewById(R.id.photo_resolution_5mp);
			photo_resolution_3mp = (Button) findViewById(R.id.photo_resolution_3mp);
			photo_resolution_vga = (Button) findViewById(R.id.photo_resolution_vga);
			// Same Air Pro2 relabelling as in the branch above.
			if (Const.batteryName.equals("iON Air Pro2")) {
				photo_resolution_5mp.setText("14MP");
				photo_resolution_3mp.setText("5MP");
			}
			photo_resolution_16mp.setOnClickListener(this);
			photo_resolution_5mp.setOnClickListener(this);
			photo_resolution_3mp.setOnClickListener(this);
			photo_resolution_vga.setOnClickListener(this);
			photo_mode_single = (Button) findViewById(R.id.photo_mode_single);
			photo_mode_burst = (Button) findViewById(R.id.photo_mode_burst);
			photo_mode_time = (Button) findViewById(R.id.photo_mode_time);
			photo_mode_single.setOnClickListener(this);
			photo_mode_burst.setOnClickListener(this);
			photo_mode_time.setOnClickListener(this);

			fhd_resolution_1080p = (Button) findViewById(R.id.fhd_resolution_1080p);
			fhd_resolution_960p30 = (Button) findViewById(R.id.fhd_resolution_960p30);
			fhd_resolution_1080p.setOnClickListener(this);
			fhd_resolution_960p30.setOnClickListener(this);

			hd_resolution_720p60 = (Button) findViewById(R.id.hd_resolution_720p60);
			hd_resolution_720p30 = (Button) findViewById(R.id.hd_resolution_720p30);
			hd_resolution_720p60.setOnClickListener(this);
			hd_resolution_720p30.setOnClickListener(this);

			tv_type_pal = (Button) findViewById(R.id.tv_type_pal);
			tv_type_ntsc = (Button) findViewById(R.id.tv_type_ntsc);
			tv_type_pal.setOnClickListener(this);
			tv_type_ntsc.setOnClickListener(this);

			auto_power_down_off = (Button) findViewById(R.id.auto_power_down_off);
			auto_power_down_1m = (Button) findViewById(R.id.auto_power_down_1m);
			auto_power_down_3m = (Button) findViewById(R.id.auto_power_down_3m);

			auto_power_down_off.setOnClickListener(this);
			auto_power_down_1m.setOnClickListener(this);
			auto_power_down_3m.setOnClickListener(this);

			date_time = (TextView) findViewById(R.id.date_time);
			date_time.setText("Date & Time ");
			rotate_on = (Button) findViewById(R.id.rotate_on);
			rotate_off = (Button) findViewById(R.id.rotate_off);
			date_time_value = (Button) findViewById(R.id.date_time_value);
			date_time_value.setOnClickListener(this);

			remote_set.setOnClickListener(this);

			rotate_on.setOnClickListener(this);
			rotate_off.setOnClickListener(this);
			remote_back = (Button) findViewById(R.id.remote_back);
			remote_back.setOnClickListener(this);
			Intent it = this.getIntent();
			Bundle data = it.getExtras();
			// Same extras rule as above: a "change" value of "1" repaints from memory, and no
			// extras means the camera is queried.
			if (data != null) {
				
				if (data.getString("change").equals("1")) {
					refreshView();
				}
			} else {
				IonUtil util = new IonUtil();
				try {
					util.getVersion();
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				}
				// Version 9 itself lands in this branch and still uses the SPI query, because this
				// test is >= 9.
				if (ION.version >= 9) {
					util.cameraSettingsInfoSPI();
				} else if (ION.version > -1) {
					util.cameraSettingsInfo();
				}
				// Posted rather than called, so the connection check in handleMessage gates the
				// repaint here too.
				handler.sendEmptyMessage(0);
			}

		}

	}

	/**
	 * Dispatches by comparing v with each button field. The outer ION.version test picks the code
	 * scheme: zero-based below 9, one-based from 9 up. A selected button gets its "b" drawable and
	 * csl text, and the rest of its row get the "a" drawable and cs2 text. Most branches only
	 * change Setting. remote_set saves, and remote_back and date_time_value leave the screen.
	 */
	@Override
	public void onClick(View v) {
		if (ION.version < 9) {
			// Tapping 16MP below version 9 clears the 3mp and vga buttons first. Whether 16mp or a
			// forced 5MP button ends up lit then depends on the model and on burst mode.
			if (v == photo_resolution_16mp) {

				photo_resolution_3mp
						.setBackgroundResource(R.drawable.filterbutton_2a);
				photo_resolution_vga
						.setBackgroundResource(R.drawable.filterbutton_3a);
				photo_resolution_3mp
						.setTextColor(cs2);
				photo_resolution_vga
						.setTextColor(cs2);
				if (Const.batteryName.equals("iON Air Pro2")) {

					// Worked case: an Air Pro2 in burst (photo_mode 1) tapping 16MP ends with
					// photo_resolution 2, the 3mp button (labelled 5MP) lit, 16mp and 5mp cleared,
					// and a toast shown.
					if (Setting.photo_mode == 1) {
						// Burst mode forces the 5MP resolution
						Setting.photo_resolution = 2;
						photo_resolution_16mp
								.setBackgroundResource(R.drawable.filterbutton_1a);
						photo_resolution_16mp
								.setTextColor(cs2);
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2a);
						photo_resolution_5mp
						.setTextColor(cs2);
						photo_resolution_3mp.setTextColor(csl);
						photo_resolution_3mp
								.setBackgroundResource(R.drawable.filterbutton_2b);
						Toast toast = Toast.makeText(getApplicationContext(),
								"burst only use 5mp", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// Outside burst, 16MP is accepted as code 0, and the 5mp neighbour is
						// cleared because it was not reset above.
						photo_resolution_16mp
								.setBackgroundResource(R.drawable.filterbutton_1b);
						photo_resolution_16mp.setTextColor(csl);
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2a);
						photo_resolution_5mp.setTextColor(cs2);
						Setting.photo_resolution = 0;
					}

				} else {
					// Other models in burst turn a 16MP tap into code 1 and light the 5mp button
					// instead.
					if (Setting.photo_mode == 1) {
						Setting.photo_resolution = 1;
						photo_resolution_16mp
								.setBackgroundResource(R.drawable.filterbutton_1a);
						photo_resolution_16mp
								.setTextColor(cs2);
						photo_resolution_5mp.setTextColor(csl);
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2b);
						Toast toast = Toast.makeText(getApplicationContext(),
								"burst only use 5mp", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						photo_resolution_16mp
								.setBackgroundResource(R.drawable.filterbutton_1b);
						photo_resolution_16mp.setTextColor(csl);
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2a);
						photo_resolution_5mp
						.setTextColor(cs2);
						Setting.photo_resolution = 0;
					}
					
				}

			} else if (v == photo_resolution_5mp) {
				// Tapping 5MP first clears the 16mp and vga neighbours, before the model check.
				photo_resolution_16mp
						.setBackgroundResource(R.drawable.filterbutton_1a);
				photo_resolution_16mp
						.setTextColor(cs2);
				photo_resolution_vga
						.setBackgroundResource(R.drawable.filterbutton_3a);
				photo_resolution_vga
						.setTextColor(cs2);
				if (Const.batteryName.equals("iON Air Pro2")) {
					// An Air Pro2 in burst refuses its 14MP button, lights the 3mp button and
					// shows the toast. Setting.photo_resolution is not written on this path.
					if (Setting.photo_mode == 1) {
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2a);
						photo_resolution_5mp.setTextColor(cs2);
						photo_resolution_3mp.setTextColor(csl);
						photo_resolution_3mp
								.setBackgroundResource(R.drawable.filterbutton_2b);
						Toast toast = Toast.makeText(getApplicationContext(),
								"burst only use 5mp", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// Outside burst, the Air Pro2's 14MP button is stored as code 1.
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2b);
						photo_resolution_5mp.setTextColor(csl);
						photo_resolution_3mp
								.setBackgroundResource(R.drawable.filterbutton_2a);
						photo_resolution_3mp.setTextColor(cs2);
						Setting.photo_resolution = 1;
					}

				} else {
					// On other models 5MP is allowed in every mode, so code 1 is stored without a
					// burst check.
					Setting.photo_resolution = 1;
					photo_resolution_5mp
							.setBackgroundResource(R.drawable.filterbutton_2b);
					photo_resolution_5mp
							.setTextColor(csl);
					photo_resolution_3mp
							.setBackgroundResource(R.drawable.filterbutton_2a);
					photo_resolution_3mp.setTextColor(cs2);
				}

			} else if (v == photo_resolution_3mp) {

				// Tapping 3MP clears 16mp and vga first.
				photo_resolution_16mp
						.setBackgroundResource(R.drawable.filterbutton_1a);
				photo_resolution_16mp
						.setTextColor(cs2);
				photo_resolution_vga
						.setBackgroundResource(R.drawable.filterbutton_3a);
				photo_resolution_vga
						.setTextColor(cs2);
				if (Const.batteryName.equals("iON Air Pro2")) {
					// For the Air Pro2 the 3mp button is its 5MP option, so code 2 is stored
					// whether or not burst is on. The burst branch only adds the toast.
					Setting.photo_resolution = 2;
					if (Setting.photo_mode == 1) {
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2a);
						photo_resolution_3mp
								.setBackgroundResource(R.drawable.filterbutton_2b);
						photo_resolution_3mp.setTextColor(csl);
						photo_resolution_5mp.setTextColor(cs2);
						Toast toast = Toast.makeText(getApplicationContext(),
								"burst only use 5mp", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					} else {

						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2a);
						photo_resolution_3mp
								.setBackgroundResource(R.drawable.filterbutton_2b);
						photo_resolution_3mp.setTextColor(csl);
						photo_resolution_5mp.setTextColor(cs2);
					}

				} else {
					// Other models in burst replace a 3MP tap with code 1 and the 5mp button.
					if (Setting.photo_mode == 1) {
						// Burst mode forces the 5MP resolution
						Setting.photo_resolution = 1;
						photo_resolution_3mp
								.setBackgroundResource(R.drawable.filterbutton_2a);
						photo_resolution_3mp.setTextColor(cs2);
						photo_resolution_5mp.setTextColor(csl);
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2b);
						Toast toast = Toast.makeText(getApplicationContext(),
								"burst only use 5mp", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// Outside burst, other models keep 3MP as code 2.
						Setting.photo_resolution = 2;
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2a);
						photo_resolution_3mp
								.setBackgroundResource(R.drawable.filterbutton_2b);
						photo_resolution_3mp.setTextColor(csl);
						photo_resolution_5mp.setTextColor(cs2);
					}
					
				}

			} else if (v == photo_resolution_vga) {

				// Tapping VGA clears 16mp and 3mp first. Burst mode then decides whether vga or a
				// forced 5MP button ends up lit.
				photo_resolution_16mp
						.setBackgroundResource(R.drawable.filterbutton_1a);
				photo_resolution_3mp
						.setBackgroundResource(R.drawable.filterbutton_2a);
				photo_resolution_16mp
						.setTextColor(cs2);
				photo_resolution_3mp
						.setTextColor(cs2);
				if (Const.batteryName.equals("iON Air Pro2")) {
					if (Setting.photo_mode == 1) {
						// Burst mode forces the 5MP resolution
						Setting.photo_resolution = 2;
						photo_resolution_vga
								.setBackgroundResource(R.drawable.filterbutton_3a);
						photo_resolution_vga
								.setTextColor(cs2);
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2a);
						photo_resolution_5mp.setTextColor(cs2);
						photo_resolution_3mp.setTextColor(csl);
						photo_resolution_3mp
								.setBackgroundResource(R.drawable.filterbutton_2b);
						Toast toast = Toast.makeText(getApplicationContext(),
								"burst only use 5mp", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
						
					} else {

						photo_resolution_vga
								.setBackgroundResource(R.drawable.filterbutton_3b);
						photo_resolution_vga.setTextColor(csl);
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2a);
						photo_resolution_5mp
								.setTextColor(cs2);
						// VGA is code 3 in the zero-based scheme, and the 5mp neighbour is cleared
						// because it was not reset above.
						Setting.photo_resolution = 3;
					}

				} else {
					if (Setting.photo_mode == 1) {
						// Burst mode forces the 5MP resolution
						Setting.photo_resolution = 1;
						photo_resolution_vga
								.setBackgroundResource(R.drawable.filterbutton_3a);
						photo_resolution_vga
								.setTextColor(cs2);
						photo_resolution_5mp.setTextColor(csl);
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2b);
						Toast toast = Toast.makeText(getApplicationContext(),
								"burst only use 5mp", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						photo_resolution_vga
								.setBackgroundResource(R.drawable.filterbutton_3b);
						photo_resolution_vga.setTextColor(csl);
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2a);
						photo_resolution_5mp
								.setTextColor(cs2);
						Setting.photo_resolution = 3;
					}
					
				}

			} else if (v == photo_mode_single) {
				// Single mode is code 0 here. Unlike burst, it leaves the resolution row
				// untouched.
				photo_mode_single
						.setBackgroundResource(R.drawable.filterbutton_1b);
				photo_mode_single.setTextColor(csl);
				photo_mode_burst
						.setBackgroundResource(R.drawable.filterbutton_2a);
				photo_mode_burst
				.setTextColor(cs2);
				photo_mode_time.setBackgroundResource(R.drawable.filterbutton_3a);
				photo_mode_time.setTextColor(cs2);
				// The time button is cleared too, so choosing single drops any timed mode stored
				// earlier.
				Setting.photo_mode = 0;

			} else if (v == photo_mode_burst) {
				photo_mode_single
						.setBackgroundResource(R.drawable.filterbutton_1a);
				photo_mode_single
						.setTextColor(cs2);
				photo_mode_burst
						.setBackgroundResource(R.drawable.filterbutton_2b);
				photo_mode_burst.setTextColor(csl);
				photo_mode_time.setBackgroundResource(R.drawable.filterbutton_3a);
				photo_mode_time.setTextColor(cs2);
				Setting.photo_mode = 1;
				// Entering burst rewrites the resolution at once. The Air Pro2 goes to code 2 with
				// its 3mp button lit, and other models go to code 1 with the 5mp button lit, so
				// the stored pair meets the burst rule straight away.
				if (Const.batteryName.equals("iON Air Pro2")) {
					Setting.photo_resolution = 2;
					photo_resolution_16mp
							.setBackgroundResource(R.drawable.filterbutton_1a);
					photo_resolution_16mp.setTextColor(cs2);
					photo_resolution_5mp
							.setBackgroundResource(R.drawable.filterbutton_2a);
					photo_resolution_5mp.setTextColor(cs2);
					photo_resolution_3mp
							.setBackgroundResource(R.drawable.filterbutton_2b);
					photo_resolution_vga
							.setBackgroundResource(R.drawable.filterbutton_3a);
					photo_resolution_3mp.setTextColor(csl);
					photo_resolution_vga
					.setTextColor(cs2);
					Toast toast = Toast.makeText(getApplicationContext(),
							"burst only use 5mp", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else {
					// The toast appears only when a change is made. If the resolution is already
					// code 1, nothing is repainted.
					if (Setting.photo_resolution != 1) {
						// if not 5mp, change it to 5mp
						Setting.photo_resolution = 1;
						photo_resolution_16mp
								.setBackgroundResource(R.drawable.filterbutton_1a);
						photo_resolution_16mp
								.setTextColor(cs2);
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2b);
						photo_resolution_5mp
						.setTextColor(csl);
						photo_resolution_3mp
								.setBackgroundResource(R.drawable.filterbutton_2a);
						photo_resolution_vga
								.setBackgroundResource(R.drawable.filterbutton_3a);
						photo_resolution_3mp
						.setTextColor(cs2);
						photo_resolution_vga
						.setTextColor(cs2);
						Toast toast = Toast.makeText(getApplicationContext(),
								"burst only use 5mp", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}

			} else if (v == photo_mode_time) {
				
				// The time button is lit before the dialog opens. The dialog's buttons then
				// correct the row from whatever mode ends up in Setting.
				photo_mode_single
						.setBackgroundResource(R.drawable.filterbutton_1a);
				photo_mode_single
						.setTextColor(cs2);
				photo_mode_burst
						.setBackgroundResource(R.drawable.filterbutton_2a);
				photo_mode_burst.setTextColor(cs2);
				photo_mode_time
						.setBackgroundResource(R.drawable.filterbutton_3b);
				photo_mode_time.setTextColor(csl);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Selection");
				LinearLayout settingForm = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.mode_time, null);
				// initStaticTimeGroup fills the inflated mode_time form, and tempFortimeGroup
				// holds the choice made in it. The OK listener treats -1 as no choice.
				initStaticTimeGroup(settingForm);
				builder.setView(settingForm);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// With no choice the earlier photo_mode stays. Codes 0 and 1
								// repaint single or burst, and any other code leaves the time
								// button lit. The burst resolution rule is not applied here.
								if (tempFortimeGroup != -1) {
									Setting.photo_mode = tempFortimeGroup;
								}
								switch (Setting.photo_mode) {
								case 0:
									photo_mode_single
											.setBackgroundResource(R.drawable.filterbutton_1b);
									photo_mode_single
											.setTextColor(csl);
									photo_mode_burst
											.setBackgroundResource(R.drawable.filterbutton_2a);
									photo_mode_burst.setTextColor(cs2);
									photo_mode_time
											.setBackgroundResource(R.drawable.filterbutton_3a);
									photo_mode_time.setTextColor(cs2);
									break;
								case 1:
									photo_mode_single
											.setBackgroundResource(R.drawable.filterbutton_1a);
									photo_mode_single
											.setTextColor(cs2);
									photo_mode_burst
											.setBackgroundResource(R.drawable.filterbutton_2b);
									photo_mode_burst.setTextColor(csl);
									photo_mode_time
											.setBackgroundResource(R.drawable.filterbutton_3a);
									photo_mode_time.setTextColor(cs2);
									break;
								}
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel changes nothing in Setting. It only restores the
								// highlight for a stored single or burst mode; for any other code
								// the time button, already lit, stays lit.
								switch (Setting.photo_mode) {
								case 0:
									photo_mode_single
											.setBackgroundResource(R.drawable.filterbutton_1b);
									photo_mode_single
											.setTextColor(csl);
									photo_mode_burst
											.setBackgroundResource(R.drawable.filterbutton_2a);
									photo_mode_burst.setTextColor(cs2);
									photo_mode_time
											.setBackgroundResource(R.drawable.filterbutton_3a);
									photo_mode_time.setTextColor(cs2);
									break;
								case 1:
									photo_mode_single
											.setBackgroundResource(R.drawable.filterbutton_1a);
									photo_mode_single
											.setTextColor(cs2);
									photo_mode_burst
											.setBackgroundResource(R.drawable.filterbutton_2b);
									photo_mode_burst.setTextColor(csl);
									photo_mode_time
											.setBackgroundResource(R.drawable.filterbutton_3a);
									photo_mode_time.setTextColor(cs2);
									break;
								}
							}
						});
				// show() returns at once, so onClick ends before the user answers.
				// Setting.photo_mode changes later, in the OK listener.
				builder.create().show();
			} else if (v == fhd_resolution_1080p) {
				// Full-HD row: code 0 for the 1080p button and 1 for the 960p30 button in this
				// scheme.
				fhd_resolution_1080p
						.setBackgroundResource(R.drawable.filterbutton_1b);
				fhd_resolution_1080p.setTextColor(csl);
				fhd_resolution_960p30
						.setBackgroundResource(R.drawable.filterbutton_3a);
				fhd_resolution_960p30.setTextColor(cs2);
				Setting.video_fhd_resolution = 0;
			} else if (v == fhd_resolution_960p30) {
				fhd_resolution_1080p
						.setBackgroundResource(R.drawable.filterbutton_1a);
				fhd_resolution_1080p.setTextColor(cs2);
				fhd_resolution_960p30
						.setBackgroundResource(R.drawable.filterbutton_3b);
				fhd_resolution_960p30.setTextColor(csl);
				Setting.video_fhd_resolution = 1;
			} else if (v == hd_resolution_720p60) {
				// HD row: code 0 for 720p60 and 1 for 720p30 here, 1 and 2 in the one-based
				// branch.
				hd_resolution_720p60
						.setBackgroundResource(R.drawable.filterbutton_1b);
				hd_resolution_720p60.setTextColor(csl);
				hd_resolution_720p30
						.setBackgroundResource(R.drawable.filterbutton_3a);
				hd_resolution_720p30.setTextColor(cs2);
				Setting.video_hd_resolution = 0;
			} else if (v == hd_resolution_720p30) {
				hd_resolution_720p60
						.setBackgroundResource(R.drawable.filterbutton_1a);
				hd_resolution_720p60.setTextColor(cs2);
				hd_resolution_720p30
						.setBackgroundResource(R.drawable.filterbutton_3b);
				hd_resolution_720p30.setTextColor(csl);
				Setting.video_hd_resolution = 1;
			} else if (v == tv_type_pal) {
				tv_type_pal.setBackgroundResource(R.drawable.filterbutton_1b);
				tv_type_pal.setTextColor(csl);
				tv_type_ntsc
						.setBackgroundResource(R.drawable.filterbutton_3a);
				tv_type_ntsc.setTextColor(cs2);
				// TV type is 0 for PAL and 1 for NTSC here. The one-based branch uses 1 and 2.
				Setting.general_tv_type = 0;
			} else if (v == tv_type_ntsc) {
				tv_type_pal.setBackgroundResource(R.drawable.filterbutton_1a);
				tv_type_pal.setTextColor(cs2);
				tv_type_ntsc
						.setBackgroundResource(R.drawable.filterbutton_3b);
				tv_type_ntsc.setTextColor(csl);
				Setting.general_tv_type = 1;
			} else if (v == auto_power_down_off) {
				auto_power_down_off
						.setBackgroundResource(R.drawable.filterbutton_1b);
				auto_power_down_off.setTextColor(csl);
				auto_power_down_1m
						.setBackgroundResource(R.drawable.filterbutton_2a);
				auto_power_down_3m
						.setBackgroundResource(R.drawable.filterbutton_3a);
				auto_power_down_1m.setTextColor(cs2);
				auto_power_down_3m.setTextColor(cs2);
				// Power-down codes here are 0 for off and 1 and 2 for the 1m and 3m buttons.
				Setting.auto_power_down = 0;
			} else if (v == auto_power_down_1m) {
				auto_power_down_off
						.setBackgroundResource(R.drawable.filterbutton_1a);
				auto_power_down_off.setTextColor(cs2);
				auto_power_down_1m
						.setBackgroundResource(R.drawable.filterbutton_2b);
				auto_power_down_1m.setTextColor(csl);
				auto_power_down_3m
						.setBackgroundResource(R.drawable.filterbutton_3a);
				auto_power_down_3m.setTextColor(cs2);
				Setting.auto_power_down = 1;
			} else if (v == auto_power_down_3m) {
				auto_power_down_off
						.setBackgroundResource(R.drawable.filterbutton_1a);
				auto_power_down_1m
						.setBackgroundResource(R.drawable.filterbutton_2a);
				auto_power_down_off.setTextColor(cs2);
				auto_power_down_1m.setTextColor(cs2);
				auto_power_down_3m
						.setBackgroundResource(R.drawable.filterbutton_3b);
				auto_power_down_3m.setTextColor(csl);
				Setting.auto_power_down = 2;
			} else if (v == rotate_on) {
				// Rotation is 1 for on and 0 for off here, and 2 and 1 in the one-based branch.
				Setting.auto_rotate = 1;
				rotate_on.setBackgroundResource(R.drawable.filterbutton_1b);
				rotate_on.setTextColor(csl);
				rotate_off.setBackgroundResource(R.drawable.filterbutton_3a);
				rotate_off.setTextColor(cs2);
			} else if (v == rotate_off) {
				Setting.auto_rotate = 0;
				rotate_on.setBackgroundResource(R.drawable.filterbutton_1a);
				rotate_on.setTextColor(cs2);
				rotate_off.setBackgroundResource(R.drawable.filterbutton_3b);
				rotate_off.setTextColor(csl);
			} else if (v == date_time_value) {
				// Opens DateSettingActivity with this class's name under "className" and finishes
				// this activity, so coming back goes through a fresh onCreate.
				Intent intent = new Intent(RemoteSettings.this,
						DateSettingActivity.class);
				Bundle data = new Bundle();
				data.putString("className", "RemoteSettings");
				intent.putExtras(data);
				startActivity(intent);
				finish();
			} else if (v == remote_set) {
				// Disabling the button first stops a second tap from starting another save thread.
				// This method re-enables it only on the unsupported-model path.
				remote_set.setClickable(false);

				// For iON The Game the save is refused with a toast, and the button is made
				// clickable again straight away.
				if (Const.batteryName.equals("iON The Game")) {
					Toast.makeText(context, "No Support", Toast.LENGTH_LONG)
							.show();
					remote_set.setClickable(true);
				} else {
					// Save the settings off the main thread
					new Thread(new Runnable() {

						// Runs the blocking save off the main thread. The result reaches the UI
						// only through myHandler.
						@Override
						public void run() {
							String flag = "";
							// A new Message has what 0, so myHandler receives what 0 with the save
							// result under "flag" in its data bundle.
							Message msg = new Message();
							Bundle b = new Bundle();
							IonUtil util = new IonUtil();
							// ION.version is read again when the thread runs, and the SPI save is
							// chosen if it is 9 or more at that moment.
							if (ION.version >= 9) {
								flag = util.cameraSettingsSaveSPI();
							} else {
								flag = util.cameraSettingsSave();
							}

							b.putString("flag", flag);
							msg.setData(b);
							myHandler.sendMessage(msg);
						}
					}).start();
				}

			} else if (v == remote_back) {

				// With tab contexts registered in Dashboard, normal back navigation is used.
				// Otherwise IONTabActivity is started with CLEAR_TOP, which finishes any
				// activities above an existing instance of it in the task.
				if (Dashboard.ionTabcontextList.size() > 0) {
					onBackPressed();
				} else {
					// Set before the tab activity is started, so the value is in place when it
					// runs.
					ION.tag_activity = ION.TAG_SETTING;
					Intent intent = new Intent(RemoteSettings.this,
							IONTabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			}
		

		} else {

			// From version 9 up the same buttons write one-based codes: 16mp 1, 5mp 2, 3mp 3, vga
			// 4, single 1, burst 2.
			if (ION.version >= 9) {
				if (v == photo_resolution_16mp) {
					photo_resolution_3mp
							.setBackgroundResource(R.drawable.filterbutton_2a);
					photo_resolution_vga
							.setBackgroundResource(R.drawable.filterbutton_3a);
					photo_resolution_3mp
							.setTextColor(cs2);
					photo_resolution_vga
							.setTextColor(cs2);
					if (Const.batteryName.equals("iON Air Pro2")) {

						// Burst is code 2 in this scheme. On an Air Pro2 in burst, a 16MP tap
						// becomes code 3, the 3mp button labelled 5MP.
						if (Setting.photo_mode == 2) {
							// Burst mode forces the 5MP resolution
							Setting.photo_resolution = 3;
							photo_resolution_16mp
									.setBackgroundResource(R.drawable.filterbutton_1a);
							photo_resolution_16mp
									.setTextColor(cs2);
							photo_resolution_5mp
									.setBackgroundResource(R.drawable.filterbutton_2a);
							photo_resolution_5mp
									.setTextColor(cs2);
							photo_resolution_3mp.setTextColor(csl);
							photo_resolution_3mp
									.setBackgroundResource(R.drawable.filterbutton_2b);
							Toast toast = Toast.makeText(getApplicationContext(),
									"burst only use 5mp", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							photo_resolution_16mp
									.setBackgroundResource(R.drawable.filterbutton_1b);
							photo_resolution_16mp.setTextColor(csl);
							photo_resolution_5mp
									.setBackgroundResource(R.drawable.filterbutton_2a);
							photo_resolution_5mp
									.setTextColor(cs2);
							// Outside burst, 16MP is stored as code 1.
							Setting.photo_resolution = 1;
						}

					} else {
						// Other models in burst turn 16MP into code 2 with the 5mp button lit.
						if (Setting.photo_mode == 2) {
							Setting.photo_resolution = 2;
							photo_resolution_16mp
									.setBackgroundResource(R.drawable.filterbutton_1a);
							photo_resolution_16mp
									.setTextColor(cs2);
							photo_resolution_5mp.setTextColor(csl);
							photo_resolution_5mp
									.setBackgroundResource(R.drawable.filterbutton_2b);
							Toast toast = Toast.makeText(getApplicationContext(),
									"burst only use 5mp", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							photo_resolution_16mp
									.setBackgroundResource(R.drawable.filterbutton_1b);
							photo_resolution_16mp.setTextColor(csl);
							photo_resolution_5mp
									.setBackgroundResource(R.drawable.filterbutton_2a);
							photo_resolution_5mp
									.setTextColor(cs2);
							Setting.photo_resolution = 1;
						}
						
					}

				} else if (v == photo_resolution_5mp) {
					photo_resolution_16mp
							.setBackgroundResource(R.drawable.filterbutton_1a);
					photo_resolution_16mp
							.setTextColor(cs2);
					photo_resolution_vga
							.setBackgroundResource(R.drawable.filterbutton_3a);
					photo_resolution_vga
							.setTextColor(cs2);
					if (Const.batteryName.equals("iON Air Pro2")) {
						// In this scheme the refused 14MP tap does store code 3, so Setting
						// matches the lit 3mp button.
						if (Setting.photo_mode == 2) {
							// Burst mode forces the 5MP resolution
							Setting.photo_resolution = 3;
							photo_resolution_5mp
									.setBackgroundResource(R.drawable.filterbutton_2a);
							photo_resolution_5mp.setTextColor(cs2);
							photo_resolution_3mp.setTextColor(csl);
							photo_resolution_3mp
									.setBackgroundResource(R.drawable.filterbutton_2b);
							Toast toast = Toast.makeText(getApplicationContext(),
									"burst only use 5mp", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							photo_resolution_5mp
									.setBackgroundResource(R.drawable.filterbutton_2b);
							photo_resolution_5mp.setTextColor(csl);
							photo_resolution_3mp
									.setBackgroundResource(R.drawable.filterbutton_2a);
							photo_resolution_3mp.setTextColor(cs2);
							// Outside burst, the Air Pro2's 14MP button is code 2.
							Setting.photo_resolution = 2;
						}

					} else {
						photo_resolution_16mp
								.setBackgroundResource(R.drawable.filterbutton_1a);
						photo_resolution_16mp
								.setTextColor(cs2);
						photo_resolution_vga
								.setBackgroundResource(R.drawable.filterbutton_3a);
						photo_resolution_vga
						.setTextColor(cs2);
						// Other models accept 5MP in any mode as code 2. The 16mp and vga resets
						// repeat the ones done before the model check.
						Setting.photo_resolution = 2;
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2b);
						photo_resolution_5mp
						.setTextColor(csl);
						photo_resolution_3mp
								.setBackgroundResource(R.drawable.filterbutton_2a);
						photo_resolution_3mp.setTextColor(cs2);
					}

				} else if (v == photo_resolution_3mp) {

					photo_resolution_16mp
							.setBackgroundResource(R.drawable.filterbutton_1a);
					photo_resolution_16mp
							.setTextColor(cs2);
					photo_resolution_vga
							.setBackgroundResource(R.drawable.filterbutton_3a);
					photo_resolution_vga
							.setTextColor(cs2);
					if (Const.batteryName.equals("iON Air Pro2")) {
						// On the Air Pro2 the 3mp button is its 5MP, stored as 3 in every photo
						// mode.
						Setting.photo_resolution = 3;
						if (Setting.photo_mode == 2) {
							photo_resolution_5mp
									.setBackgroundResource(R.drawable.filterbutton_2a);
							photo_resolution_3mp
									.setBackgroundResource(R.drawable.filterbutton_2b);
							photo_resolution_3mp.setTextColor(csl);
							photo_resolution_5mp.setTextColor(cs2);
							Toast toast = Toast.makeText(getApplicationContext(),
									"burst only use 5mp", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

						} else {

							photo_resolution_5mp
									.setBackgroundResource(R.drawable.filterbutton_2a);
							photo_resolution_3mp
									.setBackgroundResource(R.drawable.filterbutton_2b);
							photo_resolution_3mp.setTextColor(csl);
							photo_resolution_5mp.setTextColor(cs2);
						}

					} else {
						// Other models in burst swap a 3MP tap for code 2 and the 5mp button.
						if (Setting.photo_mode == 2) {
							// Burst mode forces the 5MP resolution
							Setting.photo_resolution = 2;
							photo_resolution_3mp
									.setBackgroundResource(R.drawable.filterbutton_2a);
							photo_resolution_3mp
									.setTextColor(cs2);
							photo_resolution_5mp.setTextColor(csl);
							photo_resolution_5mp
									.setBackgroundResource(R.drawable.filterbutton_2b);
							Toast toast = Toast.makeText(getApplicationContext(),
									"burst only use 5mp", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							// Outside burst, other models keep 3MP as code 3.
							Setting.photo_resolution = 3;
							photo_resolution_5mp
									.setBackgroundResource(R.drawable.filterbutton_2a);
							photo_resolution_3mp
									.setBackgroundResource(R.drawable.filterbutton_2b);
							photo_resolution_3mp.setTextColor(csl);
							photo_resolution_5mp.setTextColor(cs2);
						}
						
					}

				} else if (v == photo_resolution_vga) {

					photo_resolution_16mp
							.setBackgroundResource(R.drawable.filterbutton_1a);
					photo_resolution_3mp
							.setBackgroundResource(R.drawable.filterbutton_2a);
					photo_resolution_16mp
							.setTextColor(cs2);
					photo_resolution_3mp
							.setTextColor(cs2);
					if (Const.batteryName.equals("iON Air Pro2")) {
						// An Air Pro2 in burst refuses VGA and falls back to code 3 with the 3mp
						// button lit.
						if (Setting.photo_mode == 2) {
							// Burst mode forces the 5MP resolution
							Setting.photo_resolution = 3;
							photo_resolution_vga
									.setBackgroundResource(R.drawable.filterbutton_3a);
							photo_resolution_vga
									.setTextColor(cs2);
							photo_resolution_5mp
									.setBackgroundResource(R.drawable.filterbutton_2a);
							photo_resolution_5mp
									.setTextColor(cs2);
							photo_resolution_3mp.setTextColor(csl);
							photo_resolution_3mp
									.setBackgroundResource(R.drawable.filterbutton_2b);
							Toast toast = Toast.makeText(getApplicationContext(),
									"burst only use 5mp", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {

							photo_resolution_vga
									.setBackgroundResource(R.drawable.filterbutton_3b);
							photo_resolution_vga.setTextColor(csl);
							photo_resolution_5mp
									.setBackgroundResource(R.drawable.filterbutton_2a);
							photo_resolution_5mp
									.setTextColor(cs2);
							// VGA is code 4 in the one-based scheme.
							Setting.photo_resolution = 4;
						}

					} else {
						if (Setting.photo_mode == 2) {
							// Burst mode forces the 5MP resolution
							Setting.photo_resolution = 2;
							photo_resolution_vga
									.setBackgroundResource(R.drawable.filterbutton_3a);
							photo_resolution_vga
									.setTextColor(cs2);
							photo_resolution_5mp.setTextColor(csl);
							photo_resolution_5mp
									.setBackgroundResource(R.drawable.filterbutton_2b);
							Toast toast = Toast.makeText(getApplicationContext(),
									"burst only use 5mp", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							photo_resolution_vga
									.setBackgroundResource(R.drawable.filterbutton_3b);
							photo_resolution_vga.setTextColor(csl);
							photo_resolution_5mp
									.setBackgroundResource(R.drawable.filterbutton_2a);
							photo_resolution_5mp
									.setTextColor(cs2);
							Setting.photo_resolution = 4;
						}
						
					}

				} else if (v == photo_mode_single) {
					photo_mode_single
							.setBackgroundResource(R.drawable.filterbutton_1b);
					photo_mode_single.setTextColor(csl);
					photo_mode_burst
							.setBackgroundResource(R.drawable.filterbutton_2a);
					photo_mode_burst
					.setTextColor(cs2);
					photo_mode_time.setBackgroundResource(R.drawable.filterbutton_3a);
					photo_mode_time.setTextColor(cs2);
					// Single is code 1 here, and the time button is cleared as well.
					Setting.photo_mode = 1;

				} else if (v == photo_mode_burst) {
					photo_mode_single
							.setBackgroundResource(R.drawable.filterbutton_1a);
					photo_mode_single
							.setTextColor(cs2);
					photo_mode_burst
							.setBackgroundResource(R.drawable.filterbutton_2b);
					photo_mode_burst.setTextColor(csl);
					photo_mode_time.setBackgroundResource(R.drawable.filterbutton_3a);
					photo_mode_time.setTextColor(cs2);
					Setting.photo_mode = 2;
					// Worked case for other models: entering burst with photo_resolution 4 (VGA)
					// stores 2, lights the 5mp button, clears the rest and shows the toast.
					// Starting from 2, nothing changes. The Air Pro2 is forced to 3 each time.
					if (Const.batteryName.equals("iON Air Pro2")) {
						Setting.photo_resolution = 3;
						photo_resolution_16mp
								.setBackgroundResource(R.drawable.filterbutton_1a);
						photo_resolution_16mp
						.setTextColor(cs2);
						photo_resolution_5mp
								.setBackgroundResource(R.drawable.filterbutton_2a);
						photo_resolution_5mp
						.setTextColor(cs2);
						photo_resolution_3mp
								.setBackgroundResource(R.drawable.filterbutton_2b);
						photo_resolution_vga
								.setBackgroundResource(R.drawable.filterbutton_3a);
						photo_resolution_3mp.setTextColor(csl);
						photo_resolution_vga
								.setTextColor(cs2);
						Toast toast = Toast.makeText(getApplicationContext(),
								"burst only use 5mp", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					} else {
						if (Setting.photo_resolution != 2) {
							// if not 5mp, change it to 5mp
							Setting.photo_resolution = 2;
							photo_resolution_16mp
									.setBackgroundResource(R.drawable.filterbutton_1a);
							photo_resolution_16mp
									.setTextColor(cs2);
							photo_resolution_5mp
									.setBackgroundResource(R.drawable.filterbutton_2b);
							photo_resolution_5mp
							.setTextColor(csl);
							photo_resolution_3mp
									.setBackgroundResource(R.drawable.filterbutton_2a);
							photo_resolution_vga
									.setBackgroundResource(R.drawable.filterbutton_3a);
							photo_resolution_3mp.setTextColor(cs2);
							photo_resolution_vga
							.setTextColor(cs2);
							Toast toast = Toast.makeText(getApplicationContext(),
									"burst only use 5mp", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}

				} else if (v == photo_mode_time) {
					
					photo_mode_single
							.setBackgroundResource(R.drawable.filterbutton_1a);
					photo_mode_single
							.setTextColor(cs2);
					photo_mode_burst
							.setBackgroundResource(R.drawable.filterbutton_2a);
					photo_mode_burst.setTextColor(cs2);
					photo_mode_time
							.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_mode_time.setTextColor(csl);
					// Same dialog as the zero-based branch, except that single and burst are codes
					// 1 and 2.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Selection");
					LinearLayout settingForm = (LinearLayout) getLayoutInflater()
							.inflate(R.layout.mode_time, null);
					initStaticTimeGroup(settingForm);
					builder.setView(settingForm);
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A value of -1 keeps the old mode. Codes 1 and 2 repaint
									// single or burst, and other codes leave the time button lit.
									if (tempFortimeGroup != -1) {
										Setting.photo_mode = tempFortimeGroup;
									}
									switch (Setting.photo_mode) {
									
									case 1:
										photo_mode_single
												.setBackgroundResource(R.drawable.filterbutton_1b);
										photo_mode_single
												.setTextColor(csl);
										photo_mode_burst
												.setBackgroundResource(R.drawable.filterbutton_2a);
										photo_mode_burst.setTextColor(cs2);
										photo_mode_time
												.setBackgroundResource(R.drawable.filterbutton_3a);
										photo_mode_time.setTextColor(cs2);
										break;
									case 2:
										photo_mode_single
												.setBackgroundResource(R.drawable.filterbutton_1a);
										photo_mode_single
												.setTextColor(cs2);
										photo_mode_burst
												.setBackgroundResource(R.drawable.filterbutton_2b);
										photo_mode_burst.setTextColor(csl);
										photo_mode_time
												.setBackgroundResource(R.drawable.filterbutton_3a);
										photo_mode_time.setTextColor(cs2);
										break;
									}
								}
							});
					builder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel only restores the single or burst highlight from the
									// stored code and leaves Setting untouched.
									switch (Setting.photo_mode) {
									
									case 1:
										photo_mode_single
												.setBackgroundResource(R.drawable.filterbutton_1b);
										photo_mode_single
												.setTextColor(csl);
										photo_mode_burst
												.setBackgroundResource(R.drawable.filterbutton_2a);
										photo_mode_burst.setTextColor(cs2);
										photo_mode_time
												.setBackgroundResource(R.drawable.filterbutton_3a);
										photo_mode_time.setTextColor(cs2);
										break;
									case 2:
										photo_mode_single
												.setBackgroundResource(R.drawable.filterbutton_1a);
										photo_mode_single
												.setTextColor(cs2);
										photo_mode_burst
												.setBackgroundResource(R.drawable.filterbutton_2b);
										photo_mode_burst.setTextColor(csl);
										photo_mode_time
												.setBackgroundResource(R.drawable.filterbutton_3a);
										photo_mode_time.setTextColor(cs2);
										break;
									}
								}
							});
					builder.create().show();
				}else if (v == fhd_resolution_1080p) {
					fhd_resolution_1080p
							.setBackgroundResource(R.drawable.filterbutton_1b);
					fhd_resolution_1080p.setTextColor(csl);
					fhd_resolution_960p30
							.setBackgroundResource(R.drawable.filterbutton_3a);
					fhd_resolution_960p30.setTextColor(cs2);
					// Full-HD codes here are 1 for 1080p and 2 for 960p30.
					Setting.video_fhd_resolution = 1;
				} else if (v == fhd_resolution_960p30) {
					fhd_resolution_1080p
							.setBackgroundResource(R.drawable.filterbutton_1a);
					fhd_resolution_1080p.setTextColor(cs2);
					fhd_resolution_960p30
							.setBackgroundResource(R.drawable.filterbutton_3b);
					fhd_resolution_960p30.setTextColor(csl);
					Setting.video_fhd_resolution = 2;
				} else if (v == hd_resolution_720p60) {
					hd_resolution_720p60
							.setBackgroundResource(R.drawable.filterbutton_1b);
					hd_resolution_720p60.setTextColor(csl);
					hd_resolution_720p30
							.setBackgroundResource(R.drawable.filterbutton_3a);
					hd_resolution_720p30.setTextColor(cs2);
					// HD codes here are 1 for 720p60 and 2 for 720p30.
					Setting.video_hd_resolution = 1;
				} else if (v == hd_resolution_720p30) {
					hd_resolution_720p60
							.setBackgroundResource(R.drawable.filterbutton_1a);
					hd_resolution_720p60.setTextColor(cs2);
					hd_resolution_720p30
							.setBackgroundResource(R.drawable.filterbutton_3b);
					hd_resolution_720p30.setTextColor(csl);
					Setting.video_hd_resolution = 2;
				} else if (v == tv_type_pal) {
					tv_type_pal.setBackgroundResource(R.drawable.filterbutton_1b);
					tv_type_pal.setTextColor(csl);
					tv_type_ntsc
							.setBackgroundResource(R.drawable.filterbutton_3a);
					tv_type_ntsc.setTextColor(cs2);
					// TV codes here are 1 for PAL and 2 for NTSC.
					Setting.general_tv_type = 1;
				} else if (v == tv_type_ntsc) {
					tv_type_pal.setBackgroundResource(R.drawable.filterbutton_1a);
					tv_type_pal.setTextColor(cs2);
					tv_type_ntsc
							.setBackgroundResource(R.drawable.filterbutton_3b);
					tv_type_ntsc.setTextColor(csl);
					Setting.general_tv_type = 2;
				} else if (v == auto_power_down_off) {
					auto_power_down_off
							.setBackgroundResource(R.drawable.filterbutton_1b);
					auto_power_down_off.setTextColor(csl);
					auto_power_down_1m
							.setBackgroundResource(R.drawable.filterbutton_2a);
					auto_power_down_3m
							.setBackgroundResource(R.drawable.filterbutton_3a);
					auto_power_down_1m.setTextColor(cs2);
					auto_power_down_3m.setTextColor(cs2);
					// Off is 3 in this scheme, while 1m and 3m keep codes 1 and 2 as below version
					// 9.
					Setting.auto_power_down = 3;
				} else if (v == auto_power_down_1m) {
					auto_power_down_off
							.setBackgroundResource(R.drawable.filterbutton_1a);
					auto_power_down_off.setTextColor(cs2);
					auto_power_down_1m
							.setBackgroundResource(R.drawable.filterbutton_2b);
					auto_power_down_1m.setTextColor(csl);
					auto_power_down_3m
							.setBackgroundResource(R.drawable.filterbutton_3a);
					auto_power_down_3m.setTextColor(cs2);
					Setting.auto_power_down = 1;
				} else if (v == auto_power_down_3m) {
					auto_power_down_off
							.setBackgroundResource(R.drawable.filterbutton_1a);
					auto_power_down_1m
							.setBackgroundResource(R.drawable.filterbutton_2a);
					auto_power_down_off.setTextColor(cs2);
					auto_power_down_1m.setTextColor(cs2);
					auto_power_down_3m
							.setBackgroundResource(R.drawable.filterbutton_3b);
					auto_power_down_3m.setTextColor(csl);
					Setting.auto_power_down = 2;
				} else if (v == rotate_on) {
					// Rotation on is 2 here and off is 1, one above the zero-based codes.
					Setting.auto_rotate = 2;
					rotate_on.setBackgroundResource(R.drawable.filterbutton_1b);
					rotate_on.setTextColor(csl);
					rotate_off.setBackgroundResource(R.drawable.filterbutton_3a);
					rotate_off.setTextColor(cs2);
				} else if (v == rotate_off) {
					Setting.auto_rotate = 1;
					rotate_on.setBackgroundResource(R.drawable.filterbutton_1a);
					rotate_on.setTextColor(cs2);
					rotate_off.setBackgroundResource(R.drawable.filterbutton_3b);
					rotate_off.setTextColor(csl);
				} else if (v == date_time_value) {
					Intent intent = new Intent(RemoteSettings.this,
							DateSettingActivity.class);
					Bundle data = new Bundle();
					data.putString("className", "RemoteSettings");
					intent.putExtras(data);
					startActivity(intent);
					finish();
				} else if (v == remote_set) {
					remote_set.setClickable(false);

					if (Const.batteryName.equals("iON The Game")) {
						Toast.makeText(context, "No Support", Toast.LENGTH_LONG)
								.show();
						remote_set.setClickable(true);
					} else {
						// Save the settings off the main thread
						new Thread(new Runnable() {

							@Override
							public void run() {
								String flag = "";
								Message msg = new Message();
								Bundle b = new Bundle();
								IonUtil util = new IonUtil();

								// This branch runs only at version 9 and up, so the SPI save is
								// called without a version test.
								flag = util.cameraSettingsSaveSPI();

								b.putString("flag", flag);
								msg.setData(b);
								myHandler.sendMessage(msg);
							}
						}).start();
					}

				} else if (v == remote_back) {

					// Same back handling as the branch below version 9.
					if (Dashboard.ionTabcontextList.size() > 0) {
						onBackPressed();
					} else {
						ION.tag_activity = ION.TAG_SETTING;
						Intent intent = new Intent(RemoteSettings.this,
								IONTabActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}

				}

			}

		}

	}

	/**
	 * Builds the dialog on the first showDialog for an id. Both tasks call removeDialog
	 * afterwards, so each run gets a new spinner. Ids other than DIALOG_PROGRESS get null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {

		case DIALOG_PROGRESS:
			this.mProgressDialog = new ProgressDialog(this);
			this.mProgressDialog.setMessage("Loading");
			this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Touches outside do not dismiss it. The back key can still cancel it, because
			// cancelability is left at its default.
			this.mProgressDialog.setCanceledOnTouchOutside(false);
			return this.mProgressDialog;
		default:
			return null;
		}

	}

	/**
	 * Starts the socket read of the camera's settings. The task itself shows and removes the
	 * progress dialog.
	 */
	public void init() {
		new GetRemoteInfoTask().execute(null, null, null);
	}

	/**
	 * Reads settings straight from the camera over TCP and paints them. doInBackground fills
	 * Setting through bytes2HexStringForInfo, and onPostExecute then runs on the main thread and
	 * lights the buttons for the new values.
	 */
	public class GetRemoteInfoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the worker starts, so the spinner is up while the
			// socket is in use.
			showDialog(DIALOG_PROGRESS);
		}

		@Override
		protected Void doInBackground(Void... params) {
			Socket socket = null;
			socket = new Socket();
			try {
				// The camera is reached at ConnectState.hostName on port 6667. The 500 ms connect
				// timeout makes an absent camera fail fast with a SocketTimeoutException, which
				// the IOException handler below catches.
				SocketAddress remoteAddr = new InetSocketAddress(
						ConnectState.hostName, 6667);
				socket.connect(remoteAddr, 500);
				DataOutputStream out = new DataOutputStream(
						socket.getOutputStream());
				if (socket.isConnected()) {
					// Request the current settings from the camera
					if (!socket.isOutputShutdown()) {
						// Writes a fixed six-byte request frame. The reply is read only after all
						// six bytes are written.
						out.writeByte(0x5a);
						out.writeByte(0x06);
						out.writeByte(0x00);
						out.writeByte(0x00);
						out.writeByte(0x00);
						out.writeByte(0x51);
					}
					DataInputStream input = new DataInputStream(
							socket.getInputStream());
					// The buffer has exactly the 15 positions bytes2HexStringForInfo decodes: a
					// header byte, eight setting bytes and six date-time bytes.
					byte[] b = new byte[15];
					// All 15 bytes are read before parsing. If the stream ends early, the
					// IOException is caught below and Setting keeps its earlier values.
					input.readFully(b);
					// Parsing happens here on the worker thread and writes the static Setting
					// fields. The views are touched only later, in onPostExecute.
					bytes2HexStringForInfo(b);
					// Closing a socket's output stream also closes the socket, so the close in
					// finally acts on an already closed socket.
					out.close();
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The socket is closed on every path, including connect timeouts and failed reads.
				if (socket != null)
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
	
			// Only lights the button that matches each stored code and never resets the others, so
			// earlier highlights stay. Unlike refreshView, it does not apply the Air Pro2 burst
			// rule.
			if (ION.version < 9) {

				// Zero-based resolution codes 0 to 3 map to 16mp, 5mp, 3mp and vga. Since a reply
				// byte can hold 0 to 255, any other value lights nothing in this row.
				switch (Setting.photo_resolution) {

				case 0:
					photo_resolution_16mp
							.setBackgroundResource(R.drawable.filterbutton_1b);
					photo_resolution_16mp.setTextColor(csl);
					break;
				case 1:
					photo_resolution_5mp
							.setBackgroundResource(R.drawable.filterbutton_2b);
					photo_resolution_5mp
							.setTextColor(csl);
					break;
				case 2:
					photo_resolution_3mp
							.setBackgroundResource(R.drawable.filterbutton_2b);
					photo_resolution_3mp
							.setTextColor(csl);
					break;
				case 3:
					photo_resolution_vga
							.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_resolution_vga.setTextColor(csl);
					break;
				}
				// Mode codes 2 through 5 all light the time button, so every timed variant shares
				// it.
				switch (Setting.photo_mode) {
				case 0:
					photo_mode_single
							.setBackgroundResource(R.drawable.filterbutton_1b);
					photo_mode_single
							.setTextColor(csl);
					break;
				case 1:
					photo_mode_burst
							.setBackgroundResource(R.drawable.filterbutton_2b);
					photo_mode_burst
							.setTextColor(csl);
					break;
				case 2:
					photo_mode_time
							.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_mode_time
							.setTextColor(csl);
					break;
				case 3:
					photo_mode_time
							.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_mode_time
							.setTextColor(csl);
					break;
				case 4:
					photo_mode_time
							.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_mode_time
							.setTextColor(csl);
					break;
				case 5:
					photo_mode_time
							.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_mode_time
							.setTextColor(csl);
					break;
				}
				switch (Setting.video_fhd_resolution) {
				case 0:
					fhd_resolution_1080p
							.setBackgroundResource(R.drawable.filterbutton_1b);
					fhd_resolution_1080p.setTextColor(csl);
					break;
				case 1:
					fhd_resolution_960p30
							.setBackgroundResource(R.drawable.filterbutton_3b);
					fhd_resolution_960p30
							.setTextColor(csl);
					break;
				}
				switch (Setting.video_hd_resolution) {
				case 0:
					hd_resolution_720p60
							.setBackgroundResource(R.drawable.filterbutton_1b);
					hd_resolution_720p60
							.setTextColor(csl);
					break;
				case 1:
					hd_resolution_720p30
							.setBackgroundResource(R.drawable.filterbutton_3b);
					hd_resolution_720p30
							.setTextColor(csl);
					break;
				}
				switch (Setting.general_tv_type) {
				case 0:
					tv_type_pal.setBackgroundResource(R.drawable.filterbutton_1b);
					tv_type_pal.setTextColor(csl);
					break;
				case 1:
					tv_type_ntsc
							.setBackgroundResource(R.drawable.filterbutton_3b);
					tv_type_ntsc.setTextColor(csl);
					break;
				}
				// Power-down codes 0, 1 and 2 light off, 1m and 3m.
				switch (Setting.auto_power_down) {
				case 0:
					auto_power_down_off
							.setBackgroundResource(R.drawable.filterbutton_1b);
					auto_power_down_off
							.setTextColor(csl);
					break;
				case 1:
					auto_power_down_1m
							.setBackgroundResource(R.drawable.filterbutton_2b);
					auto_power_down_1m
							.setTextColor(csl);
					break;
				case 2:
					auto_power_down_3m
							.setBackgroundResource(R.drawable.filterbutton_3b);
					auto_power_down_3m
							.setTextColor(csl);
					break;
				}
				// Rotation 0 lights the off button and 1 the on button.
				switch (Setting.auto_rotate) {
				case 0:
					rotate_off
							.setBackgroundResource(R.drawable.filterbutton_3b);
					rotate_off
							.setTextColor(csl);
					break;
				case 1:
					rotate_on.setBackgroundResource(R.drawable.filterbutton_1b);
					rotate_on.setTextColor(csl);
					break;
				}

			} else if (ION.version >= 9) {

				// One-based scheme: resolution 1 to 4 maps to the four buttons in order.
				switch (Setting.photo_resolution) {

				case 1:
					photo_resolution_16mp
							.setBackgroundResource(R.drawable.filterbutton_1b);
					photo_resolution_16mp
							.setTextColor(csl);
					break;
				case 2:
					photo_resolution_5mp
							.setBackgroundResource(R.drawable.filterbutton_2b);
					photo_resolution_5mp
							.setTextColor(csl);
					break;
				case 3:
					photo_resolution_3mp
							.setBackgroundResource(R.drawable.filterbutton_2b);
					photo_resolution_3mp
							.setTextColor(csl);
					break;
				case 4:
					photo_resolution_vga
							.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_resolution_vga
							.setTextColor(csl);
					break;
				}
				// Here modes 3 to 6 share the time button.
				switch (Setting.photo_mode) {
				case 1:
					photo_mode_single
							.setBackgroundResource(R.drawable.filterbutton_1b);
					photo_mode_single
							.setTextColor(csl);
					break;
				case 2:
					photo_mode_burst
							.setBackgroundResource(R.drawable.filterbutton_2b);
					photo_mode_burst
							.setTextColor(csl);
					break;
				case 3:
					photo_mode_time
							.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_mode_time
							.setTextColor(csl);
					break;
				case 4:
					photo_mode_time
							.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_mode_time
							.setTextColor(csl);
					break;
				case 5:
					photo_mode_time
							.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_mode_time
							.setTextColor(csl);
					break;
				case 6:
					photo_mode_time
							.setBackgroundResource(R.drawable.filterbutton_3b);
					photo_mode_time
							.setTextColor(csl);
					break;
				}
				switch (Setting.video_fhd_resolution) {
				case 1:
					fhd_resolution_1080p
							.setBackgroundResource(R.drawable.filterbutton_1b);
					fhd_resolution_1080p.setTextColor(csl);
					break;
				case 2:
					fhd_resolution_960p30
							.setBackgroundResource(R.drawable.filterbutton_3b);
					fhd_resolution_960p30
							.setTextColor(csl);
					break;
				}
				switch (Setting.video_hd_resolution) {
				case 1:
					hd_resolution_720p60
							.setBackgroundResource(R.drawable.filterbutton_1b);
					hd_resolution_720p60
							.setTextColor(csl);
					break;
				case 2:
					hd_resolution_720p30
							.setBackgroundResource(R.drawable.filterbutton_3b);
					hd_resolution_720p30
							.setTextColor(csl);
					break;
				}
				switch (Setting.general_tv_type) {
				case 1:
					tv_type_pal.setBackgroundResource(R.drawable.filterbutton_1b);
					tv_type_pal.setTextColor(csl);
					break;
				case 2:
					tv_type_ntsc
							.setBackgroundResource(R.drawable.filterbutton_3b);
					tv_type_ntsc.setTextColor(csl);
					break;
				}
				// Off is 3 in this scheme, so the cases run 1m, 3m, then off.
				switch (Setting.auto_power_down) {

				case 1:
					auto_power_down_1m
							.setBackgroundResource(R.drawable.filterbutton_2b);
					auto_power_down_1m
							.setTextColor(csl);
					break;
				case 2:
					auto_power_down_3m
							.setBackgroundResource(R.drawable.filterbutton_3b);
					auto_power_down_3m
							.setTextColor(csl);
					break;
				case 3:
					auto_power_down_off
							.setBackgroundResource(R.drawable.filterbutton_1b);
					auto_power_down_off
							.setTextColor(csl);
					break;
				}
				// Rotation 1 lights off and 2 lights on.
				switch (Setting.auto_rotate) {
				case 1:
					rotate_off
							.setBackgroundResource(R.drawable.filterbutton_3b);
					rotate_off
							.setTextColor(csl);
					break;
				case 2:
					rotate_on.setBackgroundResource(R.drawable.filterbutton_1b);
					rotate_on.setTextColor(csl);
					break;

				}
			}

			// The first + adds two ints, so the year prints as the stored offset plus 1970 rather
			// than joined digits. Month and day are stored zero-based, which is why their test is
			// >= 9: month 8 prints "09" and month 9 prints "10". Hour, minute and second are
			// printed as stored, so 7 gives "07".
			date_time_value.setText(Setting.year + 1970 + "-"
					+ (Setting.month >= 9 ? Setting.month + 1 : "0" + (Setting.month + 1)) + "-"
					+ (Setting.day >= 9 ? Setting.day + 1 : "0" + (Setting.day + 1)) + " "  
					+ (Setting.hour > 9 ? Setting.hour : "0" + Setting.hour) + ":"
					+ (Setting.min > 9 ? Setting.min : "0" + Setting.min) + ":"
					+ (Setting.sec > 9 ? Setting.sec : "0" + Setting.sec));
			// The spinner is removed after the views are painted, whether or not the camera
			// answered. After a failed read, the earlier Setting values are shown.
			removeDialog(DIALOG_PROGRESS);
		}

	}

	/**
	 * Loads settings through WiFiJNI. The native call fills Dashboard.settingInfo off the main
	 * thread, then myHandler receives message 3 to act on the result.
	 */
	public class ConfigTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the worker starts.
			showDialog(DIALOG_PROGRESS);
		}

		@Override
		protected Void doInBackground(Void... params) {
			Intent it = RemoteSettings.this.getIntent();
			Bundle data = it.getExtras();
			// support is replaced on the worker thread before the native query, so message 3 sees
			// a new SupportSetting.
			RemoteSettings.this.support = new SupportSetting();
			// Version 15 uses getION3GetSettings and also copies its TV system into tvSystemValue.
			// Every other version that reaches this task uses getActionGetSettings.
			if (ION.version == 15) {
				// With intent extras, the native query is skipped and Dashboard.settingInfo keeps
				// the values it already had.
				if (data == null) {
					WiFiJNI jni = new WiFiJNI();
					jni.getION3GetSettings(Dashboard.settingInfo);
					tvSystemValue = Dashboard.settingInfo.getTvSystem();
				}
			} else {
				if (data == null) {
					WiFiJNI jni = new WiFiJNI();
					jni.getActionGetSettings(Dashboard.settingInfo);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// sendEmptyMessage only queues message 3 on the main looper, so it is handled after
			// onPostExecute returns and after the spinner is removed.
			myHandler.sendEmptyMessage(3);
			removeDialog(DIALOG_PROGRESS);
		}

	}

	// Parses the camera's settings reply, one setting per byte
	public static boolean bytes2HexStringForInfo(byte[] b) {
		// flag becomes true only when the first byte is 0xE1. The other fields are written
		// whatever the first byte holds.
		boolean flag = false;
		int p;
		// Positions past 14 are ignored, and a shorter array just sets fewer fields, since the
		// switch has no default.
		for (int i = 0; i < b.length; i++) {

			// Masking with 0xFF turns the signed byte into 0 to 255, and the hex round trip gives
			// back the same number. For example, byte -1 becomes 255, then "ff", then 255 again.
			p = b[i] & 0xFF;
			String hex = Integer.toHexString(p);
			// Single digits are zero-padded so the header test compares two-character strings. For
			// example, 5 becomes "05".
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			switch (i) {
			case 0:
				if (hex.equals("e1") == true) {

					// This method only ever sets Setting.flag to true. A later reply without the
					// header leaves it as it was.
					Setting.flag = true;
					flag = true;
				}
				break;
			case 1:
				// Bytes 1 to 8 are setting codes in the version's scheme, stored as the raw
				// unsigned value with no range check.
				Setting.photo_resolution = Integer.parseInt(hex, 16);
				break;
			case 2:
				Setting.photo_mode = Integer.parseInt(hex, 16);
				break;
			case 3:
				Setting.video_fhd_resolution = Integer.parseInt(hex, 16);
				break;
			case 4:
				Setting.video_hd_resolution = Integer.parseInt(hex, 16);
				break;
			case 5:
				Setting.general_tv_type = Integer.parseInt(hex, 16);
				break;
			case 6:
				Setting.auto_power_down = Integer.parseInt(hex, 16);
				break;
			case 7:
				Setting.auto_rotate = Integer.parseInt(hex, 16);
				System.out.println("auto_rotate==" + Setting.auto_rotate);

				break;
			case 8:
				Setting.other = Integer.parseInt(hex, 16);
				break;
			case 9:
				// Bytes 9 to 14 are the year offset, the zero-based month and day, then hour,
				// minute and second, which is how the date text in refreshView and onPostExecute
				// reads them.
				Setting.year = Integer.parseInt(hex, 16);
				System.out.println("year:" + Setting.year);

				break;
			case 10:
				Setting.month = Integer.parseInt(hex, 16);
				System.out.println("month:" + Setting.month);
				break;
			case 11:
				Setting.day = Integer.parseInt(hex, 16);
				System.out.println("day:" + Setting.day);
				break;
			case 12:
				Setting.hour = Integer.parseInt(hex, 16);
				System.out.println("hour:" + Setting.hour);
				break;
			case 13:
				Setting.min = Integer.parseInt(hex, 16);
				System.out.println("min:" + Setting.min);
				break;
			case 14:
				Setting.sec = Integer.parseInt(hex, 16);
				System.out.println("sec:" + Setting.sec);
				break;
			}
		}

		// The result reports only the header match. The field writes above happen either way.
		return flag;
	}

	/**
	 * Paints every row from the static Setting values. It uses the same mapping as
	 * GetRemoteInfoTask.onPostExecute, adds the Air Pro2 burst rule, and also only lights buttons
	 * without unlighting others.
	 */
	private void refreshView() {
		if (ION.version < 9) {
			// Burst mode on the iON Air Pro2 forces the 5MP resolution
			if (Const.batteryName.equals("iON Air Pro2")
					&& Setting.photo_mode == 1) {
				// Writing back to Setting means a later save sends 5MP too, not just the repaint.
				// Example: an Air Pro2 with photo_mode 1 and stored resolution 0 becomes 2, and
				// the 3mp button is lit.
				Setting.photo_resolution = 2;
			}
			// Zero-based resolution codes 0 to 3 map to 16mp, 5mp, 3mp and vga. Out-of-range codes
			// light nothing.
			switch (Setting.photo_resolution) {
			case 0:
				photo_resolution_16mp
						.setBackgroundResource(R.drawable.filterbutton_1b);
				photo_resolution_16mp
						.setTextColor(csl);
				break;
			case 1:
				photo_resolution_5mp
						.setBackgroundResource(R.drawable.filterbutton_2b);
				photo_resolution_5mp
						.setTextColor(csl);
				break;
			case 2:
				photo_resolution_3mp
						.setBackgroundResource(R.drawable.filterbutton_2b);
				photo_resolution_3mp
						.setTextColor(csl);
				break;
			case 3:
				photo_resolution_vga
						.setBackgroundResource(R.drawable.filterbutton_3b);
				photo_resolution_vga.setTextColor(csl);
				break;
			}

			// Codes 2 through 5 are timed variants and all light the time button.
			switch (Setting.photo_mode) {
			case 0:
				photo_mode_single
						.setBackgroundResource(R.drawable.filterbutton_1b);
				photo_mode_single
						.setTextColor(csl);
				break;
			case 1:
				photo_mode_burst
						.setBackgroundResource(R.drawable.filterbutton_2b);
				photo_mode_burst
						.setTextColor(csl);
				break;
			case 2:
				photo_mode_time
						.setBackgroundResource(R.drawable.filterbutton_3b);
				photo_mode_time
						.setTextColor(csl);
				break;
			case 3:
				photo_mode_time
						.setBackgroundResource(R.drawable.filterbutton_3b);
				photo_mode_time
						.setTextColor(csl);
				break;
			case 4:
				photo_mode_time
						.setBackgroundResource(R.drawable.filterbutton_3b);
				photo_mode_time
						.setTextColor(csl);
				break;
			case 5:
				photo_mode_time
						.setBackgroundResource(R.drawable.filterbutton_3b);
				photo_mode_time
						.setTextColor(csl);
				break;
			}
			switch (Setting.video_fhd_resolution) {
			case 0:
				fhd_resolution_1080p
						.setBackgroundResource(R.drawable.filterbutton_1b);
				fhd_resolution_1080p.setTextColor(csl);
				break;
			case 1:
				fhd_resolution_960p30
						.setBackgroundResource(R.drawable.filterbutton_3b);
				fhd_resolution_960p30
				.setTextColor(csl);
				break;
			}
			switch (Setting.video_hd_resolution) {
			case 0:
				hd_resolution_720p60
						.setBackgroundResource(R.drawable.filterbutton_1b);
				hd_resolution_720p60
						.setTextColor(csl);
				break;
			case 1:
				hd_resolution_720p30
						.setBackgroundResource(R.drawable.filterbutton_3b);
				hd_resolution_720p30
						.setTextColor(csl);
				break;
			}
			switch (Setting.general_tv_type) {
			case 0:
				tv_type_pal.setBackgroundResource(R.drawable.filterbutton_1b);
				tv_type_pal.setTextColor(csl);
				break;
			case 1:
				tv_type_ntsc.setBackgroundResource(R.drawable.filterbutton_3b);
				tv_type_ntsc.setTextColor(csl);
				break;
			}
			switch (Setting.auto_power_down) {
			case 0:
				auto_power_down_off
						.setBackgroundResource(R.drawable.filterbutton_1b);
				auto_power_down_off
						.setTextColor(csl);
				break;
			case 1:
				auto_power_down_1m
						.setBackgroundResource(R.drawable.filterbutton_2b);
				auto_power_down_1m
						.setTextColor(csl);
				break;
			case 2:
				auto_power_down_3m
						.setBackgroundResource(R.drawable.filterbutton_3b);
				auto_power_down_3m
						.setTextColor(csl);
				break;
			}
			switch (Setting.auto_rotate) {
			case 0:
				rotate_off.setBackgroundResource(R.drawable.filterbutton_3b);
				rotate_off.setTextColor(csl);
				break;
			case 1:
				rotate_on.setBackgroundResource(R.drawable.filterbutton_1b);
				rotate_on.setTextColor(csl);
				break;
			}

		} else if (ION.version >= 9) {

			// Burst mode on the iON Air Pro2 forces the 5MP resolution
			if (Const.batteryName.equals("iON Air Pro2")
					&& Setting.photo_mode == 2) {
				// One-based case: an Air Pro2 with photo_mode 2 stores 3 and lights its 3mp
				// button, labelled 5MP.
				Setting.photo_resolution = 3;
			}
			// Codes 1 to 4 map to the four resolution buttons in order.
			switch (Setting.photo_resolution) {
			case 1:
				photo_resolution_16mp
						.setBackgroundResource(R.drawable.filterbutton_1b);
				photo_resolution_16mp
						.setTextColor(csl);
				break;
			case 2:
				photo_resolution_5mp
						.setBackgroundResource(R.drawable.filterbutton_2b);
				photo_resolution_5mp
						.setTextColor(csl);
				break;
			case 3:
				photo_resolution_3mp
						.setBackgroundResource(R.drawable.filterbutton_2b);
				photo_resolution_3mp
						.setTextColor(csl);
				break;
			case 4:
				photo_resolution_vga
						.setBackgroundResource(R.drawable.filterbutton_3b);
				photo_resolution_vga.setTextColor(csl);
				break;
			}
			switch (Setting.photo_mode) {
			case 1:
				photo_mode_single
						.setBackgroundResource(R.drawable.filterbutton_1b);
				photo_mode_single
						.setTextColor(csl);
				break;
			case 2:
				photo_mode_burst
						.setBackgroundResource(R.drawable.filterbutton_2b);
				photo_mode_burst
						.setTextColor(csl);
				break;
			case 3:
				photo_mode_time
						.setBackgroundResource(R.drawable.filterbutton_3b);
				photo_mode_time
						.setTextColor(csl);
				break;
			case 4:
				photo_mode_time
						.setBackgroundResource(R.drawable.filterbutton_3b);
				photo_mode_time
						.setTextColor(csl);
				break;
			case 5:
				photo_mode_time
						.setBackgroundResource(R.drawable.filterbutton_3b);
				photo_mode_time
						.setTextColor(csl);
				break;
			case 6:
				photo_mode_time
						.setBackgroundResource(R.drawable.filterbutton_3b);
				photo_mode_time
						.setTextColor(csl);
				break;
			}
			switch (Setting.video_fhd_resolution) {
			case 1:
				fhd_resolution_1080p
						.setBackgroundResource(R.drawable.filterbutton_1b);
				fhd_resolution_1080p.setTextColor(csl);
				break;
			case 2:
				fhd_resolution_960p30
						.setBackgroundResource(R.drawable.filterbutton_3b);
				fhd_resolution_960p30
				.setTextColor(csl);
				break;
			}
			switch (Setting.video_hd_resolution) {
			case 1:
				hd_resolution_720p60
						.setBackgroundResource(R.drawable.filterbutton_1b);
				hd_resolution_720p60
						.setTextColor(csl);
				break;
			case 2:
				hd_resolution_720p30
						.setBackgroundResource(R.drawable.filterbutton_3b);
				hd_resolution_720p30
						.setTextColor(csl);
				break;
			}
			switch (Setting.general_tv_type) {
			case 1:
				tv_type_pal.setBackgroundResource(R.drawable.filterbutton_1b);
				tv_type_pal.setTextColor(csl);
				break;
			case 2:
				tv_type_ntsc.setBackgroundResource(R.drawable.filterbutton_3b);
				tv_type_ntsc.setTextColor(csl);
				break;
			}

			// Off is 3 here, after 1m and 3m.
			switch (Setting.auto_power_down) {

			case 1:
				auto_power_down_1m
						.setBackgroundResource(R.drawable.filterbutton_2b);
				auto_power_down_1m
						.setTextColor(csl);
				break;
			case 2:
				auto_power_down_3m
						.setBackgroundResource(R.drawable.filterbutton_3b);
				auto_power_down_3m
						.setTextColor(csl);
				break;
			case 3:
				auto_power_down_off
						.setBackgroundResource(R.drawable.filterbutton_1b);
				auto_power_down_off
						.setTextColor(csl);
				break;
			}
			switch (Setting.auto_rotate) {
			case 1:
				rotate_off.setBackgroundResource(R.drawable.filterbutton_3b);
				rotate_off.setTextColor(csl);
				break;
			case 2:
				rotate_on.setBackgroundResource(R.drawable.filterbutton_1b);
				rotate_on.setTextColor(csl);
				break;
			
			}

		}
		// Same date text as in GetRemoteInfoTask. The year offset plus 1970 is added as ints
		// first, and month and day are shown one above their zero-based stored values.
		date_time_value.setText(
						Setting.year+1970 + "-"
						+ (Setting.month >= 9 ? Setting.month + 1 : "0" + (Setting.month + 1)) + "-"
						+ (Setting.day >= 9 ? Setting.day + 1 : "0" + (Setting.day + 1)) + " "
						+ (Setting.hour > 9 ? Setting.hour : "0" + Setting.hour) + ":" 
						+ (Setting.min > 9 ? Setting.min : "0" + Setting.min) + ":"
						+ (Setting.sec > 9 ? Setting.sec : "0" + Setting.sec));
	}
	
	
	/**
	 * Asks a yes/no question titled with message. Yes starts CameraWifiChangeTask with this
	 * activity, true and the caller name "RemoteSettings"; No only dismisses the dialog.
	 */
	private void showAlertDialog(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(message);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The task is started from the click listener on the main thread, as
						// AsyncTask.execute requires on older platforms.
						new CameraWifiChangeTask(RemoteSettings.this, true,
								"RemoteSettings").execute(null, null, null);
					}
				});
		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// Shown at once, and the method returns without waiting for the answer.
		builder.create().show();
	}

}
