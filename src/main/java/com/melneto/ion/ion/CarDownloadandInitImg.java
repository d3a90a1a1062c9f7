/*
 * Works through the dashcam file list one entry at a time and gives each entry a thumbnail. For
 * each entry it downloads the file over HTTP and then saves a thumbnail. A video is instead opened
 * by URL through the inherited FFMPEG helpers, and one frame is saved. Entries whose file is
 * already local only get the thumbnail. Results are written as flags into two shared maps,
 * ION.carData and ION.carUserData. The thumbnail bitmap goes into ION.carBitmaps. download() calls
 * itself once per entry, and after a set depth it hands over to a fresh instance on a new thread.
 * When an entry finishes, the first list adapter is told to refresh through its handler, on either
 * the protected or the normal screen.
 */
package com.melneto.ion.ion;

import com.melneto.ion.ftp.ConnectState;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.melneto.ion.Remote;
import com.melneto.ion.utils.Const;
import com.melneto.ion.utils.GlobalVariables;
import com.melneto.ion.utils.MyBitmap;
import com.melneto.ion.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class CarDownloadandInitImg extends FFMPEGUtils implements Runnable {
    /**
     * Work queue of carData indexes stored as strings; in practice it holds at most one index,
     * since the scan adds one and stops, and that index is removed before it is processed.
     */
    ArrayList<String> carWaitDownloadList;
    int i;
    private File localFile;
    private File thumbnailFile;
    /**
     * Number of download() calls made on this thread's stack; compared with Const.RECURSION_COUNT
     * to decide when to move to a new thread.
     */
    int recursionCount;
    String fileName;
    String localThumbnailPath;
    private String remoteFilePath;
    String localFilePath;
    int pos;
    int width;
    int height;
    /**
     * startPos and endPos form the half-open index range [startPos, endPos) of entries whose
     * completed download triggers a list refresh, for example 0 and 10 for the first ten rows.
     */
    int startPos;
    int endPos;
    int len;
    Bitmap thumbnailBitmap;

    /**
     * Same as the two-argument constructor with startPos 0. Both set the shared sync state back to
     * "init" before any work begins.
     */
    public CarDownloadandInitImg(int endPos) {
        carWaitDownloadList = new ArrayList<String>();
        recursionCount = 0;
        i = 0;
        thumbnailBitmap = null;
        this.startPos = 0;
        this.endPos = endPos;
        ION.isCarSynandInited = Const.SYNANDINITED_INIT;
    }

    public CarDownloadandInitImg(int startPos, int endPos) {
        carWaitDownloadList = new ArrayList<String>();
        recursionCount = 0;
        i = 0;
        thumbnailBitmap = null;
        this.startPos = startPos;
        this.endPos = endPos;
        ION.isCarSynandInited = Const.SYNANDINITED_INIT;
    }

    @Override
    public void run() {
        // Does all of its work synchronously on the calling thread, so it must run on a background
        // thread.
        download();

    }

    /**
     * Compares canonical paths, which resolves ".." and links, so a folder or title such as "../x"
     * resolving outside base returns false. The separator is appended so that "/a/carfile2/x" does
     * not pass as inside "/a/carfile". Any IOException while resolving also counts as outside.
     */
    private static boolean isInsideFolder(String base, File file) {
        try {
            String basePath = new File(base).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private void download() {
        boolean isError;
        // Stops without changing the queue or any entry when a stop was requested, a uvc mode of 1
        // or 2 is active, or ION.stop is set. The stop request is also reset to its default here,
        // so a later run can start again.
        if (Const.sent_car_down == Const.DOWN_STOP || Remote.uvc == 1 || Remote.uvc == 2 || ION.stop == true) {
            System.out.println("car不能下载了====");
            Const.ftp_car_downing = Const.FTP_DOWN_STOP;
            Const.sent_car_down = Const.DOWN_DEFAULT;
            return;
        }

        len = carWaitDownloadList.size();
        // Past the depth limit, this thread hands over and returns without processing anything
        // more. The new instance begins with an empty queue and a count of 0, so it rescans
        // carData for the next unfinished entry. Because the queue holds at most one index, and
        // that index is removed before processing, nothing is lost.
        if (recursionCount > Const.RECURSION_COUNT) {
            // Continue in a fresh thread to keep the recursion depth bounded
            new Thread(new CarDownloadandInitImg(startPos, endPos)).start();
            if (Const.protectedFlag) {
                if (ION.protectedContextList.size() > 0)
                ION.protectedContextList.get(0).hand.post(new Runnable() {
                    public void run() {
                        if (ION.protectedContextList.size() > 0) {
                            ION.protectedContextList.get(0).carAdapter.notifyDataSetChanged();//刷新页面
                        }
                    }
                });
            } else if (ION.contextList.size() > 0) {
                ION.contextList.get(0).hand.post(new Runnable() {
                    public void run() {
                        if (ION.contextList.size() > 0) {
                            ION.contextList.get(0).carAdapter.notifyDataSetChanged();//刷新页面
                        }
                    }
                });
            }

        } else {
            recursionCount++;
            System.out.println("softRefCar===" + (ION.softRefCar == null));
            // On an empty queue, finds the first carData entry still marked INIT_NOT_DONE,
            // compared by reference with ==. Every path below changes that flag or keeps the
            // entry's state moving, which is what lets the scan move forward. When no entry is
            // left, the global state is set to finished and the run ends.
            if (len <= 0) {

                int size = ION.carData.size();
                for (int i = 0; i < size; i++) {
                    if (ION.carData.get(i).get("isthumbnailinited") == ION.INIT_NOT_DONE) {
                        carWaitDownloadList.add(String.valueOf(i));
                        break;
                    }
                }

                if (carWaitDownloadList.size() > 0) {
                    download();
                } else {
                    ION.isCarSynandInited = Const.SYNANDINITED_FINISHED;
                    ION.downing = ION.DOWN_SUCCESS;
                    Const.ftp_car_downing = Const.FTP_DOWN_SUCCESS;
                }
                return;
            }
            // Takes the last index in the queue, which is also the only one.
            pos = Integer.parseInt(carWaitDownloadList.remove(len - 1));

            HashMap<String, Object> map = ION.carData.get(pos);
            // Each carData row points into carUserData by index, and both maps are kept in step
            // for every flag written below.
            int carUserDataPos = Integer.parseInt(map.get("carUserDataPos").toString());
            HashMap<String, Object> map2 = ION.carUserData.get(carUserDataPos);
            fileName = (String) map2.get("title");
            localThumbnailPath = "/mnt/sdcard/iON/ftptmp/carthumbnail/" + fileName;
            String folderName = map2.get("folderName").toString();
            remoteFilePath = Const.FTP_CAR_FILE_PATH + "/" + folderName + "/" + fileName;
            localFilePath = "/mnt/sdcard/iON/ftptmp/carfile/" + folderName + "/" + fileName;
            localFile = new File(localFilePath);
            // An entry whose local file or thumbnail path would land outside its folder is marked
            // failed in both maps. That stops the scan from picking it again, and the run moves
            // on.
            if (!isInsideFolder("/mnt/sdcard/iON/ftptmp/carfile/", localFile)
                    || !isInsideFolder("/mnt/sdcard/iON/ftptmp/carthumbnail/", new File(localThumbnailPath))) {
                map.put("isthumbnailinited", ION.INIT_FALSE);
                map.put("isfilevalid", false);
                map.put("isRight", false);

                map2.put("isthumbnailinited", ION.INIT_FALSE);
                map2.put("isfilevalid", false);
                map2.put("isRight", false);
                download();
                return;
            }
            // The file is already on the device and only the thumbnail is missing, so no network
            // access is needed. The thumbnail is sized to the screen resolution, and on failure
            // the entry is marked invalid.
            if (map2.get("isfilesynchtolocal") == ION.FILE_SYNCH_TO_LOCAL&& map2.get("isthumbnailinited") == ION.INIT_NOT_DONE) {
                thumbnailFile = new File(localThumbnailPath);
                thumbnailBitmap = MyBitmap.createThumbnailAndSave(localFile, thumbnailFile, GlobalVariables.width_resolution, GlobalVariables.height_resolution, Bitmap.Config.RGB_565);
                if(thumbnailBitmap!=null){
                    System.out.println(localThumbnailPath+"==有图");
                    // Caches the bitmap under the entry's "title" value.
                    ION.carBitmaps.put((String) map.get("title"), thumbnailBitmap);
                    map.put("isthumbnailinited", ION.INIT_SUCCESS);
                    map2.put("isthumbnailinited", ION.INIT_SUCCESS);
                    map.put("isfilevalid", true);
                    map2.put("isfilevalid", true);
                    map.put("isRight",true);
                    map2.put("isRight",true);
                }else{
                    System.out.println(localThumbnailPath+"==无图===");
                    map.put("isthumbnailinited", ION.INIT_FALSE);
                    map.put("isfilevalid", false);
                    map.put("isRight", false);

                    map2.put("isthumbnailinited", ION.INIT_FALSE);
                    map2.put("isfilevalid", false);
                    map2.put("isRight", false);
                }
                if(Const.protectedFlag){
                    if(ION.protectedContextList.size() > 0)
                    ION.protectedContextList.get(0).hand.post(new Runnable()
                    {
                        public void run()
                        {
                            if(ION.protectedContextList.size() > 0) {
                                ION.protectedContextList.get(0).carAdapter.notifyDataSetChanged();//刷新页面
                            }
                        }
                    });
                }else if(ION.contextList.size() > 0) {
                    ION.contextList.get(0).hand.post(new Runnable()
                    {
                        public void run()
                        {
                            if(ION.contextList.size() > 0) {
                                ION.contextList.get(0).carAdapter.notifyDataSetChanged();//刷新页面
                            }
                        }
                    });
                }
                download();
                return;
            }
            // A file already synced whose thumbnail is not INIT_NOT_DONE matches neither branch.
            // In that case the method returns without recursing, and this chain of work ends.
            if (map2.get("isfilesynchtolocal") == ION.FILE_NOT_SYNCH_TO_LOCAL) {
                System.out.println("开始下载11111============");
                // flag stays true only when the transfer succeeded; isError marks a video that
                // could not be opened. Both decide the bookkeeping after the transfer.
                String type = null;
                OutputStream out = null;
                isError = false;
                InputStream is = null;
                HttpURLConnection conn = null;
                boolean flag = true;
                try {
                    try {
                        type = (String) map.get("filetype");

                        try {
                            if (type.equals("video")) {
                                String url = "http://" + ConnectState.hostName + remoteFilePath;
                                // paras[0] == 1 is treated as success. paras[1] is formatted into
                                // the "length" text, and paras[2] and paras[3] are used as the
                                // frame's width and height. One frame is drawn into a bitmap and
                                // saved as localFile, so a video's "local file" is a single still
                                // image.
                                int[] paras = openFile(url);
                                if (paras[0] == 1) {
                                    String lengthDate = Utils.getLength(paras[1]);
                                    Bitmap mBitmap = Bitmap.createBitmap(paras[2], paras[3], Bitmap.Config.ARGB_8888);
                                    drawFrame5(mBitmap);
                                    saveMyBitmap(localFile, mBitmap);
                                    map.put("length", lengthDate);
                                    map2.put("length", lengthDate);
                                    map.put("width", paras[2]);
                                    map.put("height", paras[3]);
                                    map2.put("width", paras[2]);
                                    map2.put("height", paras[3]);
                                } else {
                                    map.put("isdeleted", true);
                                    map2.put("isdeleted", true);
                                    flag = false;
                                    isError = true;
                                }
                            } else if (type.equals("image")) {
                                // Creates the parent folders and an empty file before opening the
                                // output stream. A failed mkdirs is only logged, and the
                                // FileOutputStream then fails with FileNotFoundException.
                                if (!localFile.exists()) {
                                    if (!localFile.getParentFile().isDirectory()) {
                                        boolean k = localFile.getParentFile().mkdirs();
                                        if (!k) {
                                            Log.e("", "创建文件夹失败========");
                                        }
                                    }
                                    try {
                                        localFile.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                out = new FileOutputStream(localFile);


                                String url = "http://" + ConnectState.hostName + remoteFilePath;
                                URL url1 = new URL(url);
                                //写入到文件（注意文件保存路径的后面一定要加上文件的名称）
                                conn = (HttpURLConnection) url1.openConnection();

                                is = conn.getInputStream();

                                int length = conn.getContentLength();

                                // A missing or zero Content-Length aborts with a RuntimeException.
                                // That is not an IOException, so it skips the "isdeleted" marking
                                // and is handled by the generic catch below, which only clears
                                // flag.
                                if (length <= 0) {
                                    throw new RuntimeException("获取文件出错");
                                }

                                if (is == null) {
                                    throw new RuntimeException("stream is null");
                                }
                                // Copies the response in 200 KB chunks until read() returns -1.
                                // The body is not checked against the Content-Length.
                                byte[] buf = new byte[1024 * 200];

                                //保存文件
                                while (true) {
                                    int numread = is.read(buf, 0, buf.length);
                                    if (numread == -1) {
                                        break;
                                    }
                                    out.write(buf, 0, numread);
                                }
                            }

                        } catch (IOException e) {
                            // A network or file error marks the entry deleted in both maps and
                            // skips the thumbnail step.
                            System.out.println("下载http文件异常===========文件名:" + remoteFilePath);
                            e.printStackTrace();
                            map.put("isdeleted", true);
                            map2.put("isdeleted", true);
                            flag = false;
                            isError = true;
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("这里有什么错=============");
                        e.printStackTrace();
                        flag = false;
                    }
                    // The output stream is closed before the file is read back for the thumbnail,
                    // so all buffered bytes are on disk.
                    if (out != null) {
                        out.close();
                    }
                    if (flag) {
                        if (isError) {
                            thumbnailBitmap = null;
                        } else {
                            // Builds the thumbnail from the file just written. For a video, that
                            // file is the saved frame.
                            thumbnailFile = new File(localThumbnailPath);
                            thumbnailBitmap = MyBitmap.createThumbnailAndSave(localFile, thumbnailFile, GlobalVariables.width_resolution, GlobalVariables.height_resolution, Bitmap.Config.RGB_565);
                        }
                        if (thumbnailBitmap != null) {
                            ION.carBitmaps.put((String) map.get("title"), thumbnailBitmap);
                            map.put("isthumbnailinited", ION.INIT_SUCCESS);
                            map.put("isfilevalid", true);
                            map.put("isRight",true);
                            map.put("folderName", folderName);

                            map2.put("isthumbnailinited", ION.INIT_SUCCESS);
                            map2.put("isfilevalid", true);
                            map2.put("isRight",true);
                            // Only here does the entry become "synced to local"; a later pass that
                            // finds it unfinished then takes the local-only path.
                            map2.put("isfilesynchtolocal", ION.FILE_SYNCH_TO_LOCAL);

                            if (type.equals("image")) {
                                File f = new File(localFilePath);
                                FileInputStream fis = null;
                                try {
                                    fis = new FileInputStream(f);

                                } catch (FileNotFoundException e) {

                                    e.printStackTrace();
                                }

                                // inJustDecodeBounds makes BitmapFactory read only the image
                                // header. outWidth and outHeight are filled in without loading
                                // pixels, giving the resolution shown for images.
                                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                                // 开始读入图片，此时把options.inJustDecodeBounds 设回true
                                newOpts.inJustDecodeBounds = true;

                                BitmapFactory.decodeStream(fis, null, newOpts);
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                width = newOpts.outWidth;
                                height = newOpts.outHeight;

                                map.put("width", width);
                                map.put("height", height);
                                map2.put("width", width);
                                map2.put("height", height);
                            } else if (type.equals("video")) {
                            }

                        } else {
                            map.put("isthumbnailinited", ION.INIT_FALSE);
                            map.put("isfilevalid", false);
                            map.put("isRight",false);

                            map2.put("isthumbnailinited", ION.INIT_FALSE);
                            map2.put("isfilevalid", false);
                            map2.put("isRight", false);
                        }

                        System.out.println("下载完成============");

                        // Refreshes the list only for indexes inside [startPos, endPos). For
                        // example, with 0 and 10, a finished index 12 updates the maps but not the
                        // screen.
                        if (Const.protectedFlag && pos >= startPos && pos < endPos) {
                            if (ION.protectedContextList.size() > 0)
                            ION.protectedContextList.get(0).hand.post(new Runnable() {
                                public void run() {
                                    if (ION.protectedContextList.size() > 0) {
                                        ION.protectedContextList.get(0).carAdapter.notifyDataSetChanged();//刷新页面
                                    }
                                }
                            });
                        } else if (pos >= startPos && pos < endPos && ION.contextList.size() > 0) {
                            ION.contextList.get(0).hand.post(new Runnable() {
                                public void run() {
                                    if (ION.contextList.size() > 0) {
                                        ION.contextList.get(0).carAdapter.notifyDataSetChanged();//刷新页面
                                    }
                                }
                            });
                        }
                    } else {
                        // A failed transfer is marked failed but still not synced, and its folder
                        // name is copied into the carData row.
                        map.put("isthumbnailinited", ION.INIT_FALSE);
                        map.put("isfilesynchtolocal", ION.FILE_NOT_SYNCH_TO_LOCAL);
                        map.put("folderName", folderName);

                        map2.put("isthumbnailinited", ION.INIT_FALSE);
                        map2.put("isfilesynchtolocal", ION.FILE_NOT_SYNCH_TO_LOCAL);
                    }
                    // Moves on to the next entry. This recursion drives the loop, bounded by
                    // recursionCount.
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
