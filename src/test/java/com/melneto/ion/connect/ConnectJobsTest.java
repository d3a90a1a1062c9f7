package com.melneto.ion.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.melneto.ion.ActivityManager;
import com.melneto.ion.IONTabActivity;
import com.melneto.ion.MainActivity;
import com.melneto.ion.MyApplication;
import com.melneto.ion.Phone;
import com.melneto.ion.R;
import com.melneto.ion.RemoteActivity;
import com.melneto.ion.SettingActivity;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.ion.ION;
import com.melneto.ion.ion.IONActivity;
import com.melneto.ion.setting.RemoteSettings;
import com.melneto.ion.setting.WiFiChangeSetting;
import com.melneto.ion.standin.CameraStandIn;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.IonContext;
import com.melneto.ion.utils.WifiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** J2, J3, J5, J7: networks, the camera connection and the dashboard's status, for each kind of camera. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobsTest {
	static final String HOME = "HomeWiFi";

	private CameraStandIn camera;
	private TabActivity host;

	@Before
	public void freshPhone() {
		Phone.delete(new File("/mnt/sdcard/iON"));
		// screens of earlier tests are still on the app's own stack
		ActivityManager.getScreenManager().popAllActivity();
		ION.tag_activity = ION.TAG_DASHBOARD;
		Phone.card(true);
	}

	/** The app's tasks (they run one at a time) are done with this camera before the phone leaves it. */
	@After
	public void tasksDone() {
		final boolean[] done = new boolean[1];
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				done[0] = true;
				return null;
			}
		}.execute();
		assertTrue("the app's tasks still run", Phone.idleUntil(() -> done[0], 60000));
	}

	/** The WiFiJNI camera, the SPI camera, the car camera, the old camera. */
	private static CameraStandIn[] kinds() {
		return new CameraStandIn[] { Phone.camera(10, 1), Phone.camera(10, 0),
				Phone.camera(10, 1).model("iON Adventure"), Phone.camera(8, 0).model("iON Air Pro") };
	}

	@Test
	public void j2ConfigureBothNetworksThenReset() throws Exception {
		camera = Phone.play(Phone.camera(10, 1));
		Phone.wifi(HOME, camera.wifiSsid());
		Robolectric.buildActivity(MainActivity.class).setup();
		WiFiChangeSetting setup = (WiFiChangeSetting) Phone.open(Phone.nextStarted(15000));

		AlertDialog internet = form(setup, R.id.internet_wifi, R.id.spinner_wifi, HOME);
		type(internet, R.id.txt_pwd, "homepass1");
		assertTrue(Phone.idleUntil(() -> "Config internet wifi success".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertEquals(HOME, prefs().getString("local_ssid", ""));
		assertEquals("homepass1", prefs().getString("local_pwd", ""));

		// each kind of camera: its version decides what is read after joining
		String[] names = { "iON Air Pro2", "iON Air Pro2", "iON Adventure", "iON Air Pro" };
		CameraStandIn[] kinds = kinds();
		for (int i = 0; i < kinds.length; i++) {
			tasksDone();
			camera = Phone.play(kinds[i]);
			Phone.wifi(HOME, camera.wifiSsid());
			AlertDialog cam = form(setup, R.id.ion_wifi, R.id.spinner_ion_wifi, camera.wifiSsid());
			if (i == 0) {
				type(cam, R.id.txt_pwd, "");
				assertEquals(IonContext.wifi_pwd__not_setting, ShadowToast.getTextOfLatestToast());
			}
			type(cam, R.id.txt_pwd, camera.wifiPassword());
			assertTrue(Phone.idleUntil(() -> "Config remote wifi success ".equals(ShadowToast.getTextOfLatestToast()), 15000));
			ShadowToast.reset();
			assertEquals(camera.wifiSsid(), new WifiUtil(setup).getSSID());
			assertEquals(i == 3 ? 8 : 10, ION.version);
			assertEquals(names[i], Const.batteryName);
			assertEquals(i == 2 ? "car" : "dv", ION.adapterType);
			assertEquals(camera.wifiPassword(), prefs().getString("remote_pwd", ""));
			assertTrue(((MyApplication) setup.getApplication()).batteryRunFlag);
		}

		setup.findViewById(R.id.set_jump).performClick();
		assertEquals(IONTabActivity.class.getName(), Phone.nextStarted(1000).getComponent().getClassName());
		setup.findViewById(R.id.wif_reset).performClick();
		for (String key : new String[] { "local_ssid", "local_pwd", "remote_ssid", "remote_pwd" }) {
			assertEquals("", prefs().getString(key, "?"));
		}
	}

	@Test
	public void j3ConnectsByItselfToEachKindOfCamera() throws Exception {
		// the app starts on the SPI camera's Wi-Fi; then the phone meets the other cameras
		CameraStandIn[] kinds = kinds();
		DashboardActivity dashboard = start(kinds[1]);
		assertEquals(10, ION.version);
		assertEquals(0, ION.hostFlag);
		assertEquals("iON Air Pro2", Const.batteryName);
		assertEquals(100, Const.batteryValue);
		assertEquals(3000039, (int) Dashboard.FWVersion.get(camera.wifiSsid()));
		assertTrue(((MyApplication) dashboard.getApplication()).batteryRunFlag);

		// WiFiJNI and car cameras: their host version V1.0.0 is older than the bundled one
		for (int i : new int[] { 0, 2 }) {
			IonContext.host_version_update_count = 0;
			meet(kinds[i]);
			assertEquals(1, ION.hostFlag);
			assertEquals("V1.0.0", Const.hostVersion);
			assertEquals(i == 0 ? "iON Air Pro2" : "iON Adventure", Const.batteryName);
			assertEquals(IonContext.host_version_update,
					shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		}

		// the old camera's Wi-Fi firmware (ver.html) is older than 3.0.00.039: the upgrade is offered
		Dashboard.FWUPDATEFLAG.clear();
		meet(kinds[3].wifiVersion("3.0.00.036"));
		assertEquals(8, ION.version);
		assertEquals("iON Air Pro", Const.batteryName);
		assertEquals(3000036, (int) Dashboard.FWVersion.get(camera.wifiSsid()));
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("FW Upgrade", shadowOf(offer).getTitle().toString());
		assertEquals("Later", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// no camera answers: the camera tab shows connect_fail and the Wi-Fi dialog
		final IONActivity ion = (IONActivity) tab(host, ION.TAG_ION);
		tasksDone();
		Phone.cameraOff();
		Phone.connectivityChanged();
		assertTrue(Phone.idleUntil(() -> Phone.screen(ion).contains("Please connect to iON Camera"), 15000));
		assertEquals("Config iON Wi-Fi", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		assertEquals(0, ION.version);
	}

	@Test
	public void j5ReconnectFromTheCameraRemoteAndSettingTabs() throws Exception {
		CameraStandIn[] kinds = kinds();
		TabActivity host = startAway(kinds[0]);

		// camera tab, saved camera Wi-Fi in range: CameraWifiChangeTask joins it
		final IONActivity dv = (IONActivity) tab(host, ION.TAG_ION);
		assertTrue(Phone.idleUntil(() -> dv.findViewById(R.id.gridview_remote) != null, 15000));
		assertTrue(ION.isConnectionIONCamera);
		assertEquals("dv", ION.adapterType);
		assertEquals(camera.wifiSsid(), new WifiUtil(dv).getSSID());
		assertTrue(((MyApplication) dv.getApplication()).batteryRunFlag);

		// car camera, the saved network out of range: the Wi-Fi dialog, then ConfigTask
		tasksDone();
		camera = Phone.play(kinds[2]);
		away(camera.wifiSsid(), "iON-old");
		final IONActivity car = (IONActivity) tab(host, ION.TAG_ION);
		assertTrue(Phone.screen(car).contains("Please connect to iON Camera"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Config iON Wi-Fi", shadowOf(dialog).getTitle().toString());
		pick(dialog, R.id.ssid, camera.wifiSsid());
		type(dialog, R.id.password, "");
		assertEquals(IonContext.wifi_pwd__not_setting, ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.password, camera.wifiPassword());
		// the camera tab shows the car camera's own screen (it starts in car mode)
		assertTrue(Phone.idleUntil(() -> Phone.screen(car).contains("The camera is in car mode."), 15000));
		assertEquals("iON Adventure", Const.batteryName);
		assertEquals(camera.wifiSsid(), Const.remote_ssid);

		// remote tab, SPI camera in range: CameraWifiChangeTask, then the remote screen
		tasksDone();
		camera = Phone.play(kinds[1]);
		away(camera.wifiSsid(), camera.wifiSsid());
		final RemoteActivity remote = (RemoteActivity) tab(host, ION.TAG_REMOTE);
		assertTrue(Phone.idleUntil(() -> remote.findViewById(R.id.btn_play_camera) != null, 15000));
		assertEquals(10, ION.version);
		assertEquals(0, ION.hostFlag);

		// setting tab, old camera, saved network out of range: confirm, dialog, ConfigTask, camera settings
		tasksDone();
		camera = Phone.play(kinds[3]);
		away(camera.wifiSsid(), "iON-old");
		SettingActivity setting = (SettingActivity) tab(host, ION.TAG_SETTING);
		ListView items = (ListView) setting.findViewById(R.id.setting_config);
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Are you sure connection switch to Camera?", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.idleUntil(() -> ShadowDialog.getLatestDialog() != confirm, 5000));
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		pick(dialog, R.id.spinner_ion_wifi, camera.wifiSsid());
		type(dialog, R.id.txt_pwd, "");
		assertEquals(IonContext.wifi_pwd__not_setting, ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.txt_pwd, camera.wifiPassword());
		Intent next = Phone.nextStarted(15000);
		assertEquals(RemoteSettings.class.getName(), next.getComponent().getClassName());
		assertEquals(8, ION.version);
		assertEquals(camera.wifiSsid(), prefs().getString("remote_ssid", ""));
	}

	@Test
	public void j7DashboardShowsAndFollowsTheBattery() throws Exception {
		String[] names = { "iON Air Pro2", "iON Air Pro2", "iON Adventure", "iON Air Pro" };
		CameraStandIn[] kinds = kinds();
		DashboardActivity dashboard = start(kinds[0]);
		for (int i = 0; i < kinds.length; i++) {
			if (i > 0) {
				meet(kinds[i]);
			}
			String screen = Phone.screen(dashboard);
			assertTrue(screen, screen.contains("[" + camera.wifiSsid() + "] [" + names[i] + "] [100%]"));
			// the battery thread reads it every 10 s (WiFiJNI, SPI or 0x24)
			camera.setBatteryRaw(930);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			assertTrue(Phone.idleUntil(() -> Phone.screen(dashboard).contains("[66%]"), 5000));
		}
	}

	// ---- the phone and the user ----

	/** The app started with both networks saved, the phone on the camera's Wi-Fi: its dashboard, connected. */
	private DashboardActivity start(CameraStandIn kind) throws Exception {
		camera = Phone.play(kind);
		save(HOME, camera.wifiSsid());
		Phone.wifi(camera.wifiSsid(), HOME);
		Phone.connectivityChanged();
		Robolectric.buildActivity(MainActivity.class).setup();
		host = (TabActivity) Phone.open(Phone.nextStarted(15000));
		DashboardActivity dashboard = (DashboardActivity) Phone.currentTab(host);
		assertTrue(Phone.idleUntil(() -> ION.isConnectionIONCamera
				&& Phone.screen(dashboard).contains("%]"), 15000));
		return dashboard;
	}

	/** The phone meets another camera: Android's connectivity broadcast reaches WifiReceiver. */
	private void meet(CameraStandIn kind) throws Exception {
		tasksDone();
		camera = Phone.play(kind);
		ION.isConnectionIONCamera = false;
		Phone.wifi(camera.wifiSsid(), HOME);
		Phone.connectivityChanged();
		assertTrue(Phone.idleUntil(() -> ION.isConnectionIONCamera, 15000));
		Phone.idleUntil(() -> false, 300);
	}

	/** The app's tab host with both networks saved, the phone on the home Wi-Fi, no camera connected. */
	private TabActivity startAway(CameraStandIn kind) throws Exception {
		camera = Phone.play(kind);
		save(HOME, camera.wifiSsid());
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent host = Phone.nextStarted(15000);
		away(camera.wifiSsid(), camera.wifiSsid());
		return (TabActivity) Phone.open(host);
	}

	/**
	 * The phone on the home Wi-Fi with the camera's in range; no camera connected (as WifiReceiver's probe leaves
	 * it); the app knows the saved camera network as savedCamera.
	 */
	private static void away(String cameraSsid, String savedCamera) {
		Phone.wifi(HOME, cameraSsid);
		ION.isConnectionWifi = true;
		ION.isConnectionIONCamera = false;
		ION.version = 0;
		Const.remote_ssid = savedCamera;
	}

	private static android.app.Activity tab(TabActivity host, String tag) {
		host.getTabHost().setCurrentTabByTag(tag);
		return Phone.currentTab(host);
	}

	private static void save(String home, String cameraSsid) {
		prefs().edit().putString("local_ssid", home).putString("local_pwd", "homepass1")
				.putString("remote_ssid", cameraSsid).putString("remote_pwd", "1234567890").commit();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("wifi1", Context.MODE_PRIVATE);
	}

	/** Taps a network button of WiFiChangeSetting and picks the SSID in its dialog. */
	private static AlertDialog form(WiFiChangeSetting setup, int button, int spinner, String ssid) {
		setup.findViewById(button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		pick(dialog, spinner, ssid);
		return dialog;
	}

	private static void pick(AlertDialog dialog, int spinner, String ssid) {
		Spinner s = (Spinner) dialog.findViewById(spinner);
		for (int i = 0; i < s.getCount(); i++) {
			if (ssid.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
			}
		}
		Phone.idleUntil(() -> false, 100);
		assertEquals(ssid, s.getSelectedItem());
	}

	/** Types the password and taps Connect. */
	private static void type(AlertDialog dialog, int field, String password) {
		EditText pwd = (EditText) dialog.findViewById(field);
		assertNotNull(pwd);
		pwd.setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idleUntil(() -> false, 100);
	}
}
