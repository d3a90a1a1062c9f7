/*
 * Tracks whether external media is mounted in ION.sdcard and tells open screens about changes. A
 * mount sets the flag and sends message 5; any of the four removal actions clears it and sends
 * message 6. Each message goes to the refreshHandler of the first registered ION and Album
 * contexts.
 */
package com.melneto.ion.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.melneto.ion.album.Album;
import com.melneto.ion.ion.ION;

public class SdCardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")) {
			intent.getData().toString();
			ION.sdcard = true;
			// A null or empty list is skipped; only the entry at index 0 is notified.
			if (ION.contextList != null && ION.contextList.size() > 0) {
				Message msg = new Message();
				msg.what = 5;
				ION.contextList.get(0).refreshHandler.sendMessage(msg);
			}
			if (Album.contextList != null && Album.contextList.size() > 0) {
				Message msg = new Message();
				msg.what = 5;
				Album.contextList.get(0).refreshHandler.sendMessage(msg);
			}
			Log.e("sdcard insert", "dsds");
		} else if (intent.getAction().equals("android.intent.action.MEDIA_REMOVED") || intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED") || intent.getAction().equals("android.intent.action.ACTION_MEDIA_BAD_REMOVAL") || intent.getAction().equals("android.intent.action.MEDIA_BAD_REMOVAL")) {
			ION.sdcard = false;
			Log.e("sdcard out", intent.getAction());
			if (ION.contextList != null && ION.contextList.size() > 0) {
				Message msg = new Message();
				msg.what = 6;
				ION.contextList.get(0).refreshHandler.sendMessage(msg);
			}
			if (Album.contextList != null && Album.contextList.size() > 0) {
				Message msg = new Message();
				msg.what = 6;
				Album.contextList.get(0).refreshHandler.sendMessage(msg);
			}
		}
	}

}
