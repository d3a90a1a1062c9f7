package com.skylight.actionplus;

import android.util.Log;

import com.melneto.ion.ftp.ConnectState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stands in for the live-stream player of the library com.skylight.actionplus (an ffmpeg based
 * player, absent here).
 *
 * requestRealtimeStream() starts a thread that reads http://<ConnectState.hostName>/livestream
 * until stopRealtimeStream(). The camera answers that path, while it streams in real time, with
 * multipart/x-mixed-replace content: each part has a "Content-Length" header and one JPEG frame.
 * Until the camera streams (it answers 404) the thread retries for CONNECT_WAIT_MS. Each frame is
 * drawn on the MySurfaceView's surface when it has a valid one, else only counted.
 * isFfmpegRunning() is 0 before the first frame, 1 while frames come, -1 when the stream could not
 * be opened or ended without stopRealtimeStream().
 */
public class LiveStream {
	private static final String TAG = "LiveStream";
	private static final int CONNECT_WAIT_MS = 5000;
	private static final int RETRY_MS = 200;
	private static final int READ_TIMEOUT = 5000;

	private static volatile int ffmpegStatus = 0;

	private MySurfaceView mSurfaceView;
	private volatile Thread reader;
	private volatile HttpURLConnection connection;
	private int frameCount;

	public LiveStream() {
	}

	public static int isFfmpegRunning() {
		return ffmpegStatus;
	}

	public MySurfaceView getmSurfaceView() {
		return mSurfaceView;
	}

	public void setmSurfaceView(MySurfaceView surfaceView) {
		mSurfaceView = surfaceView;
	}

	public void requestRealtimeStream() {
		stopRealtimeStream();
		ffmpegStatus = 0;
		frameCount = 0;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				readStream();
			}
		}, TAG);
		reader = thread;
		thread.start();
	}

	public void stopRealtimeStream() {
		Thread thread = reader;
		reader = null;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
		if (thread != null) {
			ffmpegStatus = 0;
		}
	}

	private boolean isCurrent() {
		return reader == Thread.currentThread();
	}

	private void readStream() {
		InputStream in = open();
		boolean ended = false;
		if (in != null) {
			try {
				byte[] frame;
				while (isCurrent() && (frame = readFrame(in)) != null) {
					frameCount++;
					ffmpegStatus = 1;
					MySurfaceView view = mSurfaceView;
					if (view != null) {
						view.drawFrame(frame);
					}
				}
				ended = true;
			} catch (IOException e) {
				if (isCurrent()) {
					Log.e(TAG, "stream read: " + e);
				}
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					// already closed by stopRealtimeStream
				}
			}
		}
		Log.e(TAG, "stream over after " + frameCount + " frames" + (ended ? "" : " (error)"));
		if (isCurrent()) {
			reader = null;
			ffmpegStatus = -1;
		}
	}

	/** Opens /livestream, retrying while the camera has not started streaming yet. */
	private InputStream open() {
		long deadline = System.currentTimeMillis() + CONNECT_WAIT_MS;
		while (isCurrent()) {
			try {
				URL url = new URL("http://" + ConnectState.hostName + "/livestream");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(READ_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				connection = conn;
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return conn.getInputStream();
				}
				conn.disconnect();
			} catch (IOException e) {
				Log.e(TAG, "open: " + e);
			}
			if (System.currentTimeMillis() > deadline) {
				return null;
			}
			try {
				Thread.sleep(RETRY_MS);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	/** Reads one part: header lines up to the blank line after Content-Length, then the JPEG. */
	private static byte[] readFrame(InputStream in) throws IOException {
		int length = -1;
		String line;
		while ((line = readLine(in)) != null) {
			if (line.isEmpty()) {
				if (length >= 0) {
					break;
				}
			} else if (line.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(line.substring(15).trim());
			}
		}
		if (line == null) {
			return null;
		}
		byte[] frame = new byte[length];
		int off = 0;
		while (off < length) {
			int n = in.read(frame, off, length - off);
			if (n < 0) {
				return null;
			}
			off += n;
		}
		return frame;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				buf.write(c);
			}
		}
		if (c == -1 && buf.size() == 0) {
			return null;
		}
		return buf.toString("US-ASCII");
	}
}
