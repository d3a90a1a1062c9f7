/*
 * Shows a swipeable, full-screen gallery of camera files, backed by static lists in ION that
 * ION.adapterType selects: "dv" uses mData and "car" uses carData. onCreate reads the starting
 * position from the intent extras, picks the matching adapter and jumps there. The selection
 * listener then keeps currentPosition and the "n/total" title in step with the shown entry. The
 * options menu acts on currentPosition: "Info" opens a details dialog built from the entry's map,
 * and "Delete" removes the file over FTP, then from the in-memory lists, refreshing this gallery
 * and the first screen in ION.contextList. RefreshTask shows the progress dialog from
 * onCreateDialog while DownBitmap downloads, then redraws the gallery.
 */
package com.melneto.ion.ion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melneto.ion.IONTabActivity;
import com.melneto.ion.R;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ftp.ConnectState;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.MyGallery;
import com.melneto.ion.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class IONGalleryActivity extends Activity {
	Intent intent;
	Bundle bundle;
	private String currentPath;
	/**
	 * Zero-based index into whichever data list adapterType selects; the menu, the Info dialog and
	 * the delete logic all read it.
	 */
	private int currentPosition; // real position
	MyGallery gallery;
	private int currentPositionDisplay; // 当前图片顺序
	private TextView title;
	BaseAdapter adapter;
	File currentFile;
	private ProgressDialog mProgressDialog;
	private static final int DIALOG_PROGRESS = 0;

	public Handler hand = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.gallery_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		// Leaves ION.preContextList holding only this activity.
		ION.preContextList.clear();
		ION.preContextList.add(this);
		// Must run before the listeners are attached below, because initAttr is what creates both
		// listener objects.
		initAttr();
		ION.tag_activity = ION.TAG_ION;

		title = (TextView) findViewById(R.id.title);
		intent = getIntent();
		bundle = intent.getExtras();
		currentPath = bundle.getString("path");
		currentPosition = bundle.getInt("position");

		gallery = (MyGallery) findViewById(R.id.gallery);
		// The same adapterType test chooses both the adapter here and the data list read
		// everywhere else, so the two always refer to the same list.
		if (ION.adapterType=="dv") {
		    adapter = new IONGalleryAdpter(this);
		}else  if (ION.adapterType=="car") {
			adapter = new IONCarGalleryAdpter(this);
		}
	
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(listener);
		gallery.setOnItemSelectedListener(galleryOnItemSelectedListener);
		gallery.setSelection(currentPosition);
	}

	/**
	 * Fills the details layout for the entry at currentPosition, reading the entry's map and the
	 * thumbnail cache keyed by "folderName/fileName". currentFile must already point at the local
	 * copy; onOptionsItemSelected sets it just before calling this.
	 */
	private Dialog buildDialog(Context context) {

		LayoutInflater inflater = LayoutInflater.from(this);
		final View detailsEntryView = inflater.inflate(
				R.layout.dialog_details, null);

		ImageView iv = (ImageView) detailsEntryView
				.findViewById(R.id.iv_details_thumbnail);
		TextView details_type = (TextView) detailsEntryView
				.findViewById(R.id.txt_details_type_t);
		
		String type = "";
		String fileName = "";
	    long dateLong = 0L;
		int width = 0;
		int height = 0;
		HashMap<String, Object> dataMap = null;
		if (ION.adapterType=="dv") {
			dataMap = ION.mData.get(currentPosition);
			type = (String) ION.mData.get(currentPosition).get("filetype");
			fileName = (String) ION.mData.get(currentPosition).get("title");
			
			String folderName = (String) ION.mData.get(currentPosition).get("folderName");
			Bitmap bitmap = ION.bitmaps.get(folderName + "/" + fileName);
			// A missing cached thumbnail falls back to the shared play-icon bitmap.
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
			}else {
				iv.setImageBitmap(MyBitmap.previewPlayBitmap);
			}
			 dateLong = (Long) ION.mData.get(currentPosition).get("time");
		}else if (ION.adapterType=="car") {
			dataMap = ION.carData.get(currentPosition);
			type = (String) ION.carData.get(currentPosition).get("filetype");
			fileName = (String) ION.carData.get(currentPosition).get("title");
			
			String folderName = (String) ION.carData.get(currentPosition).get("folderName");
			Bitmap bitmap = ION.carBitmaps.get(folderName + "/" + fileName);
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
			}else {
				iv.setImageBitmap(MyBitmap.previewPlayBitmap);
			}
			 dateLong = (Long) ION.carData.get(currentPosition).get("time");
		}
		
		// Only videos get a type line, built from the extension; for example, "clip.mov" gives
		// "video/mov".
		if(type.equals("video")){
			details_type.setText("video/"+fileName.substring(fileName.lastIndexOf(".")+1));
		}	
		TextView title = (TextView) detailsEntryView
				.findViewById(R.id.txt_details_title);
		title.setText(fileName);

		TextView date = (TextView) detailsEntryView
				.findViewById(R.id.txt_details_date_t);
		String tmpStr = Utils.long2date(dateLong, "yyyy-MM-dd HH:mm:ss");
		// A time of exactly 00:00:00 is treated as date-only, so the time part is dropped.
		if (tmpStr.endsWith("00:00:00")) {
			tmpStr = Utils.long2date(dateLong, "yyyy-MM-dd");
		}
		date.setText(tmpStr);

		TextView size = (TextView) detailsEntryView
				.findViewById(R.id.txt_details_size_t);
		String sizeStr = Utils.getFormatSize((Long) dataMap.get("size"));
		size.setText(sizeStr);

		System.out.println("dataMap.size==" + dataMap.size());
		// Short-circuit order matters: a missing width key enters the block before any cast, and a
		// stored zero width or height is measured again.
		if (dataMap.get("width") == null
				|| (Integer) dataMap.get("width") == 0
				|| (Integer) dataMap.get("height") == 0) {
			System.out.println("99999999999999999999999999999999");
			try {
			  
			    // Only images are measured; for a video, width and height stay 0, so 0 is stored
			    // and the dialog shows "0 * 0".
			    if ( Utils.getMIMEType(currentFile).equals("image") ) {
			    	FileInputStream fstream = new FileInputStream(currentFile);
					System.out.println("lengh   "+currentFile.getName()+"   "+currentFile.length());
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes only the header, so no pixel memory is allocated for the full image.
					options.inJustDecodeBounds = true; // 仅仅返回解码的边沿，即宽和高
					BitmapFactory.decodeStream(fstream, null, options);
					try {
						fstream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					width = options.outWidth;
					height = options.outHeight;
				}else if (Utils.getMIMEType(currentFile).equals("video")) {
					
				}

				// Writes the size back into the shared entry map, so the next Info on this entry
				// skips the file read.
				dataMap.put("width", width);
				dataMap.put("height", height);

			} catch (FileNotFoundException e) {
				System.out.println("1111111111111111111111111");
				dataMap.put("width", 0);
				dataMap.put("height", 0);
				e.printStackTrace();
			}
		}

		TextView resolution = (TextView) detailsEntryView
				.findViewById(R.id.txt_details_resolution_t);
		width = (Integer) dataMap.get("width");
		height = (Integer) dataMap.get("height");
		resolution.setText(width + " * " + height);

		// Both buttons have empty handlers, so either one just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Details");
		builder.setView(detailsEntryView);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {

					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {

					}
				});

		return builder.create();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = new MenuInflater(getApplicationContext());
		inflater.inflate(R.menu.ion_gallery_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		// Resolves the selected entry's local path and its FTP path before looking at the menu
		// item, since both actions use them.
		String folderName = "";
		String fileName = "";
		String url = "";
		String deleteUrl = "";
		// Delete goes ahead only while this is true: "dv" entries keep the default true, while
		// "car" entries take the map's "protected" value, and false shows the toast instead.
		boolean protectedFile = true;
		if (ION.adapterType=="dv") {
			fileName = (String) ION.mData.get(currentPosition).get("title");
			 folderName = (String) ION.mData.get(currentPosition).get("folderName");
			// Local copies sit under ftptmp/file for "dv" and ftptmp/carfile for "car", each
			// followed by folder/file.
			url = "/mnt/sdcard/iON/ftptmp/file/" + folderName + "/" + fileName;
			deleteUrl = Const.FTP_FILE_PATH + "/" +folderName+"/" + fileName;
		}else if (ION.adapterType=="car") {
			fileName = (String) ION.carData.get(currentPosition).get("title");
			folderName = (String) ION.carData.get(currentPosition).get("folderName");
			protectedFile = (Boolean) ION.carData.get(currentPosition).get("protected");
			url = "/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/" + fileName;
			deleteUrl = Const.FTP_CAR_FILE_PATH + "/" +folderName+"/" + fileName;
		}
		
		currentFile = new File(url);

		// Menu items are matched by their title text, so the titles in the menu resource must be
		// exactly "Info" and "Delete".
		if (mi.getTitle().equals("Info")) {

			buildDialog(this).show();
		}
		if (mi.getTitle().equals("Delete")) {

			if (!protectedFile) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"All the protected files couldn't be deleted", 10);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();				
			}else {
				boolean flag = false;
				ConnectState ftpConnect = new ConnectState();
				// The lists change only when the FTP delete returns true; if the connection fails,
				// flag stays false and nothing is removed.
				if (ftpConnect.connectionIon()) {
					flag = ftpConnect.deleteFile(deleteUrl);
					ftpConnect.closeConnectION();
					IonUtil ionUtil = new IonUtil();
					IonUtil.getSyncCamera();
				}
				if (flag) {
					// count is the list size before removal; it decides whether the gallery is now
					// empty and gives the new total, count - 1.
					int count = 0;
					if (ION.adapterType=="dv") {
					      count = ION.mData.size();
					      ION.mData.remove(currentPosition);
					      ION.deleteFile(fileName,folderName);
					      // Also drops the entry from userData so that a later sort or filter does
					      // not bring it back.
					      removeEntry(ION.userData, fileName, folderName);
					}else if (ION.adapterType=="car") {
						 count = ION.carData.size();
						 ION.deleteCarFile(fileName,folderName);
					     ION.carData.remove(currentPosition);
					     removeEntry(ION.carUserData, fileName, folderName);
					}
					   // The only entry was deleted, so the list screen is refreshed and the
					   // gallery is left: back to an existing tab screen, or else IONTabActivity
					   // is restarted with CLEAR_TOP.
					   if (count == 1) {
						if (ION.contextList.size() > 0) {
							if (ION.adapterType=="dv") {
								ION.contextList.get(0).remoteAdapter
								.notifyDataSetChanged();
							}else if (ION.adapterType=="car") {
								ION.contextList.get(0).carAdapter
								.notifyDataSetChanged();
							}

						}
						if (Dashboard.ionTabcontextList.size() > 0) {
							this.onBackPressed();
						} else {
							Intent intent = new Intent(this,
									IONTabActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}

					} else {

						// Deleting the last index steps back one. For example, with 5 entries and
						// index 4 deleted, count is 5, currentPosition becomes 3, and the title
						// reads "4/4".
						if (currentPosition == count - 1) {
							currentPosition--;
							currentPositionDisplay = currentPosition + 1;
							gallery.setSelection(currentPosition);
							adapter.notifyDataSetChanged();
							title.setText(currentPositionDisplay + "/"
									+ (count - 1));

							if (ION.contextList.size() > 0) {
								if (ION.adapterType=="dv") {
									ION.contextList.get(0).remoteAdapter
									.notifyDataSetChanged();
								}else if (ION.adapterType=="car") {
									ION.contextList.get(0).carAdapter
									.notifyDataSetChanged();
								}
							}

						} else {
							// The same index now holds the entry that slid down, so the display
							// number is unchanged; for example, deleting display 3 of 5 shows
							// "3/4".
							gallery.setSelection(currentPosition);
							adapter.notifyDataSetChanged();
							title.setText(currentPositionDisplay + "/"
									+ (count - 1));
							if (ION.contextList.size() > 0) {
								if (ION.adapterType=="dv") {
									ION.contextList.get(0).remoteAdapter
									.notifyDataSetChanged();
								}else if (ION.adapterType=="car") {
									ION.contextList.get(0).carAdapter
									.notifyDataSetChanged();
								}
							}
						}

					}

				}
			}

		}
		return true;
	}

	AdapterView.OnItemSelectedListener galleryOnItemSelectedListener;
	AdapterView.OnItemClickListener listener;

	public void initAttr() {

		galleryOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Every swipe updates currentPosition here, so the menu actions always target the
				// entry on screen.
				currentPosition = position;
				currentPositionDisplay = currentPosition + 1;
				if (ION.adapterType=="dv") {
					title.setText(currentPositionDisplay + "/" + ION.mData.size());
					String folderName = (String) ION.mData.get(currentPosition).get(
							"folderName");
					String fileName = (String) ION.mData.get(currentPosition).get(
							"title");
					String url = folderName+"/"+fileName;				
				}else if (ION.adapterType=="car") {
					title.setText(currentPositionDisplay + "/" + ION.carData.size());
					String folderName = (String) ION.carData.get(currentPosition).get(
							"folderName");
					String fileName = (String) ION.carData.get(currentPosition).get(
							"title");
					String url = folderName+"/"+fileName;
				}
				

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		};

		// Only video entries react to a tap; images do nothing.
		listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<");
				currentPosition = position;
				gallery.setSelection(position);

				String type = "";
				if (ION.adapterType=="car") {
					type = (String) ION.carData.get(position).get("filetype");
				}else if (ION.adapterType=="dv") {
					 type = (String) ION.mData.get(position).get("filetype");
				}
				
				String url = "";
				if (type.equals("video")) {
					if (ION.adapterType=="car") {
						String fileName = (String) ION.carData.get(position).get("title");
						url = "http://" + ConnectState.hostName+Const.FTP_CAR_FILE_PATH + "/"	+ ION.carData.get(position).get("folderName")+"/"+fileName;
					}else if (ION.adapterType=="dv") {
						String fileName = (String) ION.mData.get(position).get("title");
						url = "http://" + ConnectState.hostName+Const.FTP_FILE_PATH + "/"	+ ION.mData.get(position).get("folderName")+"/"+fileName;
					}

					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("video/*");
					intent.setDataAndType(uri, "video/*");
					startActivity(intent);
				}

			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("IONGalleryActivity onDestory");
	}

	/**
	 * 异步下载没有处理的图片
	 * 
	 */
	public class RefreshTask extends AsyncTask<Integer, Integer, Void> {
		/**
		 * Holds the outer activity as this task's context.
		 */
		Context context = IONGalleryActivity.this;

		@Override
		protected void onPreExecute() {
			// showDialog calls onCreateDialog the first time for this id, and the progress spinner
			// appears before the background work starts.
			showDialog(DIALOG_PROGRESS);
		}

		@Override
		protected Void doInBackground(Integer... params) {

			// The first Integer parameter goes to DownBitmap, so execute must be given at least
			// one.
			DownBitmap down = new DownBitmap(params[0]);
			System.out.println("RefreshTask  doInBackground start");
			down.download();
			System.out.println("RefreshTask  doInBackground end");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 下载完成之后,已经生成预览图，刷新全屏图
			removeDialog(DIALOG_PROGRESS);
			System.out.println("RefreshTask  onPostExecute");
			// The redraw lets the adapter's getView pick up the previews that were just generated.
			adapter.notifyDataSetChanged();
		};

	}

	// 创建并初始化ProgressDialog
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// The Activity caches the dialog per id; removeDialog in RefreshTask discards it, so each
		// run builds a fresh one here.
		case DIALOG_PROGRESS: {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Loading");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Touching outside the spinner does not dismiss it, so it stays up until the task
			// finishes.
			mProgressDialog.setCanceledOnTouchOutside(false);
			return mProgressDialog;
		}
		default:
			return null;
		}
	}	

	/** Removes the entry of this title and folder from a list that each sort and filter rebuilds from. */
	private static void removeEntry(ArrayList<HashMap<String, Object>> list, String title, String folderName) {
		// Stops at the first entry matching both title and folder, so later duplicates stay; if
		// nothing matches, the list is left unchanged.
		for (int i = 0; i < list.size(); i++) {
			if (title.equals(list.get(i).get("title")) && folderName.equals(list.get(i).get("folderName"))) {
				list.remove(i);
				return;
			}
		}
	}

}
