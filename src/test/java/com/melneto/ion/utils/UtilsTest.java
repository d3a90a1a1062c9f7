/*
 * Checks the helpers in Utils (file kind from a name, readable sizes, date and duration text) and
 * ActivityManager's stack, where a lookup by simple class name gives the newest match.
 */
package com.melneto.ion.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.melneto.ion.ActivityManager;
import com.melneto.ion.MainActivity;
import com.melneto.ion.setting.WiFiChangeSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The rules the new helper classes give the jobs: file kinds, sizes, dates, and the activity lookups. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void fileKindsSizesAndDates() {
		assertEquals("image", Utils.getMIMEType("/tmp/ftp/SDdisk/DCIM/100MEDIA/IMAG0001.JPG"));
		assertEquals("video", Utils.getMIMEType("videosample.mp4"));
		assertEquals("*", Utils.getMIMEType("wifi1"));
		assertEquals("512B", Utils.getFormatSize(512));
		// 1572864 bytes is 1.5 × 1024 × 1024, so the size is shown in binary megabytes with two
		// decimals.
		assertEquals("1.50MB", Utils.getFormatSize(1572864));
		// UTC fixes how the millisecond timestamp formats on any machine; the default zone stays
		// changed for the rest of the JVM.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		assertEquals("2013-05-04 03:02", Utils.long2date(1367636520000L, "yyyy-MM-dd HH:mm"));
		// 125400 ms is 125 s and 400 ms; the leftover milliseconds are dropped, giving 2 min 5 s.
		assertEquals("00:02:05", Utils.getLength(125400));
	}

	@Test
	public void activitiesAreFoundByNameNewestFirst() {
		ActivityManager manager = ActivityManager.getScreenManager();
		// Only built, not set up, so no lifecycle runs before the push.
		Activity main = Robolectric.buildActivity(MainActivity.class).get();
		Activity first = Robolectric.buildActivity(WiFiChangeSetting.class).get();
		Activity second = Robolectric.buildActivity(WiFiChangeSetting.class).get();
		manager.pushActivity(main);
		manager.pushActivity(first);
		manager.pushActivity(second);
		assertSame(second, ActivityManager.getActivity("WiFiChangeSetting"));
		assertSame(main, ActivityManager.getActivity("MainActivity"));
		assertNull(ActivityManager.getActivity("RemoteActivity"));
		manager.popActivity(second);
		assertSame(first, ActivityManager.currentActivity());
		// The stack is emptied, so currentActivity has nothing left to return.
		manager.popAllActivity();
		assertNull(ActivityManager.currentActivity());
	}
}
