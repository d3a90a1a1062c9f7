/*
 * Binds the shared Album.mData list to the album grid, one row view per entry. Each entry is a map
 * read through the keys "file", "filecount", "deleted" and "albumbitmap"; directories show their
 * cover bitmap and item count, or a deleted overlay, while plain files show only their name. Row
 * views are reused through a ViewHolder stored as the view tag.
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
import com.melneto.ion.utils.AlwaysMarqueeTextView;

import java.io.File;

public class AlbumAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	public AlbumAdapter(Context context) {
		mInflater = LayoutInflater.from(context);	
	}

	/**
	 * Counts are read live from Album.mData, so the caller must call notifyDataSetChanged after
	 * the list changes.
	 */
	public int getCount() {
		return Album.mData.size();
	}

	public Object getItem(int position) {
		return Album.mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	            
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A new row is inflated only when there is no view to reuse; otherwise the cached holder
		// avoids repeated findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.album_file_row, null);
			
			holder = new ViewHolder();
			holder.iv_album_folder = (ImageView)convertView.findViewById(R.id.im_album_folder);
			holder.tv_album_folder = (AlwaysMarqueeTextView)convertView.findViewById(R.id.tv_album_folder);
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.layout1); //判斷這個相片有無被刪除
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		File file = (File) Album.mData.get(position).get("file");
		String fileName = file.getName();
		// Every entry, file or directory, must hold an Integer under "filecount", or this cast
		// fails.
		String fileCount = ((Integer)Album.mData.get(position).get("filecount")).toString();
		if (file.isDirectory()) {
			// A deleted album shows the overlay layout and keeps whatever image the view already
			// had.
			if((Boolean)Album.mData.get(position).get("deleted")){
				holder.layout.setVisibility(View.VISIBLE);
			} else {
				holder.iv_album_folder.setImageBitmap((Bitmap)Album.mData.get(position).get("albumbitmap"));
				holder.layout.setVisibility(View.GONE);
			}
			// Example: a directory "Trip" with filecount 12 is labelled "Trip(12)".
			fileName = fileName + "(" + fileCount + ")";
			holder.tv_album_folder.setText(fileName);
			
		} else {
			// The image is cleared for plain files so a reused row does not show another album's
			// cover.
			holder.iv_album_folder.setImageBitmap(null);
			holder.layout.setVisibility(View.GONE);
			holder.tv_album_folder.setText(fileName);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_album_folder;
		RelativeLayout layout;
		AlwaysMarqueeTextView tv_album_folder;
	}

}
