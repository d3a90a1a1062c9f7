package com.melneto.ion.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melneto.ion.ftp.ConnectState;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the camera's current preview frame. RemoteActivity's stream loop shows each frame in
 * an ImageView; this class is not a View itself.
 */
public class ImageSurfaceView {

	/**
	 * GET /snapshot.jpg decoded as a Bitmap, or null when the camera gives no frame.
	 */
	public Bitmap drawImg() {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			URL url = new URL("http://" + ConnectState.hostName + "/snapshot.jpg");
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(2000);
			conn.setUseCaches(false);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
