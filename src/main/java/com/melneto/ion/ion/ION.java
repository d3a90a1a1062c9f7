/*
 * Holds the app's shared state for browsing camera media and keeps a local copy of camera files
 * under /mnt/sdcard/iON/ftptmp. Every field except softRefDV is static, so all callers share one
 * copy. There are two parallel data sets: the ion set, where userData is the master list and mData
 * the displayed list, and the car set, where carUserData is the master and carData or
 * carProtectedData is displayed. Sort and filter methods reorder or scan a master list, then
 * rebuild the displayed list from shallow clones tagged with the row's index. The scan methods
 * fill the displayed lists from the folders that createFtpLocalFile makes, while the delete
 * methods remove rows, local files, cached bitmaps and, through ConnectState, files on the
 * camera's FTP storage.
 */
package com.melneto.ion.ion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.net.ftp.FTPFile;

public class ION {

    /**
     * Constants from different groups share values (TIME_SORT, COMMON_MODEL, DECENDING_ORDER,
     * HASIMAGEDEFAULT and INITWIFI are all 0), so each one means something only when compared with
     * its own field: filterType takes the _FILTER values, sortType the _SORT values, model the
     * _MODEL values and order the _ORDER values.
     */
    public static final int ALL_FILTER = 5;
    public static final int ASCENDING_ORDER = 1;
    public static final int COMMON_MODEL = 0;
    /**
     * When order equals DECENDING_ORDER, the sort methods put larger times, larger sizes and later
     * names first. Any other value of order gives an ascending sort.
     */
    public static final int DECENDING_ORDER = 0;
    public static final int DELETE_MODEL = 2;
    public static final int DOWN_MODEL = 1;
    /**
     * isHasImage and isCarHasImage start at HASIMAGEDEFAULT. ISHASIMAGE and NOTHASIMAGE are the
     * other two states in the same group.
     */
    public static final int HASIMAGEDEFAULT = 0;
    public static final int IMAGE_FILTER = 4;
    /**
     * INITWIFI, IONWIFI, OTHERWIFI and NOWIFI are numbered 0 to 3, and STARTUSB shares the value 3
     * with NOWIFI.
     */
    public static final int INITWIFI = 0;
    public static final int IONWIFI = 1;
    public static final int ISHASIMAGE = 1;
    public static final int NAME_SORT = 1;
    public static final int NOTHASIMAGE = 2;
    public static final int NOWIFI = 3;
    public static final int OTHERWIFI = 2;
    public static final int SIZE_SORT = 2;
    public static final int STARTUSB = 3;
    public static final int TIME_SORT = 0;
    public static final int VIDEO_FILTER = 3;

    /**
     * A LinkedHashMap keeps insertion order, so iterating it returns entries in the order they
     * were put in.
     */
    public static LinkedHashMap<String, Integer> gridViewDownData = new LinkedHashMap<String, Integer>();
    public static boolean gridViewDownDataStart = false;
    public static boolean gridViewDownDataEnd = false;
    public static LinkedHashMap<String, Integer> listViewDownData = new LinkedHashMap<String, Integer>();

    /**
     * The class keeps these screen lists but never clears them; entries stay until other code
     * removes them.
     */
    public static List<IONActivity> contextList = new ArrayList<IONActivity>();
    public static List<CarProtectedActivity> protectedContextList = new ArrayList<>();
    public static List<IONGalleryActivity> preContextList = new ArrayList<IONGalleryActivity>();
    public static List<IONCarProtectedGalleryActivity> preCarProtectedContextList = new ArrayList<IONCarProtectedGalleryActivity>();
    /**
     * A single shared pool made by newScheduledThreadPool with 100 core threads. The declared type
     * exposes only the plain ExecutorService methods.
     */
    public static ExecutorService executorService = Executors
            .newScheduledThreadPool(100);

    public static boolean refreshFlag = false;

    /**
     * Master lists. Each row is a map with keys such as title, folderName, size, filetype and
     * checked. The sort methods reorder userData in place, and the filters only read it.
     */
    public static ArrayList<HashMap<String, Object>> userData = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> carUserData = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> carUserProtectedData = new ArrayList<HashMap<String, Object>>();
    /**
     * Displayed lists. When a sort or filter rebuilds them, each row is a shallow clone carrying
     * userDataPos or carUserDataPos, the index of its source row. Rows added directly by initData
     * or initCarData carry neither key.
     */
    public static ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> carData = new ArrayList<HashMap<String, Object>>();
    public static ArrayList<HashMap<String, Object>> carProtectedData = new ArrayList<HashMap<String, Object>>();
    /**
     * A soft reference to the list that mData held when this object was built. While the static
     * field still points to that list, the list stays strongly reachable, so the reference is not
     * cleared.
     */
    public SoftReference<ArrayList<HashMap<String, Object>>> softRefDV = new SoftReference<ArrayList<HashMap<String, Object>>>(
            mData);
    public static SoftReference<ArrayList<HashMap<String, Object>>> softRefCar = new SoftReference<ArrayList<HashMap<String, Object>>>(
            carData);

    /**
     * Bitmap caches keyed by the bare file name without its folder. Two files with the same name
     * in different folders therefore share one key, and the delete methods drop entries by that
     * name.
     */
    public static HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    public static HashMap<String, Bitmap> carBitmaps = new HashMap<String, Bitmap>();
    public static HashMap<String, Bitmap> carProtectedBitmaps = new HashMap<String, Bitmap>();
    public static HashMap<String, Bitmap> preImageBitmaps = new HashMap<String, Bitmap>();
    public static HashMap<String, Bitmap> preCarImageBitmaps = new HashMap<String, Bitmap>();
    public static HashMap<String, Bitmap> preCarProtectedImageBitmaps = new HashMap<String, Bitmap>();
    public static List<Bitmap> thumbnailBitmaps = new ArrayList<Bitmap>();
    public static List<Bitmap> thumbnailCarBitmaps = new ArrayList<Bitmap>();
    public static List<String> save2albums = new ArrayList<String>();

    public static HashMap<String, Integer> selectPos = new HashMap<String, Integer>();

    /**
     * File listings of the type returned by the Apache Commons Net FTP client. initION clears
     * both.
     */
    public static List<FTPFile> remoteFile = new ArrayList<FTPFile>();
    public static List<FTPFile> carFile = new ArrayList<FTPFile>();

    /**
     * Pending deletions as folder/title strings. deleteRemoteFile and deleteCarFile use them up
     * and clear the list whether or not the FTP connection opened.
     */
    public static List<String> deleteRemoteFileName = new ArrayList<String>();
    public static List<String> deleteCarFileName = new ArrayList<String>();

