/*
 * Manages one FTP session to a camera-side server and turns its folder tree into shared in-memory
 * media lists. connectionIon must run first: it builds the client, opens and logs in through
 * openConnect, and creates the carList that listCarFiles appends to. The listing methods read a
 * root folder whose subfolders hold media, add one map per image or video to ION.userData or
 * ION.carUserData, and create matching local folders. When a list already has entries, a refresh
 * keeps measured width, height and length for files seen before. Other methods count files, delete
 * files, upload and size-check a bundled raw resource, and close the session.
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

/**
 * FTP连接状态
 */
public class ConnectState {
    // 作为实例变量定义
    private FTPClient ftpClient;
    /**
     * Wrapper that supplies ftpClient; closeConnectION uses a non-null value here as its sign that
     * a session is open and sets it back to null after closing.
     */
    private FTP ftp;
    private ArrayList<FTPFile> list;
    /**
     * Static and shared by every instance; openConnect connects to this host, and the value can be
     * overridden through the ion.camera.host system property before the class loads.
     */
    public static String hostName = System.getProperty("ion.camera.host", "192.168.1.2");
    public static String userName = "root";
    public static String password = "FTP_PASSWORD";

    public FTPClient getFtpClient() {
        return ftpClient;
    }

    public void setFtpClient(FTPClient ftpClient) {
        this.ftpClient = ftpClient;
    }


