/*
 * Decodes, scales and composites bitmaps for an album screen. Static overlay and placeholder
 * images are loaded once from resources. Thumbnails and previews are made from photo and video
 * files, cached as files, and marked with play, HD/FHD or new-item overlays. initAttr (which calls
 * setLoadingBitmap) must run before the composition and video paths, because they read the static
 * bitmaps directly: videoPlayBitmap, previewPlayBitmap, previewErrorBitmap, videoHDBitmap,
 * videoFHDBitmap and newBitmap. File readers decode twice: first for bounds only, to learn the
 * source size, then again from a fresh stream at a chosen sample size, usually followed by a
 * centre crop with ThumbnailUtils. The ...AndSave entry points read an existing thumbnail file
 * when there is one; otherwise they generate the image from the source and write it with
 * PicManager.saveBitmap.
 */
package com.melneto.ion.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;

import com.melneto.ion.R;
import com.melneto.ion.album.Album;
import com.melneto.ion.album.AlbumView;
import com.melneto.ion.ion.FFMPEGUtils;
import com.melneto.ion.ion.ION;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Inherits openFile and drawFrame5 from FFMPEGUtils, which the video-thumbnail fallback calls;
 * every member declared here is static.
 */
public class MyBitmap extends FFMPEGUtils {

	/**
	 * Stays null until setLoadingBitmap first runs; later calls keep the first decoded instance.
	 */
	public static Bitmap loadingBitmap = null;
	/**
	 * Reassigned from the thumb_box resource on every initAttr call, with no null guard.
	 */
	public static Bitmap photoGraphs = null;
	
	public static Bitmap albumSelectBitmap;
	public static Bitmap albumSelectDelBitmap;
	/**
	 * Loaded as ARGB_4444, so the icons keep transparency with 16 bits per pixel.
	 */
	public static Bitmap selectBitmap;
	public static Bitmap selectDelBitmap;
	
	/**
	 * Badge drawn at (4,4) by photoSuperpositionForNewAdd. Several methods declare a local
	 * variable with this same name, which hides this field inside them.
	 */
	public static Bitmap newBitmap;

	/**
	 * Reloads the select icons and frame on every call, then delegates to setLoadingBitmap, whose
	 * fields are mostly loaded once behind null checks.
	 */
	public static void initAttr(Context context) {
		selectBitmap = readBitMap(context, R.drawable.select,
				Config.ARGB_4444);
		selectDelBitmap = readBitMap(context, R.drawable.select_del,
				Config.ARGB_4444);
		photoGraphs = readBitMap(context, R.drawable.thumb_box,
				Config.RGB_565);
		setLoadingBitmap(context);
	}

	public static Bitmap videoBitmap = null;
	public static Bitmap previewErrorBitmap=null;
	public static Bitmap previewPlayBitmap=null;
	/**
	 * Unlike the guarded fields around it, this is rebuilt on every setLoadingBitmap call, at half
	 * of width_resolution by half of height_resolution.
	 */
	public static Bitmap videoPlayBitmap=null;
	/**
	 * Resolution badges that photoSuperposition(Bitmap, Bitmap, String) draws flush with the
	 * top-right corner.
	 */
	public static Bitmap videoHDBitmap;
	public static Bitmap videoFHDBitmap;
	
