/*
 * Keeps an on-device album store as subfolders of a fixed external-storage directory, plus an
 * in-memory list of per-album maps used for display. initAlbum creates the root folders and,
 * unless isDown, two default albums with sibling .thumbnail and .preimage folders filled through
 * IonUtil; it then resets the shared static state and indexes album folders with setAlbumItems.
 * initData builds one map per album, drawing folder icons with createAlbumFolderIocn, which
 * overlays thumbnails from createThumbnail on a background bitmap. sortByTime and sortByName then
 * reorder mData in place. All state is static and shared by every caller.
 */
package com.melneto.ion.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.melneto.ion.R;
import com.melneto.ion.ion.FFMPEGUtils;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Album extends FFMPEGUtils {

	// 对话框上下文集
	public static List<AlbumActivity> contextList = new ArrayList<AlbumActivity>();
	/**
	 * One map per album folder with keys file, locked, deleted, filecount, albumbitmap, title and
	 * time; filled by initData, reordered by the sort methods, and emptied by initAlbum and
	 * initData.
	 */
	public static List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	public static List<String> copyingAlbum = new ArrayList<String>();

	public static final String ALBUM_PATH = "/mnt/sdcard/iON/Album";
	public static final String ALBUM_FOLDER_ICON_PATH = "/mnt/sdcard/iON/AlbumFolderIcon";
	private static final String ALBUM_ION_PATH = "/mnt/sdcard/iON/Album/iON MOVIE";
	/**
	 * Helper folders are named as the album path plus a suffix; createThumbnail derives video
	 * thumbnail paths by the same rule, and album listings skip these names.
	 */
	private static final String ALBUM_ION_THUMBNAIL_PATH = "/mnt/sdcard/iON/Album/iON MOVIE.thumbnail";
	private static final String ALBUM_ION_PREIMAGE_PATH = "/mnt/sdcard/iON/Album/iON MOVIE.preimage";
	private static final String ALBUM_FAMILY_PATH = "/mnt/sdcard/iON/Album/iON PHOTO";
	private static final String ALBUM_FAMILY_THUMBNAIL_PATH = "/mnt/sdcard/iON/Album/iON PHOTO.thumbnail";
	private static final String ALBUM_FAMILY_PREIMAGE_PATH = "/mnt/sdcard/iON/Album/iON PHOTO.preimage";
	private static File iONFile;
	private static File albumFile;
	private static File albumiONFile;
	private static File albumiONThumbnailFile;
	private static File albumiONPreImageFile;
	private static File albumFamilyFile;
	private static File albumFamilyThumbnailFile;
	private static File albumFamilyPreImageFile;
	private static File albumFolderIconFile;
	/**
	 * album_bg is loaded once by createAlbumFolderIocn and copied for each icon, so the cached
	 * background is never drawn on.
	 */
	public static Bitmap album_bg ,nullImage;
	public static boolean mobileInternetFlag = false;// 手机网络标志
	
	
	/**
	 * Holds only real album directories; it is null after initAlbum clears it and until
	 * setAlbumItems finds a readable root.
	 */
	private static File[] albumItems;
	public static final String CREATE_ALBUM = "album";
	public static final String CREATE_ION = "ion";
	public static String CreateMode = CREATE_ALBUM;
	
	public static String ION_PATH = "/mnt/sdcard/iON";
	
	
	public static final int COMMON_MODEL = 0;
	public static final int DOWN_MODEL = 1;
	public static int model = COMMON_MODEL;
	
	public static File[] getAlbumItems() {
		return albumItems;
	}

	/**
	 * Two passes over the same listing, because the array size must be known before filling: with
	 * entries A, A.thumbnail, B and x.jpg, the count is 2 and albumItems becomes [A, B] in listing
	 * order.
	 */
	public static void setAlbumItems() {
		albumFile = new File(ALBUM_PATH);
		File[] albums = albumFile.listFiles();
		if (albums != null) {
			int cont = 0;
			for (File file : albums) {
				String fileName = file.getName();
				// indexOf > 0 matches the suffix anywhere after the first character, so a name
				// that starts with ".thumbnail" is not skipped.
				if (fileName.indexOf(".thumbnail") > 0 || fileName.indexOf(".preimage") > 0)
					continue;
				if (file.isDirectory()) {
					cont++;
				}
			}
			// When listFiles returns null, albumItems keeps whatever value it had before.
			albumItems = new File[cont];
			cont = 0;
			for (File file : albums) {
				String fileName = file.getName();
				if (fileName.indexOf(".thumbnail") > 0 || fileName.indexOf(".preimage") > 0)
					continue;
				if (file.isDirectory()) {
					albumItems[cont] = file;
					cont++;
				}
			}
		}
	}
	
	public static void initAlbum(Context context,boolean isDown) {
		// mkdir creates a single level, so the root must exist before the Album and
		// AlbumFolderIcon folders inside it.
		iONFile = new File(ION_PATH);
		if (!iONFile.exists()) {
			iONFile.mkdir();
		}
		albumFolderIconFile = new File(ALBUM_FOLDER_ICON_PATH);
		if (!albumFolderIconFile.exists()) {
			albumFolderIconFile.mkdir();
		}
		albumFile = new File(ALBUM_PATH);
		if (!albumFile.exists()) {
			albumFile.mkdir();
		}
		if (!isDown) {
			// 新建默认视频文件夹
			albumiONFile = new File(ALBUM_ION_PATH);
			albumiONThumbnailFile = new File(ALBUM_ION_THUMBNAIL_PATH);
			albumiONPreImageFile = new File(ALBUM_ION_PREIMAGE_PATH);
			// The album folder is made before content is copied into it; its helper folders are
			// made afterwards.
			albumiONFile.mkdir();
			IonUtil.copyVideoFolder(context, ALBUM_ION_PATH);
			albumiONThumbnailFile.mkdir();
			albumiONPreImageFile.mkdir();
			// 新建默认照片文件夹
			albumFamilyFile = new File(ALBUM_FAMILY_PATH);
			albumFamilyThumbnailFile = new File(ALBUM_FAMILY_THUMBNAIL_PATH);
			albumFamilyPreImageFile = new File(ALBUM_FAMILY_PREIMAGE_PATH);
			albumFamilyFile.mkdir();
			new IonUtil().copyPhotoFolder(context,ALBUM_FAMILY_PATH);
			albumFamilyThumbnailFile.mkdir();
			albumFamilyPreImageFile.mkdir();
		}
		// Earlier album maps and state are dropped before the folders are indexed again.
		Album.mData.clear();
		Album.copyingAlbum.clear();
		model = COMMON_MODEL;
		albumItems = null;
		setAlbumItems();
	}

	/**
	 * 创建相册文件夹图标
	 * 
	 * @param albumName
	 *            相册文件夹名
	 * @return 相册文件夹图标
	 */
	public static Bitmap createAlbumFolderIocn(String albumName) {
		// The first call needs at least one entry in contextList; at density 3 the background is
		// scaled by 1.5 in both directions.
		if (album_bg == null) {
			album_bg = MyBitmap.readBitMap(contextList.get(0), R.drawable.ablum_bg, Bitmap.Config.ARGB_4444);
			if (GlobalVariables.density == 3) {
				Matrix matrix = new Matrix();
				matrix.postScale(1.5f, 1.5f);
				album_bg = Bitmap.createBitmap(album_bg, 0, 0, album_bg.getWidth(), album_bg.getHeight(), matrix, true);
			}
		}
		// A mutable copy is needed because the overlay helpers draw onto it.
		Bitmap bitmap1 = album_bg.copy(Bitmap.Config.ARGB_4444, true);
		System.out.println("bitmap1.getWidth()====="+bitmap1.getWidth());
		System.out.println("bitmap1.getHeight()====="+bitmap1.getHeight());
		bitmap1 = MyBitmap.getAlbumBG(bitmap1);
		// At most three thumbnails are placed. The slot passed on is i, the listing position, so
		// an entry that yields no thumbnail shifts later ones: if file 0 fails, files 1 to 3 use
		// slots 1 to 3.
		int count = 3;
		Bitmap bitmap2;
		String albumPath = "/mnt/sdcard/iON/Album/" + albumName;
		File file = new File(albumPath);
		File[] fileArray = file.listFiles();
		// Square thumbnail side: a third of the background width minus 12, so a 300 px background
		// gives 88 px.
		int width = bitmap1.getWidth() / 3 - 12;
		for (int i = 0, len = fileArray.length; i < len; i++) {
			// 调用缩略图方法（传文件的路径、文件类型、缩略图的宽度、缩略图的高度）
			if (count <= 0) {
				break;
			}
			String fileName = fileArray[i].getName();
			String type = Utils.getMIMEType(fileArray[i]);
			String filePath = albumPath + "/" + fileName;
			bitmap2 = createThumbnail(filePath, type, width, width);
			if (bitmap2 != null) {
				count--;
				if (GlobalVariables.density == 3) {
					bitmap1 = MyBitmap.photoSuperpositionFor(bitmap1, bitmap2, i);
				} else {
					bitmap1 = MyBitmap.photoSuperposition(bitmap1, bitmap2, i);
				}
			}
		}
		return bitmap1;
	}

	/**
	 * 缩略图加载
	 * 
	 * @param filePath
	 *            文件路径
	 * @param type
	 *            文件类型
	 * @param width
	 *            缩略图的宽
	 * @param height
	 *            缩略图的高
	 * @return 缩略图
	 */
	public static Bitmap createThumbnail(String filePath, String type, int width, int height) {
		// Types other than image and video leave bitmap null before the final extractThumbnail
		// call.
		Bitmap bitmap = null;
		// 如果是图片
		if (type.equals("image")) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A bounds-only decode reads the dimensions, so the sample size keeps the full decode
			// near width*height pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			opts.inSampleSize = Utils.computeSampleSize(opts, -1, width * height);
			opts.inJustDecodeBounds = false;// 这里一定要将其设置回false，因为之前我们将其设置成了true
			try {
				bitmap = BitmapFactory.decodeFile(filePath, opts);
				// The stored EXIF rotation is applied so the thumbnail appears upright.
				int degree = IonUtil.readPictureDegree(filePath);
				if (degree != 0) {
					Matrix matrix = new Matrix();
					matrix.preRotate(degree);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
				return null;
			}
		} else if (type.equals("video")) { // 如果是视频
			// Example: "/x/B/v.mp4" gives start at the last slash, and because substring(start)
			// keeps that slash the file becomes "/x/B.thumbnail//v.mp4".
			int start = filePath.lastIndexOf("/");
			int end = filePath.length();
			File thumbnailFile = new File(filePath.substring(0, start) + ".thumbnail" + "/"
					+ filePath.substring(start, end));
			if (!thumbnailFile.exists()) {
				try {
					thumbnailFile.createNewFile();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			// 将视频的一帧作为显示内容
			bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
			if (bitmap == null) {
				// Success is result[0] == 1; result[2] and result[3] size the frame bitmap that
				// drawFrame5 receives.
				int []result = Album.openFile(filePath);
				if (result[0] == 1) {
					Bitmap mBitmap = Bitmap.createBitmap(result[2], result[3], Bitmap.Config.ARGB_8888);
					drawFrame5(mBitmap);
					FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(thumbnailFile);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						return null;
					}
					// The frame is written to the thumbnail file as JPEG at quality 100 and then
					// decoded back with sampling below.
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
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
					String thumPath = thumbnailFile.getPath();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;					
					BitmapFactory.decodeFile(thumPath, opts);
					// The pixel budget here is height*height, and RGB_565 uses half the memory of
					// ARGB_8888.
					opts.inSampleSize = Utils.computeSampleSize(opts, -1, height * height);
					opts.inPreferredConfig = Bitmap.Config.RGB_565;					
					opts.inJustDecodeBounds = false;// 这里一定要将其设置回false，因为之前我们将其设置成了true
					try {
						bitmap = BitmapFactory.decodeFile(thumPath, opts);
					}catch (OutOfMemoryError e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		// Scales and center-crops to exactly width by height and recycles the source bitmap.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	// 初始化数据
	public static void initData() {
		// Rebuilds mData from the current folder listing, skipping helper folders and plain files.
		Album.mData.clear();
		File f = new File(ALBUM_PATH);
		File[] files = f.listFiles();
		Bitmap albumBitmap = null;
		if (files != null) {
			String fileName;
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				fileName = file.getName();
				if (fileName.indexOf(".thumbnail") > 0 || fileName.indexOf(".preimage") > 0)
					continue;
				if (file.isDirectory()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("file", file);
					map.put("locked", false);
					map.put("deleted", false);
					// Counts every entry in the album folder, not only images and videos.
					int fileCount = file.listFiles().length;
					if (fileCount == 0) {
						// Empty albums get the plain background, or null when no context is
						// registered.
						albumBitmap = null;
						if (contextList.size() > 0) {
							albumBitmap = MyBitmap.readBitMap(contextList.get(0), R.drawable.ablum_bg, Bitmap.Config.ARGB_4444);
							if (GlobalVariables.density == 3) {
								Matrix matrix = new Matrix();
								matrix.postScale(1.5f, 1.5f);
								albumBitmap = Bitmap.createBitmap(albumBitmap, 0, 0, albumBitmap.getWidth(), albumBitmap.getHeight(),
										matrix, true);
							}
						}
					} else {
						// Non-empty albums get a composite icon, which needs contextList to be
						// non-empty.
						albumBitmap = Album.createAlbumFolderIocn(file.getName());
					}
					map.put("filecount", fileCount);
					map.put("albumbitmap", albumBitmap);
					map.put("title", file.getName());
					map.put("time", file.lastModified());
					mData.add(map);
				}
			}
		}
	}

	// 按时间排序
	public static void sortByTime() {
		// Newest first: each later entry newer than slot i is swapped into i and tmpTime1 takes
		// its time. Example [1,3,2] becomes [3,1,2] at i=0, then [3,2,1] at i=1.
		for (int i = 0; i < (mData.size() - 1); i++) {
			long tmpTime1 = (Long) mData.get(i).get("time");
			for (int j = i + 1; j < mData.size(); j++) {
				long tmpTime2 = (Long) mData.get(j).get("time");
				// 降序
				if (tmpTime1 < tmpTime2) {
					HashMap<String, Object> tmpMap1 = mData.get(i);
					HashMap<String, Object> tmpMap2 = mData.get(j);
					// Adding at i and then removing i+1 replaces the element at i; the same pair
					// of calls replaces the element at j.
					mData.add(i, tmpMap2);
					mData.remove(i + 1);
					mData.add(j, tmpMap1);
					mData.remove(j + 1);
					tmpTime1 = (Long) tmpMap2.get("time");
				}
			}
		}
	}

	// 按名称排序
	public static void sortByName() {
		// Ascending by String.compareTo, which orders by character code and is case-sensitive, so
		// "B" sorts before "a"; the swap works as in sortByTime.
		for (int i = 0; i < (mData.size() - 1); i++) {
			String fileName1 = (String) mData.get(i).get("title");
			for (int j = i + 1; j < mData.size(); j++) {
				String fileName2 = (String) mData.get(j).get("title");
				// 升序
				if (fileName1.compareTo(fileName2) > 0) {
					HashMap<String, Object> tmpMap1 = mData.get(i);
					HashMap<String, Object> tmpMap2 = mData.get(j);
					mData.add(i, tmpMap2);
					mData.remove(i + 1);
					mData.add(j, tmpMap1);
					mData.remove(j + 1);
					fileName1 = (String) tmpMap2.get("title");
				}
			}
		}
	}

}
