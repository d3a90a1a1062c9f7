/*
 * Keeps the app's shared state for media files mirrored from a camera over FTP, along with a
 * second "car" set, in static lists, flags and counters. It also scans the local ftptmp cache into
 * per-file HashMap records. initData and initCarData build those records from disk. The sort and
 * filter methods reorder userData or carUserData and then rebuild the display lists mData or
 * carData from shallow clones that carry the source index. The delete methods remove records, the
 * cached local files and, through ConnectState, the remote files. initION and destroyION reset the
 * state, and destroyION first waits briefly for running downloads to report that they have
 * stopped.
 */
package com.melneto.ion.ion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.melneto.ion.ftp.ConnectState;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Every member except softRefDV is static, so all callers read and write one shared copy of these
 * lists, flags and counters.
 */
public class CopyOfION {
	public static List<IONActivity> contextList = new ArrayList<IONActivity>();
	public static List<CarProtectedActivity> protectedContextList = new ArrayList<CarProtectedActivity>();
	
	/**
	 * One pool is shared across the app, with 100 core threads from
	 * Executors.newScheduledThreadPool.
	 */
	public static ExecutorService executorService = Executors
			.newScheduledThreadPool(100);
	/**
	 * Instance field, unlike the rest; it refers to the same list object as the static mData,
	 * which is already set up when an instance is created.
	 */
	public SoftReference<ArrayList<HashMap<String, Object>>> softRefDV = new SoftReference<ArrayList<HashMap<String, Object>>>(
			mData);	
	public static ArrayList<SoftReference<Activity>> openActivity=new ArrayList<SoftReference<Activity>>();
	
	/**
	 * userData holds the full, sorted source records for the main files, and carUserData does the
	 * same for car files; the sort and filter methods read these and never filter them.
	 */
	public static ArrayList<HashMap<String, Object>> userData = new ArrayList<HashMap<String, Object>>();//原始数据
	public static ArrayList<HashMap<String, Object>> carUserData=new ArrayList<HashMap<String,Object>>();//car原始数据
	/**
	 * mData and carData are the display lists: each row is a clone of a source record that adds
	 * "userDataPos" or "carUserDataPos", pointing back to the record's index in the source list at
	 * the time it was built.
	 */
	public static ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();//动态数据
	public static ArrayList<HashMap<String, Object>> carData=new ArrayList<HashMap<String,Object>>();//car动态数据
	public static SoftReference<ArrayList<HashMap<String, Object>>> softRefCar = new SoftReference<ArrayList<HashMap<String, Object>>>(
			carData);

	/**
	 * Because these are WeakHashMaps, an entry can disappear once nothing else strongly references
	 * its key, so callers must handle a missing bitmap.
	 */
	public static WeakHashMap<String, Object> bitmaps = new WeakHashMap<String, Object>();//存放所有图
	public static WeakHashMap<String, Object> carBitmaps=new WeakHashMap<String, Object>();
	public static List<Bitmap> preImageBitmaps=new ArrayList<Bitmap>();//前置预览图
	public static List<Bitmap> thumbnailBitmaps = new ArrayList<Bitmap>();//缩略图（选中了的）
	public static List<Bitmap> thumbnailCarBitmaps=new ArrayList<Bitmap>();
	public static List<String> save2albums = new ArrayList<String>();//记录下载成功的视频
	public static HashMap<String, Integer> selectPos = new HashMap<String, Integer>();
	public static List<FTPFile> remoteFile = new ArrayList<FTPFile>();
	public static List<FTPFile> carFile=new ArrayList<FTPFile>();
	public static List<String> deleteRemoteFileName = new ArrayList<String>();
	public static List<String> deleteCarFileName = new ArrayList<String>();
	/**
	 * destroyION compares these against Const.SYNANDINITED_INIT to decide whether a download may
	 * still be running and must be stopped first.
	 */
	public static int isSynandInited = Const.SYNANDINITED_DEFAULT;
	public static int isCarSynandInited=Const.SYNANDINITED_DEFAULT;
	public static Boolean isInitedSuccess = false;

	/**
	 * Takes one of COMMON_MODEL, DOWN_MODEL or DELETE_MODEL below; initION resets it to 0, which
	 * is COMMON_MODEL.
	 */
	public static int model = 0; //模式  如     COMMON_MODEL DOWN_MODEL DELETE_MODEL
	public static int sortType = 0; //TIME_SORT ，SIZE_SORT ，NAME_SORT     
	public static int filterType = CopyOfION.ALL_FILTER;
	public static boolean sortClick = false;
	public static boolean filterClick = false;
	/**
	 * The three sort methods read this directly: 0 puts larger times, sizes or names first, and
	 * any other value puts smaller ones first.
	 */
	public static int order = 0;    //DECENDING_ORDER=0  ASCENDING_ORDER=1
	/**
	 * The numbering is not in declaration order: TIME_SORT is 0, NAME_SORT is 1 and SIZE_SORT is
	 * 2.
	 */
	public static final int TIME_SORT  = 0;     //时间排序
	public static final int SIZE_SORT  = 2 ;    //大小排序
	public static final int NAME_SORT  = 1;    //名字排序
	
	/**
	 * Stored per record under "isthumbnailinited"; both scans start every record at INIT_NOT_DONE.
	 */
	public static final Integer INIT_NOT_DONE = 0;
	public static final Integer INIT_FALSE = 1;
	public static final Integer INIT_SUCCESS = 2;
	/**
	 * Both scans store FILE_SYNCH_TO_LOCAL under "isfilesynchtolocal", because every record they
	 * build comes from a file already on local storage.
	 */
	public static Boolean FILE_SYNCH_TO_LOCAL = true;
	public static Boolean FILE_NOT_SYNCH_TO_LOCAL = false;