	/**
	 * Fills the shared placeholder and overlay bitmaps, and also publishes the album background
	 * and empty-album image into Album's static fields.
	 */
	public static void setLoadingBitmap(Context context) {
		if (loadingBitmap == null) {
			loadingBitmap = readBitMap(context, R.drawable.loading,
					Config.RGB_565);
			// On density 3 the decoded image is scaled by 1.5 in both directions, so a 100x100
			// resource becomes 150x150; the filtered createBitmap keeps the aspect ratio.
			if(GlobalVariables.density==3)
			{
				Matrix matrix1 = new Matrix();
				matrix1.postScale(1.5f,1.5f);
				loadingBitmap = Bitmap.createBitmap(loadingBitmap, 0, 0,loadingBitmap.getWidth(), loadingBitmap.getHeight(), matrix1, true);// matrix为伸缩比例不变
			}
		}
		if(videoBitmap==null){
			videoBitmap =readBitMap(context, R.drawable.loading,Config.RGB_565);
			if(GlobalVariables.density==3)
			{
				Matrix matrix1 = new Matrix();
				matrix1.postScale(1.5f,1.5f);
				videoBitmap =Bitmap.createBitmap(videoBitmap, 0, 0,videoBitmap.getWidth(), videoBitmap.getHeight(), matrix1, true);// matrix为伸缩比例不变
			}
		}
		if(previewErrorBitmap==null){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = Utils.computeSampleSize(options, -1, (GlobalVariables.width/3)*(GlobalVariables.height/5));
			previewErrorBitmap = readBitMap(context,R.drawable.preview_error,Config.RGB_565);
			// Centre-crops and scales to a third of the screen width by a fifth of its height; on
			// a 1080x1920 screen that is 360x384.
			previewErrorBitmap = ThumbnailUtils.extractThumbnail(previewErrorBitmap,GlobalVariables.width/3,GlobalVariables.height/5);
		}	
		if(previewPlayBitmap==null){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = Utils.computeSampleSize(options, -1, (GlobalVariables.width/3)*(GlobalVariables.height/5));
			previewPlayBitmap = readBitMap(context,R.drawable.preview_play,Config.RGB_565);
			previewPlayBitmap = ThumbnailUtils.extractThumbnail(previewPlayBitmap,GlobalVariables.width/3,GlobalVariables.height/5);
		}
		if(videoHDBitmap==null){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = Utils.computeSampleSize(options, -1, (GlobalVariables.width/3)*(GlobalVariables.height/5));
			videoHDBitmap = readBitMap(context,R.drawable.hd_2,Config.RGB_565);
		}
		if(videoFHDBitmap==null){
			// Loaded without any scaling, so the badge is drawn at its decoded resource size.
			videoFHDBitmap = readBitMap(context,R.drawable.fhd_2,Config.RGB_565);
		}
		
		if(newBitmap==null){
			newBitmap = readBitMap(context,R.drawable.new_2,Config.RGB_565);
		}
		// The error and play previews above must already be non-null here. A mutable ARGB_8888
		// copy of previewPlayBitmap is passed in, so OPTIONS_RECYCLE_INPUT recycles only that copy
		// and the shared preview icon stays usable.
		videoPlayBitmap= ThumbnailUtils.extractThumbnail(previewPlayBitmap.copy(Config.ARGB_8888, true),GlobalVariables.width_resolution/2,GlobalVariables.height_resolution/2,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize =1;
		// The background is decoded as ARGB_4444 to keep its alpha, given the same density-3
		// scaling of 1.5, and then stored in Album.album_bg.
		Bitmap album_bg = readBitMap(context, R.drawable.ablum_bg,Config.ARGB_4444);
		if(GlobalVariables.density==3)
		{
			Matrix matrix = new Matrix();
			matrix.postScale(1.5f,1.5f);
			album_bg = Bitmap.createBitmap(album_bg, 0, 0,album_bg.getWidth(), album_bg.getHeight(), matrix, true);// matrix为伸缩比例不变
		}
		Log.e("", "album_bg11111  height====="+album_bg.getHeight());
		Album.album_bg=album_bg;
		// Published for Album to use as its no-image placeholder.
		Bitmap nullImage=readBitMap(context, R.drawable.noimage,Config.RGB_565);
		Album.nullImage=nullImage;
	}
	
	
	/**
	 * Copies bmp1 and stretches the whole of bmp2 into one of three equal column slots chosen by
	 * i, without keeping bmp2's aspect ratio. The slot runs from i*(w1/3)+9 to (i+1)*(w1/3)-4
	 * across, and from 15 down to h1/2+2. For w1=300, h1=200 and i=1 that is left 109, right 196,
	 * top 15, bottom 102.
	 */
	public static Bitmap photoSuperposition(Bitmap bmp1, Bitmap bmp2,int i) {

		Bitmap newBitmap = Bitmap.createBitmap(bmp1);

		Canvas canvas = new Canvas(newBitmap);

		Paint p = new Paint();

		int w1 = bmp1.getWidth(), h1 = bmp1.getHeight();

		int w2 = bmp2.getWidth(), h2 = bmp2.getHeight();

		// A new Paint is black; at alpha 1 of 255 this full-size rectangle darkens the base by
		// well under one percent.
		p.setAlpha(1);

		canvas.drawRect(0, 0, bmp1.getWidth(), bmp1.getHeight(), p);

		Paint p4 = new Paint();

		Rect rect1=new Rect();
		rect1.left=0;rect1.top=0;rect1.right=w2;rect1.bottom=h2;
		
		Rect rect2=new Rect();
		rect2.left=i*(w1/3)+9;rect2.top=15;
		rect2.right=(i+1)*(w1/3)-4;rect2.bottom=h1/2+2;
		// Nudges the outer slots: slot 0 moves 5 px right (300 wide gives 14..101) and slot 2
		// moves 7 px left. Any i other than 0 or 2 gets no shift.
		if(i==0)
		{
			rect2.left+=5;
			rect2.right+=5;
		}else
		{
			if(i==2)
			{
				rect2.left-=7;
				rect2.right-=7;
			}
		}
		
		
		canvas.drawBitmap(bmp2, rect1, rect2, p4);


		canvas.save(Canvas.ALL_SAVE_FLAG);

		canvas.restore();

		return newBitmap;

	}
	
	
	
	/**
	 * Same slot layout as the three-argument photoSuperposition, except the top is 22 and the
	 * nudges are doubled. Slot 0 moves 10 px right and slot 2 moves 14 px left, so for w1=300 slot
	 * 0 spans 19..106.
	 */
	public static Bitmap photoSuperpositionFor(Bitmap bmp1, Bitmap bmp2,int i) {

		Bitmap newBitmap = Bitmap.createBitmap(bmp1);

		Canvas canvas = new Canvas(newBitmap);

		Paint p = new Paint();

		int w1 = bmp1.getWidth(), h1 = bmp1.getHeight();

		int w2 = bmp2.getWidth(), h2 = bmp2.getHeight();

		p.setAlpha(1);

		canvas.drawRect(0, 0, bmp1.getWidth(), bmp1.getHeight(), p);

		Paint p4 = new Paint();

		Rect rect1=new Rect();
		rect1.left=0;rect1.top=0;rect1.right=w2;rect1.bottom=h2;
		
		Rect rect2=new Rect();
		rect2.left=i*(w1/3)+9;rect2.top=22;
		rect2.right=(i+1)*(w1/3)-4;rect2.bottom=h1/2+2;
		if(i==0)
		{
			rect2.left+=10;
			rect2.right+=10;
		}else
		{
			if(i==2)
			{
				rect2.left-=14;
				rect2.right-=14;
			}
		}
		
		
		canvas.drawBitmap(bmp2, rect1, rect2, p4);


		canvas.save(Canvas.ALL_SAVE_FLAG);

		canvas.restore();

		return newBitmap;

	}

	/**
	 * Converts bmp1 to an RGB_565 copy, which drops any alpha. It lays a faint gray wash (alpha
	 * 15) over the copy and draws bmp2 unscaled at the top-left corner, (0,0).
	 */
	public static Bitmap viewRightPosition(Bitmap bmp1, Bitmap bmp2) {
		Bitmap temp = bmp1.copy(Bitmap.Config.RGB_565, true);
		Bitmap newBitmap = Bitmap.createBitmap(temp);
		Canvas canvas = new Canvas(newBitmap);
		Paint p = new Paint();

		int w1 = temp.getWidth(), h1 = temp.getHeight();
		int w2 = bmp2.getWidth(), h2 = bmp2.getHeight();
		
		p.setColor(Color.GRAY);
		p.setAlpha(15);
		canvas.drawRect(0, 0, temp.getWidth(), temp.getHeight(), p);
		Paint p4 = new Paint();
		canvas.drawBitmap(bmp2, 0, 0, p4);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return newBitmap;
	}
	
	
	/**
	 * Centres bmp2 over an RGB_565 copy of bmp1 after a faint gray wash; this is how the play icon
	 * is put on video thumbnails.
	 */
	public static Bitmap photoSuperposition(Bitmap bmp1, Bitmap bmp2) {
		Bitmap temp = bmp1.copy(Bitmap.Config.RGB_565, true);
		Bitmap newBitmap = Bitmap.createBitmap(temp);

		Canvas canvas = new Canvas(newBitmap);

		Paint p = new Paint();

		int w1 = temp.getWidth(), h1 = temp.getHeight();

		int w2 = bmp2.getWidth(), h2 = bmp2.getHeight();

		// The offset is half the size difference: a 200x150 base with a 60x60 icon gives x=70,
		// y=45. When bmp2 is larger than the base, abs still gives a positive offset, so bmp2
		// starts there and is clipped at the right and bottom edges.
		int x = Math.abs(w1 - w2) / 2;

		int y = Math.abs(h1 - h2) / 2;

		p.setColor(Color.GRAY);
		p.setAlpha(15);
		canvas.drawRect(0, 0, temp.getWidth(), temp.getHeight(), p);
		Paint p4 = new Paint();

		canvas.drawBitmap(bmp2, x, y, p4);


		canvas.save(Canvas.ALL_SAVE_FLAG);

		canvas.restore();

		return newBitmap;


	}

	/**
	 * Returns null when bmp1 is null. A null bmp2 skips the wash and the centred icon but still
	 * allows the badge. videoType is dereferenced, so it must be non-null; "HD" or "FHD" picks a
	 * badge, and any other value, such as "", adds none.
	 */
	public static Bitmap photoSuperposition(Bitmap bmp1, Bitmap bmp2,String videoType) {
		Bitmap newBitmap = null;
		if(bmp1!=null){
			Bitmap temp = bmp1.copy(Bitmap.Config.RGB_565, true);
			newBitmap = Bitmap.createBitmap(temp);

			Canvas canvas = new Canvas(newBitmap);

			Paint p = new Paint();

			int w1 = temp.getWidth(), h1 = temp.getHeight();
			if(bmp2!=null){
				int w2 = bmp2.getWidth(), h2 = bmp2.getHeight();

				int x = Math.abs(w1 - w2) / 2;

				int y = Math.abs(h1 - h2) / 2;

				p.setColor(Color.GRAY);
				p.setAlpha(15);
				canvas.drawRect(0, 0, temp.getWidth(), temp.getHeight(), p);
				// A fresh, fully opaque Paint is used for the overlay and badge, so the wash's
				// alpha of 15 does not fade them.
				p= new Paint();
				canvas.drawBitmap(bmp2, x, y, p);

			}
			if(videoType.equals("HD")){
				int w2 =videoHDBitmap.getWidth(), h2 = videoHDBitmap.getHeight();
				// x = |w1 - w2| puts the badge flush with the right edge: a 200-wide base and a
				// 40-wide badge give x=160.
				canvas.drawBitmap(videoHDBitmap, Math.abs(w1 - w2), 0, p);
			}else if(videoType.equals("FHD")){
				int w2 =videoFHDBitmap.getWidth(), h2 = videoFHDBitmap.getHeight();
				canvas.drawBitmap(videoFHDBitmap, Math.abs(w1 - w2),0, p);
			}
			canvas.save(Canvas.ALL_SAVE_FLAG);

			canvas.restore();
		}
		return newBitmap;
	}
	
	/**
	 * Draws the static newBitmap at (4,4) on an RGB_565 copy of bmp1 and returns null for null
	 * input. setLoadingBitmap must have loaded newBitmap first.
	 */
	public static Bitmap photoSuperpositionForNewAdd(Bitmap bmp1) {
		Bitmap newBitmapTemp = null;
		if(bmp1!=null){
			Bitmap temp = bmp1.copy(Bitmap.Config.RGB_565, true);
			newBitmapTemp = Bitmap.createBitmap(temp);
			Canvas canvas = new Canvas(newBitmapTemp);
			Paint p = new Paint();
			canvas.drawBitmap(newBitmap, 4, 4, p);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}
		return newBitmapTemp;
	}
	
	/**
	 * Builds a transparent ARGB_4444 canvas the size of bmp1, lays the near-invisible black wash,
	 * then draws bmp1 at the origin, so the result keeps bmp1's transparency at 4 bits per
	 * channel.
	 */
	public static Bitmap getAlbumBG(Bitmap bmp1) {

		int w1 = bmp1.getWidth(), h1 = bmp1.getHeight();	
		
		Bitmap mBitmap=Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_4444);
		mBitmap.eraseColor(Color.TRANSPARENT);
		Canvas mCanvas=new Canvas(mBitmap);
		Paint p = new Paint();
		p.setAlpha(1);
		mCanvas.drawRect(0, 0, w1,h1, p);
		Paint p4 = new Paint();
		mCanvas.drawBitmap(bmp1, 0, 0, p4);
		mCanvas.save(Canvas.ALL_SAVE_FLAG);
		mCanvas.restore();
		return mBitmap;
	}
	

