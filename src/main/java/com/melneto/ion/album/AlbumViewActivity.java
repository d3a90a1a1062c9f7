/*
 * Shows the files of one album folder in a grid and lets the user sort, filter, select, share or
 * delete them. Most of the list state is held in static fields of AlbumView: the file list, the
 * checked flags, the selection count, the mode and the sort and filter codes. onCreate picks the
 * folder, initAttr builds the click listeners, and createAdapter starts GetAlbumViewDataTask,
 * which loads and sorts the data off the UI thread before it attaches the adapter. Sharing may
 * first need a Wi-Fi connection, set up through a settings dialog and ConfigTask. Background work
 * reports back through popHandler message codes.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melneto.ion.R;
import com.melneto.ion.asyntask.InternetWifiChangeTask;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.DownThreadPool;
import com.melneto.ion.ion.ION;
import com.melneto.ion.popupwindows.ActionItem;
import com.melneto.ion.popupwindows.QuickActionBar;
import com.melneto.ion.setting.WiFiChangeSetting;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.IonContext;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.Utils;
import com.melneto.ion.utils.WifiUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The activity is its own grid scroll listener, so scrolling to rest can tell AlbumView which
 * range of cells is on screen.
 */
public class AlbumViewActivity extends Activity implements OnScrollListener {
	private String[] menu1 = { "Facebook", "YouTube", "iON Cloud", "Email" };
	private int position = 0;
	private AlertDialog.Builder shareAlertDialog;
	// 显示删除选择对话框
	private AlertDialog.Builder deleteAlertDialog;
	private AlertDialog actionAlertDialog;
	private View layout_secondary_menu_album_view;
	private View layout_menu_sort_album_view;
	private View layout_menu_filter_album_view;
	private GridView albumViewGridView;
	private Button buttonSort;
	private Button buttonFilter;
	private Button buttonSelect;
	private Button buttonSelectAll;
	private Button buttonClearAll;

	private Button buttonSortByTime;
	private Button buttonSortByName;
	private Button buttonSortBySize;

	private Button btn_all_type_filter_album_view;
	private Button btn_video_type_filter_album_view;
	private Button btn_photo_type_filter_album_view;

	private Button buttonAscendingOrderSort;
	private Button buttonDescendingOrderSort;
	private ActionItem action_delete;
	private ActionItem action_fav;
	private ActionItem action_share;
	private QuickActionBar actionBar;
	private OnClickListener buttonSelectAllClickListener;
	private OnClickListener buttonClearAllClickListener;
	private OnClickListener buttonFilterClickListener;
	private OnClickListener buttonSelectClickListener;
	private OnClickListener buttonSortClickListener;
	private OnClickListener buttonSortByTimeClickListener;
	private OnClickListener buttonSortByNameClickListener;
	private OnClickListener buttonSortBySizeClickListener;
	private OnClickListener buttonAscendingOrderSortClickListener;
	private OnClickListener buttonDescendingOrderSortClickListener;
	private OnClickListener buttonFilterAllClickListener;
	private OnClickListener buttonFilterByVideoClickListener;
	private OnClickListener buttonFilterByPhotoClickListener;
	private DialogInterface.OnClickListener actionAlertDialogItemsClickListener;
	private DialogInterface.OnClickListener albumItemsClick;
	private Button buttonMore;
	public Handler hand = new Handler();
	private boolean mBusy = false;
	static final String TAG = "IONActivity";
	private static final int DIALOG_PROGRESS = 0;
	private ProgressDialog mProgressDialog;
	/**
	 * The SSID picked in the settings spinner; the spinner listener writes it and ConfigTask reads
	 * it as the network to join.
	 */
	private String tempSsid;
	private Spinner configSsid = null;
	private EditText configPwd = null;
	private ArrayAdapter<String> adapter = null;
	/**
	 * The settings dialog whose Connect button was pressed; closeDialog() dismisses it once a
	 * share can go ahead.
	 */
	private DialogInterface closeDialog;
	private Context context = this;

	/**
	 * Path of the folder shown; it comes from the launch extras or from AlbumView.lastAlbumPath.
	 */
	private String albumPath;
	private File albumFile;
	File currentFile;
	private Integer fileCount;
	private String albumName;
	private TextView title;
	private PopupWindow selectPopupWindow;
	private int columnSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.album_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		title = (TextView) findViewById(R.id.title);
		AlbumView.contextList.clear();
		AlbumView.contextList.add(this);

