/*
 * Fetches one media item, picked by position from the shared list ION.mData or ION.carData
 * according to ION.adapterType, stores a local copy and a thumbnail, and writes the results back
 * into that item's map and into ION.userData. For videos, openFile (inherited from FFMPEGUtils)
 * opens the remote stream, drawFrame5 paints a frame into a bitmap, and that bitmap is saved as
 * the local file; other types are streamed to disk over HTTP by writeImageToMobile. Both target
 * paths are checked with isInside before anything is written. Whatever the outcome, download ends
 * by posting a notifyDataSetChanged to the first registered screen's handler. The static helpers
 * getImageFromNetByUrl and readInputStream stream a URL body into a given file.
 */
package com.melneto.ion.ion;

import com.melneto.ion.ftp.ConnectState;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DownBitmap extends FFMPEGUtils {

	String fileName;
	String localThumbnailPath;
	String localFilePath;

	HashMap<String, Object> data;
	/**
	 * Index into the data list selected by ION.adapterType; it is also used to index ION.userData,
	 * so both lists must hold the same item at this position.
	 */
	int pos;

	private File localFile;

	private String remoteFilePath;
	private File thumbnailFile;

	int len;

	int startPos;
	int endPos;

	int recursionCount = 0;
	Bitmap thumbnailBitmap = null;
	int width, height;

	ArrayList<String> waitDownloadList = new ArrayList<String>();
	int i = 0;

	public DownBitmap(int mpos) {
		System.out.println("DownBitmap=== start");
		this.pos = mpos;
	}

	/**
	 * Fills the paths from the selected list first, so the "dv" and "car" branches below must run
	 * before the shared download code uses data, localFile and localThumbnailPath.
	 */
	public void download() {
		// 文件下载地址
		if (ION.adapterType == "dv") {
			data = ION.mData.get(pos);
			fileName = (String) data.get("title");

			localThumbnailPath = "/mnt/sdcard/iON/ftptmp/thumbnail/"
					+ fileName;

			String folderName = data.get("folderName").toString();

			remoteFilePath = Const.FTP_FILE_PATH + "/" + folderName + "/"
					+ fileName;

			// 文件保存地址

			localFilePath = "/mnt/sdcard/iON/ftptmp/file/" + folderName
					+ "/" + fileName;

			System.out.println("postion =====" + pos);
			localFile = new File(localFilePath);
		}

		else if (ION.adapterType == "car") {

			data = ION.carData.get(pos);
			fileName = (String) data.get("title");
			localThumbnailPath = "/mnt/sdcard/iON/ftptmp/carthumbnail/" + fileName;
			
			String folderName = data.get("folderName").toString();
			
			remoteFilePath = Const.FTP_CAR_FILE_PATH + "/" + folderName + "/"
					+ fileName;

			// 文件保存地址

			localFilePath = "/mnt/sdcard/iON/ftptmp/carfile" + "/" +
					folderName + "/" + fileName;

			localFile = new File(localFilePath);
		}

		String folderName = data.get("folderName").toString();

		System.out.println("开始下载============");
		try {

			OutputStream outStream = null;
			HttpURLConnection conn = null;
			InputStream inStream = null;

			try {
				String fileBase = ION.adapterType == "car" ? "/mnt/sdcard/iON/ftptmp/carfile"
						: "/mnt/sdcard/iON/ftptmp/file";
				String thumbnailBase = ION.adapterType == "car" ? "/mnt/sdcard/iON/ftptmp/carthumbnail"
						: "/mnt/sdcard/iON/ftptmp/thumbnail";
				// Both the file and the thumbnail must resolve under their base directory; a
				// folderName such as "../x" resolves outside it and aborts here before anything is
				// written.
				if (!isInside(new File(fileBase), localFile)
						|| !isInside(new File(thumbnailBase), new File(localThumbnailPath))) {
					throw new IOException("Invalid file path: " + folderName + "/" + fileName);
				}

				String filetype = (String) data.get("filetype");
				if (filetype.equals("video")) {
					System.out.println("111111111");

					// From the checks and uses below: re[0] equal to 1 means the stream opened,
					// re[1] is passed to Utils.getLength for the length text, and re[2] and re[3]
					// are the frame width and height.
					int re[] = openFile("http://" + ConnectState.hostName + remoteFilePath);

					if (re[0] == 1) {

						System.out.println("22222222");

						String lengthDate = Utils.getLength(re[1]);
						Bitmap bitmap;

						try {
							// 设置bitmap内存空间

							bitmap = Bitmap.createBitmap(re[2], re[3],
									Bitmap.Config.ARGB_8888);


							System.out.println("3333333333");
							drawFrame5(bitmap);
							System.out.println("4444444444");

							saveMyBitmap(localFile, bitmap);

						}

						catch (OutOfMemoryError oe) {
							// On memory exhaustion, every cached list thumbnail is recycled except
							// the shared loading and video placeholders, which stay in use
							// elsewhere; the map is cleared so no recycled bitmap remains
							// reachable, then the frame is rebuilt once.
							System.out.println("OutOfMemoryError");
							Iterator<String> keys = ION.bitmaps.keySet().iterator();
							while (keys.hasNext()) {
								String folder = keys.next();
								Bitmap bm = ION.bitmaps.get(folder);
								if (bm != null && !bm.isRecycled() && bm != MyBitmap.loadingBitmap && bm != MyBitmap.videoBitmap) {
									bm.recycle();
								}
							}
							ION.bitmaps.clear();

							bitmap = Bitmap.createBitmap(re[2], re[3],
									Bitmap.Config.ARGB_8888);

							drawFrame5(bitmap);

							saveMyBitmap(localFile, bitmap);
						}

						// 释放bitmap

						bitmap.recycle();

						// Stored in both the item map and ION.userData so each view of the list
						// sees the same length and size.
						data.put("length", lengthDate);

						data.put("width", re[2]);
						data.put("height", re[3]);
						ION.userData.get(pos).put("length", lengthDate);
						ION.userData.get(pos).put("width", re[2]);
						ION.userData.get(pos).put("height", re[3]);

						if (localFile.exists()) {
							System.out.println("存在");
						}
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(localFile);

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Reading bounds only parses the saved file's header without allocating
						// pixel memory.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(fis, null, options);
						if (fis != null) {
							fis.close();
						}

						File thumbnailFile = new File(localThumbnailPath);

						// Builds a thumbnail at the screen resolution in RGB_565, which uses two
						// bytes per pixel instead of four, and saves it to the thumbnail path.
						thumbnailBitmap = MyBitmap.createThumbnailAndSave(
								localFile, thumbnailFile,
								GlobalVariables.width_resolution,
								GlobalVariables.height_resolution,
								Bitmap.Config.RGB_565);

						if (ION.adapterType == "car") {

							// Cache key is folder plus name; folderName "a" and fileName "b.jpg"
							// give "a/b.jpg".
							ION.carBitmaps.put(folderName + "/" + fileName,
									thumbnailBitmap);

						} else {
							ION.bitmaps.put(folderName + "/" + fileName,
									thumbnailBitmap);
						}

						// Set only after the thumbnail is cached, so the adapter finds a bitmap
						// once it sees this flag.
						data.put("isthumbnailinited", ION.INIT_SUCCESS);

						data.put("isfilevalid", true);
						data.put("isRight", true);

					} else {
						// When the stream cannot be opened, the item is flagged as deleted instead
						// of invalid.
						data.put("isdeleted", true);
					}
				} else {

					if (writeImageToMobile("http://" + ConnectState.hostName
							+ remoteFilePath, folderName, fileName)) {

						FileInputStream fis = new FileInputStream(localFile);

						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;

						BitmapFactory.decodeStream(fis, null, options);
						fis.close();

						// Dimensions come from the header decode alone, so a large image never has
						// to be loaded in full.
						width = options.outWidth;
						height = options.outHeight;

						data.put("width", width);
						data.put("height", height);
						data.put("isDowning", true);

						ION.userData.get(pos).put("width", width);
						ION.userData.get(pos).put("height", height);

						File thumbnailFile = new File(localThumbnailPath);

						thumbnailBitmap = MyBitmap.createThumbnailAndSave(
								localFile, thumbnailFile,
								GlobalVariables.width_resolution,
								GlobalVariables.height_resolution,
								Bitmap.Config.RGB_565);

						if (ION.adapterType == "car") {

							ION.carBitmaps.put(folderName + "/" + fileName,
									thumbnailBitmap);

						} else {

							ION.bitmaps.put(folderName + "/" + fileName,
									thumbnailBitmap);
						}

						data.put("isthumbnailinited", ION.INIT_SUCCESS);

						data.put("isfilevalid", true);
						data.put("isRight", true);

					} else {
						data.put("isdeleted", true);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();

				System.out
						.println("下载ftp视频文件前5M异常===========" + fileName);

				// Any failure after the path setup leaves the item invalid and not downloading.
				data.put("isfilevalid", false);

				data.put("isDowning", false);

			}

			finally {
				if (outStream != null) {
					outStream.close();
				}

				if (inStream != null) {
					inStream.close();
				}
				if (conn != null) {
					conn.disconnect();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();

			System.out.println("下载http文件异常===========文件名:" + fileName);

		}
		if (ION.adapterType == "car") {
			System.out.println(" Const.ADAPTER_CAR");
			
			if (Const.protectedFlag) {

				// With the protected flag set, the refresh goes to the first protected screen; the
				// size check inside run happens later, on the handler's thread.
				ION.protectedContextList.get(0).hand.post(new Runnable() {

					@Override
					public void run() {

						if (ION.protectedContextList.size() > 0) {
							ION.protectedContextList.get(0).carAdapter
							.notifyDataSetChanged();
						}

					}

				});
				
			} else {

				ION.contextList.get(0).hand.post(new Runnable() {

					@Override
					public void run() {

						if (ION.contextList.size() > 0) {
							ION.contextList.get(0).carAdapter
							.notifyDataSetChanged();
						}

					}
									
				});
			}
				


		} else {
			System.out.println("=========================");

			// A refresh is posted even when the download failed, so the list redraws with whatever
			// flags were set above.
			ION.contextList.get(0).hand.post(new Runnable() {

				@Override
				public void run() {
					ION.contextList.get(0).remoteAdapter.notifyDataSetChanged();
				}
			});
		}
	}


	/*
	 * 根据地址下载文件
	 */
	public static boolean writeImageToMobile(String strUrl, String folderName,
			String fileName) {
		FileOutputStream fops = null;
		InputStream inStream = null;
		HttpURLConnection conn = null;
		File file;
		File baseDir;
		// Rebuilds the same target path that download computes, so the bytes land exactly where
		// download later reads localFile.
		if(ION.adapterType == "car"){
			baseDir = new File("/mnt/sdcard/iON/ftptmp/carfile");
			file= new File("/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/" + fileName);
		}else{
			baseDir = new File("/mnt/sdcard/iON/ftptmp/file");
			file= new File("/mnt/sdcard/iON/ftptmp/file/" + folderName + "/" + fileName);
		}

		try {
			if (!isInside(baseDir, file)) {
				return false;
			}
		} catch (IOException e) {
			return false;
		}


		if (!file.exists()) {

			// A failed mkdirs is only logged; createNewFile then throws because the parent is
			// missing, and that path returns false.
			if (!file.getParentFile().isDirectory()
					&& !file.getParentFile().mkdirs()) {
				Log.e("", "创建文件夹败========");
			}
			try {
				file.createNewFile();
			} catch (java.io.IOException e) {
				return false;
			}
		}
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Connect and read timeouts are both 5000 ms, so a stalled server ends in the catch
			// below instead of blocking.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			inStream = conn.getInputStream();

			fops = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inStream.read(buffer)) != -1) {
				fops.write(buffer, 0, len);
			}

		} catch (Exception e) {
			// Removes the partial file so a half-written file is not later decoded as a valid
			// image.
			file.delete();
			return false;

		} finally {
			if (fops != null) {

				try {
					fops.flush();
					fops.close();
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

		// True is returned once the body has been copied; errors while closing in the finally are
		// only printed.
		return true;

	}

	/*
	 * 判断文件是否位于指定目录内
	 */
	private static boolean isInside(File base, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links, and the trailing separator stops a
		// sibling such as ".../filex" from matching base ".../file"; the base directory itself
		// also fails this test.
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/*
	 * 通过地址下载文件
	 */
	public static byte[] getImageFromNetByUrl(String strUrl, File localFile) {
		InputStream inStream = null;
		HttpURLConnection conn = null;
		byte[] btImg = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Only a connect timeout is set here, so a slow body read has no time limit.
			conn.setConnectTimeout(5 * 1000);
			inStream = conn.getInputStream();// 通过输入流获取图片数据

			// Any exception from the connection or the copy is printed, and btImg stays at its
			// initial value.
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

	/*
	 * 将输入流写入文件，返回值始终为null
	 */
	public static byte[] readInputStream(InputStream inStream, File localFile)
			throws Exception {

		// A read or write error removes the partial file and is rethrown to the caller.
		byte[] buffer = null;
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(localFile);

			byte[] temp = new byte[1024];
			int len;
			while ((len = inStream.read(temp)) != -1) {
				outStream.write(temp, 0, len);
			}
			// Closing inside the try sends a close failure to the catch, so the partial file is
			// deleted in that case too; the later closes have no further effect on a stream that
			// is already closed.
			outStream.close();
		} catch (Exception e) {

			if (outStream != null) {
				outStream.close();
			}
			localFile.delete();
			throw e;

		} finally {

			if (outStream != null) {
				outStream.close();
			}

		}

		return buffer;
	}

}
