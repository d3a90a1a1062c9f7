package com.melneto.ion;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.melneto.ion.album.AlbumActivity;
import com.melneto.ion.asyntask.ConnectToCameraTask;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.ion.ION;
import com.melneto.ion.ion.IONActivity;
import com.melneto.ion.utils.Const;

/**
 * The app's main screen: five tabs (dashboard, camera files, albums, remote control, settings).
 * The tab shown is the one ION.tag_activity names; a tab the user picks becomes ION.tag_activity.
 * Other screens talk to it through Dashboard.ionTabcontextList.get(0).handler:
 * 1 = recording started (the tabs are locked), 2 = recording stopped (unlocked),
 * 3 = refresh (show the ION.tag_activity tab, refresh the dashboard's battery display).
 */
public class IONTabActivity extends TabActivity implements TabHost.OnTabChangeListener {
	private static final String TAG = "IONTabActivity";

	private static final String[] TAGS = { ION.TAG_DASHBOARD, ION.TAG_ION, ION.TAG_ALBUM,
			ION.TAG_REMOTE, ION.TAG_SETTING };
	private static final Class<?>[] ACTIVITIES = { DashboardActivity.class, IONActivity.class,
			AlbumActivity.class, RemoteActivity.class, SettingActivity.class };
	// Icons of a tab: [0] not selected, [1] selected.
	private static final int[][] ICONS = {
			{ R.drawable.menu_dashboard_a, R.drawable.menu_dashboard_b },
			{ R.drawable.menu_ion_a, R.drawable.menu_ion_b },
			{ R.drawable.menu_album_a, R.drawable.menu_album_b },
			{ R.drawable.menu_remote_a, R.drawable.menu_remote_b },
			{ R.drawable.menu_setting_a, R.drawable.menu_setting_b } };

	private TabHost tabHost;
	private ImageView[] indicators = new ImageView[TAGS.length];
	// While a video records the tabs stay on lockedTag.
	private boolean locked = false;
	private String lockedTag;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				lockTabs(true);
				break;
			case 2:
				lockTabs(false);
				break;
			case 3:
				showTab(ION.tag_activity);
				refreshBattery();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab);
		// Registered before the tabs are created: the tab activities reach this screen through
		// Dashboard.ionTabcontextList.get(0) from their onCreate.
		Dashboard.ionTabcontextList.add(0, this);
		// On the app's stack below the tab screens, which push themselves as their tabs open.
		((MyApplication) getApplication()).getActivityManager().pushActivity(this);

		tabHost = getTabHost();
		TabWidget tabWidget = getTabWidget();
		if (tabWidget != null) {
			tabWidget.setBackgroundResource(R.drawable.menu_bg);
		}
		for (int i = 0; i < TAGS.length; i++) {
			indicators[i] = new ImageView(this);
			indicators[i].setImageResource(ICONS[i][0]);
			tabHost.addTab(tabHost.newTabSpec(TAGS[i]).setIndicator(indicators[i])
					.setContent(new Intent(this, ACTIVITIES[i])));
		}
		tabHost.setOnTabChangedListener(this);
		showTab(ION.tag_activity);
		updateIcons(tabHost.getCurrentTabTag());
		// A camera connection whose dialog found no screen to show on runs again.
		if (Const.runConnectToCameraTask) {
			new ConnectToCameraTask(this).execute(null, null, null);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showTab(ION.tag_activity);
	}

	@Override
	protected void onDestroy() {
		Dashboard.ionTabcontextList.remove(this);
		ActivityManager.getScreenManager().popActivity(this);
		super.onDestroy();
	}

	@Override
	public void onTabChanged(String tabId) {
		if (locked && lockedTag != null && !lockedTag.equals(tabId)) {
			Log.e(TAG, "recording, tab change to " + tabId + " refused");
			tabHost.setCurrentTabByTag(lockedTag);
			return;
		}
		ION.tag_activity = tabId;
		updateIcons(tabId);
	}

	private void showTab(String tag) {
		if (locked || tag == null) {
			return;
		}
		for (String t : TAGS) {
			if (t.equals(tag)) {
				tabHost.setCurrentTabByTag(tag);
				return;
			}
		}
	}

	private void updateIcons(String currentTag) {
		for (int i = 0; i < TAGS.length; i++) {
			indicators[i].setImageResource(ICONS[i][TAGS[i].equals(currentTag) ? 1 : 0]);
		}
	}

	/**
	 * Locks (recording) or unlocks the tabs: while locked the tab bar takes no taps and the
	 * current tab stays.
	 */
	private void lockTabs(boolean lock) {
		locked = lock;
		ION.tabStop = lock;
		lockedTag = tabHost.getCurrentTabTag();
		TabWidget tabWidget = getTabWidget();
		if (tabWidget != null) {
			tabWidget.setEnabled(!lock);
		}
	}

	/**
	 * Has the dashboard redraw its battery and Wi-Fi display (DashboardActivity.popHandler 3).
	 * Not while the camera's version is unknown: the dashboard then starts a camera connection
	 * itself, and that connection ends with this refresh again.
	 */
	private void refreshBattery() {
		Activity activity = ActivityManager.getActivity("DashboardActivity");
		if (activity != null && ION.version > -1) {
			((DashboardActivity) activity).popHandler.sendEmptyMessage(3);
		}
	}
}
