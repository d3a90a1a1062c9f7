/*
 * Connects to the FTP server through an FTP helper's client and reads a two-level remote tree of
 * folders holding image and video files, filling shared ION lists and maps that other code reads.
 * connectionIon must succeed before any listing call, because it creates the client, logs in
 * through openConnect and creates carList; closeConnectION ends the session. The count methods may
 * switch to a fixed fallback folder and record the path they used in Const. listCarFiles and
 * listFiles rebuild ION.carUserData or ION.userData, and create a matching local folder under
 * /mnt/sdcard/iON/ftptmp for each non-empty remote folder.
 */
package com.melneto.ion.ftp;

import android.content.Context;
import android.util.Log;

import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class CopyOfConnectState {

	/**
	 * Read once when the class is initialised, so a later change to ConnectState.hostName is not
	 * seen here; connectionIon and openConnect both use these static values.
	 */
	public static String hostName = ConnectState.hostName;
	public static String userName = "root";
	public static String password = "root";
	private ArrayList<FTPFile> list;
	/**
	 * Holds every entry of every non-empty folder in listing order; listCarFiles returns this same
	 * object, so the next call empties what an earlier caller received.
	 */
	private ArrayList<FTPFile> carList;
	/**
	 * Taken from ftp so both objects drive one connection; null until connectionIon runs.
	 */
	private FTPClient ftpClient;
	private FTP ftp;

	/**
	 *打开一个FTP连接
	 *@return boolean 返回为true表示连接并登陆成功，否则为失败
	 */
	public boolean connectionIon() {
		boolean res = true;
		try {
			Log.e("hostName", hostName);
			Log.e("userName", userName);
			Log.e("password", "******");
			// The FTP constructor also copies these three values into FTP's own static fields.
			ftp = new FTP(hostName, userName, password);
			ftpClient = ftp.getFtpClient();
			// A 5000 ms limit on opening the socket; a timeout reaches openConnect as
			// SocketTimeoutException.
			ftpClient.setConnectTimeout(5000);
			openConnect();
			// The lists are created only after login succeeds, so listCarFiles needs a prior
			// connectionIon that returned true.
			list = new ArrayList<FTPFile>();
			carList = new ArrayList<FTPFile>();
		} catch (Exception e) {
			System.out.println("ConnectStatc ftp尝试打开异常===");
			res = false;
			e.printStackTrace();
			// Closes a socket that was left open when a step after connect threw, so the next
			// connectionIon starts from a closed client.
			try {
				if (ftpClient != null && ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return res;
	}

	/**
	 *关闭一个FTP连接
	 *@return 关闭成功返回true，否则为false
	 */
	public boolean closeConnectION() {
		boolean res = true;

		// ftp is set to null only after closeConnect returns, so the retry below runs only when
		// the first attempt threw.
		try {
			if (ftp != null) {
				closeConnect();
				ftp = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 再尝试关闭一次
			try {
				if (ftp != null) {
					closeConnect();
					ftp = null;
				}
			} catch (IOException e1) {
				res = false;
				e1.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * 返回某FTP上在remotePath下各文件夹里的文件总数，
	 * remotePath为空时改用"/tmp/ftp/SDdisk/dcim"
	 * @return int 文件总数
	 */
	public int listCarFileSize(String remotePath) throws IOException {
		FTPFile[] ftpFiles = ftpClient.listFiles(remotePath);
		// If the given path lists nothing, the fixed fallback folder is tried; only when that has
		// entries does it replace remotePath for the subfolder listings and get stored in
		// Const.FTP_CAR_FILE_PATH.
		if (ftpFiles.length == 0) {
			ftpFiles = ftpClient.listFiles("/tmp/ftp/SDdisk/dcim");
			if (ftpFiles.length > 0) {// /tmp/ftp/SDdisk/dcim
				remotePath = "/tmp/ftp/SDdisk/dcim";
				Const.FTP_CAR_FILE_PATH = remotePath;
			}
		}
		int folderSum = 0;
		// Counts one level down: top-level files are skipped and each subfolder adds its entry
		// count, e.g. folders with 3 and 5 entries give 8; entries in deeper folders are not
		// counted.
		for (FTPFile ftpFile : ftpFiles) {
			// 先判断是否是文件夹，如果不是就不进行递归了
			if (!ftpFile.isDirectory()) {
			} else {
				String currentPath = ftpFile.getName();
				FTPFile[] currentFts = ftpClient.listFiles(remotePath + "/"
						+ currentPath);
				if (currentFts.length != 0) {
					folderSum = folderSum + currentFts.length;
				}
			}
		}
		return folderSum;
	}

	/**
	 * 返回某FTP上在remotePath下各文件夹里的所有文件集合
	 * @return List<FTPFile> 返回FTPFile列表
	 */

	public List<FTPFile> listCarFiles(String remotePath) throws IOException {

		// carUserData, carList, ION.carFileList and ION.carFileListMap are all reset here, so
		// each call starts from an empty listing.
		ION.carUserData.clear();
		carList.clear();
		ION.carFileList.clear();
		ION.carFileListMap.clear();
		// No fallback path is tried here, so an empty listing leaves all four collections cleared.
		FTPFile[] ftpFiles = ftpClient.listFiles(remotePath);
		for (FTPFile ftpFile : ftpFiles) {
			// 先判断是否是文件夹，如果不是就不进行递归了
			if (!ftpFile.isDirectory()) {
			} else {
				String currentPath = ftpFile.getName();
				FTPFile[] currentFts = ftpClient.listFiles(remotePath + "/"
						+ currentPath);
				// 当前文件夹里有文件

				if (currentFts.length != 0) {
					HashMap<String, Object> map = null;

					for (int i = 0, size = currentFts.length; i < size; i++) {
						FTPFile currentFt = currentFts[i];

						String fileName = currentFt.getName();

						// Only entries whose type getMIMEType reports as image or video become
						// rows in carUserData; every entry still goes into carList below.
						String fileType = Utils.getMIMEType(fileName);
						if (fileType.equals("image")
								|| fileType.equals("video")) {

							// hasPermission(0, 1) tests the owner's write bit using commons-net's
							// access and permission constants; the answer becomes the row's
							// protected flag.
							boolean isCarProtectedType = currentFt
									.hasPermission(0, 1);

							// The millisecond timestamp is stored as the row's time; the println
							// only logs it.
							long fileTime = currentFt.getTimestamp()
									.getTime().getTime();
							System.out.println(new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss")
									.format(new Date(fileTime)).toString()
									+ fileTime);

							long fileSize = currentFt.getSize();
							map = null;
							if (fileType.equals("image") || fileType.equals("video")) {
								// Each row starts with false flags, the not-done constants and
								// zero width, height and length, which this method never changes;
								// folderName ties the row to its remote folder.
								map = new HashMap<String, Object>();
								map.put("title", fileName);
								map.put("checked", false);
								map.put("isdeleted", false);
								map.put("ispreimageinited", false);
								map.put("isthumbnailinited", ION.INIT_NOT_DONE);
								map.put("isfilevalid", false);
								map.put("isfilesynchtolocal",
										ION.FILE_NOT_SYNCH_TO_LOCAL);
								map.put("time", fileTime);
								map.put("size", fileSize);
								map.put("width", 0);
								map.put("height", 0);
								map.put("length", 0);
								map.put("folderName", currentPath);
								map.put("protected",
										isCarProtectedType);
								if (fileType.equals("image")) {
									map.put("filetype",
											"image");
								} else if (fileType.equals("video")) {
									map.put("filetype",
											"video");
								}
							}
							ION.carUserData.add(map);

						}
					}

					// One local folder per non-empty remote folder; isWithin keeps a name such as
					// '..' from creating a directory outside carfile, and mkdir creates no missing
					// parents.
					File ftpCarLocalFile = new File("/mnt/sdcard/iON/ftptmp/carfile/"
							+ currentPath);
					if (isWithin(new File("/mnt/sdcard/iON/ftptmp/carfile"), ftpCarLocalFile)
							&& ftpCarLocalFile.exists() == false) {
						ftpCarLocalFile.mkdir();
					}
					ION.carFileList.add(currentPath);
					// carList takes all entries, media or not, so its indices do not line up with
					// carUserData.
					for (FTPFile file : currentFts) {
						carList.add(file);
					}
					// Maps the folder to the index of its last entry in carList: folder A with 3
					// entries and then B with 2 give A→2 and B→4, so a folder's range starts one
					// after the previous folder's value.
					ION.carFileListMap.put(currentPath, carList.size() > 0 ? carList
							.size() - 1 : 0);

				}
			}

		}
		return carList;
	}

	/**
	 * 返回某FTP上在remotePath下各文件夹里的文件总数，
	 * remotePath为空时改用"/tmp/ftp/SDdisk/dcim"
	 * @return int 文件总数
	 */
	public int listFileSize(String remotePath) throws IOException {
		// Counts the same way as listCarFileSize, but a successful fallback is stored in
		// Const.FTP_FILE_PATH.
		FTPFile[] ftpFiles = ftpClient.listFiles(remotePath);
		if (ftpFiles.length == 0) {
			ftpFiles = ftpClient.listFiles("/tmp/ftp/SDdisk/dcim");
			if (ftpFiles.length > 0) {// /tmp/ftp/SDdisk/dcim
				remotePath = "/tmp/ftp/SDdisk/dcim";
				Const.FTP_FILE_PATH = remotePath;
			}
		}

		int folderSum = 0;
		for (FTPFile ftpFile : ftpFiles) {
			// 先判断是否是文件夹，如果不是就不进行递归了
			if (!ftpFile.isDirectory()) {
			} else {
				String currentPath = ftpFile.getName();
				FTPFile[] currentFts = ftpClient.listFiles(remotePath + "/"
						+ currentPath);
				if (currentFts.length != 0) {
					folderSum = folderSum + currentFts.length;
				}
			}
		}
		return folderSum;
	}

	/**
	 * @Description 将某FTP上在remotePath下各文件夹里的图片和视频信息加入ION.userData
	 */

	public void listFiles(String remotePath) throws IOException {

		// Only ION.userData is rebuilt here; unlike listCarFiles, no protected flag is stored and
		// no entry list or folder index map is filled.
		ION.userData.clear();
		FTPFile[] ftpFiles = ftpClient.listFiles(remotePath);
		for (FTPFile ftpFile : ftpFiles) {
			// 先判断是否是文件夹，如果不是就不进行递归了
			if (!ftpFile.isDirectory()) {
			} else {
				String currentPath = ftpFile.getName();
				FTPFile[] currentFts = ftpClient.listFiles(remotePath + "/"
						+ currentPath);
				// 当前文件夹里有文件
				if (currentFts.length != 0) {
					HashMap<String, Object> map = null;
					for (int i = 0, size = currentFts.length; i < size; i++) {
						FTPFile currentFt = currentFts[i];

						String fileName = currentFt.getName();

						String fileType = Utils.getMIMEType(fileName);
						if (fileType.equals("image")
								|| fileType.equals("video")) {

							Calendar calendar = currentFt
									.getTimestamp();
							long fileTime = calendar.getTime().getTime();
							System.out.println(new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss")
									.format(new Date(fileTime)).toString()
									+ fileTime);

							long fileSize = currentFt.getSize();
							map = null;
							if (fileType.equals("image") || fileType.equals("video")) {
								map = new HashMap<String, Object>();
								map.put("title", fileName);
								map.put("checked", false);
								map.put("isdeleted", false);
								map.put("ispreimageinited", false);
								map.put("isthumbnailinited", ION.INIT_NOT_DONE);
								map.put("isfilevalid", false);
								map.put("isfilesynchtolocal",
										ION.FILE_NOT_SYNCH_TO_LOCAL);
								map.put("time", fileTime);
								map.put("size", fileSize);
								map.put("width", 0);
								map.put("height", 0);
								map.put("length", 0);
								map.put("folderName", currentPath);
								if (fileType.equals("image")) {
									map.put("filetype",
											"image");
								} else if (fileType.equals("video")) {
									map.put("filetype",
											"video");
								}
							}
							ION.userData.add(map);

						}
					}
					// The local mirror goes under ftptmp/file, guarded by the same isWithin check.
					File ftpIONLocalFile = new File("/mnt/sdcard/iON/ftptmp/file/"
							+ currentPath);
					if (isWithin(new File("/mnt/sdcard/iON/ftptmp/file"), ftpIONLocalFile)
							&& ftpIONLocalFile.exists() == false) {
						ftpIONLocalFile.mkdir();
					}
				}
			}
		}
	}

	// 打开一个FTP连接
	public void openConnect() throws IOException {
		// Set before connect, so commands and replies are handled as UTF-8 from the first
		// exchange.
		ftpClient.setControlEncoding("UTF-8");
		try {
			ftpClient.connect(hostName);
		} catch (SocketTimeoutException e) {
			throw new IOException("SocketTimeoutException :" + e.getMessage());
		}
		int reply = ftpClient.getReplyCode();
		// A refused greeting or login disconnects before throwing, so no socket stays open; the
		// reply code goes into the message.
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftpClient.disconnect();
			throw new IOException("connect fail: " + reply);
		}
		ftpClient.login(userName, password);
		reply = ftpClient.getReplyCode();
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftpClient.disconnect();
			throw new IOException("connect fail: " + reply);
		}
		// The parser config is keyed on the first word of the SYST reply, e.g. 'UNIX Type: L8'
		// gives UNIX, so later listings are parsed in that server's format.
		FTPClientConfig conf = new FTPClientConfig(
				ftpClient.getSystemType().split(" ")[0]);
		conf.setServerLanguageCode("zh");
		ftpClient.configure(conf);
		ftpClient.enterLocalPassiveMode();
		ftpClient.setFileType(2); // 上传 设置为2进制
		System.out.println("login");

	}

	// 关闭一个FTP连接
	public void closeConnect() throws IOException {
		// logout runs in try and disconnect in finally, so the socket is closed even when logout
		// throws; that exception still reaches the caller.
		if (ftpClient != null && ftpClient.isConnected()) {
			try {
				ftpClient.logout();
			} finally {
				ftpClient.disconnect();
			}
			System.out.println("logout");
		}
	}

	/**
	 * Resolves both paths canonically, which removes '..' and follows links, and adds a trailing
	 * separator so a sibling such as /x/carfile2 does not count as inside /x/carfile; the base
	 * itself is not within.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Returns the server's result for path; an IOException is logged and reported as false instead
	 * of being thrown.
	 */
	public boolean deleteFile(String path)  {
		
		try {
			
			boolean f = ftpClient.deleteFile(path);
			return f;
		} catch (IOException e) {
			System.out.println("deleteFile " + path + "文件失败");
			e.printStackTrace();
			return false;
			
		}
		
	}

	/**
	 * Uploads the app's raw resource named wifi to /tmp/ftp/SDdisk under fileName; if no such
	 * resource exists, getIdentifier returns 0, openRawResource throws and the method returns
	 * false. The input stream is closed in every case.
	 */
	public boolean uploadingWifiVesion(Context context,  String fileName){

		boolean res = false;
		FileOutputStream outputStream = null;		
		InputStream in = null;
		   
		try {
			String PACKAGE_NAME = context.getPackageName();//获取包名，此处获取的是本程序的包名
			int assets = context.getResources().getIdentifier("wifi", "raw", PACKAGE_NAME);
			//获取到资源id号，第一个参数名字：wifi。第二个参数资源类型raw，第三个参数包名
			in = context.getResources().openRawResource(assets);

			// The working directory stays changed for the session, so later relative paths resolve
			// from /tmp/ftp/SDdisk.
			ftpClient.changeWorkingDirectory("/tmp/ftp/SDdisk");
			res = ftpClient.storeFile(fileName, in);
		} catch (Exception e) {
			System.out.println("上传wifi version失败=======");
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return res;

	}// upload

}
