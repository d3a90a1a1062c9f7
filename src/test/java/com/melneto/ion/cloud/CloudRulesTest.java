/*
 * Checks the parts the cloud jobs are built from, one at a time and without the full app start.
 * MiMediaShareUtil is called against a CloudStandIn, against a bare server that answers only a
 * status, and against no server. DownloadThread is run directly on the test thread over lists
 * filled by queue(). ProgressAdapter's views are checked for a cloud row and an album row. setUp
 * and tearDown reset CloudConst's static lists and flags and the CloudStandIn around each test.
 */
package com.melneto.ion.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melneto.ion.IONTabActivity;
import com.melneto.ion.Phone;
import com.melneto.ion.R;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.dashboard.ProgressAdapter;
import com.melneto.ion.ion.ION;
import com.melneto.ion.standin.CloudStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

/** The rules the cloud jobs rest on: MiMediaShareUtil's replies, DownloadThread's chunks and stop, ProgressAdapter's rows. */
@RunWith(RobolectricTestRunner.class)
public class CloudRulesTest {
	/**
	 * This class's own card folder, recreated for each test.
	 */
	private static final File SHARED = new File("/mnt/sdcard/cloudrules");
	private CloudStandIn cloud;

	@Before
	public void setUp() throws Exception {
		Phone.delete(SHARED);
		SHARED.mkdirs();
		CloudConst.clear();
		CloudConst.start = false;
		CloudConst.stop = false;
		cloud = new CloudStandIn("me@example.com", "secret", Files.createTempDirectory("cloud"));
		cloud.start();
	}

	@After
	public void tearDown() {
		CloudConst.clear();
		cloud.stop();
		Phone.delete(cloud.folder().toFile());
		Phone.delete(SHARED);
	}

