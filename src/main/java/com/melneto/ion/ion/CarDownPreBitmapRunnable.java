/*
 * Builds preview thumbnails for the entries of ION.carData and publishes them to the shared cache
 * ION.preCarImageBitmaps under the key "folderName/fileName". If the local copy under
 * /mnt/sdcard/iON/ftptmp/carfile already exists, it is decoded directly. Otherwise downFile
 * fetches it from ConnectState.hostName over HTTP: images are downloaded whole, while a video gets
 * one frame, made by the inherited openFile and drawFrame5, saved as an image file. Sizes,
 * rotation and status flags are written into the row map and into ION.carUserData at the same
 * position. After caching, the first registered preview context is asked to refresh its adapter,
 * and on OutOfMemoryError the code recycles and clears the cache before retrying.
 */
package com.melneto.ion.ion;

import com.melneto.ion.ftp.ConnectState;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Each instance handles one row, and run starts the work once the constructor has captured that
 * row.
 */
public class CarDownPreBitmapRunnable extends FFMPEGUtils implements Runnable {
	/**
	 * This is the same map object held in ION.carData, so flags put here are visible to every
	 * other holder of that list.
	 */
	HashMap<String, Object> data;
	String filePath;
	int pos;

	/**
	 * pos must be a valid index into ION.carData, and downFile later uses it to index
	 * ION.carUserData as well.
	 */
	public CarDownPreBitmapRunnable(int pos, String filePath) {
		this.data = ION.carData.get(pos);
		this.pos = pos;

		this.filePath = filePath;
	}

	/**
	 * When ION.preStop is set, the row's isDowning flag is cleared and nothing is decoded or
	 * downloaded.
	 */
	public void run() {
		if (ION.preStop) {
			data.put("isDowning", false);
			return;
		}
		download();
	}

