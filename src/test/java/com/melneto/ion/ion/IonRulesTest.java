/*
 * Tests the static lists and helpers in ION under Robolectric. It covers sorting and type filters
 * that build mData from userData, the car date buckets and locked-clip list, FTP listing of the
 * camera's card, copying picked files into an album, and deleting car clips. ION keeps all of this
 * in static fields, so each test starts with an emptied iON folder and cleared userData and
 * carUserData. Rows are plain maps made by file(). values() turns one key of every row into a
 * single string, so one assertion checks a whole ordering.
 */
package com.melneto.ion.ion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melneto.ion.Phone;
import com.melneto.ion.album.Album;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ftp.ConnectState;
import com.melneto.ion.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the camera tab's jobs rest on: ION's sorts, filters and car time buckets, the FTP listing, copies, deletes. */
@RunWith(RobolectricTestRunner.class)
public class IonRulesTest {
	/**
	 * The card's photo root that the FTP tests list and write into; its subfolders (100MEDIA,
	 * 100EMERG) become folderName values.
	 */
	private static final String DCIM = "/tmp/ftp/SDdisk/DCIM";

	@Before
	public void fresh() {
		Phone.delete(new File("/mnt/sdcard/iON"));
		ION.userData.clear();
		ION.carUserData.clear();
	}

	@Test
	public void sortsUpAndDownAndFiltersByType() {
		ION.userData.add(file("b.JPG", "image", 300L, 20L));
		ION.userData.add(file("a.MP4", "video", 100L, 30L));
		ION.userData.add(file("C.JPG", "image", 200L, 10L));
		// Descending by time runs 300, 200, 100, so b, C, a. Names compare by character code, so
		// uppercase C sorts below the lowercase names and comes last when descending.
		ION.order = ION.DECENDING_ORDER;
		ION.sortByTime();
		assertEquals("[b.JPG, C.JPG, a.MP4]", values(ION.mData, "title"));
		ION.sortByName();
		assertEquals("[b.JPG, a.MP4, C.JPG]", values(ION.mData, "title"));
		ION.sortBySize();
		assertEquals("[a.MP4, b.JPG, C.JPG]", values(ION.mData, "title"));
		ION.order = ION.ASCENDING_ORDER;
		ION.sortByTime();
		assertEquals("[a.MP4, C.JPG, b.JPG]", values(ION.mData, "title"));
		ION.sortByName();
		assertEquals("[C.JPG, a.MP4, b.JPG]", values(ION.mData, "title"));
		ION.sortBySize();
		assertEquals("[C.JPG, b.JPG, a.MP4]", values(ION.mData, "title"));
		// The positions follow the last sort, not the order of adding: a.MP4 was added first yet
		// sits at 2 after the ascending size sort.
		assertEquals("[0, 1, 2]", values(ION.mData, "userDataPos"));

		// a filtered row keeps its place in userData
		ION.filterByVideo();
		// Only the one video is left, and its userDataPos still points at its row in the full
		// sorted list.
		assertEquals("[a.MP4]", values(ION.mData, "title"));
		assertEquals("[2]", values(ION.mData, "userDataPos"));
		ION.filterByImage();
		// The image filter keeps the ascending size order of the last sort: C (10) before b (20).
		assertEquals("[C.JPG, b.JPG]", values(ION.mData, "title"));
		ION.filterAll();
		assertEquals(3, ION.mData.size());
	}