	@Test
	public void serviceRepliesAndFailures() throws Exception {
		// A refused login leaves the stored login map empty, as the next line checks.
		assertFalse(MiMediaShareUtil.login("me@example.com", "wrong", 2));
		assertTrue(CloudConst.miMediaShareLogin.isEmpty());
		assertTrue(MiMediaShareUtil.login("me@example.com", "secret", 2));
		assertEquals("me@example.com", CloudConst.miMediaShareLogin.get("userName"));
		// The account id is the one CloudStandIn reports for this account.
		assertEquals("1", CloudConst.miMediaShareLogin.get("accountId"));
		assertTrue(MiMediaShareUtil.checkLogin(1));
		assertTrue(MiMediaShareUtil.checkDeviceList(1));
		assertEquals(CloudStandIn.DEVICE_ID, CloudConst.miMediaShareDevices.get("deviceId"));
		// The stream URL lies under the service's address, with a segment of its own and a
		// trailing slash.
		assertTrue(MiMediaShareUtil.fileStreamOpen("/", "c.jpg", 1).matches(cloud.url() + "/.*/"));
		// Closing a token the service never issued fails.
		assertFalse(MiMediaShareUtil.fileStreamClose("nosuchtoken", 2));
		assertTrue(MiMediaShareUtil.logout(1));
		// Once logged out, the session is no longer accepted.
		assertFalse(MiMediaShareUtil.checkLogin(1));

		// A reply with the status only: the calls that read more fields fail, the others succeed.
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request gets a 200 status and no other field, so only the calls that need nothing
		// more can succeed.
		bare.createContext("/", ex -> {
			byte[] b = "{\"status\":{\"code\":\"200\",\"name\":\"OK\",\"version\":\"1\"}}".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		bare.start();
		// Points every MiMediaShareUtil call at the bare server until the value changes again.
		CloudConst.serviceUrl = "http://127.0.0.1:" + bare.getAddress().getPort();
		try {
			assertFalse(MiMediaShareUtil.login("me@example.com", "secret", 1));
			// The user name stays in the map even though login returns false.
			assertEquals("me@example.com", CloudConst.miMediaShareLogin.get("userName"));
			assertFalse(MiMediaShareUtil.checkLogin(1));
			assertNull(MiMediaShareUtil.fileStreamOpen("/", "c.jpg", 1));
			assertTrue(MiMediaShareUtil.fileStreamClose("t", 1));
			assertTrue(MiMediaShareUtil.logout(1));
		} finally {
			bare.stop(0);
		}
		// No service at all: failures, nothing thrown.
		assertFalse(MiMediaShareUtil.login("me@example.com", "secret", 1));
		// serviceUrl still names the stopped bare server's port, so these calls reach nothing and
		// return failure instead of throwing.
		assertNull(MiMediaShareUtil.fileStreamOpen("/", "c.jpg", 1));

		// A password with characters that mean something in a URL.
		CloudStandIn other = new CloudStandIn("me@example.com", "p&ss+1", cloud.folder());
		other.start();
		try {
			assertTrue(MiMediaShareUtil.login("me@example.com", "p&ss+1", 1));
		} finally {
			other.stop();
		}
	}

	@Test
	public void uploadChunksAndStops() throws Exception {
		byte[] a = file("a.jpg", 500000);
		// 409600 bytes is exactly two chunks of 204800, so b.mp4 needs no short last write;
		// a.jpg's 500000 splits as 204800 + 204800 + 90400.
		byte[] b = file("b.mp4", 409600);
		assertTrue(MiMediaShareUtil.login("me@example.com", "secret", 1) && MiMediaShareUtil.checkDeviceList(1));
		// Static ION values in place while DownloadThread runs: on Wi-Fi, with two files selected.
		ION.isConnectionWifi = true;
		ION.selectedCount = 2;

		queue("a.jpg", "b.mp4");
		// Calling run() and not start() finishes the upload on the test thread before the writes
		// are checked.
		new DownloadThread().run();
		assertEquals(Arrays.asList("a.jpg 0:204800", "a.jpg 204800:204800", "a.jpg 409600:90400",
				"b.mp4 0:204800", "b.mp4 204800:204800"), cloud.writes());
		assertArrayEquals(a, Files.readAllBytes(cloud.folder().resolve("a.jpg")));
		assertArrayEquals(b, Files.readAllBytes(cloud.folder().resolve("b.mp4")));

		// Stopped before it starts: nothing is sent, and the flags are left cleared.
		CloudConst.start = true;
		CloudConst.stop = true;
		new DownloadThread().run();
		assertEquals(5, cloud.writes().size());
		assertFalse(CloudConst.start || CloudConst.stop);

		// A file paused when its turn comes sends one chunk and is not closed; the next one goes on.
		Files.delete(cloud.folder().resolve("a.jpg"));
		Files.delete(cloud.folder().resolve("b.mp4"));
		queue("a.jpg", "b.mp4");
		// Marking entry 0 as not loading pauses a.jpg before the thread reaches it.
		CloudConst.downloadInfos.get(0).setMiMediaLoading(false);
		new DownloadThread().run();
		// Writes 5 to 7 belong to this run: one a.jpg chunk, then b.mp4 in full.
		assertEquals(Arrays.asList("a.jpg 0:204800", "b.mp4 0:204800", "b.mp4 204800:204800"),
				cloud.writes().subList(5, 8));
		// a.jpg was never closed, so no copy of it appears in the cloud folder.
		assertFalse(Files.exists(cloud.folder().resolve("a.jpg")));
		assertArrayEquals(b, Files.readAllBytes(cloud.folder().resolve("b.mp4")));
	}

	@Test
	public void progressRows() {
		// Builds the tab host and takes its current tab as the Dashboard the adapter needs.
		DashboardActivity dashboard = (DashboardActivity) Phone.currentTab(Robolectric.buildActivity(IONTabActivity.class).setup().get());
		// progressBarData is static, so it is cleared here and again at the end to keep rows from
		// leaking between tests.
		Dashboard.progressBarData.clear();
		// Type 1 is drawn as the cloud row; type 0 is an album row named by albumName.
		Dashboard.progressBarData.add(row(1, 500, "fileName", "b.mp4"));
		Dashboard.progressBarData.add(row(0, 300, "albumName", "Trip"));
		ProgressAdapter adapter = new ProgressAdapter(dashboard);

		CloudConst.miMediaLoginSuccess = false;
		View cloudRow = adapter.getView(0, null, null);
		// The counts come from imageSelect 2 and videoSelect 1.
		assertEquals("Cloud:Photo(2)/video(1)", text(cloudRow, R.id.text_file_count));
		assertEquals(View.VISIBLE, cloudRow.findViewById(R.id.cloud_login).getVisibility());
		// The pause button's id is its row's position, here 0.
		assertEquals(View.GONE, cloudRow.findViewById(0).getVisibility());

		CloudConst.miMediaLoginSuccess = true;
		// Passing cloudRow back reuses the view, the way a ListView does.
		adapter.getView(0, cloudRow, null);
		assertEquals(View.GONE, cloudRow.findViewById(R.id.cloud_login).getVisibility());
		assertEquals(View.VISIBLE, cloudRow.findViewById(0).getVisibility());
		// With progress 500, the row shows the file name and uploading.
		assertEquals("b.mp4 uploading", text(cloudRow, R.id.text_down_count));

		CloudConst.start = true;
		// Progress 1000 with CloudConst.start set marks the row finished, hides the button and
		// clears start.
		Dashboard.progressBarData.get(0).put("progress", 1000);
		adapter.getView(0, cloudRow, null);
		assertEquals("finished", text(cloudRow, R.id.text_down_count));
		assertEquals(View.GONE, cloudRow.findViewById(0).getVisibility());
		assertFalse(CloudConst.start);
		// setFlag(true) makes the same row read error instead.
		adapter.setFlag(true);
		adapter.getView(0, cloudRow, null);
		assertEquals("error", text(cloudRow, R.id.text_down_count));

		View albumRow = adapter.getView(1, null, null);
		assertEquals("Trip:Photo(2)/video(1)", text(albumRow, R.id.text_file_count));
		// changeCount over count: 1 of 3.
		assertEquals("1/3", text(albumRow, R.id.text_down_count));
		assertEquals(View.GONE, albumRow.findViewById(R.id.cloud_login).getVisibility());
		Dashboard.progressBarData.clear();
	}

	/**
	 * Builds a progressBarData entry with fixed counts; key and value add the name field that the
	 * row type reads.
	 */
	private static HashMap<String, Object> row(int type, int progress, String key, String value) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("type", type);
		row.put("progress", progress);
		row.put("videoSelect", 1);
		row.put("imageSelect", 2);
		row.put("count", 3);
		row.put("changeCount", 1);
		row.put(key, value);
		return row;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The shared files as CloudActivity lists them. */
	private static void queue(String... names) {
		// Both lists are cleared first so that entries from an earlier run do not stay ahead of
		// these.
		CloudConst.fileList.clear();
		CloudConst.downloadInfos.clear();
		for (String name : names) {
			CloudConst.fileList.add(new File(SHARED, name).getPath());
			// fileList and downloadInfos stay index-aligned, so entry i of each is the same file.
			CloudConst.downloadInfos.add(new DownloadInfo(name));
		}
		CloudConst.shareFileCount = names.length;
	}

	private static byte[] file(String name, int size) throws Exception {
		byte[] b = new byte[size];
		// Size-seeded bytes, so the content is repeatable and each size gets its own.
		new Random(size).nextBytes(b);
		Files.write(new File(SHARED, name).toPath(), b);
		return b;
	}
}
