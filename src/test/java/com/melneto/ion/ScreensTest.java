package com.melneto.ion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.melneto.ion.cloud.CloudActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens the system itself opens from the manifest: the launcher's entry and other apps' shares of photos
 * and videos. The screens the app opens itself are opened by the job tests, as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void theLauncherAndOtherAppsSharesReachTheirScreens() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent launch = pm.getLaunchIntentForPackage("com.melneto.ion");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		assertEquals("[" + CloudActivity.class.getName() + "]", sharers(pm, Intent.ACTION_SEND, "image/jpeg"));
		assertEquals("[" + CloudActivity.class.getName() + "]", sharers(pm, Intent.ACTION_SEND, "video/mp4"));
		assertEquals("[" + CloudActivity.class.getName() + "]", sharers(pm, Intent.ACTION_SEND_MULTIPLE, "image/*"));
		assertEquals("[" + CloudActivity.class.getName() + "]", sharers(pm, Intent.ACTION_SEND_MULTIPLE, "video/*"));
		assertEquals("[]", sharers(pm, Intent.ACTION_SEND, "text/plain"));
		assertEquals("[]", sharers(pm, Intent.ACTION_VIEW, "image/jpeg"));
		assertTrue(pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.melneto.ion"), 0).size() == 1);
	}

	/** The app's screens that take this share, as the system's chooser lists them. */
	private static String sharers(PackageManager pm, String action, String type) {
		List<String> names = new ArrayList<String>();
		Intent share = new Intent(action).setType(type).setPackage("com.melneto.ion");
		for (ResolveInfo r : pm.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY)) {
			names.add(r.activityInfo.name);
		}
		return names.toString();
	}
}