	private void download() {
		String fileName = (String) data.get("title");
		String folderName = data.get("folderName").toString();
		// Both title and folderName come from the row, so the resolved path is checked against the
		// base directory before any file access.
		String localFilePath = "/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/" + fileName;
		File localFile = new File(localFilePath);
		if (!isInCarFileDir(localFile)) {
			return;
		}
		String type = (String) data.get("filetype");

		Bitmap bitmap = null;
		try {
			// A cached copy uses the stored "degree" when present, otherwise reads the rotation
			// from the image file itself; videos default to 0.
			if (localFile.exists()) {
				int degree = 0;
				if (data.get("degree") != null) {
					degree = Integer.parseInt(data.get("degree").toString());
				} else if (type.equals("image")) {
					degree = IonUtil.readPictureDegree(localFilePath);
				}
				bitmap = fetchBitmap(degree, localFilePath);
			} else {
				// For images, downFile stores "degree" into data, so the rotation is picked up
				// here right after a fresh download.
				boolean flag = downFile(type, folderName, fileName, pos);
				if (flag) {
					int degree = 0;
					if (data.get("degree") != null) {
						degree = Integer
								.parseInt(data.get("degree").toString());
					}
					bitmap = fetchBitmap(degree, localFilePath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			Bitmap preImage = null;
			try {
				// The thumbnail height keeps the aspect ratio with integer division: for a width
				// of 480 and a 960x540 bitmap, the height is 480*540/960 = 270.
				preImage = ThumbnailUtils
						.extractThumbnail(
								bitmap,
								GlobalVariables.width,
								GlobalVariables.width * bitmap.getHeight()
										/ bitmap.getWidth(),
								ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				// The source is recycled only when the thumbnail is a distinct object that has not
				// already been recycled.
				if (bitmap != null && bitmap != preImage && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
				// Video previews get the play icon drawn over them, which marks them apart from
				// stills in the list.
				if (preImage != null && type.equals("video")) {
					preImage = MyBitmap.photoSuperposition(preImage,
							MyBitmap.videoPlayBitmap);
				}
			} catch (OutOfMemoryError e) {
				// On out-of-memory, every cached preview except this file's own key is recycled.
				// The cache is then emptied and the thumbnail is built once more while its source
				// bitmap is still available. A second
				// OutOfMemoryError is not caught here.
				Iterator iter = ION.preCarImageBitmaps.keySet()
						.iterator();
				while (iter.hasNext()) {
					String key1 = iter.next().toString();
					String key2 = folderName + "/" + fileName;
					if (!key1.equals(key2)) {
						Bitmap temp = ION.preCarImageBitmaps.get(key1);
						if (temp != null && !temp.isRecycled()) {
							temp.recycle();
						}
					}
				}
				ION.preCarImageBitmaps.clear();
				if (bitmap != null && !bitmap.isRecycled()) {
					preImage = ThumbnailUtils
							.extractThumbnail(
									bitmap,
									GlobalVariables.width,
									GlobalVariables.width * bitmap.getHeight()
											/ bitmap.getWidth(),
									ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					if (bitmap != preImage && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				if (preImage != null && type.equals("video")) {
					preImage = MyBitmap.photoSuperposition(preImage,
							MyBitmap.videoPlayBitmap);
				}
			}
			// The key format matches the one spared during out-of-memory cleanup. If the retry
			// could not run, the value stored here is null.
			ION.preCarImageBitmaps.put(folderName + "/" + fileName, preImage);
			// Only the first registered context is notified, and the refresh is posted through its
			// hand field rather than run on this worker thread.
			if (ION.preContextList.size() > 0) {
				ION.preContextList.get(0).hand.post(new Runnable() {
					public void run() {
						// The list is read again when the posted task runs, so the context it
						// finds is whichever is first at that moment.
						if (ION.preContextList.get(0).adapter != null) {
							ION.preContextList.get(0).adapter
									.notifyDataSetChanged();
						}
					}
				});
			}
		} else {
			System.out.println("ION.preImageBitmaps====null");
		}

	}

	/**
	 * The result is the larger of the width and height ratios, lowered by one whenever a dimension
	 * would fall below target. Example: 4000x3000 with target 480 gives 8, then 7 because 3000/8 =
	 * 375 < 480. An image smaller than target on both sides, or one with failed bounds (-1),
	 * returns 1.
	 */
	private int computeSampleSize(BitmapFactory.Options options, int target) {
		int w = options.outWidth;
		int h = options.outHeight;
		int candidateW = w / target;
		int candidateH = h / target;
		int candidate = Math.max(candidateW, candidateH);

		if (candidate == 0) {
			return 1;
		}

		if (candidate > 1) {
			if ((w > target) && (w / candidate) < target) {
				candidate -= 1;
			}
		}
		if (candidate > 1) {
			if ((h > target) && (h / candidate) < target) {
				candidate -= 1;
			}
		}
		return candidate;
	}

	/**
	 * Returns true only when a usable local file was written and the row's metadata was filled in.
	 * On failure it sets isdeleted or isfilevalid to false.
	 */
	private boolean downFile(String type, String folderName, String fileName,
			int pos) {
		boolean flag = true;
		String localFilePath = "/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/" + fileName;
		String remoteFilePath = Const.FTP_CAR_FILE_PATH + "/" + folderName
				+ "/" + fileName;
		File localFile = new File(localFilePath);
		if (!isInCarFileDir(localFile)) {
			data.put("isfilevalid", false);
			return false;
		}
		int[] rtn;
		InputStream input = null;
		OutputStream outSt = null;
		HttpURLConnection conn = null;
		Bitmap mBitmap;
		try {
			if (type.equals("video")) {
				// rtn[0] == 1 means the video opened. rtn[1] is formatted by Utils.getLength, and
				// rtn[2] and rtn[3] give the frame's width and height.
				rtn = openFile("http://" + ConnectState.hostName + remoteFilePath);
				if (rtn[0] == 1) {
					String lengthDate = Utils.getLength(rtn[1]);
					try {
						mBitmap = Bitmap.createBitmap(rtn[2], rtn[3],
								Bitmap.Config.ARGB_8888);
						// The saved frame makes the local "video" file an image, which is why
						// download later decodes the same path with BitmapFactory.
						drawFrame5(mBitmap);
						saveMyBitmap(localFile, mBitmap);
					} catch (OutOfMemoryError e) {
						Iterator iter = ION.preCarImageBitmaps
								.keySet().iterator();
						while (iter.hasNext()) {
							String key1 = iter.next().toString();
							Bitmap temp = ION.preCarImageBitmaps.get(key1);
							if (temp != null && !temp.isRecycled()) {
								temp.recycle();
							}
						}
						ION.preCarImageBitmaps.clear();
						mBitmap = Bitmap.createBitmap(rtn[2], rtn[3],
								Bitmap.Config.ARGB_8888);
						drawFrame5(mBitmap);
						saveMyBitmap(localFile, mBitmap);
					}
					// The frame bitmap is freed once saved; only its size and the formatted length
					// are kept in both row maps.
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
					}
					data.put("length", lengthDate);
					data.put("width", rtn[2]);
					data.put("height", rtn[3]);
					ION.carUserData.get(pos).put("length", lengthDate);
					ION.carUserData.get(pos).put("width", rtn[2]);
					ION.carUserData.get(pos).put("height", rtn[3]);
					data.put("isthumbnailinited", ION.INIT_SUCCESS);
					data.put("isfilevalid", true);
					data.put("isRight", true);
				} else {
					// An open status other than 1 marks the row deleted and returns false, so
					// download builds no preview.
					data.put("isdeleted", true);
					flag = false;
				}
			} else {
				boolean isValid = writeImageToMobile("http://" + ConnectState.hostName
						+ remoteFilePath, folderName, fileName);
				if (isValid) {
					FileInputStream in = new FileInputStream(localFile);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A bounds-only decode fills outWidth and outHeight without allocating pixels.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(in, null, opts);
					in.close();
					int width = opts.outWidth;
					int height = opts.outHeight;
					data.put("width", width);
					data.put("height", height);
					data.put("isDowning", true);
					ION.carUserData.get(pos).put("width", width);
					ION.carUserData.get(pos).put("height", height);
					data.put("isthumbnailinited", ION.INIT_SUCCESS);
					data.put("isfilevalid", true);
					data.put("isRight", true);
					// The rotation is stored so that download can apply it without reading the
					// file again.
					int degree = IonUtil
							.readPictureDegree("/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/"
									+ fileName);
					data.put("degree", degree);
				} else {
					data.put("isdeleted", true);
					flag = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out
					.println("下载ftp视频文件前5M异常===========" + fileName);
			data.put("isfilevalid", false);
			flag = false;
		} finally {
			try {
				if (outSt != null) {
					outSt.close();
				}
				if (input != null) {
					input.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("下载http文件异常===========文件名:" + fileName);
			}
		}
		return flag;
	}

	/**
	 * Creates the parent directories and an empty file if needed, then copies the GET response
	 * body into it in 1024-byte chunks. Any failure deletes the file, so a partial download never
	 * passes the exists check in download.
	 */
	public boolean writeImageToMobile(String strUrl, String folderName,
			String fileName) {
		File file = new File("/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/" + fileName);
		if (!isInCarFileDir(file)) {
			return false;
		}
		if (!file.exists()) {
			if (!file.getParentFile().isDirectory()) {
				if (!file.getParentFile().mkdirs()) {
					// A failed mkdirs is only logged; createNewFile then throws and the method
					// returns false.
					Log.e("", "创建文件夹败========");
				}
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				return false;
			}
		}
		URL url;
		HttpURLConnection conn = null;

		InputStream inStream = null;
		FileOutputStream fileOut = null;
		try {
			url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");

			conn.setConnectTimeout(5 * 1000);

			inStream = conn.getInputStream();

			fileOut = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				fileOut.write(buffer, 0, len);
			}
			// The finally block still flushes and closes the streams and disconnects after this
			// return.
			return true;
		} catch (Exception e) {
			file.delete();
			return false;
		} finally {
			if (fileOut != null) {
				try {
					fileOut.flush();
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Performs the same GET with a 5-second connect timeout and writes the body to localFile
	 * through readInputStream; exceptions are printed and swallowed.
	 */
	public static byte[] getImageFromNetByUrl(String strUrl, File localFile) {
		URL url;
		byte[] btImg = null;
		HttpURLConnection conn = null;

		InputStream inStream = null;
		try {
			url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");

			conn.setConnectTimeout(5 * 1000);

			inStream = conn.getInputStream();

			btImg = readInputStream(inStream, localFile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return btImg;
	}

	/**
	 * Copies the stream to localFile in 1024-byte chunks, closing the output stream before
	 * rethrowing any failure.
	 */
	public static byte[] readInputStream(InputStream inStream, File localFile)
			throws Exception {
		FileOutputStream outStream = null;
		byte[] resource = null;
		try {
			outStream = new FileOutputStream(localFile);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			if (outStream != null) {
				outStream.close();
			}
		} catch (Exception e) {
			if (outStream != null) {
				outStream.close();
			}
			throw e;
		} finally {
			if (outStream != null) {
				outStream.close();
			}
		}
		return resource;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
	 * keeps a sibling such as "carfile2" from matching, and it also makes the base directory
	 * itself fail. An IOException counts as outside.
	 */
	private static boolean isInCarFileDir(File file) {
		try {
			String base = new File("/mnt/sdcard/iON/ftptmp/carfile")
					.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Decodes in two passes on one descriptor: first bounds only, then with a sample size of at
	 * least 2. Example: 400x300 with a target of 480 gives 1, which is raised to 2, so the image
	 * decodes at 200x150. A nonzero degree rotates the result into a new bitmap, and a missing
	 * file or failed decode returns null.
	 */
	private Bitmap fetchBitmap(int degree, String filePath) {
		BitmapFactory.Options opts;
		FileInputStream fs = null;
		File file = new File(filePath);
		Bitmap bitmap = null;
		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fs != null) {
			try {
				FileDescriptor fd = fs.getFD();
				opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				opts.inSampleSize = 1;
				BitmapFactory.decodeFileDescriptor(fd, null, opts);
				opts.inJustDecodeBounds = false;
				int sample = computeSampleSize(opts, GlobalVariables.width);
				if (sample == 1) {
					sample = 2;
				}
				opts.inSampleSize = sample;
				opts.inDither = false;
				bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
				if (degree != 0 && bitmap != null) {
					Matrix matrix = new Matrix();
					matrix.preRotate(degree);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				Iterator iter = ION.preCarImageBitmaps.keySet()
						.iterator();
				while (iter.hasNext()) {
					String key = iter.next().toString();
					Bitmap temp = ION.preCarImageBitmaps.get(key);
					if (temp != null && !temp.isRecycled()) {
						temp.recycle();
					}
				}
				ION.preCarImageBitmaps.clear();
				try {
					FileDescriptor fd = fs.getFD();
					opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					opts.inSampleSize = 1;
					BitmapFactory.decodeFileDescriptor(fd, null, opts);
					opts.inJustDecodeBounds = false;
					int sample = computeSampleSize(opts, GlobalVariables.width);
					if (sample == 1) {
						sample = 2;
					}
					opts.inSampleSize = sample;
					opts.inDither = false;
					bitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
					if (degree != 0 && bitmap != null) {
						Matrix matrix = new Matrix();
						matrix.preRotate(degree);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (OutOfMemoryError e1) {
					e1.printStackTrace();
				}
			} finally {
				try {
					// The input stream is closed after either attempt, and this runs only when
					// opening the file succeeded.
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
