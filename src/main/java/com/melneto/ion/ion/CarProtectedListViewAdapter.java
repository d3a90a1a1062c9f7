/*
 * Fills a list of protected car recordings from the shared ION.carProtectedData, where each row is
 * a HashMap keyed by strings such as "title", "folderName", "size", "time", "checked" and
 * "protected". getView binds one row into a recycled view. It takes the thumbnail from
 * ION.carProtectedBitmaps under folderName + "/" + title, or falls back to a placeholder, and
 * stacks a selection mark chosen by ION.model onto checked rows. When no thumbnail is cached and
 * both connection flags are on, it queues a CarProtectedDownBitmapRunnable on DownThreadPool and
 * marks the row "isDowning". changeProtectedState toggles a row's "checked" flag, keeps the shared
 * selection counters and lists in step, and redraws the list.
 */
package com.melneto.ion.ion;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneto.ion.R;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.Utils;

import java.io.File;
import java.util.HashMap;

public class CarProtectedListViewAdapter extends BaseAdapter {
	/**
	 * Scratch image for the row being bound; each getView call overwrites it before use, so it
	 * carries nothing between rows.
	 */
	private Bitmap bitmap;
	Context context;
	LayoutInflater inflater = null;

	public CarProtectedListViewAdapter(LayoutInflater layoutInflater) {
		this.inflater = layoutInflater;
	}

	@Override
	public int getCount() {
		return ION.carProtectedData.size();
	}

	@Override
	public Object getItem(int position) {
		return ION.carProtectedData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		long time = 0;
		// Defaults to true so that a row without a "protected" key never shows the flag icon.
		boolean protected_flag = true;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.car_item, null);
			holder = new ViewHolder();
			holder.car_image = (ImageView) convertView.findViewById(R.id.car_image);
			holder.protected_image_flag = (ImageView) convertView.findViewById(R.id.protected_image_flag);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.size = (TextView) convertView.findViewById(R.id.size);
			holder.length = (TextView) convertView.findViewById(R.id.length);
			holder.file_date = (TextView) convertView.findViewById(R.id.file_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled view may still show the flag from the row it last held, so it is hidden
			// first; each branch below shows it again only when "protected" is false.
			holder.protected_image_flag.setVisibility(View.GONE);
		}
		HashMap<String, Object> hashMap = ION.carProtectedData.get(position);
		// "title" and "folderName" must be present, since toString on a missing value throws
		// NullPointerException.
		String title_str = hashMap.get("title").toString();
		String folderName = hashMap.get("folderName").toString();

		holder.title.setText(title_str);
		Object timeObj = hashMap.get("time");
		// The cache key is the folder and title joined by a slash, the same key
		// changeProtectedState writes after rebuilding a thumbnail.
		bitmap = ION.carProtectedBitmaps.get(folderName + "/" + title_str);
		// Without a "time" entry, time stays 0 and the video branch below is skipped even for a
		// video.
		if (timeObj != null) {
			time = (Long) timeObj;
		}
		// "size" must be stored as a Long for this cast.
		holder.size.setText("Size:" + Utils.getFormatSize((Long) hashMap.get("size")));

		String type = Utils.getMIMEType(title_str);
		holder.length.setText("");
		if (type.equals("video") && timeObj != null) {
			if (hashMap.get("length") != null) {
				holder.length.setText("Length:" + hashMap.get("length"));
			}

			String level = "";
			if (hashMap.get("width") != null && hashMap.get("height") != null) {
				Integer width = (Integer) hashMap.get("width");
				Integer height = (Integer) hashMap.get("height");
				// The pixel count decides the label: 1920 * 1080 = 2073600 is at least 1228800,
				// giving "FHD"; 1280 * 720 = 921600 lies between the two bounds, giving "HD"; 640
				// * 480 = 307200 keeps the empty label.
				int videoRecognition = width * height;
				if (videoRecognition >= 1228800) {
					level = "FHD";
				} else if (videoRecognition >= 540000) {
					level = "HD";
				}

			}
			// The label is drawn onto the thumbnail and the result replaces bitmap, so the checks
			// below work on the labelled image.
			bitmap = MyBitmap.photoSuperposition(bitmap, null, level);
		} else if (type.equals("image")) {
			holder.length.setText("Resolution:" + hashMap.get("width") + " * " + hashMap.get("height"));
		}

