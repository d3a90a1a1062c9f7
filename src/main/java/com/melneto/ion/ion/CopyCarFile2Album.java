/*
 * Copies the files selected in the car list into an album directory, as a Runnable. Either
 * constructor takes a private snapshot of ION.save2albums and ION.selectPos, empties the shared
 * ones, registers albumPath in Album.copyingAlbum and posts a reset of every row's "checked" flag.
 * run then walks the snapshot in order. Videos are fetched over HTTP from ConnectState.hostName,
 * and images are copied from the local cache or fetched. The loop stops once Dashboard.isCopy or
 * Dashboard.downFlag is false or the device runs out of space. Progress goes to DashboardActivity
 * on a 0 to 1000 scale; at the end the album is unregistered and any open album screens reload.
 */
package com.melneto.ion.ion;

import com.melneto.ion.ftp.ConnectState;
import android.app.Activity;
import android.content.Context;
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

public class CopyCarFile2Album implements Runnable {
	/**
	 * Thumbnail and preview paths are built from albumPath plus ".thumbnail" or ".preimage", with
	 * the file title inside.
	 */
	private File albumPhotoFile, albumThumbnailFile, albumPreImageFile;
	/**
	 * progress is the share of 1000 that each file adds: with fileCount 3 it is 333, so three
	 * files report 999 and a successful run then reports 1000.
	 */
	private int progressBarPosition, progress;
	private Context context;
	private String albumPath;
	private String albumThumbnailPath;
	private String albumPreImagePath;
	private Long ftpFileSize, albumPhotoFileSize;
	/**
	 * Cleared by any failed copy or download; while it stays true, run reports full progress at
	 * the end.
	 */
	private Boolean isSuccess = true;
	/**
	 * Set when a copy fails for lack of space; run checks it before each file and stops.
	 */
	private boolean noSpace = false;

	/**
	 * Counts files handled so far, including ones skipped as already present and ones whose
	 * download failed.
	 */
	private int fileNumber = 0;
	private int fileOldNumber = 0;
	private int fileCount = 0;
	private List<String> save2albums;
	private HashMap<String, Integer> selectPos;
	private int pos;
	/**
	 * Per-call scratch set by copyFile and downloadFile; each call overwrites fileName and the
	 * paths.
	 */
	String fileName, fromFile, toFile;
	// The list the selection's positions point into: the protected clips while that screen is
	// shown, else the car list.
	private List<HashMap<String, Object>> data = Const.protectedFlag ? ION.carProtectedData : ION.carData;

	/**
	 * 下载相册的copyfile
	 * 
	 * @param context
	 * @param albumPath
	 */
	public CopyCarFile2Album(Context context, String albumPath) {
		// Leaves progressBarPosition at 0. fileCount comes from ION.selectedCount, so the object
		// must be built while at least one file is selected, or the division throws
		// ArithmeticException.
		super();
		System.out.println("CopyFile2Album122::::::::::::::::::::::::::");
		this.context = context;
		this.albumPath = albumPath;
		this.fileCount = ION.selectedCount;
		this.progress = 1000 / fileCount;
		save2albums = new ArrayList<String>();
		selectPos = new HashMap<String, Integer>();
		String temp = "";
		// The copy keeps this run apart from later selection changes on the UI; selectPos keeps
		// the row index each key was recorded with.
		for (int i = 0; i < ION.save2albums.size(); i++) {
			temp = ION.save2albums.get(i);
			save2albums.add(temp);
			selectPos.put(temp, ION.selectPos.get(temp));
		}
		ION.save2albums.clear();
		ION.selectPos.clear();
		Album.copyingAlbum.add(this.albumPath);
		// The reset runs on the handler of the first ION context, so the row flags change on that
		// handler's thread; it also zeroes selectedCount.
		ION.contextList.get(0).hand.post(new Runnable() {
			public void run() {
				ION.selectedCount = 0;
				ION.save2albums.clear();
				for (int j = 0; j < data.size(); j++) {
					data.get(j).put("checked", false);
				}
			}
		});
	}

