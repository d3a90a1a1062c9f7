package com.melneto.ion.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;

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
			conn = Utils.openSnapshot();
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