	public static Boolean isConnectionWifi = false;
	public static Boolean isConnectionIONCamera=false;
	public static Boolean isConnectionConfigCamera=false;
    public static boolean updateBattery=false;    
    public static int isHasImage = CopyOfION.HASIMAGEDEFAULT; // 是否有图片（最新一张图片信息）
    public static  Boolean ftpSuccess = true;
	public static  int selectedCount = 0;
	public static int video = 0;// 视频数量
	public static int image = 0;// 图片数量
	public static int videoSelect = 0;//选中的视频数量
	public static int imageSelect = 0;//选中的图片数量
	public static boolean videoCopyFinished = true;
	public static ArrayList<String> waitDownloadList=new ArrayList<String>();	
	public static ArrayList<String> carWaitDownloadList=new ArrayList<String>();//car中待下载的列表
	
	public static ArrayList<String> compareList = new ArrayList<String>();
	public static  ArrayList<String> carCompareList=new ArrayList<String>();//时间对比List
	public static int handCount = 15;
	public static int carHandCount=5;
	public static int displayStart = 0;
	public static int displayEnd = 30;
	public static Bitmap displayBitmap = null;
	public static Boolean isButtonSortSelected = false;
	public static Boolean isButtonFilterSelected = false;
	public static File displayFile;
	public static String displayFileName;
	public static File displayThumbnailFile;
	
	public static String TAG_DASHBOARD="dashboard";
	public static String TAG_ION="ion";
	public static String TAG_ALBUM="album";
	public static String TAG_SETTING="setting";	
	public static String TAG_REMOTE="remote";	
	public static String tag_activity=TAG_DASHBOARD;
	public static boolean tabStop=false;
	
	public static int BatteryThreadState = Const.BATTERTTHREAD_DEFAULT;
	public static Boolean isRefresh = false;
	public static Boolean isStop = false;
	public static Boolean firstIntoWifiReceiver=true;
	public static Boolean stop = false;
	/**
	 * States for the downing field; destroyION signals stops through the separate fields in Const,
	 * not through these.
	 */
	public static final Integer DOWN_DEFAULT = 0;
	public static final Integer DOWN_STOP = 3;
	public static final Integer DOWN_SUCCESS = 2;
	public static final Integer DOWN_ING = 1;
	public static int downing = DOWN_DEFAULT;
	
	/**
	 * Possible values of filterType, which starts at ALL_FILTER.
	 */
	public final static int ALL_FILTER = 5;
	public final static int VIDEO_FILTER = 3;
	public final static int IMAGE_FILTER = 4;
	
	public final static int COMMON_MODEL = 0;
	public final static int DOWN_MODEL = 1;
	public final static int DELETE_MODEL = 2;
	public final static int DECENDING_ORDER = 0;
	public final static int ASCENDING_ORDER = 1;

	public final static int STARTUSB=3;
	/**
	 * Possible values of wifiChange, which starts at CHANGE_DEFAULT.
	 */
	public static final Integer CHANGE_FALSE = 1;
	public static final Integer CHANGE_SUCCESS = 2;
	public static final Integer CHANGE_DEFAULT = 0;
	public static int wifiChange= CHANGE_DEFAULT;
    public static boolean wifiHasChange=false;
    public static String wifiChangeTo="0";
    public static boolean deleteAction=false;
    public static boolean deleteCarAction=false;
    public static String car_type="FILTER_8";//carfilter 类型
    /**
     * Possible values of isHasImage.
     */
    public final static int HASIMAGEDEFAULT = 0;
	public final static int NOTHASIMAGE = 2;
	public final static int ISHASIMAGE = 1;
	/**
	 * A separate set of Wi-Fi state codes, numbered from 0 independently of the CHANGE_ values.
	 */
	public final static int INITWIFI = 0;
	public final static int IONWIFI = 1;
	public final static int OTHERWIFI = 2;
	public final static int NOWIFI = 3;
    public static String adapterType="";
    public static boolean shiftModel=false;
    public static boolean carProtected=false;
    public static int version=0;
    /**
     * getFolderName reads fileList as an ordered list of folder names and fileListMap as each
     * folder's highest file position; every name in fileList must have a map entry or unboxing the
     * lookup throws. The car pair below serves getCarFolderName the same way.
     */
    public static HashMap<String, Integer> fileListMap=new HashMap<String, Integer>();
    public static ArrayList<String>fileList=new ArrayList<String>();
    public static HashMap<String, Integer> carFileListMap=new HashMap<String, Integer>();
    public static ArrayList<String>carFileList=new ArrayList<String>();
    public static boolean wifiFlag=true;//wifi状态
    public static int wifiState=0;
	/**
	 * Set only by createFtpLocalFile; initCarData dereferences ftpCarLocalFile, so it needs the
	 * car branch of that method to have run.
	 */
	private static File ftpLocalDirectory;
	private static File ftpLocalFile,ftpLocalFilePreImage,ftpLocalFileThumbnail;
	private static File ftpCarLocalFile,ftpCarLocalFilePreImage,ftpCarLocalFileThumbnail;
	/**
	 * Scratch arrays for one directory scan; each scan sets one of these to null when it finishes.
	 */
	private static File ftpLocalFileArray[];
	private static File ftpCarLocalFileArray[];
	private static File loadingDirectory;
	public static boolean ionJump=false;
    public static boolean appHome=false;
    public static boolean sdcard=true;
    public static String ionPath="";
    public static boolean ion_down=false;
	/**
	 * ION功能初始化
	 */
	public static void initION() {
		// The cache directories are made before any state is reset, so later scans find the
		// folders in place.
		createFtpLocalFile();
		mData.clear();
		// Only initION zeroes these counters; initData and initCarData add to them without
		// resetting.
		video = 0;
		image = 0;		
		bitmaps.clear();
		carBitmaps.clear();		
		save2albums.clear();
		remoteFile.clear();	
		carFile.clear();		
		fileListMap.clear();
		fileList.clear();
		deleteRemoteFileName.clear();	
		deleteCarFileName.clear();
		selectedCount = 0;
		order=0;
		sortType=0;
		model=0;
		isRefresh = false;
		isStop = false;
		stop = false;
		isButtonSortSelected = false;
		isButtonFilterSelected = false;		
	}

