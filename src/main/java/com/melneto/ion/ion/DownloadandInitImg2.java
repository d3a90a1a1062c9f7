/*
 * Works through the shared ION.mData list one entry at a time on a background thread, giving each
 * camera file a local copy and a thumbnail bitmap. Each download() call takes the first entry
 * still marked INIT_NOT_DONE, resolves its paths from the linked ION.userData row, and either
 * thumbnails a file that is already synced or fetches it over HTTP and then thumbnails it. Each
 * fetch uses one HTTP connection: videos are cut off after at most 1025 chunks and other files are
 * copied whole. For videos, a frame from ThumbnailUtils.createVideoThumbnail supplies width and
 * height. Results go into both maps and ION.bitmaps, visible rows refresh through the first
 * context's handler, and the stop flags, an empty queue or the recursion limit end or hand over
 * the chain.
 */
package com.melneto.ion.ion;

import com.melneto.ion.ftp.ConnectState;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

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

public class DownloadandInitImg2 implements Runnable{
		/**
		 * Half-open range [startPos, endPos) of mData positions; only entries inside it post a
		 * list refresh.
		 */
		int endPos = 0;
		int startPos = 0;
		/**
		 * Size of waitDownloadList at the start of each call; the copy loops use a local len that
		 * hides this field.
		 */
		int len = 0;
		/**
		 * Per-entry values overwritten for each new entry and shared by every recursive call on
		 * this instance.
		 */
		String fileName;
		String localThumbnailPath;
		private String remoteFilePath;
		String localFilePath;
		private File thumbnailFile,localFile;
		/**
		 * Counts download() calls on this instance; exceeding Const.RECURSION_COUNT hands the work
		 * to a new instance whose count starts at 0, which bounds the stack depth.
		 */
		int recursionCount=0; 
		Bitmap thumbnailBitmap=null;
		/**
		 * Queued mData indices as strings; filled only while empty and only with the first
		 * not-done index, so it never holds more than one.
		 */
		ArrayList<String> waitDownloadList = new ArrayList<String>();
		int i=0;
		int width,height,pos;
		public DownloadandInitImg2(int endPos){
			this.endPos = endPos;
			this.startPos = 0;
		}
		public DownloadandInitImg2(int startPos,int endPos){
			this.endPos = endPos;
			this.startPos = startPos;
		}
		@Override
		public void run() {
			download();
		}
		/**
		 * Compares canonical paths, resolving .. and symbolic links, and appends a separator to
		 * the base, so .../ftptmp/fileX is not inside .../ftptmp/file. For example, folderName
		 * ../thumbnail resolves outside the file base and is rejected. An IOException counts as
		 * outside.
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
		 * Processes one entry and then calls itself; any branch that does not end with download()
		 * stops this thread's chain.
		 */
		private void download() {
				// Tested on every recursive call, so any stop condition ends the chain before the
				// next entry is taken.
				if(Const.sent_ion_down == Const.DOWN_STOP ||Remote.uvc==1||Remote.uvc==3||ION.stop||!ION.isConnectionIONCamera){
					System.out.println("ion不能下载了====");
					Const.ftp_ion_downing=Const.FTP_DOWN_STOP;
					return;
				}
				len = waitDownloadList.size();
				if(recursionCount>Const.RECURSION_COUNT){//递归加载次数大于设定值，重新开启新的线程加载
					// With a limit of 3, calls one to four do work and the fifth starts a new
					// instance that rescans mData from index 0, after which this stack unwinds.
					new Thread(new DownloadandInitImg2(startPos, endPos)).start();//重新开始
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
						// Stops at the first INIT_NOT_DONE entry; processed entries are always
						// marked INIT_SUCCESS or INIT_FALSE, so scans advance.
						if(ION.mData.get(i).get("isthumbnailinited")==ION.INIT_NOT_DONE){
							waitDownloadList.add(String.valueOf(i));
							break;
						}
					}
					if(waitDownloadList.size()>0){
						download();//同步下一条
					}else{
						ION.isSynandInited=Const.SYNANDINITED_FINISHED;
						ION.downing = ION.DOWN_SUCCESS;
						Const.ftp_ion_downing = Const.FTP_DOWN_SUCCESS;
					}
				
				}else{
					// Takes the single queued index back out and turns it into a number again.
					pos = Integer.parseInt(waitDownloadList.remove(len-1));//从后往前去下载文件
					HashMap<String, Object> data = ION.mData.get(pos);
					// File name, folder and sync state come from the userData row found through
					// userDataPos; ION.bitmaps is keyed by the mData title.
					int userDataPos =Integer.parseInt(data.get("userDataPos").toString());
					HashMap<String, Object> userData = ION.userData.get(userDataPos);
					fileName = (String) userData.get("title");
					localThumbnailPath = "/mnt/sdcard/iON/ftptmp/thumbnail/" + fileName;//缩略图在本地存储的路径
					String folderName = userData.get("folderName").toString();//获取当前文件的文件夹名称
					remoteFilePath = Const.FTP_FILE_PATH +"/"+folderName+"/"+fileName;//获取这个文件在ion上的路径
					localFilePath = "/mnt/sdcard/iON/ftptmp/file/"+folderName+"/"+fileName;//下载在本地的路径
					localFile = new File(localFilePath);//下载在本地的文件
					// A rejected entry is marked INIT_FALSE so the next scan does not pick the
					// same index again.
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
						// If neither branch matches, the call returns without recursing and the
						// chain ends with the mData entry unchanged.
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
									String fileType = Utils.getMIMEType(fileName);
									//视频文件和照片文件分开
									if (fileType.equals("video")) {
										// For videos, a full-screen frame from the platform's
										// ThumbnailUtils supplies the stored width and height; a
										// null frame leaves them unset.
										Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(localFilePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
										if(bitmap!=null){
											userData.put("width", bitmap.getWidth());
											userData.put("height", bitmap.getHeight());
											data.put("width",bitmap.getWidth());
											data.put("height", bitmap.getHeight());
										}
									}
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
							// flag stays true only while the fetch works; it decides whether the
							// thumbnail step runs.
							boolean flag = true;
							OutputStream outputStream = null;
							try {
								// Opened before any request, after its parent folder is created. If
								// the file cannot be opened, the FileNotFoundException handler
								// ends the chain with the entry still not done.
								localFile.getParentFile().mkdirs();
								outputStream = new FileOutputStream(localFile);
								try {
									String type = (String) data.get("filetype");
									InputStream input = null;
									HttpURLConnection conn = null;
									try {
										URL url = new URL("http://" + ConnectState.hostName+remoteFilePath);
										conn = (HttpURLConnection) url.openConnection();
										input = conn.getInputStream();
										// getContentLength returns -1 when the server sends no
										// length, so such responses also fail.
										int ftpLength=conn.getContentLength();
										// These RuntimeExceptions bypass the IOException handler.
										// The outer catch then sets flag to false, sets isdeleted
										// and removes localFile, so no thumbnail is attempted.
										if (ftpLength <= 0) {
											throw new RuntimeException("获取文件出错");
										}
										if (input == null) {
											throw new RuntimeException("stream is null");
										}
										byte[] buffer = new byte[1024 * 10];
										int len = 0;
										// Videos are cut short: chunks with count 0 through 1024
										// are written, at most 1025 × 10240 = 10,496,000 bytes,
										// and the one chunk read after that is dropped. If
										// ION.stop turns true, the loop also breaks, but flag
										// stays true, so the shorter file still goes to thumbnail
										// creation.
										if (type.equals("video")) {//如果是视频,则只下载文件的前一部分
											int count=0;
											while((len = input.read(buffer,0,buffer.length))!=-1){
												if(count<=1024&&!ION.stop){
													outputStream.write(buffer, 0,len);
													count++;
												}else{
													break;
												}
											}
										} else {
											while ((len = input.read(buffer,0,buffer.length)) != -1) {//下载全部
												outputStream.write(buffer, 0,len);
											}
										}
									} catch (IOException e) {
										// Network errors mark the entry deleted but keep the
										// partial file; the finally block still closes the input
										// and disconnects.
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
									// Also catches an IOException from close() in the finally
									// block above, and the partial file is removed.
									e.printStackTrace();
									ION.ftpSuccess=false;
									System.out.println("下载http文件异常===========文件名:"+fileName);
									flag = false;
									data.put("isdeleted", true);
									userData.put("isdeleted", true);
									localFile.delete();
								}
								// Never null here, because the stream is opened before the inner
								// try and a failed open jumps straight to the
								// FileNotFoundException handler; a failing close ends the chain in
								// the handlers below.
								outputStream.close();
								
								// 生成缩略图
								if(flag){
									thumbnailFile = new File(localThumbnailPath);
										 	//对生成的缩略图保存到本地
									thumbnailBitmap = MyBitmap.createThumbnailAndSave(localFile, thumbnailFile, 
											GlobalVariables.width_resolution, GlobalVariables.height_resolution, Bitmap.Config.RGB_565);
								}else{
									thumbnailBitmap =null;
								}
								// A null bitmap, which includes every case where flag was false,
								// marks INIT_FALSE in both maps so the entry is not rescanned.
								if(thumbnailBitmap!=null){
									ION.bitmaps.put((String)  data.get("title"), thumbnailBitmap);
									data.put("isthumbnailinited", ION.INIT_SUCCESS);
									data.put("isfilevalid", true);
									data.put("isRight", true);
									userData.put("isthumbnailinited", ION.INIT_SUCCESS);
									String fileType = Utils.getMIMEType(fileName);
										//视频文件和照片文件分开
									if (fileType.equals("video")) {
										// In this branch a video's local file may hold only its
										// first chunks, and that file is what the frame is taken
										// from.
										Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(localFilePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
										if(bitmap!=null){
											
											userData.put("width", bitmap.getWidth());
											userData.put("height", bitmap.getHeight());
											data.put("width",bitmap.getWidth());
											data.put("height", bitmap.getHeight());
										}
									}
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