	/**
	 * 下载相册的copyfile
	 * 
	 * @param context
	 * @param albumPath
	 * @param progressBarPosition
	 */
	public CopyCarFile2Album(Context context, String albumPath, int progressBarPosition) {
		// Same as the two-argument constructor, except that progress reports go to the bar at
		// progressBarPosition.
		super();
		System.out.println("CopyFile2Album::::::::::::::::::::::::::");
		this.context = context;
		this.progressBarPosition = progressBarPosition;
		this.albumPath = albumPath;
		this.fileCount = ION.selectedCount;
		this.progress = 1000 / fileCount;
		save2albums = new ArrayList<String>();
		selectPos = new HashMap<String, Integer>();
		String temp = "";
		for (int i = 0; i < ION.save2albums.size(); i++) {
			temp = ION.save2albums.get(i);
			save2albums.add(temp);
			selectPos.put(temp, ION.selectPos.get(temp));
		}
		ION.save2albums.clear();
		ION.selectPos.clear();
		Album.copyingAlbum.add(this.albumPath);
		ION.contextList.get(0).hand.post(new Runnable() {
			public void run() {
				ION.selectedCount = 0;
				ION.save2albums.clear();
				for (int j = 0; j < data.size(); j++) {
					data.get(j).put("checked", false);
				}
			}
		});
	}

	@Override
	public void run() {
		// The three checks run before each file, so a stop request takes effect at the next file;
		// a download already under way also watches downFlag.
		for (int i = 0; i < save2albums.size(); i++) {
			if (Dashboard.isCopy && Dashboard.downFlag && !noSpace) {
				String name = save2albums.get(i);
				String type = Utils.getMIMEType(name);
				// Names typed as neither video nor image are skipped without counting.
				if (type.equals("video")) {
					downloadFile(i);
				} else if (type.equals("image")) {
					// selectPos holds the index in data recorded when the file was selected, so
					// that list must keep its order until this runs. Videos are always downloaded.
					// Images are copied locally only when their status equals INIT_SUCCESS.
					int status = (Integer) data.get(selectPos.get(name)).get("isthumbnailinited");
					if (status == ION.INIT_SUCCESS) {
						copyFile(i);
					} else {
						downloadFile(i);
					}
				}
			} else {
				break;
			}
		}
		// Unregistered once the loop ends, whatever the outcome.
		Album.copyingAlbum.remove(albumPath);
		if (Album.contextList.size() > 0) {
			// initData runs on the thread executing run; only the adapter refresh is posted to the
			// album screen's handler.
			Album.initData();
			Album.contextList.get(0).hand.post(new Runnable() {
				public void run() {
					Album.contextList.get(0).albumAdapter.notifyDataSetChanged();
				}
			});
		}
		if (AlbumView.contextList.size() > 0) {
			// Here both the reload of lastAlbumPath and the refresh run through the handler.
			ION.contextList.get(0).hand.post(new Runnable() {
				public void run() {
					AlbumView.initData(AlbumView.lastAlbumPath);
					AlbumView.contextList.get(0).albumViewAdapter.notifyDataSetChanged();
				}
			});
		}
		// Full progress and clearing ion_down happen only when no file failed.
		if (isSuccess) {
			ION.ion_down = false;
			final Activity acitivity = ActivityManager.getScreenManager().getActivity("DashboardActivity");
			if (acitivity != null) {
				((DashboardActivity) acitivity).hand.post(new Runnable() {
					public void run() {
						((DashboardActivity) acitivity).changeProgress(CopyCarFile2Album.this.progressBarPosition, 1000);
					}
				});
			}
		}
	}

