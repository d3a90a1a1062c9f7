/*
 * Shows the files stored on a connected camera and lets the user sort, filter, select, delete and
 * download them into local albums. onCreate and onResume choose a layout from the connection
 * flags, the SD card flag and the camera mode. That layout is either a single grid of files or a
 * two-tab screen with a grid tab ("dv") and a list tab ("car"). Nearly all state lives in static
 * fields of ION: the file lists, the selection lists and count, the selection mode, the sort and
 * filter choices, and the sync flags. Listeners change that state and then redraw an adapter.
 * initAttr must build every listener before initView or init3CGView attaches them. Message codes
 * sent to refreshHandler, by this class and through ION.contextList, switch tabs, rebuild
 * adapters, start downloads and show connection dialogs.
 */
package com.melneto.ion.ion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.action.wifi.WiFiJNI;
import com.melneto.ion.ActivityManager;
import com.melneto.ion.IONTabActivity;
import com.melneto.ion.MyApplication;
import com.melneto.ion.R;
import com.melneto.ion.Remote;
import com.melneto.ion.RemoteActivity;
import com.melneto.ion.album.Album;
import com.melneto.ion.album.AlbumCreateActivity;
import com.melneto.ion.asyntask.CameraWifiChangeTask;
import com.melneto.ion.asyntask.ConfigTask;
import com.melneto.ion.asyntask.GetCarGridDataTask;
import com.melneto.ion.asyntask.GetGridDataTask;
import com.melneto.ion.asyntask.RefreshTask;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.popupwindows.ActionItem;
import com.melneto.ion.popupwindows.QuickActionBar;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.IonContext;
import com.melneto.ion.utils.IonUtil;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.Utils;
import com.melneto.ion.utils.WifiUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Acts as the scroll listener for both the grid and the car list, so that onScrollStateChanged can
 * re-queue thumbnail loading for the rows on screen whenever scrolling stops.
 */
public class IONActivity extends Activity implements OnScrollListener {
	/**
	 * Dialog id that onCreateDialog turns into a spinner progress dialog. The spinner listener and
	 * MyHandler pass the literal 0 to showDialog and removeDialog, which is this same id.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private static int count;
	/**
	 * Casts written as (Boolean) elsewhere in this class still name the java.lang.Boolean type.
	 * Java looks up type names apart from field names, so this field does not affect them.
	 */
	protected static final String Boolean = null;

	/**
	 * Alias for the activity. Anonymous listeners and tasks use it, because inside them the bare
	 * keyword this would name the inner object.
	 */
	private Context context = this;
	MyApplication application;

	/**
	 * Message with what == 1 removes progress dialog 0. Any other message must carry a "usbOpen"
	 * string in its data bundle, or handleMessage throws on the null value.
	 */
	public MyHandler myHandler;
	static final String TAG = "IONActivity";
	
	/**
	 * Set when the user presses Cancel in the Wi-Fi settings dialog. The next onResume sees it,
	 * skips reopening the dialog once, and clears it.
	 */
	private boolean connectWiFiCancelFlag = false;

	private QuickActionBar actionBar;
	private QuickActionBar actionBarCar;
	public Handler hand = new Handler();
	/**
	 * Grid adapter. createAdapter, refreshHandler cases 13 and 14, and albumItemsOnClickListener
	 * (when it is null) replace it. The item click listener casts it to RemoteAdapter to call
	 * changeState, so it must hold that type.
	 */
	public BaseAdapter remoteAdapter;
	private GridView remoteGridView;
	
	public Button buttonSelect;
	public Button buttonCarSelect;
	private Button buttonSort;
	private Button buttonFilter;
	private Button buttonSelectAll;
	private Button buttonClearAll;
	private Button btn_all_type_filter_ion;
	private Button btn_photo_type_filter_ion;
	private Button btn_video_type_filter_ion;

	private View layout_secondary_menu_ion;
	private View layout_menu_sort_ion;
	private View layout_type_filter_ion;

	private Button buttonCar;
	private Button buttonDV;

	private Button btnProtected;
	private Spinner spinner;

	private LinearLayout dvLayout;
	private LinearLayout carLayout;

	/**
	 * Assigned only in refreshHandler case 12. Every car-tab listener that calls
	 * notifyDataSetChanged depends on that message having been handled first.
	 */
	public CarListViewAdapter carAdapter;
	private ListView carListView;
	/**
	 * Built once in initAttr and shown again on each delete confirmation. Its OK handler reads ION
	 * state at click time, not at build time.
	 */
	private AlertDialog.Builder deleteFtpFileDialog;
	private AlertDialog.Builder deleteCarFtpFileDialog;

	private ProgressDialog mProgressDialog;
	/**
	 * Shared by whichever New Album dialog was opened last. Its text watchers and its Create
	 * button read the field, not a local view.
	 */
	private EditText albumName;
	private View.OnClickListener action_deleteOnClickListener;
	private View.OnClickListener action_save2albumOnClickListener;
	
	/**
	 * Number of grid columns, derived in onCreate from the screen width. It stays 0 if the
	 * division throws.
	 */
	private int columnSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps exactly this instance in ION.contextList. Code that sends to
		// ION.contextList.get(0).refreshHandler (refreshHandler cases 10 and 11 do this with
		// message 7) therefore reaches the newest screen.
		ION.contextList.clear();
		ION.contextList.add(this);

		application = ((MyApplication) this.getApplication());
		application.getActivityManager().pushActivity(this);// 将此activity加入栈中
		
		myHandler = new MyHandler();
		
		// Marks this screen as the current one for code that reads ION.tag_activity. The settings
		// Cancel button and refreshHandler case 11 switch it to the dashboard tag.
		ION.tag_activity = ION.TAG_ION;
		
		ION.stop = false;
		ION.scrollStart = false;
        
		try {
        	System.out.println("GlobalVariables.width=="+GlobalVariables.width);
        	System.out.println("GlobalVariables.width_resolution=="+GlobalVariables.width_resolution);
        	// Divides screen width by the width per column. A zero divisor throws
        	// ArithmeticException, which is caught here, so columnSize keeps its initial 0.
        	columnSize = GlobalVariables.width/GlobalVariables.width_resolution;
        	
        } catch (ArithmeticException ae) {
        	
        	ae.printStackTrace();
        }
		
		// Narrows wide grids. For example, width 1080 and width_resolution 150 give 7, which is
		// above 6, so the grid gets 5 columns. A result of 5 gives 4. Results of 3 or less are
		// kept.
		if(columnSize > 3) {
        	if(columnSize > 6) {
        		columnSize = columnSize - 2;
        	} else {
        		columnSize = columnSize - 1;
        	}
        }
		
