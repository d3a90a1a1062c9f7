package com.melneto.ion.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files.
 */
public class PicManager {

	/**
	 * Saves the bitmap to the file, as PNG when the name ends in ".png" and as JPEG otherwise,
	 * creating the parent folder if needed. Returns true when the bitmap was written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = new FileOutputStream(file);
		try {
			boolean saved = bitmap.compress(format, 100, out);
			out.flush();
			return saved;
		} finally {
			out.close();
		}
	}
}
