/*
 * Feeds the album grid from the shared AlbumView.mData list, whose entries are maps of file
 * attributes. getView looks up a thumbnail in AlbumView.bitmaps under lastAlbumPath + "/" + title.
 * When the thumbnail is present it shows it; when it is absent it shows a loading image and
 * submits a FetchBitmapRunnable to DownThreadPool.albumPool. That task fills the cache and posts
 * notifyDataSetChanged, which calls getView again. The entry's "isDowning" flag is shared with the
 * task.
 */
package com.melneto.ion.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melneto.ion.R;
import com.melneto.ion.ion.DownThreadPool;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.Utils;

import java.util.HashMap;

public class AlbumViewAdapter extends BaseAdapter{
	private Context mContext;

	private LayoutInflater mInflater;
	
	/**
	 * Caches the row's child views in the row tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		public ImageView image;
		
		RelativeLayout layout1,layout2;
		
	}
	public AlbumViewAdapter(Context context){
		mContext=context;
		mInflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return AlbumView.mData.size();
	}

	@Override
	public Object getItem(int position) {
		return AlbumView.mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.album_view_file_row, null);
			holder=new ViewHolder();
			holder.image=(ImageView) convertView.findViewById(R.id.iv_album_view);
			holder.layout1=(RelativeLayout) convertView.findViewById(R.id.layout1);
			holder.layout2=(RelativeLayout) convertView.findViewById(R.id.layout2);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Every entry needs a non-null "checked" Boolean because both branches unbox it. Width and
		// height stay 0 until the fetch task has stored them.
		HashMap<String,Object> data=AlbumView.mData.get(position);
		String file=(String) data.get("title");
		String type=Utils.getMIMEType(file);
		int width=0;
		int height=0;
		if(data.get("width")!=null&&data.get("height")!=null){
			width=Integer.parseInt(data.get("width").toString());
			height=Integer.parseInt(data.get("height").toString());
		}
		Bitmap bitmap=AlbumView.bitmaps.get(AlbumView.lastAlbumPath+"/"+file);
		if(bitmap!=null){
			// Video thumbnails get the play overlay and then a label chosen by pixel count. For
			// example, 1920x1080 gives 2073600, which is at least 1228800, so "FHD". 1280x720
			// gives 921600, which is at least 540000, so "HD". An unknown size of 0x0 gets an
			// empty label.
			if(type.equals("video")){
				bitmap=MyBitmap.photoSuperposition(bitmap,MyBitmap.videoPlayBitmap);
				int h=bitmap.getHeight();
				int w=bitmap.getWidth();
				String resolution="";
				if(width*height>=1280*960){
					resolution="FHD";
				}else if(width*height>=540000){
					resolution="HD";
				}
				bitmap=MyBitmap.photoSuperposition(bitmap,null,resolution);
			}
			holder.image.setImageBitmap(bitmap);
			// layout1 is shown for checked entries when model is 1, and layout2 when model is 2.
			if((Boolean)AlbumView.mData.get(position).get("checked")){
				if(AlbumView.model==1){
					holder.layout1.setVisibility(View.VISIBLE);
					holder.layout2.setVisibility(View.GONE);
				}else if(AlbumView.model==2){
					holder.layout2.setVisibility(View.VISIBLE);
					holder.layout1.setVisibility(View.GONE);
				}
			}else{
				holder.layout2.setVisibility(View.GONE);
				holder.layout1.setVisibility(View.GONE);
			}
		}else{
			// Overlay state is set before the fetch so a recycled row doesn't keep another entry's
			// selection.
			holder.layout1.setVisibility((Boolean)data.get("checked")&&AlbumView.model==1?View.VISIBLE:View.GONE);
			holder.layout2.setVisibility((Boolean)data.get("checked")&&AlbumView.model==2?View.VISIBLE:View.GONE);
			if(type.equals("image")){
				holder.image.setImageBitmap(MyBitmap.loadingBitmap);
				
			}else if(type.equals("video")){
				holder.image.setImageBitmap(MyBitmap.loadingBitmap);
			}
			boolean isDowning=false;
			if(data.get("isDowning")!=null){
				isDowning=(Boolean)data.get("isDowning");
			}
			// Both branches submit a fetch and mark the entry. The first also clears scrollStart
			// when it reaches scrollEnd; for example, with scrollFirst 10 and scrollEnd 20, that
			// happens on the call for position 20.
			if(!isDowning&&AlbumView.scrollStart&&position>=AlbumView.scrollFirst&&position<=AlbumView.scrollEnd){
				DownThreadPool.albumPool.execute(new FetchBitmapRunnable(position));
				data.put("isDowning", true);
				if(position==AlbumView.scrollEnd){//位置位于末尾时，重置scrollStart
					AlbumView.scrollStart=false;
				}
			}else{
				DownThreadPool.albumPool.execute(new FetchBitmapRunnable(position));
				data.put("isDowning", true);
			}
			
			
		}
		return convertView;
	}
}
