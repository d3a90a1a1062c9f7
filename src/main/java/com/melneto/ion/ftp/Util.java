package com.melneto.ion.ftp;

import java.text.DecimalFormat;

/**
 * Display formats for FTP transfers.
 */
public class Util {

	/**
	 * A byte count as B, KB, MB or GB with two decimals, e.g. 1536 gives "1.50 KB".
	 */
	public static String getFormatSize(double size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return df.format(size) + " B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024) + " KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024 * 1024)) + " MB";
		}
		return df.format(size / (1024 * 1024 * 1024)) + " GB";
	}

	/**
	 * A duration in milliseconds as hh:mm:ss.SSS, e.g. 83456 gives "00:01:23.456".
	 */
	public static String getFormatTime(long time) {
		long hours = time / 3600000;
		long minutes = (time / 60000) % 60;
		long seconds = (time / 1000) % 60;
		long millis = time % 1000;
		return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
	}
}
