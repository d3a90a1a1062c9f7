/*
 * Holds a device's current setting values as strings, each reachable through a getter and setter
 * pair and, for most of them, also as a public field. getDateStr turns the packed date field into
 * a readable timestamp. checkDataRight decides whether enough fields are filled for the settings
 * to be used, and requires extra fields when the shared Const.batteryName matches certain model
 * names. clone gives a shallow copy, so a caller can edit the copy while the original keeps its
 * values.
 */
package com.action.wifi;

import com.melneto.ion.ion.ION;
import com.melneto.ion.utils.Const;

public class SettingInfo implements Cloneable {
    
    /**
     * These four private fields are reachable only through their accessors; the fields declared
     * further down are public and can also be written directly.
     */
    private String tvType;
    private String autoPowerDown;
    private String autoRotate;
    /**
     * Packed timestamp of at least twelve digits, parsed by getDateStr; checkDataRight treats a
     * null or empty value as missing.
     */
    private String date;
    
    public String getPhotoIntervalTime() {
        return photoIntervalTime;
    }


    public void setPhotoIntervalTime(String photoIntervalTime) {
        this.photoIntervalTime = photoIntervalTime;
    }
    public String photoResolution;
    public String photoMode;
    /**
     * Not examined by checkDataRight, so it may stay null on an object that passes the check.
     */
    public String photoIntervalTime;//拍照时间间隔
    public String videoFhdResolution;
    public String videoHdResolution;
    public String videoLength;
    public String fileProtection;
    public String sensitivity;
    public String language;
    public String videoSplitTime;
    public String tvSystem;

    public String getTvType() {
        return tvType;
    }

    public void setTvType(String tvType) {
        this.tvType = tvType;
    }

    public String getAutoPowerDown() {
        return autoPowerDown;
    }


    public void setAutoPowerDown(String autoPowerDown) {
        this.autoPowerDown = autoPowerDown;
    }


    public String getAutoRotate() {
        return autoRotate;
    }


    public void setAutoRotate(String autoRotate) {
        this.autoRotate = autoRotate;
    }


    public String getDate() {
        return date;
    }


    public void setDate(String date) {
        this.date = date;
    }


    public String getPhotoResolution() {
        return photoResolution;
    }


    public void setPhotoResolution(String photoResolution) {
        this.photoResolution = photoResolution;
    }


    public String getPhotoMode() {
        return photoMode;
    }


    public void setPhotoMode(String photoMode) {
        this.photoMode = photoMode;
    }


    public String getVideoFhdResolution() {
        return videoFhdResolution;
    }


    public void setVideoFhdResolution(String videoFhdResolution) {
        this.videoFhdResolution = videoFhdResolution;
    }


    public String getVideoHdResolution() {
        return videoHdResolution;
    }


    public void setVideoHdResolution(String videoHdResolution) {
        this.videoHdResolution = videoHdResolution;
    }


    public String getVideoLength() {
        return videoLength;
    }


    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }


    public String getFileProtection() {
        return fileProtection;
    }


    public void setFileProtection(String fileProtection) {
        this.fileProtection = fileProtection;
    }


    public String getSensitivity() {
        return sensitivity;
    }


    public void setSensitivity(String sensitivity) {
        this.sensitivity = sensitivity;
    }


    public String getLanguage() {
        return language;
    }


    public void setLanguage(String language) {
        this.language = language;
    }


    public String getVideoSplitTime() {
        return videoSplitTime;
    }


    public void setVideoSplitTime(String videoSplitTime) {
        this.videoSplitTime = videoSplitTime;
    }
    
    /**
     * Object.clone copies the field references, so the copy starts with the same String instances;
     * replacing a value through a setter on one object leaves the other unchanged. The throws
     * clause is kept even though Cloneable is implemented, so callers must still catch or declare
     * it.
     */
    public SettingInfo clone() throws CloneNotSupportedException{  
        return (SettingInfo)super.clone();  
    }
    
    /**
     * Reads date as six two-digit groups: years since 1970, month, day, hour, minute and second,
     * joined as year-MM-DD HH:MM:SS. For example, a date starting with 05 gives the year 1975.
     * Returns null when date is null; a string shorter than twelve characters throws
     * StringIndexOutOfBoundsException, and a non-numeric first pair throws NumberFormatException.
     */
    public String getDateStr(){
        String retVal = null;
        String str ;
        if(date != null){
            StringBuffer sb = new StringBuffer();
            str = date.substring(0, 2);
            int y = Integer.parseInt(str) +1970;//年
            sb.append(y+"-");
            // Only the year group is converted to a number; the remaining groups are copied as
            // they stand, with no range check on month, day or time.
            str = date.substring(2, 4);
            sb.append(str+"-");
            str = date.substring(4, 6);
            sb.append(str+" ");
            str = date.substring(6, 8);
            sb.append(str+":");
            str = date.substring(8, 10);
            sb.append(str+":");
            str = date.substring(10, 12);
            sb.append(str);
            retVal = sb.toString();
        }
        
         return retVal;
    }


    public String getTvSystem() {
        return tvSystem;
    }


    public void setTvSystem(String tvSystem) {
        // Unlike the other setters, this one dereferences its argument through new String, so
        // passing null throws NullPointerException.
        this.tvSystem = new String(tvSystem);
    }
    
    /*******************
     * check the setting info
     * @return true:right
     *******************/
    public boolean checkDataRight(){
        // Starts as true and is cleared by the first missing field in the else-if chain. The chain
        // stops there, so only one failure is ever recorded and later fields are not looked at.
        boolean temp = true;
        if(tvType == null
                || tvType.equals(""))
        {
            temp = false;
        } else if(autoPowerDown == null || autoPowerDown.equals("")) {
            temp = false;
        }else if(autoRotate == null || autoRotate.equals("")) {
            temp = false;
        }else if(photoResolution == null || photoResolution.equals("")) {
            temp = false;
        }else if(photoMode == null || photoMode.equals("")) {
            temp = false;
        }else if(videoFhdResolution == null || videoFhdResolution.equals(""))
        {
            temp = false;
        }else if(videoHdResolution == null || videoHdResolution.equals(""))
        {
            temp = false;
        }else if(date == null || date.equals(""))
        {
            temp = false;
        }
        // A failure is reported only as the word false on standard output, without naming the
        // field.
        if(!temp){
            System.out.println("false");
        }
        
        if(temp){
            // Model-dependent extra rule: when Const.batteryName equals one fixed model name, or
            // contains a fixed substring after lower-casing and trimming, sensitivity and
            // videoSplitTime must also be filled. Const.batteryName must be non-null at this
            // point, or a NullPointerException is thrown.
            if(Const.batteryName.equals("iON Adventure") || Const.batteryName.toLowerCase().trim().contains("3cg"))
            {
                if(sensitivity == null || sensitivity.equals(""))
                {
                    temp = false;
                }else if(videoSplitTime == null || videoSplitTime.equals(""))
                {
                    temp = false;
                }
            }else{
                if(ION.version == 4){
                }
            }
        } 
        
        return temp;
    }
}
