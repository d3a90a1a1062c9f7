/*
 * Holds app-wide values as static fields. Fixed paths, state codes and filter keys are constants,
 * while connection, battery, download and version state are plain mutable statics that other code
 * reads and overwrites directly. The only code that runs is the static initializer, which records
 * today's date once when the class loads.
 */
package com.melneto.ion.utils;

import java.util.Calendar;
import java.util.Date;

public class Const {
	public static boolean runConnectToCameraTask =true; // 修改wifi的时候如果修改成功则可以running
	public static String FTP_FILE_PATH = "/tmp/ftp/SDdisk/DCIM";
	public static String FTP_CAR_FILE_PATH = "/tmp/ftp/SDdisk/DCIM";
	public static int batteryValue = 0;
	public static String hostVersion = "";//ion的版本号
	public static String wifiVesion = "";//wifi固件的版本号
	
	public static int recordState = -1;//自动录制状态
	/**
	 * Boxed Integer rather than int, so a comparison with == against another Integer compares
	 * references, not values; compare with equals or unbox first.
	 */
	public final static Integer RECURSION_COUNT = 30; //获取wifi ssid最多执行次数

	/**
	 * The loading path is a subfolder of this one, and the preview, thumbnail and file paths below
	 * all sit under it too.
	 */
	public final static String FTP_FILE_LOCAL_PATH = "/mnt/sdcard/iON/ftptmp";//全部下载完成之后再下载的地址
	public final static String FTP_FILE_LOCAL_LOADING_PATH = "/mnt/sdcard/iON/ftptmp/loading";//正在下载的地址
	
	
	public final static String FTP_FILE_LOCAL_PREIMAGE_PATH = "/mnt/sdcard/iON/ftptmp/preimage";//预览图真实的地址
	public final static String FTP_FILE_LOCAL_THUMBNAIL_PATH = "/mnt/sdcard/iON/ftptmp/thumbnail";//预览图真实的地址
	public final static String FTP_FILE_LOCAL_FILE_PATH = "/mnt/sdcard/iON/ftptmp/file";//真实视频的地址
	
	public final static String FTP_CAR_FILE_LOCAL_PREIMAGE_PATH = "/mnt/sdcard/iON/ftptmp/carpreimage";//预览图真实的地址
	public final static String FTP_CAR_FILE_LOCAL_THUMBNAIL_PATH = "/mnt/sdcard/iON/ftptmp/carthumbnail";//预览图真实的地址
	public final static String FTP_CAR_FILE_LOCAL_FILE_PATH = "/mnt/sdcard/iON/ftptmp/carfile";//真实视频的地址

	
	/**
	 * Used as names for hidden folders, since the leading dot hides them on Unix-like file
	 * systems.
	 */
	public static final String ALBUM_THUMBNAIL = ".thumbnail";

	public final static String ALBUM_PREIMAGE = ".preimage";

	public static int battery_level = 0;// 相机的当前电量
	
	
	
	/**
	 * Battery levels run from 0 up to 4, where each step is one more bar; battery_level and
	 * batteryValue start at 0, the default.
	 */
	public final static int  BATTERYDEFAULT = 0;// 电量下载线程初始值
	public final static int  BATTERYFIRST = 1;// 第一条状态 空
	public final static int  BATTERYSECOND = 2;// 第二条状态 1/4
	public final static int  BATTERTHIRD = 3;// 第三条状态 3/4
	public final static int  BATTERYFOURTH= 4;// 第四条状态 是满的
	public final static String  BATTERYNAMEDEFAULT = "Camera battery";
	/**
	 * Starts as the default name and can be overwritten at run time; BATTERYNAMEDEFAULT keeps the
	 * original for a reset.
	 */
	public static String  batteryName = BATTERYNAMEDEFAULT;
	
	
	public static final String ADAPTER_DEFAULT = "";
	public static final String ADAPTER_CAR = "car";
	public static final String ADAPTER_DV = "dv";
	
	
	
