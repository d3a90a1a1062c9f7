/*
 * Checks whether the phone is on, or can move back to, the saved network in Const.local_ssid and
 * reports the result to the calling screen. doInBackground compares the current SSID with the
 * saved one. If they differ and the saved network is visible, it connects with Const.local_pwd and
 * sets ION.isConnectionWifi from whether the SSID then matches. onPostExecute dismisses the
 * spinner and sends a code to the named screen's popHandler. The code is 2 when the network was
 * not found, 1 (3 for CloudMedia) when found but not joined, and 0 when connected.
 */
package com.melneto.ion.asyntask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.melneto.ion.album.AlbumGalleryActivity;
import com.melneto.ion.album.AlbumViewActivity;
import com.melneto.ion.ion.ION;
import com.melneto.ion.setting.CloudMedia;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.WifiUtil;

public class InternetWifiChangeTask extends AsyncTask<Void, Void, Void>{
	
	ProgressDialog mProgressDialog = null;
	Context mContext = null;
	WifiUtil wifiUtil = null;
	String ssid = "";
	String name = "";
	boolean openAgain = false;
    /**
     * True once the saved network is current or visible in a scan; stays false when no SSID is
     * saved.
     */
    boolean ssidFlag = false;
	boolean mobileInternetFlag = false;
	
	/**
	 * With this constructor name stays empty, so onPostExecute only dismisses the dialog.
	 */
	public InternetWifiChangeTask(Context context){
		this.mContext = context;
	}
	
	
	/**
	 * name picks which screen's popHandler gets the result and must equal the screen's simple
	 * class name exactly.
	 */
	public InternetWifiChangeTask(Context context, String name){
		this.mContext = context;
		this.name = name;
	}

	
	public InternetWifiChangeTask(Context context, boolean openAgain, String name){
		this.mContext = context;
		this.openAgain = openAgain;
		this.name = name;
	}
	
	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("Loading");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {

		wifiUtil = new WifiUtil(mContext);
    	ssid = wifiUtil.getSSID();
		// An empty saved SSID skips all checks, so ssidFlag stays false and the album screens
		// receive code 2.
		if(!Const.local_ssid.equals("")){
			if(Const.local_ssid.equals(ssid)){
				ION.isConnectionWifi = true;
				ION.isConnectionIONCamera = false;
				ssidFlag = true;
			}else{
				ssidFlag = wifiUtil.checkWifiSSID(Const.local_ssid);
				if(ssidFlag){
					boolean flag = wifiUtil.conectionWifiNet(mContext, Const.local_ssid, Const.local_pwd);
					if(flag){
						// ssid changes only when both the connect and the follow-up check succeed;
						// otherwise the comparison below fails and Wi-Fi is marked disconnected.
						if(wifiUtil.isWifiConnectION(Const.local_ssid)){
							ssid = Const.local_ssid;
						}
					}
				
					if(ssid != null && ssid.equals(Const.local_ssid)){
						ION.isConnectionWifi = true;
						ION.isConnectionIONCamera = false;
					}else{
						ION.isConnectionWifi = false;
						ION.isConnectionIONCamera = false;
					}
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		
		mProgressDialog.dismiss();
		
		if(!ssidFlag){
			if(name.equals("AlbumViewActivity")){
				((AlbumViewActivity)mContext).popHandler.sendEmptyMessage(2);
			}
			if(name.equals("AlbumGalleryActivity")){
				((AlbumGalleryActivity)mContext).popHandler.sendEmptyMessage(2);
			}		
		}else if(!ION.isConnectionWifi){
			// CloudMedia is notified only in this branch, with code 3; the not-found and connected
			// cases send it nothing.
			if(name.equals("CloudMedia")){
				((CloudMedia)mContext).popHandler.sendEmptyMessage(3);
			}
			if(name.equals("AlbumGalleryActivity")){
				((AlbumGalleryActivity)mContext).popHandler.sendEmptyMessage(1);
			}
			if(name.equals("AlbumViewActivity")){
				((AlbumViewActivity)mContext).popHandler.sendEmptyMessage(1);		
			}	
		}else{
			if(name.equals("AlbumGalleryActivity")){
				((AlbumGalleryActivity)mContext).popHandler.sendEmptyMessage(0);
			}
			if(name.equals("AlbumViewActivity")){
				((AlbumViewActivity)mContext).popHandler.sendEmptyMessage(0);
			}	
		}
	}

}