		// The empty adapterType lets refreshView pick the "dv" tab as default on first entry.
		// loadView = true makes the first onResume skip a second rebuild of the view that
		// refreshView is about to build.
		ION.adapterType = "";
		ION.loadView = true;
		refreshView();
		
	}

	/**
	 * Chooses and fills the layout. With no camera or Wi-Fi it shows a failure screen. With no SD
	 * card it shows a notice. Otherwise it builds the two-tab screen (for two battery names,
	 * unless the camera reports mode 1) or the single-grid screen. Handler cases 1, 5 and 15,
	 * InitScreenTask and onResume all call it to rebuild from scratch.
	 */
	private void refreshView() {
		if (ION.isConnectionIONCamera && ION.isConnectionWifi) {
			if (!ION.sdcard) {
				setContentView(R.layout.no_sdcard);
			} else {
				// The two-tab screen is used when the battery name equals one fixed name or
				// contains "3cg" in any letter case.
				if (Const.batteryName.equals("iON Adventure")
						|| Const.batteryName.toLowerCase().trim().contains("3cg")) {
					int model = 0;
					// Newer firmware (version above 9 with a positive hostFlag) is asked for its
					// mode through WiFiJNI. Older firmware is asked through IonUtil.spi3CGModel. A
					// ConnectException there leaves model at 0, which takes the file-browser path.
					if (ION.version > 9 && ION.hostFlag > 0) {
						WiFiJNI jni = new WiFiJNI();
						model = jni.getActionCameraMode();
					} else {
						try {
							model = IonUtil.spi3CGModel();
						} catch (ConnectException e) {
							e.printStackTrace();
						}
					}
					// Mode 1 shows only a static layout. No buttons are bound, so later code that
					// touches them must not run in this mode.
					if (model == 1) {
						setContentView(R.layout.car_model);
					} else {
						setContentView(R.layout.ion_car);
						
						// The first entry after onCreate defaults to the grid tab and marks the
						// car sync as started. A later refresh keeps whichever tab adapterType
						// already names.
						if (ION.adapterType == "") {
							ION.adapterType = "dv";
							ION.isCarSynandInited = Const.SYNANDINITED_INIT;
						}

						// Order matters here. init3CGView binds the views and, through initAttr,
						// creates the listeners. initResume then restyles those buttons, and
						// create3CGAdater starts loading. Running either later call first would
						// dereference unbound fields.
						init3CGView();

						initResume();

						create3CGAdater();
					}
				} else {
					// Single-grid screen. It has no car list, spinner or tab buttons, so the
					// car-only fields stay null on this path.
					setContentView(R.layout.ion);
					
					initView();
					
					initResume();
					//加载视图
					createAdapter();
				}
			}
		} else {
			setContentView(R.layout.connect_fail);
			tvConnection = (TextView)findViewById(R.id.tv_connection_state);
			if(ION.isConnectionWifi) 
				tvConnection.setText("Please connect to iON Camera");
			else
				tvConnection.setText("No Wi-Fi connection");
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			// Rebuilt each time showDialog(0) runs after a removeDialog(0), because removeDialog
			// discards the cached instance.
			mProgressDialog = new ProgressDialog(this);
			
			mProgressDialog.setMessage("Loading");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Touches outside the dialog do not close it, so it stays until removeDialog(0) or
			// MyHandler's what == 1 message.
			mProgressDialog.setCanceledOnTouchOutside(false);
			dialog = mProgressDialog;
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
		// Resetting both sync flags to the default means a later createAdapter sees "not finished"
		// and starts a fresh GetGridDataTask instead of reusing ION's lists.
		ION.isSynandInited = Const.SYNANDINITED_DEFAULT;
		ION.isCarSynandInited = Const.SYNANDINITED_DEFAULT;
		Log.e(TAG, TAG+"进入onDestroy");
	}
	
	/**
	 * Binds every view of the two-tab layout and wires the listeners. It also sets up the car
	 * filter spinner from the saved ION.car_type. It needs the layout set by refreshView first.
	 */
	private void init3CGView() {
		createPopupWindowItems();
		// Builds both popup item sets. The grid tab's select button uses action_save2album and
		// action_delete. The car tab's select button uses the car variants. This second call
		// replaces action_share and action_fav.
		create3CGPopupWindowItems();

		layout_secondary_menu_ion = findViewById(R.id.layout_secondary_menu_ion);
		layout_menu_sort_ion = findViewById(R.id.layout_menu_sort_ion);
		layout_type_filter_ion = findViewById(R.id.layout_type_filter_ion);

		remoteGridView = (GridView) findViewById(R.id.gridview_remote);
		// Uses the column count computed in onCreate. The 20 px spacings apply only on the two-tab
		// layout.
		remoteGridView.setNumColumns(columnSize);
		remoteGridView.setVerticalSpacing(20);
		remoteGridView.setHorizontalSpacing(20);
		
		carListView = (ListView) findViewById(R.id.listsview_car);

		buttonSort = (Button) findViewById(R.id.btn_sort_ion);
		buttonFilter = (Button) findViewById(R.id.btn_filter_ion);
		buttonSelect = (Button) findViewById(R.id.btn_select_ion);
		// Tags give the two select buttons a string identity for code that tells them apart
		// through getTag.
		buttonSelect.setTag("btn_select_ion");

		buttonCarSelect = (Button) findViewById(R.id.btn_car_select);
		buttonCarSelect.setTag("btn_select_car");

		buttonSelectAll = (Button) findViewById(R.id.btn_select_all_ion);
		buttonClearAll = (Button) findViewById(R.id.btn_clear_all_ion);
		
		btnProtected = (Button) findViewById(R.id.btn_protected);

		buttonSelectCarAll = (Button) findViewById(R.id.btn_select_all_car);
		buttonClearCarAll = (Button) findViewById(R.id.btn_clear_all_car);
		
		
		buttonCar = (Button) findViewById(R.id.car);
		buttonDV = (Button) findViewById(R.id.dv);

		buttonSortByTime = (Button) findViewById(R.id.btn_time_sort_ion);
		buttonSortByName = (Button) findViewById(R.id.btn_name_sort_ion);
		buttonSortBySize = (Button) findViewById(R.id.btn_size_sort_ion);

		btn_all_type_filter_ion = (Button) findViewById(R.id.btn_all_type_filter_ion);
		btn_video_type_filter_ion = (Button) findViewById(R.id.btn_video_type_filter_ion);
		btn_photo_type_filter_ion = (Button) findViewById(R.id.btn_photo_type_filter_ion);

		buttonDescendingOrderSort = (Button) findViewById(R.id.btn_descending_order_sort_ion);
		buttonAscendingOrderSort = (Button) findViewById(R.id.btn_ascending_order_sort_ion);

		switchLayout = (RelativeLayout) findViewById(R.id.switch_layout);
		dvLayout = (LinearLayout) findViewById(R.id.dv_layout);
		carLayout = (LinearLayout) findViewById(R.id.car_layout);

		// initAttr assigns the listener fields used below. Before it runs they are null, so the
		// setOn... calls must come after it.
		initAttr();

		ButtonListener listener = new ButtonListener();

		buttonSort.setOnClickListener(buttonSortClickListener);
		buttonFilter.setOnClickListener(buttonFilterClickListener);
		buttonSelect.setOnClickListener(buttonSelectClickListener);
		buttonCarSelect.setOnClickListener(buttonCarSelectClickListener);

		buttonSelectAll.setOnClickListener(buttonSelectAllClickListener);

		// These three buttons act through ButtonListener's onTouch, which does the work on
		// ACTION_UP. Select All on this layout uses its click listener instead.
		buttonClearAll.setOnTouchListener(listener);
		buttonSelectCarAll.setOnTouchListener(listener);
		buttonClearCarAll.setOnTouchListener(listener);

		buttonSortByTime.setOnClickListener(buttonSortByTimeClickListener);
		buttonSortByName.setOnClickListener(buttonSortByNameClickListener);
		buttonSortBySize.setOnClickListener(buttonSortBySizeClickListener);

		btn_all_type_filter_ion.setOnClickListener(buttonFilterAllClickListener);
		btn_video_type_filter_ion.setOnClickListener(buttonFilterByVideoClickListener);
		btn_photo_type_filter_ion.setOnClickListener(buttonFilterByPhotoClickListener);

		buttonCar.setOnClickListener(buttonCarClickListener);
		buttonDV.setOnClickListener(buttonDVClickListener);
		btnProtected.setOnClickListener(btnProtectedClickListener);
		
		buttonDescendingOrderSort.setOnClickListener(buttonDescendingOrderSortClickListener);
		buttonAscendingOrderSort.setOnClickListener(buttonAscendingOrderSortClickListener);
		
		
		spinner = (Spinner) findViewById(R.id.btn_sort_car);
		
		// At density 3 the spinner gets a fixed height of 126 px and a -6 px top margin. Other
		// densities keep the layout's own parameters.
		if(GlobalVariables.density==3) {
			RelativeLayout.LayoutParams params = 
	                new RelativeLayout.LayoutParams(
	                		RelativeLayout.LayoutParams.WRAP_CONTENT, 126); 
			params.setMargins(0, -6, 0, 0);
			spinner.setLayoutParams(params);
		}
		ArrayAdapter<CharSequence> Ad = ArrayAdapter.createFromResource(
				this, R.array.car_filter,
				android.R.layout.simple_spinner_item);
		// 设置下啦风格
		Ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(Ad);
		// car_type has the form FILTER_n. Splitting on "_" yields n; for example "FILTER_3" gives
		// 3. A value without an underscore would throw here.
		int pPosition = Integer.parseInt(ION.car_type.split("_")[1]);
		
		// Filter n appears at spinner row n + 1 for n from 0 to 7, and filter 8 at row 0. For
		// example, FILTER_3 selects row 4. Any other n leaves the default selection.
		switch(pPosition) {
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
				
			default:
				break;
		}

		// Inverse of the mapping above: row 0 means FILTER_8 and row p means FILTER_(p-1). Each
		// branch acts only when the filter really changes. Because of that, the callback a Spinner
		// issues for its initial selection, which matches the saved car_type, does nothing.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				switch (position) {
				case 0:
					if(!ION.car_type.split("_")[1].equals("8")) {
						// Each branch stops the camera transfer first, then re-filters the car
						// list for the date in Const.year, Const.month and Const.day, then
						// redraws. The progress dialog is shown and removed within the same call.
						IonUtil.sendStopDownCommend();
						showDialog(0);
						ION.car_type = "FILTER_8";
						
						ION.sortByCarFilter(Const.year, Const.month, Const.day, ION.car_type);
						carAdapter.notifyDataSetChanged();
						removeDialog(0);
					}
					break;
				case 1:
					if(!ION.car_type.split("_")[1].equals("0")) {
						IonUtil.sendStopDownCommend();
						showDialog(0);
						ION.car_type = "FILTER_0";
						
						ION.sortByCarFilter(Const.year, Const.month, Const.day, ION.car_type);
						carAdapter.notifyDataSetChanged();
						removeDialog(0);
					}
					break;
				case 2:
					if(!ION.car_type.split("_")[1].equals("1")) {
						IonUtil.sendStopDownCommend();
						showDialog(0);
						ION.car_type = "FILTER_1";
						
						ION.sortByCarFilter(Const.year, Const.month, Const.day, ION.car_type);
						carAdapter.notifyDataSetChanged();
						removeDialog(0);
					}
					break;
				case 3:
					if(!ION.car_type.split("_")[1].equals("2")) {
						IonUtil.sendStopDownCommend();
						showDialog(0);
						ION.car_type = "FILTER_2";
						
						ION.sortByCarFilter(Const.year, Const.month, Const.day, ION.car_type);
						carAdapter.notifyDataSetChanged();
						removeDialog(0);
					}
					break;
				case 4:
					if(!ION.car_type.split("_")[1].equals("3")) {
						IonUtil.sendStopDownCommend();
						showDialog(0);
						ION.car_type = "FILTER_3";
						
						ION.sortByCarFilter(Const.year, Const.month, Const.day, ION.car_type);
						carAdapter.notifyDataSetChanged();
						removeDialog(0);
					}
					break;
				case 5:
					if(!ION.car_type.split("_")[1].equals("4")) {
						IonUtil.sendStopDownCommend();
						showDialog(0);
						ION.car_type = "FILTER_4";
						
						ION.sortByCarFilter(Const.year, Const.month, Const.day, ION.car_type);
						carAdapter.notifyDataSetChanged();
						removeDialog(0);
					}
					break;
				case 6:
					if(!ION.car_type.split("_")[1].equals("5")) {
						IonUtil.sendStopDownCommend();
						showDialog(0);
						ION.car_type = "FILTER_5";
						
						ION.sortByCarFilter(Const.year, Const.month, Const.day, ION.car_type);
						carAdapter.notifyDataSetChanged();
						removeDialog(0);
					}
					break;
				case 7:
					if(!ION.car_type.split("_")[1].equals("6")) {
						IonUtil.sendStopDownCommend();
						showDialog(0);
						ION.car_type = "FILTER_6";
						
						ION.sortByCarFilter(Const.year, Const.month, Const.day, ION.car_type);
						carAdapter.notifyDataSetChanged();
						removeDialog(0);
					}
					break;
				case 8:
					if(!ION.car_type.split("_")[1].equals("7")) {
						IonUtil.sendStopDownCommend();
						showDialog(0);
						ION.car_type = "FILTER_7";
						
						ION.sortByCarFilter(Const.year, Const.month, Const.day, ION.car_type);
						carAdapter.notifyDataSetChanged();
						removeDialog(0);
					}
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				// Only logs. An empty selection leaves car_type unchanged.
				Log.i(TAG, adapterView.getClass().getName());
			}
		});
	}
	
	/**
	 * Shows the tab that adapterType names and hides the other. It disables the active tab's
	 * toggle button and starts that tab's data task. No adapter is attached here; refreshHandler
	 * cases 12, 13 and 14 create and attach them.
	 */
	private void create3CGAdater() {

		if (ION.adapterType == "dv") {
			dvLayout.setVisibility(View.VISIBLE);
			carLayout.setVisibility(View.GONE);
			remoteGridView.setVisibility(View.VISIBLE);
			carListView.setVisibility(View.GONE);
			// The current tab is made unclickable and the other stays clickable. A press can
			// therefore only request a switch through refreshHandler message 2 or 3.
			buttonDV.setClickable(false);
			buttonCar.setClickable(true);
			buttonCar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.togglebutton_left_a));
			buttonDV.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.togglebutton_right_b));

			// Every entry into the grid tab starts a full GetGridDataTask, unlike createAdapter,
			// which skips it once the sync has finished.
			new GetGridDataTask(context).execute(null, null, null);

			remoteGridView.setOnScrollListener(this);
			remoteGridView.setOnItemClickListener(remoteGridViewOnItemClickListener);

		} else if (ION.adapterType == "car") {
			dvLayout.setVisibility(View.GONE);
			carLayout.setVisibility(View.VISIBLE);
			remoteGridView.setVisibility(View.GONE);
			carListView.setVisibility(View.VISIBLE);
			buttonDV.setClickable(true);
			buttonCar.setClickable(false);
			buttonCar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.togglebutton_left_b));
			buttonDV.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.togglebutton_right_a));

			new GetCarGridDataTask(context).execute(null, null, null);

			carListView.setOnScrollListener(this);
			carListView.setOnItemClickListener(listViewOnItemClickListener);
		}
	}

	/**
	 * Binds the single-grid layout. It has none of the car views, and Clear All is a plain click
	 * listener here instead of the touch listener used on the two-tab layout.
	 */
	private void initView() {
		createPopupWindowItems();

		layout_secondary_menu_ion = findViewById(R.id.layout_secondary_menu_ion);
		layout_menu_sort_ion = findViewById(R.id.layout_menu_sort_ion);
		layout_type_filter_ion = findViewById(R.id.layout_type_filter_ion);

		remoteGridView = (GridView) findViewById(R.id.gridview_remote);
		remoteGridView.setNumColumns(columnSize);

		buttonSort = (Button) findViewById(R.id.btn_sort_ion);
		buttonFilter = (Button) findViewById(R.id.btn_filter_ion);
		buttonSelect = (Button) findViewById(R.id.btn_select_ion);
		buttonSelect.setTag("btn_select_ion");

		buttonSelectAll = (Button) findViewById(R.id.btn_select_all_ion);
		buttonClearAll = (Button) findViewById(R.id.btn_clear_all_ion);

		buttonSortByTime = (Button) findViewById(R.id.btn_time_sort_ion);
		buttonSortByName = (Button) findViewById(R.id.btn_name_sort_ion);
		buttonSortBySize = (Button) findViewById(R.id.btn_size_sort_ion);

		btn_all_type_filter_ion = (Button) findViewById(R.id.btn_all_type_filter_ion);
		btn_video_type_filter_ion = (Button) findViewById(R.id.btn_video_type_filter_ion);
		btn_photo_type_filter_ion = (Button) findViewById(R.id.btn_photo_type_filter_ion);

		buttonDescendingOrderSort = (Button) findViewById(R.id.btn_descending_order_sort_ion);
		buttonAscendingOrderSort = (Button) findViewById(R.id.btn_ascending_order_sort_ion);

		initAttr();

		buttonSort.setOnClickListener(buttonSortClickListener);
		buttonFilter.setOnClickListener(buttonFilterClickListener);
		buttonSelect.setOnClickListener(buttonSelectClickListener);

		buttonSelectAll.setOnClickListener(buttonSelectAllClickListener);
		buttonClearAll.setOnClickListener(buttonClearAllClickListener);

		buttonSortByTime.setOnClickListener(buttonSortByTimeClickListener);
		buttonSortByName.setOnClickListener(buttonSortByNameClickListener);
		buttonSortBySize.setOnClickListener(buttonSortBySizeClickListener);

		btn_all_type_filter_ion.setOnClickListener(buttonFilterAllClickListener);
		btn_video_type_filter_ion.setOnClickListener(buttonFilterByVideoClickListener);
		btn_photo_type_filter_ion
				.setOnClickListener(buttonFilterByPhotoClickListener);

		buttonDescendingOrderSort.setOnClickListener(buttonDescendingOrderSortClickListener);
		buttonAscendingOrderSort.setOnClickListener(buttonAscendingOrderSortClickListener);

	}

	/**
	 * Builds the popup actions for the car-tab select button. "Save to album" moves into selection
	 * mode 1 and "Delete" into mode 2. Either action only acts from browse mode 0, and either one
	 * closes the popup afterwards.
	 */
	private void create3CGPopupWindowItems() {
		action_saveCar2album = new ActionItem();
		action_saveCar2album.setTitle("Save to album");
		action_saveCar2album.setIcon(getResources().getDrawable(
				R.drawable.icon_pop_saveto));
		action_saveCar2album.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				if (ION.model == 0) {

					buttonCarSelect
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.button_c));
					buttonCarSelect.setTextColor(Color.WHITE);
					// Which controls give way to Select All and Clear All depends on the visible
					// tab: sort and filter on the grid tab, or the spinner and protected button on
					// the car tab.
					if (ION.adapterType == "dv") {
						buttonSort.setVisibility(View.GONE);
						buttonFilter.setVisibility(View.GONE);

						buttonSelectAll.setVisibility(View.VISIBLE);
						buttonClearAll.setVisibility(View.VISIBLE);
					} else if (ION.adapterType == "car") {
						
						spinner.setVisibility(View.GONE);
						btnProtected.setVisibility(View.GONE);

						buttonSelectCarAll.setVisibility(View.VISIBLE);
						buttonClearCarAll.setVisibility(View.VISIBLE);
					}

					// The label shows the running count as "OK(n)". Item clicks and the select-all
					// and clear-all handlers update it.
					buttonCarSelect.setText("OK(" + ION.selectedCount + ")");
					ION.model = 1;
				}
				actionBarCar.window.dismiss();
				actionBarCar.setFocusable(false);
			}
		});

		action_share = new ActionItem();
		action_share.setTitle("分享");
		action_share.setIcon(getResources()
				.getDrawable(R.drawable.action_share));
		action_share.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		
		action_fav = new ActionItem();
		action_fav.setTitle("收藏");
		action_fav.setIcon(getResources().getDrawable(R.drawable.action_fav));
		action_fav.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		action_deleteCar = new ActionItem();
		action_deleteCar.setTitle("Delete");
		action_deleteCar.setIcon(getResources().getDrawable(
				R.drawable.icon_pop_del));
		action_deleteCar.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				if (ION.model == 0) {

					buttonCarSelect
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.button_c));
					buttonCarSelect.setTextColor(Color.WHITE);
					if (ION.adapterType == "dv") {
						buttonSelectAll.setVisibility(View.VISIBLE);
						buttonClearAll.setVisibility(View.VISIBLE);

						buttonSort.setVisibility(View.GONE);
						buttonFilter.setVisibility(View.GONE);
					} else if (ION.adapterType == "car") {
						
						// Deleting on the car tab warns first that locked files will be skipped.
						// The delete dialog later reports how many were skipped.
						Toast toast = Toast
								.makeText(
										getApplicationContext(),
										"All locked files cannot be deleted.",
										Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
						spinner.setVisibility(View.GONE);
						btnProtected.setVisibility(View.GONE);

						buttonSelectCarAll.setVisibility(View.VISIBLE);
						buttonClearCarAll.setVisibility(View.VISIBLE);
					}

					buttonCarSelect.setText("OK(" + ION.selectedCount + ")");
					// Mode 2 tells the select-all handlers to fill the delete lists instead of
					// save2albums. It also makes the next select press show the delete
					// confirmation.
					ION.model = 2;
				}

				actionBarCar.window.dismiss();
				actionBarCar.setFocusable(false);
			}
		});

	}

	/**
	 * Builds the popup actions for the grid select button. They behave like the car versions but
	 * always hide sort and filter, because this button has only a grid to act on.
	 */
	private void createPopupWindowItems() {
		action_save2album = new ActionItem();
		action_save2album.setTitle("Save to album");
		action_save2album.setIcon(getResources().getDrawable(
				R.drawable.icon_pop_saveto));
		action_save2album.setClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
				if (ION.model == 0) {
					buttonSelect.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.button_c));
					buttonSelect.setTextColor(Color.WHITE);

					buttonSelectAll.setVisibility(View.VISIBLE);
					buttonClearAll.setVisibility(View.VISIBLE);

					buttonSort.setVisibility(View.GONE);
					buttonFilter.setVisibility(View.GONE);

					buttonSelect.setText("OK(" + ION.selectedCount + ")");
					// Mode 1 makes the next select press show the album choice, or reset to browse
					// when nothing is selected.
					ION.model = 1;
				}
				actionBar.window.dismiss();
				actionBar.setFocusable(false);
			}
		});

		action_share = new ActionItem();
		action_share.setTitle("分享");
		action_share.setIcon(getResources()
				.getDrawable(R.drawable.action_share));
		action_share.setClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		action_fav = new ActionItem();
		action_fav.setTitle("收藏");
		action_fav.setIcon(getResources().getDrawable(R.drawable.action_fav));
		action_fav.setClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		action_delete = new ActionItem();
		action_delete.setTitle("Delete");
		action_delete.setIcon(getResources().getDrawable(
				R.drawable.icon_pop_del));
		action_delete.setClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				if (ION.model == 0) {
					buttonSelect.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.button_c));
					buttonSelect.setTextColor(Color.WHITE);
					System.out
							.println("2222222222222225555555555555555");
					buttonSelectAll.setVisibility(View.VISIBLE);
					buttonClearAll.setVisibility(View.VISIBLE);

					buttonSort.setVisibility(View.GONE);
					buttonFilter.setVisibility(View.GONE);

					buttonSelect.setText("OK(" + ION.selectedCount + ")");
					ION.model = 2;
				}
				actionBar.window.dismiss();
				actionBar.setFocusable(false);
			}
		});
	}

	/**
	 * Removes the cached file, thumbnail and preview folders of the grid tab under the temporary
	 * download directory. Utils.deleteFile runs only for folders that exist.
	 */
	private void deleteFileFromFtp() {
		File file = new File("/mnt/sdcard/iON/ftptmp/file");
		if (file.exists()) {
			Utils.deleteFile(file);
		}
		File thumbnailFile = new File("/mnt/sdcard/iON/ftptmp/thumbnail");
		if (thumbnailFile.exists()) {
			Utils.deleteFile(thumbnailFile);
		}
		File preImageFile = new File("/mnt/sdcard/iON/ftptmp/preimage");
		if (preImageFile.exists()) {
			Utils.deleteFile(preImageFile);
		}
	}
	
	
	/**
	 * Car-tab counterpart of deleteFileFromFtp. It removes the car file, thumbnail and preview
	 * folders when present.
	 */
	private void deleteCarFileFromFtp() {
		File file = new File("/mnt/sdcard/iON/ftptmp/carfile");
		if (file.exists()) {
			Utils.deleteFile(file);
		}
		File thumbnailFile = new File("/mnt/sdcard/iON/ftptmp/carthumbnail");
		if (thumbnailFile.exists()) {
			Utils.deleteFile(thumbnailFile);
		}
		File preImageFile = new File("/mnt/sdcard/iON/ftptmp/carpreimage");
		if (preImageFile.exists()) {
			Utils.deleteFile(preImageFile);
		}
	}

	private void loadRemoteView() {

		createAdapter();

	}

	/**
	 * Attaches a new RemoteAdapter every time. It starts a full GetGridDataTask unless the sync
	 * has finished. A finished sync after a Wi-Fi change runs CameraWifiChangeTask instead. A
	 * finished sync with no change just draws the data already in ION.
	 */
	private void createAdapter() {

		remoteAdapter = new RemoteAdapter(context);
		remoteGridView.setAdapter(remoteAdapter);
		System.out.println("ION.isSynandInited=="+ION.isSynandInited);
		if (ION.isSynandInited != Const.SYNANDINITED_FINISHED) {
			new GetGridDataTask(context).execute(null, null, null);
		} else if(ION.wifiHasChange){
			
			new CameraWifiChangeTask(IONActivity.this).execute(null, null, null);
		}
		

		remoteGridView.setOnScrollListener(this);
		remoteGridView.setOnItemClickListener(remoteGridViewOnItemClickListener);
	}

	/**
	 * Touch handler shared by the select-all and clear-all buttons of both tabs. It gives them a
	 * pressed look on ACTION_DOWN, and on ACTION_UP it restores the look and performs the action.
	 */
	class ButtonListener implements OnClickListener, OnTouchListener {
		@Override
		public void onClick(View v) {

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Any other view is ignored. Returning false in every case leaves the event to the
			// button's own handling.
			if (v.getId() == buttonClearAll.getId()
					|| v.getId() == buttonSelectAll.getId()
					|| v.getId() == buttonSelectCarAll.getId()
					|| v.getId() == buttonClearCarAll.getId()) {

				

				if (event.getAction() == MotionEvent.ACTION_UP) {
					((Button) v).setTextColor(Color.BLACK);
					((Button) v).setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.button_a));

					// Select All does nothing in browse mode. In mode 1 it counts images and
					// videos by MIME type and queues "folder/title" paths for saving, keyed in
					// selectPos by title alone. In mode 2 it queues delete paths. For example,
					// a.jpg, b.mp4 and c.jpg give imageSelect 2, videoSelect 1 and a count of 3.
					if (v.getId() == buttonSelectAll.getId()) {
						if (ION.model == 0) {
						} else {
							ION.imageSelect = 0;
							ION.videoSelect = 0;
							System.out.println("Select All");
							ION.deleteRemoteFileName.clear();

							for (int i = 0; i < ION.mData.size(); i++) {
								ION.mData.get(i).put("checked", true);
								if (ION.model == 1) {
									String temp = (String) ION.mData.get(i).get("title");
									String folderName = (String) ION.mData.get(i).get("folderName");
									
									String fileType = Utils.getMIMEType(temp);
									if (fileType.equals("image")) {
										ION.imageSelect++;
									} else if (fileType.equals("video")) {
										ION.videoSelect++;
									}

									ION.save2albums.add(folderName + "/" + temp);
									ION.selectPos.put(temp, i);
								} else if (ION.model == 2) {
									String folderName = (String) ION.mData.get(i).get("folderName");
									ION.deleteRemoteFileName.add(folderName + "/" + (String) ION.mData.get(i).get("title"));
								}
							}

							// The count becomes the whole list size, whatever was selected before.
							// The download-tracking list is cleared before redrawing, as every
							// grid redraw in this class does.
							ION.selectedCount = ION.mData.size();
							buttonSelect.setText("OK(" + ION.selectedCount
									+ ")");
							ION.gridViewDownData.clear();
							ION.gridViewDownDataStart = true;
							remoteAdapter.notifyDataSetChanged();

						}

					} else if (v.getId() == buttonClearAll.getId()) {
						// Clearing acts only when something is selected and a selection mode is
						// on. It unticks every row and empties all three selection collections.
						if (ION.selectedCount > 0 && ION.model != 0) {
							for (int i = 0; i < ION.mData.size(); i++) {
								ION.mData.get(i).put("checked", false);
							}

							ION.save2albums.clear();
							ION.selectPos.clear();
							ION.deleteRemoteFileName.clear();

							ION.selectedCount = 0;
							buttonSelect.setText("OK(" + ION.selectedCount
									+ ")");
							ION.gridViewDownData.clear();
							ION.gridViewDownDataStart = true;
							remoteAdapter.notifyDataSetChanged();
						}
					} else if (v.getId() == buttonSelectCarAll.getId()) {
						// Car-tab select all. It counts media types in every mode. In mode 1
						// save2albums receives bare titles. In mode 2 the delete list receives
						// "folder/title" paths.
						if (ION.model != 0) {
							ION.imageSelect = 0;
							ION.videoSelect = 0;
							System.out.println("Select All");
							ION.deleteCarFileName.clear();
							for (int i = 0; i < ION.carData.size(); i++) {
								ION.carData.get(i).put("checked", true);

								String temp = (String) ION.carData.get(i).get("title");
								String folderName = (String) ION.carData.get(i).get("folderName");

								String fileType = Utils.getMIMEType(temp);
								if (fileType.equals("image")) {
									ION.imageSelect++;
								} else if (fileType.equals("video")) {
									ION.videoSelect++;
								}

								if (ION.model == 1) {
									ION.save2albums.add(temp);
									ION.selectPos.put(temp, i);
								} else if (ION.model == 2) {
									ION.deleteCarFileName.add(folderName+ "/" +temp);
								}
							}

							ION.selectedCount = ION.carData.size();
							buttonCarSelect.setText("OK(" + ION.selectedCount
									+ ")");
							// The count is shown on the car select button, but the redraw follows
							// adapterType, so the grid adapter is refreshed instead when the grid
							// tab is showing.
							if (ION.adapterType == "car") {
								carAdapter.notifyDataSetChanged();
							} else if (ION.adapterType == "dv") {
								ION.gridViewDownData.clear();
								ION.gridViewDownDataStart = true;
								remoteAdapter.notifyDataSetChanged();
							}
						}
					} else if (v.getId() == buttonClearCarAll.getId()) {
						// Same guard as the grid clear. It also empties the car delete list and
						// resets the car button label to OK(0).
						if (ION.selectedCount > 0 && ION.model != 0) {
							for (int i = 0; i < ION.carData.size(); i++) {
								ION.carData.get(i).put("checked", false);
							}

							ION.save2albums.clear();
							ION.selectPos.clear();
							ION.deleteCarFileName.clear();

							ION.selectedCount = 0;
							buttonCarSelect.setText("OK(" + ION.selectedCount
									+ ")");
							if (ION.adapterType == "dv") {
								ION.gridViewDownData.clear();
								ION.gridViewDownDataStart = true;
								remoteAdapter.notifyDataSetChanged();
							} else if (ION.adapterType == "car") {
								carAdapter.notifyDataSetChanged();
							}
						}
					}
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((Button) v).setTextColor(Color.WHITE);
					((Button) v).setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.button_c));
				}
			}
			return false;
		}

	}

	/**
	 * Shows a spinner, does no background work, and then rebuilds the screen through refreshView
	 * in onPostExecute.
	 */
	public class InitScreenTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog pdialog;

		boolean taskStop = false;
		InitScreenTask task = this;

		@Override
		protected void onPreExecute() {

			pdialog = new ProgressDialog(context,
					ProgressDialog.STYLE_SPINNER);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Back pressed while the task runs cancels it, which triggers the onCancelled toast,
			// sets taskStop and closes the dialog. The listener returns true for every key, so no
			// key reaches the dialog's default handling while it is shown.
			pdialog.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						if (pdialog != null && pdialog.isShowing()) {
							if (task != null) {
								if (task.getStatus() == AsyncTask.Status.RUNNING) {
									task.cancel(true);
									taskStop = true;
									pdialog.dismiss();
								}
							}
						}

					}

					return true;
				}

			});
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onCancelled() {
			Log.e("onCancelled", "onCancelled");
			Toast.makeText(context, "you cancelled this", Toast.LENGTH_LONG)
					.show();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			IONActivity.this.refreshView();
			pdialog.dismiss();
		}
	}

	/**
	 * Handler used by tasks holding myHandler. Code 1 closes progress dialog 0. Every other code
	 * is read as a USB status report.
	 */
	public class MyHandler extends Handler {
		public MyHandler() {

		}

		public MyHandler(Looper L) {
			super(L);

		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				removeDialog(0);
			}else{
				Bundle bundle = msg.getData();
				// Only the exact value "1" counts as open. Any other string shows a centred
				// warning toast.
				if(!bundle.getString("usbOpen").equals("1")){
					Toast toast = Toast.makeText(
							getApplicationContext(),
							"usb not open",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0,
							0);
					toast.show();
				}
				
			}
		}
	}

	/**
	 * Creates every listener and both delete confirmation builders, and stores them in fields. It
	 * must run before any setOn... call that uses those fields. The listeners read ION's static
	 * state when clicked, not when built.
	 */
	private void initAttr() {
		// Opens the sort panel and hides the filter panel. Sort becomes unclickable and filter
		// clickable, so each panel button toggles the other. The list is re-sorted with the stored
		// ION.sortType: 0 by time, 1 by name, 2 by size.
		buttonSortClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("sort");

				((Button) v).setClickable(false);

				buttonFilter.setClickable(true);

				layout_secondary_menu_ion.setVisibility(View.VISIBLE);
				layout_menu_sort_ion.setVisibility(View.VISIBLE);
				layout_type_filter_ion.setVisibility(View.GONE);

				buttonSort
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.button_c));
				buttonSort.setTextColor(Color.WHITE);

				buttonFilter.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.button_a));
				buttonFilter.setTextColor(Color.BLACK);

				buttonSelect.setTextColor(Color.BLACK);

				// Runs the pending post-delete reset first, if a delete left deleteAction set, and
				// stops the transfer, so that re-sorting starts from the current file list.
				isSynandInitedFtp(2);
				IonUtil.sendStopDownCommend();
				
				if (ION.sortType == 0) {
					ION.sortByTime();
				} else if (ION.sortType == 1) {
					ION.sortByName();
				} else if (ION.sortType == 2) {
					ION.sortBySize();
				}
				ION.gridViewDownDataStart = true;
				ION.gridViewDownData.clear();
				ION.gridViewDownDataStart = true;
				remoteAdapter.notifyDataSetChanged();
			}
		};

		// Mirror of the sort button for the filter panel. It also re-applies the stored
		// filterType, so the list matches the highlighted filter button.
		buttonFilterClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Records that the filter panel, not the sort panel, was opened last, for code
				// that reads these flags.
				ION.sortClick = false;
				ION.filterClick = true;
				
				((Button) v).setClickable(false);

				buttonSort.setClickable(true);
				layout_menu_sort_ion.setVisibility(View.GONE);
				layout_type_filter_ion.setVisibility(View.VISIBLE);

				layout_secondary_menu_ion.setVisibility(View.VISIBLE);

				buttonFilter
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.button_c));
				buttonFilter.setTextColor(Color.WHITE);

				buttonSort.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_a));
				buttonSort.setTextColor(Color.BLACK);
				buttonSelect.setTextColor(Color.BLACK);

				isSynandInitedFtp(2);
				IonUtil.sendStopDownCommend();
				// 3视频4图片5所有
				if (ION.filterType == 3) {
					ION.filterByVideo();
				} else if (ION.filterType == 4) {
					ION.filterByImage();
				} else if (ION.filterType == 5) {
					ION.filterAll();
				}
				ION.gridViewDownDataStart = true;
				ION.gridViewDownData.clear();
				remoteAdapter.notifyDataSetChanged();

			}
		};
		// Select button logic. From browse mode it opens the popup with save and delete actions.
		// In mode 1 it opens the album choice when files are selected. In mode 2 it opens the
		// delete confirmation. With nothing selected, either mode returns the toolbar to browse
		// mode 0.
		buttonSelectClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				ION.sortClick = false;
				ION.filterClick = true;
				
				buttonFilter.setClickable(true);
				buttonSort.setClickable(true);
				layout_secondary_menu_ion.setVisibility(View.GONE);

				if (ION.model == 0) {
					// buttonSelectCommomModel also resets the selection count to 0 before the
					// popup appears.
					buttonSelectCommomModel();

					actionBar = new QuickActionBar(v);

					actionBar.addActionItem(action_save2album);
					actionBar.addActionItem(action_delete);

					actionBar.show();
				} else if (ION.model == 1) {
					System.out.println("ION.DOWN_MODEL");
					if (ION.selectedCount > 0) {
						buttonSelect.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_c));
						buttonSelect.setTextColor(Color.WHITE);

						buttonSort.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonSort.setTextColor(Color.BLACK);

						buttonFilter.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonFilter.setTextColor(Color.BLACK);
						buttonSelectAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonClearAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));

						// Row 0 leads to picking an existing album and row 1 to creating one.
						// listener1 handles both by row index.
						String[] menu = { "Select Album", "New Album" };

						new AlertDialog.Builder(IONActivity.this)

								.setTitle("Select an action")
								.setItems(menu, listener1)
								.setPositiveButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();

					} else {

						buttonSelect.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonSelect.setTextColor(Color.BLACK);

						buttonSort.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonSort.setTextColor(Color.BLACK);

						buttonFilter.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonFilter.setTextColor(Color.BLACK);
						buttonSelectAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonClearAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));

						buttonSelectAll.setVisibility(View.GONE);
						buttonClearAll.setVisibility(View.GONE);
						buttonSort.setVisibility(View.VISIBLE);
						buttonFilter.setVisibility(View.VISIBLE);

						buttonSelect.setText("Select");

						// Leaving selection mode with nothing selected restores the sort and
						// filter buttons and the Select label.
						ION.model = 0;
					}
				} else if (ION.model == 2) {
					System.out.println("ION.DELETE_MODEL");
					if (ION.selectedCount > 0) {
						buttonSelect.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_c));
						buttonSelect.setTextColor(Color.WHITE);

						buttonSort.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonSort.setTextColor(Color.BLACK);

						buttonFilter.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonFilter.setTextColor(Color.BLACK);
						buttonSelectAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonClearAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						deleteFtpFileDialog.show();
					} else {
						buttonSelect.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonSelect.setTextColor(Color.BLACK);

						buttonSort.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonSort.setTextColor(Color.BLACK);

						buttonFilter.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonFilter.setTextColor(Color.BLACK);
						buttonSelectAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonClearAll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));

						buttonSelectAll.setVisibility(View.GONE);
						buttonClearAll.setVisibility(View.GONE);
						buttonSort.setVisibility(View.VISIBLE);
						buttonFilter.setVisibility(View.VISIBLE);
						buttonSelect.setText("Select");
						ION.model = 0;
					}
				}
			}
		};

		// Grid delete confirmation. OK stops the transfer, deletes the queued remote files and
		// resyncs. It then sets deleteAction and calls isSynandInitedFtp(2) at once, so the list
		// is reset to the unfiltered view.
		deleteFtpFileDialog = new AlertDialog.Builder(IONActivity.this)
				.setIcon(R.drawable.icon_error)
				.setMessage("Are you sure you want to delete ?")
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									IonUtil.sendStopDownCommend();
									ION.deleteRemoteFile();
									new IonUtil();
									IonUtil.getSyncCamera();
									ION.deleteAction = true;
									isSynandInitedFtp(2);
								} catch (Exception e) {
									e.printStackTrace();
									Toast toast = Toast.makeText(
											getApplicationContext(),
											"delete remote file fail",
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} finally {
									ION.model = 0;
									ION.selectedCount = 0;
									ION.deleteRemoteFileName.clear();

									ION.gridViewDownDataStart = true;
									ION.gridViewDownData.clear();
									remoteAdapter.notifyDataSetChanged();

									buttonSelect.setText("Select");
									buttonSelect.setBackgroundDrawable(getResources()
													.getDrawable(R.drawable.button_a));
									buttonSelect.setTextColor(Color.BLACK);
									buttonClearAll.setVisibility(View.GONE);
									buttonSelectAll.setVisibility(View.GONE);
									buttonFilter.setVisibility(View.VISIBLE);
									buttonSort.setVisibility(View.VISIBLE);

									btn_all_type_filter_ion
											.setBackgroundDrawable(getResources().getDrawable(
															R.drawable.filterbutton_1b));
									btn_all_type_filter_ion
											.setTextColor(Color.WHITE);
									btn_photo_type_filter_ion
											.setBackgroundDrawable(getResources().getDrawable(
															R.drawable.filterbutton_2a));
									btn_photo_type_filter_ion
											.setTextColor(Color.BLACK);
									btn_video_type_filter_ion
											.setBackgroundDrawable(getResources().getDrawable(
															R.drawable.filterbutton_3a));
									btn_video_type_filter_ion
											.setTextColor(Color.BLACK);
								}
							}
						});
		
		
		// Car delete confirmation. deleteCarFile returns an array read by position. Element 0 is
		// success, element 1 says locked files remained, element 2 is the locked count and element
		// 3 the count shown as deleted. For example, {true, true, 2, 5} shows "Successfully
		// deleted 5 file(s). 2 locked file(s) could not be deleted."
		deleteCarFtpFileDialog = new AlertDialog.Builder(IONActivity.this)
			.setIcon(R.drawable.icon_error)
			.setMessage("Are you sure you want to delete ?")
			.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							try {

								IonUtil.sendStopDownCommend();
								Object[] value = ION.deleteCarFile();
								
								Toast toast = null;
								// A non-Boolean element 0 or 1, or a non-Integer count, throws
								// ClassCastException. The catch below reports that as a generic
								// failure toast.
								if((Boolean) value[0]) {
									if ((Boolean) value[1]) {
										toast = Toast
												.makeText(
														getApplicationContext(),
														"Successfully deleted "+((Integer) value[3])+" file(s). "+ ((Integer) value[2]) + " locked file(s) could not be deleted.",
														Toast.LENGTH_LONG);
										
									} else {
										toast = Toast
												.makeText(
														getApplicationContext(),
														"Successfully deleted "+((Integer) value[3])+" file(s)",
														Toast.LENGTH_LONG);
									}

								} else {
									toast = Toast
											.makeText(
													getApplicationContext(),
													"failed deleted "+((Integer) value[3])+" file(s)",
													Toast.LENGTH_LONG);
								}

								if(toast != null) {
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								
								new IonUtil();
								IonUtil.getSyncCamera();

								// Sets the one-shot flag and consumes it at once through
								// isSynandInitedFtp(1), which re-filters the car list and redraws
								// it.
								ION.deleteCarAction = true;
								isSynandInitedFtp(1);
							} catch (Exception e) {
								e.printStackTrace();
								Toast toast = Toast.makeText(
										getApplicationContext(),
										"delete remote file fail",
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} finally {

								// Unlike the grid dialog, this cleanup leaves ION.selectedCount as
								// it is, and restores the spinner and protected button.
								ION.model = 0;
								ION.deleteCarFileName.clear();

								carAdapter.notifyDataSetChanged();

								buttonCarSelect.setText("Select");
								buttonCarSelect
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.button_a));
								buttonCarSelect.setTextColor(Color.BLACK);
								buttonClearCarAll.setVisibility(View.GONE);
								btnProtected.setVisibility(View.VISIBLE);
								buttonSelectCarAll.setVisibility(View.GONE);
								spinner.setVisibility(View.VISIBLE);
							}
						}
					});
		
		// Click version of Select All, attached on both layouts. It differs from the touch version
		// in keying selectPos by the full "folder/title" path in mode 1.
		buttonSelectAllClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				ION.imageSelect = 0;
				ION.videoSelect = 0;

				System.out.println("Select All");
				ION.deleteRemoteFileName.clear();

				for (int i = 0; i < ION.mData.size(); i++) {
					ION.mData.get(i).put("checked", true);
					if (ION.model == 1) {
						String temp = (String) ION.mData.get(i).get("title");
						String folderName = (String) ION.mData.get(i).get("folderName");
						
						String fileType = Utils.getMIMEType(temp);
						if (fileType.equals("image")) {
							ION.imageSelect++;
						} else if (fileType.equals("video")) {
							ION.videoSelect++;
						}

						ION.save2albums.add(folderName + "/" + temp);
						ION.selectPos.put(folderName + "/" + temp, i);
					} else if (ION.model == 2) {
						String folderName = (String) ION.mData.get(i).get("folderName");
						ION.deleteRemoteFileName.add(folderName + "/" + (String) ION.mData.get(i).get("title"));
					}
				}

				ION.selectedCount = ION.mData.size();
				buttonSelect.setText("OK(" + ION.selectedCount + ")");
				ION.gridViewDownData.clear();
				ION.gridViewDownDataStart = true;
				remoteAdapter.notifyDataSetChanged();
			}
		};

		// Unticks every grid row and empties save2albums, selectPos and the delete list. The label
		// then reads OK(0).
		buttonClearAllClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("Clear All");
				for (int i = 0; i < ION.mData.size(); i++) {
					ION.mData.get(i).put("checked", false);
				}

				ION.save2albums.clear();
				ION.selectPos.clear();
				ION.deleteRemoteFileName.clear();

				ION.selectedCount = 0;
				buttonSelect.setText("OK(" + ION.selectedCount + ")");
				ION.gridViewDownData.clear();
				ION.gridViewDownDataStart = true;
				remoteAdapter.notifyDataSetChanged();
			}
		};

		// Shows every file type. The "all" button is highlighted and the other two dimmed, then
		// the pending delete reset and the transfer stop run before the filter is applied.
		buttonFilterAllClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("filter all");
				
				btn_all_type_filter_ion.setBackgroundDrawable(getResources().getDrawable(R.drawable.filterbutton_1b));
				btn_all_type_filter_ion.setTextColor(Color.WHITE);
				btn_photo_type_filter_ion.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.filterbutton_2a));
				btn_photo_type_filter_ion.setTextColor(Color.BLACK);
				btn_video_type_filter_ion.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.filterbutton_3a));
				btn_video_type_filter_ion.setTextColor(Color.BLACK);
				
				ION.filterType = 5;
				
				isSynandInitedFtp(2);
				IonUtil.sendStopDownCommend();
				
				ION.filterAll();
				
				ION.gridViewDownData.clear();
				ION.gridViewDownDataStart = true;
				remoteAdapter.notifyDataSetChanged();
			}
		};

		// Sorting by time also highlights its button and records sortType 0, which later sort,
		// order and panel clicks read. Unlike the filter buttons, it does not stop the transfer
		// first.
		buttonSortByTimeClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("Sort by time");
				
				buttonSortByTime.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.filterbutton_1b));
				buttonSortByTime.setTextColor(Color.WHITE);
				
				buttonSortByName.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.filterbutton_2a));
				buttonSortByName.setTextColor(Color.BLACK);
				
				buttonSortBySize.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.filterbutton_3a));
				buttonSortBySize.setTextColor(Color.BLACK);
				
				ION.sortType = 0;
				ION.sortByTime();
				ION.gridViewDownData.clear();
				ION.gridViewDownDataStart = true;
				remoteAdapter.notifyDataSetChanged();
			}
		};

		// Image-only filter. filterType 4 is stored before filterByImage, so a later filter-panel
		// click re-applies the same choice.
		buttonFilterByPhotoClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("filter by photo");
				
				btn_all_type_filter_ion.setBackgroundDrawable(getResources().getDrawable(R.drawable.filterbutton_1a));
				btn_all_type_filter_ion.setTextColor(Color.BLACK);
				btn_photo_type_filter_ion.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.filterbutton_2b));
				btn_photo_type_filter_ion.setTextColor(Color.WHITE);
				btn_video_type_filter_ion.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.filterbutton_3a));
				btn_video_type_filter_ion.setTextColor(Color.BLACK);
				
				IonUtil.sendStopDownCommend();
				isSynandInitedFtp(2);
				ION.filterType = 4;
				ION.filterByImage();
				
				ION.gridViewDownData.clear();
				ION.gridViewDownDataStart = true;
				remoteAdapter.notifyDataSetChanged();
			}
		};

		// Video-only filter. The stored filterType 3 is what handler case 16 checks to
		// un-highlight this button when it resets to "all".
		buttonFilterByVideoClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("Sort by Video");
				
				btn_all_type_filter_ion.setBackgroundDrawable(getResources().getDrawable(R.drawable.filterbutton_1a));
				btn_all_type_filter_ion.setTextColor(Color.BLACK);
				btn_photo_type_filter_ion.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.filterbutton_2a));
				btn_photo_type_filter_ion.setTextColor(Color.BLACK);
				btn_video_type_filter_ion.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.filterbutton_3b));
				btn_video_type_filter_ion.setTextColor(Color.WHITE);

				IonUtil.sendStopDownCommend();
				isSynandInitedFtp(2);
				
				ION.filterType = 3;
				ION.filterByVideo();
				
				ION.gridViewDownData.clear();
				ION.gridViewDownDataStart = true;
				remoteAdapter.notifyDataSetChanged();
			}
		};

		// Name sort, recorded as sortType 1. The time and size buttons return to their plain
		// drawables.
		buttonSortByNameClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("Sort by name");
				buttonSortByTime.setBackgroundDrawable(getResources().getDrawable(R.drawable.filterbutton_1a));
				buttonSortByTime.setTextColor(Color.BLACK);
				
				buttonSortByName.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.filterbutton_2b));
				buttonSortByName.setTextColor(Color.WHITE);
				
				buttonSortBySize.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.filterbutton_3a));
				buttonSortBySize.setTextColor(Color.BLACK);
				
				ION.sortType = 1;
				ION.sortByName();
				ION.gridViewDownData.clear();
				ION.gridViewDownDataStart = true;
				remoteAdapter.notifyDataSetChanged();
			}
		};

		// Size sort, recorded as sortType 2.
		buttonSortBySizeClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("Sort by size");
				buttonSortByTime.setBackgroundDrawable(getResources().getDrawable(R.drawable.filterbutton_1a));
				buttonSortByTime.setTextColor(Color.BLACK);
				
				buttonSortByName.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.filterbutton_2a));
				buttonSortByName.setTextColor(Color.BLACK);
				
				buttonSortBySize.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.filterbutton_3b));
				buttonSortBySize.setTextColor(Color.WHITE);
				
				ION.sortType = 2;
				ION.sortBySize();
				ION.gridViewDownData.clear();
				ION.gridViewDownDataStart = true;
				remoteAdapter.notifyDataSetChanged();
			}
		};

		// ION.order 0 means descending and 1 means ascending. The current sort is re-run so the
		// new direction takes effect at once. An unknown sortType leaves the order unchanged.
		buttonDescendingOrderSortClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("Descending Order");
				buttonDescendingOrderSort.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.filterbutton_downb));
				buttonAscendingOrderSort.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.filterbutton_upa));
				
				ION.order = 0;
				
				if(ION.sortType==0)
					ION.sortByTime();
				else if(ION.sortType==1)
					ION.sortByName();
				else if(ION.sortType==2)
					ION.sortBySize();
				ION.gridViewDownData.clear();
				ION.gridViewDownDataStart = true;
				remoteAdapter.notifyDataSetChanged();
			}
		};

		buttonAscendingOrderSortClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("Ascending Order");
				buttonDescendingOrderSort.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.filterbutton_downa));
				buttonAscendingOrderSort.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.filterbutton_upb));
				
				ION.order = 1;
				
				if(ION.sortType==0)
					ION.sortByTime();
				else if(ION.sortType==1)
					ION.sortByName();
				else if(ION.sortType==2)
					ION.sortBySize();
				ION.gridViewDownData.clear();
				ION.gridViewDownDataStart = true;
				remoteAdapter.notifyDataSetChanged();
			}
		};
		
		// Album choice for the grid tab. Row 0 lists existing album folders, and picking one goes
		// to albumItemsOnClickListener. Row 1 opens a New Album form. A NullPointerException
		// anywhere in here is only printed.
		listener1 = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (which == 0) {
						albumFile = new File("/mnt/sdcard/iON/Album");
						// setAlbumItems refreshes the listing before it is read. Directory names
						// fill the menu from index 0 in listing order, and the menu array is sized
						// to the whole listing.
						Album.setAlbumItems();
						File[] albums = Album.getAlbumItems();
						int cout = albums.length;
						
						String[] menu = new String[cout];

						cout=0;
						for (File file : albums) {
							if (file.isDirectory()) {
								menu[cout] = file.getName();
								++cout;
							}
						}

						new AlertDialog.Builder(context)
								.setTitle("Select Album")
								.setItems(menu, albumItemsOnClickListener)
								.setPositiveButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();

					} else if (which == 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle("New Album");

						LayoutInflater layoutInflaterAndroid = getLayoutInflater();
						LinearLayout settingForm = (LinearLayout) layoutInflaterAndroid
								.inflate(R.layout.album_create, null);

						albumName = (EditText) settingForm
								.findViewById(R.id.album_name);

						// Keeps the album name within the allowed characters and at most 30
						// characters. setText inside the watcher fires it again. The recursion
						// ends because filtered text passes the filter unchanged and trimmed text
						// is no longer too long.
						albumName.addTextChangedListener(new TextWatcher() {
							private CharSequence temp;// 监听到的文本
							private int changeStart;
							private int selectionStart;
							private int selectionEnd;

							public String stringFilter(String str)
							throws PatternSyntaxException {
								// Every match of this pattern is removed. The result then loses
								// one leading space, and double spaces collapse to single ones.
								String regEx = "[^A-Za-z0-9_!@#$%&()+,. [-]]";

								Pattern p = Pattern.compile(regEx);
								Matcher m = p.matcher(str);
								String s = m.replaceAll("");
								if (s.startsWith(" ")) {
									s = s.replaceFirst(" ", "");
								}
								if (s.endsWith(" ")) {
									s = s.substring(0, s.length());
								}
								return s.indexOf("  ") != -1 ? s.replaceAll("  ",
										" ") : s;
							}

							@Override
							public void onTextChanged(
									CharSequence s,
									int start,
									int before,
									int count) {
								temp = s;

								String editable = albumName.getText().toString();
								String str = stringFilter(editable.toString());
								if (!editable.equals(str)) {
									albumName.setText(str);

									// After replacing the text, the cursor moves back to
									// changeStart, which beforeTextChanged recorded as where the
									// edit began.
									albumName.setSelection(changeStart);
								}

							}

							@Override
							public void beforeTextChanged(
									CharSequence s,
									int start,
									int count,
									int after) {
								// A non-zero start is the edit position. At start 0, changeStart
								// is updated only when the cursor also sits at 0; otherwise it
								// keeps its previous value.
								if (start > 0) {
									changeStart = start;
								} else {
									selectionStart = albumName
											.getSelectionStart();
									if (selectionStart == start) {
										changeStart = start;
									}
								}
							}

							@Override
							public void afterTextChanged(Editable s) {
								selectionStart = albumName.getSelectionStart();
								System.out.println("selectionStart==="+ selectionStart);
								selectionEnd = albumName.getSelectionEnd();
								System.out.println("selectionEnd===" + selectionEnd);
								// 名称最长 30 个字符
								if (temp.length() > 30) {
									if (selectionStart > 0) {
										s.delete(selectionStart - 1, selectionEnd);
									} else {
										s.delete(30, s.length());
									}
									int tempSelection = selectionStart;
									albumName.setText(s);
									albumName.setSelection(tempSelection);
								}
							}
						});

						builder.setView(settingForm);
						builder.setPositiveButton("Create",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Saved so refreshHandler cases 10, 11 and 15 can close
										// this dialog through closeDialog() once the album task is
										// done.
										closeDialog = dialog;
										
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(albumName.getWindowToken(), 0);
										String name = albumName.getText().toString().trim();
										
										// 让对话框在点击后保持显示
										try {
											// Dialog.dismiss checks the private mShowing field.
											// Setting it to false turns the dismiss that follows a
											// button press into a no-op, so the form stays open
											// until closeDialog() restores the field.
											Field field = dialog.getClass().getSuperclass()
													.getDeclaredField("mShowing");
											field.setAccessible(true);
											field.set(dialog, false);
										} catch (Exception e) {
											e.printStackTrace();
										}

										// An empty trimmed name only shows a toast, and the form
										// stays open for another try. listener2's version passes
										// "car" as the second task argument, while this one passes
										// null.
										if (!name.equals("")) {
											// 创建相册
											new CreateAlbumTask(context)
													.execute(name,
															null, null);
										} else {
											Toast toast = Toast.makeText(context,
															IonContext.album_name_empty,
															Toast.LENGTH_LONG);
											toast.setGravity(Gravity.BOTTOM, 0,
													0);
											toast.show();
										}

									}
								});
						builder.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(
											DialogInterface dialog,
											int which){
										// Setting mShowing back to true lets the automatic dismiss
										// after Cancel really close the form.
										try {
											Field field = dialog.getClass().getSuperclass()
													.getDeclaredField("mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
						AlertDialog alertDialog = builder.create();

						Window window = alertDialog.getWindow();
						WindowManager.LayoutParams lp = window.getAttributes();
						// The form window is drawn at 90% opacity.
						lp.alpha = 0.90f;
						window.setAttributes(lp);

						alertDialog.show();

					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		};

		// Car-tab copy of listener1, used by the car select button. The only difference is that a
		// new album is created with "car" as the second argument to CreateAlbumTask.
		listener2 = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (which == 0) {
						albumFile = new File("/mnt/sdcard/iON/Album");

						Album.setAlbumItems();
						File[] albums = Album.getAlbumItems();
						int cout = albums.length;
						String[] menu = new String[cout];

						cout=0;
						for (File file : albums) {
							if (file.isDirectory()) {
								// Same fill rule as listener1: directory names go to successive
								// indexes from 0.
								menu[cout++] = file.getName();
							}
						}

						new AlertDialog.Builder(context)
								.setTitle("Select Album")
								.setItems(menu, albumItemsOnClickListener)
								.setPositiveButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										}).show();

					} else if (which == 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("New Album");

						LayoutInflater layoutInflaterAndroid = getLayoutInflater();
						LinearLayout settingForm = (LinearLayout) layoutInflaterAndroid
								.inflate(R.layout.album_create, null);

						albumName = (EditText) settingForm
								.findViewById(R.id.album_name);

						albumName.addTextChangedListener(new TextWatcher() {
							private CharSequence temp;// 监听到的文本
							private int changeStart;
							private int selectionStart;
							private int selectionEnd;

							public String stringFilter(String str)throws PatternSyntaxException {
								String regEx = "[^A-Za-z0-9_!@#$%&()+,. [-]]";

								Pattern p = Pattern.compile(regEx);
								Matcher m = p.matcher(str);
								String s = m.replaceAll("");
								if (s.startsWith(" ")) {
									s = s.replaceFirst(" ", "");
								}
								if (s.endsWith(" ")) {
									s = s.substring(0, s.length());
								}
								return s.indexOf("  ") != -1 ? s.replaceAll("  ",
										" ") : s;
							}

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
								temp = s;

								String editable = albumName.getText().toString();
								String str = stringFilter(editable.toString());
								if (!editable.equals(str)) {
									albumName.setText(str);

									albumName.setSelection(changeStart);
								}

							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
								
								if (start > 0) {
									changeStart = start;
								} else {
									selectionStart = albumName
											.getSelectionStart();
									if (selectionStart == start) {
										changeStart = start;
									}
								}

							}

							@Override
							public void afterTextChanged(Editable s) {

								selectionStart = albumName.getSelectionStart();
								System.out.println("selectionStart==="
										+ selectionStart);
								selectionEnd = albumName.getSelectionEnd();
								System.out.println("selectionEnd==="
										+ selectionEnd);

								if (temp.length() > 30) {
									if (selectionStart > 0) {
										s.delete(selectionStart - 1, selectionEnd);
									} else {
										s.delete(30, s.length());
									}
									int tempSelection = selectionStart;
									albumName.setText(s);
									albumName.setSelection(tempSelection);
								}
							}
						});

						builder.setView(settingForm);
						builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										closeDialog = dialog;
										
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									    imm.hideSoftInputFromWindow(albumName.getWindowToken(), 0);
										String name = albumName.getText()
												.toString().trim();
										try {
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField("mShowing");
											field.setAccessible(true);
											field.set(dialog, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (!name.equals("")) {
											// 创建相册
											new CreateAlbumTask(context).execute(name, "car", null);
										} else {
											Toast toast = Toast.makeText(context, IonContext.album_name_empty,
															Toast.LENGTH_LONG);
											toast.setGravity(Gravity.BOTTOM, 0,0);
											toast.show();
										}
									}
								});
						builder.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										try {
											Field field = dialog.getClass().getSuperclass()
													.getDeclaredField("mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
						AlertDialog alertDialog = builder.create();

						Window window = alertDialog.getWindow();
						WindowManager.LayoutParams lp = window.getAttributes();
						lp.alpha = 0.90f;
						window.setAttributes(lp);

						alertDialog.show();

					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		};

		// Handles the choice of an existing album. It unticks the rows of the visible tab,
		// restores the grid toolbar, and adds a progress bar on the dashboard when one is
		// registered. It then starts DownloadFileTask with the chosen album's path. The album is
		// looked up again by index in Album.getAlbumItems().
		albumItemsOnClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				if(ION.adapterType == "car") {
					for (int i = 0; i < ION.carData.size(); i++) {
						ION.carData.get(i).put("checked", false);
					}
				} else {
					for (int i = 0; i < ION.mData.size(); i++) {
						ION.mData.get(i).put("checked", false);
					}
				}
				
				
				buttonSelect.setText("Select");
				ION.model = 0;
				buttonSelect.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_a));
				buttonSelect.setTextColor(Color.BLACK);

				buttonSort.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_a));
				buttonSort.setTextColor(Color.BLACK);

				buttonFilter.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_a));
				buttonFilter.setTextColor(Color.BLACK);
				buttonSelectAll.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.button_a));
				buttonClearAll.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.button_a));

				buttonSelectAll.setVisibility(View.GONE);
				buttonClearAll.setVisibility(View.GONE);
				buttonSort.setVisibility(View.VISIBLE);
				buttonFilter.setVisibility(View.VISIBLE);

				// The grid adapter is created here if no earlier step made one. Otherwise the
				// existing one is redrawn.
				if (remoteAdapter == null) {
					remoteAdapter = new RemoteAdapter(context);
					remoteGridView.setAdapter(remoteAdapter);
				} else {
					remoteAdapter.notifyDataSetChanged();
				}

				// Reports the selection count as the number of files to download. The count itself
				// is not reset here.
				Toast toast = Toast.makeText(
						getApplicationContext(),
						ION.selectedCount + " files will be downloaded",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				ActivityManager.getScreenManager();
				Activity acitivity = ActivityManager.getActivity("DashboardActivity");
				if (acitivity != null) {

					// Any bars already on the dashboard are cleared before the new one is added.
					// The new bar sits at index progressBarCount and carries the video and image
					// counts and the album name.
					if(Dashboard.downFlag || Dashboard.progressBarCount > 0) {
						((DashboardActivity) acitivity).clearProgressBar();
					}
					((DashboardActivity) acitivity).addProgressBar(
							Dashboard.progressBarCount,
							ION.videoSelect, ION.imageSelect,
							Album.getAlbumItems()[which].getName(), null, 0);
					
				}
				// The counter and downFlag rise even when no dashboard is registered, so the next
				// download clears bars first.
				Dashboard.progressBarCount++;
				Dashboard.downFlag = true;
				new DownloadFileTask().execute(Album.getAlbumItems()[which].getPath(), null, null);

				// Resets whichever tab's select button is active and brings back its normal
				// controls, along with ION.model 0.
				if(ION.adapterType == "car") {
					buttonCarSelect.setText("Select");
					ION.model = 0;
					buttonCarSelect.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_a));
					buttonCarSelect.setTextColor(Color.BLACK);
					
					buttonCarSelect.setTextColor(Color.BLACK);
					buttonClearCarAll.setVisibility(View.GONE);
					buttonSelectCarAll.setVisibility(View.GONE);
					btnProtected.setVisibility(View.VISIBLE);
					spinner.setVisibility(View.VISIBLE);
				} else if(ION.adapterType == "dv") {
					buttonSelect.setText("Select");

					ION.model = 0;
					buttonSelect.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_a));
					buttonSelect.setTextColor(Color.BLACK);
					buttonSelect.setTextColor(Color.BLACK);
					buttonClearAll.setVisibility(View.GONE);
					buttonSelectAll.setVisibility(View.GONE);
					buttonFilter.setVisibility(View.VISIBLE);
					buttonSort.setVisibility(View.VISIBLE);
				}
			}
		};

		// In browse mode, a grid tap opens the gallery at that position. The gallery opens only
		// once the preview bitmap for "folder/title" has loaded; otherwise the tap is ignored. In
		// selection modes the tap goes to RemoteAdapter.changeState for that row, after the label
		// is refreshed.
		remoteGridViewOnItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (ION.model == 0) {
					HashMap<String, Object> data = ION.mData.get(position);
					String fileName = (String) data.get("title");
					String folderName = (String) data.get("folderName");
					Bitmap bitmap = ION.bitmaps.get(folderName + "/" + fileName);
					// 预览图未加载时不打开
					if (bitmap == null) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(IONActivity.this, IONGalleryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putString("path", "/mnt/sdcard/iON/ftptmp/file");
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
					// ionJump records that this screen opened the gallery, for code that reads the
					// flag on return.
					ION.ionJump = true;
				}
				if (ION.model == 1 || ION.model == 2) {
					buttonSelect.setText("OK(" + ION.selectedCount + ")");
					((RemoteAdapter) remoteAdapter).changeState(position);
				}
			}
		};

		// In browse mode, a long press on a grid item whose preview is not the error bitmap keeps
		// the item's file and offers Share, Detail and Delete. The bitmap is looked up by title
		// alone. Returning false leaves the event unconsumed.
		remoteGridViewOnItemLongClickListener = new GridView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (ION.bitmaps.get((String) ION.mData.get(position).get("title")) != MyBitmap.previewErrorBitmap) {
					if (ION.model == 0) {
						currentFile = (File) ION.mData.get(position).get("file");
						String[] menu = { "Share", "Detail", "Delete" };
						new AlertDialog.Builder(IONActivity.this)
								.setTitle("Select an action")
								.setItems(menu, actionAlertDialogItemsClickListener)
								.setPositiveButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				}
				return false;
			}
		};

		// Row 0 shares currentFile through a chooser with an image MIME type. Row 1 opens
		// AlbumCreateActivity.
		actionAlertDialogItemsClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(currentFile));
					share.setType("image/*");
					startActivity(Intent.createChooser(share, "Share picture via"));
				} else if (which == 1) {
					Intent intent = new Intent();
					intent.setClass(IONActivity.this, AlbumCreateActivity.class);
					startActivity(intent);
				}
			}
		};

		// Car-list tap. In browse mode it opens the gallery on the car file cache without waiting
		// for a preview. In either selection mode it refreshes the car label and calls
		// carAdapter.changeState.
		listViewOnItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (ION.model == 0) {
					Intent intent = new Intent();
					intent.setClass(IONActivity.this, IONGalleryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					System.out.println("position121212========" + position);
					System.out.println("/mnt/sdcard/iON/ftptmp/carfile/" + ION.carData.get(position).get("folderName"));
					bundle.putString("path", "/mnt/sdcard/iON/ftptmp/carfile");
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
					ION.ionJump = true;
				}
				if (ION.model == 1 || ION.model == 2) {
					if (ION.model == 2) {
						buttonCarSelect.setText("OK(" + ION.selectedCount + ")");
						carAdapter.changeState(position);
					} else {
						buttonCarSelect.setText("OK(" + ION.selectedCount + ")");
						carAdapter.changeState(position);
					}
				}
			}
		};

		// Car-tab select button. It follows the same three-mode logic as the grid button, but
		// restyles the grid or car controls according to the visible tab, and it routes the album
		// choice to listener2 and the delete confirmation to the car dialog.
		buttonCarSelectClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_secondary_menu_ion.setVisibility(View.GONE);

				if (ION.model == 0) {
					// Unlike the grid version, this sets the car select button to its pressed look
					// and resets the count before the popup opens.
					buttonCarSelectCommomModel();

					actionBarCar = new QuickActionBar(v);
					actionBarCar.addActionItem(action_saveCar2album);
					actionBarCar.addActionItem(action_deleteCar);
					actionBarCar.show();
				} else if (ION.model == 1) {
					System.out.println("CAR.DOWN_MODEL");
					if (ION.selectedCount > 0) {
						buttonCarSelect.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_c));
						buttonCarSelect.setTextColor(Color.WHITE);
						if (ION.adapterType == "dv") {
							buttonSort.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonSort.setTextColor(Color.BLACK);
							buttonFilter.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonFilter.setTextColor(Color.BLACK);
							buttonSelectAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonClearAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
						} else if (ION.adapterType == "car") {
							buttonSelectCarAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonClearCarAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
						}

						String[] menu = { "Select Album", "New Album" };

						new AlertDialog.Builder(IONActivity.this)
								.setTitle("Select an action")
								.setItems(menu, listener2)
								.setPositiveButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					} else {
						buttonCarSelect.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonCarSelect.setTextColor(Color.BLACK);
						if (ION.adapterType == "dv") {
							buttonSort.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonSort.setTextColor(Color.BLACK);
							buttonFilter.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonFilter.setTextColor(Color.BLACK);
							buttonSort.setVisibility(View.VISIBLE);
							buttonFilter.setVisibility(View.VISIBLE);
							buttonSelectAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonClearAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonSelectAll.setVisibility(View.GONE);
							buttonClearAll.setVisibility(View.GONE);
						} else if (ION.adapterType == "car") {
							spinner.setVisibility(View.VISIBLE);
							btnProtected.setVisibility(View.VISIBLE);
							buttonSelectCarAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonClearCarAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonSelectCarAll.setVisibility(View.GONE);
							buttonClearCarAll.setVisibility(View.GONE);
						}
						buttonCarSelect.setText("Select");
						ION.model = 0;
					}
				} else if (ION.model == 2) {
					System.out.println("ION.DELETE_MODEL");
					if (ION.selectedCount > 0) {
						buttonCarSelect.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_c));
						buttonCarSelect.setTextColor(Color.WHITE);
						if (ION.adapterType == "dv") {
							buttonSort.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonSort.setTextColor(Color.BLACK);
							buttonFilter.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonFilter.setTextColor(Color.BLACK);
							buttonSelectAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonClearAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
						} else if (ION.adapterType == "car") {
							// In delete mode with a selection, the car controls are hidden while
							// the confirmation is open. Its finally block shows them again.
							spinner.setVisibility(View.GONE);
							btnProtected.setVisibility(View.GONE);
							buttonSelectCarAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonClearCarAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
						}
						deleteCarFtpFileDialog.show();
					} else {
						buttonCarSelect.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_a));
						buttonCarSelect.setTextColor(Color.BLACK);
						if (ION.adapterType == "dv") {
							buttonSort.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonSort.setTextColor(Color.BLACK);
							buttonFilter.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonFilter.setTextColor(Color.BLACK);
							buttonSort.setVisibility(View.VISIBLE);
							buttonFilter.setVisibility(View.VISIBLE);
							buttonSelectAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonClearAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonSelectAll.setVisibility(View.GONE);
							buttonClearAll.setVisibility(View.GONE);
						} else if (ION.adapterType == "car") {
							spinner.setVisibility(View.VISIBLE);
							btnProtected.setVisibility(View.VISIBLE);
							buttonSelectCarAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonClearCarAll.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.button_a));
							buttonSelectCarAll.setVisibility(View.GONE);
							buttonClearCarAll.setVisibility(View.GONE);
						}
						buttonCarSelect.setText("Select");
						ION.model = 0;
					}
				}
			}
		};

		// Car select-all as a click listener. Unlike ButtonListener's car branch, it stores bare
		// titles in the delete list.
		buttonSelectCarAllClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				ION.imageSelect = 0;
				ION.videoSelect = 0;
				System.out.println("Select All");
				ION.deleteCarFileName.clear();
				for (int i = 0; i < ION.carData.size(); i++) {
					ION.carData.get(i).put("checked", true);
					String temp = (String) ION.carData.get(i).get("title");
					String fileType = Utils.getMIMEType(temp);
					if (fileType.equals("image")) {
						ION.imageSelect++;
					} else if (fileType.equals("video")) {
						ION.videoSelect++;
					}
					if (ION.model == 1) {
						ION.save2albums.add(temp);
						ION.selectPos.put(temp, i);
					} else if (ION.model == 2) {
						ION.deleteCarFileName.add(temp);
					}
				}
				ION.selectedCount = ION.carData.size();
				buttonCarSelect.setText("OK(" + ION.selectedCount + ")");
				if (ION.adapterType == "car") {
					carAdapter.notifyDataSetChanged();
				} else if (ION.adapterType == "dv") {
					ION.gridViewDownData.clear();
					ION.gridViewDownDataStart = true;
					remoteAdapter.notifyDataSetChanged();
				}
			}
		};

		// Click version of the car clear-all. It empties the same three collections and redraws
		// the visible tab.
		buttonClearCarAllClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("Clear All");
				for (int i = 0; i < ION.carData.size(); i++) {
					ION.carData.get(i).put("checked", false);
				}
				ION.save2albums.clear();
				ION.selectPos.clear();
				ION.deleteCarFileName.clear();
				ION.selectedCount = 0;
				buttonCarSelect.setText("OK(" + ION.selectedCount + ")");
				if (ION.adapterType == "dv") {
					ION.gridViewDownData.clear();
					ION.gridViewDownDataStart = true;
					remoteAdapter.notifyDataSetChanged();
				} else if (ION.adapterType == "car") {
					carAdapter.notifyDataSetChanged();
				}
			}
		};

		// Tab switches drop any selection, then go through refreshHandler: message 2 opens the car
		// tab and message 3 the grid tab.
		buttonCarClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("点了car =======");
				ION.save2albums.clear();
				ION.selectedCount = 0;
				Message msg = new Message();
				msg.what = 2;
				refreshHandler.sendMessage(msg);
			}
		};

		buttonDVClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("打开dv=========");
				ION.save2albums.clear();
				ION.selectedCount = 0;
				Message msg = new Message();
				msg.what = 3;
				refreshHandler.sendMessage(msg);
			}
		};

		// Stops the transfer and opens CarProtectedActivity. An unfinished car sync is set back to
		// default first, so the car list is loaded afresh after returning.
		btnProtectedClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				IonUtil.sendStopDownCommend();
				if (ION.isCarSynandInited != Const.SYNANDINITED_FINISHED) {
					ION.isCarSynandInited = Const.SYNANDINITED_DEFAULT;
				}
				Intent intent = new Intent(IONActivity.this, CarProtectedActivity.class);
				startActivity(intent);
			}
		};

	}

	/**
	 * mBusy records whether a scroll is in progress: touch and fling set it, idle clears it.
	 */
	private boolean mBusy = false;
	private boolean reloadData = false;
	public boolean refreshFlag = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	protected void onPause() {
		System.out.println("ionactivity onPause=================");
		// While either sync is still starting, leaving the screen marks ION.downing as in
		// progress.
		if(ION.isSynandInited == Const.SYNANDINITED_INIT || ION.isCarSynandInited == Const.SYNANDINITED_INIT) {
			ION.downing = ION.DOWN_ING;
		}
		
		super.onPause();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			mBusy = false;
			// 当停止滚动时加载可视区域图片
			int first = view.getFirstVisiblePosition();
			int count = view.getChildCount();

			ION.displayStart = first;
			ION.displayEnd = first + count;
			IonUtil.sendStopDownCommend();
			ION.scrollStart = true;
			ION.scrollFirst = first;
			ION.scrollEnd = first + count - 1;
			
			if(ION.adapterType=="dv") {
				ION.gridViewDownData.clear();
				ION.gridViewDownDataStart = true;
				remoteAdapter.notifyDataSetChanged();
			} else if (ION.adapterType=="car") {
				carAdapter.notifyDataSetChanged();
			}
			

			// Only while neither sync has finished, visible rows whose thumbnail is not loaded are
			// moved to the end of the wait list, last row first. If 13 and 15 lack thumbnails, the
			// list ends "15", "13" and handCount ends at 3: two rows plus one.
			if (ION.isSynandInited != Const.SYNANDINITED_FINISHED && ION.isCarSynandInited != Const.SYNANDINITED_FINISHED) {
				// 把可视区域内未加载缩略图的位置排到下载队列末尾
				if (ION.adapterType == "dv") {
					ION.handCount = 0;
					// Removing before adding keeps each position in the list once, and moves it to
					// the tail.
					for (int i = first + count - 1; i >= first; i--) {
						if (ION.mData.get(i).get("isthumbnailinited") == ION.INIT_NOT_DONE) {
							ION.waitDownloadList.remove(String.valueOf(i));
							ION.waitDownloadList.add(String.valueOf(i));
							ION.handCount++;
						}
					}
				} else if (ION.adapterType == "car") {
					ION.carHandCount = 0;
					for (int i = first + count - 1; i >= first; i--) {
						if (ION.carData.get(i).get("isthumbnailinited") == ION.INIT_NOT_DONE) {
							ION.carWaitDownloadList.remove(String.valueOf(i));
							ION.carWaitDownloadList.add(String.valueOf(i));
							ION.carHandCount++;
						}
					}
				}
				if (ION.adapterType == "dv") {
					if (ION.handCount > 0) {
						ION.handCount++;
					}
				} else if (ION.adapterType == "car" && ION.carHandCount > 0) {
					ION.carHandCount++;
				}
			} else {
				System.out.println("((((((((((((((((((((((((((((((((())))))))))))))))))))))");
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mBusy = true;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			mBusy = true;
			break;

		}

	}

	/**
	 * Prepares the grid toolbar before the select popup. The count resets to 0 and the select,
	 * sort, filter, select-all and clear-all buttons return to their plain look.
	 */
	private void buttonSelectCommomModel() {
		ION.selectedCount = 0;
		buttonSelect.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_a));
		buttonSelect.setTextColor(Color.BLACK);

		buttonSort.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_a));
		buttonSort.setTextColor(Color.BLACK);

		buttonFilter.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_a));
		buttonFilter.setTextColor(Color.BLACK);

		buttonSelectAll.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_a));
		buttonSelectAll.setTextColor(Color.BLACK);

		buttonClearAll.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_a));
		buttonClearAll.setTextColor(Color.BLACK);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu resource is inflated with an inflater built on the application context.
		MenuInflater inflater = new MenuInflater(getApplicationContext());
		// 使用 inflater 来实例化 menu 布局
		inflater.inflate(R.layout.dashboard_menu, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		
		
		// "Refresh" is matched by title. With a selection pending, it drops save2albums and the
		// count and clears the visible tab's data list before RefreshTask runs. For any battery
		// name other than the first one checked in refreshView, the grid list is cleared.
		if(mi.getTitle().equals("Refresh")) {
			if (ION.selectedCount > 0) {
				ION.save2albums.clear();

				ION.selectedCount = 0;

				if(Const.batteryName.equals("iON Adventure")) {
					if(ION.adapterType == "dv") {
						ION.mData.clear();
						buttonSelect.setText("OK("+ ION.selectedCount + ")");
					} else if(ION.adapterType == "car") {
						ION.carData.clear();
						buttonCarSelect.setText("OK(" + ION.selectedCount + ")");
					}
				} else {
					ION.mData.clear();
					buttonSelect.setText("OK(" + ION.selectedCount + ")");
				}
			
			}
			new RefreshTask(context).execute(null, null, null);
		}
		
		return true;
	}
	@Override
	public void onBackPressed() {
		// Back asks for confirmation. "Yes" calls MyApplication.stopApplication, and "No" only
		// closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Are you sure exit?");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						
						MyApplication myApp = (MyApplication) getApplication();
						myApp.stopApplication();
					}
				});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// For the two-tab battery names the mode is always read through WiFiJNI here, with no
		// firmware check as in refreshView. Mode 1 replaces the screen with the static layout.
		int model = 0;
		if (Const.batteryName.equals("iON Adventure")
				|| Const.batteryName.toLowerCase().trim().contains("3cg")) {
			// 1表示车机
				WiFiJNI jni = new WiFiJNI();
				model = jni.getActionCameraMode();
		}
		
		if (model == 1) {
			setContentView(R.layout.car_model);
		} else {
			// Sends code 3 to the first tab's handler and code 10 to RemoteActivity's
			// refreshHandler when those exist.
			if (Dashboard.ionTabcontextList.size() > 0)
				Dashboard.ionTabcontextList.get(0).handler.sendEmptyMessage(3);

			Activity activity = ActivityManager.getActivity("RemoteActivity");
			if (activity != null) {
				((RemoteActivity) activity).refreshHandler.sendEmptyMessage(10);
			}

			// Without camera or Wi-Fi, a saved SSID that checkWifiSSID confirms starts
			// CameraWifiChangeTask. Otherwise the settings dialog opens, except once right after
			// the user cancelled it.
			if (!ION.isConnectionWifi || !ION.isConnectionIONCamera) {
				if (!Const.remote_ssid.equals("")) {
					WifiUtil util = new WifiUtil(context);
					boolean flag = util.checkWifiSSID(Const.remote_ssid);
					if (flag) {
						new CameraWifiChangeTask(IONActivity.this,"IONActivity").execute(null, null,null);
					} else {
						if (connectWiFiCancelFlag) {
							connectWiFiCancelFlag = false;
						} else {
							showSettingDialog();
						}
					}
				} else {
					
					if (connectWiFiCancelFlag) {
						connectWiFiCancelFlag = false;
					} else {
						showSettingDialog();
					}
				}
			} else {
				// When connected, the first resume after onCreate only clears loadView. Later
				// resumes rebuild the grid tab only when Remote.isAdd is set or Remote.uvc is 1.
				if(ION.loadView){
					ION.loadView = false;
				} else {
					if(Remote.isAdd || Remote.uvc == 1) {
						ION.isSynandInited = Const.SYNANDINITED_INIT;
						ION.adapterType = "dv";
						refreshView();
					}
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		System.out.println("onRestart===12");
		super.onRestart();
	}


	/**
	 * Reloads the visible tab through create3CGAdater. initAdpater calls it after switching tabs.
	 */
	private void load3CGRemoteView() {

		create3CGAdater();
	}

	protected DialogInterface.OnClickListener listener1;
	protected DialogInterface.OnClickListener listener2;
	private DialogInterface.OnClickListener albumItemsOnClickListener;
	private DialogInterface.OnClickListener actionAlertDialogItemsClickListener;
	private Button buttonSelectCarAll;
	private Button buttonClearCarAll;
	private Button buttonCarFilter;
	private RelativeLayout switchLayout;
	private GridView.OnItemClickListener remoteGridViewOnItemClickListener;
	private GridView.OnItemLongClickListener remoteGridViewOnItemLongClickListener;
	private OnItemClickListener listViewOnItemClickListener;

	private ActionItem action_delete;
	private ActionItem action_saveCar2album;
	private ActionItem action_deleteCar;
	private ActionItem action_fav;// 收藏
	private ActionItem action_save2album;// 转移到相册
	private ActionItem action_share;// 分享

	private File albumFile;
	File currentFile;
	private View.OnClickListener buttonSortClickListener;
	private View.OnClickListener buttonFilterClickListener;
	private View.OnClickListener buttonSelectClickListener;
	private View.OnClickListener buttonCarSelectClickListener;

	private View.OnClickListener buttonSelectAllClickListener;
	private View.OnClickListener buttonClearAllClickListener;

	private Button buttonSortByTime;
	private Button buttonSortByName;
	private Button buttonSortBySize;

	private View.OnClickListener buttonSortByTimeClickListener;
	private View.OnClickListener buttonSortByNameClickListener;
	private View.OnClickListener buttonSortBySizeClickListener;

	private View.OnClickListener buttonFilterAllClickListener;
	private View.OnClickListener buttonFilterByPhotoClickListener;
	private View.OnClickListener buttonFilterByVideoClickListener;

	private Button buttonDescendingOrderSort;
	private Button buttonAscendingOrderSort;

	private View.OnClickListener buttonDescendingOrderSortClickListener;
	private View.OnClickListener buttonAscendingOrderSortClickListener;
	private View.OnClickListener buttonCarClickListener;
	private View.OnClickListener buttonDVClickListener;

	/**
	 * Main message router for this screen. Codes 1 and 5 rebuild the view. Codes 2 and 3 switch
	 * tabs. Codes 4, 6, 9, 17 and 18 show dialogs or notice screens. Codes 7, 8, 10 and 11 reset
	 * selection state, with 10 and 11 also starting downloads. Codes 12 to 14 attach adapters, 15
	 * rebuilds after reconnecting, and 16 re-sorts after new data.
	 */
	public Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				refreshView();
				break;
			// Switch to the car tab. It sets Remote.uvc to 3, empties carData, flags the car sync
			// as starting and stops the transfer before initAdpater loads the new list.
			case 2:
				ION.adapterType = "car";
				ION.shiftModel = true;

				Remote.uvc = 3;
				ION.carData.clear();
				buttonDV.setClickable(true);
				buttonCar.setClickable(false);
				layout_secondary_menu_ion.setVisibility(View.GONE);
				
				buttonCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebutton_left_b));
				buttonDV.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebutton_right_a));
				
				ION.isCarSynandInited = Const.SYNANDINITED_INIT;
				
				IonUtil.sendStopDownCommend();

				// 加载车机视图
				initAdpater();
				break;
			// Switch to the grid tab, with Remote.uvc set to 2, mData emptied and the grid sync
			// flagged as starting.
			case 3:
				ION.adapterType = "dv";
				ION.shiftModel = true;
				ION.mData.clear();
				
				Remote.uvc = 2;
				buttonDV.setClickable(false);
				buttonCar.setClickable(true);
				buttonCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebutton_left_a));
				buttonDV.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebutton_right_b));
				
				ION.isSynandInited = Const.SYNANDINITED_INIT;
				
				IonUtil.sendStopDownCommend();

				// 加载摄像机视图
				initAdpater();
				break;
			// Reconnect prompt after a switch timeout. "Yes" retries CameraWifiChangeTask with its
			// boolean argument set to true.
			case 4:
				showAlertDialog("Switch to \"Camera/Internet\" time out. Do you want reconnect again?");
				break;
			case 5:
				refreshView();
				break;
			case 6:
				setContentView(R.layout.no_sdcard);
				break;
			// Codes 7 and 8 return the grid or car select button to Select and ION.model to 0.
			// Cases 10 and 11 send 7 after queuing a download.
			case 7:
				ION.model = 0;
				buttonSelect.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_a));
				buttonSelect.setTextColor(Color.BLACK);
				buttonSelect.setText("Select");
				break;
			case 8:
				ION.model = 0;
				buttonCarSelect.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_a));
				buttonCarSelect.setTextColor(Color.BLACK);
				buttonCarSelect.setText("Select");
				break;
			case 9:
				showSettingDialog();
				break;
			// Expects an "albumName" string in the message data. It closes the saved dialog,
			// unticks the grid rows, restores the grid toolbar, refreshes the album list when
			// Album.contextList has an entry, and queues a dashboard progress bar. It then
			// downloads into that album folder, passing adapterType as the task's second argument.
			case 10: {
				closeDialog();
				for (int i = 0; i < ION.mData.size(); i++) {
					ION.mData.get(i).put("checked", false);
				}
				buttonSelect.setText("Select");
				ION.model = 0;
				buttonSelect.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_a));
				buttonSelect.setTextColor(Color.BLACK);
				buttonSort.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_a));
				buttonSort.setTextColor(Color.BLACK);
				buttonFilter.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_a));
				buttonFilter.setTextColor(Color.BLACK);
				buttonSelectAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_a));
				buttonClearAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_a));
				buttonSelectAll.setVisibility(View.GONE);
				buttonClearAll.setVisibility(View.GONE);
				buttonSort.setVisibility(View.VISIBLE);
				buttonFilter.setVisibility(View.VISIBLE);
				remoteAdapter.notifyDataSetChanged();
				if (Album.contextList.size() > 0) {
					Album.contextList.get(0).albumAdapter.notifyDataSetChanged();
				}
				String name = msg.getData().getString("albumName");
				Activity activity = ActivityManager.getActivity("DashboardActivity");
				if (activity != null) {
					if (Dashboard.downFlag || Dashboard.progressBarCount > 0) {
						((DashboardActivity) activity).clearProgressBar();
					}
					((DashboardActivity) activity).addProgressBar(
							Dashboard.progressBarCount,
							ION.videoSelect, ION.imageSelect, name, null, 0);
				}
				Dashboard.progressBarCount++;
				Dashboard.downFlag = true;
				new DownloadFileTask().execute("/mnt/sdcard/iON/Album/" + name, ION.adapterType);
				if (ION.contextList.size() > 0) {
					ION.contextList.get(0).refreshHandler.sendEmptyMessage(7);
				}
				break;
			}
			// Car-tab version of case 10. It also restores the spinner and protected button and
			// switches ION.tag_activity to the dashboard tag.
			case 11: {
				closeDialog();
				for (int i = 0; i < ION.carData.size(); i++) {
					ION.carData.get(i).put("checked", false);
				}
				buttonCarSelect.setText("Select");
				buttonCarSelect.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_a));
				buttonCarSelect.setTextColor(Color.BLACK);
				buttonClearCarAll.setVisibility(View.GONE);
				btnProtected.setVisibility(View.VISIBLE);
				buttonSelectCarAll.setVisibility(View.GONE);
				spinner.setVisibility(View.VISIBLE);
				carAdapter.notifyDataSetChanged();
				if (Album.contextList.size() > 0) {
					Album.contextList.get(0).albumAdapter.notifyDataSetChanged();
				}
				String name = msg.getData().getString("albumName");
				Activity activity = ActivityManager.getActivity("DashboardActivity");
				if (activity != null) {
					if (Dashboard.downFlag || Dashboard.progressBarCount > 0) {
						((DashboardActivity) activity).clearProgressBar();
					}
					((DashboardActivity) activity).addProgressBar(
							Dashboard.progressBarCount,
							ION.videoSelect, ION.imageSelect, name, null, 0);
				}
				Dashboard.progressBarCount++;
				Dashboard.downFlag = true;
				new DownloadFileTask().execute("/mnt/sdcard/iON/Album/" + name, ION.adapterType);
				ION.tag_activity = ION.TAG_DASHBOARD;
				if (ION.contextList.size() > 0) {
					ION.contextList.get(0).refreshHandler.sendEmptyMessage(7);
				}
				break;
			}
			// The null check covers the single-grid layout, where carListView is never bound. The
			// adapter is still stored for later notifications.
			case 12:
				carAdapter = new CarListViewAdapter(
						(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				if (carListView != null) {
					carListView.setAdapter(carAdapter);
				}
				break;
			// Codes 13 and 14 do the same thing: a fresh grid adapter, attached only if the grid
			// view is bound.
			case 13:
				remoteAdapter = new RemoteAdapter(context);
				if (remoteGridView != null) {
					remoteGridView.setAdapter(remoteAdapter);
				}
				break;
			case 14:
				remoteAdapter = new RemoteAdapter(context);
				if (remoteGridView != null) {
					remoteGridView.setAdapter(remoteAdapter);
				}
				break;
			// Acts only when both connections are up. It starts the application's battery polling
			// once, guarded by batteryRunFlag, closes the saved dialog and rebuilds the view.
			case 15:
				if (ION.isConnectionIONCamera && ION.isConnectionWifi) {
					if(!application.batteryRunFlag){
						application.batteryRunFlag = true;
						application.batteryHandler.post(application.batteryThread);
					}
					closeDialog();
					refreshView();
				}
				break;
			// After new data, the car tab re-applies its filter when carUserData is non-empty. The
			// grid tab resets to "all", un-highlighting whichever of filters 3 or 4 was active,
			// sorts by time, and shows " No file" when userData is empty.
			case 16:
				if (ION.adapterType == "car") {
					if (ION.carUserData.size() > 0)
						ION.sortByCarFilter(Const.year, Const.month, Const.day, ION.car_type);
					
					carAdapter.notifyDataSetChanged();
				} else if (ION.adapterType == "dv") {
					ION.gridViewDownData.clear();
					ION.gridViewDownDataStart = true;

					if (ION.filterType != 5) {
						if (ION.filterType == 4) {
							btn_photo_type_filter_ion.setBackgroundDrawable(getResources().getDrawable(R.drawable.filterbutton_2a));
							btn_photo_type_filter_ion.setTextColor(Color.BLACK);
						} else if (ION.filterType == 3) {
							btn_video_type_filter_ion.setBackgroundDrawable(getResources().getDrawable(R.drawable.filterbutton_3a));
							btn_video_type_filter_ion.setTextColor(Color.BLACK);
						}

						ION.filterType = 5;

						btn_all_type_filter_ion.setBackgroundDrawable(getResources().getDrawable(R.drawable.filterbutton_1b));
						btn_all_type_filter_ion.setTextColor(Color.WHITE);
					}

					if (ION.userData.size() > 0)
						ION.sortByTime();
					if (ION.userData.size() == 0) {
						Toast toast = Toast.makeText(context, " No file", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					remoteAdapter.notifyDataSetChanged();
				}
				break;
			case 17:
				setContentView(R.layout.connect_fail);
				tvConnection = (TextView)findViewById(R.id.tv_connection_state);
				tvConnection.setText("Please connect to iON Camera");
				break;
				
			// Shows the failure screen only when no dialog is pending in closeDialog. With Wi-Fi
			// on, it also reopens the settings dialog. A pending dialog means a Connect press is
			// still in progress, so only a log line is written.
			case 18:
				if (closeDialog == null) {
					Log.e("refreshHandler", "closeDialog==null");
					
					setContentView(R.layout.connect_fail);
					tvConnection = (TextView)findViewById(R.id.tv_connection_state);
					
					if(ION.isConnectionWifi) {
						showSettingDialog();
						tvConnection.setText("Please connect to iON Camera");
					} else {
						tvConnection.setText("No Wi-Fi connection");
					}
				} else {
					Log.e("refreshHandler", "closeDialog!=null");
				}
				break;

			default:
				break;
			}
			
			// The base handler runs after every code, including the unknown ones caught by
			// default.
			super.handleMessage(msg);
		
		}
	};

	private View.OnClickListener btnProtectedClickListener;
	private View.OnClickListener buttonSelectCarAllClickListener;
	private View.OnClickListener buttonClearCarAllClickListener;

	/**
	 * Shows the views of the tab named by adapterType, then reloads its data through
	 * load3CGRemoteView. An adapterType other than the two tab names leaves the visibility
	 * unchanged.
	 */
	private void initAdpater() {
		if (ION.adapterType == "dv") {
			dvLayout.setVisibility(View.VISIBLE);
			carLayout.setVisibility(View.GONE);
			remoteGridView.setVisibility(View.VISIBLE);
			carListView.setVisibility(View.GONE);
		} else if (ION.adapterType == "car") {
			dvLayout.setVisibility(View.GONE);
			carLayout.setVisibility(View.VISIBLE);
			remoteGridView.setVisibility(View.GONE);
			carListView.setVisibility(View.VISIBLE);
		}
		load3CGRemoteView();
	}

	/**
	 * Car counterpart of buttonSelectCommomModel. It sets the count to 0 and gives the car select
	 * button its pressed look, while the car select-all and clear-all buttons get their plain
	 * look.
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
	
	private void initResume() {
		// When connected or after a Wi-Fi change, the active tab's toolbar goes back to browse
		// state. On the single-grid layout adapterType is still empty after onCreate, so neither
		// branch runs there.
		if (ION.isConnectionIONCamera || ION.wifiHasChange) {
			if(ION.adapterType=="dv") {
				buttonSort.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_a));
				buttonSort.setTextColor(Color.BLACK);

				buttonFilter.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_a));
				buttonFilter.setTextColor(Color.BLACK);
				
				buttonSort.setVisibility(View.VISIBLE);
				buttonFilter.setVisibility(View.VISIBLE);

				buttonSelectAll.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_a));
				buttonClearAll.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_a));
				
				buttonSelectAll.setVisibility(View.GONE);
				buttonClearAll.setVisibility(View.GONE);

				buttonSelect.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_a));
				buttonSelect.setText("Select");
				buttonSelect.setTextColor(Color.BLACK);
			} else if(ION.adapterType=="car") {
				spinner.setVisibility(View.VISIBLE);
				btnProtected.setVisibility(View.VISIBLE);

				buttonCarSelect.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_a));
				buttonCarSelect.setText("Select");
				buttonCarSelect.setTextColor(Color.BLACK);
				
				buttonSelectCarAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_a));
				buttonClearCarAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_a));
				
				buttonSelectCarAll.setVisibility(View.GONE);
				buttonClearCarAll.setVisibility(View.GONE);

			}
		}
		// Browse mode is restored unconditionally, even when neither branch ran.
		ION.model = 0;
	}
	
	private void showAlertDialog(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(message);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						
						new CameraWifiChangeTask(IONActivity.this,true,"IONActivity").execute(null, null,null);
					}
				});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	/**
	 * Consumes the one-shot flags that the delete dialogs set. Code 1 re-filters and redraws the
	 * car list after a car delete. Code 2 resets the grid to filterType 5 and redraws it. Each
	 * flag is cleared, so the sort and filter buttons that call this do nothing extra until the
	 * next delete.
	 */
	public void isSynandInitedFtp(int which) {
		switch (which) {
		case 1:
			if (ION.deleteCarAction) {
				ION.sortByCarFilter(Const.year, Const.month, Const.day, ION.car_type);
				ION.sortByCarFilter(Const.year, Const.month, Const.day, ION.car_type);
				carAdapter.notifyDataSetChanged();
				ION.deleteCarAction = false;
			}
			break;

		case 2:
			if (ION.deleteAction) {
				ION.filterType = 5;
				ION.filterAll();
				
				ION.mData.size();
				ION.gridViewDownData.clear();
				ION.gridViewDownDataStart = true;
				remoteAdapter.notifyDataSetChanged();
				
				ION.deleteAction = false;
			}
			break;
		}
		;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds the Wi-Fi settings dialog. It lists scanned SSIDs, preselects the saved camera SSID,
	 * and on Connect runs ConfigTask with the chosen SSID and password. The dialog stays open by
	 * the same mShowing technique as the album form, so a later closeDialog() can close it.
	 */
	private void showSettingDialog(){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Config iON Wi-Fi");

			LayoutInflater ll
			= getLayoutInflater(); 
			LinearLayout settingForm = (LinearLayout)ll.inflate(R.layout.wifisetting_login, null);
			
			configSsid = (Spinner) settingForm.findViewById(R.id.ssid);
			WifiUtil wifiUtil = new WifiUtil(this);
			ArrayList<String> list = new ArrayList<String>();
			int selectSsid = -1;
			// With no current SSID, Wi-Fi is switched on and the calling thread sleeps 3 seconds
			// before the scan.
			if(wifiUtil.getSSID() == null) {
				wifiUtil.OpenWifi();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			wifiUtil.StartScan();
			List <ScanResult> wifiList = wifiUtil.GetWifiList();
			int counter = 0;
			for (ScanResult scanResult : wifiList) {
				String ssid = scanResult.SSID;
				list.add(ssid);
				
				// counter advances only until a match is found, so selectSsid is the first
				// matching index. For example, with scan results A, B, C and saved SSID B,
				// selectSsid is 1.
				if(selectSsid == -1){
					if(Const.remote_ssid.equals(ssid)){
						selectSsid = counter;
					}
					counter++;
				}
			}
			
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			configSsid.setAdapter(adapter);
			if(selectSsid > -1){
				configSsid.setSelection(selectSsid);
			}
			
			configSsid.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView arg0, View arg1, int arg2, long arg3) {
				}
				@Override
				public void onNothingSelected(AdapterView arg0) {
				}
			});
			configSsid.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			configSsid.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Focus changes keep the spinner visible.
					v.setVisibility(View.VISIBLE);
				}
			});
			
			configPwd = (EditText) settingForm.findViewById(R.id.password);
			
			builder.setView(settingForm);
			builder.setPositiveButton("Connect",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							closeDialog = dialog; 
							
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(configPwd.getWindowToken(), 0);
							
							try {
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// An empty password shows a toast and keeps the dialog open.
							// ConfigTask runs only when a password is given and an SSID is
							// selected.
							if (configPwd.getText().toString().trim()
									.equals("")) {
								Toast.makeText(context,
										IonContext.wifi_pwd__not_setting, 10)
										.show();
							} else if (configSsid.getSelectedItem() != null) {
								new ConfigTask(context, configSsid.getSelectedItem().toString(), configPwd.getText()
												.toString())
										.execute(null, null,null);
							}
	
						}
					});
			
			//取消按钮
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							// Marks the cancel so onResume does not reopen this dialog straight
							// away. It then lets the dismiss proceed and opens IONTabActivity with
							// ACTION_VIEW on the dashboard tag.
							connectWiFiCancelFlag = true;
							
							try {
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							ION.tag_activity = ION.TAG_DASHBOARD;
							
							Intent intent = new Intent(IONActivity.this, IONTabActivity.class);
							intent.setAction(Intent.ACTION_VIEW);
							startActivity(intent);
						}
					});
			
			AlertDialog alertDialog = builder.create();
			
			alertDialog.show();
		}catch(NullPointerException npe){
			npe.printStackTrace();
		}
	}

	/**
	 * Spinner用到的Adapter
	 */
	private ArrayAdapter<String> adapter;
	/**
	 * Rebound each time showSettingDialog runs. The Connect handler reads the values current at
	 * click time.
	 */
	private Spinner configSsid = null;
	private EditText configPwd = null;// 密码

	/**
	 * Restores mShowing to true so dismiss really closes the dialog saved by a Create or Connect
	 * press, then forgets it. If the reflection throws, the exception is only printed and the
	 * reference stays set, which handler case 18 then sees as still pending.
	 */
	public void closeDialog() {

		if (closeDialog != null) {
			try {
				Field field;
				field = closeDialog.getClass().getSuperclass().getDeclaredField("mShowing");

				field.setAccessible(true);
				field.set(closeDialog, true);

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
	 * Dialog held open after a Create or Connect press, or null when there is none. Handler case
	 * 18 uses null to decide whether to show the failure screen.
	 */
	private DialogInterface closeDialog;
	
	private TextView tvConnection;
		
}
