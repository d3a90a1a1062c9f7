/*
 * Loads a preview thumbnail for one entry of ION.carProtectedData and caches it for the list. run
 * checks ION.preStop. If the entry is needed, download either uses a local copy under
 * /mnt/sdcard/iON/ftptmp/carfile or fetches one over HTTP from ConnectState.hostName: videos go
 * through the inherited openFile and drawFrame5, and images go through writeImageToMobile.
 * fetchBitmap decodes the local file subsampled and rotated, then download scales it to
 * GlobalVariables.width, stores it in ION.preCarImageBitmaps under folderName/title and posts
 * notifyDataSetChanged to the first preview context. Size, length and status flags are written to
 * the row map and to the matching rows of ION.carUserData and ION.carUserProtectedData.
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
 * 用于预览行车保护
 * 
 * @param pos
 * 当前图片的position
 * @param filePath
 * 当前图片的相对路径
 *
 */
public class CarProtectedDownPreBitmapRunnable extends FFMPEGUtils implements Runnable {
	/**
	 * Row map for this position; its title, folderName, filetype and degree drive the load, and
	 * status, size and flag keys are written back into it.
	 */
	HashMap<String, Object> data;
	int pos;
	String filePath;

    /**
     * Takes the row map at position once. The same position later indexes carUserData and
     * carUserProtectedData, so all three lists must share order and hold an entry at that index.
     */
    public CarProtectedDownPreBitmapRunnable(int position, String filePath) {
		data=ION.carProtectedData.get(position);
		pos=position;
		this.filePath=filePath;
	}
	@Override
	public void run() {
		// When previewing has stopped, only the isDowning flag is cleared and no network or decode
		// work is done.
		if (ION.preStop)//停止预览就不要加载慢慢干死程序
			data.put("isDowning", false);
		else
			download();

	}