    /**
     * Returns true only when connect and login both succeed; every FTPFile method below needs this
     * to have run first, since it sets ftpClient and carList.
     */
    public boolean connectionIon() {
        boolean isConnected = false;
        try {
            Log.e("hostName", hostName);
            Log.e("userName", userName);
            ftp = new FTP(hostName, userName, password);
            ftpClient = ftp.getFtpClient();
            // The 5000 ms timeout is set before openConnect so that an unreachable host fails
            // within about five seconds instead of blocking.
            ftpClient.setConnectTimeout(5000);
            openConnect();// 打开FTP服务
            // The lists are created only after a successful login, so after a failed attempt
            // carList keeps whatever value it had before.
            list = new ArrayList<FTPFile>();
            carList = new ArrayList<FTPFile>();
            isConnected = true;
        } catch (Exception e) {
            System.out.println("ConnectStatc ftp\u5c1d\u8bd5\u6253\u5f00\u5f02\u5e38===");
            e.printStackTrace();
            isConnected = false;
            try {
                // Only a socket that actually connected is closed, since failure can happen before
                // connect, between connect and login, or after login.
                if (ftpClient != null && ftpClient.isConnected()) {
                    ftpClient.disconnect();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return isConnected;
    }

    /**
     * Returns true when there was nothing to close or closing worked; it returns false only when a
     * second closing attempt throws an IOException.
     */
    public boolean closeConnectION() {
        boolean isClosed = true;
        try {
            if (null != ftp) {
                closeConnect();
                ftp = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // One retry of closeConnect; ftp is cleared only when a close attempt returns
            // normally.
            try {
                if (null != ftp) {
                    closeConnect();
                    ftp = null;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                isClosed = false;
            }

        }
        return isClosed;
    }

    /**
     * 
     * @return 要访问的目录下所有文件个数
     */
    public int listCarFileSize(String remotePath) throws IOException {
        // Counts the entries one level inside each subfolder of remotePath; plain files at the
        // root are ignored. Example: a root with folder A holding 3 entries, folder B holding none
        // and one loose file gives 3.
        int listCarFileNum = 0;
        String ss;

        // An empty root listing makes the method try the fixed dcim path, and only a non-empty
        // result switches both remotePath and the shared Const.FTP_CAR_FILE_PATH, so later callers
        // use that path.
        FTPFile[] files = ftpClient.listFiles(remotePath);
        if (files.length == 0) {
            files = ftpClient.listFiles("/tmp/ftp/SDdisk/dcim");
            if (files.length > 0) {
                Const.FTP_CAR_FILE_PATH = "/tmp/ftp/SDdisk/dcim";
                remotePath = Const.FTP_CAR_FILE_PATH;
            }
        }
        // Not recursive: each subfolder is listed once and its entry count added, whether those
        // entries are files or folders.
        for (FTPFile f : files) {
            if (f.isDirectory()) {
                ss = f.getName();
                FTPFile[] files1 = ftpClient.listFiles(remotePath + "/" + ss);
                if (files1.length != 0) {
                    listCarFileNum += files1.length;
                }
            }
        }
        return listCarFileNum;
    }

    /**
     * 
     * @return 要访问的目录下所有文件个数
     */
    public int listFileSize(String remotePath) throws IOException {
        // Same counting as listCarFileSize, except a successful fallback updates
        // Const.FTP_FILE_PATH instead of the car path.
        int listFileNum = 0;
        String ss;

        FTPFile[] files = ftpClient.listFiles(remotePath);
        if (files.length == 0) {
            files = ftpClient.listFiles("/tmp/ftp/SDdisk/dcim");
            if (files.length > 0) {
                Const.FTP_FILE_PATH = "/tmp/ftp/SDdisk/dcim";
                remotePath = Const.FTP_FILE_PATH;
            }
        }
        for (FTPFile f : files) {
            if (f.isDirectory()) {
                ss = f.getName();
                FTPFile[] files1 = ftpClient.listFiles(remotePath + "/" + ss);
                if (files1.length != 0) {
                    listFileNum += files1.length;
                }
            }
        }
        return listFileNum;
    }

    /**
     * Lists one path under the SDdisk folder and returns true only when that listing is non-empty
     * and its first entry is at least 2800 bytes.
     */
    public boolean synWifiFW(String path) {

        boolean result = false;

        FTPFile[] files = null;
        try {
            // An IOException leaves files null, so the method returns false rather than throwing.
            files = ftpClient.listFiles("/tmp/ftp/SDdisk/" + path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (files != null && 0 < files.length) {
            long size = files[0].getSize();
            if (size >= 2800) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 
     * @param remotePath
     *            要获取文件的根目录
     * 
     *                     该根目录下只有文件夹(可保证直接在根目录下用listfiles()方法)
     *                     文件夹下的照片和视频信息存放在ION.userData中
     * @throws IOException
     */
    public void listFiles(String remotePath) throws IOException {
        // Called repeatedly to refresh: the first branch builds ION.userData from scratch, the
        // second rebuilds it while carrying over values measured for files already known.
        String ss;
        // An empty list counts as a first load; a list that already has entries takes the merge
        // branch below.
        if (ION.userData == null || ION.userData.size() <= 0) {
            ION.userData.clear(); // 清空用户数据
            FTPFile[] files = ftpClient.listFiles(remotePath);
            // Unlike the count methods, the fallback here switches remotePath whether or not the
            // dcim listing finds anything, and it does not change Const.
            if (null == files || files.length == 0) {
                files = ftpClient.listFiles("/tmp/ftp/SDdisk/dcim");

                remotePath = "/tmp/ftp/SDdisk/dcim";
            }

            for (FTPFile f : files) {
                if (f.isDirectory()) {
                    ss = f.getName(); // 文件夹名称
                    FTPFile[] files1 = ftpClient
                            .listFiles(remotePath + "/" + ss);
                    if (files1.length != 0) {
                        for (FTPFile f1 : files1) {
                            String subTitle = f1.getName();
                            String subType = Utils.getMIMEType(subTitle);
                            // Utils.getMIMEType decides which files count; only names it maps to
                            // "image" or "video" become entries, and all other files are skipped.
                            if (subType.equals("image")
                                    || subType.equals("video")) {
                                Calendar subTimestamp = f1.getTimestamp();
                                Date subTimestampDate = subTimestamp.getTime();
                                // Milliseconds since the epoch from the server's listing
                                // timestamp; this becomes the entry's time field.
                                long subCreateTime = subTimestampDate.getTime();// 获取文件创建时间，long
                                System.out.println(subTitle
                                        + "\u521b\u5efa\u65f6\u95f4:"
                                        + new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss").format(
                                                new Date(subCreateTime))
                                                .toString() + subCreateTime);

                                final long ftpFilesize = f1.getSize();
                                /**
                                 * 照片和视频信息
                                 */
                                HashMap<String, Object> tempMap = null;
                                // This test repeats the outer one, so tempMap is always filled
                                // before it is added to ION.userData.
                                if (subType.equals("image")
                                        || subType.equals("video")) {
                                    tempMap = new HashMap<String, Object>();
                                    final HashMap<String, Object> map = tempMap;

                                    map.put("title", subTitle);
                                    map.put("checked", false);
                                    map.put("isdeleted", false);
                                    map.put("ispreimageinited", false);
                                    map.put("isthumbnailinited",
                                            ION.INIT_NOT_DONE);
                                    map.put("isfilevalid", false);
                                    map.put("isfilesynchtolocal",
                                            ION.FILE_NOT_SYNCH_TO_LOCAL);
                                    map.put("time", subCreateTime);
                                    map.put("size", ftpFilesize);
                                    map.put("folderName", ss);
                                    // Width, height and length start at 0 and are filled in by
                                    // other code; the merge branch copies them forward so they
                                    // need not be measured again.
                                    map.put("width", 0);
                                    map.put("height", 0);
                                    map.put("length", 0);

                                    if (subType.equals("image")) {
                                        map.put("filetype", "image");
                                    } else if (subType.equals("video")) {
                                        map.put("filetype", "video");
                                    }

                                }
                                // Entries are appended in server listing order, folder by folder,
                                // so list position follows the server's order, not the timestamps.
                                ION.userData.add(tempMap);
                            }

                        }
                        // 确保本地根文件夹存在，创建失败时重试
                        File ftpIONLocalFile = new File(
                                "/mnt/sdcard/iON/ftptmp/file");
                        // A plain file at the target path is deleted so that mkdir can succeed.
                        // The loop exits once the path is a directory or cannot be created.
                        if (!ftpIONLocalFile.isDirectory()) {
                            if (ftpIONLocalFile.exists()) {
                                ftpIONLocalFile.delete();
                            }
                            while (!ftpIONLocalFile.mkdirs()) {
                                ftpIONLocalFile = new File(
                                        "/mnt/sdcard/iON/ftptmp/file");
                                if (ftpIONLocalFile.isDirectory()) {
                                    break;
                                }
                                if (ftpIONLocalFile.exists()) {
                                    ftpIONLocalFile.delete();
                                } else {
                                    break;
                                }
                            }
                        }
                        // 确保本地子文件夹存在，创建失败时重试
                        File ftpIONLocalFile1 = new File(
                                "/mnt/sdcard/iON/ftptmp/file/" + ss);
                        // Same create-and-retry pattern for the per-folder directory, so that a
                        // stray plain file with the folder's name does not block it.
                        if (!ftpIONLocalFile1.isDirectory()) {
                            if (ftpIONLocalFile1.exists()) {
                                ftpIONLocalFile1.delete();
                            }
                            while (!ftpIONLocalFile1.mkdirs()) {
                                ftpIONLocalFile1 = new File(
                                        "/mnt/sdcard/iON/ftptmp/file/" + ss);
                                if (ftpIONLocalFile1.isDirectory()) {
                                    break;
                                }
                                if (ftpIONLocalFile1.exists()) {
                                    ftpIONLocalFile1.delete();
                                } else {
                                    break;
                                }
                                System.out.println("  ");
                            }
                        }
                    }
                }
            }

        } else {

            // Each old entry is copied through ION.clone before the shared list is cleared, so the
            // measured values are still available for the match below.
            ArrayList<HashMap<String, Object>> userDataTemp = new ArrayList<HashMap<String, Object>>();
            int userDataCount = ION.userData.size();
            for (int i = 0; i < userDataCount; i++) {
                HashMap<String, Object> map1 = ION.clone(ION.userData.get(i));
                userDataTemp.add(map1);
            }
            ION.userData.clear(); // 清空用户数据

            FTPFile[] files = ftpClient.listFiles(remotePath);
            if (null == files || files.length == 0) {
                files = ftpClient.listFiles("/tmp/ftp/SDdisk/dcim");

                remotePath = "/tmp/ftp/SDdisk/dcim";
            }

            for (FTPFile f : files) {
                if (f.isDirectory()) {
                    ss = f.getName(); // 文件夹名称

                    FTPFile[] files1 = ftpClient
                            .listFiles(remotePath + "/" + ss);
                    if (files1.length != 0) {
                        for (FTPFile f1 : files1) {
                            String subTitle = f1.getName();
                            String subType = Utils.getMIMEType(subTitle);
                            if (subType.equals("image")
                                    || subType.equals("video")) {
                                Calendar subTimestamp = f1.getTimestamp();
                                Date subTimestampDate = subTimestamp.getTime();
                                long subCreateTime = subTimestampDate.getTime();// 获取文件创建时间，long
                                System.out.println(subTitle
                                        + "\u521b\u5efa\u65f6\u95f4:"
                                        + new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss").format(
                                                new Date(subCreateTime))
                                                .toString() + subCreateTime);

                                final long ftpFilesize = f1.getSize();
                                /**
                                 * 照片和视频信息
                                 */
                                HashMap<String, Object> tempMap = null;
                                if (subType.equals("image")
                                        || subType.equals("video")) {
                                    tempMap = new HashMap<String, Object>();
                                    final HashMap<String, Object> map = tempMap;

                                    map.put("title", subTitle);
                                    map.put("checked", false);
                                    map.put("isdeleted", false);
                                    map.put("ispreimageinited", false);
                                    map.put("isthumbnailinited",
                                            ION.INIT_NOT_DONE);
                                    map.put("isfilevalid", false);
                                    map.put("isfilesynchtolocal",
                                            ION.FILE_NOT_SYNCH_TO_LOCAL);
                                    map.put("time", subCreateTime);
                                    map.put("size", ftpFilesize);
                                    map.put("width", 0);
                                    map.put("height", 0);
                                    map.put("length", 0);
                                    map.put("folderName", ss);
                                    // Every entry starts as new; a match with an old entry by
                                    // folder and title turns this to false.
                                    map.put("new", true);

                                    if (subType.equals("image")) {
                                        map.put("filetype", "image");
                                    } else if (subType.equals("video")) {
                                        map.put("filetype", "video");
                                    }

                                }
                                // Linear search by folder name and title. Example: old entries
                                // {A/1.jpg, A/2.mp4} and listed file A/2.mp4 match at index 1,
                                // which copies width, height and length.
                                int tempDataCount = userDataTemp.size();
                                for (int i = 0; i < tempDataCount; i++) {
                                    HashMap<String, Object> temp = userDataTemp
                                            .get(i);

                                    String tempFolderName = (String) temp
                                            .get("folderName");
                                    String tempTitle = (String) temp
                                            .get("title");

                                    if (tempFolderName.equals(ss)
                                            && tempTitle.equals(subTitle)) {
                                        tempMap.put("width", temp.get("width"));
                                        tempMap.put("height", temp.get("height"));
                                        if (subType.equals("video")) {
                                            tempMap.put("length", temp.get("length"));
                                        }
                                        // Removing the matched entry shrinks later searches and
                                        // stops two listed files from claiming the same old entry;
                                        // the break right after keeps the loop index valid.
                                        userDataTemp.remove(i);
                                        tempMap.put("new", false);
                                        break;
                                    }
                                }
                                ION.userData.add(tempMap);
                            }

                        }

                        // Here only the last folder level is created with mkdir, so this relies on
                        // the parent folder already existing.
                        File ftpIONLocalFile = new File(
                                "/mnt/sdcard/iON/ftptmp/file/" + ss);// 创建文件夹
                        if (!ftpIONLocalFile.exists()) {
                            ftpIONLocalFile.mkdir(); // 若存在则不创建本地文件夹
                        }
                    }

                }

            }
        }

    }

    /**
     * Shared result of listCarFiles, created by connectionIon; listCarFiles only appends to it, so
     * it grows across calls on the same connection.
     */
    private ArrayList<FTPFile> carList;

    /**
     * 
     * @param remotePath
     *            要获取文件的根目录
     * @return 各文件夹下的所有文件列表
     * 
     *                     该根目录下只有文件夹(可保证直接在根目录下用listfiles()方法)
     *                     文件夹下的照片和视频信息存放在ION.carUserData中
     * @throws IOException
     */

    public List<FTPFile> listCarFiles(String remotePath) throws IOException {
        // Same two-branch build and merge as listFiles, writing ION.carUserData, plus a protected
        // flag per entry and a folder index in ION.carFileList and ION.carFileListMap.
        String ss;
        int carTempDataCount;
        if (ION.carUserData == null || ION.carUserData.size() <= 0) {
            ION.carUserData.clear(); // 清空用户数据
            FTPFile[] filess = ftpClient.listFiles(remotePath);
            if (null == filess || filess.length == 0) {
                filess = ftpClient.listFiles("/tmp/ftp/SDdisk/dcim");

                remotePath = "/tmp/ftp/SDdisk/dcim";
            }

            for (FTPFile f : filess) {
                if (f.isDirectory()) {
                    ss = f.getName(); // 文件夹名称

                    FTPFile[] files1 = ftpClient
                            .listFiles(remotePath + "/" + ss);
                    // Entries are marked protected unless their folder is named 100EMERG, compared
                    // without regard to case.
                    boolean isProtected = true;
                    if (ss.toUpperCase().equals("100EMERG")) {
                        isProtected = false;
                    }
                    if (files1.length != 0) {
                        for (FTPFile f1 : files1) {
                            String subTitle = f1.getName();
                            String subType = Utils.getMIMEType(subTitle);
                            if (subType.equals("image")
                                    || subType.equals("video")) {
                                Calendar subTimestamp = f1.getTimestamp();
                                Date subTimestampDate = subTimestamp.getTime();
                                long subCreateTime = subTimestampDate.getTime();// 获取文件创建时间，long
                                System.out.println(subTitle
                                        + "\u521b\u5efa\u65f6\u95f4:"
                                        + new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss").format(
                                                new Date(subCreateTime))
                                                .toString() + subCreateTime);

                                f1.getSize();
                                /**
                                 * 照片和视频信息
                                 */
                                HashMap<String, Object> tempMap = null;
                                if (subType.equals("image")
                                        || subType.equals("video")) {
                                    tempMap = new HashMap<String, Object>();
                                    final HashMap<String, Object> map = tempMap;

                                    map.put("title", subTitle);
                                    map.put("checked", false);
                                    map.put("isdeleted", false);
                                    map.put("ispreimageinited", false);
                                    map.put("isthumbnailinited",
                                            ION.INIT_NOT_DONE);
                                    map.put("isfilevalid", false);
                                    map.put("isfilesynchtolocal",
                                            ION.FILE_NOT_SYNCH_TO_LOCAL);
                                    map.put("time", subCreateTime);
                                    map.put("size", f1.getSize());
                                    map.put("width", 0);
                                    map.put("height", 0);
                                    map.put("length", 0);
                                    map.put("folderName", ss);

                                    map.put("protected", isProtected);

                                    if (subType.equals("image")) {
                                        map.put("filetype", "image");
                                    } else if (subType.equals("video")) {
                                        map.put("filetype", "video");
                                    }

                                }
                                ION.carUserData.add(tempMap);
                            }

                        }

                        File ftpIONLocalFile = new File(
                                "/mnt/sdcard/iON/ftptmp/carfile/" + ss);// 创建文件夹
                        if (!ftpIONLocalFile.exists()) {
                            ftpIONLocalFile.mkdir(); // 若存在则不创建本地文件夹
                        }

                        // A folder name is appended on each call whenever its listing is
                        // non-empty; nothing here checks for names already in the list.
                        ION.carFileList.add(ss);

                        // carList receives every listed entry, including files that are neither
                        // image nor video, so its indices can differ from carUserData.
                        for (FTPFile file : files1) {
                            carList.add(file);
                        }

                        // Maps the folder to the carList index of its last entry, counted across
                        // all folders. Example: folder A with 3 entries stores 2, then folder B
                        // with 4 entries stores 6.
                        ION.carFileListMap.put(ss,
                                (carList.size() > 0) ? (carList.size() - 1) : 0);
                    }
                }
            }

        } else {
            // Merge branch: old car entries are copied and matched by folder and title, as in
            // listFiles.
            ArrayList<HashMap<String, Object>> userDataTemp = new ArrayList<HashMap<String, Object>>();
            int userDataCount = ION.carUserData.size();
            for (int i = 0; i < userDataCount; i++) {
                HashMap<String, Object> map1 = ION.clone(ION.carUserData.get(i));
                userDataTemp.add(map1);
            }
            ION.carUserData.clear(); // 清空用户数据

            FTPFile[] filess = ftpClient.listFiles(remotePath);
            if (null == filess || filess.length == 0) {
                filess = ftpClient.listFiles("/tmp/ftp/SDdisk/dcim");

                remotePath = "/tmp/ftp/SDdisk/dcim";
            }

            for (FTPFile f : filess) {
                if (f.isDirectory()) {
                    ss = f.getName(); // 文件夹名称

                    FTPFile[] files1 = ftpClient
                            .listFiles(remotePath + "/" + ss);
                    boolean isProtected = true;
                    if (ss.toUpperCase().equals("100EMERG")) {
                        isProtected = false;
                    }
                    if (files1.length != 0) {
                        for (FTPFile f1 : files1) {
                            String subTitle = f1.getName();
                            String subType = Utils.getMIMEType(subTitle);
                            if (subType.equals("image")
                                    || subType.equals("video")) {
                                Calendar subTimestamp = f1.getTimestamp();
                                Date subTimestampDate = subTimestamp.getTime();
                                long subCreateTime = subTimestampDate.getTime();// 获取文件创建时间，long
                                System.out.println(subTitle
                                        + "\u521b\u5efa\u65f6\u95f4:"
                                        + new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss").format(
                                                new Date(subCreateTime))
                                                .toString() + subCreateTime);

                                f1.getSize();
                                /**
                                 * 照片和视频信息
                                 */
                                HashMap<String, Object> tempMap = null;
                                if (subType.equals("image")
                                        || subType.equals("video")) {
                                    tempMap = new HashMap<String, Object>();
                                    final HashMap<String, Object> map = tempMap;

                                    map.put("title", subTitle);
                                    map.put("checked", false);
                                    map.put("isdeleted", false);
                                    map.put("ispreimageinited", false);
                                    map.put("isthumbnailinited",
                                            ION.INIT_NOT_DONE);
                                    map.put("isfilevalid", false);
                                    map.put("isfilesynchtolocal",
                                            ION.FILE_NOT_SYNCH_TO_LOCAL);
                                    map.put("time", subCreateTime);
                                    map.put("size", f1.getSize());
                                    map.put("width", 0);
                                    map.put("height", 0);
                                    map.put("length", 0);
                                    map.put("folderName", ss);

                                    map.put("protected", isProtected);

                                    if (subType.equals("image")) {
                                        map.put("filetype", "image");
                                    } else if (subType.equals("video")) {
                                        map.put("filetype", "video");
                                    }

                                }

                                // Set after the map is built here; a match below turns it to
                                // false.
                                tempMap.put("new", true);
                                carTempDataCount = userDataTemp.size();
                                for (int i = 0; i < carTempDataCount; i++) {
                                    HashMap<String, Object> temp = userDataTemp
                                            .get(i);

                                    String tempFolderName = (String) temp
                                            .get("folderName");
                                    String tempTitle = (String) temp
                                            .get("title");

                                    // A match copies width and height, and length only for videos,
                                    // so a listed image keeps the length of 0 it was given above.
                                    if (tempFolderName.equals(ss)
                                            && tempTitle.equals(subTitle)) {
                                        tempMap.put("width", temp.get("width"));
                                        tempMap.put("height", temp.get("height"));
                                        if (subType.equals("video")) {
                                            tempMap.put("length", temp.get("length"));
                                        }

                                        userDataTemp.remove(i);
                                        tempMap.put("new", false);
                                        break;
                                    }
                                }
                                ION.carUserData.add(tempMap);
                            }

                        }

                        File ftpIONLocalFile = new File(
                                "/mnt/sdcard/iON/ftptmp/carfile/" + ss);// 创建文件夹
                        if (!ftpIONLocalFile.exists()) {
                            ftpIONLocalFile.mkdir(); // 若存在则不创建本地文件夹
                        }

                        ION.carFileList.add(ss);

                        for (FTPFile file : files1) {
                            carList.add(file);
                        }

                        ION.carFileListMap.put(ss,
                                (carList.size() > 0) ? (carList.size() - 1) : 0);
                    }

                }

            }
        }

        // Returns the shared carList itself, not a copy, so changes by the caller are seen by
        // later calls.
        return carList;
    }

    /**
     * 打开FTP服务
     * 
     * @throws IOException
     */
    public void openConnect() throws IOException {
        // The control encoding is set before connect so that it applies to the commands sent after
        // connecting, including the listings.
        ftpClient.setControlEncoding("UTF-8"); // 中文支持
        try {

            ftpClient.connect(hostName);

            int reply = ftpClient.getReplyCode();
            // Checks the greeting reply; a non-2xx code disconnects first and then throws, so
            // callers never get a half-open socket.
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                throw new IOException("connect fail: " + reply);
            } else {
                ftpClient.login(userName, password);
                // The login result is read from the reply code, not from the return value of
                // login.
                reply = ftpClient.getReplyCode();
                if (!FTPReply.isPositiveCompletion(reply)) {
                    // 登录失败时断开ftpClient
                    ftpClient.disconnect();
                    throw new IOException("connect fail: " + reply);
                } else {
                    // The client is configured with the first word of the server's system type,
                    // for example UNIX from a reply of UNIX Type: L8, so that listings are parsed
                    // in that server's style.
                    FTPClientConfig conf = new FTPClientConfig(
                            ftpClient.getSystemType().split(" ")[0]);
                    conf.setServerLanguageCode("zh");
                    ftpClient.configure(conf);
                    // Passive mode is set after login and configure, before any listing or
                    // transfer.
                    ftpClient.enterLocalPassiveMode();

                    // 将传输模式设置为二进制，以支持图片、视频等下载
                    ftpClient.setFileType(2);
                    System.out.println("login");
                }
            }
        } catch (SocketTimeoutException e) {
            // A connect or login timeout is rethrown as a plain IOException, so callers need to
            // catch only IOException.
            throw new IOException("SocketTimeoutException :" + e.getMessage());
        }
    }

    /**
     * Does nothing when there is no client or it is not connected, so calling it twice is
     * harmless.
     */
    public void closeConnect() throws IOException {
        if (ftpClient != null && ftpClient.isConnected()) {
            try {
                // Logout runs in try with disconnect in finally, so the socket is closed even when
                // logout throws; the message below prints only when logout returns normally.
                ftpClient.logout();
            } finally {
                ftpClient.disconnect();
            }
            System.out.println("logout");
        }
    }

    /**
     * Returns the server's delete result; an IOException gives false instead of being thrown.
     */
    public boolean deleteFile(String relativeOfStartPathAndFileName) {
        boolean isSuccessed = true;
        try {
            isSuccessed = ftpClient
                    .deleteFile(relativeOfStartPathAndFileName);
        } catch (IOException e) {
            System.out.println("deleteFile " + relativeOfStartPathAndFileName
                    + "\u6587\u4ef6\u5931\u8d25");
            isSuccessed = false;
            e.printStackTrace();
        }

        return isSuccessed;
    }

    /**
     * Uploads a raw resource under a new name into the SDdisk folder and returns true only when
     * the stored file exists and has exactly 3581952 bytes.
     */
    public boolean uploadingWifiVesion(Context context, String newWifiFileName,
            String wifiFileName) {
        boolean result = false;

        InputStream input = null;
        FileOutputStream output = null;
        try {
            String packname = context.getPackageName();

            // getIdentifier returns 0 for an unknown resource name; openRawResource then throws,
            // and the catch below leaves result false.
            int id = context.getResources().getIdentifier(wifiFileName, "raw",
                    packname);
            input = context.getResources().openRawResource(id);

            // Logs the byte count reported by available() as a decimal string, before anything is
            // uploaded.
            String count = input.available() / 1.0 + "";
            Log.e("count", count);


            // When the folder cannot be entered, nothing is uploaded and result stays false.
            if (ftpClient.changeWorkingDirectory("/tmp/ftp/SDdisk")) {

                result = ftpClient.storeFile(newWifiFileName, input);
                if (result) {


                    // A successful storeFile alone is not enough; the uploaded file is listed
                    // again and its size checked.
                    FTPFile wifiFile = findUpdateWifiFile("/tmp/ftp/SDdisk/"
                            + newWifiFileName);
                    if (wifiFile != null) {
                        long length = wifiFile.getSize();
                        if (length == 3581952) {
                            result = true;
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }

                }
            }

        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return result;
    }

    /**
     * Returns the listed entry only when the listing has exactly one entry; zero or several give
     * null.
     */
    public FTPFile findUpdateWifiFile(String fileName) throws IOException {

        FTPFile ff = null;
        FTPFile[] files = ftpClient.listFiles(fileName);
        int n = files.length;
        if (n == 1) {
            ff = files[0];
        }
        return ff;
    }

    /**
     * Returns true when the listing of rootDirectory has an entry named exactly DCIM or dcim;
     * other spellings are not matched, and a null listing gives false.
     */
    public boolean chcekSDCard(String rootDirectory) throws IOException {
        boolean isExtSDCard = false;
        FTPFile[] files = ftpClient.listFiles(rootDirectory);
        if (files != null) {
            int len = files.length;
            for (int i = 0; i < len; i++) {
                FTPFile f = files[i];
                String subTitle = f.getName();
                if (subTitle.equals("DCIM") || subTitle.equals("dcim")) {
                    isExtSDCard = true;
                    break;
                }
            }
        }
        return isExtSDCard;
    }

}
