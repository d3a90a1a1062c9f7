/*
 * Decodes a small square thumbnail for one AlbumView.mData entry and stores it in
 * AlbumView.bitmaps under lastAlbumPath + "/" + title, the key the adapter reads. The constructor
 * captures the entry map itself. run checks AlbumView.stop and, when it is set, only clears
 * "isDowning". Images are subsampled and rotated. Videos come from the platform thumbnailer or,
 * failing that, a frame drawn by the inherited drawFrame5. The source size and degree are written
 * back into the entry, the bitmap is scaled and center-cropped, and a refresh is posted to the
 * first AlbumView in contextList so its adapter redraws on that handler's thread.
 */
package com.melneto.ion.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;

import com.melneto.ion.ion.FFMPEGUtils;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.Utils;

import java.util.HashMap;

/**
 * 该类主要实现获取文件缩略图的后台线程。
 *
 */
public class FetchBitmapRunnable extends FFMPEGUtils implements Runnable{
	HashMap<String,Object> data;
	public FetchBitmapRunnable(int position){
		data=AlbumView.mData.get(position);
		System.out.println("position11222==="+position);
	}
	@Override
	public void run() {
		if(AlbumView.stop){
			System.out.println("scroll stop");
			data.put("isDowning", false);
		}else{
			fetchBitmap();
		}
	}
	private void fetchBitmap(){
		String file=(String) data.get("title");
		String type=(String) data.get("filetype");
		String uri=AlbumView.lastAlbumPath+"/"+file;
		Bitmap bitmap=null;
		int height=0;
		int width=0;
		int degree=0;
		if(type.equals("image")){
			try{   
				degree=IonUtil.readPictureDegree(uri);
		        BitmapFactory.Options opts = new BitmapFactory.Options();
		    // 不去真的解析图片，只是获取图片的头部信息，包含宽高等；   
		        opts.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(uri, opts);
		        opts.inJustDecodeBounds = false;
		         // 得到图片的宽，高   
		        height=opts.outHeight;
		        width=opts.outWidth;
		        // The sample size is the shorter side divided by width_resolution, with a floor of
		        // 1. For example, a 4000x3000 image with width_resolution 200 gives 3000/200 = 15.
		        int be = 0 ;    
		        if(width<height){      
		            be = width / GlobalVariables.width_resolution;         
		        }else{      
		            be = height / GlobalVariables.width_resolution;   
		                // 设置采样率 
		        }
		        if(be<=0)  be = 1 ;   
		        opts.inSampleSize = be ;  
		    // 最后 把图片解码成对应的bitmap
		        bitmap = BitmapFactory.decodeFile(uri, opts);
		        // Rotation follows the stored picture degree. Width and height are swapped for quarter
		        // turns, so the stored size matches the rotated orientation.
		        if(degree!=0&&bitmap!=null){
		        	android.graphics.Matrix m= new android.graphics.Matrix();
		        	m.preRotate(degree);
		        	bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		        	if(degree%180!=0){
		        		int t=width;
		        		width=height;
		        		height=t;
		        	}

		        }
		        
			}catch(OutOfMemoryError e){
				System.out.println("album view outofmemory=========");
				AlbumView.bitmaps.clear();
				degree=IonUtil.readPictureDegree(uri);
		        BitmapFactory.Options opts = new BitmapFactory.Options();
		    // 不去真的解析图片，只是获取图片的头部信息，包含宽高等；   
		        opts.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(uri, opts);
		        opts.inJustDecodeBounds = false;
		         // 得到图片的宽，高   
		        height=opts.outHeight;
		        width=opts.outWidth;
		        int be = 0 ;    
		        if(width<height){      
		            be = width / GlobalVariables.width_resolution;         
		        }else{      
		            be = height / GlobalVariables.width_resolution;   
		                // 设置采样率 
		        }
		        if(be<=0)  be = 1 ;   
		        opts.inSampleSize = be ;  
		    // 最后 把图片解码成对应的bitmap
		        bitmap = BitmapFactory.decodeFile(uri, opts);
		        if(degree!=0&&bitmap!=null){
		        	android.graphics.Matrix m= new android.graphics.Matrix();
		        	m.preRotate(degree);
		        	bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		        	if(degree%180!=0){
		        		int t=width;
		        		width=height;
		        		height=t;
		        	}

		        }
			}
		}else if(type.equals("video")){
			// The kind 2 thumbnail is tried first. If it is null, openFile's array is used only
			// when element 0 is 1. Elements 2 and 3 then give the frame size, and element 1 is
			// formatted by Utils.getLength into "length".
			bitmap=ThumbnailUtils.createVideoThumbnail(uri,2);
			if(bitmap!=null){
				width=bitmap.getWidth();
				height=bitmap.getHeight();
			}else{
				int[] resolution=openFile(uri);
				if(resolution[0]==1){
					String lengthDate=Utils.getLength(resolution[1]);
			    	Bitmap mBitmap = Bitmap.createBitmap(resolution[2], resolution[3],Bitmap.Config.ARGB_8888);
			    	drawFrame5(mBitmap);
			    	bitmap=mBitmap;
			    	width=resolution[2];
			    	height=resolution[3];
			    	data.put("length", lengthDate);
				}
			}
		}
		// The stored width, height and degree describe the source after rotation, not the
		// thumbnail. The adapter's resolution label and FetchPreBitmapRunnable's rotation read
		// them.
		if(bitmap!=null){
			data.put("width", width);
			data.put("height", height);
			data.put("degree", degree);
			// When both sides exceed width_resolution, the short side is scaled to it and the long
			// side center-cropped. For example, with 200, a 400x300 bitmap becomes 266x200 and is
			// cropped from x=33 to 200x200.
			if(width>GlobalVariables.width_resolution&&height>GlobalVariables.width_resolution){
				if(width>height){
					bitmap=ThumbnailUtils.extractThumbnail(bitmap, GlobalVariables.width_resolution*bitmap.getWidth()/bitmap.getHeight(), GlobalVariables.width_resolution, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				}else{
					bitmap=ThumbnailUtils.extractThumbnail(bitmap, GlobalVariables.width_resolution, GlobalVariables.width_resolution*bitmap.getHeight()/bitmap.getWidth(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				
				}
				width=bitmap.getWidth();
				height=bitmap.getHeight();
				if(width>height){
					int begin=(width-GlobalVariables.width_resolution)/2;
					bitmap= Bitmap.createBitmap(bitmap, begin, 0, GlobalVariables.width_resolution, GlobalVariables.width_resolution);
				}else{
					int begin=(height-GlobalVariables.width_resolution)/2;
					bitmap= Bitmap.createBitmap(bitmap, 0, begin, GlobalVariables.width_resolution, GlobalVariables.width_resolution);
				}
				
			}else if(GlobalVariables.density==3.0){
				Matrix matrix=new Matrix();
			    //设置缩放比例
				matrix.postScale(1.5f,1.5f);
				bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				width=bitmap.getWidth();
				height=bitmap.getHeight();
				if(width>GlobalVariables.width_resolution&&height>GlobalVariables.width_resolution){
					if(width>height){
						bitmap=ThumbnailUtils.extractThumbnail(bitmap, GlobalVariables.width_resolution*bitmap.getWidth()/bitmap.getHeight(), GlobalVariables.width_resolution, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					}else{
						bitmap=ThumbnailUtils.extractThumbnail(bitmap, GlobalVariables.width_resolution, GlobalVariables.width_resolution*bitmap.getHeight()/bitmap.getWidth(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						
					}
				}
				width=bitmap.getWidth();
				height=bitmap.getHeight();
				int size=Math.min(GlobalVariables.width_resolution, Math.min(width, height));
				if(width>height){
					int begin=(width-size)/2;
					bitmap= Bitmap.createBitmap(bitmap, begin, 0, size, size);
				}else{
					int begin=(height-size)/2;
					bitmap= Bitmap.createBitmap(bitmap, 0, begin, size, size);
				}
			}
			AlbumView.bitmaps.put(uri, bitmap);
		}else{
			// A failed fetch clears "isDowning", so a later getView can submit the entry again.
			data.put("isDowning", false);
		}
		// The refresh is posted on success and failure alike. When contextList is empty, nothing
		// is posted.
		if(AlbumView.contextList.size()>0){
		AlbumView.contextList.get(0).hand.post(new Runnable(){
			@Override
			public void run() {
				System.out.println("heh3333");
				
				if(AlbumView.contextList.get(0).albumViewAdapter!=null){
					AlbumView.contextList.get(0).albumViewAdapter.notifyDataSetChanged();
				}
				
			}
		});
		}
	}
}
