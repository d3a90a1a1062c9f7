/*
 * Builds a thumbnail bitmap for one entry of ION.carProtectedData and caches it in
 * ION.carProtectedBitmaps. If the file is missing locally, it first fetches it over HTTP from
 * ConnectState.hostName. For a video, openFile and drawFrame5 from FFMPEGUtils render a frame,
 * which is saved in place of the file; for an image, the file itself is downloaded. The entry's
 * map is shared state: width, height, degree, length and the validity flags are written there and
 * mirrored into ION.carUserProtectedData at the same position. A thumbnail is decoded only after
 * the local file exists. When a bitmap results, a notifyDataSetChanged is posted to the first
 * protected context's handler.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CarProtectedDownBitmapRunnable extends FFMPEGUtils implements Runnable {

	private String remoteFilePath;
	private File localFile;
	
	HashMap<String, Object> data;
	String fileName;
	String localThumbnailPath, localFilePath;
	int width, height;
	int recursionCount = 0;
	Bitmap thumbnailBitmap = null;
	ArrayList<String> waitDownloadList = new ArrayList<>();
	int i = 0, pos;

	int len, startPos, endPos;

	/**
	 * Keeps a reference to the entry's map, not a copy, so every put below changes the shared list
	 * entry. The position is also used later to index ION.carUserProtectedData, so both lists must
	 * still hold this index when run executes.
	 */
	public CarProtectedDownBitmapRunnable(int position) {
		this.pos = position;
		this.data = ION.carProtectedData.get(position);
	}

	@Override
	public void run() {
		// While ION.stop is set, no download is attempted; the entry is only marked as not
		// downloading.
		if (ION.stop) {
			System.out.println("scroll stop");
			data.put("isDowning", false);
		} else {
			download();
		}
	}

	/**
	 * Resolves the entry's local path, obtains a bitmap from the cached file or from a fresh
	 * download, and publishes it. The local fields with the same names are shadowed by these
	 * locals and left untouched.
	 */
	private void download() {

		String fileName = (String) data.get("title");
		String localThumbnailPath = "/mnt/sdcard/iON/ftptmp/carthumbnail/" + fileName;
		String folderName = data.get("folderName").toString();
		String remoteFilePath = Const.FTP_CAR_FILE_PATH+ "/" + folderName + "/" + fileName;
		String localFilePath = "/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/" + fileName;
		File localFile = new File(localFilePath);
		String type = (String) data.get("filetype");

		boolean flag = false;
		Bitmap bitmap = null;
		// For a cached file, a degree already stored in the map wins. Only images fall back to
		// reading the degree from the file; videos default to 0.
		if(localFile.exists()){
			// 如果本地存在文件，就直接获取bitmap
			int degree = 0;
			if(data.get("degree") != null) {
				degree = Integer.parseInt(data.get("degree").toString());
			} else if(type.equals("image")) {
				degree = IonUtil.readPictureDegree(localFilePath);
			}
			bitmap = fetchBitmap(degree, localFilePath);
		}else{
			// 如果不存在就下载文件并且获取bitmap
			flag = downFile(type, folderName, fileName, pos);
			if(flag) {
				int degree = 0;
				if(data.get("degree") != null) {
					degree = Integer.parseInt(data.get("degree").toString());
				}
				bitmap = fetchBitmap(degree, localFilePath);
			}
		}

		// 如果获取bitmap成功
		if(bitmap != null) {
			// Video thumbnails get MyBitmap.videoPlayBitmap composited over them so they can be
			// told apart from photos.
			if(type.equals("video")) {
				bitmap = MyBitmap.photoSuperposition(bitmap, MyBitmap.videoPlayBitmap);
			}	
			
			// The cache key is "folderName/fileName", for example "0001/a.mp4", matching the path
			// segment under carfile.
			ION.carProtectedBitmaps.put(folderName + "/" + fileName, bitmap);
			// The refresh is posted to the first context's handler so the adapter is touched on
			// that handler's thread. The size is checked again inside because the list may have
			// changed before the runnable executes.
			ION.protectedContextList.get(0).hand.post(new Runnable() {
				
				@Override
				public void run() {
					if(ION.protectedContextList.size()>0) {
						ION.protectedContextList.get(0).carAdapter.notifyDataSetChanged();
					}
				}
			});
			
		}
	}

	/**
	 * 从网络Url中下载文件
	 * 
	 * @param strUrl
	 * @param folderName
	 * @param filename
	 */
	 public boolean writeImageToMobile(String strUrl,String folderName, String filename) {
		 // Downloads strUrl into carfile/folderName/filename and returns true only when the whole
		 // body was copied.
		 File file = new File("/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/" + filename);
		 // Rejects names that resolve outside the carfile folder, such as one containing "..".
		 if (!isInsideFolder(new File("/mnt/sdcard/iON/ftptmp/carfile"), file)) {
			 return false;
		 }
		 
		 // Creates the parent folders and an empty file first. A failed mkdirs is only logged, and
		 // the createNewFile that follows then decides success.
		 if(!file.exists()) {
			try {
				if (!file.getParentFile().isDirectory()) {
			        if(!file.getParentFile().mkdirs()) {
			            Log.e("", "创建文件夹败========");
			        }
			    }
				file.createNewFile();
			} catch (IOException e) {
				return false;
			}
		 }
		 
		 HttpURLConnection conn = null;
		 InputStream inStream = null;  
		 FileOutputStream fops = null;
		 try  
		 {  
			 URL url = new URL(strUrl);  
			 conn = (HttpURLConnection) url.openConnection();  
			 conn.setRequestMethod("GET");  
			 // Only a 5-second connect timeout is set; reads have no timeout of their own.
			 conn.setConnectTimeout(5* 1000);  
			 inStream = conn.getInputStream();//通过输入流获取图片数据     InputStream
			 fops = new FileOutputStream(file);
			 byte[] buffer = new byte[1024];  
             int len = 0;  
             // Copies the response body in 1024-byte chunks until read returns -1.
             while ((len = inStream.read(buffer)) != -1) {
                     fops.write(buffer, 0, len);  
             }
             
         } catch (Exception e)  
         {  
             // Deletes the partial file so that download's localFile.exists() check does not later
             // treat a truncated file as cached.
             file.delete();
             return false;
         }
		 finally{  
             // The file stream is flushed and closed before the input stream and connection. Close
             // errors are only printed, so a true return does not depend on them.
             if(fops!=null){
                 try {  
                 	fops.flush(); 
                 	fops.close();  
                 } catch (IOException e) {  
                     e.printStackTrace();  
                 }
             }
             if(inStream!=null){
                 try {  
                     inStream.close();  
                 } catch (IOException e) {  
                     e.printStackTrace();  
                 }
             }
             if(conn!=null)
             {
            	conn.disconnect();  
             }
         }
         return true;
	 }
	 
	 /** 
	  * 通过网络地址保存图片到本地 
	  */  
	   
	 public static byte[] getImageFromNetByUrl(String strUrl, File localFile){  
	     // Streams the response of strUrl into localFile through readInputStream and returns its
	     // result. On any exception it closes what was opened and returns btImg unchanged from
	     // null.
	     byte[] btImg = null;  
	     HttpURLConnection conn = null;
	     InputStream inStream = null;  
	     try  
	     {  
	         URL url = new URL(strUrl);  
	         conn = (HttpURLConnection) url.openConnection();  
	         conn.setRequestMethod("GET");  
	         conn.setConnectTimeout(5* 1000);  
	         inStream = conn.getInputStream();//通过输入流获取图片数据     InputStream
	         btImg = readInputStream(inStream, localFile);
	         inStream.close();
	         conn.disconnect();
	         
	     } catch (Exception e)  
	     {  
             try {  
                 if(inStream!=null)  
                     inStream.close();  
             } catch (IOException e1) {  
                 e1.printStackTrace();  
             } 
             if(conn!=null)
             {
            	 conn.disconnect();  
             }
	     } 
	     return btImg;  
	 }  
	 
	 
	 /**  
	  * 从输入流InputStream中读取数据，转为二进制文件 
	  */  
	 public static byte[] readInputStream(InputStream inStream, File localFile) throws Exception{  
		 // Copies inStream into localFile in 1024-byte chunks. The finally block closes the output
		 // stream again on every path.
		 FileOutputStream outStream = null;
		 byte[] resource = null;
		 try {
		     outStream = new FileOutputStream(localFile);
		      byte[] buffer = new byte[1024];  
		     int len = 0;  
		     while( (len = inStream.read(buffer)) != -1 ){  
		         outStream.write(buffer, 0, len);  
		     }
		      outStream.close();  
		     if(outStream!=null)
		             return resource;  
		 }
		 catch (Exception e) {
			 if(outStream!=null)
	            outStream.close();
			 return resource;  
		 }
		 finally {
			 if(outStream!=null)
		          outStream.close();
		 }
		 return resource;
	 }  
	 
	/**
	 * 从设备中下载文件
	 * @param type
	 * @param folderName
	 * @param fileName
	 * @param pos
	 * @return
	 */
	private boolean downFile(String type, String folderName, String fileName, int pos) {
		// Fills the entry's map for one remote file and leaves a decodable file at the local path;
		// returns false when nothing usable was produced. The input, output and conn closed in the
		// finally block are only set if assigned in the try.
		boolean flag = true;
		String localFilePath = "/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/" + fileName;
		String remoteFilePath = Const.FTP_CAR_FILE_PATH + "/" + folderName
				+ "/" + fileName;
		File localFile = new File(localFilePath);
		// Same containment check as writeImageToMobile; a name escaping carfile marks the entry
		// invalid without any network call.
		if (!isInsideFolder(new File("/mnt/sdcard/iON/ftptmp/carfile"), localFile)) {
			data.put("isfilevalid", false);
			return false;
		}
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection conn = null;
		try {
			// 如果是视频的话获取时长这些信息
			if (type.equals("video")) {
				
				// Uses the openFile result array as follows: [0] is 1 on success, [1] is passed to
				// Utils.getLength for the duration text, and [2] and [3] are the frame width and
				// height.
				int[] result = openFile("http://" + ConnectState.hostName + remoteFilePath);
				
				// 如果success为1，那就是成功了
				if(result[0] == 1) {
					
					// 将获取到的时长这些信息添加到map中
					String lengthDate = Utils.getLength(result[1]);
					// The frame is drawn into an ARGB_8888 bitmap of the video's size and saved at
					// the local path, so fetchBitmap later decodes it like a photo. At 1920x1080
					// that bitmap needs 1920*1080*4 = 8,294,400 bytes.
					try {
						Bitmap mBitmap = Bitmap.createBitmap(result[2],
								result[3], Bitmap.Config.ARGB_8888);
						drawFrame5(mBitmap);
						saveMyBitmap(localFile, mBitmap);
					} catch (OutOfMemoryError e) {
						
						Iterator iter = ION.carProtectedBitmaps.keySet().iterator();
						while (iter.hasNext()) {
							String ad = iter.next().toString();
							Bitmap orginBitmap = ION.carProtectedBitmaps.get(ad);
							if (orginBitmap != null && !orginBitmap.isRecycled()) {
								orginBitmap.recycle();
							}
						}
						ION.carProtectedBitmaps.clear();

						Bitmap mBitmap = Bitmap.createBitmap(result[2],
								result[3], Bitmap.Config.ARGB_8888);
						drawFrame5(mBitmap);
						saveMyBitmap(localFile, mBitmap);
					}

					// Video metadata is written both to this entry and to the matching
					// carUserProtectedData entry so the two lists agree.
					data.put("length", lengthDate);
					data.put("width", result[2]);
					data.put("height", result[3]);
					ION.carUserProtectedData.get(pos).put("length", lengthDate);
					ION.carUserProtectedData.get(pos).put("width", result[2]);
					ION.carUserProtectedData.get(pos).put("height", result[3]);
					data.put("isthumbnailinited", ION.INIT_SUCCESS);
					data.put("isfilevalid", true);
					data.put("isRight", true);
				} else {
					// A failed probe marks the entry deleted and returns false, so download builds
					// no bitmap.
					data.put("isdeleted", true);
					flag = false;
				}
			} else {// 图片
					// 把sdcard文件下载到本地
				boolean downFlag = writeImageToMobile("http://" + ConnectState.hostName + remoteFilePath, folderName, fileName);
				if(downFlag) {
					FileInputStream inputStream = new FileInputStream(localFile);

					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A bounds-only decode fills outWidth and outHeight without allocating pixels.
					// A file that cannot be decoded leaves them at -1, and these values are still
					// stored.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(inputStream,
							null, opts);
					inputStream.close();
					int picWidth = opts.outWidth;
					int picHeight = opts.outHeight;
					data.put("width", picWidth);
					data.put("height", picHeight);
					data.put("isDowning", true);
					ION.carUserProtectedData.get(pos).put("width", picWidth);
					ION.carUserProtectedData.get(pos).put("height", picHeight);
					data.put("isthumbnailinited", ION.INIT_SUCCESS);
					data.put("isfilevalid", true);
					data.put("isRight", true);
					
					// The degree is stored so that download's branch for a downloaded file rotates
					// the thumbnail.
					int degree = IonUtil.readPictureDegree("/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/" + fileName);
					data.put("degree", degree);
				} else {
				data.put("isdeleted", true);
				flag = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("下载ftp视频文件前5M异常==========="
							+ fileName);

			// Any exception, including a failed download setup or image read, marks the file
			// invalid and returns false.
			data.put("isfilevalid", false);
			flag = false;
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

			try {
				if (output != null)
					output.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				
			}
		}
		return flag;
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symlinks. For example, carfile/../x becomes
	 * .../ftptmp/x and fails. Appending the separator keeps a sibling such as carfile2 from
	 * matching the carfile prefix. If canonicalisation throws, the file counts as outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Decodes the file twice: once for bounds only, then with a sample size, and turns the result
	 * into a square of width_resolution pixels per side. Bitmaps already published in the cache
	 * are not touched unless memory runs out.
	 */
	private Bitmap fetchBitmap(int degree, String localFilePath) {
		// 通过localFilePath获取图片的bitmap
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(localFilePath, options);
	        options.inJustDecodeBounds = false;
	        
        int h = options.outHeight;
        int w = options.outWidth;
        
        // The sample size is the shorter side divided by width_resolution, at least 1. For a
        // 4000x3000 photo with width_resolution 300 this gives 10, which the decoder rounds down
        // to a power of two, 8, yielding 500x375.
        int beWidth = w < h ? w / GlobalVariables.width_resolution:h / (GlobalVariables.width_resolution);
        if(beWidth <= 0) {
        	beWidth = 1;
        }
        options.inSampleSize = beWidth;
        bitmap = BitmapFactory.decodeFile(localFilePath, options);
        
        if(bitmap != null) {
        	w = bitmap.getWidth();
             h = bitmap.getHeight();
        	// When both sides exceed the target, the image is scaled so its shorter side equals
        	// width_resolution and then centre-cropped. Continuing the example, 500x375 becomes
        	// 400x300, then the crop starts at x = (400-300)/2 = 50 and yields 300x300.
        	if(w > GlobalVariables.width_resolution && h > GlobalVariables.width_resolution) {
       			if (w > h) {
       				bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth()
                            * GlobalVariables.width_resolution
                            / bitmap.getHeight(),
                            GlobalVariables.width_resolution, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
       			} else {
       				bitmap = ThumbnailUtils.extractThumbnail(
                            bitmap, GlobalVariables.width_resolution,
                            bitmap.getHeight()
                                    * GlobalVariables.width_resolution
                                    / bitmap.getWidth(),
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
       			}
       			
       			int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				if (width > height) {
					bitmap = Bitmap.createBitmap(bitmap, (width - GlobalVariables.width_resolution) / 2, 0,
							GlobalVariables.width_resolution, GlobalVariables.width_resolution);
				} else {
					bitmap = Bitmap.createBitmap(bitmap, 0, (height - GlobalVariables.width_resolution) / 2,
							GlobalVariables.width_resolution, GlobalVariables.width_resolution);
				}	
        	} else {// 密度为3.0的屏幕上放大1.5倍后再裁剪
        		// Images with either side at or below the target stay as decoded unless density is
        		// exactly 3.0. In that case they are enlarged 1.5 times and cropped only if both
        		// sides then reach the target. For example, 240x180 with a target of 300 becomes
        		// 360x270 and is left uncropped.
        		if(GlobalVariables.density == 3.0) { 
            		Matrix  matrix = new Matrix(); 
            		matrix.postScale(1.5f, 1.5f);
            		 
            		bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            		w = bitmap.getWidth();
                   h = bitmap.getHeight();
            		 
            		if(w > GlobalVariables.width_resolution && h > GlobalVariables.width_resolution) {
               			if (w > h) {
               				bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth()
                                    * GlobalVariables.width_resolution
                                    / bitmap.getHeight(),
                                    GlobalVariables.width_resolution, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
               			} else {
               				bitmap = ThumbnailUtils.extractThumbnail(
                                    bitmap, GlobalVariables.width_resolution,
                                    bitmap.getHeight()
                                            * GlobalVariables.width_resolution
                                            / bitmap.getWidth(),
                                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
               			}
            		}
            		
            		int width = bitmap.getWidth();
    				int height = bitmap.getHeight();
    				if (width >= GlobalVariables.width_resolution && height >= GlobalVariables.width_resolution) {
    				if (width > height) {
    					bitmap = Bitmap.createBitmap(bitmap, (width - GlobalVariables.width_resolution) / 2, 0,
    							GlobalVariables.width_resolution, GlobalVariables.width_resolution);
    				} else {
    					bitmap = Bitmap.createBitmap(bitmap, 0, (height - GlobalVariables.width_resolution) / 2,
    							GlobalVariables.width_resolution, GlobalVariables.width_resolution);
    				}
    				}
            	}
        	}
        }

		// Rotation is applied after cropping, so a square of side width_resolution keeps that size
		// at multiples of 90 degrees.
		if (degree != 0) {
			if(bitmap != null) {
				Matrix matrix = new Matrix();
				matrix.preRotate(degree);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				int pictureHeight = bitmap.getHeight();
				int pictureWidth = bitmap.getWidth();
			}
		}
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError, all cached thumbnails are recycled and the cache is cleared,
			// then the same decode, shrink, crop and rotate steps run once more. An error during
			// this retry is not caught here.
			System.out.println("album view outofmemory=========");
			Iterator iter = ION.carProtectedBitmaps.keySet().iterator();
			while (iter.hasNext()) {
				String ad = iter.next().toString();
				Bitmap orginBitmap = ION.carProtectedBitmaps.get(ad);
				if (orginBitmap != null && !orginBitmap.isRecycled()) {
					orginBitmap.recycle();
				}
			}
			ION.carProtectedBitmaps.clear();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(localFilePath, options);
	        options.inJustDecodeBounds = false;
	        
	        int h = options.outHeight;
	        int w = options.outWidth;
	        
	        int beWidth = w < h ? w / GlobalVariables.width_resolution:h / (GlobalVariables.width_resolution);
	        if(beWidth <= 0) {
	        	beWidth = 1;
	        }
	        options.inSampleSize = beWidth;
	        bitmap = BitmapFactory.decodeFile(localFilePath, options);
	        
	        if(bitmap != null) {
	        	w = bitmap.getWidth();
	    		h = bitmap.getHeight();
	        	if(w > GlobalVariables.width_resolution && h > GlobalVariables.width_resolution) {
	       			if (w > h) {
	       				bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth()
	                            * GlobalVariables.width_resolution
	                            / bitmap.getHeight(),
	                            GlobalVariables.width_resolution, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	       			} else {
	       				bitmap = ThumbnailUtils.extractThumbnail(
	                            bitmap, GlobalVariables.width_resolution,
	                            bitmap.getHeight()
	                            * GlobalVariables.width_resolution
	                            / bitmap.getWidth(),
	                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	       			}
	       			
	       			int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					if (width > height) {
						bitmap = Bitmap.createBitmap(bitmap, (width - GlobalVariables.width_resolution) / 2, 0,
								GlobalVariables.width_resolution, GlobalVariables.width_resolution);
					} else {
						bitmap = Bitmap.createBitmap(bitmap, 0, (height - GlobalVariables.width_resolution) / 2,
								GlobalVariables.width_resolution, GlobalVariables.width_resolution);
					}	
	        	} else {// 密度为3.0的屏幕上放大1.5倍后再裁剪
	        		if(GlobalVariables.density == 3.0) { 
	            		Matrix  matrix = new Matrix(); 
	            		matrix.postScale(1.5f, 1.5f);
	            		 
	            		bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	            		w = bitmap.getWidth();
	            		h = bitmap.getHeight();
	            		 
	            		if(w > GlobalVariables.width_resolution && h > GlobalVariables.width_resolution) {
	               			if (w > h) {
	               				bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth()
	                                    * GlobalVariables.width_resolution
	                                    / bitmap.getHeight(),
	                                    GlobalVariables.width_resolution, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	               			} else {
	               				bitmap = ThumbnailUtils.extractThumbnail(
	                                    bitmap, GlobalVariables.width_resolution,
	                                    bitmap.getHeight()
	                                            * GlobalVariables.width_resolution
	                                            / bitmap.getWidth(),
	                                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	               			}
	            		}
	            		
	            		int width = bitmap.getWidth();
	    				int height = bitmap.getHeight();
	    				if (width >= GlobalVariables.width_resolution && height >= GlobalVariables.width_resolution) {
	    				if (width > height) {
	    					bitmap = Bitmap.createBitmap(bitmap, (width - GlobalVariables.width_resolution) / 2, 0,
	    							GlobalVariables.width_resolution, GlobalVariables.width_resolution);
	    				} else {
	    					bitmap = Bitmap.createBitmap(bitmap, 0, (height - GlobalVariables.width_resolution) / 2,
	    							GlobalVariables.width_resolution, GlobalVariables.width_resolution);
	    				}
	    				}
	            	}
	        	}
	        }

			if (degree != 0) {
				if(bitmap != null) {
					Matrix matrix = new Matrix();
					matrix.preRotate(degree);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), matrix, true);
					int pictureHeight = bitmap.getHeight();
					int pictureWidth = bitmap.getWidth();
				}
			}
		}
		return bitmap;
	}
}
