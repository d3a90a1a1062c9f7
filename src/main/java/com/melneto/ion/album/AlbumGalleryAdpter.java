/*
 * Supplies one full-size preview view per entry of AlbumView.mData for a Gallery. Each call builds
 * a new MyImageView. When the cached preview bitmap is missing, it shows the error image instead,
 * marks the entry's preview as not initialised, and queues a FetchPreBitmapRunnable for that
 * position on the shared gallery pool.
 */
package com.melneto.ion.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.melneto.ion.ion.DownThreadPool;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.MyImageView;

public class AlbumGalleryAdpter extends BaseAdapter{
	private LayoutInflater mInflater;
	private MyImageView view;
	private Context context;
	public AlbumGalleryAdpter(Context context){
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return AlbumView.mData.size();
	}
	
	public Object getItem(int arg0) {
		return null;
	}
	
	public long getItemId(int arg0) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// The preview is looked up by the full file path, the same key form as
		// AlbumView.preImageBitmaps: album path, "/", then the title.
		String fileName = (String) AlbumView.mData.get(position).get("title");
		String filePath = AlbumView.lastAlbumPath + "/" + fileName;
		Bitmap preImage = AlbumView.preImageBitmaps.get(filePath);
		System.out.println("============================!!!!!!!!");
		if(preImage!=null){
			// The view is sized to the bitmap it will show, then zoomed about the screen centre
			// using its own scale rate.
			view = new MyImageView(context,preImage.getWidth(),preImage.getHeight());
			view.setDrawingCacheEnabled(true);  
			view.buildDrawingCache(true); 
			view.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT));
			
			view.setImageBitmap(preImage);
			System.out.println(view.getScaleRate() + " --- " + GlobalVariables.screenWidth + " --- " + GlobalVariables.screenHeight);
			view.zoomTo(view.getScaleRate(), GlobalVariables.screenWidth/2,
					GlobalVariables.screenHeight/2, 200);
		}else{
			System.out.println("preImage == null");
			System.out.println("预览图重新生成失败");
			// Setting "ispreimageinited" to false records that this entry still lacks a preview
			// before the background fetch is queued.
			AlbumView.mData.get(position).put("ispreimageinited", false);
			view = new MyImageView(context,MyBitmap.previewErrorBitmap.getWidth(),MyBitmap.previewErrorBitmap.getHeight());
			view.setDrawingCacheEnabled(true);  
			view.buildDrawingCache(true); 
			view.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT));
			
			view.setImageBitmap(MyBitmap.previewErrorBitmap);//设置预览图生成失败的图像
			// The runnable gets the position and the current album path, both read at the time the
			// view is requested.
			DownThreadPool.albumGalleryPool.execute(new FetchPreBitmapRunnable(position, AlbumView.lastAlbumPath));			
		}
		return view;
	}
	
}
