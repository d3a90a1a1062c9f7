/*
 * Builds a thumbnail for one entry of ION.carData on a worker thread. run checks the shared
 * ION.stop flag, then download either decodes a local file that already exists or first calls
 * downFile to fetch it over HTTP from ConnectState.hostName. Images are copied byte for byte by
 * writeImageToMobile; videos go through openFile, drawFrame5 and saveMyBitmap. fetchBitmap
 * subsamples, scales, center-crops and rotates the file toward a square of
 * GlobalVariables.width_resolution pixels. The result goes into the shared ION.carBitmaps cache,
 * and size and status flags are written into the entry's map and into ION.carUserData.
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
 * 下载对应的列表
 */
public class CarDownBitmapRunnable extends FFMPEGUtils implements Runnable {
	/**
	 * 标记位置
	 */
	int pos;
	/**
	 * 文件信息
	 */
	HashMap<String, Object> data;

	/**
	 * 构造函数
	 * 
	 * @param position
	 *            标记位置
	 */
	public CarDownBitmapRunnable(final int position) {
		// pos is kept because downFile uses it to index ION.carUserData, which must hold the same
		// entry at that index as ION.carData.
		this.pos = position;
		// The map is fetched once here, and every status flag written later in this class goes
		// into it.
		data = ION.carData.get(position);
	}

	/**
	 * 重写run方法下载和存入SD卡
	 */
	@Override
	public void run() {
		// While ION.stop is set nothing is fetched or decoded, and the entry is only marked as not
		// downloading.
		if (ION.stop) {
			System.out.println("scroll stop");
			data.put("isDowning", false);
		} else {
			download();
		}
	}

	/**
	 * 下载方法，并缓存到SD卡中
	 */
	private void download() {
		String fileName = (String) data.get("title");
		String thumbPath = "/mnt/sdcard/iON/ftptmp/carthumbnail/" + fileName;
		String folderName = data.get("folderName").toString();
		String remoteFilePath = Const.FTP_CAR_FILE_PATH + "/" + folderName
				+ "/" + fileName;
		// This path must match the one built in downFile and writeImageToMobile, because its
		// existence is the only check for whether the file is cached.
		String localFilePath = "/mnt/sdcard/iON/ftptmp/carfile/" + folderName
				+ "/" + fileName;
		File localFile = new File(localFilePath);

		String filetype = (String) data.get("filetype");
		Bitmap b = null;

		// An existing local file is decoded directly with no network access.
		if (localFile.exists()) {
			int degree = 0;
			// A degree stored by an earlier downFile is preferred; otherwise only images have
			// their rotation read from the file, and videos stay at 0.
			if (data.get("degree") != null) {
				degree = Integer.parseInt(data.get("degree").toString());
			} else {
				if (filetype.equals("image")) {
					degree = IonUtil.readPictureDegree(localFilePath);
				}
			}
			b = fetchBitmap(degree, localFilePath);
		} else {
			// After a download the degree comes only from the map, which downFile fills for images
			// but not for videos.
			boolean isRight = downFile(filetype, folderName, fileName, pos);
			if (isRight) {
				int degree = 0;
				if (data.get("degree") != null) {
					degree = Integer.parseInt(data.get("degree").toString());
				}
				b = fetchBitmap(degree, localFilePath);
			}
		}

		// b is null when the download failed or the file could not be decoded, and then neither
		// the cache nor the adapter is touched.
		if (b != null) {
			// Video thumbnails get MyBitmap.videoPlayBitmap composited over the frame.
			if (filetype.equals("video")) {
				Bitmap vbm = MyBitmap.videoPlayBitmap;
				b = MyBitmap.photoSuperposition(b, vbm);
			}

			ION.carBitmaps.put(folderName + "/" + fileName, b);
			// The refresh is posted through the first context's hand, so notifyDataSetChanged runs
			// there rather than on this worker thread; carAdapter is checked for null when the
			// posted task runs, not when it is posted.
			if (ION.contextList.size() > 0) {
				ION.contextList.get(0).hand.post(new Runnable() {
					@Override
					public void run() {
						if (ION.contextList.get(0).carAdapter != null) {
							ION.contextList.get(0).carAdapter
									.notifyDataSetChanged();
						}
					}
				});
			}

		}

	}