	/**
	 * Returns a map with the keys "bitmap", "width" and "height". width and height come from the
	 * bounds pass, so they are the original photo's size, not the thumbnail's. A missing file,
	 * out-of-memory or a failed open returns null, because the map is built only after both
	 * decodes.
	 */
	public static HashMap<String, Object> getFileInfoByPreloadandPhotoFile(
			File photoFile, int width_resolution, int height_resolution,
			Config bitmapConfig) {
		HashMap<String, Object> map = null;
		int width = 0;
		int height = 0;
		FileInputStream in = null;
		FileInputStream inFor = null;
		if (photoFile.exists()) {
			try {
				in = new FileInputStream(photoFile);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
				// returns no pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);

				width = options.outWidth;
				height = options.outHeight;

				// The target area width_resolution * height_resolution is passed to
				// Utils.computeSampleSize, for example 200 * 150 = 30,000 pixels.
				options.inSampleSize = Utils.computeSampleSize(options, -1, width_resolution * height_resolution);
				options.inPreferredConfig = bitmapConfig;
				options.inJustDecodeBounds = false;

				// A second stream is opened because the bounds pass has already consumed the first
				// one.
				inFor = new FileInputStream(photoFile);
				Bitmap temp = BitmapFactory.decodeStream(inFor, null, options);
				// Centre-crops to exactly width_resolution x height_resolution;
				// OPTIONS_RECYCLE_INPUT frees the intermediate decoded bitmap.
				temp = ThumbnailUtils.extractThumbnail(temp, width_resolution,
						height_resolution, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

				map = new HashMap<String, Object>();
				map.put("bitmap", temp);
				map.put("width", width);
				map.put("height", height);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return null;
			} catch (FileNotFoundException e) {
				System.err.println("图片文件不存在，需要重新下载");
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inFor != null) {
					try {
						inFor.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return map;
	}
	
	/**
	 * Same two-pass decode and centre crop as getFileInfoByPreloadandPhotoFile, but returns only
	 * the bitmap and writes no file; it returns null on out-of-memory or a missing file.
	 */
	public static Bitmap createThumbnailByPhotoFile(File photoFile,
			int width_resolution, int height_resolution, Bitmap.Config bitmapConfig) {

		Bitmap temp = null;

		FileInputStream in = null;
		FileInputStream inFor = null;

		if (photoFile.exists()) {
			try {
				in = new FileInputStream(photoFile);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);

				options.inSampleSize = Utils.computeSampleSize(options, -1, width_resolution * height_resolution);
				options.inPreferredConfig = bitmapConfig;
				options.inJustDecodeBounds = false;
				inFor = new FileInputStream(photoFile);

				temp = BitmapFactory.decodeStream(inFor, null, options);
				temp = ThumbnailUtils.extractThumbnail(temp, width_resolution,
						height_resolution,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				System.err.println("图片文件不存在，需要重新下载");
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inFor != null) {
					try {
						inFor.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return temp;

	}

	/**
	 * Chooses a source by whether thumbnailFile exists. The map's width and height are the
	 * thumbnail's when it is read from the cache, and the photo's when it is generated.
	 */
	public static HashMap getFileInfoByPreloadAndSave(File photoFile,
			File thumbnailFile, int width_resolution, int height_resolution,
			Config bitmapConfig) {
		HashMap<String, Object> map = null;
		// 图片的缩略图文件已经存在
		if (thumbnailFile.exists()) {
			// 从缩略图读取数据
			map = getFileInfoByPreloadandThumbnailFile(photoFile, thumbnailFile,
					width_resolution, height_resolution, bitmapConfig);

		} else {
			// 生成缩略图
			map = getFileInfoByPreloadandPhotoFileAndSave(photoFile,
					thumbnailFile, width_resolution, height_resolution, bitmapConfig);
		}
		return map;
	}

	/**
	 * Reports the photo's own dimensions, like getFileInfoByPreloadandPhotoFile, and also writes
	 * the cropped bitmap to thumbnailFile. If saveBitmap returns false or throws, the map is
	 * dropped and null is returned, so a non-null map means the file was written.
	 */
	public static HashMap<String, Object> getFileInfoByPreloadandPhotoFileAndSave(
			File photoFile, File thumbnailFile, int width_resolution,
			int height_resolution, Config bitmapConfig) {
		HashMap<String, Object> map = null;
		int width = 0;
		int height = 0;
		FileInputStream in = null;
		FileInputStream inFor = null;
		Bitmap temp = null;

		if (photoFile.exists()) {
			try {
				in = new FileInputStream(photoFile);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);

				width = options.outWidth;
				height = options.outHeight;

				options.inSampleSize = Utils.computeSampleSize(options, -1, width_resolution * height_resolution);
				options.inPreferredConfig = bitmapConfig;
				options.inJustDecodeBounds = false;

				inFor = new FileInputStream(photoFile);
				temp = BitmapFactory.decodeStream(inFor, null, options);
				temp = ThumbnailUtils.extractThumbnail(temp, width_resolution,
						height_resolution,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return null;
			} catch (FileNotFoundException e) {
				System.err.println("图片文件不存在，需要重新下载");
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inFor != null) {
					try {
						inFor.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// A null decode leaves map null and skips the save, so no empty thumbnail file is
			// created.
			if (temp != null) {
				try {
					map = new HashMap<String, Object>();
					map.put("bitmap", temp);
					map.put("width", width);
					map.put("height", height);

					if (!PicManager.saveBitmap(temp, thumbnailFile)) {
						return null;
					}
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return map;
	}

	/**
	 * Decodes the cached thumbnail; width and height here are the thumbnail file's own size, not
	 * the photo's.
	 */
	public static HashMap<String, Object> getFileInfoByPreloadandThumbnailFile(
			File photoFile, File thumbnailFile, int width_resolution,
			int height_resolution, Config bitmapConfig) {
		HashMap<String, Object> map = null;
		int width = 0;
		int height = 0;
		FileInputStream in = null;
		FileInputStream inFor = null;
		Bitmap temp = null;

		if (thumbnailFile.exists()) {
			try {
				in = new FileInputStream(thumbnailFile);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);

				width = options.outWidth;
				height = options.outHeight;

				options.inSampleSize = Utils.computeSampleSize(options, -1, width_resolution * height_resolution);
				options.inPreferredConfig = bitmapConfig;
				options.inJustDecodeBounds = false;

				inFor = new FileInputStream(thumbnailFile);
				temp = BitmapFactory.decodeStream(inFor, null, options);
				temp = ThumbnailUtils.extractThumbnail(temp, width_resolution,
						height_resolution,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				System.err.println("图片文件的缩略图文件不存在，需要重新生成");
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inFor != null) {
					try {
						inFor.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// 生成缩略图
			getFileInfoByPreloadandPhotoFileAndSave(photoFile, thumbnailFile,
					width_resolution, height_resolution, bitmapConfig);
		}
		// Any null result (unreadable cache, out-of-memory, or a missing cache file) falls back to
		// regenerating from the photo, which also rewrites thumbnailFile.
		if (temp != null) {
			map = new HashMap<String, Object>();
			map.put("bitmap", temp);
			map.put("width", width);
			map.put("height", height);
		} else {
			map = getFileInfoByPreloadandPhotoFileAndSave(photoFile,
					thumbnailFile, width_resolution, height_resolution, bitmapConfig);
		}
		return map;
	}

	/**
	 * Reads the cached thumbnail when it exists; otherwise generates one from the photo and saves
	 * it.
	 */
	public static Bitmap createThumbnailAndSave(File photoFile,
			File thumbnailFile, int width_resolution, int height_resolution,
			Config bitmapConfig) {
		Bitmap temp = null;

		// 图片的缩略图文件已经存在
		if (thumbnailFile.exists()) {
			// 从缩略图生成
			temp = createThumbnailByThumbnailFile(photoFile, thumbnailFile,
					width_resolution, height_resolution, bitmapConfig);
		} else {
			// 生成缩略图
			temp = createThumbnailByPhotoFileAndSave(photoFile, thumbnailFile,
					width_resolution, height_resolution, bitmapConfig);
		}
		return temp;
	}

	/**
	 * Paths containing "iON/Album" are handled by MIME type: images are sampled and
	 * centre-cropped, and videos get a system or FFmpeg frame plus a play icon and a resolution
	 * badge. Other paths are sampled by their shorter side and not cropped. Either way a non-null
	 * result is saved, and a failed save returns null.
	 */
	public static Bitmap createThumbnailByPhotoFileAndSave(File file,
			File thumbnailFile, int width_resolution, int height_resolution,
			Config bitmapConfig) {
		
		Bitmap temp = null;

		FileInputStream in = null;
		FileInputStream inFor = null;
		// Inside the album branch, only "image" and "video" produce a bitmap; any other type
		// leaves temp null and nothing is saved.
		String type=Utils.getMIMEType(file);
		if(file.getAbsolutePath().contains("iON/Album")){
			if (file.exists()) {
				if(type.equals("image")){
					try {
						in = new FileInputStream(file);
	
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(in, null, options);
	
						options.inSampleSize = Utils.computeSampleSize(options, -1, width_resolution * height_resolution);
						options.inPreferredConfig = bitmapConfig;
						options.inJustDecodeBounds = false;
						inFor = new FileInputStream(file);
	
						temp = BitmapFactory.decodeStream(inFor, null, options);
						temp = ThumbnailUtils.extractThumbnail(temp, width_resolution,height_resolution, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						System.err.println("图片文件不存在，需要重新下载");
						e.printStackTrace();
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (inFor != null) {
							try {
								inFor.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}else if(type.equals("video")){
					String path=file.getPath();
					temp = ThumbnailUtils.createVideoThumbnail(path,Thumbnails.MICRO_KIND);
					if(temp==null){
						// 系统无法生成时，用 FFmpeg 解出一帧
						int[] videoArr = openFile(file.getPath());
						// When openFile's first element is 1, elements 2 and 3 size an ARGB_8888
						// bitmap that drawFrame5 then fills.
						if(videoArr[0]==1){
							Utils.getLength(videoArr[1]);
							temp = Bitmap.createBitmap(videoArr[2], videoArr[3], Bitmap.Config.ARGB_8888);
							drawFrame5(temp);
						}
					}
					if(temp!=null){
						temp = ThumbnailUtils.extractThumbnail(temp, width_resolution,height_resolution, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					//HD标识
						String intType="";
						// The badge comes from the cropped thumbnail's pixel count. At least
						// 1280*960 = 1,228,800 gives "FHD"; at least 900*600 = 540,000 gives "HD";
						// less gives "" and no badge. For example, 1000x600 = 600,000 gives HD.
						int size=temp.getWidth()*temp.getHeight();
						if(size>=1280*960){
							intType="FHD";
						}else if(size>=900*600){
							intType="HD";
						}
						temp=photoSuperposition(temp, videoPlayBitmap, intType);
					}
						
				}
				// The overlay is baked into the saved file, so later reads through
				// createThumbnailByThumbnailFile already show it.
				if (temp != null) {
					try {
						if (!PicManager.saveBitmap(temp, thumbnailFile)) {
							return null;
						}
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}else{
		
			// In this branch the sample size computed by computeSampleSize is replaced below, and
			// the decode is not cropped.
			if (file.exists()) {
				try {
					in = new FileInputStream(file);
	
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(in, null, options);
	
					options.inSampleSize = Utils.computeSampleSize(options, -1, width_resolution * height_resolution);
					options.inPreferredConfig = bitmapConfig;
					options.inJustDecodeBounds = false;
					
					// 按较短边计算采样率
				    int heightRatio=0;
				    int widthRatio=0;
				    // Divides the shorter side by GlobalVariables.width_resolution, not by the
				    // width_resolution parameter. For example, 3000x4000 over 720 gives 4, so the
				    // decode is about 750x1000; a source smaller than the divisor gives 0, which
				    // is clamped to 1.
				    int heightMax=options.outHeight;
				    int widthMax=options.outWidth;
				    
				    int inSampleSize=1;
				    if(widthMax<heightMax)
				    {
				    	widthRatio=widthMax/GlobalVariables.width_resolution;
				    	inSampleSize=widthRatio;
				    }
				    else
				    {
				    	heightRatio=heightMax/GlobalVariables.width_resolution;
				    	inSampleSize=heightRatio;
				    }
				    
				    if(inSampleSize<=0)
				    {
				    	inSampleSize=1;
				    } 
                    options.inSampleSize=inSampleSize;
                    
					inFor = new FileInputStream(file);
	
					temp = BitmapFactory.decodeStream(inFor, null, options);
					// For files typed "video", the play icon is centred on the decoded bitmap
					// before saving.
					if(type.equals("video") && temp!=null){
						temp=photoSuperposition(temp, videoPlayBitmap);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					System.err.println("图片文件不存在，需要重新下载");
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inFor != null) {
						try {
							inFor.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (temp != null) {
					try {
						if (!PicManager.saveBitmap(temp, thumbnailFile)) {
							return null;
						}
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		return temp;

	}

	/**
	 * Decodes the cached thumbnail and centre-crops it. A missing cache or a null result falls
	 * back to createThumbnailByPhotoFileAndSave, which rewrites the cache.
	 */
	public static Bitmap createThumbnailByThumbnailFile(File photoFile,
			File thumbnailFile, int width_resolution, int height_resolution,
			Config bitmapConfig) {
		Bitmap temp = null;

		FileInputStream in = null;
		FileInputStream inFor = null;

		if (thumbnailFile.exists()) {
			try {
				in = new FileInputStream(thumbnailFile);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);

				options.inSampleSize = Utils.computeSampleSize(options, -1, width_resolution * height_resolution);
				options.inPreferredConfig = bitmapConfig;
				options.inJustDecodeBounds = false;

				inFor = new FileInputStream(thumbnailFile);
				temp = BitmapFactory.decodeStream(inFor, null, options);
				if (temp != null) {
					temp = ThumbnailUtils.extractThumbnail(temp, width_resolution,
							height_resolution,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				}
				// Only a photo file named exactly videosample.mp4 gets the play icon and badge
				// added at read time. The saved file is not rewritten here, so they are drawn
				// again on every call.
				if(photoFile.getName().equals("videosample.mp4")){
					String intType="";
					if(temp!=null){
						int width=temp.getWidth();
						int height=temp.getHeight();
						int size=width*height;
						if(size>=1280*960){
							intType="FHD";
						}else if(size>=900*600){
							intType="HD";
						}
						if(temp!=null){
							temp=photoSuperposition(temp, videoPlayBitmap,intType);
						}
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				System.err.println("图片文件的缩略图文件不存在，需要重新生成");
				e.printStackTrace();
			} finally {
				// Both streams are closed independently, so a failure closing one still lets the
				// other close.
				if (inFor != null) {
					try {
						inFor.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// 生成缩略图并且保存
			temp = createThumbnailByPhotoFileAndSave(photoFile, thumbnailFile,
					width_resolution, height_resolution, bitmapConfig);
		}

		if (temp == null) {
			// 生成缩略图并且保存
			temp = createThumbnailByPhotoFileAndSave(photoFile, thumbnailFile,
					width_resolution, height_resolution, bitmapConfig);
		}

		return temp;
	}

	/**
	 * Reads the cached preview when it exists; otherwise builds one from the source file and saves
	 * it.
	 */
	public static Bitmap createPreImageAndSave(File photoFile,
			File thumbnailFile, int width_resolution, int height_resolution,
			Config bitmapConfig) {

		Bitmap temp = null;

		// 图片的缩略图文件已经存在
		if (thumbnailFile.exists()) {
			// 从缩略图生成
			temp = createPreImageByThumbnailFile(photoFile, thumbnailFile,
					width_resolution, height_resolution, bitmapConfig);
		} else {
			// 生成缩略图
			temp = createPreImageByPhotoFileAndSave(photoFile, thumbnailFile,
					width_resolution, height_resolution, bitmapConfig);
		}
		return temp;
	}

	/**
	 * For album paths, images are decoded at full size with inSampleSize 1 and no crop. Videos get
	 * a full-screen system frame scaled to the screen width, a sibling .thumbnail image, or the
	 * error placeholder. Other paths follow the sampled, centre-cropped thumbnail route.
	 */
	public static Bitmap createPreImageByPhotoFileAndSave(File file,
			File thumbnailFile, int width_resolution, int height_resolution,
			Config bitmapConfig) {
		Bitmap temp = null;
		boolean isSavePic=false;
		FileInputStream in = null;
		FileInputStream inFor = null;
		String type=Utils.getMIMEType(file);
		if(file.getAbsolutePath().contains("iON/Album")){
		if (file.exists()) {
			if(type.equals("image")){
				temp=AlbumView.bitmaps.get(file.getAbsoluteFile());
				if(temp!=null){
					GlobalVariables.getWidth();
					GlobalVariables.getHeight();
				}
				try {
					in = new FileInputStream(file);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(in, null, options);
					options.inSampleSize = 1;
					options.inPreferredConfig = bitmapConfig;
					options.inJustDecodeBounds = false;
					int heightMax=options.outHeight;
				    int widthMax=options.outWidth;
					inFor = new FileInputStream(file);
					temp = BitmapFactory.decodeStream(inFor, null, options);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					System.err.println("图片文件不存在，需要重新下载");
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inFor != null) {
						try {
							inFor.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}else if(type.equals("video")){
				String path=file.getPath();
				temp = ThumbnailUtils.createVideoThumbnail(path, Thumbnails.FULL_SCREEN_KIND);
				if(temp!=null){
					// Scales to the screen width while keeping the aspect ratio: a 640x360 frame
					// on a 1080-wide screen becomes 1080x607.
					temp = ThumbnailUtils.extractThumbnail(temp, GlobalVariables.width,GlobalVariables.width*temp.getHeight()/temp.getWidth(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					temp=photoSuperposition(temp, previewPlayBitmap);
				}else{
					// Marks that this fallback writes its own JPEG, so the saveBitmap call at the
					// end is skipped. If the .thumbnail image is absent, the error placeholder
					// chosen below is returned but never saved.
					isSavePic=true;
					int start=path.lastIndexOf("/");
					int end=path.length();
					// 同级 .thumbnail 目录下的同名缩略图
					String path2 = path.substring(0, start)+".thumbnail"+"/"+path.substring(start,end);
					File thumbnailFiletemp=new File( path2);
					if(thumbnailFiletemp.exists()){
						FileInputStream inFile=null;
						FileOutputStream fOut=null;
						try {
							inFile = new FileInputStream(thumbnailFiletemp);
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeStream(inFile, null, options);
							options.inSampleSize = 1;
							options.inPreferredConfig = bitmapConfig;
							options.inJustDecodeBounds = false;
							inFor = new FileInputStream(thumbnailFiletemp);
							temp = BitmapFactory.decodeStream(inFor, null, options);
							if(temp!=null){
							temp = ThumbnailUtils.extractThumbnail(temp, GlobalVariables.width,GlobalVariables.width*temp.getHeight()/temp.getWidth(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							temp=photoSuperposition(temp, previewPlayBitmap);
							if(!thumbnailFile.exists()){
								try {
									thumbnailFile.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							//缩略图保存至本地
							fOut= new FileOutputStream(thumbnailFile);
							// Written as JPEG at quality 100 straight into thumbnailFile; fOut is
							// flushed and closed in the finally block.
							temp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							return null;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
	
						} finally {
							if(fOut!=null){
								try {
									fOut.flush();
								} catch (IOException e) {
									e.printStackTrace();
								}
								try {
									fOut.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							
							if (inFile!= null) {
								try {
									inFile.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (inFor!= null) {
								try {
									inFor.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				if(temp==null){
					// The placeholder is cropped to width_resolution by three-fifths of
					// height_resolution; integer division runs first, so a height of 499 gives
					// 99*3 = 297.
					temp = ThumbnailUtils.extractThumbnail(previewErrorBitmap, width_resolution,height_resolution/5*3);
				}
			}
			
			// Saves only when this call did not already write the file itself.
			if (temp != null && !isSavePic) {
				try {
					if (!PicManager.saveBitmap(temp, thumbnailFile)) {
						return null;
					}
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		}else{
			// Same sampling, centre crop and video play-icon step as the non-album thumbnail path,
			// with the result saved to thumbnailFile.
			if (file.exists()) {
				try {
					in = new FileInputStream(file);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(in, null, options);
					options.inSampleSize = Utils.computeSampleSize(options, -1, width_resolution * height_resolution);
					options.inPreferredConfig = bitmapConfig;
					options.inJustDecodeBounds = false;
					inFor = new FileInputStream(file);
					temp = BitmapFactory.decodeStream(inFor, null, options);
					temp = ThumbnailUtils.extractThumbnail(temp, width_resolution,height_resolution, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					if(type.equals("video") && temp!=null){
						temp=photoSuperposition(temp, videoPlayBitmap);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					System.err.println("图片文件不存在，需要重新下载");
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inFor != null) {
						try {
							inFor.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (temp != null) {
					try {
						if (!PicManager.saveBitmap(temp, thumbnailFile)) {
							return null;
						}
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		return temp;
	}

	/**
	 * Decodes the cached preview at full size and rescales it to the screen width, keeping its
	 * aspect ratio: a 400x300 cache on a 1080-wide screen becomes 1080x810. Both fallbacks call
	 * createThumbnailByPhotoFileAndSave, so a regenerated result has thumbnail dimensions.
	 */
	public static Bitmap createPreImageByThumbnailFile(File photoFile,
			File thumbnailFile, int width_resolution, int height_resolution,
			Config bitmapConfig) {
		Bitmap temp = null;

		FileInputStream in = null;
		FileInputStream inFor = null;

		if (thumbnailFile.exists()) {
			try {
				in = new FileInputStream(thumbnailFile);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);

				options.inSampleSize = 1;
				options.inPreferredConfig = bitmapConfig;
				options.inJustDecodeBounds = false;

				inFor = new FileInputStream(thumbnailFile);
				temp = BitmapFactory.decodeStream(inFor, null, options);
				if (temp != null) {
					temp = ThumbnailUtils.extractThumbnail(temp, GlobalVariables.width,GlobalVariables.width*temp.getHeight()/temp.getWidth(),
							ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				System.err.println("图片文件的缩略图文件不存在，需要重新生成");
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inFor != null) {
					try {
						inFor.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// 生成缩略图并且保存
			temp = createThumbnailByPhotoFileAndSave(photoFile, thumbnailFile,
					width_resolution, height_resolution, bitmapConfig);
		}

		if (temp == null) {
			// 生成缩略图并且保存
			temp = createThumbnailByPhotoFileAndSave(photoFile, thumbnailFile,
					width_resolution, height_resolution, bitmapConfig);
		}

		return temp;
	}

	/**
	 * Decodes a drawable resource from its raw stream in the requested config and closes the
	 * stream; a failed decode returns whatever decodeStream gives.
	 */
	public static Bitmap readBitMap(Context context, int resId, Config bitmapConfig) {

		BitmapFactory.Options opt = new BitmapFactory.Options();

		opt.inPreferredConfig = bitmapConfig;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bt = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bt;
	}

	/**
	 * Looks up the first matching row's _ID through the ContentResolver and asks MediaStore for
	 * its MICRO_KIND thumbnail. The cursor is closed on every path before that call; a null or
	 * empty cursor, or a null ID, returns null.
	 */
	public static Bitmap getVideoThumbnail(ContentResolver cr, Uri uri) {
	    Bitmap bitmap = null;
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inDither = false;
	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    Cursor cursor = cr.query(uri, new String[] { MediaStore.Video.Media._ID }, null, null, null);
	    if (cursor == null || cursor.getCount() == 0) {
	        if (cursor != null) {
	            cursor.close();
	        }
	        return null;
	    }
	    cursor.moveToFirst();
	    String videoId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
	    if (videoId == null) {
	        cursor.close();
	        return null;
	    }
	    cursor.close();
	    // The ID arrives as a string; a non-numeric value would make parseLong throw
	    // NumberFormatException.
	    long videoIdLong = Long.parseLong(videoId);
	    bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoIdLong, Thumbnails.MICRO_KIND, options);
	    return bitmap;
	}

	//获取手机android sdk 版本号
	public static int getAndroidSDKVersion() {
		// If parsing Build.VERSION.SDK fails, this returns 0, which sends callers to their older
		// decode branch.
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);                
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Videos get a full-screen system frame, shrunk only when both sides exceed the targets, plus
	 * a centred play icon. Images are sampled and then cropped so that their shorter side is 200.
	 * Any other type returns null.
	 */
	public static Bitmap getAlbumImageThumbnails(String uri,int width,int height,String type){
		
		Bitmap bitmap = null;
		if(type.equals("video")){
			bitmap =  ThumbnailUtils.createVideoThumbnail(uri,Thumbnails.FULL_SCREEN_KIND);
			if(bitmap!=null){
				int h= bitmap.getHeight();// 取 drawable 的长宽
				int w = bitmap.getWidth();
				// Landscape keeps width as the long side: 1920x1080 with width 400 gives 400x225.
				// Portrait uses width for the height: 1080x1920 gives 225x400.
				if(w>width&&h>height){
					if(w > h){
						bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, h*width/w,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					}else{
						bitmap = ThumbnailUtils.extractThumbnail(bitmap, w*width/h, width,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					}
				}
			}
			
			if(bitmap!=null){
				bitmap=photoSuperposition(bitmap, videoPlayBitmap);
			}
		}else if(type.equals("image")){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This bounds-only decode returns no pixels; the result is replaced below.
			bitmap = BitmapFactory.decodeFile(uri, options);
			options.inJustDecodeBounds = false;
			int be = 1;
			int h = options.outHeight;
			int w = options.outWidth;
			// The smaller of the two ratios is used: 4000x3000 for 400x400 gives 10 and 7, so 7; a
			// result of 0 is clamped to 1.
			int beWidth = w / width;
			int beHeight = h / height;
			if (beWidth < beHeight) {
				be = beWidth;
			} else {
				be = beHeight;
			}
			if (be <= 0) {
				be = 1;
			}
			options.inSampleSize = be;
			try {
				// Above SDK 11 the sampled options are used; otherwise the file is decoded at full
				// size without options.
				if (getAndroidSDKVersion() > 11) {
					bitmap = BitmapFactory.decodeFile(uri, options);
				} else {
					try {
						bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(uri)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(w > h){
					// Cuts the shorter side to 200 and keeps the proportion: 4000x3000 becomes
					// 266x200.
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, w*200/h, 200,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				}else{
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, h*200/w,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				}
				if (type.equals("video") && bitmap!=null) {
					bitmap = photoSuperposition(bitmap, videoPlayBitmap);
				}
			} catch (OutOfMemoryError e) {
				bitmap = null;
			}
		}
		return bitmap;
	}
	
	/**
	 * Samples by the shorter side over GlobalVariables.width_resolution, centre-crops to width x
	 * height, and adds the play icon for "video". A non-null result is cached in ION.bitmaps.
	 */
	public static Bitmap getImageThumbnails(String uri,int width,int height,String type){
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(uri, options);
		options.inJustDecodeBounds = false;
		int be = 1;
		int h = options.outHeight;
		int w = options.outWidth;
	    // 按较短边计算采样率
	    if(w<h) {
	    	// For example, 3000x4000 with 720 gives 3000/720 = 4; sources narrower than 720 give
	    	// 0, which is clamped to 1.
	    	be = w / GlobalVariables.width_resolution;
	    } else {
	    	be = h / GlobalVariables.width_resolution;
	    }	    
	    if(be<=0) {
	    	be=1;
	    } 
		options.inSampleSize = be;
		try {
			if (getAndroidSDKVersion() > 11) {
				bitmap = BitmapFactory.decodeFile(uri, options);
			} else {
				try {
					bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(uri)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			if (type.equals("video") && bitmap!=null) {
				bitmap = photoSuperposition(bitmap, videoPlayBitmap);
			}
		} catch (OutOfMemoryError e) {
			bitmap = null;
		}
		if(bitmap!=null){
			// The key is uri with every "/mnt/sdcard/iON/ftptmp/" occurrence removed, so
			// "/mnt/sdcard/iON/ftptmp/a.jpg" is stored under "a.jpg"; a null bitmap is not cached.
			String newuri = uri.replace("/mnt/sdcard/iON/ftptmp/", "");
			ION.bitmaps.put(newuri,bitmap);
		}
		return bitmap;
	}
	
	
}
