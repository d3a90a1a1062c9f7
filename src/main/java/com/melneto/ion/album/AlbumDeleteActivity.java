/*
 * Lets the user tick albums in a grid and delete the ticked ones after a confirmation dialog. Each
 * album entry in the shared Album.mData carries a "deleted" flag that the item click toggles.
 * SelectedAlbumCount tracks the number of ticked entries and drives the button label. Confirming
 * deletes each ticked album's folder and its ".thumbnail" and ".preimage" folders. It then removes
 * the entry, reloads any open Album screen and navigates back or to the tab activity. Backing out
 * clears every flag so the shared list is not left with stale ticks.
 */
package com.melneto.ion.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.melneto.ion.IONTabActivity;
import com.melneto.ion.R;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.utils.Utils;

import java.io.File;

public class AlbumDeleteActivity extends Activity{
	static final String TAG = "AlbumDeleteActivity";
	private GridView albumGridView;
	private AlbumAdapter albumAdapter;
	/**
	 * Updated by the selection listener but not read in this class.
	 */
	private Integer position = 0;
	private Button buttonAlbumDelete;
	/**
	 * Kept equal to the number of entries whose "deleted" flag is true, because every toggle
	 * adjusts it before flipping the flag.
	 */
	private Integer SelectedAlbumCount = 0;
	private AlertDialog.Builder deleteAlbumDialog;
	
	private AdapterView.OnItemClickListener listMainItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int location, long arg3)
		{
			// The flag is read before it is flipped below, so false means this tap ticks the
			// album: with two ticked, tapping an unticked one makes the count 3 and the label "OK
			// (3)".
			Boolean bool = (Boolean) Album.mData.get(location).get("deleted");
			if (bool == false)
			{
				SelectedAlbumCount++;
			}
			else
			{
				SelectedAlbumCount--;
			}
			// A count of zero restores the plain "OK" label and head_btn_bg style; otherwise the
			// label shows the count.
			if(SelectedAlbumCount==0){
				buttonAlbumDelete.setText("OK");
				buttonAlbumDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.head_btn_bg));
				buttonAlbumDelete.setTextColor(Color.WHITE);
			}
			else{
				buttonAlbumDelete.setText("OK (" + String.valueOf(SelectedAlbumCount) + ")");
				buttonAlbumDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_c));
			}
			Album.mData.get(location).put("deleted", !bool);
			albumAdapter.notifyDataSetChanged();
		}	 
	};
	 
	private AdapterView.OnItemSelectedListener listMainItemSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View view, int location, long arg3)
		{
			position = location;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{
		}
	};
	 
	private View.OnClickListener buttonAlbumDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// The dialog is shown only when at least one album is ticked.
        	if(SelectedAlbumCount>0){
        		deleteAlbumDialog.show();
        	}
        }
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_delete);
		initView();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	}
	 
	private void initView()
	{
		buttonAlbumDelete = (Button) findViewById(R.id.button_album_delete);
		buttonAlbumDelete.setOnClickListener(buttonAlbumDeleteClick);
		albumGridView = (GridView) findViewById(R.id.gridview_album_delete);
		albumGridView.setOnItemClickListener(listMainItemClick);
		albumGridView.setOnItemSelectedListener(listMainItemSelected);
		loadLocalView();
		initAttr();
	}
	 
	private void loadLocalView()
	{
		albumAdapter = new AlbumAdapter(this);
		albumGridView.setAdapter(albumAdapter);
	}
	
	private void initAttr(){
		deleteAlbumDialog = new AlertDialog.Builder(this)
        .setTitle("Delete Album")
        .setMessage("Are you sure you want to delete these album(s)")
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Removing entry i shifts later entries down, so both len and i are decremented to
            	// examine the entry that moved into slot i. For ticked flags [true, true, false],
            	// index 0 is removed twice and the loop ends with one entry.
            	int len = Album.mData.size();
            	for (int i = 0; i < len; i++)
            	{
            		Boolean bool = (Boolean) Album.mData.get(i).get("deleted");
            		if (bool == true)
            		{
            			File albumFile = (File) Album.mData.get(i).get("file");
            			String fileName = (String) Album.mData.get(i).get("title");
            			// The sibling folder paths use the entry's "title", while the main folder
            			// comes from its stored File.
            			File albumThumbnailFile = new File("/mnt/sdcard/iON/Album/" + fileName + ".thumbnail");
            			File albumPreImageFile = new File("/mnt/sdcard/iON/Album/" + fileName + ".preimage");
            			Utils.deleteFolder(albumFile);
            			Utils.deleteFolder(albumThumbnailFile);
            			Utils.deleteFolder(albumPreImageFile);
            			Album.mData.remove(i);
            			len--;
            			i--;
            			
            		}
            	}
            	// The registered Album screen is reloaded from disk, so its list reflects the
            	// removed folders.
            	if(Album.contextList.size()>0){
            		Album.initData();
            		Album.setAlbumItems();
            		Album.contextList.get(0).albumAdapter.notifyDataSetChanged();
            	}
            	albumAdapter.notifyDataSetChanged();
            	// The counter and button are reset because the ticked entries are gone.
            	SelectedAlbumCount = 0;
            	buttonAlbumDelete.setText("OK");
            	buttonAlbumDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_a));
            	if(Dashboard.ionTabcontextList.size() > 0){
            		onBackPressed();
            	}else{
            		Intent intent = new Intent(AlbumDeleteActivity.this , IONTabActivity.class);
                	startActivity(intent);
            	}
            }
        });
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    System.out.println("AlbumDeleteActivity onDestory");		
	}
	
	@Override
	public void onBackPressed() {
		// Every remaining entry is unticked so the next time this screen or the album list is
		// shown, no album appears pre-selected.
		SelectedAlbumCount = 0;
		int length = Album.mData.size();
		for(int i=0;i<length;i++){
			Album.mData.get(i).put("deleted", false);
		}
		super.onBackPressed();
	}
	
}