	@Test
	public void carTimeFilterBucketsAndLockedClips() {
		Calendar now = Calendar.getInstance();
		// The buckets count back from Const's date, so it is set to today to match the clips'
		// times below.
		Const.year = now.get(Calendar.YEAR);
		Const.month = now.get(Calendar.MONTH);
		Const.day = now.get(Calendar.DAY_OF_MONTH);
		// one clip per bucket of car_filter: Today, 2 Days, 4 Days, 1 Week, 3 Weeks, 1, 2 and 6 Months, older
		int[] daysAgo = { 0, 1, 3, 6, 20, 25, 50, 150, 400 };
		for (int i = 0; i < daysAgo.length; i++) {
			Calendar c = Calendar.getInstance();
			// Noon keeps each clip inside its calendar day, so a run near midnight cannot move it
			// into the neighbouring bucket.
			c.set(Calendar.HOUR_OF_DAY, 12);
			c.add(Calendar.DATE, -daysAgo[i]);
			HashMap<String, Object> clip = file("CLIP" + i + ".MP4", "video", c.getTimeInMillis(), 1L);
			// 100EMERG's clips, the locked ones, are listed with protected false
			clip.put("protected", i % 2 == 1 ? false : true);
			ION.carUserData.add(clip);
		}
		for (int n = 0; n <= 8; n++) {
			ION.sortByCarFilter(Const.year, Const.month, Const.day, "FILTER_" + n);
			// Buckets are cumulative: FILTER_3 (one week) holds the clips 0, 1, 3 and 6 days old,
			// which is 4 = n + 1.
			assertEquals("FILTER_" + n, n + 1, ION.carData.size());
		}
		// After FILTER_8 every clip is in, and each row's carUserDataPos is its index in
		// carUserData.
		assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8]", values(ION.carData, "carUserDataPos"));

