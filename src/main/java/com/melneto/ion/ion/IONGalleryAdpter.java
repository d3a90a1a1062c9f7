/*
 * Supplies the full-screen pages of the "dv" gallery from ION.mData, building a new zoomable
 * MyImageView on every getView call instead of reusing convertView. When a preview bitmap is
 * cached in ION.preImageBitmaps under "folderName/fileName", it is shown and the entry is marked
 * valid. Otherwise a loading or play placeholder is shown, the entry is flagged INIT_FALSE and
 * invalid, and a DownPreBitmapRunnable is queued on DownThreadPool.galleryPool to produce the
 * preview.
 */
package com.melneto.ion.ion;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.MyImageView;

import java.util.HashMap;

public class IONGalleryAdpter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Holds only the most recently built page; each getView call replaces it.
	 */
	private MyImageView view;

	public IONGalleryAdpter(Context c) {
		context = c;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count follows the shared list, so any removal from ION.mData must be followed by
		// notifyDataSetChanged.
		return ION.mData.size();
	

	}

	@Override
	public Object getItem(int position) {
		// The gallery is driven by position alone, so item objects and ids are not provided.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		

		HashMap<String, Object> map = ION.mData.get(position);
		try {
			Boolean.valueOf(ION.mData.get(position).get("isthumbnailinited") == ION.INIT_SUCCESS);
		} catch (IndexOutOfBoundsException e) {
			position =0;
			e.printStackTrace();
		}
		
		String fileName = (String) map.get("title");
		String type = (String) map.get("filetype");
		String folderName = (String) map.get("folderName");
		// This local path and the position are handed to the preview job queued below.
		String url = "/mnt/sdcard/iON/ftptmp/"+ folderName + "/" + fileName;

		Bitmap preImage = ION.preImageBitmaps.get(folderName+"/"+fileName);
		// 如果为图片，但预览图加载失败，那么重新生成
		if (preImage != null) {

			System.out.println("preImage != null");
			// The view is sized to the preview's own pixel dimensions, so MyImageView's scale rate
			// fits that bitmap.
			view = new MyImageView(context, preImage.getWidth(), preImage.getHeight());
			view.setDrawingCacheEnabled(true);// 非显示状态下缓冲区绘制
			view.buildDrawingCache(true);// 缓冲区快速绘制
			view.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			view.setImageBitmap(preImage);
			// 全屏显示
			System.out.println(view.getScaleRate() + " -- "+GlobalVariables.screenWidth + " -- "+GlobalVariables.screenHeight);
			// Zooms to the view's own scale rate, centred on the middle of the screen.
			view.zoomTo(view.getScaleRate(),GlobalVariables.screenWidth / 2,GlobalVariables.screenHeight / 2, 200f);


			ION.mData.get(position).put("isfilevalid", true);

			System.out.println("test111");

		} else {
			System.out.println("preImage == null");
			System.out.println("预览图重新生成失败");
			// With no preview, the placeholder view is sized to the global width and height
			// resolution instead.
			view = new MyImageView(context, GlobalVariables.width_resolution, GlobalVariables.height_resolution);
			view.setDrawingCacheEnabled(true);// 非显示状态下缓冲区绘制
			view.buildDrawingCache(true);// 缓冲区快速绘制
			view.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			if (type.equals("image")) {
				view.setImageBitmap(MyBitmap.loadingBitmap);
			} else if (type.equals("video")) {
				view.setImageBitmap(MyBitmap.previewPlayBitmap);
			}
			view.zoomTo(
					view.getScaleRate(),
					GlobalVariables.screenWidth / 2,
					GlobalVariables.screenHeight / 2, 200);
			// These flags record that this entry's preview is still missing and that it has not
			// yet been confirmed as a valid file.
			ION.mData.get(position).put("isthumbnailinited", ION.INIT_FALSE);
			ION.mData.get(position).put("isfilevalid", false);
		

			DownThreadPool.galleryPool.execute(new DownPreBitmapRunnable(position,url));

		}

		return view;
	}

	private class ViewHolder {
		ImageView iv_gallery;
	}

}
