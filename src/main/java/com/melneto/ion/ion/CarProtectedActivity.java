/*
 * Shows the protected car files held in the shared ION lists and lets the user filter them, select
 * them, save them into an album or delete them from the camera. onCreate calls refreshView, which
 * calls init3CGView to build widgets and listeners. When ION.isCarHasImage is 1, create3CGAdater
 * then starts GetCarProtectedGridDataTask, which fills ION.carProtectedData off the main thread
 * and installs carAdapter. The static ION fields model, selectedCount, save2albums, selectPos and
 * deleteCarFileName hold the selection state, and every handler here reads and writes them.
 * refreshHandler takes message codes 1, 2 and 11 from other code and from CreateAlbumTask.
 */
package com.melneto.ion.ion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.melneto.ion.ActivityManager;
import com.melneto.ion.R;
import com.melneto.ion.album.Album;
import com.melneto.ion.album.AlbumCreateActivity;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.ftp.ConnectState;
import com.melneto.ion.popupwindows.ActionItem;
import com.melneto.ion.popupwindows.QuickActionBar;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.IonContext;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Registers itself as the car list's scroll listener, so scrolling decides when the download pool
 * is restarted and which visible range is recorded.
 */
public class CarProtectedActivity extends Activity implements
		OnScrollListener {
	static final String TAG = "CarProtectedActivity";
	/**
	 * Captured when the instance is constructed and used as the Context for the New Album builder
	 * and for toasts.
	 */
	private Context context = CarProtectedActivity.this;
	private ListView carListView;
	/**
	 * Only the select-all paths touch this adapter, and only when ION.adapterType equals "dv".
	 */
	public BaseAdapter remoteAdapter;
	/**
	 * Stays null until GetCarProtectedGridDataTask.onPostExecute or a spinner change creates it,
	 * so the many notifyDataSetChanged calls depend on one of those having run first.
	 */
	public CarProtectedListViewAdapter carAdapter;
	public Button buttonCarSelect;
	private Button buttonSelectCarAll, buttonClearCarAll, protectedBack;
	protected static final String Boolean = null;
	/**
	 * The only id onCreateDialog handles; each showDialog is paired with removeDialog, so a fresh
	 * ProgressDialog is built every time.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private ProgressDialog mProgressDialog;
	private View.OnClickListener protectedBackClickListener, buttonCarSelectClickListener,
			buttonSelectCarAllClickListener, buttonClearCarAllClickListener, action_deleteOnClickListener,action_save2albumOnClickListener;
	private DialogInterface.OnClickListener albumItemsOnClickListener,actionAlertDialogItemsClickListener;
	protected DialogInterface.OnClickListener listener1;
	private AdapterView.OnItemClickListener listViewOnItemClickListener;
	private ActionItem action_saveCar2album,
			action_fav,action_share;
	private QuickActionBar actionBarCar;
	private File albumFile;
	/**
	 * Holds the New Album dialog that its Create button kept open, so closeDialog() can dismiss it
	 * once message 11 reports that the album exists.
	 */
	private DialogInterface closeDialog;
	public MyHandler myHandler;
	private int _start_index, _end_index, init_index;
	private Spinner spinner;
	private EditText albumName;
	private AlertDialog.Builder deleteCarFtpFileDialog;
	public Handler hand = new Handler();
	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that builds the activity. Messages posted from CreateAlbumTask.doInBackground therefore run
	 * their UI work on the main thread.
	 */
	public Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 rebuilds the view, code 2 reloads the list as the "car" adapter, and code 11
			// finishes album creation and starts the download.
			switch (msg.what) {
			case 1:
			System.out.println("refsher=============");
				refreshView();

				break;
			case 2:
				// The list is cleared before the reload so that GetCarProtectedGridDataTask
				// refills it from scratch and no rows are duplicated.
				ION.adapterType = "car";
				ION.shiftModel = true;
				ION.carProtectedData.clear();
				initAdpater();
				break;
			case 11:
				// Dismisses the New Album dialog first, then unchecks every row and puts the
				// buttons back to browse mode before the download begins.
				closeDialog();
				for (int i = 0; i < ION.carProtectedData.size(); i++) {
					Map<String, Object> data = ION.carProtectedData.get(i);
					data.put("checked", false);
				}
				buttonCarSelect.setText("Select");
				buttonCarSelect
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.button_a));
				buttonCarSelect.setTextColor(Color.BLACK);
				buttonClearCarAll.setVisibility(View.GONE);
				buttonSelectCarAll.setVisibility(View.GONE);
				spinner.setVisibility(Spinner.VISIBLE);
				carAdapter.notifyDataSetChanged();
				// Only the first registered album screen is notified, so it shows the new folder.
				if(Album.contextList.size() > 0)
				{
					Album.contextList.get(0).albumAdapter.notifyDataSetChanged();
				}
				String temp1 = msg.getData().getString("albumName");
				Activity acitivity = ActivityManager
						.getActivity("DashboardActivity");
				if (acitivity != null) {
					// Existing bars are cleared before a new bar is added at index
					// progressBarCount. The counter is then incremented, so the next album gets
					// the next index.
					if (Dashboard.downFlag || Dashboard.progressBarCount > 0) {
						((DashboardActivity) acitivity).clearProgressBar();
					}
					((DashboardActivity) acitivity).addProgressBar(Dashboard.progressBarCount, ION.videoSelect,
							ION.imageSelect, temp1, null,0);
				}
				Dashboard.progressBarCount++;
				Dashboard.downFlag = true;
				// Receives the album folder path built from the name in the bundle plus
				// ION.adapterType. The Select Album path, by contrast, passes only the path.
				new DownloadFileTask().execute("/mnt/sdcard/iON/Album/"
						+ temp1, ION.adapterType);
				ION.tag_activity = ION.TAG_DASHBOARD;
				if(ION.contextList.size()>0){
					// Code 7 goes to the first registered ION context's refreshHandler; nothing is
					// sent when that list is empty.
					ION.contextList.get(0).refreshHandler.sendEmptyMessage(7);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Set true while the list is touch-scrolled or flung and false when it becomes idle.
	 */
	private boolean mBusy = false;
	/**
	 * When true, the next GetCarProtectedGridDataTask keeps ION.displayStart and resets this flag;
	 * when false, displayStart goes back to 0.
	 */
	private boolean refreshFlag = false;
	/**
	 * Used as the stream of the share intent in actionAlertDialogItemsClickListener.
	 */
	File currentFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ION.tag_activity = ION.TAG_ION;
		// Clearing first leaves this instance as the only entry, so other code that reads the
		// list's first element reaches the current screen.
		ION.protectedContextList.clear();
		ION.protectedContextList.add(this);
		setContentView(R.layout.ion_car_protected);

		refreshView();
	}

	/**
	 * Can run again through message 1. Widgets are always rebound, but data is loaded only when
	 * ION.isCarHasImage is 1; any other value leaves the list without an adapter.
	 */
	private void refreshView() {
		init3CGView();
		if(ION.isCarHasImage == 1){
			create3CGAdater();
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS:// 等待页面
			mProgressDialog = new ProgressDialog(this);// 建立一个新的ProgressDialog对象
			mProgressDialog.setMessage("Loading");
			// 这个属性可以控制ProgressDialog风格（滚动条）
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCanceledOnTouchOutside(false);
			dialog = mProgressDialog;
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("IONActivity onDestory");

	}

	/**
	 * create3CGPopupWindowItems runs first because the Select button's model-0 path adds
	 * action_saveCar2album to the popup.
	 */
	private void init3CGView() {
		create3CGPopupWindowItems();
		carListView = (ListView) findViewById(R.id.protected_listsview_car);
		// work out how many rows fit below the list's top edge once it is laid out
		carListView.post(new Runnable() {

			@Override
			public void run() {
				// The row count is computed in a posted Runnable because the list has no screen
				// position until layout. With a screen height of 1280, y = 200 and
				// width_resolution = 100, the result is (1280-200-20+4)/(100+12+4) = 1064/116,
				// which is 9 after integer division.
				int[] location = new int[2];
				carListView.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];

				init_index = (GlobalVariables.getScreenHeight() - y
						- 20 + 4)
						/ (GlobalVariables.width_resolution + 12 + 4);

			}

		});

		buttonCarSelect = (Button) findViewById(R.id.protected_car_select);
		buttonCarSelect.setTag("btn_select_protecte_car");
		protectedBack = (Button) findViewById(R.id.protected_back);
		buttonSelectCarAll = (Button) findViewById(R.id.protected_select_all_car);
		buttonClearCarAll = (Button) findViewById(R.id.protected_clear_all_car);
		// initAttr must run before the setOnClickListener calls below, because it is what assigns
		// the listener fields they pass in.
		initAttr();
		ButtonListener listener = new ButtonListener();
		buttonCarSelect.setOnClickListener(buttonCarSelectClickListener);
		// These two buttons respond only through ButtonListener.onTouch, which repeats the
		// select-all and clear logic when the finger is lifted.
		buttonSelectCarAll.setOnTouchListener(listener);
		buttonClearCarAll.setOnTouchListener(listener);
		protectedBack.setOnClickListener(protectedBackClickListener);
		spinner = (Spinner) findViewById(R.id.protected_sort_car);
		// Only at density 3.0 does the spinner get a fixed height of 126 px and a -6 px top
		// margin; other densities keep the layout's own parameters.
		if (GlobalVariables.density == 3.0) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					126);
			params.setMargins(0, -6, 0, 0);
			spinner.setLayoutParams(params);
		}
		ArrayAdapter<CharSequence> Ad = ArrayAdapter.createFromResource(this,
				R.array.car_filter, android.R.layout.simple_spinner_item);
		Ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(Ad);
		// ION.car_type must have the form "FILTER_n" with an integer n. A value with no
		// underscore, or a non-number after it, throws here.
		int pPosition = Integer.parseInt(ION.car_type.split("_")[1]);
		// Maps the filter index to a spinner row. Indexes 0 to 7 become rows 1 to 8, and index 8
		// becomes row 0. For example, "FILTER_3" selects row 4. Any other index keeps the
		// spinner's default row.
		switch(pPosition){
		case 0:
			spinner.setSelection(1);
			break;
		case 1:
			spinner.setSelection(2);
			break;
		case 2:
			spinner.setSelection(3);
			break;
		case 3:
			spinner.setSelection(4);
			break;
		case 4:
			spinner.setSelection(5);
			break;
		case 5:
			spinner.setSelection(6);
			break;
		case 6:
			spinner.setSelection(7);
			break;
		case 7:
			spinner.setSelection(8);
			break;
		case 8:
			spinner.setSelection(0);
			break;
		}
		// The selection set above can still produce an onItemSelected call after layout. Each case
		// compares the current filter with its own target first, so that call does not reload the
		// list.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> p, View view,
					int pPosition, long pId) {
				// The inverse of the mapping above: row p sets filter p-1 for rows 1 to 8, and row
				// 0 sets filter 8. Each real change stops downloads, stores the new filter,
				// re-sorts ION.carProtectedData, then creates or refreshes carAdapter.
				switch (pPosition) {
				case 0:
					// Unlike rows 1 to 8, this branch does not show the progress dialog around the
					// re-sort.
					if (!ION.car_type.split("_")[1].equals("8")) {
						IonUtil.sendStopDownCommend();
						ION.car_type = "FILTER" + "_" + 8;
						ION.sortByCarProtected(Const.year,
								Const.month, Const.day,
								ION.car_type);
						// The adapter may still be null if the initial data task has not finished
						// or never ran, so it is created here on demand.
						if (carAdapter == null) {
							carAdapter = new CarProtectedListViewAdapter(
									(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
							carListView.setAdapter(carAdapter);
						} else {
							carAdapter.notifyDataSetChanged();
						}
					} else {
						break;
					}
					break;

				case 1:
					if (!ION.car_type.split("_")[1].equals("0")) {
						IonUtil.sendStopDownCommend();
						showDialog(DIALOG_PROGRESS);
						ION.car_type = "FILTER" + "_" + 0;
						ION.sortByCarProtected(Const.year,
								Const.month, Const.day,
								ION.car_type);
						if (carAdapter == null) {
							carAdapter = new CarProtectedListViewAdapter(
									(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
							carListView.setAdapter(carAdapter);
						} else {
							carAdapter.notifyDataSetChanged();
						}
						removeDialog(DIALOG_PROGRESS);
					} else {
						break;
					}
					break;

				case 2:

					if (!ION.car_type.split("_")[1].equals("1")) {
						IonUtil.sendStopDownCommend();
						showDialog(DIALOG_PROGRESS);
						ION.car_type = "FILTER" + "_" + 1;
						ION.sortByCarProtected(Const.year,
								Const.month, Const.day,
								ION.car_type);
						if (carAdapter == null) {
							carAdapter = new CarProtectedListViewAdapter(
									(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
							carListView.setAdapter(carAdapter);
						} else {
							carAdapter.notifyDataSetChanged();
						}
						removeDialog(DIALOG_PROGRESS);
					} else {
						break;
					}
					break;
				case 3:

					if (!ION.car_type.split("_")[1].equals("2")) {
						IonUtil.sendStopDownCommend();
						showDialog(DIALOG_PROGRESS);
						ION.car_type = "FILTER" + "_" + 2;
						ION.sortByCarProtected(Const.year,
								Const.month, Const.day,
								ION.car_type);
						if (carAdapter == null) {
							carAdapter = new CarProtectedListViewAdapter(
									(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
							carListView.setAdapter(carAdapter);
						} else {
							carAdapter.notifyDataSetChanged();
						}
						removeDialog(DIALOG_PROGRESS);
					} else {
						break;
					}
					break;
				case 4:

					if (!ION.car_type.split("_")[1].equals("3")) {
						IonUtil.sendStopDownCommend();
						showDialog(DIALOG_PROGRESS);
						ION.car_type = "FILTER" + "_" + 3;
						ION.sortByCarProtected(Const.year,
								Const.month, Const.day,
								ION.car_type);
						if (carAdapter == null) {
							carAdapter = new CarProtectedListViewAdapter(
									(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
							carListView.setAdapter(carAdapter);
						} else {
							carAdapter.notifyDataSetChanged();
						}
						removeDialog(DIALOG_PROGRESS);
					} else {
						break;
					}
					break;
				case 5:

					if (!ION.car_type.split("_")[1].equals("4")) {
						IonUtil.sendStopDownCommend();
						showDialog(DIALOG_PROGRESS);
						ION.car_type = "FILTER" + "_" + 4;
						ION.sortByCarProtected(Const.year,
								Const.month, Const.day,
								ION.car_type);
						if (carAdapter == null) {
							carAdapter = new CarProtectedListViewAdapter(
									(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
							carListView.setAdapter(carAdapter);
						} else {
							carAdapter.notifyDataSetChanged();
						}
						removeDialog(DIALOG_PROGRESS);
					} else {
						break;
					}
					break;
				case 6:

					if (!ION.car_type.split("_")[1].equals("5")) {
						IonUtil.sendStopDownCommend();
						showDialog(DIALOG_PROGRESS);
						ION.car_type = "FILTER" + "_" + 5;
						ION.sortByCarProtected(Const.year,
								Const.month, Const.day,
								ION.car_type);
						if (carAdapter == null) {
							carAdapter = new CarProtectedListViewAdapter(
									(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
							carListView.setAdapter(carAdapter);
						} else {
							carAdapter.notifyDataSetChanged();
						}
						removeDialog(DIALOG_PROGRESS);
					} else {
						break;
					}
					break;
				case 7:

					if (!ION.car_type.split("_")[1].equals("6")) {
						IonUtil.sendStopDownCommend();
						showDialog(DIALOG_PROGRESS);
						ION.car_type = "FILTER" + "_" + 6;
						ION.sortByCarProtected(Const.year,
								Const.month, Const.day,
								ION.car_type);
						if (carAdapter == null) {
							carAdapter = new CarProtectedListViewAdapter(
									(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
							carListView.setAdapter(carAdapter);
						} else {
							carAdapter.notifyDataSetChanged();
						}
						removeDialog(DIALOG_PROGRESS);
					} else {
						break;
					}
					break;
				case 8:

					if (!ION.car_type.split("_")[1].equals("7")) {
						IonUtil.sendStopDownCommend();
						showDialog(DIALOG_PROGRESS);
						ION.car_type = "FILTER" + "_" + 7;
						ION.sortByCarProtected(Const.year,
								Const.month, Const.day,
								ION.car_type);
						if (carAdapter == null) {
							carAdapter = new CarProtectedListViewAdapter(
									(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
							carListView.setAdapter(carAdapter);
						} else {
							carAdapter.notifyDataSetChanged();
						}
						removeDialog(DIALOG_PROGRESS);
					} else {
						break;
					}
					break;

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Only logs the parent's class name; the filter stays unchanged.
				Log.i(TAG, parent.getClass().getName());
			}

		});
	}

	/**
	 * The scroll and item-click listeners are attached right away, before the background task has
	 * installed an adapter.
	 */
	private void create3CGAdater() {
		// doInBackground reads no parameters, so the three nulls only satisfy the varargs call.
		new GetCarProtectedGridDataTask().execute(null, null, null);
		carListView.setOnScrollListener(CarProtectedActivity.this);
		carListView.setOnItemClickListener(listViewOnItemClickListener);

	}

	/**
	 * Builds the single popup item. In browse mode (model 0) its click switches the screen to save
	 * mode (model 1): the spinner is hidden, the select and clear buttons are shown, and the label
	 * becomes "OK(n)".
	 */
	private void create3CGPopupWindowItems() {
		action_saveCar2album = new ActionItem();
		action_saveCar2album.setTitle("Save to album");
		action_saveCar2album.setIcon(getResources().getDrawable(
				R.drawable.icon_pop_saveto));
		action_saveCar2album.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				if (ION.model == 0) {
					buttonCarSelect
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.button_c));
					buttonCarSelect.setTextColor(Color.WHITE);
					spinner.setVisibility(Spinner.GONE);
					buttonSelectCarAll.setVisibility(View.VISIBLE);
					buttonClearCarAll.setVisibility(View.VISIBLE);
					buttonCarSelect.setText("OK(" + ION.selectedCount + ")");
					ION.model = 1;
				}
				// The popup is dismissed whatever the current model is.
				actionBarCar.window.dismiss();
				actionBarCar.setFocusable(false);

			}
		});
	}

	/**
	 * Builds every dialog and listener the buttons and list use, so it must finish before any of
	 * them are attached to views.
	 */
	private void initAttr() {
		// Shown from the Select button when model is 2 and at least one file is selected.
		deleteCarFtpFileDialog = new AlertDialog.Builder(this).setIcon(
				R.drawable.icon_error).setMessage(
				"Are you sure you want to delete ?").setNegativeButton(
				"Cancel", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Deletes the marked files, syncs the camera, reconnects, and relists the remote
				// car folder to rebuild ION car data. isHasImage becomes 1 when carUserData is
				// non-empty and 2 otherwise.
				ConnectState ftpConnect = null;
				try {
					ION.deleteCarFile();
					IonUtil iu = new IonUtil();
					iu.getSyncCamera();
					
						ftpConnect = new ConnectState();
					if (ftpConnect.connectionIon()) {
						ftpConnect.listCarFiles(Const.FTP_CAR_FILE_PATH);
						ION.initCarData();
					}
					if (ION.carUserData.size() > 0) {
						ION.isHasImage = 1;
					} else {
						ION.isHasImage = 2;
					}

				} catch (Exception e) {
					// A failure at any of these steps is reported with a centred toast; the
					// finally block below still runs.
					e.printStackTrace();
					Toast toast = Toast.makeText(getApplicationContext(),
							"delete remote file fail", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} finally {
					// Runs after success or failure: the connection is closed if one was made, the
					// count and delete list are reset, and the label reads "OK(0)".
					if (ftpConnect != null) {
						ftpConnect.closeConnectION();
					}
					ION.selectedCount = 0;
					ION.deleteCarFileName.clear();
					carAdapter.notifyDataSetChanged();
					buttonCarSelect.setText("OK(" + ION.selectedCount + ")");
				}

			}
		});
		// Handles the "Select an action" menu, where item 0 is "Select Album" and item 1 is "New
		// Album".
		listener1 = new DialogInterface.OnClickListener() {
			File[] menu;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					albumFile = new File("/mnt/sdcard/iON/Album");
					Album.setAlbumItems();
					menu = Album.getAlbumItems();
					// The array is sized to every album entry but filled only with directory
					// names, packed from the front. With four entries of which three are
					// directories, the last slot stays null.
					int cout = menu.length;
					String[] tmp = new String[cout];
					cout = 0;
					for (File file : menu) {
						if (file.isDirectory()) {
							tmp[cout] = file.getName();
							cout++;
						}
					}
					// Picking a name hands its index to albumItemsOnClickListener.
					new AlertDialog.Builder(CarProtectedActivity.this)
							.setTitle("Select Album")
							.setItems(tmp, albumItemsOnClickListener)
							.setPositiveButton("Cancel",
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();

				} else if(which == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("New Album");
					// 1.表單
					LinearLayout settingForm = (LinearLayout) getLayoutInflater().inflate(R.layout.album_create,
							null);
					// The field is shared, so the watcher and the Create button read the EditText
					// of the most recently opened dialog.
					albumName = (EditText) settingForm
							.findViewById(R.id.album_name);
					albumName.addTextChangedListener(new TextWatcher() {
						private CharSequence temp;
						private int selectionStart;
						private int selectionEnd;
						private int changeStart;

						// Deletes every match of the pattern. It then removes one leading space
						// and collapses runs of two spaces in a single pass. For example, "a   b"
						// with three spaces becomes "a  b", because replaceAll does not rescan its
						// own output.
						public String stringFilter(String str)throws PatternSyntaxException{   
					        String regEx="[^A-Za-z0-9_!@#$%&()+,. [-]]";   
					        Pattern p = Pattern.compile(regEx);   
					        Matcher m = p.matcher(str);
					        String temp =  m.replaceAll(""); 
					        if(temp.startsWith(" ")){
					        	temp = temp.replaceFirst(" ", "");
					        }
					        if(temp.endsWith(" ")){
					        	temp = temp.substring(0,temp.length());
					        	}
					        if(temp.indexOf("  ") !=-1){
					        	temp = temp.replaceAll("  ", " ");
					        }
					        return temp;
					    }
						
						@Override
				        public void onTextChanged(CharSequence s, int start, int before, int count)
				        {
				            // temp keeps the latest text so afterTextChanged can check its length.
				            temp = s;
				            String editable = albumName.getText().toString();
				            String str = stringFilter(editable.toString());
				            // setText re-enters this watcher. The second pass finds the text
				            // already filtered and stops, and the cursor is put back at
				            // changeStart.
				            if(!editable .equals(str)){
				            	albumName.setText(str);
				            	albumName.setSelection(changeStart);
				            }
				        }

				        @Override
				        public void beforeTextChanged(CharSequence s, int start, int count, int after)
				        {
				        	// A change that starts after position 0 is always recorded. A change
				        	// at position 0 is recorded only when the cursor sits there.
				        	if(start > 0){
				        		 changeStart = start;
				        	}else {
				        		selectionStart = albumName.getSelectionStart();
					        	 if(selectionStart == start){
					        		  changeStart = start;
					        	 }
				        	}
				        }

				        @Override
				        public void afterTextChanged(Editable s)
				        {
				            selectionStart = albumName.getSelectionStart();
				            System.out.println("selectionStart===" + selectionStart);
				            selectionEnd = albumName.getSelectionEnd();
				            System.out.println("selectionEnd===" + selectionEnd);
				            // Caps names at 30 characters. If the cursor is past position 0, the
				            // characters from one before the cursor to the selection end are
				            // deleted; otherwise everything from index 30 on is cut. For example,
				            // typing a 31st character at the end puts the cursor at 31, so
				            // delete(30, 31) removes it.
				            if (temp.length() > 30)
				            {
				                if (selectionStart > 0) {
				                	s.delete(selectionStart - 1, selectionEnd);
				                } else {
				                	s.delete(30, s.length());
				                }
				                int tempSelection = selectionStart;
				                // This setText triggers the watcher again; the restored cursor
				                // position comes from before the trim.
				                albumName.setText(s);
				                albumName.setSelection(tempSelection);
				            }
				        }
					});
					builder.setView(settingForm);
					// 2.按鈕
					builder.setPositiveButton("Create",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Saved so that message 11, sent once the album exists, can
									// close this dialog.
									closeDialog = dialog;
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
						            imm.hideSoftInputFromWindow(albumName.getWindowToken(), 0);  
									String name = albumName.getText().toString()
											.trim();
									try {
										// If the reflective lookup throws, the exception is
										// printed and the dialog follows its normal button
										// behaviour.
										Field field = dialog.getClass().getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// mShowing = false keeps the dialog open when the button is clicked
										field.set(dialog, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// An empty name only shows a toast and leaves the dialog open.
									// A non-empty name starts CreateAlbumTask, whose
									// doInBackground reads only the first parameter.
									if (!name.equals("")) {
										new CreateAlbumTask().execute(name,
												"car", null);
									} else {
										Toast toast = Toast.makeText(context,
												IonContext.album_name_empty,
												Toast.LENGTH_LONG);
										toast.setGravity(Gravity.BOTTOM, 0, 0);
										toast.show();
									}
									
								}
							});
					// Restoring mShowing lets the automatic dismiss after this click close the
					// dialog.
					builder.setNegativeButton("Cancel",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										Field field = dialog.getClass().getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// mShowing = true lets the dialog close again
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					AlertDialog alertDialog = builder.create();
					Window window = alertDialog.getWindow(); 
					WindowManager.LayoutParams lp = window.getAttributes(); 
					// Alpha 0.9 makes the dialog window slightly translucent.
					lp.alpha = 0.9f; 
					window.setAttributes(lp);
					alertDialog.show();
				}

			}

		};
		// The index which picks from the full Album.getAlbumItems() array. That album's name
		// labels the new progress bar and its path goes to DownloadFileTask; the rows and buttons
		// are reset to browse mode before the download starts.
		albumItemsOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast toast = Toast.makeText(getApplicationContext(), ION.selectedCount + " files will be downloaded",
 		   			     Toast.LENGTH_LONG);
 		   			  toast.setGravity(Gravity.CENTER, 0, 0);
 		   			  toast.show();
				ActivityManager.getScreenManager();
				Activity acitivity = ActivityManager
						.getActivity("DashboardActivity");
				if (acitivity != null) {
					if (Dashboard.downFlag || Dashboard.progressBarCount > 0) {
						((DashboardActivity) acitivity).clearProgressBar();
					}
					((DashboardActivity) acitivity).addProgressBar(Dashboard.progressBarCount, ION.videoSelect,
							ION.imageSelect, Album.getAlbumItems()[which].getName(), null,0);
				}
				Dashboard.progressBarCount++;
				Dashboard.downFlag = true;
				for (int j = 0; j < ION.carProtectedData.size(); j++) {
					Map<String, Object> data = ION.carProtectedData.get(j);
					data.put("checked", false);
				}
				buttonCarSelect.setText("Select");
				buttonCarSelect
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.button_a));
				buttonCarSelect.setTextColor(Color.BLACK);
				buttonClearCarAll.setVisibility(View.GONE);
				buttonSelectCarAll.setVisibility(View.GONE);
				spinner.setVisibility(Spinner.VISIBLE);
				carAdapter.notifyDataSetChanged();
				if(Album.contextList.size() > 0)
				{
					Album.contextList.get(0).albumAdapter.notifyDataSetChanged();
				}
				new DownloadFileTask().execute(Album.getAlbumItems()[which]
						.getPath());
			}
		};
		// Item 0 shares currentFile as an image through the system chooser; item 1 opens
		// AlbumCreateActivity.
		actionAlertDialogItemsClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(currentFile));
					intent.setType("image/*");
					startActivity(Intent.createChooser(intent, "Share picture via"));
				} else if(which == 1){
					Intent intent = new Intent();
					intent.setClass(CarProtectedActivity.this, AlbumCreateActivity.class);
					CarProtectedActivity.this.startActivity(intent);
				}
			}
		};
		// In browse mode a tap opens the gallery at that row, with the local car folder and
		// request code 0. In modes 1 and 2 the tap toggles the row through
		// carAdapter.changeProtectedState.
		listViewOnItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (ION.model == 0) {
					Intent intent = new Intent();
					intent.setClass(CarProtectedActivity.this,
							IONCarProtectedGalleryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putString("path", "/mnt/sdcard/iON/ftptmp/carfile");
					intent.putExtras(bundle);
					CarProtectedActivity.this.startActivityForResult(intent, 0);
				}
				if (ION.model == 1
						|| ION.model == 2) {
					buttonCarSelect.setText("OK(" + ION.selectedCount + ")");
					carAdapter.changeProtectedState(position);
				}

			}
		};
		// Stops downloads and resets the mode and count, then delegates to onBackPressed, which
		// resets them again and re-sorts before finishing.
		protectedBackClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IonUtil.sendStopDownCommend();
				ION.tag_activity = ION.TAG_ION;
				ION.model = 0;
				ION.selectedCount = 0;
				ION.protecteJump = true;
				CarProtectedActivity.this.onBackPressed();
			}
		};
		// Model 0 shows the save popup. Model 1 opens the album menu when files are selected.
		// Model 2 asks to confirm the delete when files are selected. In modes 1 and 2, an empty
		// selection returns the screen to browse mode with the label "Select".
		buttonCarSelectClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ION.model == 0) {

					buttonCarSelectCommomModel();
					// A new QuickActionBar is anchored to the pressed view on each tap, holding
					// the single save item.
					actionBarCar = new QuickActionBar(v);
					/** 選單項目 */
					actionBarCar.addActionItem(action_saveCar2album);
					actionBarCar.show();

				} else if (ION.model == 1) {
					System.out.println("CAR.DOWN_MODEL");
					if (ION.selectedCount > 0) {
						buttonCarSelect
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.button_c));
						buttonCarSelect.setTextColor(Color.WHITE);

						buttonSelectCarAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonClearCarAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						String[] menu = {"Select Album","New Album"};
						new AlertDialog.Builder(CarProtectedActivity.this)
								.setTitle("Select an action")
								.setItems(menu, listener1)
								.setPositiveButton("Cancel",
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).show();

					} else {
						buttonCarSelect
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.button_a));
						buttonCarSelect.setTextColor(Color.BLACK);
						spinner.setVisibility(Spinner.VISIBLE);
						buttonSelectCarAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonClearCarAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonSelectCarAll.setVisibility(View.GONE);
						buttonClearCarAll.setVisibility(View.GONE);
						buttonCarSelect.setText("Select");
						ION.model = 0;
					}

				} else if (ION.model == 2) {
					System.out.println("ION.DELETE_MODEL");
					if (ION.selectedCount > 0) {

						buttonCarSelect
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.button_c));
						buttonCarSelect.setTextColor(Color.WHITE);
						spinner.setVisibility(Spinner.GONE);
						buttonSelectCarAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonClearCarAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						deleteCarFtpFileDialog.show();

					} else {
						buttonCarSelect
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.button_a));
						buttonCarSelect.setTextColor(Color.BLACK);
						spinner.setVisibility(Spinner.VISIBLE);
						buttonSelectCarAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonClearCarAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonSelectCarAll.setVisibility(View.GONE);
						buttonClearCarAll.setVisibility(View.GONE);
						buttonCarSelect.setText("Select");
						ION.model = 0;
					}

				}
			}
		};

		// Marks every row checked and recounts images and videos with Utils.getMIMEType. In model
		// 1 it records titles and positions for saving; in model 2 it records titles for deletion.
		// selectedCount becomes the full list size.
		buttonSelectCarAllClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ION.imageSelect = 0;
				ION.videoSelect = 0;
				System.out.println("Select All");
				ION.deleteCarFileName.clear();
				for (int j = 0; j < ION.carProtectedData.size(); j++) {
					Map<String, Object> data = ION.carProtectedData.get(j);
					data.put("checked", true);
					String temp = (String) data.get("title");
					String fileType = Utils.getMIMEType(temp);
					if (fileType.equals("image")) {
						ION.imageSelect++;
					} else if (fileType.equals("video")) {
						ION.videoSelect++;
					}
					if (ION.model == 1) {
						ION.save2albums.add(temp);
						ION.selectPos.put(temp, j);
					} else if (ION.model == 2) {
						ION.deleteCarFileName.add(temp);
					}
				}
				ION.selectedCount = ION.carProtectedData.size();
				buttonCarSelect.setText("OK(" + ION.selectedCount + ")");
				// The == checks compare references, so they match when adapterType holds the same
				// literal, such as the "car" assigned by refreshHandler code 2.
				if (ION.adapterType == "car") {
					carAdapter.notifyDataSetChanged();
				} else if (ION.adapterType == "dv") {

					remoteAdapter.notifyDataSetChanged();
				}

			}

		};

		// Unchecks every row and empties all three selection collections, so a following OK in
		// modes 1 or 2 finds a count of 0 and returns to browse mode.
		buttonClearCarAllClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("Clear All");
				for (int i = 0; i < ION.carProtectedData.size(); i++) {
					Map<String, Object> data = ION.carProtectedData.get(i);
					data.put("checked", false);
				}
				ION.save2albums.clear();
				ION.selectPos.clear();
				ION.deleteCarFileName.clear();
				ION.selectedCount = 0;
				buttonCarSelect.setText("OK(" + ION.selectedCount + ")");
				carAdapter.notifyDataSetChanged();

			}

		};
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	protected void onPause() {

		System.out.println("carProtectedactivity onPause=================");
		// Only when the car sync state equals Const.SYNANDINITED_INIT is ION.downing set to
		// DOWN_ING before pausing.
		if (ION.isCarSynandInited == Const.SYNANDINITED_INIT.intValue()) {
			ION.downing = ION.DOWN_ING;
		}
		super.onPause();
	}

	/**
	 * When scrolling stops, the download pool is stopped and recreated, and the visible range is
	 * recorded. While scrolling, only mBusy changes.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 当不滚动时
		case OnScrollListener.SCROLL_STATE_IDLE:
			mBusy = false;
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			ION.stop = true;
			// shutdown still runs tasks that were already queued, and the loop below spins on this
			// thread until every one of them has finished.
			DownThreadPool.pool.shutdown();
			while(! DownThreadPool.pool.isTerminated()){
				
			}
			// A new single-thread executor replaces the terminated one, because a shut-down pool
			// accepts no more work.
			DownThreadPool.pool = Executors.newSingleThreadExecutor();
			
			ION.stop = false;
			ION.scrollStart = true;
			ION.scrollFirst = first;
			// For example, with the first visible row at 5 and 6 child views, scrollEnd is 5 + 6 -
			// 1 = 10.
			ION.scrollEnd = first + count - 1;
			carAdapter.notifyDataSetChanged();
			break;
		// 开始滚动
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mBusy = true;
			break;
		// 正在滚动时
		case OnScrollListener.SCROLL_STATE_FLING:
			mBusy = true;
			break;
		}

	}

	/**
	 * Code 1 removes the progress dialog. Any other message must carry a "usbOpen" string;
	 * getString returns null without it, and the equals call then throws. A value other than "1"
	 * shows a "usb not open" toast.
	 */
	public class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				removeDialog(DIALOG_PROGRESS);
			} else {
				if (!msg.getData().getString("usbOpen").equals("1")) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"usb not open", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = new MenuInflater(getApplicationContext());
		// The menu is inflated with the application context rather than the activity's.
		menuInflater.inflate(R.layout.dashboard_menu, menu);
		return true;
	}

	/**
	 * Resets the shared mode and count, and clears Const.protectedFlag, which onResume sets. The
	 * list is re-sorted with sortByCarFilter and the current ION.car_type before finishing.
	 */
	@Override
	public void onBackPressed() {
		ION.tag_activity = ION.TAG_ION;
		ION.model = 0;
		ION.selectedCount = 0;
		ION.protecteJump = true;
		Const.protectedFlag = false;
		ION.sortByCarFilter(Const.year, Const.month,
				Const.day, ION.car_type);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onRestart() {
		System.out.println("onRestart===12");
		super.onRestart();
	}

	/**
	 * Reached from refreshHandler code 2 through initAdpater, and simply restarts the data load.
	 */
	private void load3CGRemoteView() {

		create3CGAdater();
	}

	private void initAdpater() {
		load3CGRemoteView();
	}

	/**
	 * Resets selectedCount to 0 and applies the highlighted style to Select and the plain style to
	 * the other two buttons.
	 */
	private void buttonCarSelectCommomModel() {
		ION.selectedCount = 0;
		buttonCarSelect.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_c));
		buttonCarSelect.setTextColor(Color.WHITE);
		buttonSelectCarAll.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_a));
		buttonSelectCarAll.setTextColor(Color.BLACK);
		buttonClearCarAll.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_a));
		buttonClearCarAll.setTextColor(Color.BLACK);
	}

	private void getCarData() {

		// Re-sorts the car list with the current date constants and filter.
		ION.sortByCarProtected(Const.year, Const.month,
				Const.day, ION.car_type);
	}

	/**
	 * Every return to the screen sets the flag and drops back to browse mode. The per-row checked
	 * flags are left as they are.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Const.protectedFlag = true;
		initResume();
	}

	private void initResume() {
		spinner.setVisibility(Spinner.VISIBLE);
		buttonCarSelect.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_a));
		buttonCarSelect.setText("Select");
		buttonCarSelect.setTextColor(Color.BLACK);

		buttonSelectCarAll.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_a));

		buttonClearCarAll.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_a));

		buttonSelectCarAll.setVisibility(View.GONE);
		buttonClearCarAll.setVisibility(View.GONE);
		ION.model = 0;

	}

	/**
	 * Field initializers run when the task is constructed on the calling thread, so pos reflects
	 * the filter at that moment.
	 */
	public class GetCarProtectedGridDataTask extends
			AsyncTask<Void, Void, Void> {
		boolean usbFlag = false;
		HttpURLConnection conn = null;
		int pos = Integer.parseInt(ION.car_type.split("_")[1]);

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS);
			// A set refreshFlag is consumed here so ION.displayStart is kept once; otherwise the
			// list starts again from index 0.
			if(refreshFlag){
				refreshFlag = false;
			}else{
				ION.displayStart = 0;
			}
			 
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Loading and sorting run on the worker thread, so the dialog shown in onPreExecute
			// stays up during them.
			ION.initCarProtected();
			ION.sortByCarProtected(Const.year,
					Const.month, Const.day, ION.car_type);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			removeDialog(DIALOG_PROGRESS);
			// A new adapter always replaces any adapter a spinner change created while the task
			// was running.
			carAdapter = new CarProtectedListViewAdapter(
					(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			carListView.setAdapter(carAdapter);
			Log.e("carProtected", "最后1111====================");
		}
	}


	/**
	 * mShowing is set back to true so the dismiss call takes effect on a dialog its Create button
	 * kept open. On a reflection failure the exception is printed and the field keeps its dialog.
	 */
	public void closeDialog() {
		if (closeDialog != null) {
			try {
				Field field;
				field = closeDialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				// 将mShowing变量设为true，表示对话框已显示
				field.set(closeDialog, true);
				// 关闭dialog
				closeDialog.dismiss();
				closeDialog = null;
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The click method does nothing; the work happens in onTouch.
	 */
	class ButtonListener implements View.OnClickListener, View.OnTouchListener {
		@Override
		public void onClick(View v) {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the select-all and clear buttons are handled. On ACTION_DOWN the button gets
			// highlighted colours; on ACTION_UP the plain style returns and the action runs.
			if (v.getId() == buttonSelectCarAll.getId()
					|| v.getId() == buttonClearCarAll.getId()) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((Button) v).setTextColor(Color.BLACK);
					((Button) v).setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.button_a));
					String temp;
					if (v.getId() == buttonSelectCarAll.getId()) {
						// Select all does nothing in browse mode. Clear runs only outside browse
						// mode and when something is selected.
						if (ION.model != 0) {
							ION.imageSelect = 0;
							ION.videoSelect = 0;
							System.out.println("Select All");
							ION.deleteCarFileName.clear();
							for (int j = 0; j < ION.carProtectedData.size(); j++) {
								Map<String, Object> data = ION.carProtectedData
										.get(j);
								data.put("checked", true);
								temp = (String) data.get("title");
								String fileType = Utils.getMIMEType(temp);
								if (fileType.equals("image")) {
									ION.imageSelect++;
								} else if (fileType.equals("video")) {
									ION.videoSelect++;
								}
								if (ION.model == 1) {
									ION.save2albums.add(temp);
									ION.selectPos.put(temp, j);
								} else if (ION.model == 2) {
									ION.deleteCarFileName.add(temp);
								}
							}
							ION.selectedCount = ION.carProtectedData.size();
							buttonCarSelect.setText("OK(" + ION.selectedCount
									+ ")");
							if (ION.adapterType == "car") {
								carAdapter.notifyDataSetChanged();
							} else if (ION.adapterType == "dv") {

								remoteAdapter.notifyDataSetChanged();
							}
						}
					} else if (v.getId() == buttonClearCarAll.getId()) {
						if (ION.selectedCount > 0
								&& ION.model != 0) {
							for (int i = 0; i < ION.carProtectedData.size(); i++) {
								Map<String, Object> data = ION.carProtectedData
										.get(i);
								data.put("checked", false);
							}
							ION.save2albums.clear();
							ION.selectPos.clear();
							ION.deleteCarFileName.clear();
							ION.selectedCount = 0;
							buttonCarSelect.setText("OK(" + ION.selectedCount
									+ ")");
							carAdapter.notifyDataSetChanged();
						}
					}
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((Button) v).setTextColor(Color.WHITE);
					((Button) v).setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.button_c));
				}
			}
			// Returning false leaves the touch unconsumed, so the button's own press handling
			// still runs.
			return false;
		}
	}

	/**
	 * Creates an album folder with its .thumbnail and .preimage siblings under the iON Album
	 * directory, then posts message 11 so the download starts into it.
	 */
	class CreateAlbumTask extends AsyncTask<String, Void, Void> {
		boolean status = false;
		String albumName ="";
		String type = "";

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS);
		}

		@Override
		protected Void doInBackground(String... params) {
			boolean isExisted = false;
			albumName = params[0];
			// A name already listed in Album.mData leaves status false, so no folder is made and
			// no message is sent.
			for (int i = 0; i < Album.mData.size(); i++) {
				File file = (File) Album.mData.get(i).get("file");
				if (file.getName().equals(albumName)) {
					isExisted = true;
					break;
				}
			}
			if (!isExisted) {
				status = true;
				File newAlbum = new File("/mnt/sdcard/iON/Album/" + albumName);
				File newAlbum_thumbnail = new File("/mnt/sdcard/iON/Album/" + albumName
						+ ".thumbnail");
				File newAlbum_preImage = new File("/mnt/sdcard/iON/Album/" + albumName
						+ ".preimage");
				// The three folders are made only when the main folder is missing. A folder on
				// disk that is absent from Album.mData still counts as success.
				if(!newAlbum.exists()){
					newAlbum.mkdir();
					newAlbum_thumbnail.mkdir();
					newAlbum_preImage.mkdir();
				}
				// Album data is reloaded only when an album screen is registered.
				if (Album.contextList.size() > 0) {
					Album.initData();
					Album.setAlbumItems();
				}
				// Posting through refreshHandler moves the UI work of code 11 from this worker
				// thread to the main thread.
				Message msg = new Message();
				msg.what = 11;
				Bundle bundle = new Bundle();
				bundle.putString("albumName", albumName);
				msg.setData(bundle);
				refreshHandler.sendMessage(msg);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			String temp = "OK, album [" + albumName + "] created!";
			// onPostExecute runs on the main thread, so the toast can be shown directly here.
			if (!status) {
				temp = IonContext.album_name_exist;
			}
			Toast toast = Toast.makeText(context, temp,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			removeDialog(DIALOG_PROGRESS);
		}
	}

}
