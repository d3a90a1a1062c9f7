/*
 * Holds the supported options for each device setting as raw strings, one space-separated list per
 * setting, exactly as they are passed to the setters. SupportSetting reads values of the same
 * names through Dashboard.supportSettingInfo and splits them on single spaces, so the setters must
 * receive that space-separated form. Several setters also write their value to the Android log or
 * to standard output. checkDataRight reports whether the core lists are present.
 */
package com.action.wifi;

import android.util.Log;

import com.melneto.ion.ion.ION;

public class SupportSettingInfo{
    private String tvType;
    private String autoPowerDown;
    private String autoRotate;
    private String dynamicHDResolution;
    private String dynamicFHDResolution;
    
    
    public String getDynamicHDResolution() {
        return dynamicHDResolution;
    }


    public void setDynamicHDResolution(String dynamicHDResolution) {
        // Logged at error level under the tag status, so the value shows in logcat even when
        // lower-priority messages are filtered out.
        Log.e("status", "dynamicHDResolution==" + dynamicHDResolution);
        this.dynamicHDResolution = dynamicHDResolution;
    }


    public String getDynamicFHDResolution() {
        return dynamicFHDResolution;
    }


    public void setDynamicFHDResolution(String dynamicFHDResolution) {
        Log.e("status", "dynamicFHDResolution==" + dynamicFHDResolution);
        // new String dereferences its argument, so a null value throws NullPointerException here
        // instead of being stored; the next line prints the stored value to standard output.
        this.dynamicFHDResolution = new String(dynamicFHDResolution);
        System.out.println(this.getDynamicFHDResolution());
    }


    public String getPhotoIntervalTime() {
        return photoIntervalTime;
    }


    public void setPhotoIntervalTime(String photoIntervalTime) {
        this.photoIntervalTime = photoIntervalTime;
    }
    private String photoResolution;
    private String photoMode;
    private String photoIntervalTime;//拍照时间间隔
    private String videoFhdResolution;
    private String videoHdResolution;
    private String videoLength;
    private String fileProtection;
    private String sensitivity;
    private String language;
    private String videoSplitTime;
    /**
     * Kept as a raw string like the others; SupportSetting.checkDataError passes only if it splits
     * into at least one token.
     */
    private String status;
    private String tvSystem;

    public String getTvType() {
        return tvType;
    }


    public void setTvType(String tvType) {
        System.out.println("tvType==" + tvType);
        // Calling length() means a null tvType throws NullPointerException before the field is
        // set; both lines print to standard output.
        System.out.println( "tvType length" + tvType.length());
        
        this.tvType =tvType;
    }

    
    public String getTvSystem() {
        return tvSystem;
    }


    public void setTvSystem(String tvSystem) {
        System.out.println("tvSystem==" + new String(tvSystem));
        // The copy through new String also rejects null with a NullPointerException, and the value
        // is printed first.
        this.tvSystem =new String(tvSystem);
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


    public String getStatus() {
        return status;
    }


    public void setStatus(String status) {
        this.status = status;
    }
    
    /*******************
     * check the setting info
     * @return true:have setting value
     *******************/
    public boolean checkDataRight(){
        // Returns true when the seven lists from tvType through videoHdResolution are all non-null
        // and non-empty; the else-if chain stops at the first missing one. Unlike
        // SettingInfo.checkDataRight, there is no date field and no model-specific rule, and
        // videoLength, status and the remaining lists are not required.
        boolean retVal = true;
        if(tvType == null
                 || tvType.equals("") 
                )
        {
            retVal = false;
        } else if(autoPowerDown == null || autoPowerDown.equals("")) {
            retVal = false;
        }else if(autoRotate == null || autoRotate.equals("")) {
            retVal = false;
        }else if(photoResolution == null || photoResolution.equals("")) {
            retVal = false;
        }else if(photoMode == null || photoMode.equals("")) {
            retVal = false;
        }else if(videoFhdResolution == null || videoFhdResolution.equals(""))
        {
            retVal = false;
        }else if(videoHdResolution == null || videoHdResolution.equals(""))
        {
            retVal = false;
        }
        // A failure is shown only as the word false on standard output, without saying which list
        // was missing.
        if(!retVal){
            System.out.println("false");
        }
        
        if(retVal){
            if(ION.version == 4){
            }
        }
        
        return retVal;
    }
}
