package com.melneto.ion.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.melneto.ion.ActivityManager;
import com.melneto.ion.MainActivity;
import com.melneto.ion.MyApplication;
import com.melneto.ion.Phone;
import com.melneto.ion.R;
import com.melneto.ion.Remote;
import com.melneto.ion.album.AlbumActivity;
import com.melneto.ion.broadcastReceiver.ScreenReceiver;
import com.melneto.ion.broadcastReceiver.SdCardReceiver;
import com.melneto.ion.broadcastReceiver.WifiReceiver;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ftp.ConnectState;
import com.melneto.ion.ion.ION;
import com.melneto.ion.standin.CameraStandIn;
import com.melneto.ion.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J4 (Wi-Fi firmware upgrade), J6 (exit) and the receivers MyApplication registers. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {
	private static final String OFFER = "Detected your camera is necessary to upgrade Wi-Fi firmware";

	@Before
	public void freshPhone() {
		Phone.delete(new File("/mnt/sdcard/iON"));
		freshProcess();
	}

	/** No camera, and the app's static state as a fresh process has it (the tests here record and leave tabs). */
	@After
	public void freshProcess() {
		Phone.cameraOff();
		ION.tag_activity = ION.TAG_DASHBOARD;
		Remote.videoStartFlag = "0";
		Remote.modelFlag = "0";
		Remote.uvc = Remote.DEFAULT_UVC;
		Remote.remoteScreenOFF = false;
		ION.isConnectionWifi = false;
		ION.isConnectionIONCamera = false;
		ION.version = -1;
		Const.wifiVesion = "";
		Dashboard.FWVersion.clear();
		Dashboard.FWUPDATEFLAG.clear();
		Const.runConnectToCameraTask = true;
	}

	/**
	 * J4: the phone on the camera's Wi-Fi at the start, an older Wi-Fi firmware in /ver.html -> J3 offers the
	 * upgrade on the tab host -> Start uploads wifi1, syncs, success.
	 */
	@Test
	public void j4OlderWifiFirmwareIsOfferedAndUploaded() throws Exception {
		CameraStandIn cam = Phone.camera(8, 0).model("iON Air Pro").wifiVersion("3.0.00.020");
		Phone.play(cam);
		Phone.wifi(cam.wifiSsid(), "HomeWiFi");
		Phone.connectivityChanged();
		start();
		AlertDialog offer = dialogSaying(OFFER);
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(dialogSaying("Download successfully,still need to restart your camera"));
		assertEquals(3581952, cameraFileSize("W_D-3.0.00.039.bin"));
	}

	/** J4's battery gate: under 33 % refused, 33 % goes; an upload the camera refuses ends in the failure dialog. */
	@Test
	public void j4BatteryGateAndFailedUpload() throws Exception {
		CameraStandIn cam = Phone.camera(8, 0).model("iON Air Pro").wifiVersion("3.0.00.020");
		cam.setBatteryRaw(850);
		startConnected(cam);
		AlertDialog offer = dialogSaying(OFFER);
		assertTrue(Phone.idleUntil(() -> Const.batteryValue == 5, 5000));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(dialogSaying("Sorry,the battery is not enough"));

		cam.setBatteryRaw(890);
		Phone.connectivityChanged();
		AlertDialog again = dialogSaying(OFFER);
		assertNotNull(again);
		// the battery thread's next reading, 10 s on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(33, Const.batteryValue);
		cam.setCard("none");
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(dialogSaying("Failed to upgrade Wi-Fi firmware"));
	}

	/** J3's comparison: the current firmware is not offered; the upload's size check refuses a file of another size. */
	@Test
	public void j4CurrentFirmwareNotOfferedAndSizeChecked() throws Exception {
		CameraStandIn cam = Phone.camera(8, 0).model("iON Air Pro").wifiVersion("3.0.00.039");
		startConnected(cam);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertTrue(Phone.idleUntil(() -> app.batteryRunFlag, 10000));
		assertEquals(Integer.valueOf(3000039), Dashboard.FWVersion.get(cam.wifiSsid()));
		assertNull(dialogSaying(OFFER, 1000));

		ConnectState ftp = new ConnectState();
		assertTrue(ftp.connectionIon());
		assertFalse(ftp.uploadingWifiVesion(app, "W_D-3.0.00.039.bin", "videosample"));
		ftp.closeConnectION();
		assertEquals(1880, cameraFileSize("W_D-3.0.00.039.bin"));
	}

	/** J6: Back on each tab root asks "Are you sure exit?"; refused while recording; Yes stops the application. */
	@Test
	public void j6ExitFromEachTabRoot() throws Exception {
		CameraStandIn cam = Phone.camera(10, 1);
		TabActivity host = startConnected(cam);
		List<Activity> tabs = new ArrayList<Activity>();
		for (String tag : new String[] { ION.TAG_DASHBOARD, ION.TAG_ION, ION.TAG_ALBUM, ION.TAG_SETTING, ION.TAG_REMOTE }) {
			host.getTabHost().setCurrentTabByTag(tag);
			Activity tab = Phone.currentTab(host);
			tabs.add(tab);
			if (tag.equals(ION.TAG_ION)) {
				// its listing is done: the camera's files are cached on the card
				assertTrue(Phone.idleUntil(SystemJobsTest::loaded, 20000));
				assertTrue(new File("/mnt/sdcard/iON/ftptmp/file/100MEDIA").isDirectory());
			}
			if (tag.equals(ION.TAG_REMOTE)) {
				break;
			}
			tab.onBackPressed();
			AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(tag, "Are you sure exit?", shadowOf(ask).getTitle());
			ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			assertFalse(tab.isFinishing());
		}
		Activity remote = tabs.get(4);
		record(remote, cam);
		Dialog last = ShadowDialog.getLatestDialog();
		remote.onBackPressed();
		assertEquals("you are start video ,please close", ShadowToast.getTextOfLatestToast());
		assertSame(last, ShadowDialog.getLatestDialog());
		remote.findViewById(R.id.stop).performClick();
		assertTrue(Phone.idleUntil(() -> !cam.isRecording() && Remote.videoStartFlag.equals("0"), 10000));
		assertEquals(3, cam.mode());

		remote.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Are you sure exit?", shadowOf(ask).getTitle());
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new NoExit());
		try {
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			fail("no exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertFalse(registered(WifiReceiver.class) || registered(ScreenReceiver.class) || registered(SdCardReceiver.class));
		assertFalse(new File("/mnt/sdcard/iON/ftptmp").exists());
		assertTrue(Dashboard.FWVersion.isEmpty());
		// the camera back in file mode
		assertTrue(Phone.idleUntil(() -> cam.mode() == 1, 5000));
		// The app's activity stack is emptied and its screens finished (the album tab never joins that stack).
		assertNull(ActivityManager.currentActivity());
		assertTrue(host.isFinishing());
		for (Activity tab : tabs) {
			assertEquals(tab.getClass().getSimpleName(), !(tab instanceof AlbumActivity), tab.isFinishing());
		}
	}

	/** WifiReceiver: the link up runs J3 (camera connected, shown on the dashboard); Wi-Fi gone -> the tabs say so. */
	@Test
	public void wifiReceiverConnectsAndLosesTheCamera() throws Exception {
		CameraStandIn cam = Phone.camera(10, 1);
		TabActivity host = startConnected(cam);
		Activity dashboard = ActivityManager.getActivity("DashboardActivity");
		assertTrue(Phone.idleUntil(() -> Phone.screen(dashboard).contains("[" + cam.wifiSsid() + "] [iON Air Pro2] [100%]"), 10000));
		host.getTabHost().setCurrentTabByTag(ION.TAG_ION);
		Activity camera = Phone.currentTab(host);
		host.getTabHost().setCurrentTabByTag(ION.TAG_REMOTE);
		Activity remote = Phone.currentTab(host);
		remote.findViewById(R.id.remote_start).performClick();
		assertTrue(Phone.idleUntil(() -> remote.findViewById(R.id.close_layout).getVisibility() == View.GONE, 20000));

		noWifi();
		Phone.connectivityChanged();
		Phone.idleUntil(() -> true, 0);
		assertFalse(ION.isConnectionWifi || ION.isConnectionIONCamera);
		assertTrue(Phone.screen(dashboard), Phone.screen(dashboard).contains("[No Wi-Fi connection] [Camera battery] [unknown]"));
		assertTrue(Phone.screen(camera).contains("[Please connect to iON Camera]"));
		// the remote tab closes its live view
		assertEquals(View.VISIBLE, remote.findViewById(R.id.close_layout).getVisibility());
		assertEquals(View.GONE, remote.findViewById(R.id.video_layout).getVisibility());
	}

	/**
	 * ScreenReceiver: the screen going off while recording keeps it on and the lock screen off; not while idle.
	 * The first screen-off after the video brings the lock screen back.
	 */
	@Test
	public void screenReceiverKeepsTheScreenOnWhileRecording() throws Exception {
		CameraStandIn cam = Phone.camera(10, 1);
		TabActivity host = startConnected(cam);
		ShadowPowerManager.clearWakeLocks();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Phone.idleUntil(() -> true, 0);
		assertNull(ShadowPowerManager.getLatestWakeLock());

		host.getTabHost().setCurrentTabByTag(ION.TAG_REMOTE);
		Activity remote = Phone.currentTab(host);
		record(remote, cam);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Phone.idleUntil(() -> true, 0);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(Remote.remoteScreenOFF);
		KeyguardManager km = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
		assertFalse(shadowOf(km.newKeyguardLock("test")).isEnabled());

		remote.findViewById(R.id.stop).performClick();
		assertTrue(Phone.idleUntil(() -> !cam.isRecording() && Remote.videoStartFlag.equals("0"), 10000));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Phone.idleUntil(() -> true, 0);
		assertTrue(shadowOf(km.newKeyguardLock("test")).isEnabled());
	}

	/** SdCardReceiver: the card removed -> camera and album tabs show no_sdcard; mounted again -> they rebuild. */
	@Test
	public void sdCardReceiverRebuildsTheCameraAndAlbumTabs() throws Exception {
		TabActivity host = start(); // no Wi-Fi: the camera tab shows connect_fail
		host.getTabHost().setCurrentTabByTag(ION.TAG_ION);
		Activity camera = Phone.currentTab(host);
		host.getTabHost().setCurrentTabByTag(ION.TAG_ALBUM);
		Activity album = Phone.currentTab(host);
		assertTrue(shows(album, "[iON MOVIE(1)] [iON PHOTO(14)]"));
		assertTrue(Phone.screen(camera).contains("[No Wi-Fi connection]"));

		Phone.card(false);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///mnt/sdcard")));
		Phone.idleUntil(() -> true, 0);
		assertFalse(ION.sdcard);
		assertTrue(Phone.screen(camera).contains("No SD card found"));
		assertTrue(Phone.screen(album).contains("No SD card found"));

		Phone.card(true);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/sdcard")));
		Phone.idleUntil(() -> true, 0);
		assertTrue(ION.sdcard);
		assertTrue(shows(album, "[iON MOVIE(1)] [iON PHOTO(14)]"));
		assertTrue(Phone.screen(camera).contains("[No Wi-Fi connection]"));

		Phone.card(false);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/sdcard")));
		Phone.idleUntil(() -> true, 0);
		assertFalse(ION.sdcard);
		assertTrue(Phone.screen(album).contains("No SD card found"));
		Phone.card(true);
	}

	/** On the remote tab: live view, video mode, record; the camera records. */
	private static void record(Activity remote, CameraStandIn cam) {
		remote.findViewById(R.id.remote_start).performClick();
		assertTrue(Phone.idleUntil(() -> Remote.uvc == Remote.OPEN_UVC && cam.mode() == 3, 20000));
		remote.findViewById(R.id.btn_play_video).performClick();
		remote.findViewById(R.id.start).performClick();
		assertTrue(Phone.idleUntil(() -> cam.isRecording() && Remote.videoStartFlag.equals("1"), 10000));
	}

	/** The phone's Wi-Fi drops: no network joined, the link down. */
	private static void noWifi() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
	}

	/** Refuses System.exit so that the test's JVM lives on. */
	private static class NoExit extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	/** Starts the app with both networks saved, up to the tab host on the dashboard with the receivers registered. */
	private static TabActivity start() {
		Phone.card(true);
		RuntimeEnvironment.getApplication().getSharedPreferences("wifi1", Context.MODE_PRIVATE).edit()
				.putString("local_ssid", "HomeWiFi").putString("local_pwd", "homepass1")
				.putString("remote_ssid", "iON").putString("remote_pwd", "1234567890").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		TabActivity host = (TabActivity) Phone.open(Phone.nextStarted(15000));
		Phone.currentTab(host);
		assertTrue(Phone.idleUntil(() -> registered(SdCardReceiver.class), 5000));
		return host;
	}

	/** The app on its dashboard, then the phone joins the camera's Wi-Fi: the connectivity broadcast runs J3. */
	private static TabActivity startConnected(CameraStandIn cam) throws Exception {
		Phone.play(cam);
		TabActivity host = start();
		Phone.wifi(cam.wifiSsid(), "HomeWiFi");
		Phone.connectivityChanged();
		assertTrue(Phone.idleUntil(() -> ION.isConnectionIONCamera, 20000));
		return host;
	}

	private static boolean registered(Class<?> receiver) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (receiver.isInstance(w.broadcastReceiver)) {
				return true;
			}
		}
		return false;
	}

	/** The size of a file in the camera's /tmp/ftp/SDdisk, read through the app's FTP. */
	private static long cameraFileSize(String name) throws Exception {
		ConnectState ftp = new ConnectState();
		assertTrue(ftp.connectionIon());
		try {
			return ftp.findUpdateWifiFile("/tmp/ftp/SDdisk/" + name).getSize();
		} finally {
			ftp.closeConnectION();
		}
	}

	/** The activity shows the text, its views laid out as the frames come. */
	private static boolean shows(Activity a, String text) {
		return Phone.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return Phone.screen(a).contains(text);
		}, 5000);
	}

	/** No progress dialog shows (Robolectric leaves managed ones, removeDialog, showing). */
	private static boolean loaded() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return false;
			}
		}
		return true;
	}

	private static AlertDialog dialogSaying(String text) {
		return dialogSaying(text, 20000);
	}

	/** The showing alert whose message holds the text, waiting for it; null when none came. */
	private static AlertDialog dialogSaying(String text, long millis) {
		final AlertDialog[] found = new AlertDialog[1];
		Phone.idleUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
						&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) {
					found[0] = (AlertDialog) d;
					return true;
				}
			}
			return false;
		}, millis);
		return found[0];
	}
}