	//以下是后过滤器使用
	public static final String FILTER_0 = "FILTER_0";// 没有
	public static final String FILTER_1 = "FILTER_1";// 黑白
	public static final String FILTER_2 = "FILTER_2";// 工笔画
	public static final String FILTER_3 = "FILTER_3";// 墨色画
	public static final String FILTER_4 = "FILTER_4";// 工笔画 黑
	public static final String FILTER_5 = "FILTER_5";// 色彩强化
	public static final String FILTER_6 = "FILTER_6";// 加3D
	public static final String FILTER_7 = "FILTER_7";// 怀旧
	public static final String FILTER_8 = "FILTER_8";// 红外

	/**
	 * Wi-Fi types are digit strings, not ints, so they are compared as text.
	 */
	public static final String WIFI_DEFAULT= "0";//wifi类型默认值
	public static final String WIFI_CAMERA = "1";//不连接互联网
	public static final String WIFI_INTERNET = "2";//连接互联网
	
	public static int year = 0;
	public static int month = 0;
	public static int day = 0;
	static {
		// Runs once, when the class first loads, so year, month and day keep that date even if the
		// app runs past midnight.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so a load in March stores 2, not 3.
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH); 
	}

	public static boolean setIONNet = false;//设置ion 的wifi状态是什么
	public static boolean setWifiEnable = false;//是否打开wifi
	public static String local_ssid = "";//存储本地的ssid
	public static String remote_ssid = "";//存储ion的ssid
	public static String local_pwd = "";// 存储本地的pwd
	public static String remote_pwd = "";// 存储相机的pwd
	
	public static boolean protectedFlag = false;//是否受到密码保护
	
	public static boolean socketRequest = false;//用来判断是不是socket连接成功

	// 文件下载状态
	public final static Integer FTP_DOWN_DEFAULT = 0;
	public final static Integer FTP_DOWN_ING = 1;
	public final static Integer FTP_DOWN_STOP = 2;
	public final static Integer FTP_DOWN_SUCCESS = 3;
	/**
	 * The Integer constant is unboxed into an int, so later comparisons with an int unbox the
	 * constant and compare values.
	 */
	public static int ftp_car_downing = Const.FTP_DOWN_DEFAULT;
	public static int ftp_ion_downing = Const.FTP_DOWN_DEFAULT;

	public final static Integer SEND_ChangeSelect = 1;
	public final static Integer SEND_ChangeDEFAULT = 0;
	public static int send_change = SEND_ChangeDEFAULT;
	// 发送message 用来标记是否下载需要停止

	public final static Integer DOWN_STOP = 1;
	public final static Integer DOWN_DEFAULT = 0;
	/**
	 * Set to DOWN_STOP to tell a running car download to stop; sent_ion_down does the same for the
	 * other download.
	 */
	public static int sent_car_down = Const.DOWN_DEFAULT;

	public static int sent_ion_down = Const.DOWN_DEFAULT;
	public static boolean ionWifSetting = false;//用来标记是否要链接wifi无线网

	/**
	 * Stages of the start-up sync run in order: 0 before it starts, 1 while the two version fields
	 * are being fetched, 2 when it is done.
	 */
	public final static Integer SYNANDINITED_DEFAULT = 0;// ion初始化
	public final static Integer SYNANDINITED_INIT = 1;// 开始获取hostVersion和wifiVesion这两参数
	public final static Integer SYNANDINITED_FINISHED = 2;// finished
	
	//用来标记电池线程运行到哪一步了
	public final static Integer BATTERTTHREAD_DEFAULT = 0;// 无操作
	public final static Integer BATTERTTHREAD_START = 1;// 电池线程需要start
	public final static Integer BATTERTTHREAD_SUCCESS = 2;// 电池线程 finished
	public final static Integer BATTERTTHREAD_FAIL = 3;// 电池线程 fail
	public final static Integer BATTERTTHREAD_END = 4;// 电池线程 end 取消恢复初始化参数
	
	/**
	 * 6 * 1024 * 1024 = 6,291,456 bytes, which is 6 MiB.
	 */
	private static final int CWJ_HEAP_SIZE = 6* 1024 *1024 ;
	public static final float TARGET_HEAP_UTILIZATION = 0.75f;

}
