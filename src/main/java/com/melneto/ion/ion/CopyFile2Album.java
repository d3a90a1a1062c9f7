/*
 * Copies the currently selected remote files into one album folder on a background thread, and
 * reports progress to the dashboard. Each constructor copies the global selection from ION into
 * its own list and position map, then clears the global selection. It also marks the album in
 * Album.copyingAlbum and posts a UI reset of the selection. run walks that list: videos and
 * uncached images go to downloadFile over HTTP, and cached images go to copyFile from the local
 * ftptmp folder. Both methods advance the shared fileNumber counter that drives the progress bar,
 * and when the loop ends the album is unmarked and the album screens are refreshed.
 */
package com.melneto.ion.ion;

import com.melneto.ion.ftp.ConnectState;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.melneto.ion.ActivityManager;
import com.melneto.ion.album.Album;
import com.melneto.ion.album.AlbumView;
import com.melneto.ion.dashboard.Dashboard;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.CopyFile;
import com.melneto.ion.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CopyFile2Album implements Runnable {
      
    String fromFile;  
    String toFile;
    private Boolean isSuccess = true;
    /**
     * Number of files handled so far, whether copied, skipped or failed; the progress value shown
     * is progress times this count.
     */
    private int fileNumber = 0;
    private int fileOldNumber = 0;
    private int fileCount;
    private int progressBarPosition;
    /**
     * Per-file share of the 0 to 1000 progress scale. With 3 files it is 333, so after two files
     * the bar stands at 666, and run sets it to 1000 at the end only on full success.
     */
    private int progress;
    private String albumPath;
    String fileName;
    private int pos;
    private File  albumPhotoFile;
    private Long albumPhotoFileSize;
    private File  albumThumbnailFile; 
    private String albumThumbnailPath;
    private Long ftpFileSize;
    private File  albumPreImageFile;
    private String albumPreImagePath;
    private List<String> save2albums;
    private HashMap<String,Integer> selectPos;
    private Context context;
    /**
     * Set by downloadFile on an I/O error so that one timeout toast is shown and then cleared;
     * this is not the same flag as Dashboard.downFlag.
     */
    private boolean downFlag = false; 
    /**
     * Set when a copy reports a full card; it ends the loop in run.
     */
    private boolean noSpace = false;
    public CopyFile2Album(Context con , String dir){
        Log.e("ION.selectedCount CopyFile2Album",ION.selectedCount+"");
        context = con;
        this.albumPath   = dir;
        this.fileCount   = ION.selectedCount;
        // ION.selectedCount must be nonzero here, or this division throws ArithmeticException.
        this.progress    = 1000/fileCount;
        this.save2albums = new ArrayList<String>();
        this.selectPos   = new HashMap<String,Integer>();
        // The selection is copied into this job's own list and map before the globals are cleared,
        // so new selections made in the UI do not change this job's file list.
        for(int i = 0 ; i < ION.save2albums.size() ; i++){
            String temp = ION.save2albums.get(i);
            this.save2albums.add(temp);
            this.selectPos.put(temp, ION.selectPos.get(temp));
        }
        ION.save2albums.clear();
        ION.selectPos.clear();
        Album.copyingAlbum.add(this.albumPath);
        
        // The shared selection is reset on the ION screen's handler thread, which happens after
        // the copy above has already been taken.
        ION.contextList.get(0).hand.post(new Runnable() {
            @Override
            public void run() {
                ION.selectedCount = 0;
            ION.videoSelect = 0 ;
        ION.imageSelect = 0 ;
               ION.save2albums.clear();
               for(int i = 0 ; i < ION.mData.size() ; i++){
                   ION.mData.get(i).put("checked", false);
               }
            }
        });
    }
    /**
     * Same as the other constructor, but it records which dashboard progress bar to update. The
     * other constructor leaves progressBarPosition at 0 and also resets the video and image
     * counters.
     */
    public CopyFile2Album(Context context , String path ,int position){
        System.out.println("CopyFile2Album::::::::::::::::::::::::::");
        this.context = context;
        this.progressBarPosition = position;
        this.albumPath   = path;
        this.fileCount   = ION.selectedCount;
        this.progress    = 1000 / this.fileCount ;
        this.save2albums = new ArrayList<String>();
        this.selectPos   = new HashMap<String,Integer>();
        for(int i = 0 ; i < ION.save2albums.size() ; i++){
            String temp = ION.save2albums.get(i);;
            this.save2albums.add(temp);
            this.selectPos.put(temp, ION.selectPos.get(temp));
        }
        ION.save2albums.clear();
        ION.selectPos.clear();
        Album.copyingAlbum.add(this.albumPath);
        
        ION.contextList.get(0).hand.post(new Runnable() {
            @Override
            public void run() {
                ION.selectedCount = 0;
               ION.save2albums.clear();
               for(int i = 0 ; i < ION.mData.size() ; i++){
                   ION.mData.get(i).put("checked", false);
               }
            }
        });
    }
    @SuppressWarnings("unchecked")
    public void run() {
    	try {
			// The loop stops as soon as copying or downloading is switched off on the dashboard,
			// or a copy has hit a full card. Files that are neither video nor image are skipped
			// without touching fileNumber.
			for(int i = 0 ; i < save2albums.size() && Dashboard.isCopy && Dashboard.downFlag && !noSpace ; i++){
			    String fileName = save2albums.get(i);
			    String fileType = Utils.getMIMEType(fileName);
			    if(fileType.equals("video")){
			    	downloadFile(i);
			    }else if(fileType.equals("image")){
			    	try {
			    		// Any exception here, including a missing or null entry, marks the run as
			    		// failed and skips this file.
			    		if((Integer)ION.mData.get(selectPos.get(fileName)).get("isthumbnailinited") == ION.INIT_SUCCESS){
				    		copyFile(i);
				        }else{
				        	downloadFile(i);
				        }
					} catch (Exception e) {
						isSuccess = false;
						continue;
					}
			    }
			}
			// The album is unmarked even when some files failed. The album list and any open album
			// view are then reloaded on their UI threads.
			Album.copyingAlbum.remove(this.albumPath);
			if(Album.contextList.size() > 0){
			    Album.initData();
			    Album.contextList.get(0).hand.post(new Runnable(){
				@Override
				public void run() {
				   Album.contextList.get(0).albumAdapter.notifyDataSetChanged();
				}
			    });
			}
			if(AlbumView.contextList != null && AlbumView.contextList.size() > 0){
			    ION.contextList.get(0).hand.post(new Runnable(){
				@Override
				public void run() {
				    AlbumView.initData(AlbumView.lastAlbumPath);
				    AlbumView.contextList.get(0).albumViewAdapter.notifyDataSetChanged();
				}
			    });
			}
			// Only a fully successful run clears ION.ion_down and fills the bar; after any failure
			// the bar keeps its last per-file value.
			if(isSuccess){
			    ION.ion_down = false;
			    final Activity acitivity = ActivityManager.getActivity("DashboardActivity");
			    if(acitivity !=null){
					((DashboardActivity)acitivity).hand.post(new Runnable(){
					    @Override
					    public void run() {
					    	  ((DashboardActivity)acitivity).changeProgress(progressBarPosition,1000);
					    }
					});
			    }
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
    }
    /**
     * Copies one cached image into the album under its title. If a file with that name already has
     * the size recorded in the entry, it counts as done without copying. Otherwise that file, its
     * thumbnail and its preimage are deleted and the image is copied again.
     */
    public void copyFile(int position){
    	try {
    		fileName = save2albums.get(position);
		    pos = selectPos.get(fileName);
		    
		    HashMap<String,Object> dataMap = ION.mData.get(pos);
		    String folderName = (String) dataMap.get("folderName");
		    String title      = (String) dataMap.get("title");
		    
		    fromFile = "/mnt/sdcard/iON/ftptmp/file/" + folderName + "/" + title;
		    toFile   = albumPath + "/" + title ;
		    albumPhotoFile = new File(toFile);
		    // A title that resolves outside the album folder, for example one containing ../, is
		    // counted as failed and is not written.
		    if(!isInsideFolder(albumPath, albumPhotoFile)){
				isSuccess = false;
				fileNumber ++;
				return;
		    }
		    
		    if(albumPhotoFile.exists()){
			    albumPhotoFileSize = albumPhotoFile.length();
			    ftpFileSize = (Long) dataMap.get("size");
			    if(albumPhotoFileSize.equals(ftpFileSize)){
					fileNumber ++;
					return;
			    }else{
					albumPhotoFile.delete();
					
					// Thumbnails and preimages live in sibling folders named after the album plus
					// a suffix, and each is stored under the file name.
					albumThumbnailPath = albumPath + ".thumbnail";
					albumThumbnailFile = new File(albumThumbnailPath + "/" + fileName);
					if(albumThumbnailFile.exists() && isInsideFolder(albumThumbnailPath, albumThumbnailFile)){
					    albumThumbnailFile.delete();
					}
					
					albumPreImagePath  = albumPath + ".preimage";
					albumPreImageFile  = new File(albumPreImagePath + "/" + fileName);
					if(albumPreImageFile.exists() && isInsideFolder(albumPreImagePath, albumPreImageFile)){
					    albumPreImageFile.delete();
					}
			    }
		    }
		    
		    System.out.println("fromFile==" + fromFile);
		    System.out.println("toFile==" + toFile);
		    int flag = CopyFile.CopySdcardFile(fromFile, toFile);
		    if(flag == 0){
				System.out.println("文件拷贝成功！！！");
				final Activity acitivity = ActivityManager.getActivity("DashboardActivity");
				// done is fixed now because fileNumber is only incremented at the end of this
				// method, while the posted update may run later.
				final int done = fileNumber + 1;
				if(acitivity != null){
				    
				    ((DashboardActivity)acitivity).hand.post(new Runnable(){
					@Override
					public void run() {
					   ((DashboardActivity)acitivity).changeProgress(progressBarPosition , progress*done ,done);
					}
				    });
				    
				}
		    }else{
				System.out.println("文件拷贝失败！！！");
				isSuccess = false;
				// A result of -2 is treated as a full card: the user is told, the album is
				// unmarked, and noSpace stops the loop in run. This return skips the fileNumber
				// increment below.
				if(flag == -2){
				    final String failedName = fileName;
				    ION.contextList.get(0).hand.post(new Runnable(){
					@Override
					public void run() {
					    Toast toast = Toast.makeText(ION.contextList.get(0), failedName + "down fail, No space left on device",Toast.LENGTH_LONG);
					    toast.setGravity(Gravity.CENTER, 0, 0);
					    toast.show();
					}
				    });
				    Album.copyingAlbum.remove(this.albumPath);
				    noSpace = true;
				    return;
				}else if(flag == -1 ){
					final Activity acitivity = ActivityManager.getActivity("DashboardActivity");
					final String failedName = fileName;
					if(acitivity != null){
					    ((DashboardActivity)acitivity).hand.post(new Runnable(){
						@Override
						public void run() {
						    
						    Toast toast = Toast.makeText(ION.contextList.get(0) , failedName + " down fail",Toast.LENGTH_LONG);
						    toast.setGravity(Gravity.CENTER, 0, 0);
						    toast.show();
						    
						}
					    });
					}
				}
		    }
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	    // This line is reached after a success, after a -1 or other failure, and after a caught
	    // lookup exception, so each of these counts toward progress.
	    fileNumber ++;
    }
    /**
     * Compares canonical paths so that ../ segments and symbolic links are resolved. The separator
     * is appended so that /x/Album does not match /x/Album2/a.jpg, and the method returns false if
     * either path cannot be resolved.
     */
    private static boolean isInsideFolder(String folder, File target){
    	try {
    		String base = new File(folder).getCanonicalPath();
    		String path = target.getCanonicalPath();
    		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    	} catch (IOException e) {
    		return false;
    	}
    }
    /**
     * Fetches one file with an HTTP GET from ConnectState.hostName into the album, reading in 1
     * MiB chunks, then counts it and posts progress.
     */
    private void downloadFile(int position){
   	 File localFile = null;
   	 try {
   		 	fileName = save2albums.get(position);
			pos = selectPos.get(fileName);
			HashMap<String,Object> dataMap = ION.mData.get(pos);
			String folderName = (String) dataMap.get("folderName");
			final String title      = (String) dataMap.get("title");
			
			localFile = new File(albumPath + "/" + title);
			if(!isInsideFolder(albumPath, localFile)){
				isSuccess = false;
				fileNumber ++;
				return;
			}
			OutputStream os = null;
			InputStream is  = null;
			HttpURLConnection conn = null;
			try {
			    // The output file is created before the request is sent, so a reply other than 200
			    // or an I/O error deletes it again.
			    os = new FileOutputStream(localFile);
			    String url = "http://" + ConnectState.hostName+ Const.FTP_FILE_PATH +"/" +folderName+'/'+title;
			    System.out.println("dv url ====" + url);
			    URL strUrl = new URL(url);
			    conn = (HttpURLConnection)strUrl.openConnection();
			    // With 5 second connect and read timeouts, a stalled connection ends up in the
			    // IOException branch below.
			    conn.setConnectTimeout(5000);
			    conn.setReadTimeout(5000);
			    
			    conn.setRequestMethod("GET");
			    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
					is = conn.getInputStream();
					byte[] buffer = new byte[1024 * 1024];
					int len = 0;
					while(true){
					    len = is.read(buffer , 0 , buffer.length);
					    if(len == -1){
							System.out.println("退出下载========");
							break;
					    }
					    os.write(buffer , 0 , len);
					    // stop early when the user cancels the transfer
					    if(!Dashboard.downFlag){
					    	break;
					    }
					}
			    }else{
					isSuccess = false;
					localFile.delete();
			    }
			} catch (IOException e) {
			    e.printStackTrace();
			    System.out.println("下载camera1111文件异常===========");
			    // Remembered so that a download timeout toast is shown after progress has been
			    // posted.
			    downFlag = true;
			    isSuccess = false;
			    localFile.delete();
			}finally{
			    System.out.println("finally结束===========");
			    try {
					if(is != null){
					    is.close();
					}
					if(conn != null){
					    conn.disconnect();
					}
					if(os != null){
					    os.close();
					}
			    } catch (IOException e) {
					e.printStackTrace();
			    }
			}
			// The file counts toward progress whether the download succeeded, failed or was
			// stopped early.
			fileNumber ++;
			final Activity acitivity = ActivityManager.getActivity("DashboardActivity");
			if(acitivity != null){
			    ((DashboardActivity)acitivity).hand.post(new Runnable(){
			
				@Override
				public void run() {
				    ((DashboardActivity)acitivity).changeProgress(progressBarPosition , progress*fileNumber ,fileNumber);
				}
				
			    });
			}
			if(downFlag){
				downFlag = false;
				ION.contextList.get(0).hand.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, title +" download timeout! " , Toast.LENGTH_LONG).show();
					}
				});
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
    }
}
