/*
 * Uploads the queued files one after another on a worker thread. For each index it opens a remote
 * stream for the file, reads the file in 200 KB chunks and writes each chunk with its offset and
 * length, then closes the stream after the last chunk. After each file it posts a progress value
 * and the next file's name to the Dashboard. When the loop ends it posts a success or failure
 * state with a three-second delay. CloudConst.stop aborts the loop between files and before each
 * write, and start is cleared whenever the run finishes.
 */
package com.melneto.ion.cloud;

import android.app.Activity;

import com.melneto.ion.ActivityManager;
import com.melneto.ion.dashboard.DashboardActivity;
import com.melneto.ion.ion.ION;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;

/**  
 * 功能：上传线程，依次上传分享的文件  
 *   
 */ 
public class DownloadThread extends Thread{
	// 当前线程下载的文件
	private DownloadInfo info;
	/**
	 * Files attempted so far; multiplied by progress to give the value posted after each file.
	 */
	private int fileNumber=0;
	private int runCount = 2;
	/**
	 * Starts true and is cleared by any failed open, write or close, or by an exception; nothing
	 * sets it back, so one failure marks the whole run as failed.
	 */
	private boolean downFlag=true;
	private String fileName;
	private   int fileCount = ION.selectedCount;
	/**
	 * Each file's integer share of 1000, e.g. 3 files give 333 each and 999 after the last.
	 * ION.selectedCount is read at construction, and a value of 0 would throw ArithmeticException
	 * here.
	 */
	private int progress = 1000/fileCount;

	/**
	 * Closes the remote stream, which stores the file. The token is the URL's segment before its
	 * last character, e.g. ".../xyz/" gives "xyz".
	 */
	private boolean closeRemoteStream(String writeURL){
		String temp=writeURL.substring(0,writeURL.length()-1);
		String fileToken=temp.substring(temp.lastIndexOf("/")+1, temp.length());
		return MiMediaShareUtil.fileStreamClose(fileToken,runCount);
	}
	
