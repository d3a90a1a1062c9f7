/*
 * Works through the shared ION.mData list one entry at a time on a background thread, giving each
 * camera file a local copy and a thumbnail bitmap. Each download() call takes the first entry
 * still marked INIT_NOT_DONE and builds its local and remote paths from the linked ION.userData
 * row. It then either thumbnails a file that is already synced, or first fetches it over HTTP;
 * videos are probed through the inherited openFile and stored as a single frame. Results go into
 * both maps and ION.bitmaps, and rows inside [startPos, endPos) refresh the adapter through the
 * first context's handler. The chain ends on the global stop flags or when no entry is left, and
 * passes to a fresh instance on a new thread once recursionCount exceeds Const.RECURSION_COUNT.
 */
package com.melneto.ion.ion;

import com.melneto.ion.ftp.ConnectState;
import android.graphics.Bitmap;
import android.util.Log;

import com.melneto.ion.Remote;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载文件并初始化生成bitmap
 */

public class DownloadandInitImg extends FFMPEGUtils implements Runnable{
		/**
		 * Half-open range [startPos, endPos) of mData positions; only entries inside it post a
		 * list refresh after being processed.
		 */
		int endPos = 0;
		int startPos = 0;
		/**
		 * Size of waitDownloadList at the start of each download() call; the byte-copy loop
		 * declares its own local len, so that loop leaves this field alone.
		 */
		int len = 0;
		/**
		 * Per-entry values, overwritten each time download() takes a new entry; every recursive
		 * call on one instance reuses these fields.
		 */
		String fileName;
		String localThumbnailPath;
		private String remoteFilePath;
		String localFilePath;
		private File thumbnailFile,localFile;
		/**
		 * Counts download() calls on this instance; once it exceeds Const.RECURSION_COUNT the work
		 * moves to a new instance whose count starts at 0, which bounds the stack depth.
		 */
		int recursionCount=0; 
		Bitmap thumbnailBitmap=null;
		/**
		 * Pending mData indices stored as strings; the scan adds only the first not-done index,
		 * and only while the list is empty, so it holds at most one entry.
		 */
		ArrayList<String> waitDownloadList = new ArrayList<String>();
		int i=0;
		int width,height,pos;
		public DownloadandInitImg(int endPos){
			this.endPos = endPos;
			this.startPos = 0;
		}
		public DownloadandInitImg(int startPos,int endPos){
			this.endPos = endPos;
			this.startPos = startPos;
		}
		@Override
		public void run() {
			download();
		}
		/**
		 * Compares canonical paths, which resolves .. segments and symbolic links, and requires a
		 * trailing separator on the base, so a sibling such as .../ftptmp/fileX does not count as
		 * inside .../ftptmp/file. For example, a folderName of ../thumbnail canonicalizes to
		 * .../ftptmp/thumbnail/name and is rejected for the file base. The base does not count as
		 * inside itself, and an IOException counts as outside.
		 */
		private static boolean isInsideFolder(File base, File file) {
			try {
				String basePath = base.getCanonicalPath();
				String filePath = file.getCanonicalPath();
				return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
			} catch (IOException e) {
				return false;
			}
		}
		/**
		 * Handles at most one entry per call and then calls itself, so recursion drives the queue;
		 * any branch that does not call download() again ends this thread's chain.
		 */
		private void download() {
				// Checked on every recursive call, so raising any stop condition ends the chain
				// before the next entry is taken; the entry just processed is already recorded.
				if(Const.sent_ion_down == Const.DOWN_STOP ||Remote.uvc==1||Remote.uvc==3||ION.stop||!ION.isConnectionIONCamera){
					System.out.println("ion不能下载了====");
					Const.ftp_ion_downing=Const.FTP_DOWN_STOP;
					return;
				}
				len = waitDownloadList.size();
				if(recursionCount>Const.RECURSION_COUNT){//递归加载次数大于设定值，重新开启新的线程加载
					// With a limit of 3, calls one to four do work and the fifth starts a new
					// instance with an empty list, which rescans mData from index 0; this call
					// then returns and the stack unwinds.
					new Thread(new DownloadandInitImg(startPos, endPos)).start();//重新开始
					// The adapter is notified through the first context's handler rather than from
					// this worker thread.
					ION.contextList.get(0).hand.post(new Runnable() {
						@Override
						public void run() {
							ION.contextList.get(0).remoteAdapter.notifyDataSetChanged();		
						}
					});

				}else{
					recursionCount++;
				if(len<=0){
					int size = ION.mData.size();
					for(int i=0;i<size;i++){
						// Only the first INIT_NOT_DONE entry is queued; every processed entry is
						// marked INIT_SUCCESS or INIT_FALSE, so each scan moves forward.
						if(ION.mData.get(i).get("isthumbnailinited")==ION.INIT_NOT_DONE){
							waitDownloadList.add(String.valueOf(i));
							break;
						}
					}
					if(waitDownloadList.size()>0){
						download();//同步下一条
					}else{
						// No entry is left, so the three global status fields record the whole
						// sync as finished.
						ION.isSynandInited=Const.SYNANDINITED_FINISHED;
						ION.downing = ION.DOWN_SUCCESS;
						Const.ftp_ion_downing = Const.FTP_DOWN_SUCCESS;
					}
				
				}else{
					// Takes the last and only queued index; parseInt reverses the String.valueOf
					// used when queuing.
					pos = Integer.parseInt(waitDownloadList.remove(len-1));//从后往前去下载文件
					HashMap<String, Object> data = ION.mData.get(pos);
					// The mData row points into ION.userData through userDataPos; name, folder and
					// sync state come from that userData row, while ION.bitmaps is keyed by the
					// mData title.
					int userDataPos =Integer.parseInt(data.get("userDataPos").toString());
					HashMap<String, Object> userData = ION.userData.get(userDataPos);
					fileName = (String) userData.get("title");
					// Thumbnails are stored by file name only, without the folder.
					localThumbnailPath = "/mnt/sdcard/iON/ftptmp/thumbnail/" + fileName;//缩略图在本地存储的路径
					String folderName = userData.get("folderName").toString();//获取当前文件的文件夹名称
					remoteFilePath = Const.FTP_FILE_PATH +"/"+folderName+"/"+fileName;//获取这个文件在ion上的路径
					localFilePath = "/mnt/sdcard/iON/ftptmp/file/"+folderName+"/"+fileName;//下载在本地的路径
					localFile = new File(localFilePath);//下载在本地的文件
					// A rejected entry is marked INIT_FALSE in both maps before recursing;
					// otherwise the next scan would queue the same index again and never advance.
					if(!isInsideFolder(new File("/mnt/sdcard/iON/ftptmp/file"), localFile)
							||!isInsideFolder(new File("/mnt/sdcard/iON/ftptmp/thumbnail"), new File(localThumbnailPath))){
						data.put("isthumbnailinited", ION.INIT_FALSE);
						data.put("isfilevalid", false);
						data.put("isRight", false);
						userData.put("isthumbnailinited", ION.INIT_FALSE);
						userData.put("isfilevalid", false);
						userData.put("isRight", false);
						download();
						return;
					}
						// If neither branch matches, for example a synced file whose userData
						// thumbnail state is not INIT_NOT_DONE, the call returns without recursing
						// and the chain ends with the mData entry unchanged.
						if(userData.get("isfilesynchtolocal") == ION.FILE_SYNCH_TO_LOCAL&&userData.get("isthumbnailinited") == ION.INIT_NOT_DONE){//文件已经全部下载到本地,缩略图未生成
							 	//生成缩略图并保存
								thumbnailFile = new File(localThumbnailPath);
								thumbnailBitmap = MyBitmap.createThumbnailAndSave(localFile, thumbnailFile, 
										GlobalVariables.width_resolution, GlobalVariables.height_resolution, Bitmap.Config.RGB_565);

								if(thumbnailBitmap!=null){
									ION.bitmaps.put((String)data.get("title"), thumbnailBitmap);
									data.put("isthumbnailinited", ION.INIT_SUCCESS);
									data.put("isfilevalid", true);
									data.put("isRight", true);
									System.out.println("下载==="+fileName+"    folderName=="+folderName);
									data.put("folderName", folderName);//把文件夹名称赋值给data
									userData.put("isthumbnailinited", ION.INIT_SUCCESS);
									userData.put("isfilevalid", true);
									userData.put("isRight", true);
									Utils.getMIMEType(fileName);
								}else{
									data.put("isthumbnailinited", ION.INIT_FALSE);
									data.put("isfilevalid", false);
									data.put("isRight", false);
									userData.put("isthumbnailinited", ION.INIT_FALSE);
									userData.put("isfilevalid", false);
									userData.put("isRight", false);
								}
								
								// For example, with startPos 0 and endPos 10, pos 9 posts a
								// refresh and pos 10 does not.
								if(pos>=startPos&&pos<endPos){
									ION.contextList.get(0).hand.post(new Runnable() {
										@Override
										public void run() {
											if(ION.contextList.size()>0){
												ION.contextList.get(0).remoteAdapter.notifyDataSetChanged();
											}
										}
									});
								}
								download();
							
							
						}else if(userData.get("isfilesynchtolocal") == ION.FILE_NOT_SYNCH_TO_LOCAL){//文件未同步到本地
							//下载文件并生成缩略图
							System.out.println("开始下载============");
							// flag stays true only if the fetch worked; it decides below whether a
							// thumbnail is attempted.
							boolean flag = true;
							OutputStream outputStream = null;
							try {
								try {
									String type = (String) data.get("filetype");
									InputStream input = null;
									HttpURLConnection conn = null;
									try {
										if (type.equals("video")) {//视频文件不下载,只读取视频信息并保存一帧画面
											// Videos are not copied: openFile probes the stream
											// over HTTP. result[0] of 1 means success, result[1]
											// goes to Utils.getLength for the stored length, and
											// result[2] and result[3] size the frame bitmap and
											// are stored as width and height.
											int[] result = openFile("http://" + ConnectState.hostName
													+remoteFilePath);
											if (result[0] == 1) {
												String lengthDate = Utils.getLength(result[1]);
												Bitmap mBitmap = Bitmap.createBitmap(result[2], result[3],
														Bitmap.Config.ARGB_8888);
												// The frame bitmap is handed to drawFrame5 and then
												// to saveMyBitmap with localFile as target, and
												// localFile is what the thumbnail step reads.
												drawFrame5(mBitmap);
												saveMyBitmap(localFile, mBitmap);
												data.put("length", lengthDate);
												userData.put("length", lengthDate);
												data.put("width", result[2]);
												data.put("height", result[3]);
												userData.put("width", result[2]);
												userData.put("height", result[3]);
											} else {
												// A failed probe marks the entry deleted and clears
												// flag, so no thumbnail is tried.
												data.put("isdeleted", true);
												userData.put("isdeleted", true);
												flag = false;
											}
										} else {
											if (!localFile.exists()) {
												// A failure to create the folder is only logged; the
												// FileOutputStream below then throws
												// FileNotFoundException, which the IOException
												// handler catches.
												if (!localFile.getParentFile().exists() && !localFile.getParentFile().mkdirs()) {
													Log.e("", "创建文件夹败========");
												}
												try {
													localFile.createNewFile();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
											outputStream = new FileOutputStream(localFile);
											URL url = new URL("http://" + ConnectState.hostName+remoteFilePath);
											conn = (HttpURLConnection) url.openConnection();
											input = conn.getInputStream();
											// getContentLength returns -1 when the server sends no
											// length, so such responses also count as failures.
											int ftpLength=conn.getContentLength();
											// These RuntimeExceptions bypass the IOException
											// handler and reach the outer catch. There, flag is
											// set to false, isdeleted is set, and localFile is
											// removed, so no thumbnail is attempted.
											if (ftpLength <= 0) {
												throw new RuntimeException("获取文件出错");
											}
											if (input == null) {
												throw new RuntimeException("stream is null");
											}
											byte[] buffer = new byte[1024 * 10];
											// Copies in 10 KB chunks until end of stream; this
											// local len hides the field of the same name.
											int len = 0;
											while ((len = input.read(buffer,0,buffer.length)) != -1) {//下载全部
												outputStream.write(buffer, 0,len);
											}
										}
									} catch (IOException e) {
										// Network or file errors mark the entry deleted but keep
										// localFile; the finally block still closes the input and
										// disconnects.
										e.printStackTrace();
										System.out.println("下载ftp视频文件前5M异常==========="+fileName);
										flag = false;
										data.put("isdeleted", true);
										userData.put("isdeleted", true);
									} finally {
										if (input != null) {
											input.close();
										}
										if (conn != null) {
											conn.disconnect();
										}
									}
								} catch (Exception e) {
									// Also catches an IOException thrown by close() in the finally
									// block above, and the partial local file is removed.
									e.printStackTrace();
									ION.ftpSuccess=false;
									System.out.println("下载http文件异常===========文件名:"+fileName);
									flag = false;
									data.put("isdeleted", true);
									userData.put("isdeleted", true);
									localFile.delete();
								}
								// Closed whether or not the fetch worked; if this close throws,
								// the rest is skipped and the chain ends in the handlers at the
								// bottom.
								if(outputStream!=null){
									outputStream.close();
								}
								
								// 生成缩略图
								if(flag){
									thumbnailFile = new File(localThumbnailPath);
										 	//对生成的缩略图保存到本地
									thumbnailBitmap = MyBitmap.createThumbnailAndSave(localFile, thumbnailFile, 
											GlobalVariables.width_resolution, GlobalVariables.height_resolution, Bitmap.Config.RGB_565);
								}else{
									thumbnailBitmap =null;
								}
								// The outcome is written to both maps; a null bitmap, which
								// includes every case where flag was false, gives INIT_FALSE, so
								// the next scan skips the entry.
								if(thumbnailBitmap!=null){
									ION.bitmaps.put((String)  data.get("title"), thumbnailBitmap);
									data.put("isthumbnailinited", ION.INIT_SUCCESS);
									data.put("isfilevalid", true);
									data.put("isRight", true);
									userData.put("isthumbnailinited", ION.INIT_SUCCESS);
									Utils.getMIMEType(fileName);
									userData.put("isfilevalid", true);
									userData.put("isRight", true);
								}else{
									data.put("isthumbnailinited", ION.INIT_FALSE);
									data.put("isfilevalid", false);
									data.put("isRight", false);
									userData.put("isthumbnailinited", ION.INIT_FALSE);
									userData.put("isfilevalid", false);
									userData.put("isRight", false);
								}
								//当前位置在可视范围内，则通知更新界面
								if(pos>=startPos&&pos<endPos){
									//重新更改当前可视范围内的填充
									ION.contextList.get(0).hand.post(new Runnable() {
										public void run() {
											if(ION.contextList.size()>0){
												ION.contextList.get(0).remoteAdapter.notifyDataSetChanged();
											}
										}
									});
								}
								// Continues with the next entry after both success and handled
								// failure.
								download();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
				}
				}
			
			
		}


	
}