		// With no extras, as when the activity is recreated without an intent bundle, the last
		// album path in AlbumView is reused.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			albumPath = AlbumView.lastAlbumPath;
		} else {
			albumPath = bundle.getString("path");
		}
		System.out.println("albumPath===" + albumPath);
		albumFile = new File(albumPath);
		albumName = albumFile.getName();

		// Counts every entry in the folder, whatever its type.
		fileCount = albumFile.listFiles().length;

		// Stores the path back for the next launch and resets the shared filter to 5 (all types)
		// and the sort to 0 (by time), so state from an earlier album is not carried over.
		AlbumView.lastAlbumPath = albumPath;
		AlbumView.filterType = 5;
		AlbumView.sortType = 0;
		initView();

	}

	/**
	 * Request code 0 rebuilds the grid from disk, which starts a new load task.
	 */
	protected void onActivityResult(int requestcode, int resultCode, Intent date) {
		if (requestcode == 0) {
			createAdapter();
			albumViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaced by GetAlbumViewDataTask when loading finishes, so it stays null until the first
	 * load completes.
	 */
	public BaseAdapter albumViewAdapter;

	@Override
	protected void onResume() {
		// Message 4 refreshes the title count from AlbumView.mData each time the activity comes to
		// the front.
		popHandler.sendEmptyMessage(4);
		super.onResume();
	}

	/**
	 * Finds every view, builds the listeners, wires them up and then starts the first data load.
	 */
	private void initView() {
		createPopupWindowItems();
		layout_secondary_menu_album_view = (View) findViewById(R.id.layout_secondary_menu_album_view);
		layout_menu_filter_album_view = findViewById(R.id.layout_menu_filter_album_view);
		layout_menu_sort_album_view = findViewById(R.id.layout_menu_sort_album_view);

		albumViewGridView = (GridView) findViewById(R.id.gridview_album_view);

		buttonSort = (Button) this.findViewById(R.id.btn_sort_album_view);
		buttonFilter = (Button) this.findViewById(R.id.btn_filter_album_view);
		buttonSelect = (Button) this.findViewById(R.id.btn_select_album_view);
		buttonSelect.setTag("btn_select_album_view");
		buttonSelectAll = (Button) this
				.findViewById(R.id.btn_select_all_album_view);
		buttonClearAll = (Button) this.findViewById(R.id.btn_clear_all_album_view);

		buttonSortByTime = (Button) this.findViewById(R.id.btn_time_sort_album_view);
		buttonSortByName = (Button) this.findViewById(R.id.btn_name_sort_album_view);
		buttonSortBySize = (Button) this.findViewById(R.id.btn_size_sort_album_view);

		btn_all_type_filter_album_view = (Button) this
				.findViewById(R.id.btn_all_type_filter_album_view);
		btn_video_type_filter_album_view = (Button) this
				.findViewById(R.id.btn_video_type_filter_album_view);

		btn_photo_type_filter_album_view = (Button) this
				.findViewById(R.id.btn_photo_type_filter_album_view);

		buttonDescendingOrderSort = (Button) this
				.findViewById(R.id.btn_descending_order_sort_album_view);
		buttonAscendingOrderSort = (Button) this
				.findViewById(R.id.btn_ascending_order_sort_album_view);

		// Must run before the setOnClickListener calls, because the listener fields stay null
		// until initAttr assigns them.
		initAttr();

		buttonSort.setOnClickListener(buttonSortClickListener);

		buttonFilter.setOnClickListener(buttonFilterClickListener);

		buttonSelect.setOnClickListener(buttonSelectClickListener);

		buttonSelectAll.setOnClickListener(buttonSelectAllClickListener);

		buttonClearAll.setOnClickListener(buttonClearAllClickListener);

		buttonSortByTime.setOnClickListener(buttonSortByTimeClickListener);

		buttonSortByName.setOnClickListener(buttonSortByNameClickListener);

		buttonSortBySize.setOnClickListener(buttonSortBySizeClickListener);

		btn_all_type_filter_album_view.setOnClickListener(buttonFilterAllClickListener);

		btn_video_type_filter_album_view
				.setOnClickListener(buttonFilterByVideoClickListener);

		btn_photo_type_filter_album_view
				.setOnClickListener(buttonFilterByPhotoClickListener);

		buttonDescendingOrderSort
				.setOnClickListener(buttonDescendingOrderSortClickListener);

		buttonAscendingOrderSort
				.setOnClickListener(buttonAscendingOrderSortClickListener);

		createAdapter();
	}

	/**
	 * Builds a dialog that lists the Wi-Fi networks a scan found, takes a password, and runs
	 * ConfigTask to connect.
	 */
	private void showSettingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Config Internet Wi-Fi");
		// Included in the form of wireless connection parameters view
		LinearLayout settingForm = (LinearLayout) this.getLayoutInflater()
				.inflate(R.layout.internetisetting_login, null);
		// Set to connect ssid
		configSsid = (Spinner) settingForm.findViewById(R.id.ssid);

		WifiUtil wu = new WifiUtil(this);
		// When no SSID is reported, Wi-Fi is switched on and the UI thread waits three seconds so
		// the scan below has a radio to use.
		if (wu.getSSID() == null) {
			wu.OpenWifi();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
		wu.StartScan();
		List<ScanResult> wifiList = wu.GetWifiList();
		List<String> list = new ArrayList<String>();
		for (ScanResult scanResult : wifiList) {
			String ssid = scanResult.SSID;
			list.add(ssid);
		}
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		configSsid.setAdapter(adapter);
		// Preselects the first network; the selection listener is what fills tempSsid.
		configSsid.setSelection(0);
		configSsid.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView arg0, View arg1, int arg2,
					long arg3) {
				tempSsid = adapter.getItem(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Set to connect password
		configPwd = (EditText) settingForm
				.findViewById(R.id.password);
		builder.setView(settingForm);
		// Connect hides the keyboard and keeps the dialog open, so it stays on screen if the
		// password is missing or while ConfigTask runs.
		builder.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				closeDialog = dialog;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(configPwd.getWindowToken(), 0);
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true); // mShowing is a private attribute
					// set false so the dialog is not closed by the button
					field.set(dialog, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty or blank password shows a toast and starts no connection attempt.
				if (configPwd.getText().toString().trim().equals("")) {

					Toast.makeText(context,
							IonContext.wifi_pwd__not_setting, 10)
							.show();
				} else {
					new ConfigTask().execute(null, null, null);
				}

			}
		});

		// Cancel makes the dialog dismissable again and tells the user there is no network.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true); // mShowing is a private attribute
					// set true so the dialog can be closed again
					field.set(dialog, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(AlbumViewActivity.this, "No network connection.",
						10).show();
			}

		});

		builder.create().show();

	}

	/**
	 * Sets the scroll and item-click handlers, then reloads the album data in the background.
	 */
	private void createAdapter() {
		albumViewGridView.setOnScrollListener(this);
		albumViewGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// AlbumView.model picks what a tap does: 0 opens the gallery at the tapped
				// position, while 1 (share) and 2 (delete) toggle the cell's checked flag.
				if (AlbumView.model == 0) {
					Intent intent = new Intent();
					intent.setClass(AlbumViewActivity.this,
							AlbumGalleryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putString("path", albumPath);
					intent.putExtras(bundle);
					AlbumViewActivity.this.startActivity(intent);

				} else if (AlbumView.model == 1) {
					buttonSelect.setText("OK(" + AlbumView.selectedCount + ")");
					changeState(position);
					albumViewAdapter.notifyDataSetChanged();
				} else if (AlbumView.model == 2) {
					buttonSelect.setText("OK(" + AlbumView.selectedCount + ")");
					changeState(position);
					albumViewAdapter.notifyDataSetChanged();
				}
			}
		});
		// The three nulls fill the varargs; the task takes no input.
		new GetAlbumViewDataTask().execute(null, null, null);
	}

	/**
	 * Rounds the sample size from Utils up to a power of two when it is 8 or less, and otherwise
	 * up to a multiple of 8.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = Utils.computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// For 5 the loop goes 1, 2, 4, 8 and returns 8; for 8 it stops at 8; for 1 or less it
		// returns 1.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// For 13, (13 + 7) / 8 * 8 = 20 / 8 * 8 = 2 * 8 = 16, using integer division.
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * Flips the checked flag of one entry in AlbumView.mData and keeps AlbumView.selectedCount in
	 * step.
	 */
	public void changeState(int position) {
		Boolean isSelected = (Boolean) AlbumView.mData.get(position).get(
				"checked");
		if (isSelected) {
			// The count is never taken below zero, even if it went out of step with the flags.
			if (AlbumView.selectedCount > 0) {
				AlbumView.selectedCount -- ;
			} else {
				AlbumView.selectedCount = 0;
			}
		} else {
			AlbumView.selectedCount ++ ;
		}
		buttonSelect.setText("OK(" + AlbumView.selectedCount + ")");
		// The flag is written after the count, because isSelected still holds the old value the
		// count was based on.
		AlbumView.mData.get(position).put("checked", !isSelected);
	}

	private void initAttr() {

		// Checks every loaded entry and sets the count to the list size; the button is disabled
		// for the loop and enabled again afterwards.
		buttonSelectAllClickListener = new OnClickListener() {

			public void onClick(View v) {

				v.setEnabled(false);
				for (int i = 0; i < AlbumView.mData.size(); i++) {
					AlbumView.mData.get(i).put("checked", true);
				}
				AlbumView.selectedCount = AlbumView.mData.size();
				buttonSelect.setText("OK(" + AlbumView.selectedCount + ")");
				albumViewAdapter.notifyDataSetChanged();
				buttonSelectAll.setTextColor(Color.BLUE);
				buttonClearAll.setTextColor(Color.BLACK);
				v.setEnabled(true);

			}

		};

		// Unchecks every entry and sets the count to zero, then swaps which of the two buttons is
		// shown in blue.
		buttonClearAllClickListener = new OnClickListener() {

			public void onClick(View v) {

				v.setEnabled(false);
				for (int i = 0; i < AlbumView.mData.size(); i++) {
					AlbumView.mData.get(i).put("checked", false);
				}
				AlbumView.selectedCount = 0;
				buttonSelect.setText("OK(" + AlbumView.selectedCount + ")");
				albumViewAdapter.notifyDataSetChanged();
				buttonClearAll.setTextColor(Color.BLUE);
				buttonSelectAll.setTextColor(Color.BLACK);

				v.setEnabled(true);

			}

		};

		// Acts as a tab: it disables itself, enables Filter, shows the sort submenu and reapplies
		// the current sortType (0 time, 1 name, 2 size).
		buttonSortClickListener = new OnClickListener() {

			public void onClick(View v) {
				{
					// Stops the album work queue: the stop flag is raised, the pool is shut down
					// and the UI thread spins until every task already submitted has ended. A
					// fresh single-thread executor then replaces it and the flag is lowered. The
					// same sequence comes before other re-sorts and filters below.
					AlbumView.stop = true;
					DownThreadPool.albumPool.shutdown();
					while (!DownThreadPool.albumPool.isTerminated()) {
					}
					DownThreadPool.albumPool = Executors
							.newSingleThreadExecutor();
					AlbumView.stop = false;
					AlbumView.sortClick = true;
					AlbumView.filterClick = false;
					((Button) v).setEnabled(false);
					buttonSort.setTextColor(Color.BLUE);
					buttonFilter.setTextColor(Color.BLACK);
					buttonFilter.setEnabled(true);
					layout_secondary_menu_album_view.setVisibility(View.VISIBLE);
					layout_menu_sort_album_view.setVisibility(View.VISIBLE);
					layout_menu_filter_album_view.setVisibility(View.GONE);
					buttonSelect.setTextColor(Color.BLACK);
				}

				if (AlbumView.sortType == 0) {
					AlbumView.sortByTime();
				} else if (AlbumView.sortType == 1) {
					AlbumView.sortByName();
				} else if (AlbumView.sortType == 2) {
					AlbumView.sortBySize();
				}

				// Toggles the flag on every press; the sort itself does not read it here.
				AlbumView.isButtonSortSelected = !AlbumView.isButtonSortSelected;

			}
		};

		// One button with three roles: in mode 0 it opens the share/delete quick bar, and in modes
		// 1 and 2 it either finishes the action or, with nothing selected, returns to browsing.
		buttonSelectClickListener = new OnClickListener() {

			public void onClick(View v) {
				System.out.println("select");
				layout_secondary_menu_album_view.setVisibility(View.GONE);
				// buttonSelectCommomModel sets the count to zero, so after the quick bar opens the
				// else branch below also runs and leaves the mode at 0 until share or delete is
				// picked.
				if (AlbumView.model == 0) {
					buttonSelectCommomModel();
					buttonSort.setClickable(true);
					buttonFilter.setClickable(true);

					actionBar = new QuickActionBar(v);
					actionBar.addActionItem(action_share);
					actionBar.addActionItem(action_delete);
					actionBar.show();
				}
				if (AlbumView.selectedCount > 0) {
					if (AlbumView.model == 1) {

						// On mobile data the user is warned first; the dialog's Yes sends the
						// share message.
						if (WifiUtil
								.isConnectMobile(AlbumViewActivity.this)) {
							show3GDialog();
						} else {
							WifiUtil wifiUtil = new WifiUtil(AlbumViewActivity.this);
							// If a local SSID is stored and a scan sees it, the file can be shared
							// at once when that network is already the current one; otherwise
							// InternetWifiChangeTask switches to it.
							if (!Const.local_ssid.equals("") && wifiUtil.checkWifiSSID(Const.local_ssid)) {
								if (!Const.local_ssid.equals("")
										&& Const.local_ssid.equals(wifiUtil.getSSID())) {
									popHandler.sendEmptyMessage(0);
								} else {
									new InternetWifiChangeTask(
											AlbumViewActivity.this,
											"AlbumViewActivity").execute(null,
											null, null);
								}
							} else {
								// With no stored SSID the user must pick a network; with a stored
								// one that is out of range, the dialog opens only if the scan
								// found some network.
								if (Const.local_ssid.equals("")) {
									showSettingDialog();

								} else {
									wifiUtil.StartScan();
									if (wifiUtil.GetWifiList().size() > 0) {
										showSettingDialog();
									} else {
										Toast.makeText(AlbumViewActivity.this, "No network connection.",
                                                10).show();
									}
								}
							}
						}
					} else if (AlbumView.model == 2) {
						// Mode 2 with a selection asks for confirmation; the OK handler does the
						// deleting.
						deleteAlertDialog.show();
					}
				} else {
					// With nothing selected the toolbar goes back to Sort and Filter and the mode
					// to 0 (browse).
					buttonSelectAll.setVisibility(View.GONE);
					buttonClearAll.setVisibility(View.GONE);
					buttonSort.setVisibility(View.VISIBLE);
					buttonFilter.setVisibility(View.VISIBLE);
					buttonSelect.setText("Select");
					AlbumView.model = 0;
				}

			}
		};

		// Highlights the time button with the b drawable and white text, dims the other two, then
		// sorts by time as sortType 0.
		buttonSortByTimeClickListener = new OnClickListener() {

			public void onClick(View v) {
				System.out.println("Sort by time");
				AlbumView.stop = true;
				DownThreadPool.albumPool.shutdown();
				while (!DownThreadPool.albumPool.isTerminated()) {
				}
				DownThreadPool.albumPool = Executors.newSingleThreadExecutor();
				AlbumView.stop = false;
				buttonSortByTime
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_1b));
				buttonSortByTime.setTextColor(Color.WHITE);
				buttonSortByName
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_2a));
				buttonSortByName.setTextColor(Color.BLACK);
				buttonSortBySize
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_3a));
				buttonSortBySize.setTextColor(Color.BLACK);
				// sortType is stored so the Sort tab and the order buttons can reapply the same
				// sort later.
				AlbumView.sortType = 0;
				AlbumView.sortByTime();
				albumViewAdapter.notifyDataSetChanged();

			}
		};

		buttonSortByNameClickListener = new OnClickListener() {

			public void onClick(View v) {
				System.out.println("Sort by name");
				AlbumView.stop = true;
				DownThreadPool.albumPool.shutdown();
				while (!DownThreadPool.albumPool.isTerminated()) {
				}
				DownThreadPool.albumPool = Executors.newSingleThreadExecutor();
				AlbumView.stop = false;
				buttonSortByTime
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_1a));
				buttonSortByTime.setTextColor(Color.BLACK);
				buttonSortByName
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_2b));
				buttonSortByName.setTextColor(Color.WHITE);
				buttonSortBySize
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_3a));
				buttonSortBySize.setTextColor(Color.BLACK);
				AlbumView.sortType = 1;
				AlbumView.sortByName();
				albumViewAdapter.notifyDataSetChanged();

			}
		};

		// Sets sortType 2 and sorts by size; unlike the other sort buttons, it does not reset the
		// work queue first.
		buttonSortBySizeClickListener = new OnClickListener() {

			public void onClick(View v) {
				System.out.println("Sort by size");
				buttonSortByTime
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_1a));
				buttonSortByTime.setTextColor(Color.BLACK);
				buttonSortByName
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_2a));
				buttonSortByName.setTextColor(Color.BLACK);
				buttonSortBySize
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_3b));
				buttonSortBySize.setTextColor(Color.WHITE);
				AlbumView.sortType = 2;
				AlbumView.sortBySize();
				albumViewAdapter.notifyDataSetChanged();

			}
		};

		// Sets order 0 (descending) and swaps the arrow drawables, then reruns whichever sort
		// sortType names.
		buttonDescendingOrderSortClickListener = new OnClickListener() {

			public void onClick(View v) {
				System.out.println("Descending Order");
				AlbumView.stop = true;
				DownThreadPool.albumPool.shutdown();
				while (!DownThreadPool.albumPool.isTerminated()) {
				}
				DownThreadPool.albumPool = Executors.newSingleThreadExecutor();
				AlbumView.stop = false;
				buttonDescendingOrderSort
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_downb));
				buttonAscendingOrderSort
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_upa));
				AlbumView.order = 0;
				if (AlbumView.sortType == 0) {
					AlbumView.sortByTime();
				} else if (AlbumView.sortType == 1) {
					AlbumView.sortByName();
				} else if (AlbumView.sortType == 2) {
					AlbumView.sortBySize();
				}
				albumViewAdapter.notifyDataSetChanged();

			}
		};

		// Sets order 1 (ascending) and reruns the current sort, just like the descending button.
		buttonAscendingOrderSortClickListener = new OnClickListener() {

			public void onClick(View v) {
				System.out.println("Ascending Order");
				AlbumView.stop = true;
				DownThreadPool.albumPool.shutdown();
				while (!DownThreadPool.albumPool.isTerminated()) {
				}
				DownThreadPool.albumPool = Executors.newSingleThreadExecutor();
				AlbumView.stop = false;
				buttonDescendingOrderSort
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_downa));
				buttonAscendingOrderSort
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_upb));
				AlbumView.order = 1;
				if (AlbumView.sortType == 0) {
					AlbumView.sortByTime();
				} else if (AlbumView.sortType == 1) {
					AlbumView.sortByName();
				} else if (AlbumView.sortType == 2) {
					AlbumView.sortBySize();
				}
				albumViewAdapter.notifyDataSetChanged();
			}
		};

		// Built once and shown from the Select button in delete mode; Cancel does nothing.
		deleteAlertDialog = new AlertDialog.Builder(AlbumViewActivity.this)
				.setTitle("Delete").setIcon(R.drawable.icon_error)
				.setMessage("Are you sure you want to delete ?")
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				}).setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Deletes the file for each checked entry, passing the entry's "title"
						// value as the path.
						for (int i = 0; i < AlbumView.mData.size(); i++) {
							Boolean isSelected = (Boolean) AlbumView.mData.get(
									i).get("checked");
							if (isSelected) {

								String titlePath = (String) AlbumView.mData.get(i).get(
										"title");
								AlbumView.deleteLocalPhotoFile(titlePath);
							}
						}
						AlbumView.selectedCount = 0;

						// Hides the layout2 overlay in each grid child currently on screen, since
						// off-screen cells are rebuilt by the adapter.
						int count = albumViewGridView.getChildCount();
						for (int i = 0; i < count; i++) {
							RelativeLayout del_layout = (RelativeLayout) albumViewGridView
									.getChildAt(i).findViewById(R.id.layout2);
							if (del_layout != null
									&& del_layout.getVisibility() == View.VISIBLE) {
								del_layout.setVisibility(View.GONE);
							}
						}
						// Reloads the album from disk so the list and the title count no longer
						// include the deleted files.
						AlbumView.initData(AlbumView.lastAlbumPath);
						buttonSelect.setText("Select");
						title.setText(albumName + "("
								+ AlbumView.userData.size() + ")");
						// If the Filter tab was active, the filter goes back to all types (5),
						// because the reload covered the whole folder.
						if (AlbumView.filterClick) {
							AlbumView.filterType = 5;
							AlbumView.filterAll();
						}
						buttonSelectCommomModel();
						albumViewAdapter.notifyDataSetChanged();
						// If an Album activity is registered, its album list is rebuilt and its
						// first instance's adapter refreshed, so the album overview shows the new
						// counts.
						if (Album.contextList.size() > 0) {
							Album.initData();
							Album.contextList.get(0).albumAdapter.notifyDataSetChanged();
						}
					}
				});

		// Filter code 4 keeps images only; the photo button gets the b drawable and white text.
		buttonFilterByPhotoClickListener = new OnClickListener() {

			public void onClick(View v) {
				System.out.println("filter by photo");
				AlbumView.stop = true;
				DownThreadPool.albumPool.shutdown();
				while (!DownThreadPool.albumPool.isTerminated()) {
				}
				DownThreadPool.albumPool = Executors.newSingleThreadExecutor();
				AlbumView.stop = false;
				btn_all_type_filter_album_view
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_1a));
				btn_all_type_filter_album_view.setTextColor(Color.BLACK);
				btn_photo_type_filter_album_view.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.filterbutton_2b));
				btn_photo_type_filter_album_view.setTextColor(Color.WHITE);
				btn_video_type_filter_album_view
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_3a));
				btn_video_type_filter_album_view.setTextColor(Color.BLACK);
				AlbumView.filterType = 4;
				AlbumView.filterByImage();
				albumViewAdapter.notifyDataSetChanged();
			}
		};

		// Filter code 3 keeps videos only.
		buttonFilterByVideoClickListener = new OnClickListener() {

			public void onClick(View v) {
				System.out.println("Sort by size");
				AlbumView.stop = true;
				DownThreadPool.albumPool.shutdown();
				while (!DownThreadPool.albumPool.isTerminated()) {
				}
				DownThreadPool.albumPool = Executors.newSingleThreadExecutor();
				AlbumView.stop = false;

				btn_all_type_filter_album_view
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_1a));
				btn_all_type_filter_album_view.setTextColor(Color.BLACK);
				btn_photo_type_filter_album_view
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_2a));
				btn_photo_type_filter_album_view.setTextColor(Color.BLACK);
				btn_video_type_filter_album_view
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_3b));
				btn_video_type_filter_album_view.setTextColor(Color.WHITE);
				AlbumView.filterType = 3;
				AlbumView.filterByVideo();
				albumViewAdapter.notifyDataSetChanged();

			}
		};

		// Shows every type again; the buttons return to the all-types look set by
		// buttonSelectCommomModel.
		buttonFilterAllClickListener = new OnClickListener() {

			public void onClick(View v) {
				System.out.println("filter all");
				AlbumView.stop = true;
				DownThreadPool.albumPool.shutdown();
				while (!DownThreadPool.albumPool.isTerminated()) {
				}
				DownThreadPool.albumPool = Executors.newSingleThreadExecutor();
				AlbumView.stop = false;
				btn_all_type_filter_album_view
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_1b));
				btn_all_type_filter_album_view.setTextColor(Color.WHITE);
				btn_photo_type_filter_album_view
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_2a));
				btn_photo_type_filter_album_view.setTextColor(Color.BLACK);
				btn_video_type_filter_album_view
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.filterbutton_3a));
				btn_video_type_filter_album_view.setTextColor(Color.BLACK);
				AlbumView.filterAll();
				albumViewAdapter.notifyDataSetChanged();

			}
		};

		// The tab opposite Sort: it disables itself, enables Sort, shows the filter submenu and
		// reapplies the filter code (3 video, 4 image, 5 all).
		buttonFilterClickListener = new OnClickListener() {

			public void onClick(View v) {
				AlbumView.sortClick = false;
				AlbumView.filterClick = true;
				((Button) v).setEnabled(false);
				buttonSort.setEnabled(true);
				buttonFilter.setTextColor(Color.BLUE);
				buttonSort.setTextColor(Color.BLACK);
				layout_menu_sort_album_view.setVisibility(View.GONE);
				layout_menu_filter_album_view.setVisibility(View.VISIBLE);
				layout_secondary_menu_album_view.setVisibility(View.VISIBLE);
				if (AlbumView.filterType == 3) {
					AlbumView.filterByVideo();
				} else if (AlbumView.filterType == 4) {
					AlbumView.filterByImage();
				} else if (AlbumView.filterType == 5) {
					AlbumView.filterAll();
				}
				albumViewAdapter.notifyDataSetChanged();

			}
		};

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		System.out.println("SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS22");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {

		case OnScrollListener.SCROLL_STATE_FLING:
			mBusy = true;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mBusy = true;
			break;
		// Loading work is only reset when scrolling stops, not while a fling or drag is going on.
		case OnScrollListener.SCROLL_STATE_IDLE:
			mBusy = false;
			// The visible range is the first position plus the child count minus one; with first 6
			// and 9 children, scrollFirst is 6 and scrollEnd is 14.
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();
			// Queued work for cells that went off screen is dropped before the new range is
			// published and the adapter redraws.
			AlbumView.stop = true;
			DownThreadPool.albumPool.shutdown();
			while (!DownThreadPool.albumPool.isTerminated()) {
			}
			DownThreadPool.albumPool = Executors.newSingleThreadExecutor();
			AlbumView.stop = false;
			AlbumView.scrollStart = true;
			AlbumView.scrollFirst = first;
			AlbumView.scrollEnd = first + count - 1;
			albumViewAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the Share and Delete items shown in the quick bar that the Select button opens.
	 */
	private void createPopupWindowItems() {
		action_share = new ActionItem();
		action_share.setTitle("share");
		action_share.setIcon(getResources().getDrawable(
                R.drawable.icon_pop_share));
		action_share.setClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				System.out.println("share----------------------------");

				buttonSelect
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.button_c));
				buttonSelect.setTextColor(Color.WHITE);
				buttonSelect.setText("OK(" + AlbumView.selectedCount + ")");
				buttonSort.setVisibility(View.GONE);
				buttonFilter.setVisibility(View.GONE);
				buttonSelectAll.setVisibility(View.VISIBLE);
				buttonClearAll.setVisibility(View.VISIBLE);

				// Share enters mode 1 with a zero count and swaps Sort and Filter for Select All
				// and Clear All.
				AlbumView.model = 1;
				AlbumView.selectedCount = 0;
				actionBar.window.dismiss();
				actionBar.setFocusable(false);
			}
		});

		action_delete = new ActionItem();
		action_delete.setTitle("Delete");
		action_delete
				.setIcon(getResources().getDrawable(R.drawable.icon_pop_del));
		action_delete.setClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("delete----------------------------");

				buttonSelect
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.button_c));
				buttonSelect.setTextColor(Color.WHITE);
				buttonSelect.setText("OK(" + AlbumView.selectedCount + ")");
				buttonSort.setVisibility(View.GONE);
				buttonFilter.setVisibility(View.GONE);
				buttonSelectAll.setVisibility(View.VISIBLE);
				buttonClearAll.setVisibility(View.VISIBLE);

				// Delete enters mode 2 with the same toolbar change as Share.
				AlbumView.model = 2;
				AlbumView.selectedCount = 0;
				actionBar.window.dismiss();

			}
		});

	}

	/**
	 * Returns the toolbar and filter buttons to their browse look and sets the selection count to
	 * zero; it does not change AlbumView.model.
	 */
	private void buttonSelectCommomModel() {
		AlbumView.selectedCount = 0;
		buttonFilter.setEnabled(true);
		buttonSort.setEnabled(true);
		buttonSelect.setClickable(true);
		buttonSelect
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_a));
		buttonSelect.setTextColor(Color.BLACK);
		buttonClearAll.setVisibility(View.GONE);
		buttonSelectAll.setVisibility(View.GONE);
		buttonFilter.setVisibility(View.VISIBLE);
		buttonSort.setVisibility(View.VISIBLE);

		btn_all_type_filter_album_view.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.filterbutton_1b));
		btn_all_type_filter_album_view.setTextColor(Color.WHITE);
		btn_photo_type_filter_album_view.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.filterbutton_2a));
		btn_photo_type_filter_album_view.setTextColor(Color.BLACK);
		btn_video_type_filter_album_view.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.filterbutton_3a));
		btn_video_type_filter_album_view.setTextColor(Color.BLACK);

		buttonSort.setTextColor(Color.BLACK);
		buttonFilter.setTextColor(Color.BLACK);
		buttonSelectAll.setTextColor(Color.BLACK);
		buttonClearAll.setTextColor(Color.BLACK);

	}

	/**
	 * DIALOG_PROGRESS is shown by both background tasks, and removeDialog discards it afterwards,
	 * so each showDialog builds a new one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROGRESS: {// 等待进度条
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Loading");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCanceledOnTouchOutside(false);
			return mProgressDialog;
		}
		default:
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("AlbumViewActivity onDestory");
	}

	/**
	 * Yes either retries the network switch when flag is true or opens the Wi-Fi settings screen
	 * when it is false.
	 */
	private void showAlertDialog(String message, final boolean flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(message);

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (flag) {
					new InternetWifiChangeTask(AlbumViewActivity.this, true,
							"AlbumViewActivity").execute(null, null, null);
				} else {
					Intent intent = new Intent(AlbumViewActivity.this,
							WiFiChangeSetting.class);
					startActivity(intent);
				}
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.create().show();

	}

	/**
	 * Warns about mobile data; Yes goes on with the share through message 0.
	 */
	private void show3GDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Cautions");
		builder.setIcon(R.drawable.ic_warning);
		// add form
		LinearLayout settingForm = (LinearLayout) this.getLayoutInflater()
				.inflate(R.layout.mobile_internet_dialog, null);
		builder.setView(settingForm);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				popHandler.sendEmptyMessage(0);

			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.create().show();

	}

	/**
	 * Tries to join the chosen Wi-Fi network in the background, then stores the credentials on
	 * success and starts the share.
	 */
	public class ConfigTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			AlbumViewActivity.this.showDialog(DIALOG_PROGRESS);// 显示等待图标
		}

		@Override
		protected Void doInBackground(Void... params) {
			WifiUtil wifi = new WifiUtil(context);
			// Reads the SSID chosen in the spinner and the password typed into the settings
			// dialog, which stays open while this task runs.
			String NetSsid = tempSsid;
			String NetPass = configPwd.getText().toString().trim();
			// If the first attempt fails, Wi-Fi is turned off and on and given 7 seconds to come
			// back. A second attempt is made only when the chosen SSID shows up in the scan. On
			// every failed path, the SSID the device reports now is recorded and the connected
			// flag is cleared.
			if (!wifi.connectWifi(context, NetSsid, NetPass, null)) {
				wifi.closeWifi();
				wifi.openWifi();
				try {
					Thread.sleep(7000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (wifi.checkWifiSSID(NetSsid)) {
					if (wifi.connectWifi(context, NetSsid, NetPass, null)) {
						ION.isConnectionWifi = true;
						ION.isConnectionIONCamera = false;
					} else {
						WifiUtil wifi1 = new WifiUtil(context);
						Dashboard.currentSSID = wifi1
								.getSSID();
						ION.isConnectionWifi = false;
						ION.isConnectionIONCamera = false;
					}
				} else {
					WifiUtil wifi1 = new WifiUtil(context);
					Dashboard.currentSSID = wifi1.getSSID();
					ION.isConnectionWifi = false;
					ION.isConnectionIONCamera = false;
				}
			} else {
				// After a first-try success, the connection counts only if the device then reports
				// an SSID that is neither null nor empty.
				WifiUtil wifi1 = new WifiUtil(context);
				Dashboard.currentSSID = wifi1.getSSID();
				if (Dashboard.currentSSID == null
						|| Dashboard.currentSSID.equals("")) {
					ION.isConnectionWifi = false;
				} else {
					ION.isConnectionWifi = true;
				}
				ION.isConnectionIONCamera = false;
			}
			// On success the SSID and password go both into preferences and into Const, so later
			// shares can skip the settings dialog.
			if (ION.isConnectionWifi) {
				// the stored Wi-Fi password must stay private to this app
				SharedPreferences sharedPrefrences = context
						.getSharedPreferences("wifi1", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefrences.edit();
				editor.putString("local_ssid", NetSsid);
				editor.putString("local_pwd", NetPass);
				editor.commit();
				Const.local_ssid = NetSsid;
				Const.local_pwd = NetPass;
				if (ION.isConnectionWifi) {
					popHandler.sendEmptyMessage(0);
				}

			} else {
				// Failure shows the no-network toast through the handler instead of touching views
				// from this thread.
				popHandler.sendEmptyMessage(3);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			AlbumViewActivity.this.removeDialog(DIALOG_PROGRESS);// 取消等待图标
		}
	}

	/**
	 * Created on the main thread when the activity is built, so its messages run there even when
	 * ConfigTask posts them from its worker thread. Codes: 0 share, 1 and 2 ask about
	 * reconnecting, 3 no-network toast, 4 title count.
	 */
	public Handler popHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {

				// Closes the Wi-Fi settings dialog first, if one is still open.
				closeDialog();
				ArrayList<Uri> uris = new ArrayList<Uri>();
				int i = 0;
				// Collects a file Uri for each checked entry, taken from the entry's "file" value.
				for (i = 0; i < AlbumView.mData.size(); i++) {
					Boolean isSelected = (Boolean) AlbumView.mData.get(i).get(
							"checked");
					if (isSelected) {

						Uri u = Uri.fromFile((File) AlbumView.mData.get(i).get("file"));
						uris.add(u);
					}
				}
				Intent intent;
				boolean multiple = uris.size() > 1;
				if (multiple) {
					intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				} else {
					intent = new Intent(Intent.ACTION_SEND);
				}
				if (multiple) {
					intent.setType("*/*");
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
							uris);
				} else {
					String type = Utils.getMIMEType(uris.get(0).getPath());
					if (type.equals("video")) {
						intent.setType("video/*");
					} else if (type.equals("image")) {
						intent.setType("image/*");
					}
					intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
				}
				// Before the chooser opens, every check is cleared and the toolbar goes back to
				// browse mode 0.
				for (i = 0; i < AlbumView.mData.size(); i++) {
					AlbumView.mData.get(i).put("checked", false);
				}
				albumViewAdapter.notifyDataSetChanged();
				AlbumView.model = 0;
				buttonSelect.setText("Select");
				buttonSelect
						.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.button_a));
				buttonSelect.setTextColor(Color.BLACK);
				buttonClearAll.setVisibility(View.GONE);
				buttonSelectAll.setVisibility(View.GONE);
				buttonFilter.setVisibility(View.VISIBLE);
				buttonSort.setVisibility(View.VISIBLE);
				startActivity(Intent.createChooser(intent, "Share"));
			}
				break;
			case 1: {
				showAlertDialog(
						"Switch to \"Camera/Internet\" time out. Do you want reconnect again?",
						true);
			}
				break;
			case 2: {
				showAlertDialog("Configure to use internet", false);
			}
				break;
			case 3: {
				Toast.makeText(AlbumViewActivity.this, "No network connection.",
						10).show();
			}
				break;
			// The title reads the album name followed by the loaded entry count in brackets.
			case 4: {
				title.setText(albumName + "(" + AlbumView.mData.size() + ")");
			}
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Tells IonUtil to stop album downloads, then clears the shared bitmap cache on a separate
	 * thread so onPause returns at once.
	 */
	protected void onPause() {
		super.onPause();
		IonUtil.sendStopAlbumDownCommend();
		new Thread(new Runnable() {
			@Override
			public void run() {
				AlbumView.bitmaps.clear();
			}
		}).start();
	}

	/**
	 * Only acts after the settings dialog's Connect was pressed, since only that sets the field.
	 */
	public void closeDialog() {
		if (closeDialog != null) {
			try {
				Field field1 = closeDialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field1.setAccessible(true); // mShowing is a private attribute
				field1.set(closeDialog, true);// set true so dismiss() closes the dialog
				closeDialog.dismiss();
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
	 * Loads the album list and sorts it by time off the UI thread, then builds the adapter on the
	 * UI thread.
	 */
	public class GetAlbumViewDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			AlbumViewActivity.this.showDialog(DIALOG_PROGRESS);// 显示等待图标
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Fills the AlbumView lists for this folder; the adapter made in onPostExecute reads
			// from them.
			AlbumView.initData(albumPath);
			System.out.println("AlbumView.mData.size()=="
					+ AlbumView.userData.size());
			AlbumView.sortByTime();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			AlbumViewActivity.this.removeDialog(DIALOG_PROGRESS);// 取消等待图标
			// A new adapter is set each run, which is why createAdapter can be called again to
			// reload the grid.
			albumViewAdapter = new AlbumViewAdapter(AlbumViewActivity.this);
			albumViewGridView.setAdapter(albumViewAdapter);
			// The title counts the files once they are loaded.
			popHandler.sendEmptyMessage(4);

		}

	}

}