		// initCarProtected runs before the protected filter, which then uses the same bucket names
		// as sortByCarFilter.
		ION.initCarProtected();
		ION.sortByCarProtected(Const.year, Const.month, Const.day, "FILTER_8");
		assertEquals("[CLIP1.MP4, CLIP3.MP4, CLIP5.MP4, CLIP7.MP4]", values(ION.carProtectedData, "title"));
		ION.sortByCarProtected(Const.year, Const.month, Const.day, "FILTER_3");
		// One week reaches back 6 days, so of the locked clips only CLIP1 (1 day) and CLIP3 (6
		// days) remain.
		assertEquals("[CLIP1.MP4, CLIP3.MP4]", values(ION.carProtectedData, "title"));
	}

	@Test
	public void theFtpListingOfTheCameraCard() throws Exception {
		// The car model needs its local folders and Const.batteryName in place before it connects.
		carFolders();
		Phone.play(Phone.camera(10, 1).model("iON Adventure"));
		ConnectState ftp = new ConnectState();
		assertTrue(ftp.connectionIon());
		// A non-media file in 100MEDIA, so the count below can differ from the listing.
		assertTrue(ftp.getFtpClient().storeFile(DCIM + "/100MEDIA/notes.txt", new ByteArrayInputStream(new byte[3])));
		// every entry counts, only photos and videos are listed
		assertEquals(7, ftp.listFileSize(DCIM));
		ftp.listFiles(DCIM);
		assertEquals("[EMER0001.MP4, IMAG0001.JPG, IMAG0002.JPG, IMAG0003.JPG, MOVI0001.MP4, MOVI0002.MP4]",
				values(ION.userData, "title"));
		// Row 2 is IMAG0002.JPG; its size is the byte count on the card, 673.
		Map<String, Object> photo = ION.userData.get(2);
		assertEquals("100MEDIA", photo.get("folderName"));
		assertEquals(673L, photo.get("size"));
		assertEquals("image", photo.get("filetype"));
		// Listing makes one local cache folder per camera folder under ftptmp/file.
		assertTrue(new File("/mnt/sdcard/iON/ftptmp/file/100EMERG").isDirectory());

		// listed again after a photo was taken: the new one is marked, the known ones keep their size in pixels
		ION.userData.get(4).put("width", 160);
		assertTrue(ftp.getFtpClient().storeFile(DCIM + "/100MEDIA/IMAG0004.JPG", new ByteArrayInputStream(new byte[9])));
		ftp.listFiles(DCIM);
		// Only IMAG0004.JPG, now at row 4, is flagged new.
		assertEquals("[false, false, false, false, true, false, false]", values(ION.userData, "new"));
		assertEquals(160, ION.userData.get(5).get("width"));

		// the car card: 100EMERG's clip is the locked one
		ION.carFileList.clear();
		ftp.listCarFiles(DCIM);
		// Inverted on purpose: EMER0001 from 100EMERG is the locked clip and carries false, and
		// every other row carries true.
		assertEquals("[false, true, true, true, true, true, true]", values(ION.carUserData, "protected"));
		assertEquals("100EMERG", ION.getCarFolderName(0, 0));
		assertEquals("100MEDIA", ION.getCarFolderName(3, 0));
		// The car listing caches under ftptmp/carfile, apart from the camera tab's ftptmp/file.
		assertTrue(new File("/mnt/sdcard/iON/ftptmp/carfile/100EMERG").isDirectory());

		// and listed again after one more photo: only that one is new, the known ones keep their size in pixels
		ION.carUserData.get(4).put("width", 160);
		assertTrue(ftp.getFtpClient().storeFile(DCIM + "/100MEDIA/IMAG0005.JPG", new ByteArrayInputStream(new byte[9])));
		ION.carFileList.clear();
		ftp.listCarFiles(DCIM);
		// Eight rows now; IMAG0005 at row 5 is the only new one, and IMAG0004 at row 4 keeps its
		// width.
		assertEquals("[false, false, false, false, false, true, false, false]", values(ION.carUserData, "new"));
		assertEquals(160, ION.carUserData.get(4).get("width"));
		ftp.closeConnectION();
	}

	@Test
	public void savingCopiesCachedPhotosAndDownloadsTheRest() throws Exception {
		// A card, home Wi-Fi and a camera are present, but the camera link flag below stays off.
		Phone.card(true);
		Phone.wifi("HomeWiFi");
		Phone.play(Phone.camera(10, 1));
		// the camera tab, here without a connection: the copy posts its resets through it
		ION.isConnectionIONCamera = false;
		Const.remote_ssid = "";
		// Building the activity fills ION.contextList, whose first entry the second copy below
		// runs with.
		Robolectric.buildActivity(IONActivity.class).setup();
		String album = "/mnt/sdcard/iON/Album/Trip";
		new File(album).mkdirs();
		// Eleven bytes, not the camera's 673, so the album file's length shows which source was
		// copied.
		File cached = new File("/mnt/sdcard/iON/ftptmp/file/100MEDIA/IMAG0002.JPG");
		cached.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[11]);
		out.close();
		ION.mData.clear();
		ION.mData.add(file("IMAG0001.JPG", "image", 1L, 674L));
		ION.mData.add(file("IMAG0002.JPG", "image", 1L, 673L));
		ION.mData.add(file("MOVI0001.MP4", "video", 1L, 1698L));
		// IMAG0002 has a thumbnail, so it comes from the cache. The video is marked too but is
		// still fetched, 1698 bytes, as the assertions below expect.
		ION.mData.get(1).put("isthumbnailinited", ION.INIT_SUCCESS);
		ION.mData.get(2).put("isthumbnailinited", ION.INIT_SUCCESS);
		String[] picked = { "100MEDIA/IMAG0002.JPG", "100MEDIA/MOVI0001.MP4", "100MEDIA/IMAG0001.JPG" };
		// selectPos maps each picked path to its row in mData; the picked order differs from the
		// row order on purpose.
		int[] rows = { 1, 2, 0 };
		ION.save2albums.clear();
		for (int i = 0; i < picked.length; i++) {
			ION.save2albums.add(picked[i]);
			ION.selectPos.put(picked[i], rows[i]);
		}
		ION.selectedCount = 3;
		ION.adapterType = "dv";
		Dashboard.isCopy = true;
		Dashboard.downFlag = true;
		new DownloadFileTask().execute(album, "dv");
		// ion_down drops to false when the task ends; the phone runs for up to 15 s until it does.
		assertTrue(Phone.idleUntil(() -> !ION.ion_down, 15000));
		// the thumbnail's cached copy, not the camera's; the uncached photo and the video over HTTP
		assertEquals(11, new File(album + "/IMAG0002.JPG").length());
		assertEquals(674, new File(album + "/IMAG0001.JPG").length());
		assertEquals(1698, new File(album + "/MOVI0001.MP4").length());
		assertFalse(Album.copyingAlbum.contains(album));

		// a file the camera no longer has: nothing of it stays in the album and the copy is not done
		ION.mData.add(file("MOVI0009.MP4", "video", 1L, 10L));
		ION.save2albums.clear();
		ION.save2albums.add("100MEDIA/MOVI0009.MP4");
		ION.selectPos.put("100MEDIA/MOVI0009.MP4", 3);
		ION.selectedCount = 1;
		// Set true first, so the assertion below shows the failed copy never reaches its end and
		// never clears it.
		ION.ion_down = true;
		Dashboard.isCopy = true;
		Dashboard.downFlag = true;
		// run() on the test thread, so the outcome is known as soon as it returns.
		new CopyFile2Album(ION.contextList.get(0), album).run();
		assertFalse(new File(album + "/MOVI0009.MP4").exists());
		assertTrue(ION.ion_down);
	}

	@Test
	public void deletingCarClipsSkipsTheLockedOnesAndCounts() throws Exception {
		carFolders();
		Phone.play(Phone.camera(10, 1).model("iON Adventure"));
		ConnectState ftp = new ConnectState();
		assertTrue(ftp.connectionIon());
		ftp.listCarFiles(DCIM);
		ftp.closeConnectION();
		// FILTER_8 is the widest bucket, so carData holds all six listed rows before the delete.
		ION.sortByCarFilter(2000, 0, 1, "FILTER_8");
		String[] picked = { "100EMERG/EMER0001.MP4", "100MEDIA/IMAG0001.JPG", "100MEDIA/MOVI0001.MP4" };
		ION.deleteCarFileName.clear();
		for (String p : picked) {
			ION.deleteCarFileName.add(p);
		}
		// Of the three picked, the locked EMER0001 stays and the other two are deleted; the
		// returned array must be true, true, 1, 2.
		assertArrayEquals(new Object[] { true, true, 1, 2 }, ION.deleteCarFile());
		assertEquals("[EMER0001.MP4, IMAG0002.JPG, IMAG0003.JPG, MOVI0002.MP4]", values(ION.carUserData, "title"));
		// carData is rebuilt to match the four rows left.
		assertEquals(4, ION.carData.size());

		// the camera's FTP refuses the login: nothing is deleted
		String password = ConnectState.password;
		ConnectState.password = "wrong";
		try {
			assertArrayEquals(new Object[] { false, false, 0, 0 }, ION.deleteCarFile());
		} finally {
			ConnectState.password = password;
		}
		// The failed login removes nothing from the four rows.
		assertEquals(4, ION.carUserData.size());
	}

	/** The app's folders on the card as the car model's connect leaves them. */
	private static void carFolders() {
		Phone.card(true);
		new File("/mnt/sdcard/iON").mkdirs();
		// The car model's name must be set before createFtpLocalFile, which the car tests follow
		// with the carfile cache check.
		Const.batteryName = "iON Adventure";
		ION.createFtpLocalFile();
	}

	/**
	 * Every row is in 100MEDIA, unchecked and without a thumbnail, unless a test changes it
	 * afterwards.
	 */
	private static HashMap<String, Object> file(String title, String type, long time, long size) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("title", title);
		m.put("filetype", type);
		m.put("time", time);
		m.put("size", size);
		m.put("folderName", "100MEDIA");
		m.put("checked", false);
		m.put("isthumbnailinited", ION.INIT_NOT_DONE);
		return m;
	}

	static String values(List<? extends Map<String, Object>> data, String key) {
		List<Object> t = new ArrayList<Object>();
		for (Map<String, Object> m : data) {
			t.add(m.get(key));
		}
		// List.toString gives "[x, y]", the form the assertions compare against; a missing key
		// shows as null.
		return t.toString();
	}
}
