/*
 * Static holder for device setting values, whose ints all start at 0, and for the label lists of
 * the settings groups. The static blocks fill the photo, video and general lists once, when the
 * class loads, in the order shown; title starts empty.
 */
package com.melneto.ion;

import java.util.ArrayList;

public class Setting {

	public static boolean flag = false;

	// 语言
	public static int language = 0;
	// 日时间 
	public static int year = 0, month = 0, day = 0, hour = 0, min = 0, sec = 0;

	// 自动关机
	public static int auto_power_down = 0;
	// 定加速
	public static int gsensor_sensitivity = 0;
	// 文件加锁
	public static int file_protection = 0;

	// 视频分辨率
	public static int video_fhd_resolution = 0;
	public static int video_hd_resolution = 0;

	// 拍照分辨率
	public static int photo_resolution = 0;
	// 拍照模式
	public static int photo_mode = 0;

	// 视频长度
	public static int video_length = 0;
	// 固件版本号
	public static int version = 0;

	public static int general_tv_type = 0;
	public static int auto_rotate = 0;
	public static int other = 0;
	
	
//封装 所有的设置选项
	
	public static ArrayList<String> title = new ArrayList<String>();
	
	/**
	 * The lists are public and mutable. Callers iterating them see labels in insertion order, such
	 * as Resolution then Mode, unless other code changes them.
	 */
	public static ArrayList<String> photo_setting = new ArrayList<String>();
	static {
		photo_setting.add("Resolution");
		photo_setting.add("Mode");
	}
	
	public static ArrayList<String> video_setting = new ArrayList<String>();
	static {
		video_setting.add("FHD Resolution");
		video_setting.add("HD Resolution");
	}
	
public static ArrayList<String> general_setting = new ArrayList<String>();
	static {
		general_setting.add("TV Type");
		general_setting.add("Auto Power Off");
		general_setting.add("Auto Rotation");
		general_setting.add("Date & Time");
	}
	
	
	
}
