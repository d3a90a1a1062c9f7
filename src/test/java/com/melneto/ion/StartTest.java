/*
 * Checks where MainActivity goes on a first launch and what it writes to the card. Each test
 * starts with no /mnt/sdcard/iON folder. It sets the card state with Phone.card and, in one test,
 * saves both networks in the wifi1 preferences. Then it builds MainActivity and reads the next
 * intent it starts through Phone.nextStarted. With no saved networks the app asks for
 * WiFiChangeSetting; with both saved it opens IONTabActivity, whose current tab is the dashboard.
 */
package com.melneto.ion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;

import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.ion.ION;
import com.melneto.ion.setting.WiFiChangeSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J1: the start and the first run. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void freshCard() {
		// The whole app folder is removed so the sample-album checks see only files written by
		// this test's first run.
		Phone.delete(new File("/mnt/sdcard/iON"));
	}

	@Test
	public void firstRunMakesSampleAlbumsAndAsksForNetworks() {
		Phone.card(true);
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = Phone.nextStarted(15000);
		assertEquals(WiFiChangeSetting.class.getName(), next.getComponent().getClassName());
		// With a mounted card, the first run copies the sample albums: one video in iON MOVIE and
		// 14 photos in iON PHOTO.
		assertTrue(ION.sdcard);
		assertTrue(new File("/mnt/sdcard/iON/Album/iON MOVIE/videosample.mp4").length() > 0);
		assertEquals(14, new File("/mnt/sdcard/iON/Album/iON PHOTO").list().length);
		Activity setup = Phone.open(next);
		assertTrue(Phone.screen(setup).contains("Choose network to connect iON Camera"));
	}

	@Test
	public void savedNetworksOpenTheTabHostOnTheDashboard() {
		Phone.card(true);
		// The local network goes under local_ssid/local_pwd and the camera's under
		// remote_ssid/remote_pwd; with both present MainActivity skips the network setup screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("wifi1", Context.MODE_PRIVATE).edit()
				.putString("local_ssid", "home").putString("local_pwd", "homepass")
				.putString("remote_ssid", "ION-CAM").putString("remote_pwd", "12345678").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = Phone.nextStarted(15000);
		assertEquals(IONTabActivity.class.getName(), next.getComponent().getClassName());
		Activity tab = Phone.currentTab((TabActivity) Phone.open(next));
		assertTrue(tab instanceof DashboardActivity);
	}

	@Test
	public void withoutACardNothingIsWritten() {
		Phone.card(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(WiFiChangeSetting.class.getName(), Phone.nextStarted(15000).getComponent().getClassName());
		// Without a card the app still asks for networks, but ION.sdcard stays false and the Album
		// tree is never created.
		assertFalse(ION.sdcard);
		assertFalse(new File("/mnt/sdcard/iON/Album").exists());
	}
}