	/**
	 * Produces the cached thumbnail for this row, from the local file if present or after downFile
	 * succeeds. When no bitmap results, nothing is cached or posted.
	 */
	private void download() {
		String fileName=(String) data.get("title");
		String foldeName=data.get("folderName").toString();
		String filePath="/mnt/sdcard/iON/ftptmp/carfile/"+foldeName+"/"+fileName;
		File file=new File(filePath);
		String filetype=(String) data.get("filetype");
		Bitmap tmpBitmap=null;
		int degree=0;
		try {
			// A file left by an earlier run is decoded directly. A degree already stored in the
			// row wins over reading it from the image, and videos keep 0.
			if (file.exists()) {
				if (data.get("degree")!=null) {
					degree=Integer.parseInt(data.get("degree").toString());
				}else{
					if (filetype.equals("image")) {
						degree=IonUtil.readPictureDegree(filePath);
					}
				}
				tmpBitmap=fetchBitmap(degree, filePath);
			}else{
				boolean success=downFile(filetype, foldeName, fileName, pos);
				
				if (success) {
					// After a download, the image branch of downFile has stored the degree in the
					// row, so it is read back here; video frames have none and stay at 0.
					if (data.get("degree")!=null) {
						degree=Integer.parseInt(data.get("degree").toString());
					}
					
					tmpBitmap=fetchBitmap(degree, filePath);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (tmpBitmap != null) {
			String key=foldeName+"/"+fileName;
			Bitmap bitmap = null;
			try {
				// Scales to GlobalVariables.width wide while keeping the aspect ratio: with width
				// 480, a 960x540 bitmap gives 480*540/960 = 270, so 480x270. OPTIONS_RECYCLE_INPUT
				// lets the utility free the source.
				bitmap = ThumbnailUtils.extractThumbnail(tmpBitmap, GlobalVariables.width, GlobalVariables.width*tmpBitmap.getHeight()/tmpBitmap.getWidth(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				if(tmpBitmap!=null&&tmpBitmap!=bitmap&&!tmpBitmap.isRecycled()){
					tmpBitmap.recycle();
					tmpBitmap = null;
				}
				// Video thumbnails get MyBitmap.videoPlayBitmap laid over them.
				if (bitmap!=null&&filetype.equals("video")) {
					bitmap = MyBitmap.photoSuperposition(bitmap,MyBitmap.videoPlayBitmap);
				}
			} catch (OutOfMemoryError e) {
				// On out of memory, every other cached thumbnail is recycled, the cache is emptied
				// and scaling is tried once more. The entry with this row's own key is not
				// recycled.
				Iterator it = ION.preCarImageBitmaps.keySet().iterator();
				while(it.hasNext()){
					
					String oldbitmapKey = (String) it.next();
					if (!oldbitmapKey.equals(foldeName+"/"+fileName)) {
						Bitmap oldBitmap = ION.preCarImageBitmaps.get(oldbitmapKey);
						if (oldBitmap!=null&&!oldBitmap.isRecycled()) {
							oldBitmap.recycle();
						}
					}
				}
				ION.preCarImageBitmaps.clear();
				if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
					bitmap = ThumbnailUtils.extractThumbnail(tmpBitmap, GlobalVariables.width, GlobalVariables.width*tmpBitmap.getHeight()/tmpBitmap.getWidth(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					if(tmpBitmap!=bitmap&&!tmpBitmap.isRecycled()){
						tmpBitmap.recycle();
					}
				}
				if (bitmap!=null&&filetype.equals("video")) {
					bitmap = MyBitmap.photoSuperposition(bitmap,MyBitmap.videoPlayBitmap);
				}
			}
		
			// The key has the form folderName/title, the same form checked when evicting above.
			ION.preCarImageBitmaps.put(key, bitmap);
			// The adapter refresh is posted to that context's handler, so notifyDataSetChanged
			// runs on the handler's thread. Nothing is posted when no preview context is
			// registered.
			if(ION.preCarProtectedContextList.size()>0){
				//显示图片
				ION.preCarProtectedContextList.get(0).hand.post(new Runnable() {
				@Override
				public void run() {
					if (ION.preCarProtectedContextList.get(0).adapter != null) {
					
						ION.preCarProtectedContextList.get(0).adapter.notifyDataSetChanged();
						
					}
			}});
		  }
		} else
			System.out.println("ION.preImageBitmaps====null");
	
	}
	 
	/**
	 * Compares canonical paths, so a folder name or title containing .. that resolves outside the
	 * carfile directory returns false. The trailing separator keeps a sibling such as carfile2
	 * from matching. An IOException also yields false.
	 */
	private static boolean isInsideCarFolder(File file) {
		try {
			String base = new File("/mnt/sdcard/iON/ftptmp/carfile").getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Takes the larger whole ratio of the decoded bounds to target, then steps it down once per
	 * side when that side would fall below target. Example with target 480 and a 1500x900 image:
	 * ratios 3 and 1 give 3; 1500/3 = 500 stays, but 900/3 = 300 is below 480, so 2 is returned.
	 * Both ratios being 0 gives 1.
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
		if (candidate >1&&w > target&&w / candidate < target) {
			candidate -= 1;
		}
		if (candidate > 1&&h > target&&h / candidate < target) {
			candidate -= 1;
		}
		return candidate;
	}

	
	/**
	 * Fetches one entry into the local cache and fills in its metadata. It returns false and flags
	 * the row isdeleted when the path escapes the cache folder or the fetch reports failure. It
	 * returns false with isfilevalid false when an exception is thrown.
	 */
	private boolean downFile(String type,String foldeName,String fileName,int pos) {
		OutputStream fops = null;
		InputStream input = null;
		HttpURLConnection conn = null;
		boolean ret = true;
		String filePath = "/mnt/sdcard/iON/ftptmp/carfile/"+foldeName+"/"+fileName;
		String ftpFilePath = Const.FTP_CAR_FILE_PATH+"/"+foldeName+"/"+fileName;
		File fileLocal = new File(filePath);
		if (!isInsideCarFolder(fileLocal)) {
			data.put("isdeleted", true);
			return false;
		}
		int[] ffmpegData = null;
		try {
			if (type.equals("video")) {
				// In the openFile result, index 0 equal to 1 marks success, index 1 is passed to
				// Utils.getLength, and indexes 2 and 3 size the frame bitmap.
				ffmpegData = openFile("http://" + ConnectState.hostName + ftpFilePath);
				if(ffmpegData[0]==1){
					String lengthDate = Utils.getLength(ffmpegData[1]);
					Bitmap bitmap = null;
					try {
						// The frame bitmap is passed to drawFrame5 and then written to the local
						// path by saveMyBitmap, which is the file fetchBitmap later decodes.
						bitmap = Bitmap.createBitmap(ffmpegData[2], ffmpegData[3],Bitmap.Config.ARGB_8888);
						drawFrame5(bitmap);
						saveMyBitmap(fileLocal, bitmap);
					} catch (OutOfMemoryError e) {
						// On out of memory, the whole thumbnail cache is recycled and cleared
						// before one more attempt.
						Iterator it = ION.preCarImageBitmaps.keySet().iterator();
						while(it.hasNext()){
							String oldBitmapKey = (String) it.next();
							Bitmap oldBitmap = ION.preCarImageBitmaps.get(oldBitmapKey);
							if (oldBitmap!=null&&!oldBitmap.isRecycled()) {
								oldBitmap.recycle();
							}
						}
						ION.preCarImageBitmaps.clear();//这里是统一回收论文图片，为当前图片腾出空间
						bitmap = Bitmap.createBitmap(ffmpegData[2], ffmpegData[3],Bitmap.Config.ARGB_8888);
						drawFrame5(bitmap);
						saveMyBitmap(fileLocal, bitmap);
					}
					// The frame bitmap is only needed for the saved file, so it is recycled once
					// written.
					if (bitmap!=null&&!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					// The same length and size are copied into this row map and into the rows at
					// pos in carUserData and carUserProtectedData.
					data.put("length", lengthDate);
					data.put("width", ffmpegData[2]);
					data.put("height", ffmpegData[3]);
					
					//回调赋值  显示视频文件长度
					ION.carUserData.get(pos).put("length", lengthDate);
					ION.carUserData.get(pos).put("width", ffmpegData[2]);
					ION.carUserData.get(pos).put("height", ffmpegData[3]);
					
					//回调赋值  显示视频文件长度
					ION.carUserProtectedData.get(pos).put("length", lengthDate);
					ION.carUserProtectedData.get(pos).put("width", ffmpegData[2]);
					ION.carUserProtectedData.get(pos).put("height", ffmpegData[3]);
					
					data.put("isthumbnailinited", ION.INIT_SUCCESS);
					data.put("isfilevalid", true);
					
					data.put("isRight", true);
					
				}else{
					data.put("isdeleted", true);
					ret=false;
				}
			}else{
				boolean isSaveSucess = writeImageToMobile("http://" + ConnectState.hostName+ftpFilePath,foldeName,fileName);
				if(isSaveSucess){
					//保存下载文件成功更新
					FileInputStream finputStream = new FileInputStream(fileLocal);
                	BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds=true;
					BitmapFactory.decodeStream(finputStream, null, options);
					finputStream.close();
					int picWidth = options.outWidth;
					int picHeight = options.outHeight;
					data.put("width", picWidth);
					data.put("height", picHeight);
					data.put("isDowning", true);
					
					ION.carUserData.get(pos).put("width", picWidth);
					ION.carUserData.get(pos).put("height", picHeight);
					
					ION.carUserProtectedData.get(pos).put("width", picWidth);
					ION.carUserProtectedData.get(pos).put("height", picHeight);
					
					data.put("isthumbnailinited", ION.INIT_SUCCESS);
					data.put("isfilevalid", true);
					
					data.put("isRight", true);
					String deviceImagePath = "/mnt/sdcard/iON/ftptmp/carfile/"+foldeName+"/"+fileName;
					// Storing the degree lets download, and any later run that finds the file,
					// take the stored value instead of reading it again.
					int degree = IonUtil.readPictureDegree(deviceImagePath);
					data.put("degree", degree);
				}else{
					data.put("isdeleted", true);
					ret=false;
				}
               
			}
		} catch (Exception e) {
			 // Any exception in either branch ends here: the row is marked invalid and false is
			 // returned.
			 e.printStackTrace();
			 System.out.println("下载ftp视频文件前5M异常==========="+fileName);
			 ret=false;
			 data.put("isfilevalid", false);
		} finally {
			try {
				if (fops != null)
					fops.close();
				if (input != null)
					input.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e2) {
				e2.printStackTrace();
				System.out.println("下载http文件异常===========文件名:"+fileName);
			}
		}
		return ret;
	}
	
	/**
	 * Downloads strUrl into the cache file for foldeName/fileName in 1 KB chunks. It returns false
	 * when the path escapes the cache folder, when the file cannot be created, or on any transfer
	 * error; a transfer error also deletes the partial file.
	 */
	public boolean writeImageToMobile(String strUrl,String foldeName,String fileName) {
        File file = new File("/mnt/sdcard/iON/ftptmp/carfile/"+foldeName+"/"+fileName);  
        if (!isInsideCarFolder(file)) {
            return false;
        }
        // 指定文件夹不存在，则创建之  
        if (!file.exists()) {  
            // A failed mkdirs is only logged; createNewFile then throws, and the method returns
            // false.
            if (!file.getParentFile().isDirectory()) {  
                if (!file.getParentFile().mkdirs()) {  
                    Log.e("", "创建文件夹败========");
                }  
            }  
            try {  
                file.createNewFile();  
            } catch (IOException e) {  
                return false;  
            }  
        }  
        
        HttpURLConnection connection = null;  
        InputStream inputStream = null;  
        FileOutputStream fops = null;  
  
        try {  
            URL url = new URL(strUrl);  
            connection = (HttpURLConnection) url.openConnection();  
            connection.setRequestMethod("GET");  
            // Only the connect wait is bounded, at 5 seconds.
            connection.setConnectTimeout(5000);  
            inputStream = connection.getInputStream();  
            fops = new FileOutputStream(file);  
              
            byte[] buff = new byte[1024];   
            int len = -1;   
            while((len = inputStream.read(buff)) != -1) {   
                fops.write(buff, 0, len);   
            }   
        } catch (Exception e) {  
            file.delete();
            return false;  
        } finally {
        	  
            // The output is flushed and closed on both success and failure, before the input and
            // connection.
            if (fops != null) {  
                try {  
                    fops.flush();  
                    fops.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
            if (inputStream != null) {  
                try {  
                    inputStream.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
            if (connection != null) {  
                connection.disconnect();  
            }  
        }  
        return true;  
    }
	
	/**
	 * Streams strUrl into localfile through readInputStream. Any exception is printed and not
	 * rethrown, and the stream and connection are closed in every case.
	 */
	public static byte[] getImageFromNetByUrl(String strUrl, File localfile){  
        URL url = null;  
        HttpURLConnection connection = null;  
        InputStream inputStream = null;
        byte[] btImg = null;
          try {  
            url = new URL(strUrl);  
            connection = (HttpURLConnection)url.openConnection();  
            connection.setRequestMethod("GET");  
            connection.setConnectTimeout(5 * 1000);  
            inputStream = connection.getInputStream();  
            //通过输入流获取图片数据  
            btImg = CarProtectedDownPreBitmapRunnable.readInputStream(inputStream,localfile);   
             
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            if(inputStream!=null){  
              try {  
                inputStream.close();  
              } catch (IOException e1) {  
                e1.printStackTrace();  
              }  
            }  
              
            if(connection!=null){  
              connection.disconnect();  
            }  
          }  
          return btImg;  
      }
	
	/**
	 * Copies the stream to localfile in 1 KB chunks. On failure it deletes the file and rethrows.
	 * It closes the output stream either way but leaves inputStream for the caller to close.
	 */
	public static byte[] readInputStream(InputStream inputStream,File localfile) throws Exception{  
		byte[] buffer = null;
        FileOutputStream bops = null;
        try{
          bops = new FileOutputStream(localfile); 
          byte[] tmpbuff = new byte[1024];   
          int len = -1;   
          while((len = inputStream.read(tmpbuff)) != -1) {   
        	  bops.write(tmpbuff, 0, len);   
          }
        }catch(Exception e){
        	localfile.delete();
        	throw e;
        	
        }finally{
        	if(bops!=null){
        		bops.close();
        	}
        }
        return buffer;  
      } 
	/**
	 * Decodes the local file at reduced size and rotates it by degree. It returns null when the
	 * file cannot be opened or decoding yields nothing.
	 */
	private Bitmap fetchBitmap(int degree, final String flagPath) {
		File file = new File(flagPath);
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap ret = null;
		if (fs != null) {
			try {
				FileDescriptor fd = fs.getFD();
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only bounds, so computeSampleSize can use outWidth and
				// outHeight.
				options.inJustDecodeBounds = true;
				options.inSampleSize = 1;
				BitmapFactory.decodeFileDescriptor(fd, null, options);

				options.inJustDecodeBounds = false;
				int sampleSize = computeSampleSize(options, GlobalVariables.width);
				// The sample size is at least 2, so every preview is decoded at half size or
				// smaller on each side.
				if (sampleSize == 1)
					sampleSize = 2;
				options.inSampleSize = sampleSize;
				options.inDither = false;
				ret = BitmapFactory.decodeFileDescriptor(fd, null, options);

				if (degree != 0 && ret != null) {
					Matrix matrix = new Matrix();
					// A non-zero degree produces a filtered, rotated copy; for example, 90 turns a
					// 400x300 decode into 300x400.
					matrix.preRotate(degree);
					ret = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(),
							ret.getHeight(), matrix, true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				// Unlike download, this clears every cached thumbnail, then repeats the same
				// two-pass decode once. A second out of memory is only printed.
				Iterator it = ION.preCarImageBitmaps.keySet().iterator();
				while(it.hasNext()){
					//清空缩略图缓存
					String bitmapKey = (String) it.next();
					Bitmap bitmap = ION.preCarImageBitmaps.get(bitmapKey);
					if (bitmap!=null&&!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				ION.preCarImageBitmaps.clear();
				
				FileDescriptor fd;
				try {
					fd = fs.getFD();
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					options.inSampleSize = 1;
					BitmapFactory.decodeFileDescriptor(fd, null, options);

					options.inJustDecodeBounds = false;
					int sampleSize = computeSampleSize(options, GlobalVariables.width);
					if (sampleSize == 1)
						sampleSize = 2;
					options.inSampleSize = sampleSize;
					options.inDither = false;
					ret = BitmapFactory.decodeFileDescriptor(fd, null, options);

					if (degree != 0 && ret != null) {
						Matrix matrix = new Matrix();
						matrix.preRotate(degree);
						ret = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(),
								ret.getHeight(), matrix, true);
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (OutOfMemoryError e2) {
					e2.printStackTrace();
				}
				
			} finally {
				try {
					// fs is non-null inside this block, so it is closed after either path.
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

}
