package com.melneto.ion.ion;

import android.graphics.Bitmap;
import android.util.Log;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Video frames for thumbnails and previews, decoded with jcodec (MP4/MOV H.264). A subclass calls
 * openFile(path or http:// URL) and then drawFrame5(bitmap) with a bitmap of the reported size.
 */
public class FFMPEGUtils {
	private static final String TAG = "FFMPEGUtils";
	/** The frame drawFrame5 draws (the 6th, index 5), or the last one of a shorter video. */
	private static final int FRAME = 5;
	/**
	 * The frame of the video the calling thread opened last. Per thread, because the thumbnail
	 * pools open videos in parallel, each one calling openFile then drawFrame5.
	 */
	private static final ThreadLocal<Picture> openedFrame = new ThreadLocal<Picture>();

	/**
	 * Opens a video file (a path, or an http:// URL, which is downloaded to a temp file first)
	 * and decodes its frame.
	 * 
	 * @return {1, duration in ms, width, height} on success; {-1, 0, 0, 0} when the video cannot be
	 *         read or decoded
	 */
	public static int[] openFile(String path) {
		openedFrame.remove();
		File file = null;
		boolean downloaded = false;
		SeekableByteChannel channel = null;
		try {
			if (path.startsWith("http://")) {
				file = download(path);
				downloaded = true;
			} else {
				file = new File(path);
			}
			channel = NIOUtils.readableChannel(file);
			FrameGrab grab = FrameGrab.createFrameGrab(channel);
			DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
			int frame = Math.min(FRAME, meta.getTotalFrames() - 1);
			if (frame > 0) {
				grab.seekToFramePrecise(frame);
			}
			Picture picture = grab.getNativeFrame();
			if (picture == null) {
				Log.e(TAG, "no video frame in " + path);
				return new int[] { -1, 0, 0, 0 };
			}
			openedFrame.set(picture);
			int duration = (int) Math.round(meta.getTotalDuration() * 1000);
			return new int[] { 1, duration, picture.getCroppedWidth(), picture.getCroppedHeight() };
		} catch (Exception e) {
			// IOException, jcodec's JCodecException, or a decoder failure on an unsupported stream
			Log.e(TAG, "openFile " + path + " failed: " + e);
			return new int[] { -1, 0, 0, 0 };
		} finally {
			NIOUtils.closeQuietly(channel);
			if (downloaded && file != null) {
				file.delete();
			}
		}
	}

	/**
	 * Draws the frame of the video opened last (openFile) into the bitmap, from its top left
	 * corner; a bitmap of the size openFile reported receives the whole frame.
	 */
	public static void drawFrame5(Bitmap bitmap) {
		Picture picture = openedFrame.get();
		if (picture == null) {
			Log.e(TAG, "drawFrame5: no video opened");
			return;
		}
		Picture rgb = picture;
		if (picture.getColor() != ColorSpace.RGB) {
			Transform transform = ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB);
			if (transform == null) {
				Log.e(TAG, "drawFrame5: no conversion from " + picture.getColor());
				return;
			}
			rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
			transform.transform(picture, rgb);
		}
		// RGB samples are stored interleaved, as signed bytes (value - 128).
		byte[] data = rgb.getPlaneData(0);
		int stride = rgb.getWidth() * 3;
		int width = Math.min(bitmap.getWidth(), picture.getCroppedWidth());
		int height = Math.min(bitmap.getHeight(), picture.getCroppedHeight());
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			int i = (picture.getStartY() + y) * stride + picture.getStartX() * 3;
			for (int x = 0; x < width; x++, i += 3) {
				int r = data[i] + 128;
				int g = data[i + 1] + 128;
				int b = data[i + 2] + 128;
				row[x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
			bitmap.setPixels(row, 0, width, 0, y, width, 1);
		}
	}

	/**
	 * Saves the bitmap as a JPEG file.
	 */
	public static void saveMyBitmap(File file, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "saveMyBitmap " + file + " failed: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Downloads a video served over HTTP (the camera's media) into a temp file.
	 */
	private static File download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		InputStream in = null;
		OutputStream out = null;
		File file = File.createTempFile("video", ".tmp");
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return file;
		} catch (IOException e) {
			file.delete();
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			conn.disconnect();
		}
	}
}
