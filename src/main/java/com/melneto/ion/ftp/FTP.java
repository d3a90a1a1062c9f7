/*
 * Wraps one FTP client session: connect and logout, two-level folder listings that fill shared ION
 * lists and index maps, recursive download, and upload helpers. hostName, userName and password
 * are static, so the three-argument constructor sets them for every instance, and openConnect must
 * run before any listing or transfer. download and the upload helpers share currentPath and
 * response: currentPath tracks the remote folder during recursion, and response totals bytes
 * moved, which download reports in its Result. getFtpClient hands the client out so another class
 * can drive the same connection.
 */
package com.melneto.ion.ftp;

import android.content.Context;

import com.google.gdata.client.http.AuthSubUtil;
import com.google.gdata.client.youtube.YouTubeService;
import com.melneto.ion.ion.ION;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * @文件说明 FTP工具类必须要实例化后才能使用
 */
public class FTP {

	/**
	 * Shared by all instances; openConnect reads them and the three-argument constructor
	 * overwrites them.
	 */
	public static String hostName;
	public static String userName;
	public static String password;
	private FTPClient ftpClient;
	private List<FTPFile> list;
	private List<FTPFile> carList;

	// for upload
	private String currentPath = "/ftp/SDdisk/";
	
	/**
	 * Byte total for the current transfer, reset by download and increased by downloadSingle,
	 * uploadingSingle and uploadingWifiVesion.
	 */
	private double response;

	/**
	 * Passed with clientID to YouTubeService in uploading.
	 */
	private final static String developer_key = "YOUR_DEVELOPER_KEY";

	private final static String clientID = "";

	/**
	 * Leaves the static connection values as they are, so openConnect uses whatever an earlier
	 * constructor call or assignment set.
	 */
	public FTP() {
		ftpClient = new FTPClient();
		list = new ArrayList<FTPFile>();
		carList = new ArrayList<FTPFile>();
	}

	public FTP(String hostName, String userName, String password) {
		
		
		FTP.hostName = hostName;
		FTP.userName = userName;
		FTP.password = password;
		ftpClient = new FTPClient();
		list = new ArrayList<FTPFile>();
		carList = new ArrayList<FTPFile>();
	}

