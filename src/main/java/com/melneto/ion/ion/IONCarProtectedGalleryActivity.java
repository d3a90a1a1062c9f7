/*
 * Shows the protected car files in ION.carProtectedData as a swipeable full-screen gallery,
 * starting at the position passed in the launching intent. onCreate connects the gallery to
 * IONCarProtectedGalleryAdpter and to two listeners built by initAttr. Selecting an entry updates
 * currentPosition and the n/total title, and tapping a video streams it over HTTP from the
 * connected host. The Info menu item resolves the current entry to a local file and opens a
 * details dialog built from the entry's map, caching decoded image dimensions back into it.
 * RefreshTask runs a DownBitmap download behind a progress dialog, then refreshes the gallery.
 */
package com.melneto.ion.ion;

import com.melneto.ion.ftp.ConnectState;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melneto.ion.R;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.MyGallery;
import com.melneto.ion.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class IONCarProtectedGalleryActivity extends Activity{
	Intent intent;
	Bundle bundle;
	MyGallery gallery;
	BaseAdapter adapter;
	private String currentPath;
	/**
	 * Index into ION.carProtectedData of the entry the dialog and menu act on. It comes from the
	 * intent first, then from selection and taps.
	 */
	private int currentPosition;
	private int currentPositionDisplay;
	private TextView title;
	private ProgressDialog mProgressDialog;
	static final private int DIALOG_PROGRESS = 0;
	public Handler hand=new Handler();
	OnItemClickListener listener;
	OnItemSelectedListener galleryOnItemSelectedListener;
	/**
	 * Local file of the current entry. onOptionsItemSelected sets it before buildDialog reads it,
	 * and it stays null until a menu item is chosen.
	 */
	File currentFile;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题启用，需在setContentView前调用
		setContentView(R.layout.gallery_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		// Clearing the list first leaves this instance as its only entry.
		ION.preCarProtectedContextList.clear();
		ION.preCarProtectedContextList.add(this);
		// Must run before the listeners are attached below, because both listener fields stay null
		// until initAttr assigns them.
		this.initAttr();
		ION.tag_activity = ION.TAG_ION;
		// Looked up before the gallery receives its selection, because the selection listener
		// writes into this view.
		title=(TextView)findViewById(R.id.title);

		intent=getIntent();
		bundle=intent.getExtras();
		currentPath=bundle.getString("path");
		// The extras must be present, since getExtras returns null without them. getInt falls back
		// to 0 when position is absent.
		currentPosition =bundle.getInt("position");
		gallery=(MyGallery)findViewById(R.id.gallery);
		adapter=new IONCarProtectedGalleryAdpter(this);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(listener);
		gallery.setOnItemSelectedListener(galleryOnItemSelectedListener);
		gallery.setSelection(currentPosition);

	}
	
	/**
	 * Reads the entry at currentPosition and assumes currentFile was set for that same entry by
	 * onOptionsItemSelected.
	 */
	private Dialog buildDialog(Context context) {
		
		LayoutInflater factory = LayoutInflater.from(this);
		final View detailsEntryView = factory.inflate(R.layout.dialog_details, null);
			
		ImageView thumbnail = (ImageView)detailsEntryView.findViewById(R.id.iv_details_thumbnail);
	
		TextView details_type = (TextView)detailsEntryView.findViewById(R.id.txt_details_type_t);
	
		int width = 0, height = 0;
				
		HashMap<String, Object> dataMap;
		dataMap = ION.carProtectedData.get(currentPosition);
	
		final String type = (String)ION.carProtectedData.get(currentPosition).get("filetype");
	
		String fileName = (String)ION.carProtectedData.get(currentPosition).get("title");
		final String folderName = (String)ION.carProtectedData.get(currentPosition).get("folderName");
		
		// Uses ION.carBitmaps, a different map from the gallery's preview cache, and falls back to
		// the play icon when no bitmap is stored.
		Bitmap bitmap = ION.carBitmaps.get(folderName + "/" + fileName);
		if(bitmap != null)
			thumbnail.setImageBitmap(bitmap);
		else
			thumbnail.setImageBitmap(MyBitmap.previewPlayBitmap);
		// The entry must hold a Long under time, or the unboxing cast throws.
		long dateLong = (Long)ION.carProtectedData.get(currentPosition).get("time");
		
		// Only videos get a type label, taken from the text after the last dot; for example,
		// clip.mp4 gives video/mp4. For other types the layout's own text stays.
		if(type.equals("video")) {
			details_type.setText("video/"+fileName.substring(fileName.lastIndexOf(".") + 1));
		}
		
		TextView title = (TextView)detailsEntryView.findViewById(R.id.txt_details_title);
		title.setText(fileName);
		
		TextView date = (TextView)detailsEntryView.findViewById(R.id.txt_details_date_t);

		//时间为零点时只显示日期
		String tmpStr = Utils.long2date(dateLong, "yyyy-MM-dd HH:mm:ss");
		if(tmpStr.endsWith("00:00:00"))
		tmpStr = Utils.long2date(dateLong, "yyyy-MM-dd");
		date.setText(tmpStr);
		
		TextView size = (TextView)detailsEntryView.findViewById(R.id.txt_details_size_t);
		String sizeStr = Utils.getFormatSize((Long)dataMap.get("size"));
		size.setText(sizeStr);
		
		System.out.println("dataMap.size=="+dataMap.size());
		// Dimensions are measured only when width is missing or either side is 0. The results are
		// written back into the map, so a later dialog for the same image skips this step. Videos
		// store 0 and are therefore checked again each time.
		if (dataMap.get("width")==null||(Integer)dataMap.get("width")==0||(Integer)dataMap.get("height")==0){
			try {
				System.out.println("99999999999999999999999999999999");
					if(Utils.getMIMEType(currentFile).equals("image")){
						FileInputStream is = new FileInputStream(currentFile);
						System.out.println("lengh   " + currentFile.getName()+"   " + currentFile.length());
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// inJustDecodeBounds makes decodeStream read only the image header and
						// fill outWidth and outHeight without allocating pixels.
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(is, null, opts);
						width = opts.outWidth;
						height = opts.outHeight;
						try { is.close(); } catch (IOException e) { e.printStackTrace(); }
					}else if(Utils.getMIMEType(currentFile).equals("video")){
						//视频不读取分辨率，宽高保持为0
					}
					dataMap.put("width", width);
					dataMap.put("height", height);
			} catch (FileNotFoundException e) {
				System.out.println("1111111111111111111111111");
				// A missing local file records 0 by 0 instead of failing the dialog.
				dataMap.put("width", 0);
				dataMap.put("height", 0);e.printStackTrace();
			}	
		}
			
		TextView resolution = (TextView)detailsEntryView.findViewById(R.id.txt_details_resolution_t);
		width = (Integer)dataMap.get("width");
		height = (Integer)dataMap.get("height");
		resolution.setText(width+" * "+height);
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
 		builder.setTitle("Details");
 		builder.setView(detailsEntryView);
 		// Both handlers are empty; the dialog closes itself when either button is pressed.
 		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int whichButton) {
 			}
 		});
 			 				 				  
 		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int whichButton) {
 			}
 		});
 		 		
 		AlertDialog detailDialog = builder.create();
 		
 		return detailDialog;
	}

	/**
	 * Returning true lets the inflated menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this.getApplicationContext());
		inflater.inflate(R.menu.ion_gallery_menu, menu);
		return true;
	}
	
	/**
	 * Runs for every item: it first resolves currentFile for the current entry, then acts only on
	 * the item whose title text is Info. Every item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {

		String fileName = (String)ION.carProtectedData.get(currentPosition).get("title");
		final String folderName = (String)ION.carProtectedData.get(currentPosition).get("folderName");
		final String filename = "/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/" + fileName;
		currentFile = new File(filename);
		if(mi.getTitle().equals("Info")){
			Context context = IONCarProtectedGalleryActivity.this;
				Dialog dialog = buildDialog(context);
				dialog.show();
		}

		return true;
	}
	
	public void initAttr(){

		galleryOnItemSelectedListener = new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				currentPosition = position;
				// The display counter is one-based, so index 2 of 10 entries shows 3/10.
				currentPositionDisplay = currentPosition + 1;
				title.setText(currentPositionDisplay+"/"+ION.carProtectedData.size());
				String folderName = (String) ION.carProtectedData.get(currentPosition).get("folderName");
				String count=(String)ION.carProtectedData.get(currentPosition).get("title");
				
				String filename = folderName + "/" + count;
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};

		// A tap selects the tapped entry. Only video entries go on to be opened.
		listener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<");
				currentPosition = position;
				gallery.setSelection(position);
				if(((String)ION.carProtectedData.get(position).get("filetype")).equals("video")){
					String fileName = (String)ION.carProtectedData.get(position).get("title");
					// Videos are streamed over HTTP from ConnectState.hostName under
					// Const.FTP_CAR_FILE_PATH rather than opened from the local path. For example,
					// folder A and file c.mp4 end in /A/c.mp4.
					Uri uri = Uri.parse("http://" + ConnectState.hostName+Const.FTP_CAR_FILE_PATH + "/" +ION.carProtectedData.get(position).get("folderName")+ "/" + fileName);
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
	 * Only DIALOG_PROGRESS is built here; any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		switch (id){
			case DIALOG_PROGRESS:
				Context context = this;
				mProgressDialog = new ProgressDialog(context);
				mProgressDialog.setMessage("Loading");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Touching outside does not dismiss the spinner. It stays until RefreshTask
				// removes it.
				mProgressDialog.setCanceledOnTouchOutside(false);
				dialog = mProgressDialog;
				break;
			default:
				break;
		}
		
		return dialog;
	}
	
	/**
	 * Must be executed with at least one Integer, which is handed to DownBitmap. onPreExecute and
	 * onPostExecute run on the UI thread around the background download.
	 */
	public class RefreshTask extends AsyncTask<Integer, Integer, Void> {	
		Context context = IONCarProtectedGalleryActivity.this;
		
		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS);
		}

		protected Void doInBackground(Integer... params) {

			// DownBitmap is constructed and its download runs in the background method, keeping
			// that work off the UI thread.
			DownBitmap down = new DownBitmap(params[0]);
			down.download();

			return null;
		}

		protected void onPostExecute(Void v) {
			
			// removeDialog discards the spinner so the next showDialog builds a fresh one.
			// notifyDataSetChanged then makes the gallery call getView again and re-read the
			// shared list and caches.
			removeDialog(DIALOG_PROGRESS);
			adapter.notifyDataSetChanged();
		}
	}
}
