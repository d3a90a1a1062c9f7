/*
 * Turns a share intent into an upload queue and hands it to the Dashboard screen. An AsyncTask
 * first stops any upload the Dashboard is running and empties the shared lists in CloudConst. In
 * the background it parses the shared file paths into those parallel lists, counts images and
 * videos, and sets the login flag from the stored token. Back on the main thread it adds a
 * progress bar to the Dashboard, shows a toast and finishes the activity.
 */
package com.melneto.ion.cloud;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melneto.ion.ActivityManager;
import com.melneto.ion.R;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Utils;

import java.io.File;
import java.io.IOException;

public class CloudActivity extends Activity {
	long lastUpdatedTime = 0;
	DownloadAdapter mAdapter;  
	private Handler handler = new Handler();
	 
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.progressbar);  
        // Preparation runs off the main thread; the three null arguments fill the unused Void
        // parameters.
        new UploadAsyncTask().execute(null,null,null);
    }   
    
    private void initUI(){
    	Intent it = getIntent();
		// An intent without an action skips parsing and leaves the lists as onPreExecute cleared
		// them, but the login flag below is still updated.
		if(it != null && it.getAction() != null){
			Bundle extras = it.getExtras();
			if(it.getAction().equals(Intent.ACTION_SEND)){
					if(extras.containsKey(Intent.EXTRA_STREAM)){
						String fileUrl = extras.get(Intent.EXTRA_STREAM).toString();
						String url = fileUrl.startsWith("content://") ? contentPath(Uri.parse(fileUrl), fileUrl) : fileUrl.substring(7);
						// A file under the app's own data directory is not queued, and the count
						// is set to zero.
						if(isInAppDataDir(url)){
							CloudConst.shareFileCount =0;
						}else{
							CloudConst.shareFileCount =1;
							
							// fileList, fileSize and downloadInfos are appended together, so index
							// i refers to the same file in all three; the adapter and the upload
							// thread rely on this.
							CloudConst.fileList.add(url);
							CloudConst.fileSize.put(url, new File(url).length());
							CloudConst.downloadInfos.add(new DownloadInfo(url.substring(url.lastIndexOf("/")+1)));
							String fileType = Utils.getMIMEType(url);
							
							if(fileType.equals("image")){
								ION.imageSelect = 1;
								ION.videoSelect = 0;
							}else if(fileType.equals("video")){
								ION.imageSelect = 0;
								ION.videoSelect = 1;
							}
						}
					}
			}else if(it.getAction().equals(Intent.ACTION_SEND_MULTIPLE)){
				// Counts start at zero here because the loop below adds one per image or video.
				ION.imageSelect = 0;
				ION.videoSelect = 0;
				if(extras.containsKey(Intent.EXTRA_STREAM)){
					System.out.println("多选 ===========");
					String fileUrl = extras.get(Intent.EXTRA_STREAM).toString();
					// The extra's string form is a bracketed, comma-separated list; the brackets
					// are removed, it is split on commas, and each item then loses its first seven
					// characters.
					String dd = fileUrl.replace("[", "");
					String temp = dd.replace("]", "");
					String[] list_url = temp.split(",");
					// This first value only bounds the loop, since some items may be skipped.
					CloudConst.shareFileCount = list_url.length;
					
					for(int i=0;i<CloudConst.shareFileCount;i++){
						System.out.println("Const.shareFileCount==="+CloudConst.shareFileCount);
						String url = list_url[i].substring(7);
						if(isInAppDataDir(url)){
							continue;
						}
						
						CloudConst.fileList.add(url);
						CloudConst.fileSize.put(url, new File(url).length());
						CloudConst.downloadInfos.add(new DownloadInfo(url.substring(url.lastIndexOf("/")+1)));
						String fileType = Utils.getMIMEType(url);
						if(fileType.equals("image")){
							ION.imageSelect = ION.imageSelect + 1;
						}else if(fileType.equals("video")){
							ION.videoSelect = ION.videoSelect + 1;
						}
					}
					// Reset to the number actually queued, e.g. three shared items with one in the
					// data directory gives 2, matching the lists the upload thread walks.
					CloudConst.shareFileCount = CloudConst.fileList.size();
				}
			}
		}
		
		//登录后返回的token
		String authToken = "";
		if(CloudConst.miMediaShareLogin.containsKey("authToken")){
			authToken=CloudConst.miMediaShareLogin.get("authToken");
		}
			// A missing key leaves the empty token, and a null value is also treated as not logged
			// in.
			if(authToken!=null&&!authToken.equals("")){
				CloudConst.miMediaLoginSuccess=true;
			}else{
				CloudConst.miMediaLoginSuccess=false;
			}		
	
    }

	private String contentPath(Uri uri, String fileUrl){
		// Only the DATA column is requested; a null cursor, no row, a missing column or a null
		// value all fall back to dropping the first seven characters.
		Cursor c = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
		if(c == null){
			return fileUrl.substring(7);
		}
		try {
			int col = c.getColumnIndex(MediaStore.MediaColumns.DATA);
			if(c.moveToFirst() && col >= 0 && c.getString(col) != null){
				return c.getString(col);
			}
		} finally {
			// Closing in finally releases the cursor on both the early return and the fallback
			// path.
			c.close();
		}
		return fileUrl.substring(7);
	}

	private boolean isInAppDataDir(String url){
		try {
			// Both paths are canonicalised so ".." segments and links are resolved before
			// comparing, with "%20" decoded first. With a data directory of /data/data/app,
			// /data/data/app/files/x matches, while /data/data/appx/x does not because the
			// separator is required.
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(url.replaceAll("%20", " ")).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as inside the directory, so the file is
			// skipped.
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("CloudActivity onDestory");
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Runs in three steps: onPreExecute on the main thread, initUI in the background, then
	 * onPostExecute back on the main thread.
	 */
	class UploadAsyncTask extends AsyncTask<Void, Void, Void> {
		Activity acitivity;
		boolean flag = false;
		@Override
		protected void onPreExecute() {
			// If a Dashboard upload is already running, stop is set so that thread ends, and its
			// bar is cleared before the new list is built (on the main thread: it touches the list).
			acitivity = (Activity) ActivityManager.getActivity("DashboardActivity");
			if(acitivity != null){
				if(Dashboard.downFlag || Dashboard.progressBarCount>0){
					CloudConst.stop=true;
					((DashboardActivity)acitivity).clearProgressBar();
				}
			}
			// Cleared before initUI runs, so each share replaces the previous queue instead of
			// appending to it.
			CloudConst.fileList.clear();
			CloudConst.fileSize.clear();
			CloudConst.downloadInfos.clear();
		}
		@Override
		protected Void doInBackground(Void... params) {
			initUI();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The progress bar is added only when a Dashboard instance was found in onPreExecute;
			// the toast and finish happen either way.
			if(acitivity != null && flag == false){
				// start means an upload runs (the thread clears it); without a login none runs yet
				CloudConst.start = CloudConst.miMediaLoginSuccess;
				CloudConst.stop = false;
				((DashboardActivity)acitivity).addProgressBar(ION.videoSelect,ION.imageSelect,1);
				// Incremented so that a later share's onPreExecute sees a bar present and stops
				// the running upload.
				Dashboard.progressBarCount ++ ;
				
				Dashboard.loadFlag = true;
			}
			Toast.makeText(CloudActivity.this, "Please go to Dashboard to check the uploading progress.", Toast.LENGTH_LONG).show();
			CloudActivity.this.finish();
		}
	  }
	
	static class ViewHolder{
		TextView fileNameText;
		ProgressBar progress;
		//打开或关闭开关
		Button button;

	} 
  
}