	/**
	 * Signals each active download to stop, then empties the data lists and resets the view state;
	 * it does not clear bitmaps or the FTP file lists.
	 */
	public static void destroyION() {
		int count = 0;
		// The car download is asked to stop only if the car sync state says it was initialised,
		// because otherwise nothing would ever report FTP_DOWN_STOP.
		if (isCarSynandInited == Const.SYNANDINITED_INIT.intValue()) {
			Const.sent_car_down = Const.DOWN_STOP;
			// Polls every 100 ms for at most 20 counted sleeps, about two seconds, then moves on
			// whether or not the downloader has stopped. An interrupted sleep throws before
			// count++, so it does not use up an attempt.
			while ((Const.ftp_car_downing != Const.FTP_DOWN_STOP.intValue())
					&& count < 20) {
				try {
					Thread.sleep(100);
					count++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// The counter is reset so the main download gets its own full two-second wait.
		count = 0;
		
		if (isSynandInited == Const.SYNANDINITED_INIT.intValue()) {
			Const.sent_ion_down = Const.DOWN_STOP;
			while ((Const.ftp_ion_downing != Const.FTP_DOWN_STOP.intValue())
					&& count < 20) {
				try {
					Thread.sleep(100);
					count++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// After the wait, only the main download's flags are set back to their defaults; the
			// car flags keep their stop values.
			Const.sent_ion_down = Const.DOWN_DEFAULT;
			Const.ftp_ion_downing = Const.FTP_DOWN_DEFAULT;
		}
		// Both the source lists and the display lists are emptied, so the next sort or filter
		// finds nothing until the data is loaded again.
		mData.clear();
		userData.clear();
		carData.clear();
		carUserData.clear();
		selectedCount = 0;
		tag_activity=CopyOfION.TAG_DASHBOARD;
		isStop = false;
		isRefresh = false;	
		compareList.clear();
		carCompareList.clear();		
	}
	
	/**
	 * Makes the cache directory tree if it is missing. File.mkdir creates one level only, so each
	 * parent must exist before its child, and the iON folder must already exist for the first call
	 * to succeed.
	 */
	public static void createFtpLocalFile(){		
		ftpLocalDirectory = new File("/mnt/sdcard/iON/ftptmp");// 判断根目录文件夹是否存在		
		if (!ftpLocalDirectory.exists()) {			
			ftpLocalDirectory.mkdir();
		}
		ftpLocalFile = new File("/mnt/sdcard/iON/ftptmp/file");
		if (!ftpLocalFile.exists()) {			
			ftpLocalFile.mkdir();
		}
		ftpLocalFileThumbnail = new File("/mnt/sdcard/iON/ftptmp/thumbnail");
		if (!ftpLocalFileThumbnail.exists()) {			
			ftpLocalFileThumbnail.mkdir();
		}
		ftpLocalFilePreImage = new File("/mnt/sdcard/iON/ftptmp/preimage");
		if (!ftpLocalFilePreImage.exists()) {			
			ftpLocalFilePreImage.mkdir();	
		}
		loadingDirectory = new File("/mnt/sdcard/iON/ftptmp/loading");
		if (!loadingDirectory.exists()) {
			loadingDirectory.mkdir();
		}
		// The car directories are made only when Const.batteryName matches one of these two names;
		// the second test lower-cases and trims it, the first does not.
		if (Const.batteryName.equals("3cw")||Const.batteryName.toLowerCase().trim().equals("3cg")) {
			ftpCarLocalFile=new File("/mnt/sdcard/iON/ftptmp/carfile");
			if (!ftpCarLocalFile.exists()) {			
				ftpCarLocalFile.mkdir();
			}
			ftpCarLocalFileThumbnail=new File("/mnt/sdcard/iON/ftptmp/carthumbnail");
			if (!ftpCarLocalFileThumbnail.exists()) {			
				ftpCarLocalFileThumbnail.mkdir();
			}
			ftpCarLocalFilePreImage=new File("/mnt/sdcard/iON/ftptmp/carpreimage");
			if (!ftpCarLocalFilePreImage.exists()) {			
				ftpCarLocalFilePreImage.mkdir();
			}		
		}		
	}

	/**
	 * 文件同步该程序中
	 */
	public static void initData() {
		// Rebuilds mData straight from disk rather than from userData, so it also drops any sort
		// or filter view. The image and video counters are not reset here.
		mData.clear();
		bitmaps.clear();
		selectedCount = 0;
		compareList.clear();
		stop = false;
		// This covers a call made before initION, which would otherwise dereference a null
		// directory.
		if (ftpLocalFile==null) {
			createFtpLocalFile();
		}		
		// The expected layout is file/<folder>/<name>: top-level entries that are not directories
		// are skipped, and each folder's name is saved on its records.
		ftpLocalFileArray = ftpLocalFile.listFiles();
		File localFileList[] = null; 
		String filePath = "";
		String fileName = "";
		String mimeType = "";
		String folderName="";
		long size = 0;	
		FileInputStream fis = null;
		File file2 = null;
		File file = null;		
		int c=0;
		int locallength=0;
		for (int k = 0,len=ftpLocalFileArray.length; k < len; k++) {
			if (ftpLocalFileArray[k].isDirectory()) {					
				folderName=ftpLocalFileArray[k].getName();
				localFileList= ftpLocalFileArray[k].listFiles();
				locallength=localFileList.length;
				System.out.println(folderName+"   ="+locallength);
			} else {
				continue;
			}
			
			// locallength and localFileList are only set for directories, and the else branch
			// continues the loop, so this inner loop always works on the current folder.
			for ( int i = 0; i < locallength; i++) {
				fileName = localFileList[i].getName();	
				// The path is rebuilt from the fixed cache root, which gives the same file that
				// was listed.
				filePath = "/mnt/sdcard/iON/ftptmp/file/"+folderName+"/" + fileName;
				mimeType = Utils.getMIMEType(fileName);
				// Utils.getMIMEType must return exactly "image" or "video" for a file to be kept;
				// any other file gets no record.
				if (!(mimeType.equals("image") || mimeType.equals("video"))) {
					continue;
				}			
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				file = new File(filePath);					
				// Each record starts as not thumbnail-initialised and not valid.
				map.put("isthumbnailinited", INIT_NOT_DONE);				
				map.put("isfilevalid", false);
				size = file.length();
				
				map.put("title", fileName);				
				map.put("checked", false);				
				// Every scanned record starts with "isdeleted" true; deleteFileSynFtp removes the
				// local file of any userData record whose flag is still true.
				map.put("isdeleted", true);				
				map.put("size", size);
				map.put("folderName", folderName);
				map.put("isfilesynchtolocal", FILE_SYNCH_TO_LOCAL);
				if (mimeType.equals("image")) {
					map.put("filetype", "image");
					file2 = new File(filePath);
					fis = null;
					try {
						fis = new FileInputStream(file2);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// With inJustDecodeBounds set, decodeStream reads only the header into
					// outWidth and outHeight and does not allocate pixels.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					// 只读取图片尺寸，bitmap为空
					BitmapFactory.decodeStream(fis, null, opts);
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					int imageHeight = opts.outHeight;
					int imageWidth = opts.outWidth;
					
					map.put("width", imageWidth);			
					map.put("height", imageHeight);
					image++;
				} else if (mimeType.equals("video")) {
					map.put("filetype", "video");					
					// Videos get their width and height from a full-screen thumbnail frame; if no
					// frame can be made, the record has no width or height keys at all.
					Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(	
							filePath,MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
					if (bitmap != null) {
						int vHeight = bitmap.getHeight();
						int vWidth = bitmap.getWidth();
						map.put("width", vWidth);
						map.put("height", vHeight);
					}
					video++;		
				}
				mData.add(map);	
				// compareList gets "0", "1", "2" and so on, one per record, in the same order as
				// mData.
				compareList.add(String.valueOf(c++));
			}
		}
		ftpLocalFileArray=null;		
	}
	
	/**
	 * 删除与ftp不同步的文件
	 */
	public static void deleteFileSynFtp(){
		// len and i are both decreased after a removal, so the element that shifted into slot i is
		// checked next. For example, with flags [true, true, false] both true records are removed
		// and the loop ends with one record.
		int len=userData.size();
		for (int i = 0; i < len; i++) {
			boolean flag = (Boolean) userData.get(i).get("isdeleted");
			if (flag) {
				String fileName=(String) userData.get(i).get("title");
				String folderName=(String) userData.get(i).get("folderName");				
				// The record is removed before its files are deleted, so later indices shift down
				// by one.
				userData.remove(i);
				deleteFile(fileName,folderName);// 删除文件
				i--;
				len--;
			}
		}
	}
	
	/**
	 * 删除文件及文件相关缩略图
	 * @param fileName
	 */
	public static void deleteFile(String fileName,String folderName) {
		// Only the main file sits under its folder name; the thumbnail and preimage copies are
		// stored flat by file name, so files with the same name in different folders share those
		// two paths.
		File file = new File("/mnt/sdcard/iON/ftptmp/file/"+folderName+"/" + fileName);
		File thumbnail = new File("/mnt/sdcard/iON/ftptmp/thumbnail/" + fileName);
		File preImage = new File("/mnt/sdcard/iON/ftptmp/preimage/" + fileName);
		if (file.exists()) {
			file.delete();
		}
		if (thumbnail.exists()) {
			thumbnail.delete();
		}
		if (preImage.exists()) {
			preImage.delete();
		}
	}
	
	/**
	 * 删除car文件与缩略图
	 * @param fileName
	 */
	public static void deleteCarDirFile(String fileName){
		// Car files are addressed flat by name here with no folder segment, unlike
		// deleteCarFile(String, String).
		System.out.println("Const.FTP_CAR_FILE_LOCAL_FILE_PATH==/mnt/sdcard/iON/ftptmp/carfile/"+fileName);
		File file = new File("/mnt/sdcard/iON/ftptmp/carfile/"+fileName);
		File thumbnail = new File("/mnt/sdcard/iON/ftptmp/carthumbnail/"+fileName);
		File preImage=new File("/mnt/sdcard/iON/ftptmp/carpreimage/"+fileName);
		if (file.exists()) {
			System.out.println("Const.FTP_CAR_FILE_LOCAL_FILE_PATH==/mnt/sdcard/iON/ftptmp/carfile/"+fileName);
			file.delete();
		}
		if (thumbnail.exists()) {
			thumbnail.delete();
		}
		if (preImage.exists()) {
			preImage.delete();
		}
	}
	
	/**
	 * 删除远程ftp中的文件
	 */
	public static void deleteRemoteFile() {
		// Opens its own ConnectState for this batch and closes it at the end, whether or not the
		// connection succeeded.
		ConnectState ftpConnect = new ConnectState();	
		boolean ftpFlag =ftpConnect.connectionIon();
		if (ftpFlag) {
			String fileName = ""; 
			ArrayList<Integer> deleteIndex = new ArrayList<Integer>();
			HashMap<String, Object> map = null;
			String ftpFileName="";
			String folderName="";
			// For each pending name, only the first userData record with a matching title is
			// removed, its remote copy deleted, and its local copies removed; later duplicates
			// stay.
			for (int i = 0; i < deleteRemoteFileName.size(); i++) {
				fileName = deleteRemoteFileName.get(i);
				System.out.println("需要删除的是==="+fileName);
				if (filterClick) {
					for (int j = 0; j < userData.size(); j++) {
						map =userData.get(j);
						ftpFileName=(String) map.get("title");
						folderName=(String)map.get("folderName");
						if (fileName.equals(ftpFileName)) {
							deleteIndex.add(j);
							userData.remove(j);
							// The remote path is Const.FTP_FILE_PATH, then the record's folder,
							// then the title.
							ftpConnect.deleteFile(Const.FTP_FILE_PATH + "/"+folderName+"/"+ftpFileName);
							System.out.println("dv 删除文件  ==="+Const.FTP_FILE_PATH+"/"+folderName+"/"+ftpFileName);
							deleteFile(fileName,folderName); // 删除下载到本地的图片文件
							break;
						}
					}
				} else {
					for (int j = 0; j < userData.size(); j++) {
						map =userData.get(j);
						ftpFileName=(String) map.get("title");
						folderName=(String)map.get("folderName");
						if (fileName.equals(ftpFileName)) {
							deleteIndex.add(j);
							userData.remove(j);
							ftpConnect.deleteFile(Const.FTP_FILE_PATH + "/"+folderName+"/"+ftpFileName);
							System.out.println("dv 删除文件  ==="+Const.FTP_FILE_PATH+"/"+folderName+"/"+ftpFileName);
							deleteFile(fileName,folderName); // 删除下载到本地的图片文件
							break;
						}
					}
				}
			}			
		}		else{
			System.err.println("deleteRemoteFile时ftp没有打开");
		}
		ftpConnect.closeConnectION();
		
		// The pending names are cleared even when the connection failed, so those deletions are
		// not retried.
		deleteRemoteFileName.clear();
	}
	
	
	
	/**
	 * Returns true if at least one matched record had "protected" false. Those records keep their
	 * remote file and stay in carUserData, but their local copies and display row are still
	 * removed.
	 */
	public static boolean deleteCarFile(){
		ConnectState ftpConnect = new ConnectState();	
		boolean ftpFlag =ftpConnect.connectionIon();
		boolean flag=false;
		if (ftpFlag) {
			String fileName = ""; 
			HashMap<String,Object> map=null;
			String ftpFileName="";
			String folderName="";
			for (int i = 0; i < deleteCarFileName.size(); i++) {
				fileName = deleteCarFileName.get(i);//需要删除的	
				for (int j = 0; j < carUserData.size(); j++) {
					map = carUserData.get(j);
					ftpFileName=(String) map.get("title");					
					folderName=(String) map.get("folderName");
					if (fileName.equals(ftpFileName)) {
						// Every carUserData record must hold a Boolean under "protected"; a
						// missing key makes this unboxing throw.
						if ((Boolean)map.get("protected")) {
							ftpConnect.deleteFile(Const.FTP_FILE_PATH + "/"+folderName+"/"+ftpFileName);
							carUserData.remove(j);
							System.out.println("car 删除文件  ==="+Const.FTP_FILE_PATH+"/"+folderName+"/"+ftpFileName);
						}else{
							flag=true;
						}
						 
						// These two calls run for every match, whatever the "protected" value, so
						// carData loses the row even when carUserData keeps the record.
						deleteCarFile(fileName,folderName); // 删除下载到本地的图片文件
						deleteCarByFileName(fileName);
						break;
					}
				}
			}			
		}		else{
			System.err.println("deleteCarFile时ftp没有打开");
		}
		ftpConnect.closeConnectION();
		
		deleteCarFileName.clear();
		return flag;
	}
	
	/**
	 * 根据文件名从dv显示的Data中删除此条数据
	 * @param fileName
	 */
	public static void deleteDataByFileName(String fileName) {
		// Removes only the first display row whose title equals fileName; the source record in
		// userData is left in place.
		for (int j = 0; j < mData.size(); j++) {
			if (fileName.equals(mData.get(j).get("title"))) {
				mData.remove(j);							
				break;
			}
		}
	}
	
	/**
	 * 从dv显示和iON原始的Data中删除第一条记录的数据
	 */
	public static void deleteDataByFileName(ArrayList<Integer>deleteIndex) {		
		// Only element 0 of deleteIndex is used, and the same index is removed from both lists, so
		// it must be in range for both and point to the same file in each; that holds only while
		// mData lists every userData record in order. An empty list changes nothing.
		int len=deleteIndex.size();
		int i = 0;
		if (i<len) {	
			mData.remove(deleteIndex.get(i).intValue());
			userData.remove(deleteIndex.get(i).intValue());			
		}	
	}
	
	/**
	 * 从Car原始的Data中删除第一条记录的数据
	 */
	public static void deleteCarByFileName(ArrayList<Integer>deleteIndex) {		
		// Same as the main-list version: element 0 must be a valid index in both carData and
		// carUserData, and an empty list does nothing.
		int len=deleteIndex.size();
		int i = 0;
		if (i<len) {			
			carData.remove(deleteIndex.get(i).intValue());
			carUserData.remove(deleteIndex.get(i).intValue());			
		}
	}
	/**根据文件名从Car显示的Data中删除此数据
	 * @param fileName
	 */
	public static void deleteCarByFileName(String fileName){
		// Only carData changes here; carUserData keeps the record.
		for (int i = 0; i < carData.size(); i++) {
			if (fileName.equals(carData.get(i).get("title"))) {
				carData.remove(i);
				break;
			}
		}
	}
	/**
	 * 按照时间排序
	 */
	public static void sortByTime() {
		// Every userData record must hold a Long under "time", or the cast throws.
		int len = userData.size();
		HashMap<String, Object> tmpMap1 = null;
		HashMap<String, Object> tmpMap2 = null;
		long tmpTime1 = 0;
		long tmpTime2 = 0;
		// An exchange sort taking O(n²) time: slot i is compared with each later j, swapped
		// whenever j wins, and tmpTime1 then follows the new occupant of i. With order 0 and times
		// [1, 3, 2], i=0 ends holding 3, then i=1 swaps 1 and 2, giving [3, 2, 1].
		for (int i = 0; i < len-1; i++) {
			tmpTime1 = (Long) userData.get(i).get("time");
			for (int j =i+1; j<userData.size();j++) {
				tmpTime2=(Long) userData.get(j).get("time");
				if (CopyOfION.order==0) {
					if (tmpTime1<tmpTime2) {
						tmpMap1 = userData.get(i);
						tmpMap2=userData.get(j);
						// add(i, b) then remove(i+1) puts b at slot i in place of a, and add(j, a)
						// then remove(j+1) puts a at slot j in place of b. The list size is
						// unchanged, so the indices stay valid.
						userData.add(i, tmpMap2);
						userData.remove(i+1);	
						userData.add(j, tmpMap1);
						userData.remove(j+1);
						tmpTime1=(Long) tmpMap2.get("time");
					}					
				}else{
					if (tmpTime1>tmpTime2) {
						tmpMap1 = userData.get(i);
						tmpMap2=userData.get(j);
						userData.add(i, tmpMap2);
						userData.remove(i+1);

						userData.add(j, tmpMap1);
						userData.remove(j+1);
						tmpTime1=(Long) tmpMap2.get("time");
					}
				}
			}
		}
		// mData is rebuilt from the sorted list in full, dropping any filter that was active;
		// "userDataPos" records each row's new index.
		mData.clear();
		for (int i = 0; i < len; i++) {
			HashMap<String, Object> tempData=clone(userData.get(i));
			tempData.put("userDataPos", i);
			CopyOfION.mData.add(tempData);
		}
	}
	/**
	 * 按照名字排序
	 */
	public static void sortByName() {
		// Uses the same exchange scheme as sortByTime on the "title" strings, which must not be
		// null.
		int len = userData.size();
		HashMap<String, Object> tmpMap1 = null;
		HashMap<String, Object> tmpMap2 = null;
		String name1 = "";
		String name2 = "";
		for (int i = 0; i < len - 1; i++) {
			name1 = (String) userData.get(i).get("title");
			for (int j =i+1; j<len;j++) {
				name2=(String) userData.get(j).get("title");
				if (CopyOfION.order==0) {
					// String.compareTo compares UTF-16 values, so the order is case-sensitive and
					// all upper-case letters sort before lower-case ones.
					if (name1.compareTo(name2)< 0) {
						tmpMap1 = userData.get(i);
						tmpMap2=userData.get(j);
						userData.add(i, tmpMap2);
						userData.remove(i + 1);

						userData.add(j, tmpMap1);
						userData.remove(j + 1);
						name1=(String) tmpMap2.get("title");
					}
				}else{
					if (name1.compareTo(name2)> 0) {
						tmpMap1 = userData.get(i);
						tmpMap2=userData.get(j);
						userData.add(i, tmpMap2);
						userData.remove(i+1);

						userData.add(j, tmpMap1);
						userData.remove(j+1);	
						name1=(String) tmpMap2.get("title");
					}
				}
			}
		}
		mData.clear();
		for (int i = 0; i < len; i++) {
			HashMap<String, Object> tempData=clone(userData.get(i));
			tempData.put("userDataPos", i);
			CopyOfION.mData.add(tempData);
		}
	}
	/**
	 * 按照视频过滤
	 */
	public static void filterByVideo() {
		// Every record is cloned but only videos are added, so the kept rows' "userDataPos" values
		// skip indices; for userData [image, video, video], mData gets positions 1 and 2.
		mData.clear();
		int len = userData.size();	
		for (int j = 0; j < len; j++) {
			// Every record must have a non-null "filetype", or the equals call throws.
			HashMap<String, Object> tempData=clone(userData.get(j));
					
			if (userData.get(j).get("filetype").equals("video")) {
				tempData.put("userDataPos", j);
				CopyOfION.mData.add(  tempData);
			}
		}		
	}
	
	/**
	 * 不过滤
	 */
	public static void filterAll() {
		// Rebuilds mData as a clone of every userData record in its current order, with
		// "userDataPos" equal to the row index.
		int len = userData.size();
		mData.clear();
		for (int j = 0; j < len; j++) {
			HashMap<String, Object> tempData=clone(userData.get(j));			
			tempData.put("userDataPos", j);
			CopyOfION.mData.add(tempData);									
		}		
	}
	/**
	 * 过滤图片
	 */
	public static void filterByImage() {
		// The mirror of filterByVideo for "image" records; the same non-null "filetype" rule
		// applies.
		int len = userData.size();		
		mData.clear();
		System.out.println("size=="+len);
		for (int k = 0; k < len; k++) {
			HashMap<String, Object> tempData=clone(userData.get(k));
			if (userData.get(k).get("filetype").equals("image")) {
				tempData.put("userDataPos", k);
				CopyOfION.mData.add( tempData);
			}
		}	
	}
	
	/**
	 * 按照大小排序
	 */
	public static void sortBySize() {
		// Uses the same exchange scheme as sortByTime on the Long "size" values that the scans
		// store.
		int len = userData.size();
		HashMap<String,Object> tmpMap1 = null;
		HashMap<String,Object> tmpMap2=null;
		long size1 = 0;
		long size2 = 0;
		for (int i =0; i < len - 1; i++) {
			size1 = (Long) userData.get(i).get("size");
			for (int j =i+1; j < len; j++) {				
				size2 = (Long) userData.get(j).get("size");
				if (CopyOfION.order==0) {
					if (size1<size2) {
						tmpMap1 = userData.get(i);
						tmpMap2=userData.get(j);
						userData.add(i, tmpMap2);
						userData.remove(i + 1);
						userData.add(j, tmpMap1);
						userData.remove(j + 1);	
						size1=(Long) tmpMap2.get("size");
					}
				}else{
					if (size1>size2) {
						tmpMap1 = userData.get(i);
						tmpMap2=userData.get(j);
						userData.add(i, tmpMap2);
						userData.remove(i + 1);
						userData.add(j, tmpMap1);
						userData.remove(j + 1);
						size1=(Long) tmpMap2.get("size");
					}
				}
				
			}
		}

		mData.clear();
		for (int k = 0; k < len; k++) {
			HashMap<String, Object> tempData=clone(userData.get(k));			
			tempData.put("userDataPos", k);
			CopyOfION.mData.add(tempData);
		}
	}
    
	/**
	 * Walks fileList from index i, recursing once per folder, and returns the first folder whose
	 * recorded position is at least pos. With fileList [A, B], A→9 and B→19, pos 12 skips A and
	 * returns B; call it with i = 0.
	 */
	public static String getFolderName(int pos,int i){
		String folderName="";
		if(i<fileList.size()){
			folderName=fileList.get(i);
			int folderPos=fileListMap.get(folderName);
			if (pos<=folderPos) {
				return folderName;
			}else{
				folderName=getFolderName(pos, i+1);
			}
		}else{
			System.out.println("此文件位置在iON不存在");
		}		
		return folderName;
	}
	 
	
	/**
	 * 获取car文件夹名称
	 * @param pos
	 * @param i
	 * @return
	 */
	public static String getCarFolderName(int pos,int i){
		// The same search as getFolderName, run over carFileList and carFileListMap.
		String folderName="";
		if(i<carFileList.size()){
			folderName=carFileList.get(i);
			int folderPos=carFileListMap.get(folderName);
			if (pos<=folderPos) {
				return folderName;
			}else{
				folderName=getCarFolderName(pos, i+1);
			}
		}else{
			System.out.println("此文件位置在 car不存在");
		}		
		return folderName;
	}
	/**获取视频时长
	 * @param path
	 * @return
	 */
	public static  int videoLength(String path) {
		// Returns the duration in whole seconds, cut down from milliseconds (61500 ms gives 61).
		// If setDataSource or prepare throws, the result is 0.
		int mFileDuration=0;
		MediaPlayer mp = new MediaPlayer();
		
		try {
			System.out.println("url=="+path);
			mp.setDataSource(path);
			// prepare is synchronous and blocks while the file is opened, so this should not run
			// on the UI thread for slow media.
			mp.prepare();	
			mFileDuration=mp.getDuration();
			System.out.println(mp.getVideoHeight());
			System.out.println(mp.getVideoWidth());
			mp.reset();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		}		
		// The player is released after the try, whether or not an exception was caught.
		mp.release();
		return mFileDuration/1000;
	}
	/**
	 * 将秒数转换为00：00：00
	 * 
	 * @param sec
	 * @return
	 */
	public static String secChangeToString(int sec) {
		// 3725 seconds gives h=1, d=2 (125/60) and s=5, so the result is "01:02:05"; hours above
		// 99 print with more than two digits.
		int h=0;
		int d=0;
		int s=0;
		h=sec/3600;
		d=sec%3600/60;
		s=sec%3600%60;
		return (h>9?h+"":"0"+h)+":"+(d>9?d+"":"0"+d)+":"+(s>9?s+"":"0"+s);
	} 
	
	/**
	 * Places tmpTime in a bucket, FILTER_0 to FILTER_8. The month is Calendar's 0-based month, and
	 * every boundary is 23:59:59 on some day; the milliseconds field is left as
	 * Calendar.getInstance set it.
	 */
	private static String betweenTime(int year,int month,int date,long tmpTime){
		Calendar c = Calendar.getInstance();
	    // The open window (date−1 23:59:59, date 23:59:59) counts as "today", giving FILTER_0.
	    c.set(year, month, date-1,23,59,59);
		long todayBegin = c.getTime().getTime();
	    c.set(year, month, date,23,59,59 );
		long todayEnd = c.getTime().getTime();
		String type="";
		if ((tmpTime > todayBegin && tmpTime < todayEnd)) {
			type="FILTER_0";
		} else {
			// Each older boundary is counted back from the end of the day before the given date,
			// by 1, 3, 7 and 21 days and then by 1, 2 and 6 months.
			c.set(year, month, date-1,23,59, 59);
			c.add(c.DATE, -1);// 日期减1
			long  date1= c.getTimeInMillis();			
			c.set(year, month, date-1,23,59,59 );			
			c.add(c.DATE, -3);// 日期减3
			long date3 = c.getTimeInMillis();						
			c.set(year, month, date-1,23,59, 59);
			c.add(c.DATE, -7);// 日期减7
			long date7 = c.getTimeInMillis();
			c.set(year, month, date-1,23,59, 59);
			c.add(c.DATE, -21);// 日期减21
			long date21= c.getTimeInMillis();
			c.set(year, month, date-1,23,59, 59);
			c.add(c.MONTH, -1);// 月份减一
			long monthFirst = c.getTimeInMillis();
			c.set(year, month, date-1,23,59, 59);
			c.add(c.MONTH, -2);// 月份减二
			long monthSecond = c.getTimeInMillis();
			c.set(year, month, date-1,23,59, 59);
			c.add(c.MONTH, -6);// 月份减六
			long monthSixth = c.getTimeInMillis();
			// The checks run from newest to oldest, so the first boundary reached decides. For
			// date=10, a time at noon on the 9th misses FILTER_0 but is after the 8th at 23:59:59,
			// giving FILTER_1; anything older than six months gives FILTER_8.
			if (tmpTime >= date1) {
				type="FILTER_1";
			}else if (tmpTime >= date3) {
				type="FILTER_2";
			}else if (tmpTime >= date7) {
				type="FILTER_3";
			}else if (tmpTime >= date21) {
				type="FILTER_4";
			}else if (tmpTime >= monthFirst) {
				type="FILTER_5";
			}else if (tmpTime >= monthSecond) {
				type="FILTER_6";
			}else if (tmpTime>=monthSixth) {
				type="FILTER_7";
			}else {
				type="FILTER_8";
			}
		}		
		return type;
	}
	
	public static void firstSortByCarFilter(int year,int month ,int date){ 
	}
	
	/**
	 * 按车过滤
	 * @param type
	 */
	public static void sortByCarFilter(int year,int month,int date,String type){	
		// Keeps every car record whose bucket number is at most the number in type; "FILTER_3"
		// keeps buckets 0–3, and "FILTER_8" keeps all. Each kept row is a clone with its source
		// index under "carUserDataPos".
		carData.clear();	
		int len=carUserData.size();
		System.out.println("car size=="+len);
		String tempType="";
		int compare=0;
		int typeInt=0;
		long tmpTime=0;
		HashMap<String,Object> map=null;
		// type must have an integer after its first "_", or split or parseInt throws before any
		// record is read.
		compare=Integer.parseInt(type.split("_")[1]);	
		for (int i = 0; i < len; i++) {
			map=clone(carUserData.get(i));
			tmpTime = (Long) map.get("time");			
			tempType=betweenTime(year, month, date,  tmpTime);
			typeInt=Integer.parseInt(tempType.split("_")[1]);		
			if(compare>=typeInt){
				map.put("carUserDataPos", i);
				carData.add(map);
			}
		}
		System.out.println("carData=="+carData.size());
	}
	
	
	
	/**
	 * 按车过滤，去掉锁定状态的
	 * @param type
	 */
	public static void sortByCarProtected(int year,int month,int date,String type){	
		// Works like sortByCarFilter but skips any record whose "protected" value is true; those
		// indices are simply missing from carData.
		carData.clear();	
		int len=carUserData.size();
		System.out.println("car size=="+len);
		String tempType="";
		int compare=0;
		int typeInt=0;
		long tmpTime=0;
		HashMap<String,Object> map=null;
		
		for (int i = 0; i < len; i++) {
			map=clone(carUserData.get(i));
			// Every record must hold a Boolean under "protected", or the unboxing throws.
			if (!(Boolean)map.get("protected")) {
				tmpTime = (Long) map.get("time");			
				tempType=betweenTime(year, month, date,  tmpTime);
				compare=Integer.parseInt(type.split("_")[1]);	
				typeInt=Integer.parseInt(tempType.split("_")[1]);	
				System.out.println("compare=="+compare+"   typeInt=="+typeInt);
				if(compare>=typeInt){
					map.put("carUserDataPos", i);
					carData.add(map);
				}
			}			
		}
		System.out.println("carData=="+carData.size());		
	}
	
	
	
	/**
	 * 初始化car文件夹里文件的车载信息
	 */
	public static void initCarData() {
		// Rebuilds carData from the car cache folders in the same way initData builds mData,
		// except that videos store a formatted duration instead of a frame size. It leaves
		// carUserData untouched and does not reset the counters.
		carBitmaps.clear();
		carData.clear();
		selectedCount = 0;
		carCompareList.clear();
		stop = false;		
		// ftpCarLocalFile is set only by the car branch of createFtpLocalFile; there is no
		// fallback here as there is in initData.
		ftpCarLocalFileArray=ftpCarLocalFile.listFiles();		
		File localFileList[] = null; 
		String filePath = "";
		String fileName = "";
		String mimeType = "";
		String folderName="";
		long size = 0;	
		FileInputStream fis = null;
		File file = null;
		int c=0;
		int locallength=0;
		for (int k = 0,len=ftpCarLocalFileArray.length; k < len; k++) {
			if (ftpCarLocalFileArray[k].isDirectory()) {					
				folderName=ftpCarLocalFileArray[k].getName();
				localFileList= ftpCarLocalFileArray[k].listFiles();
				locallength=localFileList.length;				
			} else {
				continue;
			}
			for (int i = 0; i < locallength; i++) {
				fileName = localFileList[i].getName();
				filePath = "/mnt/sdcard/iON/ftptmp/carfile/"+folderName+"/"+ fileName;
				mimeType = Utils.getMIMEType(fileName);
				if (!(mimeType.equals("image") || mimeType.equals("video"))) {
					continue;
				}
				 	

				HashMap<String, Object> map = new HashMap<String, Object>();
				System.out.println("folderName==="+folderName+"   "+"fileName===="+fileName);
				file = new File(filePath);
				map.put("isthumbnailinited", INIT_NOT_DONE);				
				map.put("isfilevalid", false);
				size = file.length();
				
				map.put("title", fileName);				
				map.put("checked", false);				
				map.put("isdeleted", true);				
				map.put("size", size);
				map.put("folderName", folderName);
				map.put("isfilesynchtolocal", FILE_SYNCH_TO_LOCAL);
				if (mimeType.equals("image")) {
					map.put("filetype", "image");
					file = new File(filePath);
					fis = null;
					try {
						fis = new FileInputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					// 只读取图片尺寸，bitmap为空
					BitmapFactory.decodeStream(fis, null, opts);
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					int imageHeight = opts.outHeight;
					int imageWidth = opts.outWidth;
				
					map.put("width", imageWidth);			
					map.put("height", imageHeight);
					image++;
				} else if (mimeType.equals("video")) {
					map.put("filetype", "video");					
					// Opens each video with MediaPlayer to read its length, stored as a string
					// such as "00:01:05", so the scan time grows with the number of videos.
					map.put("length", CopyOfION.secChangeToString(CopyOfION.videoLength(filePath)));				
					video++;	
				}
				carData.add(map);	
				carCompareList.add(String.valueOf(c++));	
			}
		}
		ftpCarLocalFileArray=null;
	}
	/**
	 * 删除car与ftp不同步的文件
	 */
	public static void deleteCarFileSynFtp(){
		// Same index rule as deleteFileSynFtp: i and len drop after each removal, so the shifted
		// neighbour is checked next.
		int len=carUserData.size();
		for (int i = 0; i < len; i++) {
			boolean flag = (Boolean) carUserData.get(i).get("isdeleted");
			if (flag) {
				String fileName=(String) carUserData.get(i).get("title");
				String folderName=(String)carUserData.get(i).get("folderName");
				carUserData.remove(i);			
				deleteCarFile(fileName,folderName);// 删除文件
				i--;
				len--;
			}
		}
	}
	
	/**删除car文件夹中未在ftp同步的文件与缩略图
	 * @param fileName
	 * @param folderName
	 */
	public static void deleteCarFile(String fileName,String folderName) {
		// The main car file is under its folder, while the thumbnail and preimage are addressed
		// flat by file name.
		File file = new File("/mnt/sdcard/iON/ftptmp/carfile/"+folderName+"/"+fileName);
		File thumbnail = new File("/mnt/sdcard/iON/ftptmp/carthumbnail/" + fileName);
		File preImage=new File("/mnt/sdcard/iON/ftptmp/carpreimage/"+fileName);
		if (file.exists()) {
			file.delete();
		}
		if (thumbnail.exists()) {
			thumbnail.delete();
		}
		if (preImage.exists()) {
			preImage.delete();
		}
	}
	
	/**
	 * Shallow copy: the new map has the same keys and the same value objects, so changing a value
	 * object (such as a Bitmap) affects both maps, while a put on one map does not affect the
	 * other.
	 */
	public static HashMap<String, Object>  clone(HashMap<String, Object> mapResource) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator iter = mapResource.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			Object value = entry.getValue();
			map.put(key, value);
		}
		return map;
	}
}
