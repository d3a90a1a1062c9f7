/*
 * Shows the album folders from the shared Album model in a grid, lets the user sort them by time
 * or name, open one, delete albums or create a new one. onCreate clears Album.contextList,
 * registers this instance and, when an SD card is present, initView wires listeners and starts
 * GetAlbumDataTask, which loads Album data in the background and only then installs the
 * AlbumAdapter. The menu button opens a QuickActionBar whose "New Album" item shows a name dialog;
 * CreateAlbumTask makes the folders and posts message 10 to refreshHandler, which closes that
 * dialog and refreshes the grid on the UI thread.
 */
package com.melneto.ion.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melneto.ion.MyApplication;
import com.melneto.ion.R;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.ion.ION;
import com.melneto.ion.popupwindows.ActionItem;
import com.melneto.ion.popupwindows.QuickActionBar;
import com.melneto.ion.utils.IonContext;
import com.melneto.ion.utils.MyBitmap;

import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AlbumActivity extends Activity {
	private Context context = this;
	static final String TAG = "AlbumActivity";
	private Button buttonAlbumSortByDay, buttonAlbumSortByName, buttonAlbumMenu;
	private ActionItem action_new_album, action_delete;
	private OnClickListener buttonAlbumSortByDayClickListener, buttonAlbumSortByNameClickListener, buttonAlbumMenuClickListener;
	private QuickActionBar actionBar;
	private GridView albumGridView;
	public AlbumAdapter albumAdapter;
	private EditText albumName;
	/**
	 * The create-name dialog, kept so closeDialog can dismiss it once CreateAlbumTask has
	 * finished; it is reset to null after dismissal.
	 */
	private DialogInterface closeDialog;
	
	/**
	 * Last grid index reported by listMainItemSelected.
	 */
	private int position = 0; 
	private ProgressDialog mProgressDialog;
	private static final int DIALOG_PROGRESS = 0;
	
	public Handler hand = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		// Only this newest instance stays registered, so refreshHandler's case 10 notifies the
		// adapter of the most recently created AlbumActivity.
		Album.contextList.clear();
		Album.contextList.add(AlbumActivity.this);
		ION.tag_activity = ION.TAG_ALBUM; // 增加一個tag，告訴其他activity，現在的UI是在Album上面
		// Without an SD card only the no_sdcard layout is shown and initView never runs, so no
		// listeners or adapter exist.
		if(!ION.sdcard){
			setContentView(R.layout.no_sdcard);
		}else{
			Bitmap bg_bitmap=MyBitmap.readBitMap(context,R.drawable.ablum_bg, Bitmap.Config.ARGB_8888);
			bg_bitmap.getWidth();   //取得圖片寬度
			bg_bitmap.getHeight(); //取得圖片高度
			bg_bitmap.recycle();
			initView();
		}
		
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void initView(){
		buttonAlbumSortByDay = (Button)findViewById(R.id.btn_day_sort_album);
		buttonAlbumSortByName = (Button)findViewById(R.id.btn_name_sort_album);
		buttonAlbumMenu = (Button)findViewById(R.id.btn_menu_album);
		buttonAlbumMenu.setTag("btn_menu_album"); // 用來給 view switch 遍歷條件使用
		albumGridView = (GridView)findViewById(R.id.gridview_album);
		// initAttr must run first: it builds the three listener objects, which are still null
		// until then.
		initAttr();
		buttonAlbumSortByDay.setOnClickListener(buttonAlbumSortByDayClickListener);
		buttonAlbumSortByName.setOnClickListener(buttonAlbumSortByNameClickListener);
		buttonAlbumMenu.setOnClickListener(buttonAlbumMenuClickListener);
		albumGridView.setOnItemClickListener(listMainItemClick); //參加click事件
        albumGridView.setOnItemSelectedListener(listMainItemSelected);
        
        
        //create albumAdapter
        new GetAlbumDataTask().execute(null, null, null);
	}
	
	private void createPopupWindowItems(){
		//新增album
		action_new_album = new ActionItem();
		action_new_album.setTitle("New Album");
		action_new_album.setIcon(getResources().getDrawable(R.drawable.icon_pop_add));
		// Builds the naming dialog each time the item is tapped, with a filtering text watcher, a
		// Create button that starts CreateAlbumTask and a slightly transparent window.
		action_new_album.setClickListener(new OnClickListener() {
			public void onClick(View arg0) {	
				actionBar.window.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("New Album");
				LayoutInflater factory = AlbumActivity.this.getLayoutInflater();
				LinearLayout settingForm = (LinearLayout)factory.inflate(R.layout.album_create, null); 
				albumName = (EditText)settingForm.findViewById(R.id.album_name);
				// Filters the name as it is typed and caps it at 30 characters; the setText calls
				// inside it run the watcher again, which stops once the filtered text equals the
				// current text.
				albumName.addTextChangedListener(new TextWatcher() {
					private CharSequence temp;
					private int selectionStart;
					private int selectionEnd;
					private int changeStart;

					// Removes every character the pattern matches, drops one leading space and
					// replaces each pair of spaces with a single space.
					public String stringFilter(String str)throws PatternSyntaxException {
						String regEx = "[^A-Za-z0-9_!@#$%&()+,. [-]]";
						Pattern p = Pattern.compile(regEx);
						Matcher m = p.matcher(str);
						str = m.replaceAll("");
						if (str.startsWith(" ")) {
							str = str.replaceFirst(" ", "");
						}
						if (str.endsWith(" ")) { 
							str = str.substring(0, str.length());
						}
						int idx = str.indexOf("  ");
						
						if (idx != -1) {
							str = str.replaceAll("  ", " ");
						}
						return str;
					}

					// When filtering changed the text, the text is replaced and the cursor is put
					// back at changeStart, recorded in beforeTextChanged.
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						temp = s;
						
						String str = albumName.getText().toString();
						str = stringFilter(str.toString());
						if (!str.equals(albumName.getText().toString())) {//如果不等于初始状态
							albumName.setText(str);
							albumName.setSelection(changeStart);//设置光标位置
						}
					}

					// Records where the edit began; at position 0 it is only recorded when the
					// cursor is also at 0.
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						if (start > 0) {
							changeStart = start;
						} else {
							selectionStart = albumName.getSelectionStart();
							if (selectionStart == start) {
								changeStart = start;
							}
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
						/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 **/
						selectionStart = albumName.getSelectionStart();
						System.out.println("selectionStart===" + selectionStart);
						selectionEnd = albumName.getSelectionEnd();
						System.out.println("selectionEnd===" + selectionEnd);
						// Example: typing a 31st character with the cursor at 31 deletes range 30
						// to 31, leaving 30 characters; with the cursor at 0 everything past index
						// 30 is cut instead.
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
				// Runs CreateAlbumTask for a trimmed, non-empty name; an empty name only shows a
				// toast.
				builder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						closeDialog = dialog;
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(albumName.getWindowToken(), 0);
						
						String name = albumName.getText().toString().trim();
						try { 
							// Setting the Dialog superclass field mShowing to false makes the
							// button's automatic dismiss do nothing, so the dialog stays open
							// while the album is created or the name is corrected; closeDialog
							// later sets it back to true and dismisses.
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field .setAccessible(true) ;
							field.set(dialog, false);
						}catch(Exception e){
							e.printStackTrace();
						}
						
						if(!name.equals("")){
							new CreateAlbumTask().execute(name, null, null);	
						}else{
							Toast mToast = Toast.makeText(context, IonContext.album_name_empty, Toast.LENGTH_LONG);
							mToast.setGravity(Gravity.BOTTOM,0,0);
							mToast.show();
						}
					}
				});
				// Restores mShowing to true so Cancel dismisses the dialog normally, even after a
				// previous Create left it false.
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try { 
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field .setAccessible(true) ;
							field.set(dialog, true);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				
				AlertDialog alertDialog = builder.create();
				Window window = alertDialog.getWindow();
		        WindowManager.LayoutParams lp = window.getAttributes();
		        lp.alpha = 0.9f; // 透明度
		        window.setAttributes(lp);
				alertDialog.show();
			}
		});
		
		//刪除album
		action_delete = new ActionItem();
		action_delete.setTitle("Delete");
		action_delete.setIcon(getResources().getDrawable(R.drawable.icon_pop_del));
		// Opens AlbumDeleteActivity, passing the fixed string "test" under the "path" key.
		action_delete.setClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				actionBar.window.dismiss();
				System.out.println("delete");
				Intent intent = new Intent();
				intent.setClass(AlbumActivity.this, AlbumDeleteActivity.class); // 切換Activity
				Bundle bundle = new Bundle(); 
				bundle.putString("path", "test");
				intent.putExtras(bundle);
				startActivity(intent);	
			}
		});
	}
	
	private void initAttr(){
		buttonAlbumSortByDayClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				System.out.println("by day");
				buttonAlbumSortByDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebutton_left_b));
				buttonAlbumSortByName.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebutton_right_a));
				// Re-sorts the shared Album data in place; notifying the adapter redraws the grid
				// from the new order.
				Album.sortByTime();
				albumAdapter.notifyDataSetChanged();
			}
		};
		
		buttonAlbumSortByNameClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				System.out.println("by name");
				buttonAlbumSortByDay.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebutton_left_a));
				buttonAlbumSortByName.setBackgroundDrawable(getResources().getDrawable(R.drawable.togglebutton_right_b));
				Album.sortByName();
				albumAdapter.notifyDataSetChanged();
			}
		};
		
		buttonAlbumMenuClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The action bar opens only while Album.model is 0; in any other model the menu
				// button does nothing.
				if(Album.model == 0){
					buttonAlbumMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_more_b));
					System.out.println("menu");
					actionBar = new QuickActionBar(v);
					actionBar.addActionItem(action_new_album);
					actionBar.addActionItem(action_delete);
					actionBar.show();
				}		
			}
		};
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    new MenuInflater(getApplicationContext()).inflate(R.layout.dashboard_menu, menu);
	    return true;
	}
	
	/**
	 * DIALOG_PROGRESS builds a spinner dialog; the tasks call removeDialog afterwards, so every
	 * showDialog builds a fresh one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROGRESS:
			mProgressDialog = new ProgressDialog(AlbumActivity.this);
			mProgressDialog.setMessage("Loading");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); //轉圈圈
			mProgressDialog.setCanceledOnTouchOutside(false); //點畫面以外位置
			return mProgressDialog;
		default:
			return null;
		}
	}
	
	/**
	 * Asks for confirmation; "Yes" stops the whole application through MyApplication, "No" just
	 * closes the prompt.
	 */
	@Override
	public void onBackPressed() {
		// 離開前先確認
		AlertDialog.Builder builder = new AlertDialog.Builder(AlbumActivity.this);
		builder.setTitle("Are you sure exit?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MyApplication app = (MyApplication)AlbumActivity.this.getApplication();
				app.stopApplication();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "AlbumActivity进入onDestroy");
	}
	
	/**
	 * Creates an album named by params[0]; status becomes true only when the folders were actually
	 * made, and onPostExecute picks the toast from it.
	 */
	class CreateAlbumTask extends AsyncTask<String, Void, Void> {
		boolean status = false;
		String albumName = "";
        @Override
        protected void onPreExecute() {
        	AlbumActivity.this.showDialog(DIALOG_PROGRESS);
        }

        @Override
        protected Void doInBackground(String... params) {
        	boolean isExisted = false;
        	albumName = params[0];
        	// A name equal to any listed album file name is treated as existing, and nothing is
        	// created.
        	for(int i=0; i<Album.mData.size(); i++){
        		File file = (File) Album.mData.get(i).get("file");
    			if(file.getName().equals(albumName)){
    				isExisted = true;
    				break;
    			}
    		}
        	
        	if(isExisted == false){
        		File albumFolder = new File("/mnt/sdcard/iON/Album");
        		// A missing Album directory is first created through Album.initAlbum; if it still
        		// does not exist, status stays false.
        		if(!albumFolder.exists()){ //如果沒拍照過不會產生Album目錄
        			Album.initAlbum(context, true);
        		}
        		
        		if(albumFolder.exists()){
            		File newAlbum = new File("/mnt/sdcard/iON/Album/" + albumName);
        			File newAlbum_thumbnail = new File("/mnt/sdcard/iON/Album/" + albumName+".thumbnail" );
        			File newAlbum_preImage = new File("/mnt/sdcard/iON/Album/" + albumName+".preimage" );
                	// Besides the album folder, sibling ".thumbnail" and ".preimage" folders are
                	// made, e.g. "Trip", "Trip.thumbnail" and "Trip.preimage".
                	if(!newAlbum.exists()){ // 目錄不存在 
        				newAlbum.mkdir(); // 建立目錄
        				newAlbum_thumbnail.mkdir();
        				newAlbum_preImage.mkdir();
        				Album.initData();
        				Album.setAlbumItems();
        				// refreshHandler was created on the UI thread, so message 10 makes the
        				// dialog close and the adapter refresh happen there instead of on this
        				// background thread.
        				refreshHandler.sendEmptyMessage(10);   
        				status = true;
                	}
            	}
        	}
        	
        	return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	String temp = "OK, album [" + albumName + "] created!";
        	// Any failure, including an existing name or a missing Album directory, reports the
        	// album-exists message.
        	if(!status){
        		temp = IonContext.album_name_exist;
        	}
        	Toast mToast = Toast.makeText(context, temp, Toast.LENGTH_LONG);
        	mToast.setGravity(Gravity.BOTTOM,0,0);
			mToast.show();
			AlbumActivity.this.removeDialog(DIALOG_PROGRESS);
        }
	}
	
	/**
	 * Loads Album data and builds the popup action items off the UI thread; the adapter is created
	 * only in onPostExecute, so the grid has no adapter until loading ends.
	 */
	public class GetAlbumDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        	AlbumActivity.this.showDialog(DIALOG_PROGRESS);
        }

        @Override
        protected Void doInBackground(Void... params) {
        	Album.initData();
        	createPopupWindowItems(); // initial
        	return null;
        }

        @Override
        protected void onPostExecute(Void result) {
			AlbumActivity.this.removeDialog(DIALOG_PROGRESS);
        	albumAdapter = new AlbumAdapter(AlbumActivity.this);
    		albumGridView.setAdapter(albumAdapter);
        }
	}
	
	/**
	 * Opens the tapped album in AlbumViewActivity unless its path is listed in Album.copyingAlbum,
	 * in which case a "locked" toast is shown.
	 */
	private AdapterView.OnItemClickListener listMainItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int location, long id)
        {
        	System.out.println("Album.mData有多少==="+Album.mData.size());
        	File file = (File) Album.mData.get(location).get("file");
        	String path = file.getPath();
        	Boolean isLocked = false;
			for(int i=0; i<Album.copyingAlbum.size(); i++){
				if(path.equals(Album.copyingAlbum.get(i))){
					isLocked = true;
					break;
				}
			}
        	
			if(isLocked){
				Toast mToast = Toast.makeText(getApplicationContext(), "album is locked", Toast.LENGTH_LONG);
				mToast.setGravity(Gravity.CENTER,0,0);
				mToast.show();
			} else {
				Intent intent = new Intent();
				intent.setClass(AlbumActivity.this, AlbumViewActivity.class); // 切換Activity
				Bundle bundle = new Bundle(); 
				bundle.putString("path", file.getPath());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
        }
    };
	
    private AdapterView.OnItemSelectedListener listMainItemSelected = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected( AdapterView<?> parent, View view, int location, long id )
        {
            position = location;
        }
        
        public void onNothingSelected( AdapterView<?> parent )
        {
        }
    };
    
    
    /**
     * Case 5 rebuilds the album screen, case 6 switches to the no-SD-card layout, and case 10
     * finishes an album creation by closing the name dialog and refreshing the grid.
     */
    public Handler refreshHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) { 
			switch (msg.what) { 
				case 5: 
					setContentView(R.layout.album);
					initView();     
					break; 
				case 6: 
					setContentView(R.layout.no_sdcard);
					break;
				case 10:
					closeDialog();
					// Goes through Album.contextList, so the adapter notified is the registered
					// instance's, not necessarily this one's.
					if(Album.contextList.size()>0){
						Album.contextList.get(0).albumAdapter.notifyDataSetChanged();	
					}
					break;
			 
			} 
			super.handleMessage(msg); 
			
		} 
	}; 
	
	/**
	 * Does nothing when no create dialog is pending; mShowing is forced back to true first so that
	 * dismiss really closes it.
	 */
	public void closeDialog(){
		if(closeDialog != null){
			try { 
				Field field;
				field = closeDialog.getClass().getSuperclass().getDeclaredField("mShowing");
				field .setAccessible(true); 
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
	 * On each return to this screen, message 3 is sent to the first registered Dashboard's
	 * handler, if any.
	 */
	protected void onResume() {
		super.onResume();
		if(Dashboard.ionTabcontextList.size()>0){
			Dashboard.ionTabcontextList.get(0).handler.sendEmptyMessage(3);
		}
		
	}
}
