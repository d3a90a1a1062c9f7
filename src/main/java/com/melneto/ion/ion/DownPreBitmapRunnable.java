/*
 * Builds preview thumbnails for one entry of ION.mData on a worker thread and caches them in
 * ION.preImageBitmaps under the key "folderName/title". run skips the work when ION.preStop is set
 * or the key is already cached. Otherwise download decodes the local copy under the ftptmp base
 * folder, first fetching it through downFile when it is absent. For images, downFile streams the
 * file over HTTP with writeImageToMobile; for videos, it grabs a frame with the inherited openFile
 * and drawFrame5 and saves it. The decoded bitmap is scaled to GlobalVariables.width, gets a play
 * overlay for videos, is cached, and the first registered preview screen's adapter is refreshed
 * through its handler.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

public class DownPreBitmapRunnable extends FFMPEGUtils implements Runnable {

	/**
	 * Shared map of the entry at pos, so status keys written here are visible to every holder of
	 * that ION.mData entry.
	 */
	HashMap<String, Object> data;
	int pos;
	/**
	 * The entry map is captured once at construction, so later changes to ION.mData do not change
	 * which map this task fills.
	 */
	public DownPreBitmapRunnable(int position,String url) {
		
		System.out.println("DownPreBitmapRunnable=== start");
		data = ION.mData.get(position);
		pos = position;
	}
	
	@Override
	public void run() {
		// Clears the isDowning flag before bailing out when previews are stopped.
		if (ION.preStop) {
			data.put("isDowning", false);
			return;
		}
    	String fileName = (String) data.get("title");
		String folderName =  data.get("folderName").toString();
		// A cached null also reads as missing, so an entry whose earlier attempt stored null is
		// attempted again on the next run.
		if (ION.preImageBitmaps.get(folderName+"/"+fileName) == null) {
			download();
		}
	}
	
	private void download() {
		String fileName = (String) data.get("title");
		String folderName =  data.get("folderName").toString();
		String localFilePath = "/mnt/sdcard/iON/ftptmp/file/"+folderName+"/"+fileName;
		File localFile = new File(localFilePath);
		String type = (String) data.get("filetype");
		Bitmap bitmap = null;
		try {
			// Rejects names whose canonical path leaves the base folder, such as a title
			// containing "../"; the IOException lands in the catch below and leaves bitmap null.
			if (!isInsideLocalBase(localFile)) {
				throw new IOException("Path outside local folder: " + localFilePath);
			}
			if (localFile.exists()) {
				int degree = 0;
				// A stored degree wins, image files without one have their EXIF rotation read, and
				// videos stay at 0.
				if (data.get("degree") != null) {
					degree = Integer.parseInt(data.get("degree").toString());
				}else if (type.equals("image")) {
					degree = IonUtil.readPictureDegree(localFilePath);
				}
				bitmap = fetchBitmap(degree, localFilePath);
			}else {
				/**
				 * 文件不存在则先网络获取图片
				 */
				boolean flag = downFile(type,folderName,fileName, pos);
				// For images, downFile has already stored the degree in data, so it is read back
				// here instead of from the file.
				if (flag) {
					int degree = 0;
					if (data.get("degree") != null) {
						degree = Integer.parseInt(data.get("degree").toString());
					}
					bitmap =fetchBitmap(degree, localFilePath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	if (bitmap != null) {
    		Bitmap preImage = null;
			try {
				// The target height keeps the aspect ratio: a 4000x3000 source with width 720
				// gives 720*3000/4000 = 540; OPTIONS_RECYCLE_INPUT lets the utility recycle the
				// source itself.
				preImage  = ThumbnailUtils.extractThumbnail(bitmap,GlobalVariables.width,GlobalVariables.width*bitmap.getHeight()/bitmap.getWidth(),ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				// The source is recycled only if a different bitmap came back and the utility has
				// not already recycled it.
				if (bitmap != null && bitmap != preImage && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
				if (preImage != null && type.equals("video")) {
					preImage = MyBitmap.photoSuperposition(preImage, MyBitmap.videoPlayBitmap);
				}
			} catch (java.lang.OutOfMemoryError e) {
				// Recycles every cached preview except the current key's, clears the map, then
				// retries the thumbnail once; a second OutOfMemoryError is not caught here.
				Iterator iter = ION.preImageBitmaps.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					if (!key.equals(folderName+"/"+fileName)) {
						Bitmap bmdd = ION.preImageBitmaps.get(key);
							if (bmdd != null && !bmdd.isRecycled()) {
								bmdd.recycle();
							}
						}
				}
				ION.preImageBitmaps.clear();
				if (bitmap != null && !bitmap.isRecycled()) {
					preImage  = ThumbnailUtils.extractThumbnail(bitmap,GlobalVariables.width,GlobalVariables.width*bitmap.getHeight()/bitmap.getWidth(),ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				}
				if (bitmap != null && bitmap != preImage && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				if (preImage != null && type.equals("video")) {
					preImage = MyBitmap.photoSuperposition(preImage, MyBitmap.videoPlayBitmap);
				}
			}
    			// preImage can still be null after the retry path, and the key is recorded anyway.
    			ION.preImageBitmaps.put(folderName+"/"+fileName, preImage);
    			// Only the screen at index 0 of preContextList is notified, through its handler,
    			// so notifyDataSetChanged runs on that handler's thread.
    			if (ION.preContextList.size() > 0) {
					/**
					 * 主线程修改通知
					 */
					ION.preContextList.get(0).hand.post(new Runnable() {
						
						@Override
						public void run() {
							if (ION.preContextList.get(0).adapter != null) {
								ION.preContextList.get(0).adapter.notifyDataSetChanged();
							}
						}
					});
    			}
		}else {
			// Both branches store null, which run treats as not yet cached.
			if (type.equals("video")) {
				ION.preImageBitmaps.put(folderName+"/"+fileName, null);
			}else {
				ION.preImageBitmaps.put(folderName+"/"+fileName, null);
			}	
			System.out.println("ION.preImageBitmaps====null");
		}
	}
	/**
	 * Takes the larger integer ratio of the bounds to target, then lowers it by one for each side
	 * it would shrink below target; for example, 3000x2000 with target 720 gives max(4,2)=4,
	 * 3000/4=750 keeps 4, 2000/4=500 drops it to 3.
	 */
	private int computeSampleSize(BitmapFactory.Options options,
			int target) {
		int w = options.outWidth;
		int h = options.outHeight;
		int candidateW = w / target;
		int candidateH = h / target;
		int candidate = Math.max(candidateW, candidateH);

		// When both sides are smaller than target, the image is decoded without subsampling.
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
	 * Fetches the remote file into the local path and records width, height and validity flags in
	 * both data and ION.userData at pos; returns false and marks the entry isdeleted when the
	 * source cannot be opened or downloaded.
	 */
	private boolean downFile(String type,String folderName,String fileName, int pos) {
		boolean isSuccess = true;
		/**
		 * 下载云端文件
		 */
		int tag = 0;
		InputStream input = null;
		HttpURLConnection conn = null;
		String localFilePath = "/mnt/sdcard/iON/ftptmp/file/"+folderName+"/"+fileName;
		String ftpFilePath = Const.FTP_FILE_PATH+"/"+folderName+"/"+fileName;
		File localFile = new File(localFilePath);
		try {
			if (type .equals( "video")) {
					// As used here, result[0]==1 means opened, result[1] is the duration passed to
					// Utils.getLength, and result[2] and result[3] are the frame width and height.
					int[] result = openFile("http://" + ConnectState.hostName+ftpFilePath);
					if (result[0] ==1) {
						String lengthDate = Utils.getLength(result[1]);
						Bitmap mBitmap = null;
								try {
									// The frame is drawn into a fresh ARGB bitmap and written to
									// localFile, so the local file is a still image that
									// fetchBitmap can decode like a photo.
									mBitmap = Bitmap.createBitmap(result[2],result[3], Bitmap.Config.ARGB_8888);
									drawFrame5(mBitmap);
									saveMyBitmap(localFile, mBitmap);
								} catch (java.lang.OutOfMemoryError e) {
									// This handler frees every cached preview, including the
									// current key's, before retrying the frame once.
									Iterator iter = ION.preImageBitmaps.keySet()
											.iterator();
									while (iter.hasNext()) {
										String key = (String) iter.next();
										Bitmap bmdd = ION.preImageBitmaps.get(key);
											if (bmdd != null && !bmdd.isRecycled()) {
												bmdd.recycle();
											}
									}
									ION.preImageBitmaps.clear();
									System.out.println("result[2]==="+result[2]);
									System.out.println("result[3]==="+result[3]);
									mBitmap = Bitmap.createBitmap(result[2],result[3], Bitmap.Config.ARGB_8888);
									drawFrame5(mBitmap);
									saveMyBitmap(localFile, mBitmap);
								}
								// Only the saved file is kept; the frame bitmap is recycled once
								// written.
								if (mBitmap != null && !mBitmap.isRecycled()) {
									mBitmap.recycle();
								}
								data.put("length", lengthDate);
								data.put("width",result[2]);
								data.put("height",result[3]);
								ION.userData.get(pos).put("length", lengthDate);
								ION.userData.get(pos).put("width", result[2]);
								ION.userData.get(pos).put("height", result[3]);
								data.put("isthumbnailinited", ION.INIT_SUCCESS);
								data.put("isfilevalid", true);
								data.put("isRight", true);
					}else {
						data.put("isdeleted", true);
						isSuccess = false;
					}
			}else if(writeImageToMobile("http://" + ConnectState.hostName+ftpFilePath,folderName,fileName)) {
				
					FileInputStream is = new FileInputStream(localFile);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The bounds-only decode reads the dimensions without allocating pixels.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(is, null, opts);
					is.close();
					int width = opts.outWidth;
					int height = opts.outHeight;

						data.put("width", width);
						data.put("height", height);
						data.put("isDowning", true);
						ION.userData.get(pos).put("width", width);
						ION.userData.get(pos).put("height", height);
						data.put("isthumbnailinited", ION.INIT_SUCCESS);
						data.put("isfilevalid", true);
						data.put("isRight", true);
						
						// Storing the degree lets download rotate without reading the EXIF data
						// again.
						int degree = IonUtil.readPictureDegree("/mnt/sdcard/iON/ftptmp/file/"+folderName+"/"+fileName);
						data.put("degree", degree);
				}else {
					data.put("isdeleted", true);
					isSuccess = false;
				}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("下载ftp视频文件前5M异常==========="+fileName);
			data.put("isfilevalid", false);
			isSuccess = false;
		}finally{
			if (tag == 1) {
				try {
					input.close();
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("下载http文件异常===========文件名:"+fileName);
				}
			}
		}
		return isSuccess;
	}
	/**
	 * 根据URL下载图片
	 * @param strUrl 图片的url路径
	 * @param folderName 文件夹名
	 * @param fileName 文件名
	 */
	public  boolean writeImageToMobile(String strUrl,String folderName,String fileName) {
		// Creates the parent folders and an empty file, streams the HTTP body into it in 1 KB
		// chunks, and returns false on any failure.
		File file = new File("/mnt/sdcard/iON/ftptmp/file/"+folderName+"/"+fileName);
		boolean result = false;
		if (!isInsideLocalBase(file)) {
			return result;
		}
		if (!file.exists()) {
			if(!file.getParentFile().exists()){
				if(!file.getParentFile().mkdirs()){//创建文件夹
					Log.e("", "创建文件夹败========");
				}
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				return result;
			}
		}
		java.net.HttpURLConnection conn = null;
		FileOutputStream fops = null;
		java.io.InputStream inStream = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5*1000);
			inStream = conn.getInputStream();
			fops = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				fops.write(buffer, 0, len);
			}
			result = true;
		} catch (Exception e) {
			return result;
		}finally{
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
			// Deleting on failure keeps a partial file from passing the exists() check in download
			// and being decoded as if cached.
			if (!result) {
				file.delete();
			}
		}
		return result;
	}

	/**
	 * 从URL下载文件保存到本地
	 */
	public static byte[] getImageFromNetByUrl(String strUrl,File localFile) {
		// Returns whatever readInputStream returns, or null on any exception; the file is written
		// as a side effect.
		java.net.HttpURLConnection conn = null;
		java.io.InputStream inStream = null;
		byte[] btImg = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			inStream = conn.getInputStream();
			btImg  = readInputStream(inStream,localFile);
		} catch (Exception e) {
			return btImg;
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
	 * 处理返回的图片流，写入本地文件
	 */
	public static byte[] readInputStream(java.io.InputStream inStream,File localFile)
			throws Exception {
		// Copies the stream into localFile and returns btImg, which stays null; an exception is
		// rethrown after finally closes the output.
		FileOutputStream outStream = null;
		byte[] btImg = null;
		try {
			outStream = new FileOutputStream(localFile);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			return btImg;
		} catch (Exception e) {
			throw e;
		}finally {
			if (outStream != null) {
				outStream.close();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links; requiring base plus a separator rejects
	 * both the base itself and a sibling such as ".../file2".
	 */
	private static boolean isInsideLocalBase(File file) {
		try {
			String base = new File("/mnt/sdcard/iON/ftptmp/file").getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Decodes twice through the same descriptor: bounds first, then pixels at a sample size of at
	 * least 2, then an optional rotation. Returns null if the file cannot be opened or decoding
	 * fails.
	 */
	private Bitmap fetchBitmap(int degree,String localFilePath) {
		FileInputStream fis = null;
    	File localFile = new File(localFilePath);
		try {
			fis = new FileInputStream(localFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		Bitmap bitmap  = null;
		if (fis != null) {
			try {
				FileDescriptor fd;
				fd = fis.getFD();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				opts.inSampleSize = 1;
				BitmapFactory.decodeFileDescriptor(fd, null, opts);
				opts.inJustDecodeBounds = false;
				int target = GlobalVariables.width;
				int sampleSize = computeSampleSize(opts, target);
				// Forces at least halving: a 1000-pixel-wide image with target 720 computes 1 and
				// is decoded 500 pixels wide.
				if (sampleSize == 1) {
					sampleSize = 2;
				}
				opts.inSampleSize = sampleSize;
				opts.inDither = false;
				bitmap = BitmapFactory.decodeFileDescriptor(fd,null, opts);
				if (degree != 0 && bitmap != null) {// 旋转照片角度
			        Matrix matrix = new Matrix();
			        matrix.preRotate(degree);
			        // The rotated copy replaces bitmap.
			        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
			                bitmap.getHeight(), matrix, true);
			       
		        }
			} catch (IOException e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				// Recycles and clears the whole preview cache, then repeats the same decode once;
				// a second OutOfMemoryError is only printed.
				Iterator iter = ION.preImageBitmaps.keySet().iterator();
				while (iter.hasNext()) {
				String key = (String) iter.next();
					Bitmap bmdd = ION.preImageBitmaps.get(key);
			        if (bmdd != null && !bmdd.isRecycled()) {
			        	bmdd.recycle();
			        }
				}
				ION.preImageBitmaps.clear();
				try {
					FileDescriptor fd;
					fd = fis.getFD();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					opts.inSampleSize = 1;
					BitmapFactory.decodeFileDescriptor(fd, null, opts);
					opts.inJustDecodeBounds = false;
					int target = GlobalVariables.width;
					int sampleSize = computeSampleSize(opts, target);
					if (sampleSize == 1) {
						sampleSize = 2;
					}
					opts.inSampleSize = sampleSize;
					opts.inDither = false;
					bitmap = BitmapFactory.decodeFileDescriptor(fd,null, opts);
					if (degree != 0 && bitmap != null) {// 旋转照片角度
				        Matrix matrix = new Matrix();
				        matrix.preRotate(degree);
				        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				                bitmap.getHeight(), matrix, true);
			        }
				} catch (IOException e1) {
					e1.printStackTrace();
				}catch (OutOfMemoryError e1) {
					e1.printStackTrace();
				}
			}
			finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
 }
