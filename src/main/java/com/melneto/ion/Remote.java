/*
 * Static state for the remote camera view, shared by activities and MyApplication. uvc holds one
 * of the DEFAULT_UVC/OPEN_ constants. The first RemoteActivity in contextList receives
 * battery-poll messages, and clearData resets isChange, isAdd and videoStartFlag on exit.
 */
package com.melneto.ion;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Remote {
	// 摄像头是否打开标志位
	public static final int DEFAULT_UVC = 0;
	public static final int OPEN_UVC = 1;
	public static final int OPEN_USB = 2;
	public static final int OPEN_CAR = 3;
	// UVC是否打开
	public static int uvc = DEFAULT_UVC;

	public static boolean cameraRestart = false;
	public static boolean usbStart = false;
	public static Bitmap bitmap;
	public static List<RemoteActivity> contextList = new ArrayList<RemoteActivity>();
	// ION 录像中模式改变 0 ION 没有录像,1 有录像
	public static String modelFlag = "0";
	public static String videoStartFlag = "0";// 视频开始录制标志位
	public static Boolean isAdd = false;// 判断是否摄像头是否有更新 true有更改 false 无更改
	public static Boolean changeSurfaceView = true;
	public static Boolean getSurfaceView =false; //开关
	public static int camera_size = 0;
	// 是否不支持预览
	public static boolean uvcError = false;
	public static int stop = 0;

	public static boolean isChange = false;

	public static boolean remoteScreenOFF = false;
	
	public static int rotate = -1;
}
