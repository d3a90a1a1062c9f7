/*
 * Holds the app's shared mutable state as public static fields that other classes read and write
 * directly: activity and cloud-screen lists, firmware flags and versions, the broadcast receivers,
 * the setting objects, the downloaders and the progress-row data. Nothing here synchronizes
 * access. initDashboard puts the progress-related fields back to their starting values.
 */
package com.melneto.ion.dashboard;

import android.widget.ProgressBar;

import com.action.wifi.SettingInfo;
import com.action.wifi.SupportSettingInfo;
import com.melneto.ion.IONTabActivity;
import com.melneto.ion.MyActivity;
import com.melneto.ion.broadcastReceiver.ScreenReceiver;
import com.melneto.ion.broadcastReceiver.SdCardReceiver;
import com.melneto.ion.broadcastReceiver.WifiReceiver;
import com.melneto.ion.cloud.CloudActivity;
import com.melneto.ion.utils.down.Downloader;

import java.util.ArrayList;
import java.util.HashMap;

public class Dashboard {

    public static ArrayList<MyActivity> myActivityList = new ArrayList<MyActivity>();
    public static HashMap<String, Boolean> FWUPDATEFLAG = new HashMap<String, Boolean>();
    public static HashMap<String, Integer> FWVersion = new HashMap<String, Integer>();

    public static boolean netWifiSet = false;

    /**
     * Each entry is one row map read by ProgressAdapter.getView, which needs Integer values under
     * "type", "videoSelect", "imageSelect", "progress", "count" and "changeCount", plus "fileName"
     * or "albumName" depending on the type; a missing Integer key throws NullPointerException when
     * unboxed.
     */
    public static ArrayList<HashMap<String, Object>> progressBarData = new ArrayList<HashMap<String, Object>>();

    public static ArrayList<CloudActivity> cloudContextList = new ArrayList<CloudActivity>();

    public static WifiReceiver wifiReceiver;

    public static ScreenReceiver screenReceiver;

    public static SdCardReceiver sdcardReceiver;

    public static SettingInfo settingInfo = new SettingInfo();

    public static SupportSettingInfo supportSettingInfo = new SupportSettingInfo();

    public static String iON3TvSystem = "";

    public static ArrayList<IONTabActivity> ionTabcontextList = new ArrayList<IONTabActivity>();

    public static HashMap<String, Downloader> downloaders = new HashMap<String, Downloader>();

    public static HashMap<String, ProgressBar> ProgressBars = new HashMap<String, ProgressBar>();
    public static int progressBarCount = 0;

    /**
     * Integer.valueOf returns cached instances for small values, so these codes also compare equal
     * by reference.
     */
    public static Integer DASHBOARD_SUCCESS = Integer.valueOf(0);
    public static Integer DASHBOARD_NO_IMAGE = Integer.valueOf(1);
    public static Integer DASHBOARD_FAIL = Integer.valueOf(2);

    /**
     * Starts at DASHBOARD_FAIL, and initDashboard puts it back there.
     */
    public static Integer dashboardState = DASHBOARD_FAIL;

    public static boolean fetchBattery = true;

    public static boolean downFlag = false;
    public static boolean loadFlag = false;

    public static String currentSSID="";

    public static Boolean isCopy = true;

    /**
     * Resets only the progress rows, the copy flag, the bar counter and the state; downloaders,
     * ProgressBars and the activity lists are left as they are.
     */
    public static void initDashboard() {
        Dashboard.progressBarData.clear();
        Dashboard.isCopy = true;
        Dashboard.progressBarCount = 0;
        Dashboard.dashboardState = Dashboard.DASHBOARD_FAIL;
    }

}
