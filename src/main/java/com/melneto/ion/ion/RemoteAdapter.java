/*
 * Backs a list of remote media rows stored as maps in the shared ION.mData, drawing each thumbnail
 * from ION.bitmaps under the key folderName/title. getView decorates a cached thumbnail with a
 * video resolution label, a new badge and a selection overlay picked by ION.model. When no
 * thumbnail is cached it shows MyBitmap.loadingBitmap and queues a DownBitmapRunnable. changeState
 * toggles a row's checked flag, keeps the shared counters and sets in step, and calls
 * notifyDataSetChanged so getView redraws.
 */
package com.melneto.ion.ion;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melneto.ion.R;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.Utils;

import java.util.HashMap;

public class RemoteAdapter extends BaseAdapter implements AbsListView.RecyclerListener{
	private LayoutInflater mInflater;
	private Context mContext;
	public RemoteAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return ION.mData.size();
	}

	@Override
	public Object getItem(int position) {
		return ION.mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.ion_file_row, null);
			holder=new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_ion);
			holder.sel_layout =  (RelativeLayout) convertView.findViewById(R.id.sel_layout);
			holder.del_layout = (RelativeLayout) convertView.findViewById(R.id.del_layout);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		try {
			// A position past the end leaves a recycled row showing its previous content.
			if (ION.mData!=null&&ION.mData.size()>position) {
				HashMap<String,Object> map = ION.mData.get(position);
				String folderName = (String) map.get("folderName");
				String file = (String) map.get("title");
				String type = Utils.getMIMEType(file);
				Bitmap thumbnailBitmap = ION.bitmaps.get(folderName+"/"+file);
				
				/**
				 * 按照自定义规则判断是否是1080p还是720p
				 * */
				int w = 0;
				int h = 0;
				// w and h stay 0 unless both keys are present, which gives such videos an empty
				// label. Only NullPointerException is caught below, so a non-numeric value
				// propagates out of getView.
				if (map.get("width")!=null&&map.get("height")!=null) {
					w = Integer.parseInt(map.get("width").toString());
					h = Integer.parseInt(map.get("height").toString());
				}
				
				if (thumbnailBitmap!=null) {
					
					
					// video_1080hd
					if(type.equals("video")){
						String stringType = "";
						// 1920x1080 gives 2073600, which is at least 1228800, so FHD; 1280x720
						// gives 921600, so HD; 640x480 gives 307200, so no label.
						int value = w*h;
						if (value>=1228800) {
							stringType = "FHD";
						}else if(value>=540000){
							stringType = "HD";
						}
						
						//增加播放号
						thumbnailBitmap = MyBitmap.photoSuperposition(thumbnailBitmap,null,stringType);
					}
					if (map.get("new")!=null&&(Boolean) map.get("new")) {  // 加new 角标
						//修改背景位图的尺寸
						Bitmap newBitmap = MyBitmap.photoSuperpositionForNewAdd(thumbnailBitmap);
						thumbnailBitmap = newBitmap;
					}
					holder.image.setImageBitmap(thumbnailBitmap);
					// A missing checked entry throws on unboxing, and the catch below leaves the
					// image set just above. Models other than 1 and 2 draw no overlay.
					if (((Boolean)map.get("checked"))) {
						if (ION.model==1) {
							holder.image.setImageBitmap(MyBitmap.photoSuperposition(thumbnailBitmap,MyBitmap.selectBitmap));
						}else if (ION.model == 2) {
							holder.image.setImageBitmap(MyBitmap.photoSuperposition(thumbnailBitmap,MyBitmap.selectDelBitmap));
						}
					}else {
						holder.image.setImageBitmap(thumbnailBitmap);
					}
				}else {
					holder.image.setImageBitmap(MyBitmap.loadingBitmap);
					if (ION.isConnectionWifi&&ION.isConnectionIONCamera) {
						
						// Both branches queue the same download; within the scroll window,
						// reaching ION.scrollEnd also clears ION.scrollStart. Each rebind of a row
						// without a cached thumbnail queues another runnable.
						if (ION.scrollStart && (position>=ION.scrollFirst) && (position<=ION.scrollEnd)) {
							DownThreadPool.pool.execute(new DownBitmapRunnable(position));
							
							if (position==ION.scrollEnd) {
								ION.scrollStart = false;
							}
						}else {
							DownThreadPool.pool.execute(new DownBitmapRunnable(position));
						}
						
					}
				}
			}
		
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * 切换指定位置条目的选中状态
	 * */
	public void changeState(int position){
			
		HashMap<String,Object> map = ION.mData.get(position);
		Boolean isSelected = (Boolean) map.get("checked");
		String fileName = (String) map.get("title");
		String folderName = (String) map.get("folderName");
		Bitmap bitmap = ION.bitmaps.get(folderName+"/"+fileName);
		// The placeholder makes later getView calls draw the loading bitmap and queue no download
		// for this file.
		if (bitmap==null) {
			ION.bitmaps.put(folderName+"/"+fileName, MyBitmap.loadingBitmap);
		}
		/**
		 * 统计选中图片 和 视频的数量 并且更新OK button 的文案
		 * */
		if (isSelected) {
			// When selectedCount is positive, it and the matching video or image count drop by
			// one; otherwise they are reset to zero. Only names ending .mp4, .MP4, .mov or .MOV
			// count as video, so a.Mp4 counts as an image.
			if (ION.selectedCount>0) {
				ION.selectedCount--;
				if (fileName.endsWith(".mp4")||fileName.endsWith(".MP4")||fileName.endsWith(".mov")||fileName.endsWith(".MOV")) {
					ION.videoSelect--;
				}else {
					ION.imageSelect--;
				}
			}else {
				ION.selectedCount = 0;
				if (fileName.endsWith(".mp4")||fileName.endsWith(".MP4")||fileName.endsWith(".mov")||fileName.endsWith(".MOV")) {
					ION.videoSelect = 0;
				}else {
					ION.imageSelect = 0;
				}
			}
		}else {
			ION.selectedCount++;
			if (fileName.endsWith(".mp4")||fileName.endsWith(".MP4")||fileName.endsWith(".mov")||fileName.endsWith(".MOV")) {
				ION.videoSelect++;
			}else {
				ION.imageSelect++;
			}
		}
		ION.contextList.get(0).buttonSelect.setText("OK("+ION.selectedCount+")");
		
		// isSelected keeps the old state. Below, selecting under model 1 records the key and
		// position for saving, and under model 2 records the key for deletion; deselecting removes
		// them.
		map.put("checked", !isSelected);
		if (!isSelected) {
			if (ION.model==1) {
				ION.save2albums.add(folderName+"/"+fileName); 
				ION.selectPos.put(folderName+"/"+fileName, position);
			}else if (ION.model==2) {
				ION.deleteRemoteFileName.add(folderName+"/"+fileName);
			}
		}else {
			if (ION.model==1) {
				ION.save2albums.remove(folderName+"/"+fileName); 
				ION.selectPos.remove(folderName+"/"+fileName);
			}else if (ION.model==2) {
				ION.deleteRemoteFileName.remove(folderName+"/"+fileName);
			}
		}
		notifyDataSetChanged();
	}
	
	static class ViewHolder{
		RelativeLayout del_layout;
		RelativeLayout sel_layout;
		ImageView image;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		System.out.println("---------------onMovedToScrapHeap---");
	}
}
