/*
 * Builds one thumbnail for the entry of ION.mData at a given position and stores it in the shared
 * ION.bitmaps cache under the key "folderName/title". run skips the work when ION.stop is set or
 * the key is already cached. download then either decodes the existing copy under
 * /mnt/sdcard/iON/ftptmp/file/ or first fetches it with downFile: videos go through the inherited
 * openFile/drawFrame5/saveMyBitmap calls, and other files go through an HTTP GET in
 * writeImageToMobile. fetchBitmap scales, center-crops and rotates the result. Width, height,
 * degree and status flags are written back into the entry's map and into ION.userData at the same
 * position.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

public class DownBitmapRunnable extends FFMPEGUtils implements Runnable{
	
	/**
	 * The entry map taken from ION.mData; download and downFile write metadata and flags straight
	 * into it.
	 */
	HashMap<String, Object> data;	
	/**
	 * Index used both for ION.mData in the constructor and for ION.userData in downFile, so the
	 * two lists are read at the same position.
	 */
	int pos;
	
	/**
	 * The map is looked up once here, so later writes go to this map even if ION.mData changes
	 * afterwards.
	 */
	public DownBitmapRunnable(int pos){
		this.pos = pos;
		this.data = ION.mData.get(pos);		
	}
	
	@Override
	public void run() {
		// When scrolling has set ION.stop, isDowning is cleared and nothing is fetched.
		if(ION.stop){
			System.out.println("scroll stop");
			data.put("isDowning", false);
			return;
		}
		
		String filename = (String) data.get("title");
		String folderName = data.get("folderName").toString();
		// Placeholders are cached too, so an entry that failed is not retried until its key leaves
		// the cache, for example through the ION.bitmaps.clear calls after an OutOfMemoryError.
		Bitmap bitmap = ION.bitmaps.get(folderName+"/"+filename);
		if(bitmap==null){
			download();			
		}
	}
	
	private void download(){
		String filename = (String) data.get("title");
		String descFile = "/mnt/sdcard/iON/ftptmp/thumbnail/"+filename;
		String folderName = data.get("folderName").toString();
		String remoteFile = Const.FTP_FILE_PATH+"/"+folderName+"/"+filename;
		String localFile = "/mnt/sdcard/iON/ftptmp/file/"+folderName+"/"+filename;
		
		Bitmap bitmap = null;
		File f = new File(localFile);
		String type = (String) data.get("filetype");
		// If a local copy exists, no network access happens. The degree comes from the map when
		// present; otherwise it is read from the file for images and stays 0 for other types.
		if(f.exists()){			
			int degree = 0;
	    	if(data.get("degree")!=null){
	    		degree = Integer.parseInt(data.get("degree").toString());
			}else{
				if(type.equals("image")){
					degree = IonUtil.readPictureDegree(localFile);
				}				
			}			
			bitmap = fetchBitmap(degree, localFile);
		}else{
			
			// After a download, the degree comes only from the map. For images downFile stores it
			// there, and for videos nothing sets it, so it stays 0.
			boolean suc = downFile(type,folderName,filename,pos);			
			if(suc){
				int degree = 0;
		    	if(data.get("degree")!=null){
		    		degree = Integer.parseInt(data.get("degree").toString());
				}
				bitmap = fetchBitmap(degree, localFile);
			}
		}
		if(bitmap!=null){			
			// Video thumbnails get MyBitmap.videoPlayBitmap laid over them with
			// photoSuperposition.
			if(type.equals("video")){
				bitmap = MyBitmap.photoSuperposition(bitmap, MyBitmap.videoPlayBitmap);
			}
			ION.bitmaps.put(folderName+"/"+filename, bitmap);
			// The refresh is posted to the first context's handler, and the adapter null check
			// runs inside the posted Runnable, when it executes.
			if(ION.contextList.size()>0){
				ION.contextList.get(0).hand.post(new Runnable() {
					public void run() {
						if(ION.contextList.get(0).remoteAdapter!=null){
							ION.contextList.get(0).remoteAdapter.notifyDataSetChanged();
						}
					}
				});
			}			
		}else{			
			// On failure a shared placeholder is cached so run does not fetch this key again:
			// videoBitmap for videos, loadingBitmap otherwise.
			if(type.equals("video")){
				ION.bitmaps.put(folderName+"/"+filename, MyBitmap.videoBitmap);
			}else{
				ION.bitmaps.put(folderName+"/"+filename, MyBitmap.loadingBitmap);
			}
		}
	}
	
	
	/**
	 * Downloads strUrl into /mnt/sdcard/iON/ftptmp/file/foldername/filename and returns true only
	 * after the whole stream has been copied.
	 */
	public boolean writeImageToMobile(String strUrl,String foldername,String filename) {
		boolean bRefreshFlag = false;					
		File dirFile=new File("/mnt/sdcard/iON/ftptmp/file/"+foldername+"/"+filename);	                      
		 // The empty target file is created first. A failed mkdirs is only logged, and the
		 // createNewFile that follows then throws, which gives false.
		 if(!dirFile.exists()){
			 if(!dirFile.getParentFile().exists()){
				 if(!dirFile.getParentFile().mkdirs()){
					 Log.e("", "创建文件夹败========");
				 }
				 
			}
			 try {
				dirFile.createNewFile();
			} catch (IOException e) {
				return false;
			}
		 }
		 HttpURLConnection conn = null;
    	 InputStream inStream = null;
    	 FileOutputStream outStream = null;

    	 try {
    		 URL url = new URL(strUrl);
    		 conn = (HttpURLConnection) url.openConnection();    		
    		 conn.setRequestMethod("GET");
    		 // This 5 s limit covers connecting and each read.
    		 conn.setReadTimeout(5000);
    		 conn.setConnectTimeout(5000);	    		 
    		 inStream = conn.getInputStream();
    		 outStream = new FileOutputStream(dirFile);
    		 byte[] buffer = new byte[1024];
    		 int len = -1;
    		 while( (len=inStream.read(buffer)) != -1){
    			 outStream.write(buffer, 0, len);
    		 }
    		 // Reached only after read returns -1, so a timeout or a broken stream never yields
    		 // true.
    		 bRefreshFlag = true;
    	 } catch (Exception e) {
    		 // The partial file is deleted because download treats any existing local file as a
    		 // finished copy and would decode it. The finally block still closes the streams and
    		 // disconnects before false is returned.
    		 dirFile.delete();
    		 return false;
    	 }finally {
    		 if (outStream != null) {
				try {
					outStream.flush();
					outStream.close();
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
    	 
		 return bRefreshFlag;
	}	
	
	/** 
     * 根据url获取网络图片资源并写入本地文件
     * @param strUrl 图片路径 
     */  
    public static byte[] getImageFromNetByUrl(String strUrl, File dirFile){  
        byte[] btImg = null;  
          
        HttpURLConnection conn = null;  
        InputStream inStream = null;   
            try {  
                URL url = new URL(strUrl);  
                conn = (HttpURLConnection) url.openConnection();    		
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);	    		 
                inStream = conn.getInputStream();    		  
                btImg = readInputStream(inStream, dirFile);  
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
     * 将输入流写入本地文件，始终返回null
     */  
    public static byte[] readInputStream(InputStream inStream, File dirFile) throws Exception{  
        FileOutputStream outStream = null;   
	    try {
    		outStream = new FileOutputStream(dirFile);      		    		
    		byte[] buffer = new byte[1024];    
    	    int len = 0;    	    
    		while( (len=inStream.read(buffer)) != -1){
    			outStream.write(buffer, 0, len);
    		}    		
		} catch (Exception e) {
			throw e;
		}finally {
			if (outStream!=null) {
				outStream.close();
			}
		}		
        return null;
    } 
	
	/**
	 *下载ftp files上的文件存到本地
	 *@param type 文件类型，如video
	 *@param foldername 文件夹名
	 *@param filename 文件名
	 */
	private boolean downFile(String type,String foldername,String filename,int pos){
		boolean bReturn = true;
		OutputStream out = null;
		String to = "/mnt/sdcard/iON/ftptmp/file/"+foldername+"/"+filename;
		String remoteFile = Const.FTP_FILE_PATH+"/"+foldername+"/"+filename;
		File desc = new File(to);

		InputStream input = null;
		HttpURLConnection conn = null;
		try {
			try {	 
				// For videos, index 0 of the openFile result is treated as the success flag, index
				// 1 is turned into a length string, and indexes 2 and 3 are the frame width and
				// height. The frame saved to the local path is later decoded by fetchBitmap like
				// any picture.
				if(type.equals("video")){				
					int reValue[]= openFile("http://" + ConnectState.hostName+remoteFile);
					if(reValue[0]==1){
						String lengthDate = Utils.getLength(reValue[1]);
						Bitmap mBitmap = null;
						try {
							mBitmap = Bitmap.createBitmap(reValue[2], reValue[3], Bitmap.Config.ARGB_8888);
							drawFrame5(mBitmap);
							saveMyBitmap(desc, mBitmap);
						} catch (OutOfMemoryError e) {
							Iterator it = ION.bitmaps.keySet().iterator();
							while(it.hasNext()){
								String name = it.next().toString();
								Bitmap bitmap = ION.bitmaps.get(name);
								if(bitmap!=null&&!bitmap.isRecycled()&&bitmap!=MyBitmap.loadingBitmap&&bitmap!=MyBitmap.videoBitmap){	
									bitmap.recycle();
								}
							}
							ION.bitmaps.clear();
							mBitmap = Bitmap.createBitmap(reValue[2], reValue[3], Bitmap.Config.ARGB_8888);
							drawFrame5(mBitmap);
							saveMyBitmap(desc, mBitmap);
						}
						
						// The frame is recycled once it is saved, because the thumbnail is rebuilt
						// later from the saved file.
						if(mBitmap!=null&&!mBitmap.isRecycled()){
							mBitmap.recycle();
							mBitmap = null;
						}
						// The same length, width and height go into both this entry's map and
						// ION.userData at pos.
						data.put("length", lengthDate);
						data.put("width", reValue[2]);
						data.put("height", reValue[3]);
						ION.userData.get(pos).put("length", lengthDate);				
						ION.userData.get(pos).put("width", reValue[2]);
						ION.userData.get(pos).put("height", reValue[3]);
						data.put("isthumbnailinited", ION.INIT_SUCCESS);    	    
			    		data.put("isfilevalid", true);   
			    		data.put("isRight", true);
					}else{
						data.put("isdeleted", true);
						bReturn = false;
					}
				}else{
					// Decoding with inJustDecodeBounds reads only the header, so the dimensions
					// are known without allocating pixels.
					if(writeImageToMobile("http://" + ConnectState.hostName+remoteFile,foldername,filename)){
						FileInputStream fis = new FileInputStream(desc);
						BitmapFactory.Options opts = new BitmapFactory.Options();   
						opts.inJustDecodeBounds = true;		        
						BitmapFactory.decodeStream(fis, null, opts);
						fis.close();
						int width = opts.outWidth;
						int height =opts.outHeight;
						data.put("width", width);
						data.put("height", height);
						data.put("isDowning", true);
						ION.userData.get(pos).put("width", width);    	    
				    	ION.userData.get(pos).put("height", height);
				    	data.put("isthumbnailinited", ION.INIT_SUCCESS);    	    
			    		data.put("isfilevalid", true);   
			    		data.put("isRight", true);
			    		// The degree is stored here so download's post-download branch can read it
			    		// from the map.
			    		int degree = IonUtil.readPictureDegree("/mnt/sdcard/iON/ftptmp/file/"+foldername+"/"+filename);
			    		data.put("degree", degree);
					}else{
						data.put("isdeleted", true);
						bReturn = false;	
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("下载ftp视频文件前5M异常==========="+filename);
				data.put("isfilevalid", false);
				bReturn = false;
			}finally{	
				if(input!=null)
					input.close();
				if(conn!=null)
					conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("下载http文件异常==========="+"文件名:"+filename);
		}finally {
		    try {
		    	if(out!=null)
				    out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}   	
		}
		return bReturn;
	}
	
	
	
	/**
	 * Decodes the file at desc into a square of width_resolution pixels per side when both decoded
	 * sides exceed that size, then applies degree. Returns null if decoding fails.
	 */
	private Bitmap fetchBitmap(int degree,String desc){
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();   
			opts.inJustDecodeBounds = true;		        
			// With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
			// outHeight.
			bitmap = BitmapFactory.decodeFile(desc, opts);
			opts.inJustDecodeBounds = false;	    	    
			
			int height = opts.outHeight;
			int width = opts.outWidth;
			int be = 1;
			// The sample factor is the shorter side divided by width_resolution, with a minimum of
			// 1. With a 4000x3000 image and width_resolution 300, be is 10. BitmapFactory rounds
			// this down to a power of two, 8, giving a 500x375 decode.
			if(width < height){	
				be = width/GlobalVariables.width_resolution; 
			}else{
				be = height/GlobalVariables.width_resolution;
		    }
			if (be <= 0)
				be = 1;
			opts.inSampleSize = be;
			bitmap = BitmapFactory.decodeFile(desc, opts);
			if(bitmap!=null){				
				int bwidth = bitmap.getWidth();
				int bheight = bitmap.getHeight();	  							    			
				// Continuing the example: 500 > 375, so the bitmap is scaled to 500*300/375 = 400
				// by 300. It is then cropped from x = (400-300)/2 = 50, giving a centered 300x300
				// square.
				if(bwidth>GlobalVariables.width_resolution&&bheight>GlobalVariables.width_resolution){	
					if(bwidth > bheight){
						bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth()*GlobalVariables.width_resolution/bitmap.getHeight(), GlobalVariables.width_resolution, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					}else{
						bitmap = ThumbnailUtils.extractThumbnail(bitmap, GlobalVariables.width_resolution, bitmap.getHeight()*GlobalVariables.width_resolution/bitmap.getWidth(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					} 
					int wwidth = bitmap.getWidth();
					int wheight = bitmap.getHeight();
					if(wwidth > wheight){						
			        	bitmap = Bitmap.createBitmap(bitmap, (wwidth-GlobalVariables.width_resolution)/2, 0, GlobalVariables.width_resolution, GlobalVariables.width_resolution);
					}else{
			        	bitmap = Bitmap.createBitmap(bitmap, 0, (wheight-GlobalVariables.width_resolution)/2, GlobalVariables.width_resolution, GlobalVariables.width_resolution);
			        }  
				}else{
					// Only when the density is exactly 3.0 is a small image enlarged by 1.5. For
					// example, 250x250 becomes 375x375 and then passes through the same scale and
					// crop to 300x300. At other densities a small image is returned at its decoded
					// size and may not be square.
					if(GlobalVariables.density==3.0){
						Matrix matrix = new Matrix();
						matrix.postScale(1.5f, 1.5f); //长和宽放大缩小的比例 	
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						int nwidth = bitmap.getWidth();
						int nheight = bitmap.getHeight();						 				    			
						if(nwidth>GlobalVariables.width_resolution&&nheight>GlobalVariables.width_resolution){	
							if(nwidth > nheight){
								bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth()*GlobalVariables.width_resolution/bitmap.getHeight(), GlobalVariables.width_resolution, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							}else{
								bitmap = ThumbnailUtils.extractThumbnail(bitmap, GlobalVariables.width_resolution, bitmap.getHeight()*GlobalVariables.width_resolution/bitmap.getWidth(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							} 
							int wwidth = bitmap.getWidth();
							int wheight = bitmap.getHeight();
							if(wwidth > wheight){
					        	bitmap = Bitmap.createBitmap(bitmap, (wwidth-GlobalVariables.width_resolution)/2, 0, GlobalVariables.width_resolution, GlobalVariables.width_resolution);
							}else{
					        	bitmap = Bitmap.createBitmap(bitmap, 0, (wheight-GlobalVariables.width_resolution)/2, GlobalVariables.width_resolution, GlobalVariables.width_resolution);
					        }
						}
					}
				}
					
			}
									    		   			        				        
	        // Rotation is applied after cropping. A square stays square, while an uncropped image
	        // swaps its width and height at 90 or 270 degrees.
	        if(degree!=0&&bitmap!=null){
                //旋转图片
                Matrix m = new Matrix();
                m.preRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(), bitmap.getHeight(), m,true);
                bitmap.getHeight();
                bitmap.getWidth();
	        }

		} catch (ArithmeticException e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			System.out.println("album view outofmemory=========");
			Iterator thumbIt = ION.bitmaps.keySet().iterator();
			while(thumbIt.hasNext()){
				String name = thumbIt.next().toString();
				Bitmap bm = ION.bitmaps.get(name);
				if(bm!=null&&!bm.isRecycled()&&bm!=MyBitmap.loadingBitmap&&bm!=MyBitmap.videoBitmap){	
					bm.recycle();
				}
			}
			ION.bitmaps.clear();
			bitmap = null;
			BitmapFactory.Options opts1 = new BitmapFactory.Options();   
			opts1.inJustDecodeBounds = true;		        
			bitmap = BitmapFactory.decodeFile(desc, opts1);
			opts1.inJustDecodeBounds = false;	    	    
			
			int height1 = opts1.outHeight;
			int width1 = opts1.outWidth;
			int be1 = 1;
			if(width1 < height1){	
				be1 = width1/GlobalVariables.width_resolution; 
			}else{
				be1 = height1/GlobalVariables.width_resolution;
		    }
			if (be1 <= 0)
				be1 = 1;
			opts1.inSampleSize = be1;
			bitmap = BitmapFactory.decodeFile(desc, opts1);
			if(bitmap!=null){				
				int bwidth = bitmap.getWidth();
				int bheight = bitmap.getHeight();	  							    			
				if(bwidth>GlobalVariables.width_resolution&&bheight>GlobalVariables.width_resolution){	
					if(bwidth > bheight){
						bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth()*GlobalVariables.width_resolution/bitmap.getHeight(), GlobalVariables.width_resolution, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					}else{
						bitmap = ThumbnailUtils.extractThumbnail(bitmap, GlobalVariables.width_resolution, bitmap.getHeight()*GlobalVariables.width_resolution/bitmap.getWidth(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					} 
					int wwidth = bitmap.getWidth();
					int wheight = bitmap.getHeight();
					if(wwidth > wheight){						
			        	bitmap = Bitmap.createBitmap(bitmap, (wwidth-GlobalVariables.width_resolution)/2, 0, GlobalVariables.width_resolution, GlobalVariables.width_resolution);
					}else{
			        	bitmap = Bitmap.createBitmap(bitmap, 0, (wheight-GlobalVariables.width_resolution)/2, GlobalVariables.width_resolution, GlobalVariables.width_resolution);
			        }  
				}else{
					if(GlobalVariables.density==3.0){
						Matrix matrix = new Matrix();
						matrix.postScale(1.5f, 1.5f); //长和宽放大缩小的比例 	
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						int nwidth = bitmap.getWidth();
						int nheight = bitmap.getHeight();						 				    			
						if(nwidth>GlobalVariables.width_resolution&&nheight>GlobalVariables.width_resolution){	
							if(nwidth > nheight){
								bitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth()*GlobalVariables.width_resolution/bitmap.getHeight(), GlobalVariables.width_resolution, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							}else{
								bitmap = ThumbnailUtils.extractThumbnail(bitmap, GlobalVariables.width_resolution, bitmap.getHeight()*GlobalVariables.width_resolution/bitmap.getWidth(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							} 
							int wwidth = bitmap.getWidth();
							int wheight = bitmap.getHeight();
							if(wwidth > wheight){
					        	bitmap = Bitmap.createBitmap(bitmap, (wwidth-GlobalVariables.width_resolution)/2, 0, GlobalVariables.width_resolution, GlobalVariables.width_resolution);
							}else{
					        	bitmap = Bitmap.createBitmap(bitmap, 0, (wheight-GlobalVariables.width_resolution)/2, GlobalVariables.width_resolution, GlobalVariables.width_resolution);
					        }
						}
					}
				}
					
			}
									    		   			        				        
	        if(degree!=0&&bitmap!=null){
                //旋转图片
                Matrix m = new Matrix();
                m.preRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(), bitmap.getHeight(), m,true);
                bitmap.getHeight();
                bitmap.getWidth();
	        }
		}
		return bitmap;
	}
	
}