	/**
	 * Copies one image from the local car cache. The title is the key with "folderName/" removed:
	 * key "F/a.jpg" with folder "F" gives "a.jpg", copied to albumPath + "/a.jpg".
	 */
	public void copyFile(int index) {
		fileName = save2albums.get(index);
		System.out.println("index1122212 ====" + index);
		pos = selectPos.get(fileName);
		HashMap<String, Object> dataMap = data.get(pos);
		String folderName = (String) dataMap.get("folderName");
		String titleName = fileName.replace(folderName + "/", "");
		fromFile = "/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/" + titleName;
		toFile = albumPath + "/" + titleName;
		albumPhotoFile = new File(toFile);
		// 判断相册中是否已经存在一份,一致表示已经存，不在下载，不一致就重新下载
		if (albumPhotoFile.exists()) {
			albumPhotoFileSize = albumPhotoFile.length();
			ftpFileSize = (Long) dataMap.get("size");
			if (albumPhotoFileSize.equals(ftpFileSize)) {
				fileNumber++;
				return;
			} else {
				if (albumPhotoFile.exists()) {
					albumPhotoFile.delete();
				}
				// 删除缩略图
				albumThumbnailPath = albumPath + ".thumbnail";
				albumThumbnailFile = new File(albumThumbnailPath + "/" + titleName);
				if (albumThumbnailFile.exists()) {
					albumThumbnailFile.delete();
				}
				// 删除预览图
				albumPreImagePath = albumPath + ".preimage";
				albumPreImageFile = new File(albumPreImagePath + "/" + titleName);
				if (albumPreImageFile.exists()) {
					albumPreImageFile.delete();
				}
			}
		}
		System.out.println("fromFile==" + fromFile);
		System.out.println("toFile==" + toFile);
		// CopySdcardFile is handled as returning 0 on success, -2 when the device is full and -1
		// on other failures.
		int isCopySuccess = CopyFile.CopySdcardFile(fromFile, toFile);
		if (isCopySuccess == 0) {
			// 已经完成了一次文件拷贝
			System.out.println("文件拷贝成功！！！");
			final Activity acitivity = ActivityManager.getScreenManager().getActivity("DashboardActivity");
			// Captured as final because fileNumber is incremented before the posted task runs.
			final int done = fileNumber + 1;
			if (acitivity != null) {
				((DashboardActivity) acitivity).hand.post(new Runnable() {
					public void run() {
						((DashboardActivity) acitivity).changeProgress(CopyCarFile2Album.this.progressBarPosition, done * CopyCarFile2Album.this.progress,
								done);
					}
				});
			}
		} else {
			// 文件拷贝失败
			System.out.println("文件拷贝失败！！！");
			isSuccess = false;
			if (isCopySuccess == -2) {
				final String failedName = fileName;
				ION.contextList.get(0).hand.post(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(ION.contextList.get(0), failedName + " down fail, No space left on device", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
				// Also unregistered here; the early return skips the count, and noSpace stops run
				// before the next file.
				Album.copyingAlbum.remove(albumPath);
				noSpace = true;
				return;
			} else if (isCopySuccess == -1) {
				final Activity acitivity = ActivityManager.getScreenManager().getActivity("DashboardActivity");
				final String failedName = fileName;
				if (acitivity != null) {
					((DashboardActivity) acitivity).hand.post(new Runnable() {
						public void run() {
							Toast toast = Toast.makeText(ION.contextList.get(0), failedName + " down fail", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
			}
		}
		// Counted after a success and after a -1 failure alike.
		fileNumber++;
	}

	/**
	 * 下载联网图片复制到相册
	 * 
	 * @param index
	 */
	private void downloadFile(final int index) {
		// 得到发送服务器图片的地址
		InputStream is = null;
		HttpURLConnection conn = null;
		fileName = save2albums.get(index);
		pos = selectPos.get(fileName);
		HashMap<String, Object> dataMap = data.get(pos);
		String folderName = (String) dataMap.get("folderName");
		String titleName = (String) dataMap.get("title");
		// Fetches one file from the camera over HTTP into albumPath + "/" + title; unlike
		// copyFile, an existing file of that name is overwritten without a size check.
		File localfile = new File(albumPath + "/" + titleName);
		System.out.println("ION.softRefCar  ==" + (ION.softRefCar == null));
		System.out.println("pos ====" + pos);
		folderName = (String) dataMap.get("folderName");
		OutputStream os = null;
		try {
			// 将网络发送过来的图片写到本地文件
			os = new FileOutputStream(localfile);

			// 得到服务器返回的文件的输入流
			String url_string = Const.FTP_CAR_FILE_PATH + "/" + folderName + "/" + titleName;
			String url = "http://" + ConnectState.hostName + url_string;
			System.out.println("car url ====" + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			is = conn.getInputStream();
			conn.getContentLength();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			byte[] buf = new byte[1024];
			int hasRead = 0;
			// Copies 1 KB chunks until end of stream; clearing Dashboard.downFlag stops the loop
			// after the chunk in hand.
			do {
				hasRead = is.read(buf, 0, buf.length);
				if (hasRead == -1) {
					break;
				}
				os.write(buf, 0, hasRead);
			} while (Dashboard.downFlag);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("下载camera文件异常===========");
			isSuccess = false;
			// A failed transfer deletes the partial file and marks the run as unsuccessful.
			localfile.delete();
		} finally {
			// Closes the file first, then the stream, then drops the connection, whether or not
			// the transfer worked.
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Counted even after a failure, so the bar still advances by one share.
		fileNumber++;
		final Activity acitivity = ActivityManager.getScreenManager().getActivity("DashboardActivity");
		if (acitivity != null) {
			((DashboardActivity) acitivity).hand.post(new Runnable() {
				// fileNumber is read when the posted task runs, which may be after later files
				// have raised it.
				public void run() {
					((DashboardActivity) acitivity).changeProgress(CopyCarFile2Album.this.progressBarPosition, CopyCarFile2Album.this.fileNumber * CopyCarFile2Album.this.progress,
							CopyCarFile2Album.this.fileNumber);
				}
			});
		}
	}
}
