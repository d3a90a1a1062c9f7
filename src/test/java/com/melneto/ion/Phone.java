package com.melneto.ion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Plays the user and the phone around the app under Robolectric: the start and the tests share it. */
public class Phone {

	/** The device's card: the app writes to the fixed path /mnt/sdcard. */
	public static void card(boolean mounted) {
		new File("/mnt/sdcard").mkdirs();
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
	}

	public static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Runs the main looper until the condition holds or the time is up; answers the condition. */
	public static boolean idleUntil(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The next activity the app asked to start, waiting for it; null when none came. */
	public static Intent nextStarted(long millis) {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	/** Builds the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Builds the activity of the tab host's current tab. */
	public static Activity currentTab(TabActivity host) {
		ShadowTabHost tabHost = Shadow.extract(host.getTabHost());
		return open(shadowOf(tabHost.getCurrentTabSpec()).getContentAsIntent());
	}

	/** The activity's name and the texts it shows. */
	public static String screen(Activity a) {
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName()).append(":");
		texts(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText()).append("]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
