package com.melneto.ion;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app from MainActivity under Robolectric, its host here, and prints each screen it reaches.
 * Run it with: mvn -q test -Dtest=AppStart (surefire's default names leave it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() {
		Phone.card(true);
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("screen: " + Phone.screen(screen));
		Intent next;
		while ((next = Phone.nextStarted(15000)) != null) {
			screen = Phone.open(next);
			System.out.println("screen: " + Phone.screen(screen));
			if (screen instanceof TabActivity) {
				Activity tab = Phone.currentTab((TabActivity) screen);
				System.out.println("tab: " + Phone.screen(tab));
			}
		}
		System.out.println("the app waits on " + screen.getClass().getSimpleName());
	}
}
