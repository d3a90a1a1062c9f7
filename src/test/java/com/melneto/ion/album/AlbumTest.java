package com.melneto.ion.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;

import com.melneto.ion.IONTabActivity;
import com.melneto.ion.MainActivity;
import com.melneto.ion.Phone;
import com.melneto.ion.ion.ION;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J17-J23: the album tab. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	@Before
	public void freshCard() {
		Phone.delete(new File("/mnt/sdcard/iON"));
	}

	/** The first run, then the tab host with the album tab picked, as the user does. */
	static AlbumActivity albumTab(boolean card) {
		Phone.card(card);
		RuntimeEnvironment.getApplication().getSharedPreferences("wifi1", Context.MODE_PRIVATE).edit()
				.putString("local_ssid", "home").putString("local_pwd", "homepass")
				.putString("remote_ssid", "ION-CAM").putString("remote_pwd", "12345678").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = Phone.nextStarted(15000);
		TabActivity host = (TabActivity) Phone.open(next);
		host.getTabHost().setCurrentTabByTag(ION.TAG_ALBUM);
		final AlbumActivity album = (AlbumActivity) Phone.currentTab(host);
		if (card) {
			assertTrue(Phone.idleUntil(() -> album.albumAdapter != null, 15000));
		}
		return album;
	}

	@Test
	public void j17() {
		long t = System.currentTimeMillis();
		AlbumActivity a = albumTab(true);
		System.out.println("took " + (System.currentTimeMillis() - t));
		System.out.println(Phone.screen(a));
	}
}
