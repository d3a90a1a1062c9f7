/*
 * Shows the entries of the shared list AlbumView.mData one at a time in a swipeable gallery,
 * starting at the "position" passed in the launching intent. The selection listener keeps
 * currentPosition and the "n/total" title in step, and every menu action reads the entry at that
 * index. Info opens a details dialog that can lead to renaming. Delete removes the entry and its
 * file. Both edit the shared list and bitmap caches, then refresh the album screens. Share first
 * secures an internet link, through mobile data, the saved Wi-Fi or a new Wi-Fi set up by
 * ConfigTask, and then posts message 0 to popHandler, which opens the system share chooser.
 */
package com.melneto.ion.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melneto.ion.R;
import com.melneto.ion.asyntask.InternetWifiChangeTask;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.setting.WiFiChangeSetting;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.MyGallery;
import com.melneto.ion.utils.Utils;
import com.melneto.ion.utils.WifiUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumGalleryActivity extends Activity {

	/**
	 * Both listeners stay null until initAttr builds them, so onCreate must call initAttr before
	 * attaching them to the gallery.
	 */
	private AdapterView.OnItemClickListener galleryOnItemClickListener;
	private AdapterView.OnItemSelectedListener galleryOnItemSelectedListener;
	/**
	 * ConfigTask passes this id to showDialog and removeDialog, and onCreateDialog builds the
	 * spinner dialog for it.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private ProgressDialog mProgressDialog;

	/**
	 * Index into AlbumView.mData of the entry on screen; the details, share, rename and delete
	 * actions all read the entry at this index, so it must stay within the list after a deletion.
	 */
	private int currentPosition;
	public MyGallery gallery;
	public BaseAdapter adapter ;
	private TextView title;
	/**
	 * Always currentPosition + 1; for example index 2 in a list of 7 shows "3/7".
	 */
	private int currentPositionDisplay; // 当前位置的显示，用于删除文件时
	private String currentPath;
	private boolean renameFlag = false;  //当前是否正在重命名

	/**
	 * Filled by buildDialog only when the entry has no stored dimensions, and reset to 0 before
	 * each measurement.
	 */
	private int width;//图片的宽度
	private int height;//图片的高度

	File file,preImageFile,currentFile,thumbnailFile ; // 当前文件对象
	String fileName;
	Intent intent;
	Bundle bundle;
	/**
	 * Written by the SSID spinner listener in showSettingDialog and read by ConfigTask as the
	 * network to join.
	 */
	private String tempSsid;
	private Spinner configSsid = null;
	private EditText configPwd = null;
	private ArrayAdapter<String> adapter1 = null;
	/**
	 * Entry map captured when the rename dialog is built; the OK handler edits this map even if
	 * the gallery has moved on since.
	 */
	private HashMap<String, Object> data;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Loading");
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCanceledOnTouchOutside(false);
			dialog = mProgressDialog;

			break;

		default:
			break;
		}
		return dialog;

	}

	public Handler hand = new Handler();
	/**
	 * Created on the main thread, so its messages run on the UI thread even when ConfigTask posts
	 * from its worker thread. Message 0 shares the current entry, 1 offers a retry of the network
	 * switch and 2 offers the Wi-Fi settings screen.
	 */
	public Handler popHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0: // 把本地的照片分享到other的地方去
				currentFile = (File) AlbumView.mData.get(currentPosition).get(
						"file");
				String fileName = (String) AlbumView.mData.get(currentPosition)
						.get("title");
				String mType = Utils.getMIMEType(fileName);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(currentFile));
				if (mType.equals("image"))
					intent.setType("image/*");
				else if (mType.equals("video"))
					intent.setType("video/*");
				else
					intent.setType("*/*");
				startActivity(Intent.createChooser(intent, "Share picture via"));
				break;
			case 1: // 是否重新连接3g==>camera/internet的模式
				// Passing true makes Yes rerun InternetWifiChangeTask in its synchronous form.
				showAlertDialog(
						"Switch to \"Camera/Internet\" time out. Do you want reconnect again?",
						true);
				break;
			case 2:
				// Passing false makes Yes open the WiFiChangeSetting screen instead.
				showAlertDialog("Configure to use internet", false);

			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and setFeatureInt can only
		// apply the title layout after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.gallery_layout);
		// Afterwards preContextList holds only this activity.
		AlbumView.preContextList.clear();
		AlbumView.preContextList.add(this);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);

		title = (TextView) findViewById(R.id.title);
		intent = getIntent();
		bundle = intent.getExtras();
		// The intent must carry extras; getExtras returns null without them, and these reads would
		// then throw.
		currentPath = bundle.getString("path");
		// 当前图片的位置
		currentPosition = bundle.getInt("position");
		// Must run before the listeners below are attached, since it is what creates them.
		initAttr();
		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		adapter = new AlbumGalleryAdpter(this);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(galleryOnItemClickListener);
		gallery.setOnItemSelectedListener(galleryOnItemSelectedListener);
		// The selection reaches the item-selected listener, which sets currentPosition and the
		// title counter.
		gallery.setSelection(currentPosition);

	}

	/**
	 * Builds the Details dialog for the entry at currentPosition, showing thumbnail, type, name,
	 * modified date, size and resolution. It reads currentFile, so the caller must first set it to
	 * that entry's file, as onOptionsItemSelected does.
	 */
	private Dialog buildDialog(Context context) {
		LayoutInflater factory = LayoutInflater.from(this); // 使用了Android的LayoutInflater，是将xml层的布局弄成View对象
		final View textEntryView = factory.inflate(
				R.layout.dialog_details, null);

		ImageView iv = (ImageView) textEntryView
				.findViewById(R.id.iv_details_thumbnail);
		TextView modifyText = (TextView) textEntryView
				.findViewById(R.id.txt_details_type_t);
		String type = (String) AlbumView.mData.get(currentPosition).get(
				"filetype");
		String filePath = (String) AlbumView.mData.get(currentPosition).get(
				"title");
		Bitmap mBitmap = AlbumView.bitmaps.get(AlbumView.mData
				.get(currentPosition).get("title"));
		// Videos show their extension, so "clip.mp4" gives "video/mp4"; every other entry is
		// labelled image/jpeg.
		if (type.equals("video"))
			modifyText.setText("video/"
					+ filePath.substring(filePath.lastIndexOf(".") + 1));
		else
			modifyText.setText("image/jpeg");
		// Falls back from the cached thumbnail to a freshly made one, then to the shared loading
		// bitmap, so the ImageView never gets null.
		if (mBitmap == null)// 再来获取一次
			mBitmap = MyBitmap.getAlbumImageThumbnails(currentFile.getAbsolutePath(), GlobalVariables.width_resolution,GlobalVariables.height_resolution,type);
		if (mBitmap == null)// 如果为空,赋值为默认的图片
			mBitmap = MyBitmap.loadingBitmap;
		iv.setImageBitmap(mBitmap);
		TextView textview = (TextView) textEntryView
				.findViewById(R.id.txt_details_title);
		textview.setText((String) AlbumView.mData.get(currentPosition).get(
				"title"));
		TextView textviewDate = (TextView) textEntryView
				.findViewById(R.id.txt_details_date_t);
		long dates = ((File) AlbumView.mData.get(currentPosition).get("file"))
				.lastModified();
		String date = Utils.long2date(dates, "yyyy-MM-dd HH:mm:ss");
		textviewDate.setText(date);
		TextView textviewSize = (TextView) textEntryView
				.findViewById(R.id.txt_details_size_t);
		long sizes = ((File) AlbumView.mData.get(currentPosition).get("file"))
				.length();
		String size = Utils.getFormatSize(sizes);
		textviewSize.setText(size);
		// Dimensions are cached in the entry map, and a 0 in either means not yet measured. A
		// successful probe stores the result so later opens skip it. A missing file stores 0
		// again, so the next open retries.
		if (((Integer) AlbumView.mData.get(currentPosition).get("width"))
				.intValue() == 0
				|| ((Integer) AlbumView.mData.get(currentPosition)
						.get("height")).intValue() == 0)
			try {
				width = 0;
				height = 0;
				if (type.equals("image")) {
					FileInputStream stream = new FileInputStream(currentFile);
					System.out.println("lengh   " + currentFile.getName()
							+ "   " + currentFile.length());
					// 图片信息会封装到Options中
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes only the header: no pixels are allocated, but outWidth and outHeight
					// are filled.
					options.inJustDecodeBounds = true;
					// 位图解析
					BitmapFactory.decodeStream(stream, null, options);
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					width = options.outWidth;
					height = options.outHeight;
				} else if (type.equals("video")) {
					// Uses the size of the full-screen thumbnail frame as the video's resolution;
					// if no frame can be made, both stay 0.
					Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(
							currentFile.getAbsolutePath(),
							MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
					if (videoBitmap != null) {
						width = videoBitmap.getWidth();
						height = videoBitmap.getHeight();
					}
				}
				AlbumView.mData.get(currentPosition).put("width",
						Integer.valueOf(width));
				AlbumView.mData.get(currentPosition).put("height",
						Integer.valueOf(height));
			} catch (FileNotFoundException e) {
				AlbumView.mData.get(currentPosition).put("width",
						Integer.valueOf(0));
				AlbumView.mData.get(currentPosition).put("height",
						Integer.valueOf(0));
				e.printStackTrace();
			}

		TextView textviewResolution = (TextView) textEntryView
				.findViewById(R.id.txt_details_resolution_t);
		String w = Integer.toString((Integer) AlbumView.mData.get(
				currentPosition).get("width"));
		String h = Integer.toString((Integer) AlbumView.mData.get(
				currentPosition).get("height"));
		// Displays for example "1920 * 1080".
		textviewResolution.setText(w + " * " + h);
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle("Details");
		ad.setView(textEntryView);
		// Rename opens the rename dialog for the same entry at currentPosition.
		ad.setPositiveButton("Rename",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						Dialog rename = buildRenameDialog(AlbumGalleryActivity.this);
						rename.show();
					}
				});

		ad.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {

					}
				});

		return ad.create();
	}

	/**
	 * Splits the title at its last dot, so "IMG_01.jpg" yields the editable base "IMG_01" and the
	 * kept suffix ".jpg". The title is expected to contain a dot.
	 */
	private Dialog buildRenameDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(this); // 使用了Android的LayoutInflater，是将xml层的布局弄成View对象
		data = AlbumView.mData.get(currentPosition);
		final View textEntryView = inflater.inflate(
				R.layout.dialog_rename, null);
		final EditText name = (EditText) textEntryView
				.findViewById(R.id.txt_details_name);

		String oldFileName = (String) data.get("title");
		final String fileName = oldFileName.substring(0,
				oldFileName.lastIndexOf("."));
		final String fileType = oldFileName.substring(oldFileName
				.lastIndexOf("."));
		name.setText(fileName);

		// 将布局载入Dialog
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle("Rename");

		ad.setView(textEntryView);
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			// A name equal to the old base does nothing. Otherwise the new base must be 1 to 30
			// characters, not counting the suffix, which is appended unchanged. If the file no
			// longer exists, nothing happens.
			public void onClick(DialogInterface dialog, int whichButton) {

				String temp = name.getText().toString();
				int lengh = temp.length();
				// 如果名称一样,不做处理
				if (!fileName.equals(temp)) {
					// 要保证只能输入文件的名字
					if (lengh > 0 && lengh <= 30) {
						// 获取File对象
						File file = (File) data.get("file");

						// 判断是否有此文件
						if (file.exists()) {
							// 重命名
							File newfile = new File(file.getParent(), temp + fileType);
							// When the rename fails, the map and caches stay untouched, so they
							// still match the file on disk.
							if (!file.renameTo(newfile)) {
								Toast.makeText(getApplicationContext(),
										"Rename failed.", Toast.LENGTH_LONG).show();
								return;
							}

							// 修改Map里面的内容，将之前的删除，重新添加
							String pos = (String) data.get("title");
							data.put("title", temp + fileType);
							File oldFile = (File) data.get("file");
							data.put("file", new File(AlbumView.lastAlbumPath
									+ "/" + temp + fileType));

							// 更新bitmaps
							Bitmap bitmap = AlbumView.bitmaps
									.get(AlbumView.lastAlbumPath + "/" + pos);
							AlbumView.bitmaps.put(AlbumView.lastAlbumPath + "/"
									+ temp + fileType, bitmap);
							AlbumView.bitmaps.remove(AlbumView.lastAlbumPath
									+ "/" + pos);

							// 更新preImageBitmaps(也许需要判断当前预览文件是否在内存中,即preImageBitmaps)
							Bitmap mImageBitmap = AlbumView.preImageBitmaps
									.get(AlbumView.lastAlbumPath+"/"+pos);
							AlbumView.preImageBitmaps.put(AlbumView.lastAlbumPath
									+ "/" + temp + fileType, mImageBitmap);
							AlbumView.preImageBitmaps.remove(AlbumView.lastAlbumPath + "/" + pos);

							// 更新视图(只对第一个页面处理)
							if (Album.contextList.size() > 0) {

								AlbumView.contextList.get(0).albumViewAdapter
										.notifyDataSetChanged();
							}

						}

					} else {
						Toast t = Toast.makeText(getApplicationContext(),
								"File name must be in 1-30 characters.",
								Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				}
			}
		});

		ad.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {

					}
				});
		return ad.create();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = new MenuInflater(this);
		// Installs the menu-item view factory before inflation so the menu items get the custom
		// background.
		setMenuBackground();
		// R.menu.CLASS_MENU对应res/menu目录下的XML，得到Menu类实例
		inflater.inflate(R.menu.gallery_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Always true, so the menu is shown every time.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Menu items are matched by title text, not id, so the titles in gallery_menu must be
		// exactly "Info", "Share" and "Delete".
		if (item.getTitle().equals("Info")) {
			System.out.println("currentPosition:::::::::::::::::::>>>>" + currentPosition);
			// buildDialog reads currentFile, so it must be set here first.
			currentFile = (File) AlbumView.mData.get(currentPosition).get("file");
			Dialog buildDialog = buildDialog(this);
			buildDialog.show();
		}

		if (item.getTitle().equals("Share")) {//要分享
			// On mobile data the user is asked to confirm before sharing.
			if(WifiUtil.isConnectMobile(this)){
				show3GDialog();
			}else{
				WifiUtil wifiUtil =new WifiUtil(AlbumGalleryActivity.this);
				// With a saved SSID that checkWifiSSID finds, the code shares at once if already
				// connected to it, or else switches with InternetWifiChangeTask. With no saved
				// SSID it opens the configuration dialog. With a saved SSID that is not found, it
				// scans and opens the dialog if any network is visible, or else shows a toast.
				if (!Const.local_ssid.equals("") && wifiUtil.checkWifiSSID(Const.local_ssid)) {//wifi已经打开
			 		if (!Const.local_ssid.equals("") && Const.local_ssid.equals(wifiUtil.getSSID())) {
						popHandler.sendEmptyMessage(0);
					}else{
						new InternetWifiChangeTask(AlbumGalleryActivity.this, "AlbumGalleryActivity").execute(null,null,null);
					}
				}else{
					if(Const.local_ssid.equals("")){
						//转移到wifi网络的配置界面
						showSettingDialog();
					}else{
						wifiUtil.StartScan();
						List<ScanResult> networkList = wifiUtil.GetWifiList();
						if(networkList.size()>0){
							showSettingDialog();
						}else{
							Toast.makeText(AlbumGalleryActivity.this, "No network connection.",
									10).show();
						}

					}

				}

			}


		}

		// Only OK deletes the current entry; Cancel just logs.
		if (item.getTitle().equals("Delete")) {
			AlertDialog dialog = new AlertDialog.Builder(
					AlbumGalleryActivity.this)
					.setIcon(R.drawable.icon_error)
					.setMessage("Are you sure you want to delete ?")
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									System.out
											.println("<<<<<<<<<<<<<<<<<<"
													+ which);
									System.out
											.println("KKKKKKKKKKKKKKKKKKKKKKKK"
													+ currentPosition);

								}
							}) // 取消
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
										deleteFile(currentPosition); // 直接删除
								}
							}).show();
		}

		return true;
	}

	/**
	 * Lists the scanned SSIDs in a spinner with a password field, and Connect runs ConfigTask. If
	 * Wi-Fi reports no SSID, it turns Wi-Fi on and sleeps 3 seconds on the calling thread before
	 * scanning. Cancel only shows a toast.
	 */
	private void showSettingDialog() {
		AlertDialog.Builder msgDg = new AlertDialog.Builder(this);
		msgDg.setTitle("Config Internet Wi-Fi");
		LinearLayout form = (LinearLayout) getLayoutInflater().inflate(
				R.layout.internetisetting_login, null);
		configSsid = (Spinner) form.findViewById(R.id.ssid);

		WifiUtil connWifi = new WifiUtil(this);
		if (connWifi.getSSID() == null) {
			connWifi.OpenWifi();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		connWifi.StartScan();
		final List<ScanResult> scanResults = connWifi.GetWifiList();
		List<String> ssids = new ArrayList<String>();
		for (ScanResult sr : scanResults) {
			String ssid = sr.SSID;
			ssids.add(ssid);
		}

		adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ssids);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		configSsid.setAdapter(adapter1);
		configSsid.setSelection(0);
		// Each selection stores the chosen SSID in tempSsid. That field is the only way the choice
		// reaches ConfigTask.
		configSsid.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView arg0, View arg1, int arg2,long arg3) {
				tempSsid = adapter1.getItem(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		configPwd = (EditText) form.findViewById(R.id.password);
		msgDg.setView(form);
		msgDg.setPositiveButton("Connect",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new ConfigTask().execute(null, null, null);
					}
				});

		msgDg.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(AlbumGalleryActivity.this,
								"No network connection.", 10).show();
					}
				});
		msgDg.create().show();
	}

	// 设置menu背景颜色
	protected void setMenuBackground() {

		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				// 只为菜单项视图设置背景颜色，其他的返回null交由LayoutInflater创建
				if (name
						.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try { // Ask our inflater to create the view
						LayoutInflater f = getLayoutInflater();
						final View view = f.createView(name, null, attrs);
						// 通过Handler延后设置背景颜色
						new Handler().post(new Runnable() {
							public void run() {
								// sets the background color
								Color color = new Color();
								System.out.println("在在在在在在在在在在在大大");
								view.setBackgroundColor(Color.RED);
							}
						});
						return view;
					} catch (Exception e) {
						System.out.println("是是是时地地地要要要要要要要林要要");
						e.printStackTrace();
					}
				}
				return null;
			}
		});
	}

	/**
	 * Builds both gallery listeners. onCreate calls it before attaching them.
	 */
	public void initAttr() {

		galleryOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("8888888888888888888888888ddd");
				// Keeps the shared index and the counter in step; selecting index 0 of 5 shows
				// "1/5".
				currentPosition = position;
				currentPositionDisplay = currentPosition + 1;
				title.setText(currentPositionDisplay + "/"
						+ AlbumView.mData.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};

		galleryOnItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Clicking selects the item. Only videos go further: an ACTION_VIEW intent plays
				// the album path plus title; images open nothing.
				currentPosition = position;
				gallery.setSelection(position);
				String type = (String) AlbumView.mData.get(position).get(
						"filetype");
				if (type.equals("video")) {
					String filePath = (String) AlbumView.mData.get(position).get(
							"title");
					String tmp = AlbumView.lastAlbumPath + "/" + filePath;
					Uri uri = Uri.parse(tmp);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setType("video/*");
					intent.setDataAndType(uri, "video/*");
					startActivity(intent);
				}

			}
		};
	}

	/**
	 * Removes the entry first, then picks the new selection from dataSize, the size before
	 * removal. Removing index 4 of 5 steps back to index 3 and shows "4/4". Removing the only
	 * entry returns to AlbumViewActivity with CLEAR_TOP. In any other case the same index now
	 * holds the next entry, so the displayed number still fits.
	 */
	private void deleteFile(int currentPostion) {
		System.out.println("KKKKKKKKKKKKKKKKKKKKKKKK" + currentPosition);
		int dataSize = AlbumView.mData.size();// 大小
		System.out.println(":::::::::::::::::::::" + dataSize);
		// The title is read before removal because it is needed afterwards to delete the file.
		String filePath = (String) AlbumView.mData.get(currentPosition).get(
				"title");
		AlbumView.mData.remove(currentPosition);

		if (dataSize == 1 || currentPosition == dataSize - 1) {

			if (dataSize != 1 && currentPosition == dataSize - 1) { // 是最后一个文件,退回到前一个文件
				--currentPosition;
				currentPositionDisplay = currentPosition + 1;
				gallery.setSelection(currentPosition);
			}else { // 退出到相册
				Intent i = new Intent(AlbumGalleryActivity.this,
						AlbumViewActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		} else {
			gallery.setSelection(currentPosition);
		}

		// 更新视图
		if (Album.contextList.size() > 0) {
			AlbumView.contextList.get(0).albumViewAdapter
					.notifyDataSetChanged();
		}
		AlbumView.deleteLocalPhotoFile(filePath); // 删除本地文件

		title.setText(currentPositionDisplay + "/" + AlbumView.mData.size());
		adapter.notifyDataSetChanged();

		if (Album.contextList.size() > 0) {
			// 刷新上一个页面Album
			Album.initData();
			Album.contextList.get(0).albumAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("AlbumGalleryActivity onDestory");
	}

	/**
	 * Yes shares over mobile data through popHandler message 0; No does nothing.
	 */
	private void show3GDialog() {
		AlertDialog.Builder msgDg = new AlertDialog.Builder(this);
		msgDg.setTitle("Cautions");
		msgDg.setIcon(R.drawable.ic_warning);
		LinearLayout form = (LinearLayout) getLayoutInflater().inflate(
				R.layout.mobile_internet_dialog, null);
		msgDg.setView(form);
		msgDg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				popHandler.sendEmptyMessage(0); // 分享3gcamera/internet模式下的照片
			}
		});
		msgDg.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		msgDg.create().show();
	}

	/**
	 * Asks a yes/no question with message as the title. With flag true, Yes reruns
	 * InternetWifiChangeTask; with flag false, it opens WiFiChangeSetting.
	 */
	private void showAlertDialog(String message, final boolean flag) {
		AlertDialog.Builder msgDg = new AlertDialog.Builder(this);
		msgDg.setTitle(message);
		msgDg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (flag) { // 同步方式
					new InternetWifiChangeTask(AlbumGalleryActivity.this, true,
							"AlbumGalleryActivity").execute(null, null, null);
				}else{
					   Intent intent = new Intent(AlbumGalleryActivity.this,WiFiChangeSetting.class); //不是同步方式
					   startActivity(intent);
				}
			}
		});
		msgDg.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		msgDg.create().show();
	}



	/**
	 * Shows the progress dialog, then tries to join the chosen network in the background. On
	 * failure it turns Wi-Fi off and on, waits 7 seconds, and retries once if the SSID is visible.
	 * The ION flags record the outcome. On success the SSID and password are saved and a share is
	 * posted; on failure a toast appears.
	 */
	public class ConfigTask extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS);
		}

		@Override
		protected Void doInBackground(Void... params) {

			final Context context = AlbumGalleryActivity.this;
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard, which the password field may have left open.
			inputManager.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);

			final WifiUtil wifi = new WifiUtil(AlbumGalleryActivity.this);
			final String NetSsid = tempSsid;
			final String NetPass = configPwd.getText().toString().trim();
			if (wifi.connectWifi(context, NetSsid,NetPass, null)) {
				ION.isConnectionWifi = true;
				ION.isConnectionIONCamera = false;
			} else {
				wifi.closeWifi();
				wifi.openWifi();

				try {
					Thread.sleep(7000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (wifi.checkWifiSSID(NetSsid)) {
					if (wifi.connectWifi(context, NetSsid,NetPass, null)) {
						ION.isConnectionWifi = true;
						ION.isConnectionIONCamera = false;
					} else {
						WifiUtil chkWifi = new WifiUtil(AlbumGalleryActivity.this);
						// Records whichever network the device is on now in Dashboard.currentSSID.
						Dashboard.currentSSID = chkWifi.getSSID();
						ION.isConnectionWifi = false;
						ION.isConnectionIONCamera = false;
					}
				} else {
					WifiUtil chkWifi = new WifiUtil(AlbumGalleryActivity.this);
					Dashboard.currentSSID = chkWifi.getSSID();
					ION.isConnectionWifi = false;
					ION.isConnectionIONCamera = false;
				}
			}
			if (ION.isConnectionWifi) {
				// Persists the credentials in the "wifi1" preferences and mirrors them in Const,
				// so later shares find them as the saved network.
				SharedPreferences localSetting = context.getSharedPreferences("wifi1", Context.MODE_PRIVATE);
				SharedPreferences.Editor se = localSetting.edit();
				se.putString("local_ssid", NetSsid);
				se.putString("local_pwd", NetPass);
				se.commit();
				Const.local_ssid = NetSsid;
				Const.local_pwd = NetPass;

				if (ION.isConnectionWifi) {
					// Sent from the worker thread; popHandler runs the share chooser on the UI
					// thread.
					popHandler.sendEmptyMessage(0);// 直接来分享
				}
			}else{
				// Toast只能在UI线程中显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Toasts must be shown on the UI thread, hence runOnUiThread.
						Toast.makeText(AlbumGalleryActivity.this, "No network connection.", 10).show();
					}
				});
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismiss the ProgressDialog
			removeDialog(DIALOG_PROGRESS);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		IonUtil.sendStopAlbumPreDownCommend();
		new Thread(new Runnable() {
			@Override
			public void run() {
				AlbumView.preImageBitmaps.clear();
			}
		}).start();
	}

}
