/*
 * Drives the Remote tab through the whole app under Robolectric. remoteTab() resets static state,
 * saves both networks, starts MainActivity, waits for the camera link, then builds RemoteActivity
 * from the Remote tab's intent. until() keeps the phone's clock level with wall time and runs
 * main-looper messages one at a time, so worker threads and self-reposting preview loops can
 * progress while a condition is polled. tap(), button() and find() act as a user would on shown
 * views. The tests then check the camera's mode, recording state, free count and settings, and the
 * app's toasts. leave() drops the link and tears the tab down after each test.
 */
package com.melneto.ion.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.action.wifi.SettingInfo;
import com.action.wifi.SupportSettingInfo;
import com.action.wifi.WiFiJNI;
import com.melneto.ion.IONTabActivity;
import com.melneto.ion.MainActivity;
import com.melneto.ion.Phone;
import com.melneto.ion.R;
import com.melneto.ion.Setting;
import com.melneto.ion.Remote;
import com.melneto.ion.RemoteActivity;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.standin.CameraStandIn;
import com.melneto.ion.utils.IonContext;
import com.skylight.actionplus.LiveStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** J24-J28: the Remote tab (RemoteActivity) against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
	// the stand-in's modes (CameraStandIn.mode())
	private static final int FILE = 1;
	/**
	 * These numbers are compared with cam.mode() after starting, pausing or switching the camera.
	 */
	private static final int PREVIEW = 2;
	private static final int REALTIME = 3;

	/**
	 * The camera picked by the last remoteTab() call; tests change its card state and read its
	 * mode, free count and recording state.
	 */
	private CameraStandIn cam;
	private TabActivity host;
	/**
	 * Kept so leave() can run the tab through pause, stop and destroy.
	 */
	private ActivityController<RemoteActivity> remote;

	@Before
	public void fresh() {
		Phone.delete(new File("/mnt/sdcard/iON"));
		// The current tab tag is static, so a test must not start with the value a previous one
		// left behind.
		ION.tag_activity = ION.TAG_DASHBOARD;
	}

	/** The user leaves the app: the camera link goes, the Remote tab is closed. */
	@After
	public void leave() {
		// The link flag goes off before the tab is torn down, and remote is nulled so a second
		// leave() does nothing.
		ION.isConnectionIONCamera = false;
		if (remote != null) {
			remote.pause().stop().destroy();
			remote = null;
		}
	}

	/**
	 * The app from its start (a fresh process: the static state as it begins) with both networks
	 * saved and the camera connected; the tab host shows the dashboard, then the user picks the
	 * Remote tab.
	 */
	private RemoteActivity remoteTab(CameraStandIn camera) throws Exception {
		// A test may call remoteTab() several times, as resultCodesOfEachCameraPath does, so any
		// earlier tab is closed first.
		leave();
		Dashboard.settingInfo = new SettingInfo();
		Dashboard.supportSettingInfo = new SupportSettingInfo();
		Remote.modelFlag = "0";
		Remote.videoStartFlag = "0";
		Remote.camera_size = 0;
		Remote.uvc = Remote.DEFAULT_UVC;
		// mode and lastClickTime are private statics, set by reflection. A lastClickTime of zero
		// means the first tap is not read as a second tap within 3 s.
		ReflectionHelpers.setStaticField(RemoteActivity.class, "mode", 1);
		ReflectionHelpers.setStaticField(RemoteActivity.class, "lastClickTime", 0L);
		// -1 until the connection sets the camera's version, which resultCodesOfEachCameraPath
		// then reads.
		ION.version = -1;
		ION.hostFlag = 0;
		ION.isConnectionWifi = false;
		ION.tag_activity = ION.TAG_DASHBOARD;
		cam = Phone.play(camera);
		Phone.card(true);
		Phone.wifi(cam.wifiSsid(), "HomeWiFi");
		Phone.connectivityChanged();
		// Gives every data source empty media info, so ShadowMediaPlayer accepts whatever sound
		// the app plays.
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
		// The network pair under the keys the app reads from "wifi1"; commit() writes it before
		// MainActivity starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("wifi1", Context.MODE_PRIVATE).edit()
				.putString("local_ssid", "HomeWiFi").putString("local_pwd", "homepass1")
				.putString("remote_ssid", cam.wifiSsid()).putString("remote_pwd", cam.wifiPassword()).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity starts the tab host; the test waits up to 15 s for that activity to be
		// started, then opens it.
		host = (TabActivity) Phone.open(Phone.nextStarted(15000));
		Phone.currentTab(host);
		assertTrue(Phone.idleUntil(() -> ION.isConnectionIONCamera, 15000));
		host.getTabHost().setCurrentTabByTag(ION.TAG_REMOTE);
		ShadowTabHost tabHost = Shadow.extract(host.getTabHost());
		// The Remote activity is built from the current tab spec's own intent, so it gets what the
		// tab would have given it.
		remote = Robolectric.buildActivity(RemoteActivity.class,
				shadowOf(tabHost.getCurrentTabSpec()).getContentAsIntent()).setup();
		return remote.get();
	}

	/**
	 * Lets the phone run until the condition holds: time passes on the phone as it does here and the
	 * main thread runs its messages one by one (the UVC preview loop reposts itself at once, so the
	 * looper is never idle while it runs).
	 */
	private static boolean until(BooleanSupplier done, long millis) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long start = System.currentTimeMillis();
		long phoneStart = SystemClock.uptimeMillis();
		while (!done.getAsBoolean()) {
			long now = System.currentTimeMillis();
			if (now - start > millis) {
				return false;
			}
			// The phone's time owed so far. For example, after 250 ms of wall time and 200 ms on
			// the phone clock, it advances 50 ms.
			long lag = (phoneStart + now - start) - SystemClock.uptimeMillis();
			if (lag > 0) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(lag));
			}
			if (!main.isIdle()) {
				// One message per pass, so the condition is checked between messages even when the
				// looper never empties.
				main.runOneTask();
			} else {
				try {
					// With nothing queued, a short sleep lets worker threads run and post.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		return true;
	}

	/** A finger tap: it reaches only a shown view that takes taps (enabled, clickable). */
	private static void tap(View v) {
		if (v.isShown() && v.isEnabled() && v.isClickable()) {
			v.performClick();
		}
		// Runs 100 ms of phone time after every tap, whether or not it landed, so the click's
		// posted work takes effect.
		until(() -> false, 100);
	}

	private static Button button(Activity a, String text) {
		return (Button) find(a.getWindow().getDecorView(), text);
	}

	private static View find(View v, String text) {
		// Depth-first, so the first TextView in tree order with exactly this text wins; Button is
		// a TextView, so buttons are found by their label.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean shown(Activity a, int id) {
		// A missing view counts as not shown instead of throwing.
		return a.findViewById(id) != null && a.findViewById(id).isShown();
	}

	private static String toast() {
		// String.valueOf turns a missing toast into "null", so equals() comparisons never throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The camera tab lists the camera's card; answers whether it lists this file. */
	private boolean cameraTabLists(String file) {
		host.getTabHost().setCurrentTabByTag(ION.TAG_ION);
		Phone.currentTab(host);
		return until(() -> {
			// toArray takes a copy first, so the loop does not walk the list while another thread
			// changes it.
			for (Object row : ION.userData.toArray()) { // a worker thread may be filling the list
				if (file.equals(((HashMap<?, ?>) row).get("title"))) {
					return true;
				}
			}
			return false;
		}, 15000);
	}

	/**
	 * Menu before the settings were read gives the failure dialog; its "Try again" reads them
	 * (GetSettingTask, which asks the phone for its top task: the app's own).
	 */
	private static void settingsThroughTheDialog(Button menu) {
		tap(menu);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Failed to read camera setting data.", shadowOf(failed).getMessage().toString());
		// GetSettingTask asks the ActivityManager for the top task, so the app's tab activity is
		// put there first.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(menu.getContext(), IONTabActivity.class);
		shadowOf((ActivityManager) menu.getContext().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The settings count as read once checkDataRight() holds; then 300 ms more lets the
		// dialog's follow-up work finish.
		assertTrue(until(() -> Dashboard.settingInfo.checkDataRight(), 5000));
		until(() -> false, 300);
	}

	/** The camera's own settings, read through the SDK. */
	private static SettingInfo onCamera() {
		SettingInfo info = new SettingInfo();
		// Read straight from the camera through WiFiJNI, not from the app's cached
		// Dashboard.settingInfo, so it shows what was really saved.
		new WiFiJNI().getActionGetSettings(info);
		return info;
	}

	private static String texts(RadioGroup g) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++) {
			RadioButton b = (RadioButton) g.getChildAt(i);
			// A star marks the checked button and a dash a disabled one, e.g. "5MP* 2MP- 1MP-".
			sb.append(i > 0 ? " " : "").append(b.getText()).append(b.isChecked() ? "*" : "")
					.append(b.isEnabled() ? "" : "-");
		}
		return sb.toString();
	}

	@Test
	public void j24PreviewOfAnOldCameraBackToFileModeOnPause() throws Exception {
		RemoteActivity a = remoteTab(Phone.camera(8, 0).model("iON Air Pro"));
		ImageView surface = a.findViewById(R.id.remote_surface);
		tap(a.findViewById(R.id.remote_start));
		assertTrue(until(() -> surface.getDrawable() != null && surface.isShown(), 20000));
		assertFalse(shown(a, R.id.close_layout));
		assertEquals(PREVIEW, cam.mode());
		remote.pause();
		assertEquals(FILE, cam.mode());
		assertTrue(shown(a, R.id.close_layout));
	}

	/** Real_Time: live view through LiveStream, a photo meanwhile, the watchdog; else no live view. */
	@Test
	public void j24LiveViewOfWifiJniCameras() throws Exception {
		RemoteActivity a = remoteTab(Phone.camera(10, 1).model("iON Air Pro2"));
		tap(a.findViewById(R.id.remote_start));
		// Live view counts as up once LiveStream reports its ffmpeg running and the closed layout
		// is hidden.
		assertTrue(until(() -> LiveStream.isFfmpegRunning() == 1 && !shown(a, R.id.close_layout), 15000));
		assertEquals(REALTIME, cam.mode());
		tap(a.findViewById(R.id.action));
		TextView count = a.findViewById(R.id.tv_avail_record);
		assertTrue(until(() -> count.getText().toString().equals(String.valueOf(cam.freeCount()))
				&& !shown(a, R.id.iv_take_photo_light), 5000));
		cam.setCard("error");
		tap(a.findViewById(R.id.btn_play_video));
		tap(a.findViewById(R.id.start));
		assertTrue(until(() -> toast().equals(IonContext.remote_card_error), 5000));
		cam.setCard("ok");
		// something else switches the camera to file mode: the watchdog sees the stream end
		new WiFiJNI().openUSB();
		assertTrue(until(() -> shown(a, R.id.close_layout), 10000));
		Activity without = remoteTab(Phone.camera(10, 1).model("iON Air Pro2").realTime(false));
		// With real-time off, the tab shows a message instead of a live view.
		assertTrue(Phone.screen(without).contains("Live view is not available."));
	}

	@Test
	public void j24LiveViewAndPhotoMenuOfACarCamera() throws Exception {
		RemoteActivity a = remoteTab(Phone.camera(10, 1).model("iON Adventure"));
		ImageView rec = a.findViewById(R.id.first_view);
		// The car model has its own start button and record indicator, and first_view has a
		// background once live view runs.
		tap(a.findViewById(R.id.car_remote_start));
		assertTrue(until(() -> LiveStream.isFfmpegRunning() == 1 && !shown(a, R.id.close_layout)
				&& rec.getBackground() != null, 15000));
		Button menu = button(a, "Menu");
		settingsThroughTheDialog(menu);
		tap(menu);
		assertEquals("5MP* 2MP 1MP", texts(a.findViewById(R.id.photo_resolution_options)));
		// A second tap on Menu closes the photo options again.
		tap(menu);
		assertFalse(shown(a, R.id.camera_photo_widgets));
	}

	@Test
	public void j24PreviewThatCannotOpenShowsTheFailureDialog() throws Exception {
		RemoteActivity a = remoteTab(Phone.camera(15, 1).model("iON3"));
		// The camera goes away after the connection, so starting the preview fails.
		Phone.cameraOff();
		tap(a.findViewById(R.id.remote_start));
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.because) != null, 15000));
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Failed to get live streaming!",
				((TextView) failed.findViewById(R.id.because)).getText().toString());
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the failure dialog returns the tab to its closed layout.
		assertTrue(until(() -> shown(a, R.id.close_layout), 3000));
	}

	@Test
	public void j25TakeAPhotoWithAnOldCamera() throws Exception {
		RemoteActivity a = remoteTab(Phone.camera(8, 0).model("iON Air Pro"));
		tap(a.findViewById(R.id.remote_start));
		assertTrue(until(() -> a.findViewById(R.id.video_layout).isShown(), 20000));
		tap(a.findViewById(R.id.action));
		// Test after test, the photo comes out as IMAG0004.JPG, which the camera tab must list
		// once the Remote tab is paused.
		assertTrue(until(() -> toast().equals("Photo captured"), 15000));
		TextView count = a.findViewById(R.id.camera_size);
		assertTrue(count.isShown());
		assertEquals(String.valueOf(cam.freeCount()), count.getText().toString());
		remote.pause();
		assertTrue(cameraTabLists("IMAG0004.JPG"));
	}

	/** Shoot and Record on a full, missing, failing card; time-lapse refused; burst, the free count, a clip. */
	@Test
	public void resultCodesOfEachCameraPath() throws Exception {
		String[] cards = { "full", "none", "error" };
		String[] says = { IonContext.remote_card_full, IonContext.remote_no_card, IonContext.remote_card_error };
		// Three cameras, each run through every card state; ION.version, set on connect, picks the
		// photo_mode numbers below.
		for (CameraStandIn camera : new CameraStandIn[] { Phone.camera(8, 0), Phone.camera(10, 0),
				Phone.camera(15, 1) }) {
			RemoteActivity a = remoteTab(camera);
			int v = ION.version;
			tap(a.findViewById(R.id.remote_start));
			assertTrue(until(() -> a.findViewById(R.id.video_layout).isShown(), 20000));
			// The same option sits one index lower for versions below 9: time-lapse is 2 there and
			// 3 otherwise.
			Setting.photo_mode = v < 9 ? 2 : 3; // the first time-lapse interval
			shoot(a, IonContext.remote_not_support);
			Setting.photo_mode = v < 9 ? 1 : 2; // burst
			for (int i = 0; i < cards.length; i++) {
				cam.setCard(cards[i]);
				shoot(a, says[i]);
				tap(a.findViewById(R.id.btn_play_video));
				tap(a.findViewById(R.id.start));
				String expected = says[i];
				// Recording on a bad card gives the same message as shooting, and the camera must
				// not be left recording.
				assertTrue(v + " record on " + cards[i] + ": " + toast(), until(() -> toast().equals(expected), 5000));
				assertFalse(cam.isRecording());
				// Back to photo mode before the next card state's shot.
				tap(a.findViewById(R.id.btn_play_camera));
			}
			cam.setCard("ok");
			shoot(a, "Photo captured");
			TextView count = a.findViewById(R.id.camera_size);
			assertEquals(View.VISIBLE, count.getVisibility());
			assertEquals(String.valueOf(cam.freeCount()), count.getText().toString());
			tap(a.findViewById(R.id.btn_play_video));
			tap(a.findViewById(R.id.start));
			assertTrue(until(() -> cam.isRecording() && shown(a, R.id.stop), 3000));
			// The stop tap waits 1.1 s, since the tab host hears of the recording 1 s after it
			// starts.
			until(() -> false, 1100); // the tab host hears of it 1 s later (types 17/18)
			tap(a.findViewById(R.id.stop));
			// tabStop must fall back to false once recording stops, as well as the start button
			// returning.
			assertTrue(until(() -> !cam.isRecording() && shown(a, R.id.start) && !ION.tabStop, 5000));
		}
	}

	/** The user taps Shoot, the last tap long ago (a tap within 3 s counts as a double tap). */
	private static void shoot(Activity a, String expected) {
		// Reset so each shot counts as a single tap, however close to the last one it comes.
		ReflectionHelpers.setStaticField(RemoteActivity.class, "lastClickTime", 0L);
		// An earlier toast with the same text would otherwise pass the check at once.
		ShadowToast.reset();
		tap(a.findViewById(R.id.action));
		assertTrue(ION.version + " shoot: " + toast(), until(() -> toast().equals(expected), 8000));
	}

	@Test
	public void j26RecordVideoWithAWifiJniCamera() throws Exception {
		RemoteActivity a = remoteTab(Phone.camera(10, 1).model("iON Air Pro2"));
		tap(a.findViewById(R.id.btn_play_video));
		assertTrue(shown(a, R.id.start));
		tap(a.findViewById(R.id.start));
		// tabStop turns true while recording, which the tab switch below depends on.
		assertTrue(until(() -> ION.tabStop, 3000));
		assertTrue(cam.isRecording());
		assertEquals(View.VISIBLE, a.findViewById(R.id.chronometer).getVisibility());
		tap(a.findViewById(R.id.btn_play_camera));
		// Photo mode is refused while recording, so the stop button stays.
		assertTrue(shown(a, R.id.stop));
		host.getTabHost().setCurrentTabByTag(ION.TAG_ION);
		// The tab switch is refused while recording, so the Remote tab stays current.
		assertEquals(ION.TAG_REMOTE, host.getTabHost().getCurrentTabTag());
		// the card fills up: the camera stops, the battery thread's next read tells the app
		cam.setCard("full");
		// Ten seconds on the phone clock bring the battery thread's next read, which reports the
		// full card.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		assertTrue(until(() -> !ION.tabStop, 5000));
		assertEquals(IonContext.remote_card_full, toast());
		assertTrue(shown(a, R.id.start));
		assertEquals(View.GONE, a.findViewById(R.id.chronometer).getVisibility());
		cam.setCard("ok");
		tap(a.findViewById(R.id.start));
		assertTrue(until(() -> cam.isRecording() && ION.tabStop, 3000));
		// 3.1 s, since the stop button takes no taps in the first 3 s after a start.
		until(() -> false, 3100); // the stop button takes taps 3 s after the start
		tap(a.findViewById(R.id.stop));
		assertTrue(until(() -> !cam.isRecording() && !ION.tabStop && shown(a, R.id.start), 5000));
		remote.pause();
		// The new clip comes out as MOVI0003.MP4 on the card and must show up in the camera tab.
		assertTrue(cameraTabLists("MOVI0003.MP4"));
	}

	@Test
	public void j27QuickPhotoAndVideoOptions() throws Exception {
		RemoteActivity a = remoteTab(Phone.camera(10, 1).model("iON Air Pro2"));
		Button menu = button(a, "Menu");
		settingsThroughTheDialog(menu);
		tap(menu);
		RadioGroup res = a.findViewById(R.id.photo_resolution_options);
		assertEquals("5MP* 2MP 1MP", texts(res));
		tap(res.getChildAt(1));
		tap(menu);
		// Closing the menu after a choice saves it to the camera, confirmed by the toast and by
		// reading the camera back.
		assertTrue(until(() -> toast().equals("Settings Changed Successfully"), 5000));
		assertEquals("2MP", onCamera().getPhotoResolution());
		// opened and closed again without a choice: nothing changes
		tap(menu);
		assertEquals("5MP 2MP* 1MP", texts(res));
		tap(menu);
		View video = a.findViewById(R.id.btn_play_video);
		// The video button may take up to 2 s to accept taps again after the menu closes.
		assertTrue(until(() -> video.isClickable(), 2000));
		tap(video);
		tap(menu);
		RadioGroup fhd = a.findViewById(R.id.video_resolution_options);
		assertEquals("1080P60 1080P30*", texts(fhd));
		tap(fhd.getChildAt(0));
		// Cleared because this save's success toast has the same text as the last one.
		ShadowToast.reset();
		tap(menu);
		assertTrue(until(() -> toast().equals("Settings Changed Successfully"), 5000));
		SettingInfo now = onCamera();
		// Choosing a video resolution leaves the earlier photo resolution and single mode as they
		// were.
		assertEquals("1080P60 2MP single", now.getVideoFhdResolution() + " " + now.getPhotoResolution() + " "
				+ now.getPhotoMode());
	}

	/** The photo menu's lists: time lapse by interval, burst keeps 5MP only; a failed save says so. */
	@Test
	public void photoOptionListsFromTheSupportSettings() throws Exception {
		RemoteActivity a = remoteTab(Phone.camera(10, 1).model("iON Air Pro2"));
		// The camera's settings changed directly to a 10 s time lapse, as the Setting tab would
		// leave them.
		SettingInfo saved = onCamera(); // as the Setting tab leaves the camera
		saved.setPhotoMode("time");
		saved.setPhotoIntervalTime("10");
		new WiFiJNI().getActionSetSettings(saved);
		Button menu = button(a, "Menu");
		settingsThroughTheDialog(menu);
		tap(menu);
		RadioGroup modes = a.findViewById(R.id.photo_mode_options);
		RadioGroup res = a.findViewById(R.id.photo_resolution_options);
		assertEquals("single burst time lapse 5s time lapse 10s* time lapse 30s time lapse 60s", texts(modes));
		tap(modes.getChildAt(1));
		// Choosing burst disables every resolution but 5MP.
		assertEquals("5MP* 2MP- 1MP-", texts(res));
		// Index 4 is "time lapse 30s"; it re-enables the other resolutions and is saved as mode
		// time with interval 30.
		tap(modes.getChildAt(4));
		assertEquals("5MP* 2MP 1MP", texts(res));
		tap(menu);
		assertTrue(until(() -> toast().equals("Settings Changed Successfully"), 5000));
		SettingInfo now = onCamera();
		assertEquals("time 30", now.getPhotoMode() + " " + now.getPhotoIntervalTime());
		// With the camera gone, the next save must report failure.
		Phone.cameraOff();
		tap(menu);
		tap(res.getChildAt(2));
		tap(menu);
		assertTrue(until(() -> toast().equals("Settings Change Failed"), 5000));
	}

	@Test
	public void j28PhotoVideoSwitchRefusedWhileRecording() throws Exception {
		// A camera that previews before recording; in video mode, Shoot gives way to Start.
		RemoteActivity a = remoteTab(Phone.camera(10, 0).model("iON Air Pro2"));
		tap(a.findViewById(R.id.remote_start));
		assertTrue(until(() -> a.findViewById(R.id.video_layout).isShown(), 20000));
		tap(a.findViewById(R.id.btn_play_video));
		assertTrue(shown(a, R.id.start) && !shown(a, R.id.action));
		tap(a.findViewById(R.id.start));
		assertTrue(until(() -> cam.isRecording() && shown(a, R.id.stop), 3000));
		tap(a.findViewById(R.id.btn_play_camera));
		// Photo mode is refused while recording: Stop stays and Shoot stays hidden.
		assertTrue(shown(a, R.id.stop) && !shown(a, R.id.action));
		tap(a.findViewById(R.id.stop));
		assertTrue(until(() -> !cam.isRecording() && shown(a, R.id.start), 5000));
		tap(a.findViewById(R.id.btn_play_camera));
		// After the recording stops, the switch to photo mode goes through.
		assertTrue(shown(a, R.id.action) && !shown(a, R.id.start));
	}
}
