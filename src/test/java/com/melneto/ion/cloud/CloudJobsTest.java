package com.melneto.ion.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melneto.ion.MainActivity;
import com.melneto.ion.Phone;
import com.melneto.ion.R;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.ion.ION;
import com.melneto.ion.standin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/** J36, J9, J33, J8: the cloud jobs, from the app's start, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
	private static final File SHARED = new File("/mnt/sdcard/cloudtest");
	private CloudStandIn cloud;

	@Before
	public void setUp() throws Exception {
		Phone.delete(SHARED);
		SHARED.mkdirs();
		CloudConst.clear();
		CloudConst.start = false;
		CloudConst.stop = false;
		cloud = new CloudStandIn("me@example.com", "secret", Files.createTempDirectory("cloud"));
		cloud.start();
	}

	@After
	public void tearDown() {
		cloud.stop();
		Phone.delete(cloud.folder().toFile());
		Phone.delete(SHARED);
	}

	/** J36: another app shares two files; the Dashboard row asks to log in, then uploads them. */
	@Test
	public void sharedFilesUploadToTheCloud() throws Exception {
		byte[] photo = file("a.jpg", 500000);
		byte[] video = file("b.mp4", 300000);
		DashboardActivity dashboard = dashboard();
		share(Intent.ACTION_SEND_MULTIPLE, "a.jpg", "b.mp4");
		assertTrue(Phone.screen(dashboard).contains("[Cloud:Photo(1)/video(1)] [Login]"));
		row(dashboard).findViewById(R.id.cloud_login).performClick();
		login("me@example.com", "secret");
		assertTrue(Phone.idleUntil(() -> Phone.screen(dashboard).contains("finished"), 20000));
		assertArrayEquals(photo, Files.readAllBytes(cloud.folder().resolve("a.jpg")));
		assertArrayEquals(video, Files.readAllBytes(cloud.folder().resolve("b.mp4")));
		assertEquals(Arrays.asList("a.jpg 0:204800", "a.jpg 204800:204800", "a.jpg 409600:90400",
				"b.mp4 0:204800", "b.mp4 204800:95200"), cloud.writes());
	}

	/** The app runs on the tab host's Dashboard, the phone on the home Wi-Fi (no camera there). */
	private DashboardActivity dashboard() {
		Phone.card(true);
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("wifi1", Context.MODE_PRIVATE).edit()
				.putString("local_ssid", "home").putString("local_pwd", "homepass")
				.putString("remote_ssid", "ION-CAM").putString("remote_pwd", "12345678").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		DashboardActivity dashboard = (DashboardActivity) Phone.currentTab((TabActivity) Phone.open(Phone.nextStarted(15000)));
		Phone.wifi("home");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("home".getBytes()).build());
		ION.version = -1;
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Phone.idleUntil(() -> ION.isConnectionWifi && ION.version == 0, 15000));
		return dashboard;
	}

	/** Another app's share of files on the card, as Android delivers it to CloudActivity. */
	private static void share(String action, String... names) {
		Intent share = new Intent(action).setClass(RuntimeEnvironment.getApplication(), CloudActivity.class);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String name : names) {
			uris.add(Uri.fromFile(new File(SHARED, name)));
		}
		if (action.equals(Intent.ACTION_SEND)) {
			share.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		Activity cloudActivity = Phone.open(share);
		assertTrue(Phone.idleUntil(cloudActivity::isFinishing, 10000));
	}

	private static View row(DashboardActivity dashboard) {
		return ((ListView) dashboard.findViewById(R.id.lv_progress)).getChildAt(0);
	}

	/** Fills the login dialog shown last and taps Yes. */
	private static void login(String name, String key) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.name)).setText(name);
		((EditText) dialog.findViewById(R.id.key)).setText(key);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] file(String name, int size) throws Exception {
		byte[] b = new byte[size];
		new Random(size).nextBytes(b);
		Files.write(new File(SHARED, name).toPath(), b);
		return b;
	}
}
