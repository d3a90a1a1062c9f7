/*
 * Holds the static state shared by the album-content screens and the gallery: the current album
 * path, the entry lists, bitmap caches, and the mode, sort and filter settings. initData fills
 * userData with one map per file in an album folder. The sort methods reorder userData in place,
 * and the filter methods build the list the screens read as mData. The sort methods and filterAll
 * make mData the same list object as userData. The video and image filters give mData a new list
 * holding only matching entries. deleteLocalPhotoFile removes a file and its thumbnail and preview
 * copies from the sibling folders of lastAlbumPath.
 */
package com.melneto.ion.album;

import android.graphics.Bitmap;

import com.melneto.ion.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumView {
	//当前相册文件夹地址
	public static String lastAlbumPath;
	public static boolean stop=false;	
	public static boolean preStop=false;
	public static List<AlbumViewActivity> contextList = new ArrayList<AlbumViewActivity>();
	public static List<AlbumGalleryActivity> preContextList = new ArrayList<AlbumGalleryActivity>();
	/**
	 * 相册AlbumView的Data
	 */
	//建立用于存储数据的数据类型，由initData()方法读取而来。
	public static List<HashMap<String, Object>> userData = new ArrayList<HashMap<String, Object>>();
	//读取用户数据放在List中，并将List赋值mData,mData可进行排序等操作
	public static List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Keyed by file name; initData puts a null value for each file it lists.
	 */
	public static HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	//预览图片，以文件路径为键
	public static HashMap<String, Bitmap> preImageBitmaps = new HashMap<String, Bitmap>();
	public static List<Bitmap> thumbnailBitmaps = new ArrayList<Bitmap>();
	public static Bitmap displayBitmap = null;
	
	//相册显示Gallery中某一项的文件、缩略图文件、名字
	public static File displayFile;
	public static File displayThumbnailFile;
	public static String displayFileName;
	
	public static boolean scrollStart = false;
	public static int scrollEnd = 0;
	public static int scrollFirst = 0;
	
	//默认情况下，为普通模式
	public static final int COMMON_MODEL = 0;
	public static final int SHARE_MODEL = 1;
	public static final int DELETE_MODEL = 2;
	
	//model用于记录当前模式
	public static int model = 0;
	public static boolean sortClick = false;
	public static boolean filterClick = false;
	
	public static final int NAME_SORT = 1;
	public static final int SIZE_SORT = 2;
	public static final int TIME_SORT = 0;
	/**
	 * Sort types are 0, 1 and 2, distinct from the filter types 3 to 5, so one integer could not
	 * mean both.
	 */
	public static int sortType = TIME_SORT;
	
	//将三种过滤的方式，赋以变量值
	public static final int VIDEO_FILTER = 3;
	public static final int IMAGE_FILTER = 4;
	public static final int ALL_FILTER = 5;
	public static int filterType = ALL_FILTER;
		
	public static final int DECENDING_ORDER = 0;
	public static final int ASCENDING_ORDER = 1;
	//升序或降序的index值标识,0表示降序，1表示升序，默认为降序
	public static int order = DECENDING_ORDER;
	
	public static int selectedCount = 0;

	/**
	 * 显示数据的起始、终止位置
	 */
	public static int displayStart = 0;
	/**
	 * With a start of 0 and an end of 18, the default window spans 18 entries.
	 */
	public static int displayEnd = 18;
	/**
	 * 标记是否排序按钮被选中
	 */
	public static Boolean isButtonSortSelected = false;
	
	
	
	/**
	 * The thumbnail and preview copies share the file name but live in folders named after the
	 * album path plus ".thumbnail" or ".preimage", so "Trip/a.jpg" also removes
	 * "Trip.thumbnail/a.jpg" and "Trip.preimage/a.jpg".
	 */
	public static void deleteLocalPhotoFile(String fileName){
		File LocalFile = new File(lastAlbumPath + "/" + fileName);
		if(LocalFile.exists()){
			LocalFile.delete();
		}
		File LocalFileThumbnail = new File(lastAlbumPath + ".thumbnail" + "/" + fileName);
		if(LocalFileThumbnail.exists()){
			LocalFileThumbnail.delete();
		}
		File LocalFilePreImage = new File(lastAlbumPath + ".preimage" + "/" + fileName);
		if(LocalFilePreImage.exists()){
			LocalFilePreImage.delete();
		}
	}
		
	/**
	 * Selection-style sort: for each slot i, later entries that beat the current value at i are
	 * swapped into it. Descending times [5, 9, 7] become [9, 5, 7], then [9, 7, 5].
	 */
	public static void sortByTime(){
		for(int i=0; i<userData.size()-1; i++){
			HashMap<String, Object> tmpMap1;
			HashMap<String, Object> tmpMap2;
			long tmpTime1 = (Long) userData.get(i).get("time");
			long tmpTime2;
			for(int  j=i+1; j<userData.size(); j++){
				tmpTime2 = (Long) userData.get(j).get("time");
				if(order == DECENDING_ORDER){
					if(tmpTime1 < tmpTime2){
						tmpMap1 = userData.get(i);
						tmpMap2 = userData.get(j);
						// The add/remove pairs swap i and j: inserting at i and removing i+1 drops
						// the old map at i. Inserting at j and removing j+1 drops the copy of
						// tmpMap2 still sitting at j.
						userData.add(i, tmpMap2);
						userData.remove(i + 1);
						userData.add(j, tmpMap1);
						userData.remove(j + 1);
						// The comparison value is refreshed to the entry now at i, so the next j
						// is compared against the new winner.
						tmpTime1 = (Long) tmpMap2.get("time");										
					}
				}else{
					if(tmpTime1 > tmpTime2){
						tmpMap1 = userData.get(i);
						tmpMap2 = userData.get(j);
						userData.add(i, tmpMap2);
						userData.remove(i + 1);
						userData.add(j, tmpMap1);
						userData.remove(j + 1);
						tmpTime1 = (Long) tmpMap2.get("time");	
					}
				}
			}
		}
		// mData becomes the same list object as userData, so any active video or image filter is
		// replaced by the full sorted list.
		mData = userData;
	}
	
	public static void sortByName(){
		for(int i=0; i<userData.size()-1; i++){
			HashMap<String, Object> tmpMap1;
			HashMap<String, Object> tmpMap2;
			String fileName1 = (String) userData.get(i).get("title");
			String fileName2;
			for(int  j=i+1; j<userData.size(); j++){
				fileName2 = (String) userData.get(j).get("title");
				if(order == DECENDING_ORDER){
					// Titles compare with String.compareTo, so case matters: "B" sorts before "a"
					// in ascending order.
					if(fileName1.compareTo(fileName2) < 0){
						tmpMap1 = userData.get(i);
						tmpMap2 = userData.get(j);
						userData.add(i, tmpMap2);
						userData.remove(i + 1);
						userData.add(j, tmpMap1);
						userData.remove(j + 1);
						fileName1 = (String) tmpMap2.get("title");										
					}
				}else{
					if(fileName1.compareTo(fileName2) > 0){
						tmpMap1 = userData.get(i);
						tmpMap2 = userData.get(j);
						userData.add(i, tmpMap2);
						userData.remove(i + 1);
						userData.add(j, tmpMap1);
						userData.remove(j + 1);
						fileName1 = (String) tmpMap2.get("title");	
					}
				}
			}
		}
		mData = userData;
	}
	
	public static void sortBySize(){
		for(int i=0; i<userData.size()-1; i++){
			HashMap<String, Object> tmpMap1;
			HashMap<String, Object> tmpMap2;
			long tmpSize1 = (Long) userData.get(i).get("size");
			long tmpSize2;
			for(int  j=i+1; j<userData.size(); j++){
				tmpSize2 = (Long) userData.get(j).get("size");
				if(order == DECENDING_ORDER){
					if(tmpSize1 < tmpSize2){
						tmpMap1 = userData.get(i);
						tmpMap2 = userData.get(j);
						userData.add(i, tmpMap2);
						userData.remove(i + 1);
						userData.add(j, tmpMap1);
						userData.remove(j + 1);
						tmpSize1 = (Long) tmpMap2.get("size");									
					}
				}else{
					if(tmpSize1 > tmpSize2){
						tmpMap1 = userData.get(i);
						tmpMap2 = userData.get(j);
						userData.add(i, tmpMap2);
						userData.remove(i + 1);
						userData.add(j, tmpMap1);
						userData.remove(j + 1);
						tmpSize1 = (Long) tmpMap2.get("size");
					}
				}
			}
		}
		mData = userData;
	}

	
	/**
	 * Resets selection and mode, then rebuilds userData and the bitmaps keys from the folder's
	 * direct entries; mData is left unchanged here.
	 */
	public static void initData(String albumPath){
		userData.clear();
		bitmaps.clear();
		selectedCount = 0;
		model = COMMON_MODEL;		
		File albumFile = new File(albumPath);
		File thumbnailFile = new File(albumPath + ".thumbnail");
		// The ".thumbnail" folder is created on demand, even when the album folder itself cannot
		// be listed.
		if(!thumbnailFile.exists()){
			thumbnailFile.mkdir();
		}
		File[] files = albumFile.listFiles();
		// listFiles returns null when the path is not a readable folder, which leaves userData
		// empty.
		if(files == null){
			return;
		}
		for(int i=0;i<files.length;i++){
			String fileName = files[i].getName();
			String photoPath = albumPath + "/" + fileName;
			File file = new File(photoPath);
			String type = Utils.getMIMEType(file);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", fileName);
			map.put("checked", false);
			map.put("file", files[i]);
			// "time" and "size" are stored as long values, which the sort methods cast back with
			// (Long).
			map.put("time", files[i].lastModified());
			map.put("size",file.length());
			map.put("width", 0);
			map.put("height", 0);
			map.put("filetype", type);
			
			bitmaps.put(fileName,null);
			userData.add(map);
		}

	}
	
	/**
	 * Filters read userData, so an order set by a sort is kept in the filtered list.
	 */
	public static void filterByVideo(){
		int size = userData.size();
		List<HashMap<String, Object>> filterData = new ArrayList<HashMap<String, Object>>();
		for(int i=0; i < size; i++){
			HashMap<String, Object> map = userData.get(i);
			if(userData.get(i).get("filetype").equals("video")){
				filterData.add(map);
			}
		}
		
		mData = filterData;
	}
	
	public static void filterAll(){
		mData = userData;
	}
	
	public static void filterByImage(){
		int size = userData.size();
		System.out.println("size==" + size);
		List<HashMap<String, Object>> filterData = new ArrayList<HashMap<String, Object>>();
		for(int i=0; i < size; i++){
			HashMap<String, Object> map = userData.get(i);
			if(userData.get(i).get("filetype").equals("image")){
				filterData.add(map);
			}
		}
		
		mData = filterData;
	}
	
	/**
	 * 清空数据，初始化AlbumView
	 */
	public static void initAlbumView(){
		// If mData currently aliases userData, both clears empty the same list.
		contextList.clear();
		mData.clear(); 
		userData.clear();
		selectedCount = 0;
		order = DECENDING_ORDER;
		sortType = TIME_SORT;
		bitmaps.clear();
		isButtonSortSelected = false;
	}
	
}