		String dateString = Utils.long2date(time, "yyyy-MM-dd HH:mm:ss");
		// When the time of day formats as 00:00:00, only the date part is shown.
		if (dateString.endsWith("00:00:00")) {
			dateString = Utils.long2date(time, "yyyy-MM-dd");
		}
		holder.file_date.setText("Date:" + dateString);

		Object protectedFlag = hashMap.get("protected");
		if (protectedFlag != null) {
			protected_flag = (Boolean) protectedFlag;
		}
		if (bitmap != null) {
			// "checked" must hold a Boolean here, because unboxing a missing value throws
			// NullPointerException. Model 1 overlays selectBitmap and model 2 overlays
			// selectDelBitmap on checked rows.
			if ((Boolean) hashMap.get("checked")) {
				if (ION.model == 1) {
					holder.car_image.setImageBitmap(MyBitmap.photoSuperposition(bitmap, MyBitmap.selectBitmap));
					if (!protected_flag) {
						holder.protected_image_flag.setVisibility(View.VISIBLE);
					}
				} else if (ION.model == 2) {
					holder.car_image.setImageBitmap(MyBitmap.photoSuperposition(bitmap, MyBitmap.selectDelBitmap));
					if (!protected_flag) {
						holder.protected_image_flag.setVisibility(View.VISIBLE);
					}
				}
			} else {
				holder.car_image.setImageBitmap(bitmap);
				if (!protected_flag) {
					holder.protected_image_flag.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// With no cached thumbnail the row shows a placeholder chosen by type: videoBitmap for
			// video and loadingBitmap for image, each with the same selection overlay as above.
			// Other types set no image.
			System.out.println("bitmap==null");
			if (!protected_flag) {
				holder.protected_image_flag.setVisibility(View.VISIBLE);
			}
			if (type.equals("video")) {
				if ((Boolean) hashMap.get("checked")) {
					if (ION.model == 1) {
						holder.car_image.setImageBitmap(MyBitmap.photoSuperposition(MyBitmap.videoBitmap, MyBitmap.selectBitmap));
					} else if (ION.model == 2) {
						holder.car_image.setImageBitmap(MyBitmap.photoSuperposition(MyBitmap.videoBitmap, MyBitmap.selectDelBitmap));
					}
				} else {
					holder.car_image.setImageBitmap(MyBitmap.videoBitmap);
				}
			} else if (type.equals("image")) {
				if ((Boolean) hashMap.get("checked")) {
					if (ION.model == 1) {
						holder.car_image.setImageBitmap(MyBitmap.photoSuperposition(MyBitmap.loadingBitmap, MyBitmap.selectBitmap));
					} else if (ION.model == 2) {
						holder.car_image.setImageBitmap(MyBitmap.photoSuperposition(MyBitmap.loadingBitmap, MyBitmap.selectDelBitmap));
					}
				} else {
					holder.car_image.setImageBitmap(MyBitmap.loadingBitmap);
				}
			}

			// Thumbnail fetching only starts when both the Wi-Fi and camera connection flags are
			// set.
			if (ION.isConnectionWifi && ION.isConnectionIONCamera) {
				boolean isDowning = false;

				Object isDowningObj = hashMap.get("isDowning");
				if (isDowningObj != null) {
					isDowning = (Boolean) hashMap.get("isDowning");
				}
				// Both branches queue the fetch for a row not already marked. The first covers
				// rows inside the window scrollFirst..scrollEnd while scrollStart is set, and
				// clears scrollStart once the row at scrollEnd is queued. Example: with window
				// 3..8, binding position 8 queues it and ends the window.
				if (!isDowning && ION.scrollStart && (position >= ION.scrollFirst) && (position <= ION.scrollEnd)) {
					hashMap.put("isDowning", true);
					DownThreadPool.pool.execute(new CarProtectedDownBitmapRunnable(position));
					if (position == ION.scrollEnd) {
						ION.scrollStart = false;
					}
				} else if (!isDowning) {
					DownThreadPool.pool.execute(new CarProtectedDownBitmapRunnable(position));
					hashMap.put("isDowning", true);
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds the row's child views in the view tag so reuse skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView car_image, protected_image_flag;
		TextView title, size, file_date, length;
	}

	/**
	 * Counters are adjusted while flag still holds the old state. Unchecking decrements
	 * selectedCount and either videoSelect or imageSelect, picked by a .mp4 or .MP4 suffix, or
	 * sets them to 0 when selectedCount is already 0. Checking increments them. Example: with two
	 * selected, unchecking "a.MP4" leaves selectedCount at 1 and lowers videoSelect by one.
	 */
	public void changeProtectedState(int position) {
		HashMap<String, Object> hashMap = ION.carProtectedData.get(position);
		Boolean flag = (Boolean) hashMap.get("checked");
		String title = (String) hashMap.get("title");
		String folderName = (String) hashMap.get("folderName");
		Bitmap tempBitmap = ION.carBitmaps.get(folderName + "/" + title);
		if (flag) {
			if (ION.selectedCount > 0) {
				ION.selectedCount--;
				if (title.endsWith(".mp4") || title.endsWith(".MP4")) {
					ION.videoSelect--;
				} else {
					ION.imageSelect--;
				}
			} else {
				ION.selectedCount = 0;
				if (title.endsWith(".mp4") || title.endsWith(".MP4")) {
					ION.videoSelect = 0;
				} else {
					ION.imageSelect = 0;
				}
			}
		} else {
			ION.selectedCount++;
			if (title.endsWith(".mp4") || title.endsWith(".MP4")) {
				ION.videoSelect++;
			} else {
				ION.imageSelect++;
			}
		}
		// The button shows the new total, e.g. "OK(3)"; protectedContextList must hold at least
		// one entry.
		ION.protectedContextList.get(0).buttonCarSelect.setText("OK(" + ION.selectedCount + ")");
		hashMap.put("checked", !flag);

		// !flag means the row has just been checked. In model 1 the key and row position go to
		// save2albums and selectPos, which CopyCarFile2Album reads later; in model 2 the key goes
		// to deleteCarFileName.
		if (!flag) {
			if (ION.model == 1) {
				ION.save2albums.add(folderName + "/" + title);
				ION.selectPos.put(folderName + "/" + title, position);
			} else if (ION.model == 2) {
				ION.deleteCarFileName.add(folderName + "/" + title);
			}
		} else {
			if (ION.model == 1) {
				ION.save2albums.remove(folderName + "/" + title);
				ION.selectPos.remove(folderName + "/" + title);
			} else if (ION.model == 2) {
				ION.deleteCarFileName.remove(folderName + "/" + title);
			}
			// 将选中项变成未选中时
			File carfile = new File("/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/" + title);
			// The local copy path includes the folder, while the thumbnail path uses the title
			// only.
			File carthumbnail = new File("/mnt/sdcard/iON/ftptmp/carthumbnail/" + title);
			// Rebuilds the thumbnail from the local copy; when that fails, the cached one stays.
			Bitmap bitmap = MyBitmap.createThumbnailAndSave(carfile, carthumbnail, GlobalVariables.width_resolution, GlobalVariables.height_resolution,
					Bitmap.Config.RGB_565);
			if (bitmap != null) {
				// A rebuilt thumbnail replaces the cached one under the same key getView reads.
				ION.carProtectedBitmaps.put(folderName + "/" + title, bitmap);
			}
		}
		// Redraws the rows so the new overlay and counter state appear.
		this.notifyDataSetChanged();
	}

	/**
	 * Turns "HH:MM:SS" into milliseconds: "01:02:03" gives 3600 + 120 + 3 = 3723 seconds, returned
	 * as 3723000. Any other number of colon-separated parts returns 0, and non-numeric parts throw
	 * NumberFormatException.
	 */
	private int getSecond(String timeStr) {
		int sec = 0;
		String[] temp = timeStr.split(":");
		if (temp.length == 3) {
			int hour = Integer.parseInt(temp[0], 10);
			int min = Integer.parseInt(temp[1], 10);
			int second = Integer.parseInt(temp[2], 10);
			sec = hour * 60 * 60 + min * 60 + second;
		}
		return sec * 1000;
	}
}
