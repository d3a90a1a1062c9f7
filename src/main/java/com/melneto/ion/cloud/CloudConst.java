/*
 * Holds process-wide static state shared by the share activity, the list adapter and the upload
 * thread. This covers login data, the queued files as parallel lists, the counts, and the start
 * and stop flags.
 */
package com.melneto.ion.cloud;

import java.util.ArrayList;
import java.util.HashMap;

public class CloudConst {
	//下载完毕
	public static final int DOWNLOAD_COMPLETE = 1026;  
	
	
	/* 下载进度改变 */  
	public static final int UPDATE_PROGRESS = 1025;  
	
	
	/* 两次更新进度的间隔时间 */  
	public static final int UPDATE_GAP = 1000;  
	
	// api key
	public static final String apiKey="YOUR_API_KEY";
	// The service's base address: the setting ion.cloud.url, by default the service itself
	public static String serviceUrl = System.getProperty("ion.cloud.url", "https://api.mimedia.com");
    //登录信息
	public static HashMap<String,String> miMediaShareLogin = new HashMap<String,String>();
	//注销信息
	public static HashMap<String,String> miMediaShareLogout = new HashMap<String,String>();
	//当前设备的信息
	public static HashMap<String,String> miMediaShareDevices = new HashMap<String,String>();
	
	//用于显示下载列表的适配器
	public static ArrayList<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
	//文件列表
	public static ArrayList<String> fileList=new ArrayList<String>();
	//文件大小
	public static HashMap<String, Long> fileSize=new HashMap<String,Long>();
	
	/**
	 * Number of queued files the upload thread walks; after a share it equals fileList's size.
	 */
	public static int shareFileCount=0;
	
	//判断小米账号是否登录成功
	public static boolean miMediaLoginSuccess=false;
	
	//登录用的邮箱和密码
	public static String emailAddress="";
	public static String password="";
	
	//用于显示小米条的状态
	public static boolean start = false;	//访问Dashboard的小米状态
	/**
	 * Setting this makes the upload thread stop at its next check; the thread clears it again
	 * before finishing.
	 */
	public static boolean stop = false;     //判断是否点击了再上传一次
	
	/**
	 * 清空登录信息和文件列表
	 */
	public static void clear(){
		// Resets login data and the queue, but leaves start, stop, the email and the password
		// unchanged.
		miMediaShareLogin.clear();
		miMediaShareLogout.clear();
		miMediaShareDevices.clear();
		downloadInfos.clear();
		fileList.clear();
		fileSize.clear();
		shareFileCount=0;
		miMediaLoginSuccess=false;
	}
	
}
