/*
 * Feeds the car file gallery with one full-screen zoomable view per map in ION.carData, looking
 * each entry's preview up in ION.preCarImageBitmaps by its folderName/title key. A cached bitmap
 * is shown at once and marks the entry valid. A missing one shows a placeholder chosen by file
 * type, marks the entry uninitialised and invalid, and queues a CarDownPreBitmapRunnable on
 * DownThreadPool.galleryPool to load it.
 */
package com.melneto.ion.ion;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.MyImageView;

import java.util.HashMap;

/**
 * The main adapter that fills the main gallery with thumbnails.
 * It also has the code to asynchronously load images and show
 * a placeholder if the thumbnail has not been loaded yet.
 * 
 */
public class IONCarGalleryAdpter extends BaseAdapter {

	private Context 				context;
	/**
	 * Refers only to the view built by the latest getView call, since each call replaces it with a
	 * new instance.
	 */
	private MyImageView 			view;

	public IONCarGalleryAdpter(Context c) {
		context = c;
		mInflater  =  LayoutInflater.from(c);
	}
	
	public int getCount() {
		// The count is read live from the shared list ION.carData, so every position passed to
		// getView indexes that list.
		return ION.carData.size();	
	}

	/**
	 * Neither an item object nor a stable id is exposed; entries are read from ION.carData by
	 * position instead.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	private LayoutInflater mInflater; 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//Load data from structure
		HashMap<String, Object> map = ION.carData.get(position);
		try {
			Boolean thumbnailInited = map.get("isthumbnailinited") == ION.INIT_SUCCESS;
		}catch(IndexOutOfBoundsException ie) {			
			position = 0;
			ie.printStackTrace();
		}

		String fileName = (String) map.get("title");
		String type = (String) map.get("filetype");
		String folderName = (String) map.get("folderName");
		// The map must hold title, filetype and folderName, because a missing filetype makes the
		// type checks below throw. For folder A and file b.jpg, this path is
		// /mnt/sdcard/iON/ftptmp/carfile/A/b.jpg and the cache key is A/b.jpg.
		String filePath = "/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/" + fileName;
		
		//根据folderName/fileName，从存储的bitmap集合中获取bitmap，若为空，则执行下面的runnable
		Bitmap preImage = ION.preCarImageBitmaps.get(folderName + "/" + fileName);
		
		if(preImage != null) {
			System.out.println("preImage != null");
			// On a cache hit, the view is sized from the cached bitmap itself and zoomed to its
			// own scale rate around the screen centre.
			view = new MyImageView(context,preImage.getWidth(),preImage.getHeight());
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache(true);
			view.setLayoutParams(new Gallery.LayoutParams(
					  ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			view.setImageBitmap(preImage);
			System.out.println(view.getScaleRate()+" -- "+GlobalVariables.screenWidth+" -- "+GlobalVariables.screenHeight);
			view.zoomTo(view.getScaleRate(),
					GlobalVariables.screenWidth/2 ,
					GlobalVariables.screenHeight/2,200);
			ION.carData.get(position).put("isfilevalid", true);
			
		} else {
			System.out.println("preImage == null");
			System.out.println("预览图重新生成失败");						
			// On a miss, the view is sized from the global resolution instead. A type other than
			// image or video leaves it without any bitmap.
			view = new MyImageView(context,GlobalVariables.width_resolution,GlobalVariables.height_resolution);
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache(true);
			view.setLayoutParams(new Gallery.LayoutParams(
		            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));	
			if(type.equals("image"))
				view.setImageBitmap(MyBitmap.loadingBitmap);
			else if(type.equals("video"))
				view.setImageBitmap(MyBitmap.previewPlayBitmap);
			view.zoomTo(view.getScaleRate(),
					GlobalVariables.screenWidth/2 ,
					GlobalVariables.screenHeight/2,200);
			// The flags are reset before the load is queued, so readers of the map see that no
			// preview exists yet. Each miss queues a new runnable for this position and path.
			ION.carData.get(position).put("isthumbnailinited", ION.INIT_FALSE);
			ION.carData.get(position).put("isfilevalid", false);
			//如果内容不在集合中，尝试重新加载		
			DownThreadPool.galleryPool.execute(new CarDownPreBitmapRunnable(position,filePath));
		}
	
		return view;
	}
	

	private class ViewHolder {
		ImageView iv_gallery;
	}
	
}