    /**
     * destroyION waits for a download to stop only when the matching flag equals
     * Const.SYNANDINITED_INIT.
     */
    public static int isSynandInited = Const.SYNANDINITED_DEFAULT;
    public static int isCarSynandInited = Const.SYNANDINITED_DEFAULT;
    public static Boolean isInitedSuccess = false;

    public static int model = COMMON_MODEL;
    public static int sortType = TIME_SORT;
    public static int filterType = ALL_FILTER;
    public static boolean sortClick = false;
    public static boolean filterClick = false;
    public static int order = DECENDING_ORDER;

    /**
     * These values are stored under the isthumbnailinited key. initData and initCarData start
     * every row at INIT_NOT_DONE.
     */
    public final static Integer INIT_NOT_DONE = 0;
    public final static Integer INIT_FALSE = 1;
    public final static Integer INIT_SUCCESS = 2;

    /*
     * 文件是否同步到本地
     */
    public static Boolean FILE_SYNCH_TO_LOCAL = true;
    public static Boolean FILE_NOT_SYNCH_TO_LOCAL = false;

    /*
     * ION是否通过WIFI连接过
     */
    public static Boolean isConnectionWifi = false;
    public static boolean scrollStart = false;
    public static int scrollEnd = 0;
    public static int scrollFirst = 0;
    public static boolean loadView = false;

    public static boolean protecteJump = false;


    /*
     * 程序有没有连接过iON
     */
    public static Boolean isConnectionIONCamera = false;
    public static Boolean isConnectionConfigCamera = false;
    public static boolean updateBattery = false;

    public static int isHasImage = HASIMAGEDEFAULT;
    public static int isCarHasImage = HASIMAGEDEFAULT;
    public static Boolean ftpSuccess = true;
    /**
     * initION, destroyION, initData and initCarData reset selectedCount to 0. video and image
     * count the media rows added by the scans, but only initION sets them back to 0, so repeated
     * scans add to the earlier totals.
     */
    public static int selectedCount = 0;
    public static int video = 0;
    public static int image = 0;
    public static int videoSelect = 0;
    public static int imageSelect = 0;
    public static boolean videoCopyFinished = true;

    public static ArrayList<String> waitDownloadList = new ArrayList<String>();
    public static ArrayList<String> carWaitDownloadList = new ArrayList<String>();

    /**
     * These hold the strings "0", "1", "2" and so on, one per row that initData or initCarData
     * adds. Right after a scan their sizes match mData and carData.
     */
    public static ArrayList<String> compareList = new ArrayList<String>();
    public static ArrayList<String> carCompareList = new ArrayList<String>();

    public static int handCount = 15;
    public static int carHandCount = 5;

    public static int displayStart = 0;
    public static int displayEnd = 30;

    public static File displayFile;
    public static File displayThumbnailFile;
    public static Bitmap displayBitmap = null;
    public static String displayFileName;
    public static Boolean isButtonSortSelected = false;
    public static Boolean isButtonFilterSelected = false;

    public static String TAG_DASHBOARD = "dashboard";
    public static String TAG_ION = "ion";
    public static String TAG_ALBUM = "album";
    public static String TAG_SETTING = "setting";
    public static String TAG_REMOTE = "remote";
    /**
     * destroyION sets this back to TAG_DASHBOARD.
     */
    public static String tag_activity = TAG_DASHBOARD;
    public static boolean tabStop = false;

    public static int BatteryThreadState = Const.BATTERTTHREAD_DEFAULT;
    public static Boolean isRefresh = false;
    public static Boolean isStop = false;
    public static Boolean firstIntoWifiReceiver = true;
    public static Boolean stop = false;
    public static boolean preStop = false;

    /**
     * The numeric order of the download states (0 default, 1 in progress, 2 success, 3 stopped)
     * differs from the order they are declared in.
     */
    public final static Integer DOWN_DEFAULT = 0;
    public final static Integer DOWN_STOP = 3;
    public final static Integer DOWN_SUCCESS = 2;
    public final static Integer DOWN_ING = 1;
    public static int downing = DOWN_DEFAULT;

    public final static Integer CHANGE_FALSE = 1;
    public final static Integer CHANGE_SUCCESS = 2;
    public final static Integer CHANGE_DEFAULT = 0;
    public static int wifiChange = CHANGE_DEFAULT;

    public static boolean wifiHasChange = false;
    public static String wifiChangeTo = "0";

    public static boolean deleteAction = false;
    public static boolean deleteCarAction = false;
    /**
     * Uses the FILTER_n form that sortByCarFilter and sortByCarProtected parse. FILTER_8 is the
     * widest bucket, so this default keeps every row.
     */
    public static String car_type = "FILTER_8";
    public static String adapterType="";

    public static boolean shiftModel=false;
    public static boolean carProtected=false;

    public static int version = -1;
    public static int hostFlag = 0;

    /**
     * fileListMap maps each folder name in fileList to the highest position that belongs to that
     * folder, as getFolderName reads it. For that lookup to pick the right folder, fileList must
     * be in ascending order of those bounds.
     */
    public static HashMap<String, Integer> fileListMap = new HashMap<String, Integer>();
    public static ArrayList<String> fileList = new ArrayList<String>();

    public static HashMap<String, Integer> carFileListMap = new HashMap<String, Integer>();
    public static ArrayList<String> carFileList = new ArrayList<String>();
    public static boolean wifiFlag = true;

    // 获取wifi状态
    public static int wifiState = 0;
    // 判断是否是直接跳转到ion的
    public static boolean ionJump = false;
    public static boolean appHome = false;
    public static boolean sdcard = true;

    public static String ionPath = "";

    public static boolean ion_down = false;

    // 最顶层的目录
    private static File ftpLocalDirectory;

    // 包含所有文件的目录
    private static File ftpLocalFile;
    /**
     * Scratch arrays that initData and initCarData fill and set back to null after the scan.
     */
    private static File[] ftpLocalFileArray;

    /**
     * The car File fields are assigned only in the car branch of createFtpLocalFile.
     */
    private static File ftpCarLocalFile;
    private static File[] ftpCarLocalFileArray;

    // 缩略图目录、预览图目录和加载目录
    private static File ftpLocalFileThumbnail;
    private static File ftpLocalFilePreImage;
    private static File loadingDirectory;

    private static File ftpCarLocalFileThumbnail;
    private static File ftpCarLocalFilePreImage;

