/*
 * Runs the four cloud jobs end to end under Robolectric. Each test starts the app through
 * MainActivity into the tab host's Dashboard with dashboard(), hands files to CloudActivity with
 * share(), and then drives the Dashboard row or the setting tab's account screen with login() and
 * clicks. A CloudStandIn, started in setUp and stopped in tearDown, answers the service calls and
 * records each chunk written. The tests compare those chunks with the bytes file() wrote to
 * SHARED. CloudConst and ION hold static state shared by the app and the tests, so it is reset
 * around every test.
 */
package com.melneto.ion.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import org.robolectric.fakes.RoboMenu;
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
	/**
	 * Folder on the card where file() writes the files that share() hands to CloudActivity; it is
	 * deleted and recreated for each test.
	 */
	private static final File SHARED = new File("/mnt/sdcard/cloudtest");
	private CloudStandIn cloud;
	private TabActivity host;

	@Before
	public void setUp() throws Exception {
		// Deleting and then recreating SHARED leaves each test with only the files it writes
		// itself.
		Phone.delete(SHARED);
		SHARED.mkdirs();
		// CloudConst's lists and flags are static and outlive a test, so they are reset here as
		// well as in tearDown.
		CloudConst.clear();
		CloudConst.start = false;
		CloudConst.stop = false;
		// The successful logins below use this name and password, and "wrong" is refused. A fresh
		// temp folder receives the uploads.
		cloud = new CloudStandIn("me@example.com", "secret", Files.createTempDirectory("cloud"));
		cloud.start();
	}

	@After
	public void tearDown() {
		// Restores ION's static tag to the Dashboard value so that a value set during this test
		// does not carry into the next.
		ION.tag_activity = ION.TAG_DASHBOARD;
		CloudConst.clear();
		cloud.stop();
		// Removes the uploaded copies along with the temp folder.
		Phone.delete(cloud.folder().toFile());
		Phone.delete(SHARED);
	}

	/** J36: another app shares two files; the Dashboard row asks to log in, then uploads them. */
	@Test
	public void sharedFilesUploadToTheCloud() throws Exception {
		// With chunks of 204800 bytes, 500000 splits as 204800 + 204800 + 90400, the three a.jpg
		// writes expected below; b.mp4's 300000 splits as 204800 + 95200.
		byte[] photo = file("a.jpg", 500000);
		byte[] video = file("b.mp4", 300000);
		DashboardActivity dashboard = dashboard();
		share(Intent.ACTION_SEND_MULTIPLE, "a.jpg", "b.mp4");
		// Before login, the row counts one photo and one video and offers the Login button.
		assertTrue(Phone.screen(dashboard).contains("[Cloud:Photo(1)/video(1)] [Login]"));
		row(dashboard).findViewById(R.id.cloud_login).performClick();
		login("me@example.com", "secret");
		// The upload does not finish inside the click, so the test waits until the row reads
		// finished and fails after 20000 ms.
		assertTrue(Phone.idleUntil(() -> Phone.screen(dashboard).contains("finished"), 20000));
		assertArrayEquals(photo, Files.readAllBytes(cloud.folder().resolve("a.jpg")));
		assertArrayEquals(video, Files.readAllBytes(cloud.folder().resolve("b.mp4")));
		// Offsets run back to back with no gap or overlap, and every a.jpg chunk comes before the
		// first b.mp4 chunk, so the files go up one after another in share order.
		assertEquals(Arrays.asList("a.jpg 0:204800", "a.jpg 204800:204800", "a.jpg 409600:90400",
				"b.mp4 0:204800", "b.mp4 204800:95200"), cloud.writes());
	}

	/** J9: the row's login refuses an empty name or key and a wrong password; the row's button pauses and resumes. */
	@Test
	public void loginFromTheRowThenPauseAndResume() throws Exception {
		file("a.jpg", 300000);
		// 4000000 bytes need twenty chunks of 204800, and the last one is 108800 bytes.
		file("b.mp4", 4000000);
		DashboardActivity dashboard = dashboard();
		share(Intent.ACTION_SEND, "a.jpg");
		View login = row(dashboard).findViewById(R.id.cloud_login);
		login.performClick();
		login("", "secret");
		// An empty field is refused with a toast at once, with no wait. Login is tapped again
		// before each try so that a new dialog is the latest one.
		assertEquals("login name is empty", ShadowToast.getTextOfLatestToast());
		login.performClick();
		login("me@example.com", "");
		assertEquals("login key is empty", ShadowToast.getTextOfLatestToast());
		login.performClick();
		login("me@example.com", "wrong");
		// The service itself rejects a wrong password, so the failure toast comes later and the
		// test waits for it; the row still offers Login afterwards.
		assertTrue(Phone.idleUntil(() -> "Cloud login fail".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(Phone.screen(dashboard).contains("[Login]"));
		login.performClick();
		login("me@example.com", "secret");
		assertTrue(Phone.idleUntil(() -> Phone.screen(dashboard).contains("finished"), 20000));

		// Listing b.mp4 first puts the large file at index 0 of CloudConst.downloadInfos, the
		// entry the button pauses.
		share(Intent.ACTION_SEND_MULTIPLE, "b.mp4", "a.jpg");
		View button = row(dashboard).findViewById(0); // the row's button carries the row's position as its id
		assertEquals(View.VISIBLE, button.getVisibility());
		// The first tap pauses: entry 0 stops loading and the button shows the pending icon. The
		// second tap restores both.
		button.performClick();
		assertFalse(CloudConst.downloadInfos.get(0).isMiMediaLoading());
		// ConstantState is compared because each getDrawable call builds a new Drawable, while
		// Drawables from the same resource share their state.
		assertEquals(icon(R.drawable.dashboard_icon_pending), button.getBackground().getConstantState());
		button.performClick();
		assertTrue(CloudConst.downloadInfos.get(0).isMiMediaLoading());
		assertEquals(icon(R.drawable.dashboard_icon_uploading), button.getBackground().getConstantState());
		assertTrue(Phone.idleUntil(() -> Phone.screen(dashboard).contains("finished"), 20000));
	}

	/** J33: the setting tab's cloud row opens the account screen: login (refusals, failure), logout, register. */
	@Test
	public void cloudAccountFromTheSettingTab() throws Exception {
		dashboard();
		// Tab 4 is the setting tab, and item 2 of its list is the cloud row that starts the
		// account screen.
		host.getTabHost().setCurrentTab(4);
		Activity setting = Phone.currentTab(host);
		ListView rows = (ListView) setting.findViewById(R.id.setting_config);
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		Activity media = Phone.open(Phone.nextStarted(5000));
		assertTrue(Phone.screen(media).contains("[No account information] [Login] [Register]"));
		media.findViewById(R.id.cloud_login_setting).performClick();
		login("", "secret");
		assertEquals("login name is empty", ShadowToast.getTextOfLatestToast());
		media.findViewById(R.id.cloud_login_setting).performClick();
		login("me@example.com", "");
		assertEquals("login key is empty", ShadowToast.getTextOfLatestToast());
		media.findViewById(R.id.cloud_login_setting).performClick();
		login("me@example.com", "wrong");
		assertTrue(Phone.idleUntil(() -> "Cloud login fail".equals(ShadowToast.getTextOfLatestToast()), 10000));
		media.findViewById(R.id.cloud_login_setting).performClick();
		login("me@example.com", "secret");
		// After a successful login, the screen shows the account name and Logout in place of Login
		// and Register.
		assertTrue(Phone.idleUntil(() -> Phone.screen(media).contains("[me@example.com] [Logout]"), 10000));
		media.findViewById(R.id.cloud_logout_setting).performClick();
		assertTrue(Phone.idleUntil(() -> Phone.screen(media).contains("[No account information] [Login] [Register]"), 10000));
		// Logout also clears the static login flag that the Dashboard row reads to choose between
		// Login and the pause button.
		assertFalse(CloudConst.miMediaLoginSuccess);
		media.findViewById(R.id.cloud_register).performClick();
		// Register opens no app screen; it starts a VIEW intent for the service's free signup
		// page.
		Intent browser = Phone.nextStarted(5000);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://online.mimedia.com/www/v1/signup/free", browser.getDataString());
	}

	/** J8: the transfers list shows the cloud row; "Refresh" clears it. */
	@Test
	public void refreshClearsTheTransfersList() throws Exception {
		file("a.jpg", 1000);
		DashboardActivity dashboard = dashboard();
		share(Intent.ACTION_SEND, "a.jpg");
		assertTrue(Phone.screen(dashboard).contains("[Cloud:Photo(1)/video(0)] [Login]"));
		// RoboMenu lets the test build the options menu and pick Refresh by its title.
		RoboMenu menu = new RoboMenu(dashboard);
		dashboard.onCreateOptionsMenu(menu);
		dashboard.onOptionsItemSelected(menu.findMenuItem("Refresh"));
		// The condition is never true, so this only lets pending work run for 500 ms, and the
		// result is ignored.
		Phone.idleUntil(() -> false, 500);
		assertEquals(0, ((ListView) dashboard.findViewById(R.id.lv_progress)).getCount());
		assertFalse(Phone.screen(dashboard).contains("Cloud:"));
	}

	/**
	 * Returns the state shared by every Drawable of a resource, for comparing with a button's
	 * background.
	 */
	private static Drawable.ConstantState icon(int id) {
		return RuntimeEnvironment.getApplication().getResources().getDrawable(id).getConstantState();
	}

	/** The app, started afresh, runs on the tab host's Dashboard; the phone is on the home Wi-Fi (no camera there). */
	private DashboardActivity dashboard() {
		// Both are set to values the app replaces once connected, so the final wait can tell that
		// the connection step completed: Wi-Fi true and version 0.
		ION.version = -1;
		ION.isConnectionWifi = false;
		Phone.card(true);
		Phone.wifi("home");
		Phone.connectivityChanged();
		// Saved Wi-Fi settings: the home network the phone is on and the camera network, which is
		// absent here.
		RuntimeEnvironment.getApplication().getSharedPreferences("wifi1", Context.MODE_PRIVATE).edit()
				.putString("local_ssid", "home").putString("local_pwd", "homepass")
				.putString("remote_ssid", "ION-CAM").putString("remote_pwd", "12345678").commit();
		// MainActivity starts the tab host, and opening that intent gives the host whose current
		// tab is the Dashboard.
		Robolectric.buildActivity(MainActivity.class).setup();
		host = (TabActivity) Phone.open(Phone.nextStarted(15000));
		DashboardActivity dashboard = (DashboardActivity) Phone.currentTab(host);
		assertTrue(Phone.idleUntil(() -> ION.isConnectionWifi && ION.version == 0, 15000));
		return dashboard;
	}

	/** Another app's share of files on the card, as Android delivers it to CloudActivity. */
	private static void share(String action, String... names) {
		// setClass sends the share directly to CloudActivity, as when the user picks it in the
		// share sheet.
		Intent share = new Intent(action).setClass(RuntimeEnvironment.getApplication(), CloudActivity.class);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String name : names) {
			uris.add(Uri.fromFile(new File(SHARED, name)));
		}
		// SEND carries a single Uri and SEND_MULTIPLE an ArrayList, so for SEND only the first
		// name is used.
		if (action.equals(Intent.ACTION_SEND)) {
			share.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		Activity cloudActivity = Phone.open(share);
		// CloudActivity finishes itself after taking the files, and that is the point the test
		// waits for.
		assertTrue(Phone.idleUntil(cloudActivity::isFinishing, 10000));
	}

	/**
	 * The first visible row of the transfers list, which is the cloud row in these tests.
	 */
	private static View row(DashboardActivity dashboard) {
		return ((ListView) dashboard.findViewById(R.id.lv_progress)).getChildAt(0);
	}

	/** Fills the login dialog shown last and taps Yes. */
	private static void login(String name, String key) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.name)).setText(name);
		((EditText) dialog.findViewById(R.id.key)).setText(key);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the Yes handler's toasts and screen changes land before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] file(String name, int size) throws Exception {
		byte[] b = new byte[size];
		// Seeding Random with the size makes the bytes repeatable, and files of different sizes
		// get different content.
		new Random(size).nextBytes(b);
		Files.write(new File(SHARED, name).toPath(), b);
		return b;
	}
}
