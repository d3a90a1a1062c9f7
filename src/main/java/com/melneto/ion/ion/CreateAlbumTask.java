/*
 * Creates a new album folder in an AsyncTask while a spinner dialog is shown. doInBackground takes
 * an album name and a type, and creates the album folder with its .thumbnail and .preimage
 * siblings under /mnt/sdcard/iON/Album unless an album of that name exists. It then refreshes the
 * album tab if it is open and notifies the ION screen through refreshHandler. onPostExecute closes
 * the dialog and reports either the creation or that the name exists; cancelling with the back key
 * leads to onCancelled instead.
 */
package com.melneto.ion.ion;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.melneto.ion.album.Album;
import com.melneto.ion.utils.IonContext;

import java.io.File;

class CreateAlbumTask extends AsyncTask<String, Void, Void> {
	ProgressDialog pdialog;
	Context context;
	boolean status = false;
	String albumName = "";
	String type = "";
	boolean taskStop = false;
	/**
	 * Reference to this task, used by the dialog's key listener to cancel it.
	 */
	CreateAlbumTask task = this;
	public CreateAlbumTask(Context context) {
		this.context = context;
	}
	@Override
	protected void onPreExecute() {
		pdialog = new ProgressDialog(context, 0);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The back key cancels a running task and closes the dialog. Returning true consumes every
		// key event sent to the dialog.
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (pdialog != null && pdialog.isShowing()) {
						if (task != null && task.getStatus() == Status.RUNNING) {
							task.cancel(true);
							taskStop = true;
							pdialog.dismiss();
						}
					}
				}
				return true;
			}
		});
		pdialog.show();
	}

	@Override
	protected Void doInBackground(String... args) {
		// Expects at least two arguments, the album name and the type; fewer throws
		// ArrayIndexOutOfBoundsException.
		albumName = args[0];
		type = args[1];
		boolean isExisted = false;
		// The name is compared exactly against existing album folder names, so case differences
		// count as new. They are read from the card here: only the album tab loads Album.mData.
		Album.initData();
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
			File newAlbum_thumbnail = new File("/mnt/sdcard/iON/Album/" + albumName + ".thumbnail");
			File newAlbum_preImage  = new File("/mnt/sdcard/iON/Album/" + albumName + ".preimage");
			// All three folders are created only when the main album folder is missing.
			if (!newAlbum.exists()) {
				newAlbum.mkdir();
				newAlbum_thumbnail.mkdir();
				newAlbum_preImage.mkdir();
			}
			if (Album.contextList.size() > 0) {
				Album.initData();
				Album.setAlbumItems();
			}
			if (ION.contextList.size() > 0) {
				// Message 11 is sent for the type car and 10 for any other type, each carrying the
				// album name.
				if ("car".equals(type)) {
					Message msg = new Message();
					msg.what = 11;
					Bundle b = new Bundle();
					b.putString("albumName", albumName);
					msg.setData(b);
					ION.contextList.get(0).refreshHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 10;
					Bundle b = new Bundle();
					b.putString("albumName", albumName);
					msg.setData(b);
					ION.contextList.get(0).refreshHandler.sendMessage(msg);
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onCancelled() {
		Log.e("onCancelled", "onCancelled");
		Toast.makeText(context, "you cancelled this", Toast.LENGTH_LONG).show();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Void result) {
		pdialog.dismiss();
		String temp = "OK, album [" + albumName + "] created!";
		// status stays false only when the name matched an existing album.
		if (!status) {
			temp = IonContext.album_name_exist;
		}
		Toast toast = Toast.makeText(context, temp, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
}
