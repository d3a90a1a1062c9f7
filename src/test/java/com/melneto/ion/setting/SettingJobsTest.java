package com.melneto.ion.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.action.wifi.SettingInfo;
import com.action.wifi.SupportSettingInfo;
import com.action.wifi.WiFiJNI;
import com.melneto.ion.MainActivity;
import com.melneto.ion.Phone;
import com.melneto.ion.R;
import com.melneto.ion.Setting;
import com.melneto.ion.SettingActivity;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.standin.CameraStandIn;
import com.melneto.ion.utils.IonContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;

/** J29-J32, J34, J35: the Setting tab's jobs, from the app's start, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
	/**
	 * The camera made playing by the current test's settingTab call; tests read its Wi-Fi name and
	 * password and stop it to make later saves fail.
	 */
	private CameraStandIn cam;

	@Before
	public void fresh() {
		// Statics survive between tests in one JVM, so the sdcard folder and the Dashboard and ION
		// fields are reset here; otherwise a previous test's connection or camera settings would
		// leak into the next.
		Phone.delete(new File("/mnt/sdcard/iON"));
		Dashboard.settingInfo = new SettingInfo();
		Dashboard.supportSettingInfo = new SupportSettingInfo();
		ION.version = -1;
		ION.hostFlag = 0;
		ION.isConnectionIONCamera = false;
		ION.isConnectionWifi = false;
	}

	/**
	 * The app from its start with both networks saved and the phone on the playing camera's Wi-Fi,
	 * the camera connected by the app (J3), then the user picks the Setting tab of the tab host.
	 */
	private SettingActivity settingTab(CameraStandIn playing) throws Exception {
		cam = playing;
		Phone.card(true);
		Phone.wifi(cam.wifiSsid(), "HomeWiFi");
		Phone.connectivityChanged();
		// The "wifi1" preferences hold the home network as local and the camera's network as
		// remote; j32 checks that the remote keys are overwritten after a name or password change.
		RuntimeEnvironment.getApplication().getSharedPreferences("wifi1", Context.MODE_PRIVATE).edit()
				.putString("local_ssid", "HomeWiFi").putString("local_pwd", "homepass1")
				.putString("remote_ssid", cam.wifiSsid()).putString("remote_pwd", cam.wifiPassword()).commit();
		// setup() runs the activity through create, start and resume; MainActivity must then start
		// the tab host, which nextStarted waits up to 15000 ms for.
		Robolectric.buildActivity(MainActivity.class).setup();
		TabActivity host = (TabActivity) Phone.open(Phone.nextStarted(15000));
		Phone.currentTab(host);
		// Waits up to 15 s for the connect to set isConnectionIONCamera; assertTrue stops the test
		// here on timeout instead of letting it continue against an unconnected camera.
		assertTrue(Phone.idleUntil(() -> ION.isConnectionIONCamera, 15000));
		host.getTabHost().setCurrentTabByTag(ION.TAG_SETTING);
		// The cast throws if the tab under TAG_SETTING is not a SettingActivity.
		return (SettingActivity) Phone.currentTab(host);
	}

	/** Taps a row of the settings list; the screen it opens. */
	private static Activity row(SettingActivity setting, int position) {
		ListView list = (ListView) setting.findViewById(R.id.setting_config);
		// The row view comes from the list's own adapter, and the position is also passed as the
		// id, so the item click listener sees the same position whichever argument it reads.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// A null intent means the row started nothing within 5000 ms; assertNotNull reports that
		// here rather than failing inside Phone.open.
		Intent next = Phone.nextStarted(5000);
		assertNotNull(next);
		return Phone.open(next);
	}

	/** A tap as the user makes it: the view's click, then what it posted on the main thread. */
	private static void tap(View v) {
		v.performClick();
		// performClick only runs the listener; idling the main looper runs what it posted, such as
		// dialog shows or screen updates, so the checks after a tap see them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view under root showing this text, or null. */
	static TextView find(View root, String text) {
		// Depth-first, checking root before its children in index order, with an exact text match.
		// Visibility is ignored, so views inside GONE sections are found too (j30 relies on this).
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// Reached for a non-matching leaf or a group with no match below it.
		return null;
	}

	private static TextView find(Activity a, String text) {
		// Searches only the activity's window; an AlertDialog has its own window, so j29 searches
		// the dialog's decor view separately.
		return find(a.getWindow().getDecorView(), text);
	}

	/** Drawn as the chosen option: the selected text colour (white). */
	static boolean selected(TextView v) {
		// An exact int comparison, so any colour other than Color.WHITE counts as not selected.
		return v.getCurrentTextColor() == Color.WHITE;
	}

	private static boolean toasted(String text) {
		// Only the latest toast is compared, and a missing toast gives null, which never equals
		// text. A match followed by any other toast therefore reads false, which is why some tests
		// reset ShadowToast before waiting.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	private static SettingInfo cameraSettings() {
		SettingInfo info = new SettingInfo();
		// Reads into a fresh SettingInfo, so the result is what the camera holds, not the
		// Dashboard copy the screen edits.
		new WiFiJNI().getActionGetSettings(info);
		return info;
	}

	/**
	 * J29, WiFiJNI camera: the option lists were not read at connect, so the screen offers "Try
	 * again"; then the dynamic screen from the camera's lists, a choice, the time-lapse dialog, OK
	 * saves on the camera; with the camera gone OK reports the failure.
	 */
	@Test
	public void j29DynamicSettingsOfAWifiJniCamera() throws Exception {
		SettingActivity setting = settingTab(Phone.play(Phone.camera(10, 1).model("iON Air Pro2")));
		// The empty support info leaves RemoteSettings without option lists, which is what brings
		// up its retry dialog.
		Dashboard.supportSettingInfo = new SupportSettingInfo(); // the connect's read got no answer
		final Activity remote = row(setting, 0);
		assertTrue(remote instanceof RemoteSettings);
		assertTrue(Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(remote, RemoteSettings.class);
		// Robolectric reports no running tasks by default; this makes RemoteSettings the top
		// activity of the only task before Try again is tapped.
		shadowOf((ActivityManager) remote.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)); // Try again
		assertTrue(Phone.idleUntil(() -> find(remote, "OK") != null, 10000));
		// 5MP is drawn selected as the camera's current photo resolution.
		assertTrue(selected(find(remote, "5MP")));
		tap(find(remote, "2MP"));
		// The choice lands in Dashboard.settingInfo at once; the camera gets it only on OK.
		assertEquals("2MP", Dashboard.settingInfo.getPhotoResolution());
		tap(find(remote, "Time Lapse"));
		AlertDialog interval = ShadowAlertDialog.getLatestAlertDialog();
		tap(find(interval.getWindow().getDecorView(), "10s"));
		tap(interval.getButton(AlertDialog.BUTTON_POSITIVE));
		// The photo mode becomes "time" only after the dialog's positive button.
		assertEquals("time", Dashboard.settingInfo.getPhotoMode());
		tap(find(remote, "OK"));
		assertTrue(Phone.idleUntil(() -> toasted(IonContext.remote_setting_success), 10000));
		SettingInfo saved = cameraSettings();
		assertEquals("2MP", saved.getPhotoResolution());
		assertEquals("time", saved.getPhotoMode());
		// The "10s" choice reaches the camera as the string "10".
		assertEquals("10", saved.getPhotoIntervalTime());
		cam.stop();
		// The same OK, with the camera stopped, must end in the failure toast.
		tap(find(remote, "OK"));
		assertTrue(Phone.idleUntil(() -> toasted(IonContext.remote_setting_failed), 10000));
	}

	/**
	 * J29, version 15: the ION3 rows; a 60 fps choice saves with the live-view note; switching the TV
	 * system moves the stored rates to its family, which the camera keeps.
	 */
	@Test
	public void j29Ion3CameraUsesTheIon3Rows() throws Exception {
		SettingActivity setting = settingTab(Phone.play(Phone.camera(15, 1).model("iON3")));
		final Activity remote = row(setting, 0);
		assertTrue(Phone.idleUntil(() -> find(remote, "OK") != null, 10000));
		assertNotNull(find(remote, "TV System"));
		tap(find(remote, "720P60"));
		tap(find(remote, "OK"));
		// The 60 fps choice makes the success toast carry ion3_msg on a second line, joined by
		// "\n".
		assertTrue(Phone.idleUntil(() -> toasted(IonContext.remote_setting_success + "\n" + IonContext.ion3_msg), 10000));
		tap(find(remote, "PAL"));
		// After PAL, the rate rows list the PAL family, e.g. 1080P50 and 720P100.
		assertNotNull(find(remote, "1080P50"));
		assertNotNull(find(remote, "720P100"));
		// Clears the earlier toast so the wait below sees only this save's toast; the camera's
		// stored values are what is then checked.
		ShadowToast.reset();
		tap(find(remote, "OK"));
		assertTrue(Phone.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		SettingInfo saved = new SettingInfo();
		// The version 15 camera is read with getION3GetSettings, not getActionGetSettings.
		new WiFiJNI().getION3GetSettings(saved);
		assertEquals("PAL", saved.getTvSystem());
		// The rates stored before the switch were moved to their PAL counterparts, 1080P25 and
		// 720P50.
		assertEquals("1080P25", saved.getVideoFhdResolution());
		assertEquals("720P50", saved.getVideoHdResolution());
	}

	/**
	 * J29, SPI camera: the static screen read by SPI, the time-lapse dialog, burst forcing 5MP, Save
	 * kept by the camera and read again; with no camera Save says so.
	 */
	@Test
	public void j29StaticSettingsOfAnSpiCamera() throws Exception {
		SettingActivity setting = settingTab(Phone.play(Phone.camera(10, 0).model("iON Air Pro")));
		Activity remote = row(setting, 0);
		// The screen opens with the values read from the camera, drawn selected.
		assertTrue(selected((TextView) remote.findViewById(R.id.tv_type_ntsc)));
		assertTrue(selected((TextView) remote.findViewById(R.id.auto_power_down_off)));
		tap(remote.findViewById(R.id.photo_mode_time));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		tap(dialog.findViewById(R.id.time_30s));
		tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		// Choosing 30s in the time-lapse dialog stores photo mode 5.
		assertEquals(5, Setting.photo_mode);
		tap(remote.findViewById(R.id.photo_resolution_vga));
		assertEquals(4, Setting.photo_resolution);
		tap(remote.findViewById(R.id.photo_mode_burst));
		assertEquals(2, Setting.photo_mode);
		// Burst resets the resolution from 4 (VGA) to 2 and shows the toast checked next.
		assertEquals(2, Setting.photo_resolution);
		assertTrue(toasted("burst only use 5mp"));
		tap(remote.findViewById(R.id.tv_type_pal));
		tap(remote.findViewById(R.id.remote_set));
		assertTrue(Phone.idleUntil(() -> toasted(IonContext.remote_setting_success), 10000));
		// Zeroing the statics before reopening proves the values checked below came from the
		// camera, not from this screen.
		Setting.photo_mode = 0;
		Setting.photo_resolution = 0;
		Setting.general_tv_type = 0;
		Activity again = row(setting, 0);
		assertEquals(2, Setting.photo_mode);
		assertEquals(2, Setting.photo_resolution);
		assertTrue(selected((TextView) again.findViewById(R.id.tv_type_pal)));
		cam.stop();
		tap(again.findViewById(R.id.remote_set));
		// With no camera, the SPI save reports no_ion_wifi rather than remote_setting_failed.
		assertTrue(Phone.idleUntil(() -> toasted(IonContext.no_ion_wifi), 10000));
	}

	/** J29, old camera (0x51/0x52), the Pro2 model: its relabelled buttons, its time-lapse codes, burst keeps the 5MP one, Save. */
	@Test
	public void j29StaticSettingsOfAnOldCamera() throws Exception {
		SettingActivity setting = settingTab(Phone.play(Phone.camera(8, 0).model("iON Air Pro2")));
		Activity remote = row(setting, 0);
		// On this model the button with the 3mp id is labelled "5MP".
		assertEquals("5MP", ((TextView) remote.findViewById(R.id.photo_resolution_3mp)).getText().toString());
		// below version 9 the time-lapse codes are 2..5: 60s is 5
		tap(remote.findViewById(R.id.photo_mode_time));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		tap(dialog.findViewById(R.id.time_60s));
		tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(5, Setting.photo_mode);
		tap(remote.findViewById(R.id.photo_mode_burst));
		tap(remote.findViewById(R.id.photo_resolution_16mp));
		assertEquals(1, Setting.photo_mode);
		// Tapping 16MP while in burst leaves resolution 2, and burst is mode 1 here against 2 on
		// the SPI camera.
		assertEquals(2, Setting.photo_resolution);
		tap(remote.findViewById(R.id.auto_power_down_3m));
		tap(remote.findViewById(R.id.remote_set));
		assertTrue(Phone.idleUntil(() -> toasted(IonContext.remote_setting_success), 10000));
		Setting.photo_mode = 0;
		Setting.photo_resolution = 0;
		Setting.auto_power_down = 0;
		row(setting, 0);
		assertEquals(1, Setting.photo_mode);
		assertEquals(2, Setting.photo_resolution);
		// The 3 minute choice is stored as auto_power_down 2.
		assertEquals(2, Setting.auto_power_down);
	}

	/** J30, WiFiJNI car camera (in DV mode): the dynamic screen's Car/DV/General sections, Save. */
	@Test
	public void j30DynamicCarCameraSettings() throws Exception {
		CameraStandIn car = Phone.play(Phone.camera(10, 1).model("iON Adventure"));
		car.setCarMode(false);
		SettingActivity setting = settingTab(car);
		final Activity remote = row(setting, 0);
		assertTrue(remote instanceof CarRemoteSettings);
		// "Sensitivity" appears only once the dynamic screen has been built from the camera's
		// lists.
		assertTrue(Phone.idleUntil(() -> find(remote, "Sensitivity") != null, 10000));
		View carSection = remote.findViewById(R.id.car_setting);
		assertEquals(View.GONE, carSection.getVisibility());
		tap(remote.findViewById(R.id.btn_car_setting));
		assertEquals(View.VISIBLE, carSection.getVisibility());
		// Showing the car section hides the general one.
		assertEquals(View.GONE, remote.findViewById(R.id.general_setting).getVisibility());
		assertNotNull(find(carSection, "Video Length"));
		assertNotNull(find(remote.findViewById(R.id.dv_setting), "Photo Model"));
		assertNotNull(find(remote.findViewById(R.id.general_setting), "TV Type"));
		tap(find(carSection, "High"));
		tap(find(carSection, "5min"));
		tap(remote.findViewById(R.id.remote_set));
		assertTrue(Phone.idleUntil(() -> toasted(IonContext.remote_setting_success), 10000));
		SettingInfo saved = cameraSettings();
		assertEquals("High", saved.getSensitivity());
		// The "5min" choice reaches the camera as "5".
		assertEquals("5", saved.getVideoSplitTime());
	}

	/** J30, SPI car camera (in DV mode): the static car screen, its 17 records saved and read again. */
	@Test
	public void j30StaticCarCameraSettings() throws Exception {
		CameraStandIn car = Phone.play(Phone.camera(10, 0).model("iON Adventure"));
		car.setCarMode(false);
		SettingActivity setting = settingTab(car);
		Activity remote = row(setting, 0);
		assertTrue(Phone.idleUntil(() -> remote.findViewById(R.id.sensitivity_high) != null, 10000));
		tap(remote.findViewById(R.id.sensitivity_high));
		tap(remote.findViewById(R.id.car_fhd_resolution_1080p));
		// After choosing 1080p the 5 minute length is no longer offered.
		assertEquals(View.GONE, remote.findViewById(R.id.video_length_5min).getVisibility());
		tap(remote.findViewById(R.id.remote_set));
		assertTrue(Phone.idleUntil(() -> toasted(IonContext.remote_setting_success), 10000));
		Setting.gsensor_sensitivity = 0;
		Setting.video_hd_resolution = 0;
		Setting.video_length = 0;
		final Activity again = row(setting, 0);
		assertTrue(Phone.idleUntil(() -> again.findViewById(R.id.car_resolution) != null, 10000));
		assertEquals(3, Setting.gsensor_sensitivity);
		assertEquals(6, Setting.video_hd_resolution);
		assertEquals(1, Setting.video_length);
		// The car screen's summary line shows the photo resolution read from the camera.
		assertEquals("Photo Resolution:2MP", ((TextView) again.findViewById(R.id.car_resolution)).getText().toString());
	}

	/**
	 * J31: the pickers start at the camera's date; Set goes back to the settings screen with change=1
	 * and the date reaches the camera with OK; Synchronise takes the phone's time.
	 */
	@Test
	public void j31DateAndTime() throws Exception {
		SettingActivity setting = settingTab(Phone.play(Phone.camera(10, 1).model("iON Air Pro2")));
		final Activity remote = row(setting, 0);
		assertTrue(Phone.idleUntil(() -> find(remote, "OK") != null, 10000));
		// The date row is found by the text getDateStr gives for the camera's date.
		tap(find(remote, Dashboard.settingInfo.getDateStr()));
		Activity date = Phone.open(Phone.nextStarted(5000));
		((DatePicker) date.findViewById(R.id.date)).updateDate(2030, 4, 6);
		((TimePicker) date.findViewById(R.id.time)).setCurrentHour(7);
		((TimePicker) date.findViewById(R.id.time)).setCurrentMinute(8);
		tap(date.findViewById(R.id.date_btn));
		assertTrue(toasted(IonContext.dateTime_setting_success));
		Intent back = Phone.nextStarted(5000);
		assertEquals("1", back.getStringExtra("change"));
		final Activity changed = Phone.open(back);
		assertTrue(Phone.idleUntil(() -> find(changed, "OK") != null, 10000));
		assertNotNull(find(changed, "2030-05-06 07:08:00"));
		tap(find(changed, "OK"));
		assertTrue(Phone.idleUntil(() -> toasted(IonContext.remote_setting_success), 10000));
		// The camera's date begins with the year as years since 1970 (2030 - 1970 = 60), then
		// month, day, hour and minute as two digits each, the same offset checked at the end of
		// this test.
		assertTrue(cameraSettings().getDate().startsWith("6005060708"));

		final Activity reread = row(setting, 0);
		assertTrue(Phone.idleUntil(() -> find(reread, "OK") != null, 10000));
		tap(find(reread, Dashboard.settingInfo.getDateStr()));
		date = Phone.open(Phone.nextStarted(5000));
		DatePicker picker = (DatePicker) date.findViewById(R.id.date);
		// Reopening shows the pickers start at the date the camera saved.
		assertEquals(2030, picker.getYear());
		assertEquals(4, picker.getMonth());
		assertEquals(6, picker.getDayOfMonth());
		tap(date.findViewById(R.id.synchronise));
		Calendar now = Calendar.getInstance();
		// Only the year is compared with the phone's clock.
		assertEquals(now.get(Calendar.YEAR), picker.getYear());
		tap(date.findViewById(R.id.date_btn));
		assertTrue(Dashboard.settingInfo.getDate().startsWith(String.valueOf(now.get(Calendar.YEAR) - 1970)));
	}

	/**
	 * J32: the checks in their order; an old camera takes the seven "cfg" commands, a WiFiJNI
	 * camera setActionSSID/setActionPSW; the new name and password are saved as the camera's.
	 */
	@Test
	public void j32CameraWifiNameAndPassword() throws Exception {
		SettingActivity setting = settingTab(Phone.play(Phone.camera(8, 0).model("iON Air Pro")));
		Activity wifi = row(setting, 1);
		assertEquals(cam.wifiSsid(), ((EditText) wifi.findViewById(R.id.ssid)).getText().toString());
		// Each try pairs by index with the toast below. The checks run in order: empty name, empty
		// password, a password under 8 characters ("short" has 5), empty confirmation, then a
		// mismatch, and each try passes all checks before its own.
		String[][] tries = { { "", "", "" }, { "MyCam", "", "" }, { "MyCam", "short", "" },
				{ "MyCam", "longenough", "" }, { "MyCam", "longenough", "longenougx" } };
		String[] says = { IonContext.wifi_ssid_not_setting, IonContext.wifi_pwd__not_setting,
				"Please write New Password at least 8 charactes", IonContext.wifi_confirm_pwd__not_setting,
				"Passwords do not match." };
		for (int i = 0; i < tries.length; i++) {
			fill(wifi, tries[i]);
			tap(wifi.findViewById(R.id.button_wifi_set));
			assertTrue(toasted(says[i]));
		}
		// None of the rejected tries changed the camera's name.
		assertEquals("iON", cam.wifiSsid());
		fill(wifi, new String[] { "MyCam", "longenough", "longenough" });
		tap(wifi.findViewById(R.id.button_wifi_set));
		assertTrue(Phone.idleUntil(() -> toasted(IonContext.wifi_setting_success), 15000));
		assertEquals("MyCam", cam.wifiSsid());
		assertEquals("longenough", cam.wifiPassword());
		Context app = RuntimeEnvironment.getApplication();
		// The new name is stored as remote_ssid, so the app connects to the renamed camera later.
		assertEquals("MyCam", app.getSharedPreferences("wifi1", Context.MODE_PRIVATE).getString("remote_ssid", ""));

		CameraStandIn jni = Phone.play(Phone.camera(10, 1).model("iON Air Pro2"));
		Phone.wifi(jni.wifiSsid(), "HomeWiFi");
		Phone.connectivityChanged();
		assertTrue(Phone.idleUntil(() -> ION.isConnectionIONCamera && ION.hostFlag == 1, 15000));
		wifi = row(setting, 1);
		fill(wifi, new String[] { "Cam2", "password2", "password2" });
		ShadowToast.reset();
		tap(wifi.findViewById(R.id.button_wifi_set));
		// Checked right after the tap with no wait, so this path shows its toast within the tap
		// itself.
		assertTrue(toasted(IonContext.wifi_setting_success));
		assertEquals("Cam2", jni.wifiSsid());
		assertEquals("password2", jni.wifiPassword());
		assertEquals("password2", app.getSharedPreferences("wifi1", Context.MODE_PRIVATE).getString("remote_pwd", ""));
	}

	/**
	 * The array holds the name, password and confirmation, in that order.
	 */
	private static void fill(Activity wifi, String[] ssidPasswordConfirm) {
		((EditText) wifi.findViewById(R.id.ssid)).setText(ssidPasswordConfirm[0]);
		((EditText) wifi.findViewById(R.id.password1)).setText(ssidPasswordConfirm[1]);
		((EditText) wifi.findViewById(R.id.password2)).setText(ssidPasswordConfirm[2]);
	}

	/** J34 and J35: the Wi-Fi change row, the service URL in the browser, clearing the cached camera files. */
	@Test
	public void j34j35WifiChangeServiceUrlAndCacheClearing() throws Exception {
		SettingActivity setting = settingTab(Phone.play(Phone.camera(10, 1)));
		// Row 3 opens WiFiChangeSetting.
		assertTrue(row(setting, 3) instanceof WiFiChangeSetting);
		tap(setting.findViewById(R.id.service_url));
		Intent browser = Phone.nextStarted(2000);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser intent carries exactly the text shown in the service_url view.
		assertEquals(((TextView) setting.findViewById(R.id.service_url)).getText().toString(), browser.getDataString());
		String[] cached = { "file", "thumbnail", "preimage" };
		for (String folder : cached) {
			// mkdirs builds the whole path, with IMAG0001.JPG as a directory, so each cached
			// folder holds a 100MEDIA tree to clear.
			new File("/mnt/sdcard/iON/ftptmp/" + folder + "/100MEDIA/IMAG0001.JPG").mkdirs();
		}
		tap(setting.findViewById(R.id.clear));
		for (String folder : cached) {
			// Only the 100MEDIA folders are checked, not ftptmp or the three folders themselves.
			assertFalse(new File("/mnt/sdcard/iON/ftptmp/" + folder + "/100MEDIA").exists());
		}
	}
}