	/**
	 * 打开FTP连接
	 * @throws IOException
	 */
	public void openConnect() throws IOException {

		// 设置字符编码
		ftpClient.setControlEncoding("UTF-8");
		// 链接FTP
		ftpClient.connect(hostName);
		int reply = ftpClient.getReplyCode();
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftpClient.disconnect();
			throw new IOException("connect fail: " + reply);
		}
		// 登陆FTP
		ftpClient.login(userName, password);
		reply = ftpClient.getReplyCode();
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftpClient.disconnect();
			throw new IOException("connect fail: " + reply);
		}
		// The first word of the SYST reply picks the listing format; unlike CopyOfConnectState, a
		// connect timeout is not rewrapped and reaches the caller unchanged.
		FTPClientConfig conf = new FTPClientConfig(ftpClient.getSystemType()
				.split(" ")[0]);
		conf.setServerLanguageCode("zh");
		ftpClient.configure(conf);
		ftpClient.enterLocalPassiveMode();
		ftpClient.setFileType(2); // 上传 设置为2进制
		System.out.println("login");

	}

	/**
	 * 关闭FTP连接
	 * @throws IOException
	 */
	public void closeConnect() throws IOException {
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
	 * 返回FTP上在当前目录下各文件夹里的所有文件
	 * 
	 */
	public List<FTPFile> listCarFiles(String remotePath) throws IOException {

		
		// carList, ION.carFileList and ION.carFileListMap are reset, so each call starts from an
		// empty listing.
		carList.clear();
		ION.carFileList.clear();
		ION.carFileListMap.clear();
		// Reads only the direct subfolders of remotePath, filling carList and the car list and
		// map.
		FTPFile[] ftpFiles = ftpClient.listFiles(remotePath);
		for (FTPFile ftpFile : ftpFiles) {
			
			if (!ftpFile.isDirectory()) {
			} else {
				String currentPath = ftpFile.getName();
				FTPFile[] currentFts = ftpClient.listFiles(remotePath + "/"
						+ currentPath);
				// 当前文件夹里有文件

				if (currentFts.length != 0) {
					// Local mirror under ftptmp/carfile, created only when isWithin confirms it
					// stays inside that folder.
					File ftpCarLocalFile = new File("/mnt/sdcard/iON/ftptmp/carfile/"
							+ currentPath);
					if (isWithin(new File("/mnt/sdcard/iON/ftptmp/carfile"), ftpCarLocalFile)
							&& ftpCarLocalFile.exists() == false) {
						ftpCarLocalFile.mkdir();
					}
					ION.carFileList.add(currentPath);
					
					for (FTPFile file : currentFts) {
						carList.add(file);
					}
					// The value is the index of the folder's last entry in carList, e.g. folders
					// with 3 and then 2 entries give 2 and 4.
					ION.carFileListMap.put(currentPath, carList.size() > 0 ? carList
							.size() - 1 : 0); 

				}
			}

		}
		return carList;
	}
	

	/**
	 * 返回FTP上在当前目录下各文件夹里的所有文件
	 * 
	 */
	public List<FTPFile> listFiles(String remotePath) throws IOException {

		// list is the object returned, so clearing it here also empties any list an earlier call
		// returned.
		ION.fileList.clear();
		ION.fileListMap.clear();
		list.clear();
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
					File ftpIONLocalFile = new File("/mnt/sdcard/iON/ftptmp/file/"
							+ currentPath);
					if (isWithin(new File("/mnt/sdcard/iON/ftptmp/file"), ftpIONLocalFile)
							&& ftpIONLocalFile.exists() == false) {
						ftpIONLocalFile.mkdir();
					}
					ION.fileList.add(currentPath);
					// 复制文件列表到另一个集合中

					for (FTPFile file : currentFts) {
						list.add(file);
					}
					// Same last-index rule as listCarFiles, over list and ION.fileListMap.
					ION.fileListMap.put(currentPath, list.size() > 0 ? list.size() - 1
							: 0);
				}
			}
		}
		return list;
	}

	/**
	 * @Title: download 
	 * @Description:得到FTP指定的单个文件或者整个文件夹
	 * @param remotePath
	 *            FTP文件夹路径
	 * @param fileName
	 *            FTP文件名
	 * @param localPath
	 *            下载到本地路径
	 * @throws IOException
	 */
	public Result download(String remotePath, String fileName, String localPath)
			throws IOException {
		Result result = null;
		// remotePath becomes the base that downloadMany appends folder names to, so it needs a
		// trailing '/'.
		currentPath = remotePath;
		response = 0.0;
		ftpClient.changeWorkingDirectory(remotePath);
		// Lists the directory just entered; names must match exactly, and if none does the method
		// returns null.
		FTPFile[] ftpFiles = ftpClient.listFiles();
		for (FTPFile ftpFile : ftpFiles) {
			if (ftpFile.getName().equals(fileName)) {
				System.out.println("download...");
				File file = new File(localPath + "/" + fileName);
				Date startTime = new Date();
				boolean res;
				if (ftpFile.isDirectory()) {
					res = downloadMany(file);
				} else {
					res = downloadSingle(file, ftpFile);
				}
				Date endTime = new Date();
				// Elapsed milliseconds and the response byte total are formatted by Util for the
				// Result.
				result = new Result(res, Util.getFormatTime(endTime.getTime()
						- startTime.getTime()), Util.getFormatSize(response));
			}
		}
		return result;
	}

	private boolean downloadSingle(File localFile, FTPFile ftpFile)
			throws IOException {
		boolean res = false;
		// The local file is created or truncated before the transfer and the remote size is
		// counted up front, so a failed transfer still adds to response.
		OutputStream outputStream = new FileOutputStream(localFile);
		response += ftpFile.getSize();
		try {
			// The remote name comes from the local file, which callers build from the remote name,
			// and resolves against the current working directory.
			res = ftpClient.retrieveFile(localFile.getName(), outputStream);
		} finally {
			outputStream.close();
		}
		return res;
	}

	private boolean downloadMany(File localFile) throws IOException {
		boolean res = true;
		// 新建与FTP相同的本地文件夹
		String parentPath = currentPath;
		// Descends one level; parentPath is restored at the end so the caller's loop continues in
		// its own folder.
		currentPath += localFile.getName() + "/";
		localFile.mkdir();
		ftpClient.changeWorkingDirectory(currentPath);
		FTPFile[] ftpFiles = ftpClient.listFiles();
		for (FTPFile ftpFile : ftpFiles) {
			// 判断是否是文件夹来进行递归
			File file = new File(localFile.getPath() + "/" + ftpFile.getName());
			// Skips any entry whose local path would leave localFile, such as a name of '..'.
			if (!isWithin(localFile, file)) {
				continue;
			}
			if (ftpFile.isDirectory()) {
				// With &=, any failed file or subfolder makes the result false while the remaining
				// entries are still tried.
				res &= downloadMany(file);
			} else {
				res &= downloadSingle(file, ftpFile);
			}
		}
		currentPath = parentPath;
		ftpClient.changeWorkingDirectory(parentPath);
		return res;
	}

	/**
	 * Canonical-path containment test with a trailing separator, as used by the listings and
	 * downloadMany.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * @Description: 打印参数并生成YouTube AuthSub请求地址
	 * @param localFile
	 *            本地的文件或者文件夹
	 * @param remotePath
	 *            在FTP上的文件路径
	 * @return null
	 */
	public Result uploading(File localFile, String remotePath)
			throws IOException {
		// Transfers nothing: it prints its arguments, builds an AuthSub request URL through the
		// gdata library, prints that URL and always returns null.
		Result result = null;
		
		System.out.println("7777777777777777777");
		
		System.out.println(localFile);
		
		System.out.println(remotePath);
		
		YouTubeService service = new YouTubeService(clientID, developer_key);
		String nextUrl = "http://www.example.com/RetrieveToken";
		String scope = "http://gdata.youtube.com";
		boolean secure = false;
		boolean session = true;
		String url = AuthSubUtil.getRequestUrl(nextUrl, scope, secure, session);
		System.out.println("::::::::::::::%%%%%%%%%%%%%:::::::::" + url);
		
		return result;
	}

	/**
	 * Stores the file under its own name in the current remote working directory; available()
	 * stands in for its size in response, and any I/O failure is logged and gives false.
	 */
	private boolean uploadingSingle(File localFile) {
		boolean res = false;
		// 把文件转换成流媒体即数据流
		InputStream inputStream = null;  
		
		try {
			
			inputStream = new FileInputStream(localFile);  
			response += inputStream.available() / 1.0;
			res = ftpClient.storeFile(localFile.getName(), inputStream);
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		} finally {
			
			if (inputStream != null) {
				
				try {
					
					inputStream.close();
					
				} catch (IOException e) {
					
					e.printStackTrace();
					
				}
				
			}
		}
		return res;
	}
	

	public boolean uploadingWifiVesion(Context context, String fileName) {

		boolean res = false;
		InputStream in = null;
		FileOutputStream outputStream = null; 


			try {
				String PACKAGE_NAME = context.getPackageName();//获取包名，此处获取的是本程序的包名
			    int assets = context.getResources().getIdentifier("wifi", "raw", PACKAGE_NAME);
			    //获取到资源id号，第一个参数名字：wifi。第二个参数资源类型raw，第三个参数包名
			    in = context.getResources().openRawResource(assets);
				
				// The resource's available() count is added to response as for an uploaded file.
				response += in.available() / 1.0;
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

	/**
	 * currentPath gets the folder name with no separator added, so it must already end in '/';
	 * hidden entries are skipped, and res holds the result of the last entry handled. Unlike
	 * downloadMany, it does not return to the parent directory.
	 */
	private boolean uploadingMany(File localFile) throws IOException {
		boolean res = true;
		currentPath += localFile.getName();
		ftpClient.makeDirectory(currentPath);
		ftpClient.changeWorkingDirectory(currentPath);
		File[] files = localFile.listFiles();
		for (File file : files) {
			// 判断是否是文件夹来进行递归
			if (file.isHidden()) {

			} else {
				if (file.isDirectory()) {

					res = uploadingMany(file);

				} else {
					res = uploadingSingle(file);
				}
			}
		}
		return res;
	}

	/**
	 * CopyOfConnectState takes this client, so both classes share one session.
	 */
	public FTPClient getFtpClient() {
		return ftpClient;
	}

	public void setFtpClient(FTPClient ftpClient) {
		this.ftpClient = ftpClient;
	}

}
