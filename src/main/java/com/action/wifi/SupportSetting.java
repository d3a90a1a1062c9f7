/*
 * Turns the supported-option strings held in the shared Dashboard.supportSettingInfo into arrays,
 * one per setting, so each option can be handled separately. The constructor takes a snapshot:
 * each non-empty, space-separated string is split into its tokens, and later changes to
 * Dashboard.supportSettingInfo are not seen by an existing instance. A field stays null when the
 * source object is missing or when its source value is null or empty. checkDataError then reports
 * whether the arrays a caller relies on are all present and non-empty.
 */
package com.action.wifi;

import com.melneto.ion.dashboard.Dashboard;

public class SupportSetting {
    /**
     * Each array holds the option tokens for one setting, in the order they appear in the source
     * string; null means no options were supplied.
     */
    private String[] tvType;
    private String[] autoPowerDown;
    private String[] autoRotate;
    private String[] photoResolution;
    private String[] photoMode;
    private String[] videoFhdResolution;
    private String[] videoHdResolution;
    private String[] videoLength;
    private String[] fileProtection;
    private String[] sensitivity;
    private String[] language;
    private String[] videoSplitTime;
    private String[] status;
    private String[] tvSystem;
    /**
     * The two dynamic resolution arrays are filled from the source like the others but play no
     * part in checkDataError.
     */
    private String[] dynamicHDResolution;
    private String[] dynamicFHDResolution;

    /**
     * Must run after Dashboard.supportSettingInfo has been filled, because that object is read
     * only at this moment. If it is null, the whole block is skipped and every field remains null.
     */
    public SupportSetting(){
        String temp;
        if(Dashboard.supportSettingInfo != null){
            temp = Dashboard.supportSettingInfo.getTvType();
            // split treats its single-space argument as a regular expression. So "a b c" gives
            // three entries, two spaces in a row give an empty entry between them, and trailing
            // empty entries are dropped. A value of one space therefore gives an array of length
            // 0, which checkDataError treats as missing.
            if(temp!=null && !temp.equals("")){
                tvType = temp.split(" ");
            }
            
            temp = Dashboard.supportSettingInfo.getAutoPowerDown();
            if(temp!=null && !temp.equals("")){
                autoPowerDown = temp.split(" ");
            }
            
            temp = Dashboard.supportSettingInfo.getAutoRotate();
            if(temp!=null && !temp.equals("")){
                autoRotate = temp.split(" ");
            }
            
            temp = Dashboard.supportSettingInfo.getPhotoResolution();
            if(temp!=null && !temp.equals("")){
                photoResolution = temp.split(" ");
            }
            
            temp = Dashboard.supportSettingInfo.getPhotoMode();
            if(temp!=null && !temp.equals("")){
                photoMode = temp.split(" ");
            }
            
            temp = Dashboard.supportSettingInfo.getVideoFhdResolution();
            if(temp!=null && !temp.equals("")){
                videoFhdResolution = temp.split(" ");
            }
            
            temp = Dashboard.supportSettingInfo.getVideoHdResolution();
            if(temp!=null && !temp.equals("")){
                videoHdResolution = temp.split(" ");
            }
            
            temp = Dashboard.supportSettingInfo.getVideoLength();
            if(temp!=null && !temp.equals("")){
                videoLength = temp.split(" ");
            }
            
            temp = Dashboard.supportSettingInfo.getFileProtection();
            if(temp!=null && !temp.equals("")){
                fileProtection = temp.split(" ");
            }
            
            temp = Dashboard.supportSettingInfo.getSensitivity();
            if(temp!=null && !temp.equals("")){
                sensitivity = temp.split(" ");
            }
            
            temp = Dashboard.supportSettingInfo.getLanguage();
            if(temp!=null && !temp.equals("")){
                language = temp.split(" ");
            }
            
            temp = Dashboard.supportSettingInfo.getVideoSplitTime();
            if(temp!=null && !temp.equals("")){
                videoSplitTime = temp.split(" ");
            }
            
            temp = Dashboard.supportSettingInfo.getStatus();
            if(temp!=null && !temp.equals("")){
                status = temp.split(" ");
            }
            
            temp = Dashboard.supportSettingInfo.getTvSystem();
            // The raw tvSystem string goes to standard output before splitting, including when it
            // is null.
            System.out.println("temp===" + temp);
            
            if(temp!=null && !temp.equals("")){
                tvSystem = temp.split(" ");
            }
            
            temp = Dashboard.supportSettingInfo.getDynamicHDResolution();
            if(temp!=null && !temp.equals("")){
                dynamicHDResolution = temp.split(" ");
            }
            
            temp = Dashboard.supportSettingInfo.getDynamicFHDResolution();
            if(temp!=null && !temp.equals("")){
                dynamicFHDResolution = temp.split(" ");
            }
        }
    }
    
    
    
    
    /**
     * Getters and setters pass the array reference itself, with no copy, so changing an element of
     * a returned array also changes this object's options.
     */
    public String[] getDynamicHDResolution() {
        return dynamicHDResolution;
    }




