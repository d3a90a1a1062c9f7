package com.melneto.ion.ion;

import static com.melneto.ion.ion.IonRulesTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.action.wifi.WiFiJNI;
import com.melneto.ion.MainActivity;
import com.melneto.ion.Phone;
import com.melneto.ion.R;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ftp.ConnectState;
import com.melneto.ion.standin.CameraStandIn;
import com.melneto.ion.utils.IonContext;
import com.melneto.ion.utils.MyGallery;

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
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/** J10-J16: the camera tab (IONActivity) against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraTabTest {
	/**
	 * The phone-side cache where thumbnails of the DV card's files are stored, under their camera
	 * folder name.
	 */
	private static final String CACHE = "/mnt/sdcard/iON/ftptmp/file";
	private static final String MEDIA = "/tmp/ftp/SDdisk/DCIM/100MEDIA";
	/**
	 * The phone's album root. Each album is a folder here, and `PHOTOS` is the `"iON PHOTO"`
	 * album.
	 */
	private static final String ALBUMS = "/mnt/sdcard/iON/Album";
	private static final String PHOTOS = ALBUMS + "/iON PHOTO";

	@Before
	public void freshCard() {
		Phone.delete(new File("/mnt/sdcard/iON"));
		// what an earlier test's camera left in the app's static state
		ION.userData.clear();
		ION.carUserData.clear();
		ION.mData.clear();
		ION.carData.clear();
		ION.bitmaps.clear();
		ION.carBitmaps.clear();
		// Reset together with the type filter so that the first listing of each test starts from
		// the same filter state.
		ION.car_type = "FILTER_8";
		ION.filterType = ION.ALL_FILTER;
		ION.tag_activity = ION.TAG_DASHBOARD;
		ION.protecteJump = false;
		ION.model = ION.COMMON_MODEL;
		// Cleared so that toast checks such as the `" No file"` wait see only this test's toasts.
		ShadowToast.reset();
	}

	@Test
	public void j10BrowseSortAndFilterTheCamerasMedia() throws Exception {
		CameraStandIn cam = Phone.play(Phone.camera(10, 1).model("iON Air Pro2"));
		// left in preview mode (as the remote tab leaves it): the listing switches it to file mode
		new WiFiJNI().openUVC();
		final IONActivity tab = cameraTab(cam, true);
		final GridView grid = loaded(tab);
		assertEquals(1, cam.mode());
		// thumbnails over HTTP, the video's frame and length through FFMPEGUtils
		assertTrue(new File(CACHE + "/100MEDIA/IMAG0001.JPG").length() > 0);
		// the length and size are set just after the thumbnail is stored
		assertTrue(Phone.idleUntil(() -> Integer.valueOf(160).equals(row("MOVI0001.MP4").get("width")), 10000));
		assertEquals("00:00:01", row("MOVI0001.MP4").get("length"));

		tab.findViewById(R.id.btn_sort_ion).performClick();
		tab.findViewById(R.id.btn_name_sort_ion).performClick();
		// The first tap on name sort orders the list descending; only the ascending button then
		// reverses it.
		assertEquals("[MOVI0002.MP4, MOVI0001.MP4, IMAG0003.JPG, IMAG0002.JPG, IMAG0001.JPG]", values(ION.mData, "title"));
		tab.findViewById(R.id.btn_ascending_order_sort_ion).performClick();
		assertEquals("[IMAG0001.JPG, IMAG0002.JPG, IMAG0003.JPG, MOVI0001.MP4, MOVI0002.MP4]", values(ION.mData, "title"));
		tab.findViewById(R.id.btn_size_sort_ion).performClick();
		// Size sort stays ascending from the previous step: the three photos come first (673 and
		// 674 bytes), then the two videos (1698 bytes each).
		assertEquals("[673, 674, 674, 1698, 1698]", values(ION.mData, "size"));
		tab.findViewById(R.id.btn_descending_order_sort_ion).performClick();
		assertEquals("[1698, 1698, 674, 674, 673]", values(ION.mData, "size"));

		tab.findViewById(R.id.btn_filter_ion).performClick();
		tab.findViewById(R.id.btn_video_type_filter_ion).performClick();
		// The video filter keeps the two `MOVI` files and the photo filter keeps the three `IMAG`
		// files. Choosing all brings the grid back to five.
		assertEquals("[video, video]", values(ION.mData, "filetype"));
		tab.findViewById(R.id.btn_photo_type_filter_ion).performClick();
		assertEquals("[image, image, image]", values(ION.mData, "filetype"));
		tab.findViewById(R.id.btn_all_type_filter_ion).performClick();
		Phone.idleUntil(() -> true, 0);
		assertEquals(5, grid.getAdapter().getCount());
	}

	@Test
	public void j10EmptyCardNoPhoneCardNoCamera() throws Exception {
		CameraStandIn cam = Phone.play(Phone.camera(10, 1).model("iON Air Pro2"));
		ConnectState ftp = new ConnectState();
		// Every file is removed from the camera's media folder before the tab opens, so the
		// listing finds none. `listNames` may return full paths, so each name is reduced to its
		// base name and appended to `MEDIA`.
		assertTrue(ftp.connectionIon());
		for (String f : ftp.getFtpClient().listNames(MEDIA)) {
			assertTrue(ftp.deleteFile(MEDIA + "/" + new File(f).getName()));
		}
		ftp.closeConnectION();
		cameraTab(cam, true);
		// The expected toast text starts with a space, so the match includes it.
		assertTrue(Phone.idleUntil(() -> " No file".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals(0, ION.mData.size());

		// Passing `card` false is the no-phone-card case, so the tab is expected to show the SD
		// card message instead of a listing.
		assertTrue(Phone.screen(cameraTab(cam, false)).contains("No SD card found."));

		// the camera switched off, its Wi-Fi gone
		Phone.cameraOff();
		// With no camera, `cameraTab` leaves the phone on the home Wi-Fi only.
		String screen = Phone.screen(cameraTab(null, true));
		assertTrue(screen, screen.contains("Please connect to iON Camera"));
	}

	@Test
	public void j11CarModelSwitchesToTheCarCardAndFiltersByTime() throws Exception {
		CameraStandIn cam = Phone.play(Phone.camera(10, 1).model("iON Adventure"));
		cam.setCarMode(false);
		// With one file ten days old and one 400 days old, the time spinner's counts below show
		// how far back each entry reaches.
		age(MEDIA + "/IMAG0001.JPG", 10);
		age(MEDIA + "/MOVI0001.MP4", 400);
		final IONActivity tab = cameraTab(cam, true);
		final ListView list = carList(tab);
		assertEquals("car", ION.adapterType);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.car_layout).getVisibility());
		assertEquals(false, rowOf(ION.carData, "EMER0001.MP4").get("protected"));
		// The `"protected"` flag is read per row: `EMER0001.MP4` is expected unlocked and
		// `IMAG0002.JPG` locked.
		assertEquals(true, rowOf(ION.carData, "IMAG0002.JPG").get("protected"));

		// the shown rows' thumbnails, cached in the car folders
		assertTrue(Phone.idleUntil(() -> ION.carBitmaps.containsKey("100EMERG/EMER0001.MP4"), 20000));
		// Car thumbnails are cached under `carfile/<folder>/<name>`, matching the
		// `"100EMERG/EMER0001.MP4"` key in `ION.carBitmaps`.
		assertTrue(new File("/mnt/sdcard/iON/ftptmp/carfile/100EMERG/EMER0001.MP4").length() > 0);

		Spinner time = (Spinner) tab.findViewById(R.id.btn_sort_car);
		time.setSelection(1);
		// Entry 1 hides both aged files (6 − 2 = 4 rows). Entry 6 hides only the 400-day file,
		// giving 5 rows. Entry 0 shows all 6.
		assertTrue(Phone.idleUntil(() -> list.getAdapter().getCount() == 4, 5000));
		assertEquals("FILTER_0", ION.car_type);
		time.setSelection(6);
		assertTrue(Phone.idleUntil(() -> list.getAdapter().getCount() == 5, 5000));
		time.setSelection(0);
		assertTrue(Phone.idleUntil(() -> list.getAdapter().getCount() == 6, 5000));

		final GridView grid = (GridView) tab.findViewById(R.id.gridview_remote);
		tab.findViewById(R.id.dv).performClick();
		// The DV button switches back to the grid. This camera's DV card lists six files, against
		// the five on the `"iON Air Pro2"` card.
		assertTrue(Phone.idleUntil(() -> "dv".equals(ION.adapterType) && grid.getAdapter().getCount() == 6, 30000));
	}

	@Test
	public void j12SaveSelectedFilesToAnExistingAndANewAlbum() throws Exception {
		IONActivity tab = cameraTab(Phone.play(Phone.camera(10, 1).model("iON Air Pro2")), true);
		loaded(tab);
		select(tab, R.id.btn_select_ion, "Save to album", R.id.gridview_remote, index("IMAG0002.JPG"), index("MOVI0001.MP4"));
		// After two rows are tapped, the Select button shows the selection count.
		assertEquals("OK(2)", ((Button) tab.findViewById(R.id.btn_select_ion)).getText().toString());
		tab.findViewById(R.id.btn_select_ion).performClick();
		pick("Select Album");
		pick("iON PHOTO");
		assertEquals("2 files will be downloaded", ShadowToast.getTextOfLatestToast());
		final File photo = new File(PHOTOS + "/IMAG0002.JPG");
		final File video = new File(PHOTOS + "/MOVI0001.MP4");
		// A progress value of 1000 is taken as the finished transfer of the Dashboard's first row.
		// The file sizes match the sizes listed by the size sort.
		assertTrue(Phone.idleUntil(() -> progress() == 1000, 20000));
		assertEquals(673, photo.length());
		assertEquals(1698, video.length());

		select(tab, R.id.btn_select_ion, "Save to album", R.id.gridview_remote, index("IMAG0003.JPG"));
		tab.findViewById(R.id.btn_select_ion).performClick();
		pick("New Album");
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		create(form);
		// Creating with an empty name must be refused with the empty-name toast.
		assertEquals(IonContext.album_name_empty, ShadowToast.getTextOfLatestToast());
		EditText name = (EditText) form.findViewById(R.id.album_name);
		type(name, "iON PHOTO");
		// `"iON PHOTO"` already exists, so this second create is refused with the exists toast.
		create(form);
		assertTrue(Phone.idleUntil(() -> IonContext.album_name_exist.equals(ShadowToast.getTextOfLatestToast()), 5000));
		name.setText("");
		type(name, "abcdefghijklmnopqrstuvwxyz0123456789");
		// The 36 characters typed are cut to the first 30.
		assertEquals("abcdefghijklmnopqrstuvwxyz0123", name.getText().toString());
		name.setText("");
		type(name, " Road/Trip*");
		// The space, the slash and the asterisk are dropped as they are typed, leaving
		// `"RoadTrip"`.
		assertEquals("RoadTrip", name.getText().toString());
		create(form);
		final File trip = new File(ALBUMS + "/RoadTrip/IMAG0003.JPG");
		assertTrue(Phone.idleUntil(() -> trip.length() == 674 && progress() == 1000, 20000));
		// A new album also gets a sibling `.thumbnail` folder next to its own folder.
		assertTrue(new File(ALBUMS + "/RoadTrip.thumbnail").isDirectory());
	}

	@Test
	public void j13DeleteCameraFilesAndLockedCarClips() throws Exception {
		IONActivity tab = cameraTab(Phone.play(Phone.camera(10, 1).model("iON Air Pro2")), true);
		GridView grid = loaded(tab);
		select(tab, R.id.btn_select_ion, "Delete", R.id.gridview_remote, index("IMAG0001.JPG"), index("MOVI0002.MP4"));
		tab.findViewById(R.id.btn_select_ion).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idleUntil(() -> true, 0);
		// The two deleted files are gone from the camera, from the grid (5 − 2 = 3) and from the
		// phone's thumbnail cache.
		assertEquals("[IMAG0002.JPG, IMAG0003.JPG, MOVI0001.MP4]", cameraFiles(MEDIA));
		assertEquals(3, grid.getAdapter().getCount());
		assertFalse(new File(CACHE + "/100MEDIA/IMAG0001.JPG").exists());

		// A second camera kind in the same test: `cameraTab` starts the app again against it.
		CameraStandIn cam = Phone.play(Phone.camera(10, 1).model("iON Adventure"));
		cam.setCarMode(false);
		tab = cameraTab(cam, true);
		ListView list = carList(tab);
		select(tab, R.id.btn_car_select, "Delete", R.id.listsview_car, 0, 1, 2);
		assertEquals("OK(3)", ((Button) tab.findViewById(R.id.btn_car_select)).getText().toString());
		tab.findViewById(R.id.btn_car_select).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idleUntil(() -> true, 0);
		// Three clips were chosen and one of them is locked, so 2 are deleted and the list keeps 6
		// − 2 = 4 rows.
		assertEquals("Successfully deleted 2 file(s). 1 locked file(s) could not be deleted.",
				ShadowToast.getTextOfLatestToast());
		assertEquals("[EMER0001.MP4]", cameraFiles("/tmp/ftp/SDdisk/DCIM/100EMERG"));
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void j14OneFileFullScreenInfoDeleteAndVideo() throws Exception {
		IONActivity tab = cameraTab(Phone.play(Phone.camera(10, 1).model("iON Air Pro2")), true);
		GridView grid = loaded(tab);
		tapItem(grid, index("IMAG0002.JPG"));
		Intent open = Phone.nextStarted(3000);
		assertEquals(IONGalleryActivity.class.getName(), open.getComponent().getClassName());
		final IONGalleryActivity viewer = (IONGalleryActivity) Phone.open(open);
		// The viewer's title is the 1-based position and the total count, so index 1 would show as
		// `"2/5"`.
		assertEquals((index("IMAG0002.JPG") + 1) + "/5", title(viewer));
		assertTrue(Phone.idleUntil(() -> ION.preImageBitmaps.get("100MEDIA/IMAG0002.JPG") != null, 10000));

		menu(viewer, "Info");
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("IMAG0002.JPG", text(info, R.id.txt_details_title));
		assertEquals("320 * 240", text(info, R.id.txt_details_resolution_t));

		menu(viewer, "Delete");
		// Deleting from the viewer removes the file from the camera, from `ION.mData` (4 left) and
		// from the viewer's count.
		assertEquals("[IMAG0001.JPG, IMAG0003.JPG, MOVI0001.MP4, MOVI0002.MP4]", cameraFiles(MEDIA));
		assertEquals(4, ION.mData.size());
		assertTrue(title(viewer).endsWith("/4"));
		assertFalse(new File(CACHE + "/100MEDIA/IMAG0002.JPG").exists());
		// gone from the list each sort and filter rebuilds from
		assertFalse(values(ION.userData, "title").contains("IMAG0002.JPG"));

		MyGallery gallery = (MyGallery) viewer.findViewById(R.id.gallery);
		// The index is read after the delete, from the four-row list. Tapping the video hands it
		// to an outside player through its HTTP address on the camera.
		gallery.performItemClick(null, index("MOVI0001.MP4"), 0);
		Intent play = Phone.nextStarted(3000);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://" + ConnectState.hostName + MEDIA + "/MOVI0001.MP4", play.getDataString());
	}

	@Test
	public void j15ProtectedCarClips() throws Exception {
		CameraStandIn cam = Phone.play(Phone.camera(10, 1).model("iON Adventure"));
		cam.setCarMode(false);
		age("/tmp/ftp/SDdisk/DCIM/100EMERG/EMER0001.MP4", 10);
		IONActivity tab = cameraTab(cam, true);
		final ListView cars = carList(tab);
		((Spinner) tab.findViewById(R.id.btn_sort_car)).setSelection(1);
		// `EMER0001.MP4` is ten days old, so the Today entry drops it and leaves 5 of the 6 rows.
		assertTrue(Phone.idleUntil(() -> cars.getAdapter().getCount() == 5, 5000));
		tab.findViewById(R.id.btn_protected).performClick();
		CarProtectedActivity locked = (CarProtectedActivity) Phone.open(Phone.nextStarted(3000));
		final ListView list = (ListView) locked.findViewById(R.id.protected_listsview_car);
		// the car list's "Today" holds no locked clip; "All" shows the ten-day-old one
		assertTrue(Phone.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0, 10000));
		((Spinner) locked.findViewById(R.id.protected_sort_car)).setSelection(0);
		assertTrue(Phone.idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
		assertEquals("EMER0001.MP4", ION.carProtectedData.get(0).get("title"));

		tapItem(list, 0);
		IONCarProtectedGalleryActivity viewer = (IONCarProtectedGalleryActivity) Phone.open(Phone.nextStarted(3000));
		assertEquals("1/1", title(viewer));
		menu(viewer, "Info");
		assertEquals("EMER0001.MP4", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.txt_details_title));

		// checked and unchecked: the row's thumbnail is rebuilt from the clip's copy on the phone
		assertTrue(Phone.idleUntil(() -> ION.carProtectedBitmaps.containsKey("100EMERG/EMER0001.MP4"), 10000));
		// Tapping position 0 twice checks the row and then unchecks it. The tap after the file
		// check selects it again for the save.
		select(locked, R.id.protected_car_select, "Save to album", R.id.protected_listsview_car, 0, 0);
		assertTrue(new File("/mnt/sdcard/iON/ftptmp/carthumbnail/EMER0001.MP4").exists());
		tapItem(list, 0);
		locked.findViewById(R.id.protected_car_select).performClick();
		pick("Select Album");
		pick("iON MOVIE");
		final File clip = new File(ALBUMS + "/iON MOVIE/EMER0001.MP4");
		// 1689 bytes is the locked clip's full size, and progress of 1000 marks the transfer as
		// done.
		assertTrue(Phone.idleUntil(() -> clip.length() == 1689 && progress() == 1000, 20000));

		locked.findViewById(R.id.protected_back).performClick();
		assertTrue(locked.isFinishing());
		// Going back from the locked-clips screen leaves the car list's six rows in place.
		assertEquals(6, ION.carData.size());
	}

	@Test
	public void j16RefreshShowsWhatTheCameraHasNow() throws Exception {
		IONActivity tab = cameraTab(Phone.play(Phone.camera(10, 1).model("iON Air Pro2")), true);
		final GridView grid = loaded(tab);
		ConnectState ftp = new ConnectState();
		assertTrue(ftp.connectionIon());
		FileInputStream photo = new FileInputStream("stubs/standin/card" + MEDIA + "/IMAG0001.JPG");
		assertTrue(ftp.getFtpClient().storeFile(MEDIA + "/IMAG0009.JPG", photo));
		photo.close();
		ftp.deleteFile(MEDIA + "/MOVI0002.MP4");
		ftp.closeConnectION();

		menu(tab, "Refresh");
		// The grid is expected to hold 5 − 1 + 1 = 5 files, each with a thumbnail, with
		// `IMAG0009.JPG` among them.
		assertTrue(Phone.idleUntil(() -> row("IMAG0009.JPG") != null && grid.getAdapter().getCount() == 5
				&& ION.bitmaps.size() == 5, 20000));
		assertEquals(null, row("MOVI0002.MP4"));
	}

	/**
	 * The app from its start, both networks saved, the phone on the camera's Wi-Fi (the automatic connect runs
	 * from the dashboard, the tab host's first tab), then the camera tab the user picks. No camera (null): the
	 * phone on the home Wi-Fi.
	 */
	private static IONActivity cameraTab(CameraStandIn cam, boolean card) {
		ION.isConnectionWifi = false;
		ION.isConnectionIONCamera = false;
		// Set to −1 so the wait below cannot end on a previous test's value. It ends once a camera
		// connects, or once the version is 0, which is what no camera leaves.
		ION.version = -1;
		Phone.card(card);
		// The same `"wifi1"` preferences the app reads: the home network and the camera network
		// `"iON"` with their passwords.
		RuntimeEnvironment.getApplication().getSharedPreferences("wifi1", Context.MODE_PRIVATE).edit()
				.putString("local_ssid", "HomeWiFi").putString("local_pwd", "homepass1")
				.putString("remote_ssid", "iON").putString("remote_pwd", "1234567890").commit();
		if (cam != null) {
			Phone.wifi(cam.wifiSsid(), "HomeWiFi");
		} else {
			Phone.wifi("HomeWiFi");
		}
		Phone.connectivityChanged();
		Robolectric.buildActivity(MainActivity.class).setup();
		TabActivity host = (TabActivity) Phone.open(Phone.nextStarted(15000));
		Phone.currentTab(host);
		assertTrue(Phone.idleUntil(() -> ION.isConnectionIONCamera || ION.version == 0, 15000));
		host.getTabHost().setCurrentTabByTag(ION.TAG_ION);
		return (IONActivity) Phone.currentTab(host);
	}

	/** The grid once the camera's five files and their thumbnails are in. */
	private static GridView loaded(IONActivity tab) {
		final GridView grid = (GridView) tab.findViewById(R.id.gridview_remote);
		boolean ok = Phone.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5
				&& ION.bitmaps.size() == 5, 30000);
		// On timeout the message shows how many rows and which thumbnail keys arrived.
		assertTrue(ION.mData.size() + " " + ION.bitmaps.keySet(), ok);
		return grid;
	}

	/** The car model's tab (the DV card's six files first), after Car: the car card's six clips. */
	private static ListView carList(IONActivity tab) {
		final GridView grid = (GridView) tab.findViewById(R.id.gridview_remote);
		// The car camera's tab first lists its DV card, so the six-file grid and the `"dv"`
		// adapter must be in place before the Car button is tapped.
		assertTrue(Phone.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6, 30000));
		assertEquals("dv", ION.adapterType);
		tab.findViewById(R.id.car).performClick();
		final ListView list = (ListView) tab.findViewById(R.id.listsview_car);
		assertTrue(Phone.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6, 30000));
		return list;
	}

	/** Select -> the action -> tap the rows. */
	private static void select(Activity a, int button, String action, int list, int... positions) {
		a.findViewById(button).performClick();
		// The Select button opens a popup bar. The action is found by its text, and its parent
		// view is clicked as the item.
		View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ArrayList<View> found = new ArrayList<View>();
		bar.findViewsWithText(found, action, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		for (int p : positions) {
			tapItem((AdapterView<?>) a.findViewById(list), p);
		}
	}

	private static void tapItem(AdapterView<?> list, int position) {
		// Each position is also passed as the row id.
		list.performItemClick(null, position, position);
		Phone.idleUntil(() -> true, 0);
	}

	/** Taps the item of the latest list dialog with this text. */
	private static void pick(String item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The first item whose text matches is clicked. If none matches, the failure lists the
		// items offered.
		CharSequence[] items = shadowOf(d).getItems();
		for (int i = 0; i < items.length; i++) {
			if (item.equals(items[i])) {
				shadowOf(d).clickOnItem(i);
				Phone.idleUntil(() -> true, 0);
				return;
			}
		}
		throw new AssertionError(item + " not in " + java.util.Arrays.toString(items));
	}

	private static void create(AlertDialog form) {
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idleUntil(() -> true, 0);
	}

	/** Types the text one key at a time. */
	private static void type(EditText field, String text) {
		for (char c : text.toCharArray()) {
			field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
		}
	}

	/** The options menu item with this title. */
	private static void menu(Activity a, String title) {
		// A fresh menu is built through the activity's own `onCreateOptionsMenu`, and each item
		// with the given title is sent to `onOptionsItemSelected`.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				a.onOptionsItemSelected(menu.getItem(i));
			}
		}
		Phone.idleUntil(() -> true, 0);
	}

	/** The progress of the Dashboard's first transfer row. */
	private static int progress() {
		// Returns −1 while no transfer row exists, so a wait for 1000 cannot pass before a
		// transfer has started.
		return Dashboard.progressBarData.isEmpty() ? -1 : (Integer) Dashboard.progressBarData.get(0).get("progress");
	}

	private static String cameraFiles(String folder) throws Exception {
		ConnectState ftp = new ConnectState();
		assertTrue(ftp.connectionIon());
		List<String> names = new ArrayList<String>();
		for (String f : ftp.getFtpClient().listNames(folder)) {
			names.add(new File(f).getName());
		}
		ftp.closeConnectION();
		// Sorted so the comparison does not depend on the order the FTP listing returns.
		java.util.Collections.sort(names);
		return names.toString();
	}

	private static int index(String title) {
		// Gives −1 when no row has that title, because `row` then returns null and the list holds
		// no null rows.
		return ION.mData.indexOf(row(title));
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Dates a file on the camera's card back by the given days (FTP MFMT). */
	private static void age(String path, int days) throws Exception {
		ConnectState ftp = new ConnectState();
		assertTrue(ftp.connectionIon());
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The timestamp is written in UTC as `yyyyMMddHHmmss`. The day count is multiplied as a
		// `long`: 400 days is 34,560,000,000 ms, which would overflow an `int`.
		assertTrue(ftp.getFtpClient().setModificationTime(path,
				f.format(new Date(System.currentTimeMillis() - days * 86400000L))));
		ftp.closeConnectION();
	}

	private static HashMap<String, Object> row(String title) {
		return rowOf(ION.mData, title);
	}

	private static HashMap<String, Object> rowOf(List<HashMap<String, Object>> data, String title) {
		// A linear search that returns the first row with this title, or null when no row has it.
		for (HashMap<String, Object> m : data) {
			if (title.equals(m.get("title"))) {
				return m;
			}
		}
		return null;
	}
}
