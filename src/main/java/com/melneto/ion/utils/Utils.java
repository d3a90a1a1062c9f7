package com.melneto.ion.utils;

import android.graphics.BitmapFactory;
import android.os.StatFs;

import com.melneto.ion.album.AlbumViewActivity;
import com.melneto.ion.ftp.ConnectState;
import com.melneto.ion.ion.ION;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the album, camera-file and remote screens: file types, sizes, dates,
 * video lengths, bitmap sample sizes, recursive deletes and the preview check.
 */
public class Utils {

	/**
	 * The kind of a file, taken from its extension: "image", "video" or "audio". Anything else
	 * gives "*". Callers compare the result with "image" and "video".
	 */
	public static String getMIMEType(File file) {
		return getMIMEType(file.getName());
	}

	public static String getMIMEType(String fileName) {
		int dot = fileName.lastIndexOf(".");
		if (dot < 0) {
			return "*";
		}
		String end = fileName.substring(dot + 1).toLowerCase(Locale.US);
		if (end.equals("jpg") || end.equals("jpeg") || end.equals("png") || end.equals("gif")
				|| end.equals("bmp")) {
			return "image";
		} else if (end.equals("mp4") || end.equals("3gp") || end.equals("mov") || end.equals("avi")
				|| end.equals("mkv") || end.equals("ts") || end.equals("m4v")) {
			return "video";
		} else if (end.equals("mp3") || end.equals("wav") || end.equals("amr") || end.equals("m4a")
				|| end.equals("aac")) {
			return "audio";
		}
		return "*";
	}

	/**
	 * A byte count as text with two decimals and its unit, for example 1572864 gives "1.50MB".
	 */
	public static String getFormatSize(long size) {
		String[] value = formatSize(size);
		return value[0] + value[1];
	}

	/**
	 * {value, unit} for the given byte count: B below 1024, then KB, MB and GB.
	 */
	private static String[] formatSize(long size) {
		if (size < 1024) {
			return new String[] { String.valueOf(size), "B" };
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new String[] { String.format(Locale.US, "%.2f", value), units[unit] };
	}

	/**
	 * The card's total size as {value, unit}.
	 */
	public static String[] allSize(StatFs stat) {
		return formatSize(stat.getBlockCountLong() * stat.getBlockSizeLong());
	}

	/**
	 * The card's free space available to the app as {value, unit}.
	 */
	public static String[] enableSize(StatFs stat) {
		return formatSize(stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
	}

	/**
	 * A time in milliseconds formatted with the given SimpleDateFormat pattern.
	 */
	public static String long2date(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * A video length for the "length" entry, as HH:MM:SS. The duration FFMPEGUtils.openFile
	 * reports is in milliseconds; for example 125400 gives "00:02:05".
	 */
	public static String getLength(int duration) {
		return ION.secChangeToString(duration / 1000);
	}

	/**
	 * The BitmapFactory sample size for decoding within minSideLength and maxNumOfPixels (-1 = no
	 * limit): AlbumViewActivity already rounds the initial size (a power of two up to 8, a
	 * multiple of 8 beyond that).
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		return AlbumViewActivity.computeSampleSize(options, minSideLength, maxNumOfPixels);
	}

	/**
	 * The smallest sample size that keeps the decoded image within maxNumOfPixels, bounded by the
	 * largest one that keeps both sides at least minSideLength.
	 */
	public static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1
				: (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * Deletes a folder with everything in it; a folder that does not exist is skipped.
	 */
	public static void deleteFolder(File folder) {
		if (folder.exists()) {
			deleteFile(folder);
		}
	}

	/**
	 * True when the camera serves a preview frame, that is GET /snapshot.jpg answers 200.
	 */
	public static boolean checkOpenUvc() {
		HttpURLConnection conn = null;
		try {
			conn = openSnapshot();
			return conn.getResponseCode() == 200;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * A request for the camera's current preview frame, GET /snapshot.jpg, with short timeouts.
	 */
	static HttpURLConnection openSnapshot() throws IOException {
		URL url = new URL("http://" + ConnectState.hostName + "/snapshot.jpg");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(2000);
		conn.setReadTimeout(2000);
		conn.setUseCaches(false);
		return conn;
	}
}
