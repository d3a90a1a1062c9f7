/*
 * Runs the screen where the user names and creates a new album folder, then returns to the tab
 * flow. The create button's listener checks the typed name against the album list Album.mData. It
 * makes the album folder and its ".thumbnail" and ".preimage" siblings and refreshes any open
 * album list. Then it disables itself and posts message 1 to the handler from a background thread
 * after a two-second pause. The handler does what depends on Album.CreateMode: in "ion" mode it
 * starts the dashboard download into the new folder; in either mode it then navigates away.
 */
package com.melneto.ion.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melneto.ion.ActivityManager;
import com.melneto.ion.IONTabActivity;
import com.melneto.ion.R;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.ion.DownloadFileTask;
import com.melneto.ion.ion.ION;

import java.io.File;
import java.util.ArrayList;

public class AlbumCreateActivity extends Activity {
	private View.OnClickListener buttonCreateAlbumClickListener;
	private EditText txtAlbumName;
	private ArrayList<String> save2albums;
	
	/**
	 * The Handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there. This lets the delayed worker thread post message 1 instead of touching views or
	 * starting activities itself.
	 */
	public Handler handler = new Handler(){
	    @Override 
	    public void handleMessage(Message msg) { 
	    	Activity acitivity;
	        switch(msg.what){
	            case 1:
	            	String albumName = txtAlbumName.getText().toString().trim();
	            	// In "ion" mode the selected items are downloaded into the just-created
	            	// folder, so the dashboard gets a progress row before the task starts.
	            	if(Album.CreateMode == "ion"){
			    		ActivityManager.getScreenManager();
			    		acitivity = ActivityManager.getActivity("DashboardActivity");
			    		if(acitivity != null){
				    		// An earlier download or existing progress rows trigger
				    		// clearProgressBar before the new row is added at index
				    		// progressBarCount.
				    		if(Dashboard.downFlag || Dashboard.progressBarCount > 0)
					    		((DashboardActivity) acitivity).clearProgressBar();
				        	((DashboardActivity) acitivity).addProgressBar(Dashboard.progressBarCount , ION.videoSelect ,ION.imageSelect , albumName , null ,  0 );
			    		}
			    		// The counter and flag are updated even when no DashboardActivity is
			    		// registered, so the next creation still sees a download in progress.
			    		Dashboard.progressBarCount++;
			    		Dashboard.downFlag = true;
			    		// The target path is built the same way as the folder made in the click
			    		// listener, so the download lands in the new album.
			    		new DownloadFileTask().execute("/mnt/sdcard/iON/Album/" + albumName , ION.adapterType);
			    		
	            		ION.tag_activity = ION.TAG_DASHBOARD;
			    		if(ION.contextList.size() > 0){
			    			ION.contextList.get(0).refreshHandler.sendEmptyMessage(7);
			    		}
	            	}else if(Album.CreateMode == "album"){
	            		ION.tag_activity = ION.TAG_ALBUM;
	            	}
	            	// With an existing tab context the activity simply goes back; otherwise a
	            	// fresh IONTabActivity is started.
	            	if(Dashboard.ionTabcontextList.size() > 0)
	            		onBackPressed();
	            	else{
			        	Intent intent = new Intent(AlbumCreateActivity.this , IONTabActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
						// IONTabActivity instead of stacking another one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        	startActivity(intent);
	            	}
	            	
	                break; 
	        }
	        super.handleMessage(msg); 
	    } 
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_create);
		initView();
		
	}
	
	private void initView(){
		initAttr();
		txtAlbumName = (EditText) findViewById(R.id.album_name);
		Button buttonCreateAlbum = new Button(this);
		buttonCreateAlbum.setText("Create");
		buttonCreateAlbum.setOnClickListener(buttonCreateAlbumClickListener);
		((LinearLayout) txtAlbumName.getParent()).addView(buttonCreateAlbum);
	}
	
	private void initAttr(){
		buttonCreateAlbumClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// An empty name after trimming only prints a console message; no dialog or folder
	        	// is created.
	        	Boolean isExisted=false;
	        	String albumName = txtAlbumName.getText().toString().trim();
	        	if(!albumName.equals("")){
	        		// Names are compared with the folder names of the current album entries, so
	        		// typing "Trip" when a "Trip" folder is listed shows the dialog and creates
	        		// nothing.
	        		for (int i = 0; i < Album.mData.size(); i++)
	        		{
	        			File file = (File) Album.mData.get(i).get("file");
	        			if ((file.getName()).equals(albumName))
	        			{
	        				AlertDialog.Builder builder1 = new AlertDialog.Builder(AlbumCreateActivity.this);
	        				builder1.setTitle("").setMessage("The album is existed.Please try another name.").setPositiveButton("OK",new DialogInterface.OnClickListener() {			
	        					@Override
	        					public void onClick(DialogInterface dialog, int which) {
	        					}
	        				}).show();
	        				isExisted=true;
	        				break;
	        			}
	        		}
	        		if(!isExisted){
	        			System.out.println("***************************");
	        			File newAlbum = new File("/mnt/sdcard/iON/Album/" + albumName);
	           			File newAlbum_thumbnail = new File("/mnt/sdcard/iON/Album/" + albumName + ".thumbnail");
	           			File newAlbum_preImage = new File("/mnt/sdcard/iON/Album/" + albumName + ".preimage");
	           			// Only the main folder is checked; when it already exists, none of the
	           			// three mkdir calls run.
	           			if(!newAlbum.exists()){
	           				newAlbum.mkdir();
	           				newAlbum_thumbnail.mkdir();
	           				newAlbum_preImage.mkdir();
	           			}
	           			// The album list is reloaded only when an Album screen is registered in
	           			// contextList.
	           			if(Album.contextList.size()>0){
	           				Album.initData();
	           				Album.setAlbumItems();
	           				Album.contextList.get(0).albumAdapter.notifyDataSetChanged();
	   	        		}
	           			if(Album.CreateMode == "ion"){
	           				Toast toast = Toast.makeText(AlbumCreateActivity.this.getApplicationContext(), ION.selectedCount + " files will be downloaded", Toast.LENGTH_LONG);
		           			toast.setGravity(Gravity.BOTTOM, 0, 0);
			        		toast.show();
	           			}else if(Album.CreateMode == "album"){
	           				Toast toast = Toast.makeText(AlbumCreateActivity.this.getApplicationContext(), "Album has been created.", Toast.LENGTH_LONG);
		           			toast.setGravity(Gravity.BOTTOM, 0, 0);
			        		toast.show();
	           			}
	           			
	           			// Disabling the button stops a second tap from creating again or posting a
	           			// second message during the two-second wait.
	           			v.setEnabled(false);
	           			new Thread(new Runnable(){
			    			public void run(){
			    				try {
									Thread.sleep(2000);
									handler.sendEmptyMessage(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
			    			}
			    		}).start();  
	        			
	        		}
	        		
	        	}else{
	        		System.out.println("没有输入album name!");
	        	}
	        }
	    };
	   
	}
	
	@Override
	public void onBackPressed() {
		// Leaving from "ion" mode sets the active tag back to the ION tab before the default back
		// handling.
		if(Album.CreateMode == "ion"){
			ION.tag_activity = ION.TAG_ION;
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    System.out.println("AlbumCreateActivity onDestory");		
	}
}