    public void setDynamicHDResolution(String[] dynamicHDResolution) {
        this.dynamicHDResolution = dynamicHDResolution;
    }




    public String[] getDynamicFHDResolution() {
        return dynamicFHDResolution;
    }




    public void setDynamicFHDResolution(String[] dynamicFHDResolution) {
        this.dynamicFHDResolution = dynamicFHDResolution;
    }




    public String[] getTvType() {
        return tvType;
    }


    public void setTvType(String[] tvType) {
        this.tvType = tvType;
    }


    public String[] getAutoPowerDown() {
        return autoPowerDown;
    }


    public void setAutoPowerDown(String[] autoPowerDown) {
        this.autoPowerDown = autoPowerDown;
    }


    public String[] getAutoRotate() {
        return autoRotate;
    }


    public void setAutoRotate(String[] autoRotate) {
        this.autoRotate = autoRotate;
    }


    public String[] getPhotoResolution() {
        return photoResolution;
    }


    public void setPhotoResolution(String[] photoResolution) {
        this.photoResolution = photoResolution;
    }


    public String[] getPhotoMode() {
        return photoMode;
    }


    public void setPhotoMode(String[] photoMode) {
        this.photoMode = photoMode;
    }


    public String[] getVideoFhdResolution() {
        return videoFhdResolution;
    }


    public void setVideoFhdResolution(String[] videoFhdResolution) {
        this.videoFhdResolution = videoFhdResolution;
    }


    public String[] getVideoHdResolution() {
        return videoHdResolution;
    }


    public void setVideoHdResolution(String[] videoHdResolution) {
        this.videoHdResolution = videoHdResolution;
    }


    public String[] getVideoLength() {
        return videoLength;
    }


    public void setVideoLength(String[] videoLength) {
        this.videoLength = videoLength;
    }


    public String[] getFileProtection() {
        return fileProtection;
    }


    public void setFileProtection(String[] fileProtection) {
        this.fileProtection = fileProtection;
    }


    public String[] getSensitivity() {
        return sensitivity;
    }


    public void setSensitivity(String[] sensitivity) {
        this.sensitivity = sensitivity;
    }


    public String[] getLanguage() {
        return language;
    }


    public void setLanguage(String[] language) {
        this.language = language;
    }


    public String[] getVideoSplitTime() {
        return videoSplitTime;
    }


    public void setVideoSplitTime(String[] videoSplitTime) {
        this.videoSplitTime = videoSplitTime;
    }


    public String[] getStatus() {
        return status;
    }


    public void setStatus(String[] status) {
        this.status = status;
    }


    public String[] getTvSystem() {
        return tvSystem;
    }


    public void setTvSystem(String[] tvSystem) {
        this.tvSystem = tvSystem;
    }





    
    /*******************
     * check the setting info
     * @return true:have setting value
     *******************/
    public boolean checkDataError(){
        // A true result means complete data: each of the eleven arrays from tvType through status
        // in this expression must be non-null and hold at least one entry. fileProtection,
        // language, tvSystem and the two dynamic resolution arrays are not tested, so they may be
        // null on a true result. The && chain stops at the first missing array.
        boolean retVal = tvType != null && tvType.length > 0 && autoPowerDown != null && autoPowerDown.length > 0 && autoRotate != null && autoRotate.length > 0 
                        && photoResolution != null && photoResolution.length > 0 && photoMode != null && photoMode.length > 0 && videoFhdResolution != null && videoFhdResolution.length > 0
                        && videoHdResolution != null && videoHdResolution.length > 0 && videoLength != null && videoLength.length > 0 && sensitivity != null && sensitivity.length > 0
                        && videoSplitTime != null && videoSplitTime.length > 0 && status != null && status.length > 0;
        
        return retVal;
    }
}
