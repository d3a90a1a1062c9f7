/*
 * Works the album screens as a user would: the tab that lists albums, creating and deleting
 * albums, one album's file grid with sorting, filtering, sharing and deleting, and the full-screen
 * viewer. Most tests start with firstRun, which saves both networks so MainActivity opens the tab
 * host. albumTab then picks the album tab and waits for its adapter, and openAlbum taps an album
 * and waits for AlbumViewActivity's adapter. Taps, popup actions, menu items and dialog buttons
 * each idle the main looper once, so the work they queue runs before the asserts. The last two
 * tests call Album's and AlbumView's static sort, filter and delete methods directly, on folders
 * they build. Album.mData and AlbumView.mData are static lists read by both the screens and the
 * asserts.
 */
package com.melneto.ion.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melneto.ion.MainActivity;
import com.melneto.ion.Phone;
import com.melneto.ion.R;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.IonContext;
import com.melneto.ion.utils.IonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J17-J23: the album tab, its albums, their files and the full-screen viewer. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	/**
	 * Each album folder here has two sibling copy folders, named album.thumbnail and
	 * album.preimage.
	 */
	private static final String ALBUMS = "/mnt/sdcard/iON/Album";
	private static final String PHOTOS = ALBUMS + "/iON PHOTO";
	private static final String MOVIES = ALBUMS + "/iON MOVIE";

	@Before
	public void freshCard() {
		// The first run then recreates the sample albums from scratch, and folders made by earlier
		// tests are gone.
		Phone.delete(new File("/mnt/sdcard/iON"));
	}

	/** The user leaves the album screens: their onPause stops the thumbnail and preview pools. */
	@After
	public void leave() {
		// Called as the screens' onPause would be, so thumbnail and preview work started here does
		// not run on into the next test's fresh card.
		IonUtil.sendStopAlbumDownCommend();
		IonUtil.sendStopAlbumPreDownCommend();
	}

	@Test
	public void j17BrowseAlbumsByDayAndNameLockedWhileDownloading() {
		Intent host = firstRun(true);
		new File(ALBUMS + "/Alps").mkdir();
		// Modification times set the day order: PHOTOS is newest (3000000), then MOVIES (2000000),
		// then Alps (1000000).
		new File(ALBUMS + "/Alps").setLastModified(1000000L);
		new File(MOVIES).setLastModified(2000000L);
		new File(PHOTOS).setLastModified(3000000L);
		AlbumActivity tab = albumTab(host);
		// Each label is the folder name followed by its file count: 1 sample movie, 14 sample
		// photos and 0 in the new album.
		assertTrue(Phone.screen(tab).contains("[iON MOVIE(1)]"));
		assertTrue(Phone.screen(tab).contains("[iON PHOTO(14)]"));
		assertTrue(Phone.screen(tab).contains("[Alps(0)]"));

		tab.findViewById(R.id.btn_name_sort_album).performClick();
		// Name sort compares names case by case: uppercase A comes before lowercase i.
		assertEquals("[Alps, iON MOVIE, iON PHOTO]", titles(Album.mData));
		tab.findViewById(R.id.btn_day_sort_album).performClick();
		// Day sort puts the newest first: 3000000, 2000000, 1000000.
		assertEquals("[iON PHOTO, iON MOVIE, Alps]", titles(Album.mData));

		// the download into iON PHOTO (CopyFile2Album) holds its lock
		Album.copyingAlbum.add(PHOTOS);
		// After the day sort, position 0 is iON PHOTO, whose path is now in copyingAlbum, so the
		// tap only shows a toast and starts nothing.
		tapItem(tab, R.id.gridview_album, 0);
		assertEquals("album is locked", ShadowToast.getTextOfLatestToast());
		// A short wait is enough to show that no activity start was queued.
		assertNull(Phone.nextStarted(300));
		// Position 1 is iON MOVIE, which is not locked, so its viewer opens with the album folder
		// as the path extra.
		tapItem(tab, R.id.gridview_album, 1);
		Intent open = Phone.nextStarted(3000);
		assertEquals(AlbumViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(MOVIES, open.getStringExtra("path"));
	}

	@Test
	public void j17WithoutACardTheTabSaysNoSdcard() {
		// Without a card albumTab skips waiting for the adapter, because ION.sdcard is false, and
		// the tab shows a message instead of the album grid.
		AlbumActivity tab = albumTab(firstRun(false));
		assertTrue(Phone.screen(tab).contains("No SD card found."));
		assertNull(tab.findViewById(R.id.gridview_album));
	}

	@Test
	public void j18CreateAnAlbumFromTheMenu() {
		AlbumActivity tab = albumTab(firstRun(true));
		AlertDialog form = newAlbumForm(tab);
		EditText name = (EditText) form.findViewById(R.id.album_name);
		// The input filter drops the leading space and the characters / * and :, leaving MyTrip2.
		type(name, " My/Trip*:2");
		assertEquals("MyTrip2", name.getText().toString());
		press(form, AlertDialog.BUTTON_POSITIVE);
		// The toast is polled with idleUntil for up to 5 s rather than read at once, so queued
		// main-looper work can produce it.
		assertTrue(Phone.idleUntil(() -> "OK, album [MyTrip2] created!".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(new File(ALBUMS + "/MyTrip2").isDirectory());
		// A new album gets both sibling copy folders, not only the album folder.
		assertTrue(new File(ALBUMS + "/MyTrip2.thumbnail").isDirectory());
		assertTrue(new File(ALBUMS + "/MyTrip2.preimage").isDirectory());
		assertTrue(Phone.screen(tab).contains("[MyTrip2(0)]"));

		form = newAlbumForm(tab);
		// A fresh form pressed with no name typed gives the empty-name message.
		press(form, AlertDialog.BUTTON_POSITIVE);
		assertEquals(IonContext.album_name_empty, ShadowToast.getTextOfLatestToast());
		name = (EditText) form.findViewById(R.id.album_name);
		// Thirty-one typed characters stop at 30: the field keeps at most 30.
		type(name, "abcdefghijabcdefghijabcdefghijX");
		assertEquals("abcdefghijabcdefghijabcdefghij", name.getText().toString());
		name.setText("abcdefghijabcdefghijabcdefghijX"); // a paste: the cursor stands at 0
		// A 31-character setText is cut to 30 as well, so the limit holds wherever the text goes
		// in.
		assertEquals("abcdefghijabcdefghijabcdefghij", name.getText().toString());
		name.setText("");
		// A name that matches an existing sample album is refused with the album_name_exist
		// message.
		type(name, "iON PHOTO");
		press(form, AlertDialog.BUTTON_POSITIVE);
		assertTrue(Phone.idleUntil(() -> IonContext.album_name_exist.equals(ShadowToast.getTextOfLatestToast()), 5000));

		// the same form as a screen of its own: its Create button
		Album.CreateMode = Album.CREATE_ALBUM;
		// Album.CreateMode, set just above, must already be CREATE_ALBUM when this screen is
		// built.
		Activity create = Robolectric.buildActivity(AlbumCreateActivity.class).setup().get();
		name = (EditText) create.findViewById(R.id.album_name);
		type(name, "Holiday");
		((ViewGroup) name.getParent()).getChildAt(1).performClick();
		// The Create button is the second child of the name field's parent. The tab's list updates
		// afterwards, so its label is polled.
		assertEquals("Album has been created.", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(ALBUMS + "/Holiday.preimage").isDirectory());
		assertTrue(Phone.idleUntil(() -> Phone.screen(tab).contains("[Holiday(0)]"), 5000));
	}

	@Test
	public void j19DeleteAlbums() {
		AlbumActivity tab = albumTab(firstRun(true));
		// Name sort fixes the order, so position 0 on the delete screen is iON MOVIE and position
		// 1 is iON PHOTO.
		tab.findViewById(R.id.btn_name_sort_album).performClick();
		tab.findViewById(R.id.btn_menu_album).performClick();
		tapAction("Delete");
		Activity delete = Phone.open(Phone.nextStarted(3000));
		Button ok = (Button) delete.findViewById(R.id.button_album_delete);
		// OK with nothing selected opens no dialog: the latest dialog after the click is still the
		// one from before.
		Dialog before = ShadowDialog.getLatestDialog();
		ok.performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		// Each tap toggles one selection, and the button shows the count: tapping 0, then 1, gives
		// 2; tapping 1 again gives 1.
		tapItem(delete, R.id.gridview_album_delete, 0);
		assertEquals("OK (1)", ok.getText().toString());
		tapItem(delete, R.id.gridview_album_delete, 1);
		assertEquals("OK (2)", ok.getText().toString());
		tapItem(delete, R.id.gridview_album_delete, 1);
		assertEquals("OK (1)", ok.getText().toString());
		ok.performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming deletes iON MOVIE with both its copy folders and finishes the delete screen;
		// the tab drops it from its list.
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		Phone.idleUntil(() -> delete.isFinishing(), 3000);
		assertTrue(delete.isFinishing());
		assertFalse(new File(MOVIES).exists());
		assertFalse(new File(MOVIES + ".thumbnail").exists());
		assertFalse(new File(MOVIES + ".preimage").exists());
		assertTrue(new File(PHOTOS).isDirectory());
		assertFalse(Phone.screen(tab).contains("iON MOVIE"));
		assertTrue(Phone.screen(tab).contains("[iON PHOTO(14)]"));
	}

	@Test
	public void j20BrowseAnAlbumsFilesSortFilterThumbnails() {
		AlbumActivity tab = albumTab(firstRun(true));
		// another task of the app (a camera connection, a download) keeps the task queue busy a while
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		// Opened while the task above is still sleeping; the first title's thumbnail, keyed in
		// AlbumView.bitmaps by full path, must still appear within 10 s.
		AlbumViewActivity photos = openAlbum(tab, "iON PHOTO");
		assertEquals("iON PHOTO(14)", title(photos));
		assertTrue(Phone.idleUntil(() -> AlbumView.bitmaps.get(PHOTOS + "/" + AlbumView.mData.get(0).get("title")) != null, 10000));

		photos.findViewById(R.id.btn_sort_album_view).performClick();
		// Name sort in the current order puts whitewater.jpg first; switching to ascending order
		// puts biking.jpg first.
		photos.findViewById(R.id.btn_name_sort_album_view).performClick();
		assertEquals("whitewater.jpg", AlbumView.mData.get(0).get("title"));
		photos.findViewById(R.id.btn_ascending_order_sort_album_view).performClick();
		assertEquals("biking.jpg", AlbumView.mData.get(0).get("title"));
		photos.findViewById(R.id.btn_filter_album_view).performClick();
		// The video filter empties this photo album's grid, and the photo filter brings back all
		// 14 files.
		photos.findViewById(R.id.btn_video_type_filter_album_view).performClick();
		assertEquals(0, ((GridView) photos.findViewById(R.id.gridview_album_view)).getAdapter().getCount());
		photos.findViewById(R.id.btn_photo_type_filter_album_view).performClick();
		assertEquals(14, AlbumView.mData.size());

		// a video's thumbnail is a frame decoded by FFMPEGUtils
		AlbumViewActivity movies = openAlbum(tab, "iON MOVIE");
		assertEquals("iON MOVIE(1)", title(movies));
		// The only movie's thumbnail waits up to 15 s; once it exists, the entry's width is
		// positive.
		assertTrue(Phone.idleUntil(() -> AlbumView.bitmaps.get(MOVIES + "/videosample.mp4") != null, 15000));
		assertTrue((Integer) AlbumView.mData.get(0).get("width") > 0);
	}

	@Test
	public void j21ShareAlbumFilesOnTheSavedNetwork() {
		Intent host = firstRun(true);
		// Both networks are in range and the phone is on home, the saved local network, so the
		// share needs no network switch.
		Phone.wifi("home", "ION-CAM");
		connectedTo("home");
		AlbumViewActivity photos = openAlbum(albumTab(host), "iON PHOTO");
		select(photos, "share", 0, 1);
		// The Select button shows OK with the number of picked files.
		assertEquals("OK(2)", ((Button) photos.findViewById(R.id.btn_select_album_view)).getText().toString());
		photos.findViewById(R.id.btn_select_album_view).performClick();
		Intent send = chooser();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("*/*", send.getType());
		List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.fromFile((File) AlbumView.mData.get(0).get("file")), streams.get(0));
		assertEquals(2, streams.size());
		assertEquals(0, AlbumView.model);
	}

	@Test
	public void j21ShareSwitchesNetworksAsksForOneOrWarnsOnMobileData() {
		Intent host = firstRun(true);
		Phone.wifi("home", "ION-CAM");
		// The phone is on the camera's network, so sharing first has to move it to the saved home
		// network.
		connectedTo("ION-CAM");
		AlbumViewActivity photos = openAlbum(albumTab(host), "iON PHOTO");
		// the saved network is in range: InternetWifiChangeTask joins it, then one photo goes out
		select(photos, "share", 2);
		photos.findViewById(R.id.btn_select_album_view).performClick();
		joins("home");
		Intent send = chooser();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile((File) AlbumView.mData.get(2).get("file")), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// the saved network is out of range: the user picks one; an empty password is refused
		Phone.wifi("cafe");
		// Only cafe is in range now, so the saved network cannot be joined and a network form
		// appears.
		connectedTo("ION-CAM");
		select(photos, "share", 0);
		photos.findViewById(R.id.btn_select_album_view).performClick();
		AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
		// OK with no password is refused with a toast, and the form stays open for the retry.
		press(form, AlertDialog.BUTTON_POSITIVE);
		assertEquals(IonContext.wifi_pwd__not_setting, ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.password)).setText("cafepass");
		press(form, AlertDialog.BUTTON_POSITIVE);
		joins("cafe");
		assertEquals(Intent.ACTION_SEND, chooser().getAction());
		// The network picked in the form replaces the saved local network.
		assertEquals("cafe", RuntimeEnvironment.getApplication().getSharedPreferences("wifi1", Context.MODE_PRIVATE)
				.getString("local_ssid", ""));

		// on mobile data the user is warned first
		mobileData();
		// With mobile data active, a Cautions dialog comes before the share; accepting it goes on
		// to the chooser.
		select(photos, "share", 0);
		photos.findViewById(R.id.btn_select_album_view).performClick();
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Cautions", shadowOf(warning).getTitle().toString());
		press(warning, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_SEND, chooser().getAction());
	}

	@Test
	public void j22DeleteAlbumFilesWithTheirCopies() throws IOException {
		AlbumActivity tab = albumTab(firstRun(true));
		AlbumViewActivity movies = openAlbum(tab, "iON MOVIE");
		// Opening the album made the video's thumbnail copy. A preview copy is written here so
		// that all three deletions can be checked.
		assertTrue(new File(MOVIES + ".thumbnail/videosample.mp4").exists());
		write(new File(MOVIES + ".preimage/videosample.mp4"), 10);
		select(movies, "Delete", 0);
		movies.findViewById(R.id.btn_select_album_view).performClick();
		press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		// A short idle lets the deletion and the list refresh run before the checks.
		Phone.idleUntil(() -> false, 200);
		assertFalse(new File(MOVIES + "/videosample.mp4").exists());
		assertFalse(new File(MOVIES + ".thumbnail/videosample.mp4").exists());
		assertFalse(new File(MOVIES + ".preimage/videosample.mp4").exists());
		// Both the album screen's title and the tab's label fall to 0.
		assertEquals("iON MOVIE(0)", title(movies));
		assertTrue(Phone.screen(tab).contains("[iON MOVIE(0)]"));
	}

	@Test
	public void j23FullScreenViewerSwipeInfoRenameShareDelete() {
		Intent host = firstRun(true);
		Phone.wifi("home");
		connectedTo("home");
		AlbumViewActivity photos = openAlbum(albumTab(host), "iON PHOTO");
		// Position 2 opens the viewer on the third of 14 photos; its title reads position/count.
		tapItem(photos, R.id.gridview_album_view, 2);
		AlbumGalleryActivity viewer = (AlbumGalleryActivity) Phone.open(Phone.nextStarted(3000));
		assertEquals("3/14", title(viewer));
		// A left swipe moves on by one photo.
		swipeLeft(viewer);
		assertEquals("4/14", title(viewer));
		File shown = (File) AlbumView.mData.get(3).get("file");

		menu(viewer, R.id.menu_info);
		AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(shown.getName(), ((TextView) details.findViewById(R.id.txt_details_title)).getText().toString());
		// An empty name and a 31-character name both give the length toast and leave the file
		// alone.
		rename(viewer, "", "File name must be in 1-30 characters.");
		rename(viewer, "abcdefghijabcdefghijabcdefghijX", "File name must be in 1-30 characters.");
		assertTrue(shown.exists());
		// a name that stands elsewhere in the path too (/mnt/sdcard)
		rename(viewer, "card", null);
		rename(viewer, "abcdefghijabcdefghijabcdefghij", null);
		assertFalse(shown.exists());
		// The .jpg extension is kept, and the new name replaces the title at the same position in
		// AlbumView.mData.
		assertTrue(new File(PHOTOS + "/abcdefghijabcdefghijabcdefghij.jpg").exists());
		assertEquals("abcdefghijabcdefghijabcdefghij.jpg", AlbumView.mData.get(3).get("title"));

		// Sharing from the viewer sends the file under its new name.
		menu(viewer, R.id.menu_share);
		Intent send = chooser();
		assertEquals(Uri.fromFile(new File(PHOTOS + "/abcdefghijabcdefghijabcdefghij.jpg")),
				send.getParcelableExtra(Intent.EXTRA_STREAM));

		// The title after the shown photo is kept, to check that it moves into position 3 once
		// this photo is deleted.
		String next = (String) AlbumView.mData.get(4).get("title");
		menu(viewer, R.id.menu_delete);
		press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		Phone.idleUntil(() -> false, 200);
		assertFalse(new File(PHOTOS + "/abcdefghijabcdefghijabcdefghij.jpg").exists());
		assertEquals(next, AlbumView.mData.get(3).get("title"));
		// The count falls to 13 and the viewer stays at position 4.
		assertEquals("4/13", title(viewer));
	}

	@Test
	public void j23AVideoOpensInThePlayer() {
		AlbumViewActivity movies = openAlbum(albumTab(firstRun(true)), "iON MOVIE");
		tapItem(movies, R.id.gridview_album_view, 0);
		AlbumGalleryActivity viewer = (AlbumGalleryActivity) Phone.open(Phone.nextStarted(3000));
		assertEquals("1/1", title(viewer));
		viewer.gallery.performItemClick(viewer.gallery.getSelectedView(), 0, 0);
		Intent play = Phone.nextStarted(3000);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(MOVIES + "/videosample.mp4", play.getData().getPath());
	}

	@Test
	public void albumsAreListedWithoutTheirCopiesAndSortedByDayAndName() throws IOException {
		long day = 86400000L;
		// a.thumbnail and a.preimage are copy folders and loose.jpg is a file, so only b, C, a and
		// d count as albums.
		String[] names = { "b", "C", "a", "d", "a.thumbnail", "a.preimage" };
		long[] days = { 4, 1, 3, 2, 5, 5 };
		for (int i = 0; i < names.length; i++) {
			new File(ALBUMS, names[i]).mkdirs();
			new File(ALBUMS, names[i]).setLastModified(days[i] * day);
		}
		write(new File(ALBUMS, "loose.jpg"), 1);
		Album.setAlbumItems();
		assertEquals(4, Album.getAlbumItems().length);
		Album.initData();
		assertEquals(4, Album.mData.size());
		// Every album here is empty, so the first entry's filecount is 0.
		assertEquals(0, Album.mData.get(0).get("filecount"));
		Album.sortByName();
		// Name sort is case-sensitive: uppercase C comes before lowercase a.
		assertEquals("[C, a, b, d]", titles(Album.mData));
		Album.sortByTime();
		// Day sort is newest first: b (day 4), a (3), d (2), C (1).
		assertEquals("[b, a, d, C]", titles(Album.mData));
	}

	@Test
	public void albumFilesSortFilterAndDeleteWithTheirCopies() throws IOException {
		String album = ALBUMS + "/trip";
		String[] names = { "b.jpg", "a.MP4", "C.png", "d.txt" };
		int[] sizes = { 30, 10, 20, 5 };
		new File(album + ".preimage").mkdirs();
		new File(album).mkdirs();
		for (int i = 0; i < names.length; i++) {
			write(new File(album, names[i]), sizes[i]);
			// The times become b.jpg 1000000, a.MP4 2000000, C.png 3000000 and d.txt 9000000.
			new File(album, names[i]).setLastModified((i == 3 ? 9 : i + 1) * 1000000L);
		}
		AlbumView.initData(album);
		AlbumView.order = AlbumView.DECENDING_ORDER;
		// Descending by time: d.txt (9000000), C.png, a.MP4, b.jpg.
		AlbumView.sortByTime();
		assertEquals("[d.txt, C.png, a.MP4, b.jpg]", titles(AlbumView.mData));
		AlbumView.sortByName();
		// Descending by name is case-sensitive too: d, b and a are all above C.
		assertEquals("[d.txt, b.jpg, a.MP4, C.png]", titles(AlbumView.mData));
		AlbumView.order = AlbumView.ASCENDING_ORDER;
		AlbumView.sortByName();
		assertEquals("[C.png, a.MP4, b.jpg, d.txt]", titles(AlbumView.mData));
		AlbumView.sortBySize();
		// Ascending by size: d.txt 5, a.MP4 10, C.png 20, b.jpg 30.
		assertEquals("[d.txt, a.MP4, C.png, b.jpg]", titles(AlbumView.mData));
		AlbumView.filterByVideo();
		// The extension check ignores case, so a.MP4 counts as a video; d.txt is neither image nor
		// video.
		assertEquals("[a.MP4]", titles(AlbumView.mData));
		AlbumView.filterByImage();
		// Filters keep the last sort order: C.png (20) stays before b.jpg (30).
		assertEquals("[C.png, b.jpg]", titles(AlbumView.mData));
		AlbumView.filterAll();
		assertEquals(4, AlbumView.mData.size());

		AlbumView.lastAlbumPath = album;
		write(new File(album + ".thumbnail/a.MP4"), 1);
		write(new File(album + ".preimage/a.MP4"), 1);
		write(new File(album + ".thumbnail/b.jpg"), 1);
		// The bare name is resolved against lastAlbumPath; the file and its thumbnail and preimage
		// copies are all removed.
		AlbumView.deleteLocalPhotoFile("a.MP4");
		assertFalse(new File(album + "/a.MP4").exists());
		assertFalse(new File(album + ".thumbnail/a.MP4").exists());
		assertFalse(new File(album + ".preimage/a.MP4").exists());
		// Three of the four files remain, and b.jpg's thumbnail is untouched.
		assertEquals(3, new File(album).list().length);
		assertTrue(new File(album + ".thumbnail/b.jpg").exists());
	}

	// ---- the user and the phone

	/** MainActivity's first run with both networks saved: it asks for the tab host. */
	private static Intent firstRun(boolean card) {
		Phone.card(card);
		RuntimeEnvironment.getApplication().getSharedPreferences("wifi1", Context.MODE_PRIVATE).edit()
				.putString("local_ssid", "home").putString("local_pwd", "homepass")
				.putString("remote_ssid", "ION-CAM").putString("remote_pwd", "12345678").commit();
		// Both networks saved makes MainActivity ask for the tab host, whose intent is returned.
		Robolectric.buildActivity(MainActivity.class).setup();
		return Phone.nextStarted(15000);
	}

	/** The tab host, where the user picks the album tab. */
	private static AlbumActivity albumTab(Intent tabHost) {
		TabActivity host = (TabActivity) Phone.open(tabHost);
		// The tab is picked by tag before its activity is built, as the user's tap on the tab
		// would do.
		host.getTabHost().setCurrentTabByTag(ION.TAG_ALBUM);
		final AlbumActivity tab = (AlbumActivity) Phone.currentTab(host);
		if (ION.sdcard) {
			// Without a card the adapter is never made, so the wait is skipped.
			assertTrue(Phone.idleUntil(() -> tab.albumAdapter != null, 15000));
		}
		return tab;
	}

	private static AlbumViewActivity openAlbum(AlbumActivity tab, String name) {
		// Looks the album up by title in the tab's current order, since sorting moves positions.
		for (int i = 0; i < Album.mData.size(); i++) {
			if (name.equals(Album.mData.get(i).get("title"))) {
				tapItem(tab, R.id.gridview_album, i);
			}
		}
		final AlbumViewActivity album = (AlbumViewActivity) Phone.open(Phone.nextStarted(3000));
		assertTrue(Phone.idleUntil(() -> album.albumViewAdapter != null, 10000));
		return album;
	}

	private static void tapItem(Activity a, int grid, int position) {
		AdapterView<?> g = (AdapterView<?>) a.findViewById(grid);
		// Goes through the AdapterView, so the grid's item listener runs with a null view. A
		// zero-length idleUntil then idles the looper exactly once and returns.
		g.performItemClick(null, position, position);
		Phone.idleUntil(() -> true, 0);
	}

	/** Select -> the action (share / Delete) -> tap the files. */
	private static void select(AlbumViewActivity album, String action, int... positions) {
		album.findViewById(R.id.btn_select_album_view).performClick();
		tapAction(action);
		for (int p : positions) {
			tapItem(album, R.id.gridview_album_view, p);
		}
	}

	private static void tapAction(String title) {
		// The action bar is the latest popup window; the matching text is found and its parent,
		// the clickable row, is clicked.
		View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ArrayList<View> found = new ArrayList<View>();
		bar.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		Phone.idleUntil(() -> true, 0);
	}

	private static AlertDialog newAlbumForm(AlbumActivity tab) {
		tab.findViewById(R.id.btn_menu_album).performClick();
		tapAction("New Album");
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types the text one key at a time. */
	private static void type(EditText field, String text) {
		for (char c : text.toCharArray()) {
			// Each character goes in at the cursor, so the field's input filters see one key at a
			// time, unlike a single setText.
			field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
		}
	}

	/** Info -> Rename -> the name -> OK. */
	private static void rename(Activity viewer, String name, String toast) {
		ShadowToast.reset();
		menu(viewer, R.id.menu_info);
		// The positive button of the details dialog opens the rename form.
		press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText field = (EditText) form.findViewById(R.id.txt_details_name);
		field.setText(name);
		press(form, AlertDialog.BUTTON_POSITIVE);
		// Passing null expects no toast at all since the reset above.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static Activity menuOwner;
	private static RoboMenu optionsMenu;

	/** The menu key (the options menu is made once per screen), then the item. */
	private static void menu(Activity a, int item) {
		// menuOwner records which screen the cached menu belongs to; a new screen gets a fresh
		// RoboMenu filled by its own onCreateOptionsMenu.
		if (menuOwner != a) {
			menuOwner = a;
			optionsMenu = new RoboMenu(a);
			a.onCreateOptionsMenu(optionsMenu);
		}
		a.onOptionsItemSelected(optionsMenu.findItem(item));
		Phone.idleUntil(() -> true, 0);
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Phone.idleUntil(() -> true, 0);
	}

	/** A finger drags the picture to the left and lets go. */
	private static void swipeLeft(AlbumGalleryActivity viewer) {
		int y = viewer.gallery.getHeight() / 2;
		// The swipe starts at three quarters of the width and moves 40 px left five times, then
		// lifts 240 px left of the start.
		int x = viewer.gallery.getWidth() * 3 / 4;
		viewer.gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			viewer.gallery.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		}
		viewer.gallery.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x - 240, y, 0));
		// the fling animation posts itself again until its time is up: let the clock run frame by frame
		for (int i = 0; i < 120; i++) {
			// 120 frames of 16 ms each, about 1.9 s of clock time for the fling to settle.
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Phone.idleUntil(() -> true, 0);
	}

	/** The intent the share chooser offers. */
	private static Intent chooser() {
		Intent next = Phone.nextStarted(20000);
		// The share goes out wrapped in a chooser; the real send intent is its EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, next.getAction());
		return next.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	private static String titles(List<? extends java.util.Map<String, Object>> data) {
		List<Object> t = new ArrayList<Object>();
		for (java.util.Map<String, Object> m : data) {
			t.add(m.get("title"));
		}
		return t.toString();
	}

	private static WifiManager wifiManager() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	private static void connectedTo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifiManager()).setConnectionInfo(info);
	}

	/** The phone joins the network as soon as the app enables it. */
	private static void joins(String ssid) {
		assertTrue(Phone.idleUntil(() -> enabled(ssid), 10000));
		connectedTo(ssid);
	}

	private static boolean enabled(String ssid) {
		Pair<Integer, Boolean> last = shadowOf(wifiManager()).getLastEnabledNetwork();
		for (WifiConfiguration c : wifiManager().getConfiguredNetworks()) {
			// Joined means the last network enabled carries this SSID in quotes, the form
			// WifiConfiguration stores it in.
			if (last != null && c.networkId == last.first && c.SSID.equals("\"" + ssid + "\"")) {
				return true;
			}
		}
		return false;
	}

	private static void mobileData() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network becomes mobile; the Wi-Fi entry set by Phone.wifi stays as it
		// was.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void write(File f, int size) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		// Zero-filled bytes of the given size are enough for the size sort and the existence
		// checks.
		out.write(new byte[size]);
		out.close();
	}
}
