/*
 * Carries the metadata of one file for display: names, type, dimensions, size, creation date, a
 * preview bitmap and several status flags. It sorts by creation date through compareTo. It also
 * derives a resolution label from width times height when getVideoType is called. Apart from that
 * label, every method only reads or writes its own field.
 */
package com.melneto.ion.ion;

import android.graphics.Bitmap;

public class FileMessage implements Comparable<FileMessage> {
    /**
     * The only key compareTo uses, so sorting a collection of these orders them by this value,
     * ascending.
     */
    private long createDate;
    /**
     * No setter exists for this field. It is written only by getVideoType, which recomputes it
     * from width and height on each call, so it cannot go stale after setWidth or setHeight.
     */
    private String videoType;
    private String folderName;
    private String fileName;
    private int thumbnailinited;
    private String fileType;
    private String timeLength;
    private int width;
    private int height;
    private long size;
    private boolean filevalid;
    private boolean filesynchtolocal;
    private boolean checked;
    private Bitmap preImage;
    private boolean isDowning;
    private boolean downStatus;
    private int position;
    private boolean storage;
    private boolean checkSync;

    public boolean isDowning() {
        return isDowning;
    }

    public void setDowning(boolean isDowning) {
        this.isDowning = isDowning;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getThumbnailinited() {
        return thumbnailinited;
    }

    public void setThumbnailinited(int thumbnailinited) {
        this.thumbnailinited = thumbnailinited;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(String timeLength) {
        this.timeLength = timeLength;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * An int overload of setSize. The value widens into the long size field, so for any int it
     * behaves exactly like setSize(long).
     */
    public void setSize(int size) {
        this.size = size;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public boolean isFilesynchtolocal() {
        return filesynchtolocal;
    }

    /**
     * Writes the same field as setFilesynchtolocal further down, so the two setters are
     * interchangeable.
     */
    public void setfilesynchtolocal(boolean filesynchtolocal) {
        this.filesynchtolocal = filesynchtolocal;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isFilevalid() {
        return filevalid;
    }

    public void setFilevalid(boolean filevalid) {
        this.filevalid = filevalid;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFilesynchtolocal(boolean filesynchtolocal) {
        this.filesynchtolocal = filesynchtolocal;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Bitmap getPreImage() {
        return preImage;
    }

    public void setPreImage(Bitmap preImage) {
        this.preImage = preImage;
    }

    @Override
    public String toString() {

        // Shows only the creation date and file name. For example, date 1000 and name a.mp4 give
        // Cat{date=1000, name='a.mp4'}.
        return "Cat{"
                + "date=" + createDate + ", name='"
                + fileName + '\'' + '}';

    }


    /**
     * 按创建日期排序
     *
     * @param cat 进行比较的对象
     * @return 按创建日期比较的结果(负数、0 或正数)
     */
    @Override
    public int compareTo(FileMessage cat) {

    // 结果越小排在越前边越大排在越后边.

        long compareStatus = Long.compare(this.getCreateDate(), cat.getCreateDate());

        // The dates are compared directly, so only equal dates compare as equal and the
        // result is always -1, 0 or 1.
        return (int)compareStatus;

    }

    /**
     * 根据分辨率(宽*高)获取视频类型
     *
     * @return "FHD"、"HD" 或 "common"
     */
    public String getVideoType(){
        // Only the pixel count picks the label, so orientation does not matter. For example, 1920
        // by 1080 and 1080 by 1920 both give 2073600 and map to FHD, while 1280 by 720 gives
        // 921600 and maps to HD.
        int videoRatio = this.width * this.height;
        switch (videoRatio){
            case 1228800:
                videoType = "FHD";
                break;
            case 2073600:
                videoType = "FHD";
                break;
            case 299520:
                videoType = "HD";
                break;
            case 661504:
                videoType = "HD";
                break;
            case 691200:
                videoType = "HD";
                break;
            case 921600:
                videoType = "HD";
                break;
            default:
                // Any product not listed falls here. That includes 0 when width or height was
                // never set.
                videoType = "common";
        }
        return  videoType;
    }

    public boolean isDownStatus() {
        return downStatus;
    }

    public void setDownStatus(boolean downStatus) {
        this.downStatus = downStatus;
    }

    public boolean isStorage() {
        return storage;
    }

    public void setStorage(boolean storage) {
        this.storage = storage;
    }

    public boolean isCheckSync() {
        return checkSync;
    }

    public void setCheckSync(boolean checkSync) {
        this.checkSync = checkSync;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
