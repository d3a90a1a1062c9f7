package com.melneto.ion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import com.melneto.ion.ftp.ConnectState;
import com.melneto.ion.standin.CameraStandIn;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the user and the phone around the app under Robolectric: the start and the tests share it. */
public class Phone {

	/** The device's card: the app writes to the fixed path /mnt/sdcard. */
	public static void card(boolean mounted) {
		new File("/mnt/sdcard").mkdirs();
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
	}

	private static CameraStandIn camera;

	/** A camera of the sample card with the given version and hostFlag; set its other options before play(). */
	public static CameraStandIn camera(int version, int hostFlag) {
		return new CameraStandIn(Paths.get("stubs/standin/card")).version(version).hostFlag(hostFlag);
	}

	/** Starts the camera stand-in on this machine's camera address (the setting), stopping the one before. */
	public static CameraStandIn play(CameraStandIn next) throws Exception {
		if (camera != null) {
			camera.stop();
		}
		ConnectState.hostName = System.getProperty("ion.camera.host", "127.0.0.1");
		camera = next.bind(ConnectState.hostName);
		camera.start();
		return camera;
	}

	/**
	 * The phone's Wi-Fi: on, these networks in range, the phone on the first of them, the link up (joining any of
	 * them succeeds: the shadow's reconnect() puts the phone on the network the app enabled last).
	 */
	public static void wifi(String... inRange) {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : inRange) {
			ScanResult r = new ScanResult();
			r.SSID = ssid;
			r.BSSID = "02:00:00:00:00:0" + results.size();
			r.capabilities = "[WPA2-PSK-CCMP][ESS]";
			r.level = -50;
			results.add(r);
		}
		shadowOf(wifi).setScanResults(results);
		if (inRange.length > 0) {
			WifiInfo on = ShadowWifiInfo.newInstance();
			shadowOf(on).setSSID(inRange[0]);
			shadowOf(wifi).setConnectionInfo(on);
		}
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(up);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, up);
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

	/**
	 * Android's sticky connectivity broadcast, as the phone sends it on each change of network: receivers
	 * registered now get it at once, those registered later (MyApplication.startReceiver) on registering.
	 */
	public static void connectivityChanged() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** The camera switched off: the stand-in stops answering (play() starts one again). */
	public static void cameraOff() {
		if (camera != null) {
			camera.stop();
			camera = null;
		}
	}
}