    /**
     * Creates the local folders, then resets the ion-side lists, caches and view flags. order goes
     * to 0, which is DECENDING_ORDER. userData, carData and carUserData are left as they are,
     * while carBitmaps, carFile and deleteCarFileName are cleared.
     */
    public static void initION() {
        createFtpLocalFile();

        mData.clear();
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

        // 各种标志为
        selectedCount = 0;
        order = 0;
        sortType = TIME_SORT;
        model = COMMON_MODEL;
        isRefresh = false;
        isStop = false;
        stop = false;
        isButtonSortSelected = false;
        isButtonFilterSelected = false;
    }

    /**
     * Asks any running car and ion downloads to stop, waits for them, then clears the data lists
     * and view state. Each wait polls every 100 ms and gives up after 20 completed sleeps, so a
     * download that never reports FTP_DOWN_STOP delays the caller by about 2 seconds per set
     * before the clearing goes ahead anyway.
     */
    public static void destroyION() {
        int count = 0;
        if (isCarSynandInited == Const.SYNANDINITED_INIT) {
            // The stop request is raised before polling Const.ftp_car_downing, and the loop waits
            // for that value to reach FTP_DOWN_STOP.
            Const.sent_car_down = Const.DOWN_STOP;
            while (Const.ftp_car_downing != Const.FTP_DOWN_STOP && count < 20) {
                try {
                    Thread.sleep(100);
                    count++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // count is reset so the ion wait gets its own 20 tries.
        count = 0;
        if (isSynandInited == Const.SYNANDINITED_INIT) {
            Const.sent_ion_down = Const.DOWN_STOP;
            while (Const.ftp_ion_downing != Const.FTP_DOWN_STOP && count < 20) {
                try {
                    Thread.sleep(100);
                    count++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // After the wait, the ion request and state go back to their defaults even if the wait
            // timed out, so a later download starts from the default state.
            Const.sent_ion_down = Const.DOWN_DEFAULT;
            Const.ftp_ion_downing = Const.FTP_DOWN_DEFAULT;
        }

        // Only the lists are cleared here; the bitmap caches and the files on disk stay.
        mData.clear();
        userData.clear();
        carData.clear();
        carUserData.clear();
        selectedCount = 0;
        tag_activity = TAG_DASHBOARD;
        isStop = false;
        isRefresh = false;
        compareList.clear();
        carCompareList.clear();
    }

    /**
     * 创建ion的相关目录，如果没有则创建
     */
    public static void createFtpLocalFile() {

        /**
         * 创建文件夹，如果文件夹存在，则不创建
         */
        ftpLocalDirectory = new File("/mnt/sdcard/iON/ftptmp");
        // File.mkdir creates a single level, so ftptmp is made before its subfolders, and it needs
        // /mnt/sdcard/iON to exist already. A failed mkdir returns false, which is ignored here.
        if (!ftpLocalDirectory.exists()) {
            ftpLocalDirectory.mkdir();
        }

        // ftptmp/file holds one subfolder per camera folder, and initData reads it two levels
        // deep.
        ftpLocalFile = new File("/mnt/sdcard/iON/ftptmp/file");
        if (!ftpLocalFile.exists()) {
            ftpLocalFile.mkdir();
        }

        ftpLocalFileThumbnail = new File(
                "/mnt/sdcard/iON/ftptmp/thumbnail");
        if (!ftpLocalFileThumbnail.exists()) {
            ftpLocalFileThumbnail.mkdir();
        }
        ftpLocalFilePreImage = new File(
                "/mnt/sdcard/iON/ftptmp/preimage");
        if (!ftpLocalFilePreImage.exists()) {
            ftpLocalFilePreImage.mkdir();
        }

        loadingDirectory = new File("/mnt/sdcard/iON/ftptmp/loading");
        if (!loadingDirectory.exists()) {
            loadingDirectory.mkdir();
        }


        // The car folders are set up only when batteryName is exactly "iON Adventure" or contains
        // "3cg" after trimming and lower-casing. Otherwise the car File fields keep their earlier
        // values.
        if (Const.batteryName.equals("iON Adventure") || Const.batteryName.toLowerCase().trim().contains("3cg")) {
            ftpCarLocalFile = new File(
                    "/mnt/sdcard/iON/ftptmp/carfile");
            if (!ftpCarLocalFile.exists()) {
                ftpCarLocalFile.mkdir();
            }

            ftpCarLocalFileThumbnail = new File(
                    "/mnt/sdcard/iON/ftptmp/carthumbnail");
            if (!ftpCarLocalFileThumbnail.exists()) {
                ftpCarLocalFileThumbnail.mkdir();
            }
            ftpCarLocalFilePreImage = new File(
                    "/mnt/sdcard/iON/ftptmp/carpreimage");
            if (!ftpCarLocalFilePreImage.exists()) {
                ftpCarLocalFilePreImage.mkdir();
            }
        }
    }

    /**
     * 将ION本地文件下所有的内容都读到mData
     */

    public static void initData() {
        // Rebuilds mData directly from the files on disk, with one row per image or video found in
        // each subfolder of ftptmp/file. Other file types, and plain files at the top level, are
        // skipped. Rows built here have no userDataPos and no time key.
        String localFilePath;
        String fileName;
        File[] localFileList = null;

        int locallength = 0;
        String folderName = "";

        // A NullPointerException anywhere in the scan ends it early and leaves mData holding the
        // rows added so far. One example is listFiles returning null for an unreadable folder.
        try {
            mData.clear();
            bitmaps.clear();
            selectedCount = 0;
            compareList.clear();
            stop = false;
            createFtpLocalFile();
            ftpLocalFileArray = ftpLocalFile.listFiles();

            // The null case is only logged. Reading its length below then throws, and the catch at
            // the end stops the scan with mData still empty.
            if(ftpLocalFileArray==null){
                Log.e("ddd","ftpLocalFileArray==null");
            }

            int i;
            int length = ftpLocalFileArray.length;

            int compareCount = 0;
            for (i = 0; i < length; i++) {
                // Resetting this for each entry makes a plain file run the inner loop zero times,
                // instead of reusing the previous folder's list.
                locallength = 0;
                if (ftpLocalFileArray[i].isDirectory()) {
                    folderName = ftpLocalFileArray[i].getName();
                    localFileList = ftpLocalFileArray[i].listFiles();
                    locallength = localFileList.length;
                    System.out.println(folderName + "   =" + locallength);
                }
                int j;
                for (j = 0; j < locallength; j++) {
                    fileName = localFileList[j].getName();

                    // The path is rebuilt from the fixed root rather than taken from the listed
                    // File, so it has the same layout that deleteFile uses.
                    localFilePath = "/mnt/sdcard/iON/ftptmp/file/"
                            + folderName + "/" + fileName;
                    String type = Utils.getMIMEType(fileName);

                    if (type.equals("image") || type.equals("video")) {
                        HashMap<String, Object> map = new HashMap<String, Object>();

                        File file = new File(localFilePath);
                        // Every new row starts with thumbnail state INIT_NOT_DONE, isfilevalid
                        // false, checked false and isdeleted true. isfilesynchtolocal is set true
                        // because the file was found on disk.
                        map.put("isthumbnailinited", INIT_NOT_DONE);

                        map.put("isfilevalid", false);

                        // File.length returns 0 for a missing file. The value is autoboxed to
                        // Long, which sortBySize casts back.
                        long size = file.length();

                        map.put("title", fileName);
                        map.put("checked", false);
                        map.put("isdeleted", true);
                        map.put("size", size);
                        map.put("folderName", folderName);

                        map.put("isfilesynchtolocal", FILE_SYNCH_TO_LOCAL);

                        if (type.equals("image")) {
                            map.put("filetype", "image");
                            File name = new File(localFilePath);
                            FileInputStream inputStream = null;
                            try {
                                inputStream = new FileInputStream(name);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            // 只读取图片尺寸，不解码像素
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(inputStream, null, opts);
                            // decodeStream does not close the stream it reads, so it is closed
                            // here. A stream that failed to open stays null and is skipped.
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            int width = opts.outWidth;
                            int height = opts.outHeight;
                            map.put("width", width);
                            map.put("height", height);
                            image++;
                        } else if (type.equals("video")) {
                            map.put("filetype", "video");
                            video++;
                        }

                        mData.add(map);
                        // compareCount numbers only the rows that are kept, so the nth string
                        // matches the nth mData row.
                        compareList.add(compareCount++ + "");

                    }
                }
            }
            // Dropping the array lets its File objects be collected once the scan ends.
            ftpLocalFileArray = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties userData from the front and removes each row's local file and cached bitmaps. In the
     * loop header i-- and i++ cancel out, so i stays 0 while len counts down. With three rows,
     * index 0 is removed three times, each time taking the next original row.
     */
    public static void deleteFileSynFtp() {
        int i = 0;
        int len = userData.size();
        String fileName, folderName;
        for (; len > 0; i--, len--, i++) {
            fileName = (String) userData.get(i).get("title");
            folderName = (String) userData.get(i).get("folderName");
            userData.remove(i);
            deleteFile(fileName, folderName);

        }
    }

    /**
     * Deletes ftptmp/file/folderName/fileName. The bitmaps cached under fileName are dropped only
     * when that file existed.
     */
    public static void deleteFile(String fileName, String folderName) {
        File file = new File("/mnt/sdcard/iON/ftptmp/file/" + folderName + "/"
                + fileName);
        if (file.exists()) {
            file.delete();
            if (bitmaps.containsKey(fileName)) {
                bitmaps.remove(fileName);
            }

            if (preImageBitmaps.containsKey(fileName)) {
                preImageBitmaps.remove(fileName);
            }
        }

    }

    /**
     * Works on flat paths directly under carfile, carthumbnail and carpreimage, with no folder
     * part. The four car bitmap caches are cleared only if the main file existed, but the
     * thumbnail and preview files are deleted whenever they exist.
     */
    public static void deleteCarDirFile(String fileName) {
        System.out
                .println("Const.FTP_CAR_FILE_LOCAL_FILE_PATH==/mnt/sdcard/iON/ftptmp/carfile/"
                        + fileName);
        File file = new File("/mnt/sdcard/iON/ftptmp/carfile/" + fileName);
        File thumbnail = new File("/mnt/sdcard/iON/ftptmp/carthumbnail/"
                + fileName);
        File preImageFile = new File(
                "/mnt/sdcard/iON/ftptmp/carpreimage/" + fileName);
        if (file.exists()) {
            System.out
                    .println("Const.FTP_CAR_FILE_LOCAL_FILE_PATH==/mnt/sdcard/iON/ftptmp/carfile/"
                            + fileName);
            file.delete();
            if (carBitmaps.containsKey(fileName)) {
                carBitmaps.remove(fileName);
            }

            if (carProtectedBitmaps.containsKey(fileName)) {
                carProtectedBitmaps.remove(fileName);
            }

            if (preCarProtectedImageBitmaps.containsKey(fileName)) {
                preCarProtectedImageBitmaps.remove(fileName);
            }

            if (preCarImageBitmaps.containsKey(fileName)) {
                preCarImageBitmaps.remove(fileName);
            }
        }
        if (thumbnail.exists())
            thumbnail.delete();
        if (preImageFile.exists()) {
            preImageFile.delete();
        }
    }

    /**
     * Removes the first mData row whose folderName/title equals fileName, then stops; later
     * duplicates stay.
     */
    public static void deleteByFileName(String fileName) {
        for (int i = 0; i < mData.size(); i++) {
            if (fileName.equals(mData.get(i).get("folderName") + "/"
                    + mData.get(i).get("title"))) {
                mData.remove(i);
                break;
            }
        }
    }

    /**
     * For each folder/title name in deleteRemoteFileName, finds the first matching userData row
     * and removes it along with matching mData rows. It then deletes the file on the camera over
     * FTP, and finally the local copy and its cached bitmaps. Names with no matching row are
     * skipped without any FTP call. The connection is closed and the pending list is cleared even
     * when connecting failed, so those names are then dropped.
     */
    public static void deleteRemoteFile() {
        ConnectState ftpConnect = new ConnectState();
        boolean ftpFlag = ftpConnect.connectionIon();
        String fileName;
        if (ftpFlag) {
            ArrayList<Integer> deleteIndex = new ArrayList<Integer>();
            for (int i = 0; i < deleteRemoteFileName.size(); i++) {
                HashMap<String, Object> map = null;
                fileName = deleteRemoteFileName.get(i);
                System.out.println("需要删除的是===" + fileName);
                String ftpFileName;
                String folderName;

                // Both branches run the same steps; filterClick only decides which copy runs.
                if (filterClick) {
                    for (int j = 0; j < userData.size(); j++) {
                        map = userData.get(j);
                        ftpFileName = (String) map.get("title");
                        folderName = (String) map.get("folderName");
                        // A row matches only on the full folder/title string, so a file with the
                        // same name in another folder is left alone.
                        if (fileName.equals(folderName + "/" + ftpFileName)) {
                            deleteIndex.add(j); // 要删除userData中的某条数据就先包括在deleteIndex里面
                            // Removing at j does not disturb this loop, because it breaks right
                            // after handling this row.
                            userData.remove(j);
                            HashMap<String, Object> mDataMap = null;
                            String mDatafolderName;
                            String mDataftpFileName;
                            for (int k = 0; k < mData.size(); k++) {
                                mDataMap = mData.get(k);
                                mDatafolderName = (String) mDataMap
                                        .get("folderName");
                                mDataftpFileName = (String) mDataMap
                                        .get("title");
                                if (fileName.equals(mDatafolderName + "/"
                                        + mDataftpFileName)) {

                                    mData.remove(k);

                                }
                            }

                        } else {
                            // Rows that do not match skip the FTP delete and the local delete
                            // below.
                            continue;
                        }// end if

                        // The remote path is Const.FTP_FILE_PATH followed by the folder and the
                        // file name.
                        ftpConnect.deleteFile(Const.FTP_FILE_PATH + "/"
                                + folderName + "/" + ftpFileName);
                        System.out.println("dv 删除文件  ===" + Const.FTP_FILE_PATH
                                + "/" + folderName + "/" + ftpFileName);
                        deleteFile(ftpFileName, folderName);
                        // Removes any matching mData row still left after the inner scan above.
                        deleteByFileName(fileName);
                        // Stops at the first match, so each pending name deletes at most one row
                        // and one remote file.
                        break;
                    }// end for
                } else {// 不是筛选的情况
                    for (int j = 0; j < userData.size(); j++) {
                        map = userData.get(j);
                        ftpFileName = (String) map.get("title");
                        folderName = (String) map.get("folderName");
                        if (fileName.equals(folderName + "/" + ftpFileName)) {
                            deleteIndex.add(j); // 要删除userData中的某条数据就先包括在deleteIndex里面
                            userData.remove(j);
                            HashMap<String, Object> mDataMap = null;
                            String mDatafolderName;
                            String mDataftpFileName;
                            for (int k = 0; k < mData.size(); k++) {
                                mDataMap = mData.get(k);
                                mDatafolderName = (String) mDataMap
                                        .get("folderName");
                                mDataftpFileName = (String) mDataMap
                                        .get("title");
                                if (fileName.equals(mDatafolderName + "/"
                                        + mDataftpFileName)) {
                                    mData.remove(k);
                                }
                            }
                        } else {
                            continue;
                        }// end if

                        ftpConnect.deleteFile(Const.FTP_FILE_PATH + "/"
                                + folderName + "/" + ftpFileName);
                        System.out.println("dv 删除文件  ===" + Const.FTP_FILE_PATH
                                + "/" + folderName + "/" + ftpFileName);
                        deleteFile(ftpFileName, folderName);
                        deleteByFileName(fileName);
                        break;
                    }// end for
                }
            }
        } else {
            System.err.println("deleteRemoteFile时ftp没有打开");
        }
        ftpConnect.closeConnectION();
        deleteRemoteFileName.clear();
    }

    /**
     * Deletes the pending car files and returns a four-slot result: [0] whether the FTP connection
     * opened, [1] whether any matched row was skipped, [2] how many rows were skipped, [3] how
     * many were deleted. A matched row is deleted only when its protected value is true; otherwise
     * it is counted and kept. Example: three pending names, two rows with protected true and one
     * with false, give {true, true, 1, 2}. A failed connection gives {false, false, 0, 0}.
     */
    public static Object[] deleteCarFile() {
        ConnectState ftpConnect = new ConnectState();

        boolean ftpFlag = ftpConnect.connectionIon();
        String fileName;
        ArrayList<Integer> deleteIndex = new ArrayList<Integer>();
        boolean flag = false;
        int count = 0;
        int size = 0;
        Object[] value = new Object[4];
        if (ftpFlag) {
            for (int i = 0; i < deleteCarFileName.size(); i++) {
                HashMap<String, Object> map = null;
                fileName = deleteCarFileName.get(i);

                for (int j = 0; j < carUserData.size(); j++) {
                    map = carUserData.get(j);
                    String ftpFileName = (String) map.get("title");
                    String folderName = (String) map.get("folderName");
                    if (fileName.equals(folderName + "/" + ftpFileName)) {
                        // The cast unboxes the value, so a matched row without a protected key
                        // throws NullPointerException.
                        boolean isProtected = (Boolean) carUserData.get(j).get(
                                "protected");
                        if (isProtected) { // 正常应该是如果是保护文件才可以删除
                            ftpConnect.deleteFile(Const.FTP_FILE_PATH + "/"
                                    + folderName + "/" + ftpFileName);
                            carUserData.remove(j);
                            System.out.println("car 删除文件  ===" + Const.FTP_FILE_PATH
                                    + "/" + folderName + "/" + ftpFileName);
                            // This calls the two-argument overload below, which removes the local
                            // copy and its cached bitmaps; it is not a recursive call to this
                            // method.
                            deleteCarFile(ftpFileName, folderName);
                            deleteCarByFileName(fileName);
                            size++;
                        } else {
                            count++;
                            flag = true;
                        }

                        // Only the first matching row for each name is handled.
                        break;
                    } else {
                        continue;
                    }// end if
                }
            }
        } else {
            System.err.println("deleteCarFile时ftp没有打开");
        }
        ftpConnect.closeConnectION();
        // Cleared in every case, including when the connection failed.
        deleteCarFileName.clear();
        value[0] = ftpFlag;
        value[1] = flag;
        value[2] = count;
        value[3] = size;
        return value;
    }

    /**
     * Matches on title alone, ignoring the folder, and removes only the first such mData row.
     */
    public static void deleteDataByFileName(String fileName) {
        for (int i = 0; i < mData.size(); i++) {
            if (fileName.equals(mData.get(i).get("title"))) {
                mData.remove(i);
                break;
            }
        }
    }

    /**
     * Removes the given positions from both mData and userData, starting with the last index so
     * that earlier removals do not shift positions still to come. This needs the indexes in
     * ascending order and the two lists aligned row for row, as they are after filterAll or a
     * sort. The (int) cast selects remove(int index) rather than remove(Object).
     */
    public static void deleteDataByFileName(ArrayList<Integer> deleteIndex) {
        int len = deleteIndex.size();
        int i = 0;
        for (i = len - 1; i >= 0; i--) {
            mData.remove((int) deleteIndex.get(i));
            userData.remove((int) deleteIndex.get(i));
        }
    }

    /**
     * Same as the ion version, applied to carData and carUserData, with the same ordering and
     * alignment needs.
     */
    public static void deleteCarByFileName(ArrayList<Integer> deleteIndex) {
        int len = deleteIndex.size();
        int i = 0;
        for (i = len - 1; i >= 0; i--) {
            carData.remove((int) deleteIndex.get(i));
            carUserData.remove((int) deleteIndex.get(i));
        }
    }

    /**
     * Removes the first carData row whose folderName/title equals fileName.
     */
    public static void deleteCarByFileName(String fileName) {
        for (int i = 0; i < carData.size(); i++) {
            if (fileName.equals(carData.get(i).get("folderName") + "/"
                    + carData.get(i).get("title"))) {
                carData.remove(i);
                break;
            }
        }
    }

    /**
     * Sorts userData in place by its Long time key, then rebuilds mData as shallow clones tagged
     * with userDataPos. For each position i it compares every later row and swaps when they are
     * out of order, which is an O(n²) exchange sort. Example, descending with times [5, 9, 7]: at
     * i=0, 5 swaps with 9, giving [9, 5, 7]; at i=1, 5 swaps with 7, giving [9, 7, 5].
     */
    public static void sortByTime() {
        int length = userData.size();
        for (int i = 0; i < length - 1; i++) {
            // Every row needs a Long under time; a missing key throws on unboxing.
            long tmpTime1 = (Long) userData.get(i).get("time");
            for (int j = i + 1; j < userData.size(); j++) {
                long tmpTime2 = (Long) userData.get(j).get("time");
                if (order == DECENDING_ORDER) {
                    if (tmpTime1 < tmpTime2) {
                        HashMap<String, Object> tmpMap1 = userData.get(i);
                        HashMap<String, Object> tmpMap2 = userData.get(j);
                        // add followed by remove at i replaces the row at i with tmpMap2, and the
                        // same pair at j puts tmpMap1 there. Together the four calls swap the two
                        // rows without changing the list size.
                        userData.add(i, tmpMap2);
                        userData.remove(i + 1);
                        userData.add(j, tmpMap1);
                        userData.remove(j + 1);
                        // The comparison value must track the row now at i, otherwise later
                        // comparisons would use the old value.
                        tmpTime1 = (Long) tmpMap2.get("time");
                    }
                } else {
                    if (tmpTime1 > tmpTime2) {
                        HashMap<String, Object> tmpMap1 = userData.get(i);
                        HashMap<String, Object> tmpMap2 = userData.get(j);
                        userData.add(i, tmpMap2);
                        userData.remove(i + 1);
                        userData.add(j, tmpMap1);
                        userData.remove(j + 1);
                        tmpTime1 = (Long) tmpMap2.get("time");
                    }
                }
            }
        }

        // After this, mData shows the whole sorted list, so any type filter applied before is
        // dropped.
        mData.clear();
        for (int i = 0; i < length; i++) {
            // Cloning keeps the userDataPos key out of the userData rows themselves.
            HashMap<String, Object> tempData = clone(userData.get(i));
            tempData.put("userDataPos", i);
            mData.add(tempData);
        }
    }

    /**
     * The same exchange sort as sortByTime, on the title string. String.compareTo orders by UTF-16
     * code units and is case-sensitive, so in ascending order "B.mp4" comes before "a.jpg".
     */
    public static void sortByName() {
        int length = userData.size();
        for (int i = 0; i < length - 1; i++) {
            String fileName1 = (String) userData.get(i).get("title");
            for (int j = i + 1; j < length; j++) {
                String fileName2 = (String) userData.get(j).get("title");
                if (order == DECENDING_ORDER) {
                    if (fileName1.compareTo(fileName2) < 0) {
                        HashMap<String, Object> tmpMap1 = userData.get(i);
                        HashMap<String, Object> tmpMap2 = userData.get(j);
                        userData.add(i, tmpMap2);
                        userData.remove(i + 1);
                        userData.add(j, tmpMap1);
                        userData.remove(j + 1);
                        fileName1 = (String) tmpMap2.get("title");
                    }
                } else {
                    if (fileName1.compareTo(fileName2) > 0) {
                        HashMap<String, Object> tmpMap1 = userData.get(i);
                        HashMap<String, Object> tmpMap2 = userData.get(j);
                        userData.add(i, tmpMap2);
                        userData.remove(i + 1);
                        userData.add(j, tmpMap1);
                        userData.remove(j + 1);
                        fileName1 = (String) tmpMap2.get("title");
                    }
                }
            }
        }

        mData.clear();
        for (int i = 0; i < length; i++) {
            HashMap<String, Object> tempData = clone(userData.get(i));
            tempData.put("userDataPos", i);
            mData.add(tempData);
        }
    }

    /**
     * Rebuilds mData with clones of only the userData rows whose filetype is video, keeping the
     * userData order. userDataPos holds each row's index in userData, so a choice made in the
     * filtered view maps back to its source row. A row without filetype throws
     * NullPointerException.
     */
    public static void filterByVideo() {
        mData.clear();
        int size = userData.size();
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> tempData = clone(userData.get(i));
            if (userData.get(i).get("filetype").equals("video")) {
                tempData.put("userDataPos", i);
                mData.add(tempData);
            }
        }
    }

    /**
     * Shows every userData row in its current order, each one tagged with its index.
     */
    public static void filterAll() {
        int length = userData.size();
        mData.clear();
        for (int i = 0; i < length; i++) {
            HashMap<String, Object> tempData = clone(userData.get(i));
            tempData.put("userDataPos", i);
            mData.add(tempData);
        }
    }

    /**
     * Like filterByVideo, but keeps the rows whose filetype is image.
     */
    public static void filterByImage() {
        int size = userData.size();
        mData.clear();
        System.out.println("size==" + size);
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> tempData = clone(userData.get(i));
            if (userData.get(i).get("filetype").equals("image")) {
                tempData.put("userDataPos", i);
                mData.add(tempData);
            }
        }
    }

    /**
     * The same exchange sort on the Long size key, which initData stores from File.length.
     */
    public static void sortBySize() {
        int length = userData.size();
        for (int i = 0; i < length - 1; i++) {
            long tmpSize1 = (Long) userData.get(i).get("size");
            for (int j = i + 1; j < length; j++) {
                long tmpSize2 = (Long) userData.get(j).get("size");
                if (order == DECENDING_ORDER) {
                    if (tmpSize1 < tmpSize2) {
                        HashMap<String, Object> tmpMap1 = userData.get(i);
                        HashMap<String, Object> tmpMap2 = userData.get(j);
                        userData.add(i, tmpMap2);
                        userData.remove(i + 1);
                        userData.add(j, tmpMap1);
                        userData.remove(j + 1);
                        tmpSize1 = (Long) tmpMap2.get("size");
                    }
                } else {
                    if (tmpSize1 > tmpSize2) {
                        HashMap<String, Object> tmpMap1 = userData.get(i);
                        HashMap<String, Object> tmpMap2 = userData.get(j);
                        userData.add(i, tmpMap2);
                        userData.remove(i + 1);
                        userData.add(j, tmpMap1);
                        userData.remove(j + 1);
                        tmpSize1 = (Long) tmpMap2.get("size");
                    }
                }
            }
        }

        mData.clear();
        for (int i = 0; i < length; i++) {
            HashMap<String, Object> tempData = clone(userData.get(i));
            tempData.put("userDataPos", i);
            mData.add(tempData);
        }
    }

    /**
     * Finds the folder for position pos by walking fileList from index i and returning the first
     * folder whose bound in fileListMap is at least pos. Example: fileList [A, B] with bounds A→9
     * and B→19 gives A for pos 5, B for pos 12, and an empty string for pos 25. A folder missing
     * from fileListMap throws on unboxing, and the recursion can go as deep as fileList is long.
     */
    public static String getFolderName(int pos, int i) {
        String folderName;
        if (i < fileList.size()) {
            folderName = fileList.get(i);
            int folderPos = fileListMap.get(folderName);
            if (pos > folderPos) {
                folderName = getFolderName(pos, i + 1);
            }
        } else {
            folderName = "";
            System.out.println("此文件位置在iON不存在");
        }
        return folderName;
    }

    /**
     * The same lookup over carFileList and carFileListMap.
     */
    public static String getCarFolderName(int pos, int i) {
        String folderName;
        if (i < carFileList.size()) {
            folderName = carFileList.get(i);
            int folderPos = carFileListMap.get(folderName);
            if (pos > folderPos) {
                folderName = getCarFolderName(pos, i + 1);
            }
        } else {
            folderName = "";
            System.out.println("此文件位置在 car不存在");
        }
        return folderName;
    }

    /**
     * Formats a count of seconds as HH:MM:SS, padding each part below 10 with a leading zero.
     * Example: 3725 gives 1 hour, 2 minutes and 5 seconds, so "01:02:05". Hours above 99 print all
     * their digits, so 360000 gives "100:00:00".
     */
    public static String secChangeToString(int length) {
        int hour = length / 3600;
        int min = (length % 3600) / 60;
        int sec = (length % 3600) % 60;
        String hourStr = hour > 9 ? hour + "" : "0" + hour;
        String minStr = min > 9 ? min + "" : "0" + min;
        String secStr = sec > 9 ? sec + "" : "0" + sec;

        return hourStr + ":" + minStr + ":" + secStr;
    }

    /**
     * Puts tmpTime into an age bucket, FILTER_0 to FILTER_8, measured back from the given date in
     * the default time zone. Example: for the 10th, a time at noon on the 8th is before the first
     * boundary (the 8th at 23:59:59) but after the second (the 6th at 23:59:59), so it gets
     * FILTER_2.
     */
    private static String betweenTime(int year, int month, int date, long tmpTime) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based and set() is lenient, so date - 1 on the 1st rolls back to
        // the last day of the previous month. set() leaves the millisecond field at its current
        // value.
        calendar.set(year, month, date - 1, 23, 59, 59);
        long todayBegin = calendar.getTime().getTime();
        calendar.set(year, month, date, 23, 59, 59);
        long todayEnd = calendar.getTime().getTime();
        // A time strictly after yesterday at 23:59:59 and before the given day at 23:59:59 gets
        // FILTER_0.
        if (tmpTime > todayBegin && tmpTime < todayEnd) {
            return "FILTER_0";
        }
        // Each later boundary restarts from yesterday at 23:59:59 and steps back 1, 3, 7 or 21
        // days, then 1, 2 or 6 months.
        calendar.set(year, month, date - 1, 23, 59, 59);
        calendar.add(Calendar.DATE, -1);
        long end = calendar.getTimeInMillis();
        calendar.set(year, month, date - 1, 23, 59, 59);
        calendar.add(Calendar.DATE, -3);
        long end2 = calendar.getTimeInMillis();
        calendar.set(year, month, date - 1, 23, 59, 59);
        calendar.add(Calendar.DATE, -7);
        long end3 = calendar.getTimeInMillis();
        calendar.set(year, month, date - 1, 23, 59, 59);
        calendar.add(Calendar.DATE, -21);
        long end4 = calendar.getTimeInMillis();
        calendar.set(year, month, date - 1, 23, 59, 59);
        calendar.add(Calendar.MONTH, -1);
        long end5 = calendar.getTimeInMillis();
        calendar.set(year, month, date - 1, 23, 59, 59);
        calendar.add(Calendar.MONTH, -2);
        long end6 = calendar.getTimeInMillis();
        calendar.set(year, month, date - 1, 23, 59, 59);
        calendar.add(Calendar.MONTH, -6);
        long end7 = calendar.getTimeInMillis();
        String filterType;
        // The checks run from nearest to farthest, so a time gets the smallest bucket whose
        // boundary it reaches. Every branch also needs tmpTime before todayEnd, so future times
        // fall through to FILTER_8.
        if (tmpTime >= end && tmpTime < todayEnd) {
            filterType = "FILTER_1";
        } else if (tmpTime >= end2 && tmpTime < todayEnd) {
            filterType = "FILTER_2";
        } else if (tmpTime >= end3 && tmpTime < todayEnd) {
            filterType = "FILTER_3";
        } else if (tmpTime >= end4 && tmpTime < todayEnd) {
            filterType = "FILTER_4";
        } else if (tmpTime >= end5 && tmpTime < todayEnd) {
            filterType = "FILTER_5";
        } else if (tmpTime >= end6 && tmpTime < todayEnd) {
            filterType = "FILTER_6";
        } else if (tmpTime >= end7 && tmpTime < todayEnd) {
            filterType = "FILTER_7";
        } else {
            filterType = "FILTER_8";
        }
        return filterType;
    }

    public static void firstSortByCarFilter(int year, int month, int date) {
    }

    /**
     * Rebuilds carData from clones of the carUserData rows whose betweenTime bucket is at or below
     * the number in type. Example: FILTER_2 keeps rows in FILTER_0, FILTER_1 and FILTER_2, and
     * FILTER_8 keeps every row. type must contain an underscore followed by an integer, or parsing
     * throws.
     */
    public static void sortByCarFilter(int year, int month, int date, String type) {
        carData.clear();
        int size = carUserData.size();
        System.out.println("car size==" + size);
        int campare = Integer.parseInt(type.split("_")[1]);
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> map = clone(carUserData.get(i));
            long tmpTime = (Long) map.get("time");
            String tempType = betweenTime(year, month, date, tmpTime);
            int typeInt = Integer.parseInt(tempType.split("_")[1]);
            if (campare >= typeInt) {
                // carUserDataPos is the row's index in carUserData.
                map.put("carUserDataPos", i);
                carData.add(map);
            }
        }
        System.out.println("carData==" + carData.size());
    }

    /**
     * Copies into carUserProtectedData the carUserData rows whose protected value is false. It
     * adds the same map objects rather than clones, so a change to a row through one list shows in
     * the other. A row without protected throws on unboxing.
     */
    public static void initCarProtected() {
        carUserProtectedData.clear();
        int size = carUserData.size();
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> map = carUserData.get(i);
            if (!(Boolean) map.get("protected")) {
                carUserProtectedData.add(map);
            }
        }
    }

    /**
     * Like sortByCarFilter, but reads carUserProtectedData and fills carProtectedData, keeping
     * only rows whose protected value is false. Here carUserDataPos is the index in
     * carUserProtectedData, not in carUserData.
     */
    public static void sortByCarProtected(int year, int month, int date,
                                          String type) {
        carProtectedData.clear();
        int size = carUserProtectedData.size();
        System.out.println("car size==" + size);
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> map = clone(carUserProtectedData.get(i));
            if (!(Boolean) map.get("protected")) {
                long tmpTime = (Long) map.get("time");
                String tempType = betweenTime(year, month, date, tmpTime);
                int campare = Integer.parseInt(type.split("_")[1]);
                int typeInt = Integer.parseInt(tempType.split("_")[1]);
                System.out.println("compare==" + campare + "   typeInt=="
                        + typeInt);

                if (campare >= typeInt) {
                    map.put("carUserDataPos", i);
                    carProtectedData.add(map);
                }
            }
        }

        System.out.println("carProtectedData==" + carProtectedData.size());
    }

    /**
     * Rebuilds carData from ftptmp/carfile the same way initData does for the ion set, except that
     * it reads image bounds for videos too and has no NullPointerException catch. It needs
     * ftpCarLocalFile to have been set by a createFtpLocalFile call that took the car branch;
     * otherwise listFiles is called on null and throws.
     */
    public static void initCarData() {
        carBitmaps.clear();
        carData.clear();
        carProtectedData.clear();
        selectedCount = 0;
        carCompareList.clear();
        stop = false;
        createFtpLocalFile();

        ftpCarLocalFileArray = ftpCarLocalFile.listFiles();

        int i;
        int length = ftpCarLocalFileArray.length;
        String folderName = "";
        int compareCount = 0;
        int locallength = 0;
        File[] localFileList = null;
        for (i = 0; i < length; i++) {
            locallength = 0;
            if (ftpCarLocalFileArray[i].isDirectory()) {
                folderName = ftpCarLocalFileArray[i].getName();
                localFileList = ftpCarLocalFileArray[i].listFiles();
                locallength = localFileList.length;
            }
            int j;
            for (j = 0; j < locallength; j++) {
                String fileName = localFileList[j].getName();

                String localFilePath = "/mnt/sdcard/iON/ftptmp/carfile/" + folderName
                        + "/" + fileName;
                String type = Utils.getMIMEType(fileName);
                if (type.equals("image") || type.equals("video")) {
                    System.out.println("folderName===" + folderName
                            + "   fileName====" + fileName);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    File file = new File(localFilePath);
                    map.put("isthumbnailinited", INIT_NOT_DONE);
                    map.put("isfilevalid", false);
                    long size = file.length();
                    map.put("title", fileName);
                    map.put("checked", false);
                    map.put("isdeleted", true);
                    map.put("size", size);
                    map.put("folderName", folderName);
                    map.put("isfilesynchtolocal", FILE_SYNCH_TO_LOCAL);

                    if (type.equals("image")) {
                        map.put("filetype", "image");
                        image++;
                    } else if (type.equals("video")) {
                        map.put("filetype", "video");
                        video++;
                    }
                    File name = new File(localFilePath);

                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(name);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // 只读取尺寸，不解码像素
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(inputStream, null, opts);
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    int width = opts.outWidth;
                    int height = opts.outHeight;

                    map.put("width", width);
                    map.put("height", height);

                    carData.add(map);
                    // As in initData, compareCount numbers only the kept rows, so carCompareList
                    // lines up with carData.
                    carCompareList.add(compareCount++ + "");
                }
            }
        }
        ftpCarLocalFileArray = null;
    }

    /**
     * Empties carUserData from the front, the same way deleteFileSynFtp does. i stays 0 because
     * i-- and i++ cancel, and each row's local car file and cached bitmaps are removed.
     */
    public static void deleteCarFileSynFtp() {
        int i = 0;
        int len = carUserData.size();
        String fileName, folderName;
        for (; len > 0; i--, len--, i++) {
            fileName = (String) carUserData.get(i).get("title");
            folderName = (String) carUserData.get(i).get("folderName");
            carUserData.remove(i);
            deleteCarFile(fileName, folderName);

        }
    }

    /**
     * Deletes ftptmp/carfile/folderName/fileName. Only carBitmaps and preCarImageBitmaps are
     * cleared, and only when the file existed.
     */
    public static void deleteCarFile(String fileName, String folderName) {
        File file = new File("/mnt/sdcard/iON/ftptmp/carfile/" + folderName
                + "/" + fileName);
        if (file.exists()) {
            file.delete();
            if (carBitmaps.containsKey(fileName)) {
                carBitmaps.remove(fileName);
            }

            if (preCarImageBitmaps.containsKey(fileName)) {
                preCarImageBitmaps.remove(fileName);
            }
        }
    }

    /**
     * Makes a shallow copy: the new map holds the same value objects. A key added to the copy,
     * such as userDataPos, leaves the source row unchanged, while a value object changed in place
     * is seen through both maps.
     */
    public static HashMap<String, Object> clone(
            HashMap<String, Object> mapResource) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<Map.Entry<String, Object>> iter = mapResource.entrySet()
                .iterator();
        Map.Entry<String, Object> entry;
        while (iter.hasNext()) {
            entry = iter.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            map.put(key, value);
        }
        return map;
    }
}
