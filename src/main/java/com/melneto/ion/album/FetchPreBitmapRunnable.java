/*
 * Builds a screen-width preview for one album entry and stores it in AlbumView.preImageBitmaps
 * under folder + "/" + title. run checks AlbumView.preStop and, when it is set, only clears
 * "isDowning". Images are decoded through a file descriptor and rotated by the entry's stored
 * "degree", or by the file's own degree when none is stored. Videos use the platform thumbnailer
 * or a frame drawn by drawFrame5. Each stage that catches OutOfMemoryError recycles and clears the
 * preview cache and retries once. The result is scaled to GlobalVariables.width, overlaid for
 * videos, cached, and announced to the first entry of preContextList.
 */
package com.melneto.ion.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;

import com.melneto.ion.ion.FFMPEGUtils;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.MyBitmap;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 该类实现获取大图的任务。
 *
 */
public class FetchPreBitmapRunnable extends FFMPEGUtils implements Runnable{
	HashMap<String,Object> data;
	String folder;
	public FetchPreBitmapRunnable(int position,String folder){
		data=AlbumView.mData.get(position);
		this.folder=folder;
	}
	@Override
	public void run() {
		if(AlbumView.preStop){
			data.put("isDowning", false);
		}else{
			fetchBitmap();
		}
	}
	private void fetchBitmap(){
		String fileName=(String) data.get("title");
		String filePath=folder+"/"+fileName;
		File file=new File(filePath);
		String type=(String) data.get("filetype");
		Bitmap bitmap=null;
		int width=0;
		int height=0;
		int degree=0;
		if(data.get("width")!=null&&data.get("height")!=null){
			width=Integer.parseInt(data.get("width").toString());
			height=Integer.parseInt(data.get("height").toString());
		}
		// A degree stored by FetchBitmapRunnable avoids reading the file's orientation again.
		if(data.get("degree")!=null){
			degree=Integer.parseInt(data.get("degree").toString());
		}else if(type.equals("image")){
			degree=IonUtil.readPictureDegree(filePath);
		}
		if(type.equals("image")){
			int sampleSize=1;
			// fs stays null when the file cannot be opened. The image branch is then skipped,
			// bitmap stays null, and nothing is cached or posted.
			FileInputStream fs=null;
			try {
				fs = new FileInputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			if(fs!=null){
			try {
			      FileDescriptor fd = fs.getFD();
		          BitmapFactory.Options options = null;
		          options = new BitmapFactory.Options();
		          // The bounds-only pass fills outWidth and outHeight for computeSampleSize
		          // without allocating pixels.
		          options.inJustDecodeBounds = true;
		          options.inSampleSize = 1;
		          BitmapFactory.decodeFileDescriptor(fd, null, options);
		          options.inJustDecodeBounds = false;
		          sampleSize = computeSampleSize(options, GlobalVariables.width);
		          // A result of 1 is raised to 2, so images decode at half size or less. For
		          // example, a 1000x800 file with width 1080 gets 1 from computeSampleSize, is
		          // raised to 2, and decodes at 500x400.
		          if(sampleSize==1){
		        	  sampleSize=2;
		          }
		          options.inSampleSize=sampleSize;
		          options.inDither = false;
		          bitmap=BitmapFactory.decodeFileDescriptor(fd,null,options);
		          if(degree!=0&&bitmap!=null){
		            Matrix matrix=new Matrix();
		        	matrix.preRotate(degree);
		        	bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		          }
			} catch (IOException e) {
				e.printStackTrace();
			}catch(OutOfMemoryError e){
				// Every cached preview is recycled and the map cleared before a single retry on
				// the same descriptor. A second IOException or OutOfMemoryError is only printed.
				Iterator<String> it=AlbumView.preImageBitmaps.keySet().iterator();
				while(it.hasNext()){
					String key=it.next();
					Bitmap temp=AlbumView.preImageBitmaps.get(key);
					if(temp!=null&&!temp.isRecycled()){
						temp.recycle();
					}
				}
				AlbumView.preImageBitmaps.clear();
				try {
				      FileDescriptor fd = fs.getFD();
			          BitmapFactory.Options options = null;
			          options = new BitmapFactory.Options();
			          options.inJustDecodeBounds = true;
			          options.inSampleSize = 1;
			          BitmapFactory.decodeFileDescriptor(fd, null, options);
			          options.inJustDecodeBounds = false;
			          sampleSize = computeSampleSize(options, GlobalVariables.width);
			          if(sampleSize==1){
			        	  sampleSize=2;
			          }
			          options.inSampleSize=sampleSize;
			          options.inDither = false;
			          bitmap=BitmapFactory.decodeFileDescriptor(fd,null,options);
			          if(degree!=0&&bitmap!=null){
			            Matrix matrix=new Matrix();
			        	matrix.preRotate(degree);
			        	bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			          }
				} catch (IOException e1) {
					e1.printStackTrace();
				}catch(OutOfMemoryError e1){
					e1.printStackTrace();
				}
			}finally{
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			}
		}else if(type.equals("video")){
			try{
			bitmap=ThumbnailUtils.createVideoThumbnail(filePath,2);
			if(bitmap==null){
				int[] resolution=openFile(filePath);
				if(resolution[0]==1){
			    	Bitmap mBitmap = Bitmap.createBitmap(resolution[2], resolution[3],Bitmap.Config.ARGB_8888);
			    	drawFrame5(mBitmap);
			    	bitmap=mBitmap;
				}
			}
			}catch(OutOfMemoryError e){
				// The same eviction runs before the video thumbnail is requested a second time.
				Iterator<String> it=AlbumView.preImageBitmaps.keySet().iterator();
				while(it.hasNext()){
					String key=it.next();
					Bitmap temp=AlbumView.preImageBitmaps.get(key);
					if(temp!=null&&!temp.isRecycled()){
						temp.recycle();
					}
				}
				AlbumView.preImageBitmaps.clear();
				bitmap=ThumbnailUtils.createVideoThumbnail(filePath,2);
				if(bitmap==null){
					int[] resolution=openFile(filePath);
					if(resolution[0]==1){
				    	Bitmap mBitmap = Bitmap.createBitmap(resolution[2], resolution[3],Bitmap.Config.ARGB_8888);
				    	drawFrame5(mBitmap);
				    	bitmap=mBitmap;
					}
				}
			}
		}
		if(bitmap!=null){
			Bitmap preImage;
			try{
				// The preview is GlobalVariables.width wide with the height keeping the aspect
				// ratio. For example, width 1080 and a 500x400 bitmap give 1080x864.
				preImage=ThumbnailUtils.extractThumbnail(bitmap,GlobalVariables.width,GlobalVariables.width*bitmap.getHeight()/bitmap.getWidth(),ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}catch(OutOfMemoryError e){
				// This fallback skips recycling the entry under the current filePath, though the
				// whole map is then cleared.
				Iterator<String> it=AlbumView.preImageBitmaps.keySet().iterator();
				while(it.hasNext()){
					String key=it.next();
					if(!key.equals(filePath)){
						Bitmap temp=AlbumView.preImageBitmaps.get(key);
						if(temp!=null&&!temp.isRecycled()){
							temp.recycle();
						}
					}
				}
				AlbumView.preImageBitmaps.clear();
				preImage=ThumbnailUtils.extractThumbnail(bitmap,GlobalVariables.width,GlobalVariables.width*bitmap.getHeight()/bitmap.getWidth(),ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
			// The source is recycled only when it is a different object from preImage and not
			// already recycled, so the bitmap being cached is never recycled here.
			if(bitmap!=null&&bitmap!=preImage&&!bitmap.isRecycled()){
				bitmap.recycle();
			}
			if(preImage!=null&&type.equals("video")){
				preImage=MyBitmap.photoSuperposition(preImage,MyBitmap.previewPlayBitmap);
			}
			AlbumView.preImageBitmaps.put(filePath, preImage);
			if(AlbumView.preContextList.size()>0){
			AlbumView.preContextList.get(0).hand.post(new Runnable(){
				@Override
				public void run() {
					if(AlbumView.preContextList.get(0).adapter!=null){
						AlbumView.preContextList.get(0).adapter.notifyDataSetChanged();
					}
					
				}
			});
			}
		}
	}
	/**
	 * Takes the larger per-side ratio to target, then lowers it by one for each side it would
	 * shrink below target. Both ratios being 0 returns 1. For example, 4000x3000 with target 1080
	 * gives ratios 3 and 2, so candidate 3. 4000/3=1333 stays above target, but 3000/3=1000 falls
	 * below it, so 2 is returned.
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
        	 if (w > target && (w / candidate) < target) {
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
	
	
}
