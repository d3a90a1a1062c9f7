package com.melneto.ion;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;

import com.melneto.ion.ion.ION;
import com.melneto.ion.standin.CameraStandIn;
import com.melneto.ion.standin.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

/**
 * The start: runs the camera and cloud stand-ins on this machine, sets the phone's world (its card, the camera's Wi-Fi and an
 * internet Wi-Fi in range, the phone on the camera's, Android's connectivity broadcast), then runs the app from
 * MainActivity under Robolectric, its host here, and prints each screen it reaches. Run it with:
 * mvn -q test -Dtest=AppStart (surefire's default names leave it out of the tests).
 * -Dion.start.saved=true starts with both networks saved; -Dion.start.version / -Dion.start.hostFlag / -Dion.start.model
 * choose the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	static final String HOME = "HomeWiFi";

	@Test
	public void run() throws Exception {
		Phone.card(true);
		CameraStandIn camera = Phone.camera(Integer.getInteger("ion.start.version", 10),
				Integer.getInteger("ion.start.hostFlag", 1));
		if (System.getProperty("ion.start.model") != null) {
			camera.model(System.getProperty("ion.start.model"));
		}
		Phone.play(camera);
		CloudStandIn cloud = new CloudStandIn("me@example.com", "secret", Files.createTempDirectory("cloud"));
		cloud.start(); // the setting ion.cloud.url now points at it
		System.out.println("cloud stand-in: " + cloud.url() + ", account me@example.com / secret, uploads into "
				+ cloud.folder());
		// the phone is on the camera's Wi-Fi, as a user is who opens the app
		Phone.wifi(camera.wifiSsid(), HOME);
		Phone.connectivityChanged();
		if (Boolean.getBoolean("ion.start.saved")) {
			RuntimeEnvironment.getApplication().getSharedPreferences("wifi1", Context.MODE_PRIVATE).edit()
					.putString("local_ssid", HOME).putString("local_pwd", "homepass1")
					.putString("remote_ssid", camera.wifiSsid()).putString("remote_pwd", camera.wifiPassword())
					.commit();
		}
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("screen: " + Phone.screen(screen));
		Intent next;
		while ((next = Phone.nextStarted(15000)) != null) {
			screen = Phone.open(next);
			System.out.println("screen: " + Phone.screen(screen));
			if (screen instanceof TabActivity) {
				Activity tab = Phone.currentTab((TabActivity) screen);
				Phone.idleUntil(() -> ION.isConnectionIONCamera, 30000);
				Phone.idleUntil(() -> false, 3000);
				System.out.println("tab: " + Phone.screen(tab));
			}
		}
		System.out.println("the app waits on " + screen.getClass().getSimpleName()
				+ (ION.isConnectionIONCamera ? ", camera connected" : ""));
	}
}
