package com.melneto.ion;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the app's logcat into a file on the card (/mnt/sdcard/iON/log/), for debugging builds
 * (R.string.dubeg is "true"). start() starts the writing thread, stop() ends it.
 */
public class LogcatHelper {
	private static final String TAG = "LogcatHelper";
	private static final String LOG_PATH = "/mnt/sdcard/iON/log";
	private static LogcatHelper instance = null;
	private LogDumper logDumper = null;
	private int pid;

	private LogcatHelper(Context context) {
		pid = android.os.Process.myPid();
	}

	public static synchronized LogcatHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatHelper(context);
		}
		return instance;
	}

	/**
	 * Starts the writing thread; a helper that is already running throws
	 * IllegalThreadStateException (the thread cannot be started twice).
	 */
	public void start() {
		if (logDumper == null) {
			logDumper = new LogDumper(String.valueOf(pid));
		}
		logDumper.start();
	}

	public void stop() {
		if (logDumper != null) {
			logDumper.stopLogs();
			logDumper = null;
		}
	}

	private class LogDumper extends Thread {
		private Process logcatProc;
		private volatile boolean running = true;
		private String mPid;

		public LogDumper(String pid) {
			mPid = pid;
		}

		public void stopLogs() {
			running = false;
			if (logcatProc != null) {
				logcatProc.destroy();
			}
		}

		@Override
		public void run() {
			BufferedReader reader = null;
			FileOutputStream out = null;
			try {
				File dir = new File(LOG_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
				out = new FileOutputStream(new File(dir, "log-" + name + ".txt"));
				logcatProc = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "threadtime" });
				reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
				String line;
				while (running && (line = reader.readLine()) != null) {
					// Only the lines of this process (each threadtime line carries the pid).
					String[] parts = line.trim().split("\\s+", 4);
					if (line.length() == 0 || parts.length < 3 || !parts[2].equals(mPid)) {
						continue;
					}
					out.write((line + "\n").getBytes());
				}
			} catch (IOException e) {
				Log.e(TAG, "logcat to file failed: " + e.getMessage());
			} finally {
				if (logcatProc != null) {
					logcatProc.destroy();
					logcatProc = null;
				}
				try {
					if (reader != null) {
						reader.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					Log.e(TAG, "close failed: " + e.getMessage());
				}
			}
		}
	}
}