	@Override
	public void run() {
		for(int i=0;i<CloudConst.shareFileCount;i++)
		{
			// Stop is cleared before breaking, so the code after the loop still posts the success
			// or failure state.
			if (CloudConst.stop || !ION.isConnectionWifi) {
				CloudConst.stop = false;
				CloudConst.start = false;
				break;
			}
			fileNumber++;
			boolean flag = true;
			boolean downSuccess = false; //  下载成功
			info=CloudConst.downloadInfos.get(i);
			// The do-while sends one chunk before checking this, so when it is false only the
			// first chunk of the file is written.
			boolean miMediaLoading=info.isMiMediaLoading();
			String fileUrl=CloudConst.fileList.get(i);
			//获取文件的路径名和文件名用传过来的路径获取
			fileUrl = fileUrl.replaceAll("%20", " ");
			File file= new File(fileUrl);
			long length=new File(fileUrl).length();
			//文件所在目录
			String path=fileUrl.substring(0,fileUrl.lastIndexOf("/")+1);
			fileName=fileUrl.substring(fileUrl.lastIndexOf("/")+1,fileUrl.length());
			// A null or empty URL means the stream could not be opened; the else branch below
			// handles that case.
			String writeURL=MiMediaShareUtil.fileStreamOpen(path,fileName,runCount);
			if (writeURL!=null && !writeURL.equals("")){
				InputStream fis=null;
				try {
					long count = 0;
					//定义每一次读的大小
					int size=1024*200;
					fis=new FileInputStream(file);
					// 以指定大小为单位读取文件
					byte[] buf = new byte[size];
					int num;
					ByteArrayOutputStream bytestream = null;
					do{
						num = fis.read(buf);
						// read returns -1 at the end of the file. If no chunk was flagged as the
						// last, e.g. for an empty file, the stream is closed here. After a normal
						// final chunk, the next read lands here too and just breaks.
						if(num<=0){
							if(!downSuccess && !closeRemoteStream(writeURL)){
								downFlag=false;
							}
							break;
						}
						if(!flag){
							break;
						}
						bytestream = new ByteArrayOutputStream();
						bytestream.write(buf,0, num);
						ByteArrayRequestEntity entity = new ByteArrayRequestEntity(bytestream.toByteArray()); 
						long start;
						long end;
						// start is the offset and end is the chunk length, not an end offset. A
						// 500000-byte file gives (0, 204800), (204800, 204800), then (409600,
						// 90400) with downSuccess set. A file of exactly 409600 bytes ends on its
						// second chunk.
						if(count<length){
							if(count+size<length){
								start = count;
								end = size;
								count=count+size;
							}else{
								start = count;
								end = length-count;
								downSuccess = true;
							}
						}else{
							start = count;
							end = length-count;
							downSuccess = true;
						}
						// Checked after the chunk is built but before it is sent, so a stop sends
						// nothing further for this file.
						if(CloudConst.stop){
							break;
						}
						//文件流写数据
						if(!MiMediaShareUtil.fileStreamWrite(writeURL,start,end,entity,fileUrl,runCount)){
							// A failed write ends this file only; the outer loop goes on to the
							// next one.
							downFlag=false;
							break;
						}
						
					
						//全部下载完
						if(downSuccess){
							System.out.println("下载完成再close");
						
							//数据传完后执行文件流关闭
							boolean closeFlag=closeRemoteStream(writeURL);
							if(closeFlag){
								//文件传输成功
								System.out.println("上传完成的fileName=="+fileName);
							}else{
								System.out.println("失败一个");
								downFlag=false;
							}
						}
					}while(num != -1 && miMediaLoading);
					
					if (fis != null) fis.close();
					if (bytestream != null)bytestream.close(); 
				}catch (Exception e) {
					System.out.println("上传异常==========");
					downFlag=false;
					e.printStackTrace();
					try {
						if (fis != null) fis.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}finally{
					String fileNameTemp;
					// The label posted is the next file's name, or the current name after the last
					// file.
					if((i+1)<CloudConst.shareFileCount){
						String fileUrlNext=CloudConst.fileList.get(i+1);
						fileNameTemp=fileUrlNext.substring(fileUrlNext.lastIndexOf("/")+1,fileUrlNext.length());
					}else{
						fileNameTemp=fileName;
					}
					// Progress is posted through the Dashboard's hand rather than applied from
					// this thread, and it is skipped once a stop was requested.
					if(!CloudConst.stop){
						final int progressValues = (fileNumber)*progress;
						final int fileNumber = this.fileNumber;
						final String fileNameTemp2 = fileNameTemp;
						Activity activity;
						ActivityManager.getScreenManager();
						activity = (Activity) ActivityManager.getActivity("DashboardActivity");
						if(activity != null){
							((DashboardActivity)activity).hand.post(new Runnable() {
								@Override
								public void run() {
									((DashboardActivity)activity).changeProgress(progressValues,fileNameTemp2);		
								}
							});
						}
					}
				}
			}else{
				// A file that could not be opened still advances the progress value.
				downFlag=false;
				String fileNameTemp;
				if((i+1)<CloudConst.shareFileCount){
					String fileUrlNext=CloudConst.fileList.get(i+1);
					fileNameTemp=fileUrlNext.substring(fileUrlNext.lastIndexOf("/")+1,fileUrlNext.length());
				}else{
					fileNameTemp=fileName;
				}
				final int progressValues = (fileNumber)*progress;
				final int fileNumber = this.fileNumber;
				final String fileNameTemp2 = fileNameTemp;
				Activity activity;
				ActivityManager.getScreenManager();
				activity = (Activity) ActivityManager.getActivity("DashboardActivity");
				if(activity != null){
					((DashboardActivity)activity).hand.post(new Runnable() {
						@Override
						public void run() {
							((DashboardActivity)activity).changeProgress(progressValues,fileNameTemp2);		
						}
					});
				}
				// If the last file cannot be opened, the failure state is posted here and the run
				// ends.
				if(i==CloudConst.shareFileCount-1){
					CloudConst.start = false;
					CloudConst.stop = false;
					Activity activity1;
					ActivityManager.getScreenManager();
					activity1 = (Activity) ActivityManager.getActivity("DashboardActivity");
					if(activity != null){
						((DashboardActivity)activity1).hand.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The final update is posted with a three-second delay.
								((DashboardActivity)activity1).changeProgress(1000,true);
							}
						}, 3000);
					}
					// Returning here skips the status code after the loop.
					return;
				}
			}
		}
		// Success posts changeProgress(0, 1000) and failure posts changeProgress(1000, true), each
		// three seconds later and after clearing both flags.
		if(!CloudConst.stop){
			if(downFlag){
				CloudConst.start = false;
				CloudConst.stop = false;
				Activity activity;
				ActivityManager.getScreenManager();
				activity = (Activity) ActivityManager.getActivity("DashboardActivity");
				if(activity != null){
					((DashboardActivity)activity).hand.postDelayed(new Runnable() {
						@Override
						public void run() {
							((DashboardActivity)activity).changeProgress(0,1000);
						}
					}, 3000);
				}
			}else{
				CloudConst.start = false;
				CloudConst.stop = false;
				//上传失败
				Activity activity;
				ActivityManager.getScreenManager();
				activity = (Activity) ActivityManager.getActivity("DashboardActivity");
				if(activity != null){
					((DashboardActivity)activity).hand.postDelayed(new Runnable() {
						@Override
						public void run() {
							((DashboardActivity)activity).changeProgress(1000,true);
						}
					}, 3000);
				}
			}
		}
		// Reached with stop still set, for example when it was requested during the last file; the
		// flags are cleared but no final status is posted.
		if(CloudConst.stop){
			CloudConst.start = false;
			CloudConst.stop = false;
		}
			
	}
	
}