	public boolean writeImageToMobile(String strUrl, String folderName,
			String fileName) {
		File file = null;
		file = new File("/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/"
				+ fileName);
		// A missing parent folder is created, but a mkdirs failure is only logged; createNewFile
		// then throws and the method returns false.
		if (!file.exists()) {
			if (!file.getParentFile().isDirectory()) {
				if (!file.getParentFile().mkdirs()) {
					// 创建文件夹失败
					Log.e("", "创建文件夹败========");
				}
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				// 文件创建失败
				return false;
			}
		}

		// 下载图片文件
		HttpURLConnection conn = null;
		InputStream inStream = null;
		FileOutputStream fops = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");

			// Only the connect timeout is set, at 5 seconds.
			conn.setConnectTimeout(5 * 1000);
			inStream = conn.getInputStream();
			fops = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = inStream.read(buffer)) != -1) {
				fops.write(buffer, 0, length);
			}

		} catch (Exception e) {
			// Any failure deletes the partial file, so a later download call does not find it and
			// treat it as a cached copy.
			file.delete();
			return false;
		} finally {

			// Close failures are only printed and do not change the true result.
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

		return true;
	}

	/**
	 * 根据地址下载文件，然后保存到本地
	 * 
	 * @param strUrl
	 *            网络连接地址
	 * @param localFile
	 *            下载的文件保存的本地路径
	 * 
	 * @return 字节数组
	 */
	public static byte[] getImageFromNetByUrl(String strUrl, File localFile) {
		URL url;
		byte[] btImg = null;
		HttpURLConnection conn = null;
		InputStream inStream = null;
		// Every exception is swallowed, so the caller gets null on any failure.
		try {
			url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			inStream = conn.getInputStream();
			btImg = readInputStream(inStream, localFile);

		} catch (Exception e) {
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
	 * 下载到本地
	 * 
	 * @param inStream
	 *            ，输入流
	 * @param localFile
	 *            ，要保存到的本地路径
	 * @return 字节数组
	 * @throws Exception
	 *             ,抛出异常
	 */
	public static byte[] readInputStream(//
			InputStream inStream, //
			File localFile) throws Exception {
		FileOutputStream outStream = null;
		byte[] resource = null;
		try {
			// Opening the stream overwrites any existing localFile.
			outStream = new FileOutputStream(localFile);
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			// The stream is closed here and again in finally; a second close on a FileOutputStream
			// has no further effect.
			outStream.close();
		} catch (Exception e) {
			// Exceptions are rethrown, so the caller decides how to handle them.
			throw e;
		} finally {
			if (outStream != null) {
				outStream.close();
			}
		}

		return resource;
	}

	/**
	 * 下载文件到本地，并记录文件信息
	 * 
	 * @param description
	 *            文件类型
	 * @param folderName
	 *            文件夹名
	 * @param fileName
	 *            文件名
	 * @param pos
	 *            标记位置
	 * @return 下载是否成功
	 */
	private boolean downFile(String description, String folderName,
			String fileName, int pos) {
		// isRight starts true and is set to false on each failure path.
		boolean isRight = true;
		String localFilePath = "/mnt/sdcard/iON/ftptmp/carfile/" + folderName
				+ "/" + fileName;
		String remoteFilePath = Const.FTP_CAR_FILE_PATH + "/" + folderName
				+ "/" + fileName;
		File localFile = new File(localFilePath);
		InputStream input = null;
		HttpURLConnection conn = null;
		OutputStream output = null;
		try {
			if (description.equals("video")) {
				String urlstr = "http://" + ConnectState.hostName + remoteFilePath;
				// As used here, info[0] equal to 1 accepts the video, info[1] is passed to
				// Utils.getLength, and info[2] and info[3] are the frame width and height.
				int[] info = openFile(urlstr);

				if (info[0] == 1) {
					String lengthDate = Utils.getLength(info[1]);
					Bitmap mBitmap = null;
					try {
						// ARGB_8888 uses 4 bytes per pixel, so a 1920×1080 frame needs 8,294,400
						// bytes (about 7.9 MB).
						mBitmap = Bitmap.createBitmap(info[2], info[3],
								Bitmap.Config.ARGB_8888);
						drawFrame5(mBitmap);
						saveMyBitmap(localFile, mBitmap);
					} catch (OutOfMemoryError e) {
						Iterator iteOld = ION.carBitmaps.keySet()
								.iterator();
						while (iteOld.hasNext()) {
							String key = iteOld.next().toString();
							Bitmap value = ION.carBitmaps.get(key);

							if (value != null && !value.isRecycled()) {
								value.recycle();
							}
						}
						ION.carBitmaps.clear();
						mBitmap = Bitmap.createBitmap(info[2], info[3],
								Bitmap.Config.ARGB_8888);
						drawFrame5(mBitmap);
						saveMyBitmap(localFile, mBitmap);
					}
					// Only the saved file is kept; download decodes it again through fetchBitmap.
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
					}
					data.put("length", lengthDate);
					data.put("width", info[2]);
					data.put("height", info[3]);
					// The same values are mirrored into ION.carUserData at pos, which must index
					// the same entry as data.
					ION.carUserData.get(pos).put("length", lengthDate);
					ION.carUserData.get(pos).put("width", info[2]);
					ION.carUserData.get(pos).put("height", info[3]);
					data.put("isthumbnailinited", ION.INIT_SUCCESS);
					
					data.put("isfilevalid", true);
					data.put("isRight", true);
				} else {
					// A video that openFile rejects is flagged as deleted.
					data.put("isdeleted", true);
					isRight = false;
				}
			} else {
				String urlstr = "http://" + ConnectState.hostName + remoteFilePath;
				// Uses the same HTTP URL form as the video path.
				boolean flag = writeImageToMobile(urlstr, folderName, fileName);
				if (flag) {

					// A bounds-only decode reads the size without allocating pixels; a 4000×3000
					// image would otherwise need about 48 MB.
					FileInputStream fis = new FileInputStream(localFile);
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(fis, null, option);
					fis.close();
					int width = option.outWidth;
					int height = option.outHeight;
					data.put("width", width);
					data.put("height", height);
					// isDowning is set to true only on this image path.
					data.put("isDowning", true);
					ION.carUserData.get(pos).put("width", width);
					ION.carUserData.get(pos).put("height", height);
					data.put("isthumbnailinited", ION.INIT_SUCCESS);
					data.put("isfilevalid", true);
					data.put("isRight", true);
					// The degree is stored so that download rotates the thumbnail without reading
					// the file's rotation again.
					int degree = IonUtil.readPictureDegree("/mnt/sdcard/iON/ftptmp/carfile/"
							+ folderName + "/" + fileName);
					data.put("degree", degree);
				} else {
					data.put("isdeleted", true);
					isRight = false;
				}
			}

		} catch (Exception e) {
			// Any Exception marks the file invalid and returns false, but unlike the rejection
			// paths it does not set isdeleted.
			e.printStackTrace();
			System.out.println("下载ftp视频文件前5M异常===========" + fileName);
			data.put("isfilevalid", false);
			isRight = false;
		} finally {
			try {
				if (input != null)
					input.close();

				if (conn != null)
					conn.disconnect();

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("下载http文件异常===========文件名:" + fileName);
			}
		}

		try {
			if (output != null)
				output.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isRight;
	}

	/**
	 * 得到Bitmap
	 * 
	 * @param degree
	 *            旋转角度
	 * @param filePath
	 *            文件路径
	 * @return
	 */
	private Bitmap fetchBitmap(int degree, String filePath) {
		// 文件需要缩放的比例
		Bitmap b = null;
		int inSampleSize;
		int bmpWidth;
		int bmpHeight;
		try {
			// 用来取得图片的宽度和高度
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only fills in outWidth and outHeight, and the sample size is chosen
			// from them.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			options.inJustDecodeBounds = false;

			bmpHeight = options.outHeight;
			bmpWidth = options.outWidth;
			// The sample size is the shorter side divided by width_resolution, using integer
			// division. With width_resolution 300, a 1000×700 image gives 700/300 = 2 and decodes
			// to about 500×350.
			if (bmpWidth < bmpHeight) {
				inSampleSize = bmpWidth / GlobalVariables.width_resolution;
			} else {
				inSampleSize = bmpHeight / GlobalVariables.width_resolution;
			}

			// An image whose shorter side is below width_resolution gives 0, which is raised to 1
			// so it decodes at full size.
			if (inSampleSize <= 0) {
				inSampleSize = 1;
			}

			options.inSampleSize = inSampleSize;
			// 真正的生成Bitmap
			b = BitmapFactory.decodeFile(filePath, options);

			// 图片宽高都大于目标尺寸时，缩放并裁剪为正方形
			if (b != null) {
				bmpWidth = b.getWidth();
				bmpHeight = b.getHeight();
				// When both sides exceed the target, the shorter side is scaled to
				// width_resolution while keeping the aspect ratio. For example, 500×350 becomes
				// 500*300/350 = 428 by 300. OPTIONS_RECYCLE_INPUT recycles the previous bitmap.
				if (bmpWidth > GlobalVariables.width_resolution
						&& bmpHeight > GlobalVariables.width_resolution) {

					if (bmpWidth > bmpHeight) {
						b = ThumbnailUtils
								.extractThumbnail(
										b,
										b.getWidth()
												* GlobalVariables.width_resolution
												/ b.getHeight(),
										GlobalVariables.width_resolution,
										ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					} else {
						b = ThumbnailUtils
								.extractThumbnail(
										b,
										GlobalVariables.width_resolution,
										b.getHeight()
												* GlobalVariables.width_resolution
												/ b.getWidth(),
										ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					}
					// Center crop to a square: for 428×300 the x offset is (428-300)/2 = 64,
					// keeping columns 64 to 363.
					bmpWidth = b.getWidth();
					bmpHeight = b.getHeight();
					if (bmpWidth > bmpHeight) {
						b = Bitmap.createBitmap(b,
								(bmpWidth - GlobalVariables.width_resolution)
										/ 2, 0,
								GlobalVariables.width_resolution,
								GlobalVariables.width_resolution);
					} else {
						b = Bitmap.createBitmap(b, 0,
								(bmpHeight - GlobalVariables.width_resolution)
										/ 2,
								GlobalVariables.width_resolution,
								GlobalVariables.width_resolution);
					}
				} else if (GlobalVariables.density == 3.0) {

					// Reached only when a side is at or below the target and density is exactly
					// 3.0. The bitmap is first enlarged 1.5 times, so 300×250 becomes 450×375,
					// then 360×300, then is cropped at x = 30.
					Matrix matrix2 = new Matrix();
					matrix2.postScale((float) 1.5, (float) 1.5);
					b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
							b.getHeight(), matrix2, true);
					
					
					bmpWidth = b.getWidth();
					bmpHeight = b.getHeight();
					if (bmpWidth > GlobalVariables.width_resolution
							&& bmpHeight > GlobalVariables.width_resolution) {

						if (bmpWidth > bmpHeight) {
							b = ThumbnailUtils
									.extractThumbnail(
											b,
											b.getWidth()
													* GlobalVariables.width_resolution
													/ b.getHeight(),
											GlobalVariables.width_resolution,
											ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						} else {
							b = ThumbnailUtils
									.extractThumbnail(
											b,
											GlobalVariables.width_resolution,
											b.getHeight()
													* GlobalVariables.width_resolution
													/ b.getWidth(),
											ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						}
					}
					
					bmpWidth = b.getWidth();
					bmpHeight = b.getHeight();
					// The crop runs only when both sides reach width_resolution; otherwise the
					// bitmap keeps its scaled size.
					if (bmpWidth < GlobalVariables.width_resolution
							|| bmpHeight < GlobalVariables.width_resolution) {
						// A bitmap still smaller than the target keeps its size.
					} else if (bmpWidth > bmpHeight) {
						b = Bitmap.createBitmap(b,
								(bmpWidth - GlobalVariables.width_resolution)
										/ 2, 0,
								GlobalVariables.width_resolution,
								GlobalVariables.width_resolution);
					} else {
						b = Bitmap.createBitmap(b, 0,
								(bmpHeight - GlobalVariables.width_resolution)
										/ 2,
								GlobalVariables.width_resolution,
								GlobalVariables.width_resolution);
					}
				}
			}

			// Rotation is applied last, after cropping, so the crop is taken on the unrotated
			// image.
			if (degree != 0) {
				if (b != null) {
					Matrix m = new Matrix();
					m.preRotate(degree);
					b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
							b.getHeight(), m, true);
					bmpHeight = b.getHeight();
					bmpWidth = b.getWidth();
				}
			}

		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the whole cache is recycled and cleared, then the same pipeline
			// runs once more. Another OutOfMemoryError here leaves fetchBitmap.
			System.out.println("album view outofmemory=========");
			Iterator ite = ION.carBitmaps.keySet().iterator();
			while (ite.hasNext()) {
				String key = ite.next().toString();

				Bitmap value = ION.carBitmaps.get(key);
				if (value != null && !value.isRecycled()) {
					value.recycle();
				}
			}
			ION.carBitmaps.clear();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			options.inJustDecodeBounds = false;

			bmpHeight = options.outHeight;
			bmpWidth = options.outWidth;
			if (bmpWidth < bmpHeight) {
				inSampleSize = bmpWidth / GlobalVariables.width_resolution;
			} else {
				inSampleSize = bmpHeight / GlobalVariables.width_resolution;
			}

			if (inSampleSize <= 0) {
				inSampleSize = 1;
			}

			options.inSampleSize = inSampleSize;
			// The second pass keeps the same sample size and scaling rules, so a retry yields the
			// same dimensions as the first pass would have.
			b = BitmapFactory.decodeFile(filePath, options);
			if (b != null) {
				bmpWidth = b.getWidth();
				bmpHeight = b.getHeight();
				if (bmpWidth > GlobalVariables.width_resolution
						&& bmpHeight > GlobalVariables.width_resolution) {

					if (bmpWidth > bmpHeight) {
						b = ThumbnailUtils
								.extractThumbnail(
										b,
										b.getWidth()
												* GlobalVariables.width_resolution
												/ b.getHeight(),
										GlobalVariables.width_resolution,
										ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					} else {
						b = ThumbnailUtils
								.extractThumbnail(
										b,
										GlobalVariables.width_resolution,
										b.getHeight()
												* GlobalVariables.width_resolution
												/ b.getWidth(),
										ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					}

					bmpWidth = b.getWidth();
					bmpHeight = b.getHeight();
					if (bmpWidth > bmpHeight) {
						b = Bitmap.createBitmap(b,
								(bmpWidth - GlobalVariables.width_resolution)
										/ 2, 0,
								GlobalVariables.width_resolution,
								GlobalVariables.width_resolution);
					} else {
						b = Bitmap.createBitmap(b, 0,
								(bmpHeight - GlobalVariables.width_resolution)
										/ 2,
								GlobalVariables.width_resolution,
								GlobalVariables.width_resolution);
					}
				} else if (GlobalVariables.density == 3.0) {
					// Same density-3.0 enlargement as in the first pass.
					Matrix matrix2 = new Matrix();
					matrix2.postScale((float) 1.5, (float) 1.5);
					b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
							b.getHeight(), matrix2, true);
					bmpWidth = b.getWidth();
					bmpHeight = b.getHeight();
					
					if (bmpWidth > GlobalVariables.width_resolution
							&& bmpHeight > GlobalVariables.width_resolution) {

						if (bmpWidth > bmpHeight) {
							b = ThumbnailUtils
									.extractThumbnail(
											b,
											b.getWidth()
													* GlobalVariables.width_resolution
													/ b.getHeight(),
											GlobalVariables.width_resolution,
											ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						} else {
							b = ThumbnailUtils
									.extractThumbnail(
											b,
											GlobalVariables.width_resolution,
											b.getHeight()
													* GlobalVariables.width_resolution
													/ b.getWidth(),
											ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						}

					}
					
					
					bmpWidth = b.getWidth();
					bmpHeight = b.getHeight();
					// Same rule as the first pass: no crop while either side is below the target.
					if (bmpWidth < GlobalVariables.width_resolution
							|| bmpHeight < GlobalVariables.width_resolution) {
						// A bitmap still smaller than the target keeps its size.
					} else if (bmpWidth > bmpHeight) {
						b = Bitmap.createBitmap(b,
								(bmpWidth - GlobalVariables.width_resolution)
										/ 2, 0,
								GlobalVariables.width_resolution,
								GlobalVariables.width_resolution);
					} else {
						b = Bitmap.createBitmap(b, 0,
								(bmpHeight - GlobalVariables.width_resolution)
										/ 2,
								GlobalVariables.width_resolution,
								GlobalVariables.width_resolution);
					}

				
					
					
				}
			}

			// Rotation again comes after cropping.
			if (degree != 0) {
				if (b != null) {
					Matrix m = new Matrix();
					m.preRotate(degree);
					b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
							b.getHeight(), m, true);
					bmpHeight = b.getHeight();
					bmpWidth = b.getWidth();
				}
			}
		}

		// Returns null when the file could not be decoded, which download treats as nothing to
		// cache.
		return b;
	}
}
