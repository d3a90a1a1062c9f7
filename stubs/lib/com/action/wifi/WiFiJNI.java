package com.action.wifi;

import android.util.Log;

import com.melneto.ion.ftp.ConnectState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stands in for the camera maker's native Wi-Fi SDK (a JNI library that is not available here).
 *
 * Each method does its work as one HTTP request to the camera at ConnectState.hostName, path
 * /jni/<method name>. Bodies are plain text (UTF-8): ints in decimal, strings as they are, and
 * settings as "name=value" lines named after the fields of SettingInfo / SupportSettingInfo.
 * Methods with an argument POST it as the body; the others GET. A request that fails (no
 * connection, timeout, status other than 200, unreadable answer) gives -1 for int results, ""
 * for strings, and {0, -1} (battery unknown, record state unknown) for getHostInfo.
 */
public class WiFiJNI {
	private static final String TAG = "WiFiJNI";
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int READ_TIMEOUT = 5000;
	private static final int FAILED = -1;

	public WiFiJNI() {
	}

	/** Reads a fresh status from the camera; the battery percentage, or -1. */
	public int getBatteryStatus() {
		return requestInt("getBatteryStatus", null);
	}

	/** {battery percentage, record state}; record state -256 = recording stopped, card full. */
	public Object[] getHostInfo() {
		String answer = request("getHostInfo", null);
		if (answer != null) {
			String[] values = answer.trim().split("\\s+");
			try {
				return new Object[] { Integer.parseInt(values[0]), Integer.parseInt(values[1]) };
			} catch (RuntimeException e) {
				Log.e(TAG, "getHostInfo: bad answer " + answer);
			}
		}
		return new Object[] { 0, -1 };
	}

	/** 1 file (USB) mode, 2 preview (UVC), 3 real-time stream. */
	public int getActionIntMode() {
		return requestInt("getActionIntMode", null);
	}

	/** 1 car mode, 2 DV mode. */
	public int getActionCameraMode() {
		return requestInt("getActionCameraMode", null);
	}

	public int openUSB() {
		return requestInt("openUSB", null);
	}

	public int openUVC() {
		return requestInt("openUVC", null);
	}

	public int openION3UVC() {
		return requestInt("openION3UVC", null);
	}

	/** 1 selects the car card, 0 the DV card. */
	public int protocolSelectCard(int card) {
		return requestInt("protocolSelectCard", String.valueOf(card));
	}

	public int sendCameraShot() {
		return requestInt("sendCameraShot", null);
	}

	public int sendVideoStart() {
		return requestInt("sendVideoStart", null);
	}

	public int sendVideoStop() {
		return requestInt("sendVideoStop", null);
	}

	public int getActionFreeCount() {
		return requestInt("getActionFreeCount", null);
	}

	public int startRealtimeStream() {
		return requestInt("startRealtimeStream", null);
	}

	public int setActionSSID(String ssid) {
		return requestInt("setActionSSID", ssid);
	}

	public int setActionPSW(String password) {
		return requestInt("setActionPSW", password);
	}

	public String getActionHostName() {
		return requestString("getActionHostName");
	}

	public String getActionHostVersion() {
		return requestString("getActionHostVersion");
	}

	public String getActionWifiVersion() {
		return requestString("getActionWifiVersion");
	}

	public int getActionSupportSettings(SupportSettingInfo info) {
		return requestFields("getActionSupportSettings", info);
	}

	public int getION3SupportSettings(SupportSettingInfo info) {
		return requestFields("getION3SupportSettings", info);
	}

	public int getActionGetSettings(SettingInfo info) {
		return requestFields("getActionGetSettings", info);
	}

	public int getION3GetSettings(SettingInfo info) {
		return requestFields("getION3GetSettings", info);
	}

	public int getActionSetSettings(SettingInfo info) {
		return requestInt("getActionSetSettings", toLines(info));
	}

	public int getION3SetSettings(SettingInfo info) {
		return requestInt("getION3SetSettings", toLines(info));
	}

	private static int requestInt(String method, String body) {
		String answer = request(method, body);
		if (answer == null) {
			return FAILED;
		}
		try {
			return Integer.parseInt(answer.trim());
		} catch (NumberFormatException e) {
			Log.e(TAG, method + ": bad answer " + answer);
			return FAILED;
		}
	}

	private static String requestString(String method) {
		String answer = request(method, null);
		return answer == null ? "" : answer.trim();
	}

	/** Reads "name=value" lines into the target's String fields of the same names. */
	private static int requestFields(String method, Object target) {
		String answer = request(method, null);
		if (answer == null) {
			return FAILED;
		}
		for (String line : answer.split("\n")) {
			int eq = line.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			try {
				Field field = target.getClass().getDeclaredField(line.substring(0, eq).trim());
				if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					field.set(target, line.substring(eq + 1).trim());
				}
			} catch (NoSuchFieldException e) {
				Log.e(TAG, method + ": unknown setting " + line);
			} catch (IllegalAccessException e) {
				Log.e(TAG, method + ": " + e);
			}
		}
		return 0;
	}

	/** Writes the source's non-null String fields as "name=value" lines. */
	private static String toLines(Object source) {
		StringBuilder sb = new StringBuilder();
		for (Field field : source.getClass().getDeclaredFields()) {
			if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object value = field.get(source);
				if (value != null) {
					sb.append(field.getName()).append('=').append(value).append('\n');
				}
			} catch (IllegalAccessException e) {
				Log.e(TAG, "toLines: " + e);
			}
		}
		return sb.toString();
	}

	/** One request to /jni/<method>; the answer body, or null when it failed. */
	private static String request(String method, String body) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://" + ConnectState.hostName + "/jni/" + method);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, method + ": HTTP " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, method + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
