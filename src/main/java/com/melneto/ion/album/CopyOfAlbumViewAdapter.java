/*
 * Adapts AlbumView.mData to grid rows, reading thumbnails from AlbumView.bitmaps under
 * lastAlbumPath + "/" + title. When a thumbnail is cached, it is drawn with video decorations and
 * the selection overlay matching AlbumView.model. When it is missing, a loading image is shown and
 * a FetchBitmapRunnable is queued on DownThreadPool.albumPool. That task posts a refresh that
 * brings getView back to this row. On a miss, the overlay visibility is not set, so a recycled row
 * keeps its previous state.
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

/**
 * 该类主要负责相册页面的数据适配器
 *
 */
public class CopyOfAlbumViewAdapter extends BaseAdapter{
	private Context mContext;

	private LayoutInflater mInflater;
	
	/**
	 * Holds the row's image and two overlay layouts in the row tag for reuse.
	 */
	private class ViewHolder{
		public ImageView image;
		
		RelativeLayout layout1,layout2;
		
	}
	public CopyOfAlbumViewAdapter(Context context){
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
		// Entries must hold "title" and a non-null "checked". Width and height default to 0 until
		// FetchBitmapRunnable writes them.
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
			// The resolution label comes from width*height. For example, 1920x1080 (2073600)
			// reaches 1228800 and gives "FHD", while 1280x720 (921600) only passes 540000 and
			// gives "HD". This runs on each getView call.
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
			// Checked entries show layout1 in model 1 and layout2 in model 2. Unchecked entries
			// hide both.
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
			if(type.equals("image")){
				holder.image.setImageBitmap(MyBitmap.loadingBitmap);
			}else if(type.equals("video")){
				holder.image.setImageBitmap(MyBitmap.loadingBitmap);
			}
			boolean isDowning=false;
			if(data.get("isDowning")!=null){
				isDowning=(Boolean)data.get("isDowning");
			}
			// Both branches queue a fetch and set "isDowning". The first also resets scrollStart
			// at the last visible position.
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
