/*
 * Builds camera remote-control command scripts as byte arrays made of 16-byte lines, and parses
 * the replies that come back with the same line layout. Each builder asks a fresh RemoteUtil for
 * lines (a read/write line carrying the command word, then read, mask, compare, delay or loop
 * lines), copies them with copyByte at 16-byte offsets and closes with set_cmd_line_end; its
 * paired *_ret method checks the reply length against the same size and decodes little-endian
 * words from bytes 12 to 15 of chosen lines. Settings flow both ways through the static fields of
 * Setting: remote_spi_get_settings_ret fills them via settingFilter, and remote_spi_set_settings
 * reads them back through ConvertSetting or CarConvertSetting. settingFilter also sets
 * Const.batteryName, which later picks the battery thresholds and the settings list, so
 * remote_spi_set_settings needs it non-null before it runs.
 */
package com.melneto.ion.jni;

import com.melneto.ion.Setting;
import com.melneto.ion.utils.Const;

/**
 * Holds no per-object state: the builders and parsers are static and share only the static byte
 * arrays below, plus the Setting and Const fields they read or write; only remote_spi_uvc_debug
 * and the SPI_LOGIC_*, SPI_LOOP_READ and SPI_N_DELAY fields need an instance.
 */
public class RemoteSpi {
	/**
	 * Setting ids: each is the third byte (index 2) of a 4-byte entry from ConvertSettingEx and is
	 * read back from byte 14 of a reply line in remote_spi_get_settings_ret, where settingFilter
	 * switches on it.
	 */
	public final static int SETTING_PHOTO_RESOLUTIONS = 0x90;
	public final static int SETTING_PHOTO_MODE = 0x91;
	public final static int SETTING_FHD_RESOLUTION = 0x92;
	public final static int SETTING_HD_RESOLUTION = 0x93;
	public final static int SETTING_TV_TYPE = 0x94;
	public final static int SETTING_AUTO_POWER = 0x95;
	public final static int SETTING_FREQUENCY = 0x96;
	public final static int SETTING_DAY = 0x97;
	public final static int SETTING_MONTH = 0x98;
	public final static int SETTING_YEAR = 0x99;
	public final static int SETTING_HOUR = 0x9a;
	public final static int SETTING_MINUTE = 0x9b;
	public final static int SETTING_SECOND = 0x9c;
	public final static int SETTING_AUTO_ROTATE = 0x9d;
	public final static int SETTING_LANGUAGE = 0x9e;
	public final static int SETTING_VERSION = 0x9f;
	public final static int SETTING_FORMAT = 0xa0;
	
	/**
	 * These two ids are sent only by CarConvertSetting, so the 15-entry ConvertSetting list never
	 * writes them, though settingFilter still reads them from replies.
	 */
	public final static int VIDEO_LENGHT = 0x70;
	public final static int SENSITIVITY = 0x71;
	
	
	/**
	 * Four zero bytes, passed as both parameters of the two-line commands and as the compare value
	 * of set_ret_logic_and; these public arrays are shared, so writing into one changes every
	 * command built afterwards.
	 */
	public static final byte[] zero = new byte[4];

	public static final byte[] one = new byte[4];

	/**
	 * Filled in the static block with 0xff in bytes 0 and 1 and zero above, so in the
	 * little-endian order the parsers use it covers the low 16 bits of a word.
	 */
	public static final byte[] mask = new byte[4];

	/**
	 * cmp1 holds 0x80 and cmp2 0x90 in byte 0; they bound the same range that
	 * remote_spi_video_start_ret (0x80 to below 0x90) and remote_spi_shot_ret (128 to below 144)
	 * accept as an operation result.
	 */
	public static final byte[] cmp1 = new byte[4];

	public static final byte[] cmp2 = new byte[4];

	public final static int SPI_CMP_LARGE = 0x20;

	public final static int SPI_CMP_LARGE_EQUAL = 0x21;

	public final static int SPI_CMP_LESS = 0x22;

	public final static int SPI_CMP_LESS_EQUAL = 0x23;

	/**
	 * 0x24 and 0x26 here equal the literal first bytes that the video and shot builders pass to
	 * set_ret_between.
	 */
	public final static int SPI_CMP_BETWEEN_N_N = 0x24;

	public final static int SPI_CMP_BETWEEN_N_E = 0x25;

	public final static int SPI_CMP_BETWEEN_E_N = 0x26;

	public final static int SPI_CMP_BETWEEN_E_E = 0x27;

	public final static int SPI_FUNCTION_RO = 0x11;

	public final static int SPI_FUNCTION_WO = 0x12;

	public final static int SPI_FUNCTION_WR = 0x10;

	/**
	 * Not static, unlike the other constants, so these are reachable only through a RemoteSpi
	 * instance.
	 */
	public final int SPI_LOGIC_AND = 0x30;

	public final int SPI_LOGIC_OR = 0x31;

	public final int SPI_LOOP_READ = 0x40;

	public final int SPI_N_DELAY = 0X50;
	
	public final static int CAMERA_TYPE = 0xA4;
	
	
	/**
	 * These codes match the byte placed at index 2 of the command word: 0x81 in remote_spi_shot,
	 * 0x82 and 0x83 in the video builders, 0xA1 in remote_spi_get_settings and 0x3F in the battery
	 * builders, while UVC, UDISK, UPDATE_FW, RESTART and DEBUG are used by name.
	 */
	public final static int REMOTE_IOCTRL_SHOT  = 0x81;
	public final static int REMOTE_IOCTRL_VIDEO_STAR  = 0x82;
	public final static int REMOTE_IOCTRL_VIDEO_STOP  = 0x83;
	
	public final static int REMOTE_IOCTRL_GET_SETTINGS = 0xA1;
	public final static int REMOTE_IOCTRL_SET_SETTINGS = 0xA2;
	public final static int REMOTE_IOCTRL_UPDATE_FW = 0xA3;
	
	public final static int REMOTE_IOCTRL_RESTART      = 0xA5;
	public final static int REMOTE_IOCTRL_DEBUG        = 0x85;
	public final static int REMOTE_IOCTRL_BATTERY      = 0x3F;
	public final static int REMOTE_IOCTRL_UVC 		   = 0x43;
	public final static int REMOTE_IOCTRL_UDISK		   = 0x44;
	
	
	static {

		// Runs once at class load, before any builder can read these arrays.
		mask[0] = (byte) 0xff;
		mask[1] = (byte) 0xff;
		mask[2] = (byte) 0x00;
		mask[3] = (byte) 0x00;

		cmp1[0] = (byte) 0x80;
		cmp1[1] = (byte) 0x00;
		cmp1[2] = (byte) 0x00;
		cmp1[3] = (byte) 0x00;

		cmp2[0] = (byte) 0x90;
		cmp2[1] = (byte) 0x00;
		cmp2[2] = (byte) 0x00;
		cmp2[3] = (byte) 0x00;

		one[0] = 1;
		one[1] = 0;
		one[2] = 0;
		one[3] = 0;

		zero[0] = 0;
		zero[1] = 0;
		zero[2] = 0;
		zero[3] = 0;
	}
	
	/**
	 * Same three-line layout as getBatteryData but with 0x49 as the command byte: a read/write
	 * line, a read line with 100000 and a parameter whose byte 0 is 1, then the end line, 48 bytes
	 * in all to match the MAX_CONFIG length that remote_spi_get_3cgmodel_ret checks.
	 */
	public static byte[] get3CGModelData() {
		byte[] param = new byte[48];
		RemoteUtil r = new RemoteUtil();
		byte[] p1,p2,p3;
		p1 = new byte[4];
		byte[] cmd = new byte[4]; 
		p2 = new byte[4];
		p3 = new byte[4];

		cmd[0] = 0;
		cmd[1] = 0;
		cmd[2] = 0x49;
		cmd[3] = 0x5a;
		p1[0] = 0;
		p1[1] = 0;
		p1[2] = 0;
		p1[3] = 0;
		p2[0] = 0;
		p2[1] = 0;
		p2[2] = 0;
		p2[3] = 0;
		p3[0] = 0;
		p3[1] = 0;
		p3[2] = 0;
		p3[3] = 0;

		byte[] ret_param = r.set_rw_func(cmd, p2, p3);
		// Each returned line goes to the next 16-byte offset (0, 16, 32); copyByte copies the
		// whole returned array, so a line longer than 16 bytes would run into the next slot.
		copyByte(ret_param, param, 0);
		p1 = r.int2ByteArray(100000, 32);

		byte[] ird = new byte[4];
		ird[0] = 1;
		ird[1] = 0;
		ird[2] = 0;
		ird[3] = 0;

		ret_param = r.set_ro_func(p1, ird);

		copyByte(ret_param, param, 16);
		ret_param = r.set_cmd_line_end();
		copyByte(ret_param, param, 32);

		return param;
	}
	
	
	/**
	 * Builds the 48-byte battery query, laid out like get3CGModelData but with command byte 0x3f
	 * (REMOTE_IOCTRL_BATTERY); remote_spi_get_battery builds the same bytes.
	 */
	public static byte[] getBatteryData() {
		byte[] param = new byte[48];
		RemoteUtil r = new RemoteUtil();
		byte[] p1,p2,p3;
		p1 = new byte[4];
		byte[] cmd = new byte[4]; 
		p2 = new byte[4];
		p3 = new byte[4];

		cmd[0] = 0;
		cmd[1] = 0;
		cmd[2] = 0x3f;
		cmd[3] = 0x5a;
		p1[0] = 0;
		p1[1] = 0;
		p1[2] = 0;
		p1[3] = 0;
		p2[0] = 0;
		p2[1] = 0;
		p2[2] = 0;
		p2[3] = 0;
		p3[0] = 0;
		p3[1] = 0;
		p3[2] = 0;
		p3[3] = 0;

		byte[] ret_param = r.set_rw_func(cmd, p2, p3);
		copyByte(ret_param, param, 0);
		p1 = r.int2ByteArray(100000, 32);

		byte[] ird = new byte[4];
		ird[0] = 1;
		ird[1] = 0;
		ird[2] = 0;
		ird[3] = 0;

		ret_param = r.set_ro_func(p1, ird);

		copyByte(ret_param, param, 16);
		ret_param = r.set_cmd_line_end();
		copyByte(ret_param, param, 32);

		return param;
	}
	
	/**
	 * Copies all of src into dst starting at start and returns dst itself, so callers may ignore
	 * the result; it throws ArrayIndexOutOfBoundsException when start + src.length exceeds
	 * dst.length.
	 */
	public static byte[] copyByte(byte[] src, byte[] dst, int start) {
		int len = src.length;

		for (int i = 0; i < len; i++) {
			dst[i + start] = src[i];
		}
		return dst;
	}
	
	/**
	 * Same bytes as getBatteryData, sized by MAX_CONFIG; its reply is decoded by
	 * remote_spi_get_battery_ret.
	 */
	public static byte[] remote_spi_get_battery() {
		byte[] param = new byte[MAX_CONFIG];
		RemoteUtil r = new RemoteUtil();
		byte[] p1,p2,p3;
		p1 = new byte[4];
		byte[] cmd = new byte[4]; 
		p2 = new byte[4];
		p3 = new byte[4];

		cmd[0] = 0;
		cmd[1] = 0;
		cmd[2] = 0x3f;
		cmd[3] = 0x5a;
		p1[0] = 0;
		p1[1] = 0;
		p1[2] = 0;
		p1[3] = 0;
		p2[0] = 0;
		p2[1] = 0;
		p2[2] = 0;
		p2[3] = 0;
		p3[0] = 0;
		p3[1] = 0;
		p3[2] = 0;
		p3[3] = 0;

		byte[] ret_param = r.set_rw_func(cmd, p2, p3);
		copyByte(ret_param, param, 0);
		p1 = r.int2ByteArray(100000, 32);

		byte[] ird = new byte[4];
		ird[0] = 1;
		ird[1] = 0;
		ird[2] = 0;
		ird[3] = 0;

		ret_param = r.set_ro_func(p1, ird);

		copyByte(ret_param, param, 16);
		ret_param = r.set_cmd_line_end();
		copyByte(ret_param, param, 32);

		return param;
	}
	
	/**
	 * 48 bytes, three 16-byte lines; also the exact reply length that the battery, model and
	 * rotate parsers require.
	 */
	private final static int  MAX_CONFIG = 16*3;
	/**
	 * Turns the 16-bit reading at bytes 28 and 29 (byte 12 of the second reply line, byte 29 high)
	 * into Const.batteryValue of 100, 66, 33 or 5. Example: strings "90" and "03" give s = 0x0390
	 * = 912, which is 100 in the first table (904 < s <= 1024) but 33 in the second (878 < s <=
	 * 918). A reading in no range leaves batteryValue unchanged, yet true is still returned; only
	 * a length other than 48 gives false.
	 */
	public static boolean remote_spi_get_battery_ret(int msgLen, byte[] msgdata) {
		boolean flag = false;
		if(msgLen == MAX_CONFIG) {
			RemoteUtil r = new RemoteUtil();
			
			byte[] ret1 = new byte[2];
			ret1[0] = msgdata[28];
			ret1[1] = msgdata[29];
			String[] r1 =  r.bytes2HexString(ret1);
			int s = (Integer.parseInt(r1[1],16) << 8)  | Integer.parseInt(r1[0],16);
			// The first table applies when the name equals the checked literal or contains "3cg";
			// equals on the literal tolerates null, and the null check guards the contains test,
			// so a null name falls to the second table.
			if("iON Adventure".equals(Const.batteryName) || (Const.batteryName != null && Const.batteryName.toLowerCase().trim().contains("3cg"))) {
				if(s > 904 && s <= 1024)   { Const.batteryValue = 100; }
				else if(s > 870 && s <= 904) { Const.batteryValue = 66; }
				else if(s > 840 && s <= 870) { Const.batteryValue = 33; }
				else if(s > 783 && s <= 840) { Const.batteryValue = 5; }	
			} else {
				if(s > 948 && s <= 1024)   { Const.batteryValue = 100; }
				else if(s > 918 && s <= 948) { Const.batteryValue = 66; }
				else if(s > 878 && s <= 918) { Const.batteryValue = 33; }
				else if(s > 828 && s <= 878) { Const.batteryValue = 5; }	
			}
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Returns 2 or 1 when the high reply byte (index 29) reads as that number, otherwise 0; byte
	 * 28 is fetched but not compared, and any length other than 48 returns 0.
	 */
	public static int remote_spi_get_3cgmodel_ret(int msgLen, byte[] msgdata) {
		int result = 0;
		if(msgLen == MAX_CONFIG) {
			RemoteUtil r = new RemoteUtil();
			
			byte[] ret1 = new byte[2];
			ret1[0] = msgdata[28];
			ret1[1] = msgdata[29];
			String[] r1 =  r.bytes2HexString(ret1);
			try {
				// parseInt without a radix reads the string as decimal, so "02" gives 2, while a
				// string holding hex letters throws NumberFormatException, which the empty catch
				// swallows, leaving 0.
				if(Integer.parseInt(r1[1]) == 2) { 
					result = 2;
				} else if(Integer.parseInt(r1[1]) == 1) {
					result = 1;
				} else {
					result = 0;
				}
			} catch (Exception e) {}
		}
		
		return result;
	}
	
	/**
	 * 80 bytes: five 16-byte lines, the last being the end line at offset 64.
	 */
	private final static int  REMOTE_VIDEO_START_SIZE = MAX_CONFIG + 16*2;
	
	/**
	 * Builds the start-recording script: the command line with byte 0x82, a read line with
	 * 70000000 and a zero parameter, an AND line applying mask against zero, a between line with
	 * compare code 0x24, the cmp1 and cmp2 bounds and one, and the end line.
	 */
	public static byte[] remote_spi_video_start() {
		byte[] param = new byte[REMOTE_VIDEO_START_SIZE];
		RemoteUtil r = new RemoteUtil();
		byte[] p1,p2,p3;
		p1 = new byte[4];
		byte[] cmd = new byte[4]; 
		p2 = new byte[4];
		p3 = new byte[4];

		cmd[0] = 0x0;
		cmd[1] = 0x0;
		cmd[2] = (byte)0x82;
		cmd[3] = 0x5a;
		p2[0] = 0;
		p2[1] = 0;
		p2[2] = 0;
		p2[3] = 0;
		p3[0] = 0;
		p3[1] = 0;
		p3[2] = 0;
		p3[3] = 0;

		byte[] ret_param = r.set_rw_func(cmd, p2, p3);
		copyByte(ret_param, param, 0);
		p1 = r.int2ByteArray(70000000, 32);

		p3[0] = 0;
		p3[1] = 0;
		p3[2] = 0;
		p3[3] = 0;
		ret_param = r.set_ro_func(p1, p3);

		copyByte(ret_param, param, 16);

		ret_param = r.set_ret_logic_and(mask, true, zero);
		copyByte(ret_param, param, 32);

		cmd[0] = 0x24;
		cmd[1] = (byte) 0x0;
		cmd[2] = (byte) 0x0;
		cmd[3] = (byte) 0x0;

		ret_param = r.set_ret_between(cmd, cmp1, cmp2, one);
		copyByte(ret_param, param, 48);

		ret_param = r.set_cmd_line_end();
		copyByte(ret_param, param, 64);

		return param;
	}
	
	/**
	 * Returns -1 when the length is not 80 or when either of the first two reply lines carries
	 * 0xfffffffe in bytes 12 to 15; otherwise the low 16 bits of the second line's word when they
	 * fall in 0x80 to 0x8f, else 0. Example: bytes 28 to 31 of 85 00 00 00 with a normal first
	 * line give 0x85 = 133. A wrong length and the marker both give -1, so callers cannot tell
	 * them apart.
	 */
	public static int remote_spi_video_start_ret(int msgLen, byte[] msgdata) {
		int result = -1;
		if(msgLen == REMOTE_VIDEO_START_SIZE) {

			RemoteUtil r = new RemoteUtil();
			byte[] ret2byte = new byte[4];
			ret2byte[0] = msgdata[28];
			ret2byte[1] = msgdata[29];
			ret2byte[2] = msgdata[30];
			ret2byte[3] = msgdata[31];

			byte[] ret4byte = new byte[4];
			ret4byte[0] = msgdata[12];
			ret4byte[1] = msgdata[13];
			ret4byte[2] = msgdata[14];
			ret4byte[3] = msgdata[15];

			String[] r1 =  bytes2HexString(ret4byte);
			String[] r2 =  bytes2HexString(ret2byte);

			// Shifting the top byte left by 24 sets the sign bit, so ff ff ff fe assembles to -2,
			// the same int as the literal 0xfffffffe it is compared with.
			int rs1 = (Integer.parseInt(r1[3],16) << 24 ) | (Integer.parseInt(r1[2],16) << 16)|(Integer.parseInt(r1[1],16) << 8)  | Integer.parseInt(r1[0],16);
			int rs2 = (Integer.parseInt(r2[3],16) << 24 ) | (Integer.parseInt(r2[2],16) << 16)|(Integer.parseInt(r2[1],16) << 8)  | Integer.parseInt(r2[0],16);
			
			byte[] operationResult = new byte[2];
			operationResult[0] = msgdata[28];
			operationResult[1] = msgdata[29];
			
			String[] operationStr =  r.bytes2HexString(operationResult);
			int operationResultInt = (Integer.parseInt(operationStr[1],16) << 8) | Integer.parseInt(operationStr[0],16);
			if(rs2 == 0xfffffffe || rs1 == 0xfffffffe) {
				result = -1;
			} else {
				if(operationResultInt >= 0x80 && operationResultInt < 0x90) {
					result = operationResultInt;
				} else {
					result = 0;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same 80-byte size as the start script, which lets remote_spi_video_stop_ret reuse the start
	 * parser.
	 */
	private final static int  REMOTE_VIDEO_STOP_SIZE = MAX_CONFIG + 16*2;
	
	/**
	 * Identical layout to remote_spi_video_start except command byte 0x83 and 30000000 in the read
	 * line.
	 */
	public static byte[] remote_spi_video_stop() {
		byte[] param = new byte[REMOTE_VIDEO_STOP_SIZE];
		RemoteUtil r = new RemoteUtil();
		byte[] p1,p2,p3;
		p1 = new byte[4];
		byte[] cmd = new byte[4]; 
		p2 = new byte[4];
		p3 = new byte[4];

		cmd[0] = 0x0;
		cmd[1] = 0x0;
		cmd[2] = (byte)0x83;
		cmd[3] = 0x5a;
		p2[0] = 0;
		p2[1] = 0;
		p2[2] = 0;
		p2[3] = 0;
		p3[0] = 0;
		p3[1] = 0;
		p3[2] = 0;
		p3[3] = 0;

		byte[] ret_param = r.set_rw_func(cmd, p2, p3);
		copyByte(ret_param, param, 0);
		p1 = r.int2ByteArray(30000000, 32);

		p3[0] = 0;
		p3[1] = 0;
		p3[2] = 0;
		p3[3] = 0;
		ret_param = r.set_ro_func(p1, p3);

		copyByte(ret_param, param, 16);

		ret_param = r.set_ret_logic_and(mask, true, zero);
		copyByte(ret_param, param, 32);

		cmd[0] = 0x24;
		cmd[1] = (byte) 0x0;
		cmd[2] = (byte) 0x0;
		cmd[3] = (byte) 0x0;

		ret_param = r.set_ret_between(cmd, cmp1, cmp2, one);
		copyByte(ret_param, param, 48);

		ret_param = r.set_cmd_line_end();
		copyByte(ret_param, param, 64);

		return param;
	}
	
	/**
	 * Valid only while both scripts share the 80-byte size, since the start parser checks exactly
	 * that length.
	 */
	public static int remote_spi_video_stop_ret(int msgLen, byte[] msgdata) {
		return remote_spi_video_start_ret(msgLen, msgdata);
	}
	
	/**
	 * Builds the 112-byte settings read: command line with 0xa1, read line with 500000 and
	 * parameter 1, an AND line masking only byte 0 against rv, greater-than and less-than lines
	 * comparing rv with ird, a loop-read line reusing the same 500000 array and ird with a zero
	 * delay, then the end line at 96.
	 */
	public static byte[] remote_spi_get_settings() {
		byte[] param = new byte[MAX_CONFIG + 16*4];
		RemoteUtil r = new RemoteUtil();
		byte[] p1,p2,p3;
		p1 = new byte[4];
		byte[] cmd = new byte[4]; 
		p2 = new byte[4];
		p3 = new byte[4];

		cmd[0] = 0x0;
		cmd[1] = 0x0;
		cmd[2] = (byte)0xa1;
		cmd[3] = 0x5a;
		p2[0] = 0;
		p2[1] = 0;
		p2[2] = 0;
		p2[3] = 0;
		p3[0] = 0;
		p3[1] = 0;
		p3[2] = 0;
		p3[3] = 0;

		byte[] ret_param = r.set_rw_func(cmd, p2, p3);
		copyByte(ret_param, param, 0);
		p1 = r.int2ByteArray(500000, 32);

		byte[] ird = new byte[4];

		ird[0] = 1;
		ird[1] = 0;
		ird[2] = 0;
		ird[3] = 0;
		ret_param = r.set_ro_func(p1, ird);

		copyByte(ret_param, param, 16);

		byte[] resume_mask = new byte[4];
		resume_mask[0] = (byte) 0xff;
		resume_mask[1] = 0;
		resume_mask[2] = 0x0;
		resume_mask[3] = 0x0;
		byte[] rv = new byte[4];
		rv[0] = 0;
		rv[1] = 0;
		rv[2] = 0;
		rv[3] = 0;
		ret_param = r.set_ret_logic_and(resume_mask, true, rv);
		copyByte(ret_param, param, 32);

		ret_param = r.set_ret_large_than(rv, ird);
		copyByte(ret_param, param, 48);

		ret_param = r.set_ret_less_than(rv, ird);
		copyByte(ret_param, param, 64);

		byte[] delay = new byte[4];
		delay[0] = 0;
		delay[1] = 0;
		delay[2] = 0;
		delay[3] = 0;

		ret_param = r.set_spi_loop_read(delay, p1, ird);
		copyByte(ret_param, param, 80);

		ret_param = r.set_cmd_line_end();
		copyByte(ret_param, param, 96);

		return param;
	}
	
	/**
	 * Reads bytes 12 to 31 before checking msgLen, so msgdata needs at least 32 bytes even when
	 * the length test fails. Returns -1 for a reply shorter than 112 bytes, a 0xfffffffe marker in
	 * either of the first two lines, or a 16-bit count at bytes 28 and 29 outside 1 to 98;
	 * otherwise feeds each setting line to settingFilter and returns 0, whether or not any id was
	 * recognised.
	 */
	public static int remote_spi_get_settings_ret(int msgLen , byte[]  msgdata) {
		int result = -1;
		RemoteUtil r = new RemoteUtil();
		
		byte[] ret1 = new byte[2];
		ret1[0] = msgdata[28];
		ret1[1] = msgdata[29];
		String[] r1 =  r.bytes2HexString(ret1);
		int d1 =  (Integer.parseInt(r1[1],16) << 8)  | Integer.parseInt(r1[0],16);
		String[] r3 = bytes2HexString(new byte[] {msgdata[12],msgdata[13],msgdata[14],msgdata[15]});
		int rs1 = (Integer.parseInt(r3[3],16) << 24) | (Integer.parseInt(r3[2],16) << 16) | (Integer.parseInt(r3[1],16) << 8) | Integer.parseInt(r3[0],16);
		String[] r4 = bytes2HexString(new byte[] {msgdata[28],msgdata[29],msgdata[30],msgdata[31]});
		int rs2 = (Integer.parseInt(r4[3],16) << 24) | (Integer.parseInt(r4[2],16) << 16) | (Integer.parseInt(r4[1],16) << 8) | Integer.parseInt(r4[0],16);
		// Setting entries start at the sixth line (offset 80), after the five fixed lines of the
		// request.
		int startPos = 80;
		if(msgLen < MAX_CONFIG + 16*4 || rs1 == 0xfffffffe || rs2 == 0xfffffffe || (d1 >= 99 || d1 < 1)) {
			result = -1;
		} else {
			result = 0;
			int position=0;
			while (true) {
					position++;
					// Within each line, byte 12 is value2, byte 13 is value and bytes 14 and 15
					// form the setting id, the same order ConvertSettingEx packs on the way out.
					int startPosition = startPos+12;
					ret1 = new byte[2];
					ret1[0] = msgdata[startPosition];
					ret1[1] = msgdata[startPosition+1];
					String[] r2 =  r.bytes2HexString(ret1);
					
					ret1 = new byte[2];
					ret1[0] = msgdata[startPosition+2];
					ret1[1] = msgdata[startPosition+3];
					String[] r2a =  r.bytes2HexString(ret1);
					int temp32 =  (Integer.parseInt(r2a[1],16) << 8)  | Integer.parseInt(r2a[0],16);
					int value = Integer.parseInt(r2[1],16);
					int value2 = Integer.parseInt(r2[0],16);
					
					settingFilter(temp32, value, value2);
					
					if(position == ((msgLen / 16) - 6))  {
						break;
					}
					startPos +=16;
			}
			
		}
		return result;
	}

	/**
	 * Stores one decoded entry into the matching Setting or Const field; ids not in the switch are
	 * only printed.
	 */
	private static void settingFilter(int temp3, int value, int value2) {
		System.out.println("tempm===="+temp3);
		switch (temp3) {
			case VIDEO_LENGHT:
				Setting.video_length = value;
				System.out.println("video_length=="+Setting.video_length);
				break;
			case SENSITIVITY:
				Setting.gsensor_sensitivity = value;
				System.out.println("gsensor_sensitivity=="+Setting.gsensor_sensitivity);
				break;
			case SETTING_AUTO_POWER:
				Setting.auto_power_down = value;
				System.out.println("auto_power_down=="+Setting.auto_power_down);
				break;
			case SETTING_PHOTO_RESOLUTIONS:
				Setting.photo_resolution = value;
				System.out.println("photo_resolution=="+Setting.photo_resolution);
				break;
			case SETTING_PHOTO_MODE:
				// Photo modes 1 and 2 are stored directly; mode 3 with value2 of 1 to 4 becomes 3
				// to 6, the inverse of the converters' encoding. Example: value 3 and value2 2
				// give photo_mode 4, which ConvertSetting sends back as value1 3, value2 2. Any
				// other pair leaves photo_mode unchanged.
				if(value == 0x01 || value == 0x02) {
					Setting.photo_mode = value;
				} else if(value == 0x03 && (value2 > 0 && value2 < 5)) {
					Setting.photo_mode = value2 + 2;
				}
				System.out.println("photo_mode=="+Setting.photo_mode);
				break;
			case SETTING_FHD_RESOLUTION:
				Setting.video_fhd_resolution = value;
				System.out.println("video_fhd_resolution=="+Setting.video_fhd_resolution);
				break;
			case SETTING_HD_RESOLUTION:
				Setting.video_hd_resolution = value;
				System.out.println("video_hd_resolution=="+Setting.video_hd_resolution);
				break;
			case SETTING_TV_TYPE:
				Setting.general_tv_type = value;
				System.out.println("general_tv_type=="+Setting.general_tv_type);
				break;
			case SETTING_DAY:
				// Day and month are stored one lower and the converters add 1 back, so a received
				// 15 is kept as 14.
				Setting.day = value - 1;
				System.out.println("day:"+Setting.day);
				break;
			case SETTING_MONTH:
				Setting.month = value - 1;
				System.out.println("month:"+Setting.month);
				break;
			case SETTING_YEAR: 
				int temp1 = value;
				// Values above 0x80 lose that offset, e.g. 0x98 becomes 24; 0x80 itself and
				// anything below are kept as received.
				if (temp1 > 0x80) {
					Setting.year = temp1 - 0x80;
				} else {
					Setting.year = temp1;
				}
				System.out.println("year:"+Setting.year);
				break;
			case SETTING_HOUR: 
				Setting.hour = value;
				System.out.println("hour:"+Setting.hour);
				break;
			case SETTING_MINUTE:
				Setting.min = value;
				System.out.println("min:"+Setting.min);
				break;
			case SETTING_SECOND:
				Setting.sec = value;
				System.out.println("sec:"+Setting.sec);
				break;
			case SETTING_AUTO_ROTATE:
				Setting.auto_rotate = value;
				System.out.println("auto_rotate=="+Setting.auto_rotate);
				break;
			case SETTING_LANGUAGE:
				// Accepted only with value2 of 0 and value below 9, stored one lower (1 to 8
				// become 0 to 7, 0 becomes -1); other pairs leave language unchanged.
				if(value2 == 0 && value < 9) {
					Setting.language = value-1;
				}
				System.out.println("language=="+Setting.language);
				break;
			case SETTING_VERSION:
				// value is the high byte: value 1 and value2 5 give 0x0105 = 261.
				Setting.version = ((value)  << 8) + value2;
				System.out.println("version=="+Setting.version);
				break;
			case CAMERA_TYPE:
				// Combines the two bytes the same way as the version, then sets Const.batteryName
				// for four known codes; other codes leave the name as it was, which the battery
				// parser and remote_spi_set_settings then act on.
				int cameraType = ((value)  << 8) + value2;
				switch (cameraType) {
					case 0x3a56:
						Const.batteryName = "iON Air Pro";
						break;
					case 0x3a57:
						Const.batteryName = "iON Adventure";
						break;
					case 0x3a58:
						Const.batteryName = "iON The Game";
						break;
					case 0x3a59:
						Const.batteryName = "iON Air Pro2";
						break;
				}
				break;
		}
	}

	/**
	 * Builds a write script from the current Setting fields: each 4-byte entry becomes a
	 * write-only line followed by a delay line, and the script ends with the end line. Requires
	 * Const.batteryName to be non-null unless it equals the first checked name, because
	 * toLowerCase is called on it.
	 */
	public static byte[] remote_spi_set_settings() {
		RemoteUtil r = new RemoteUtil();
		byte[] cmdData;
		if("iON Adventure".equals(Const.batteryName) || Const.batteryName.toLowerCase().trim().contains("3cg")) {
			cmdData = CarConvertSetting();
		} else {
			cmdData = ConvertSetting();
		}

		
		// This is a byte count, 68 for the 17-entry list or 60 for the 15-entry one, not a count
		// of settings. For 68: the buffer is 4 * 2 * 68 + 16 = 560 bytes, 17 entries take two
		// 16-byte lines each (544 bytes), and the end line lands at 68 * 2 * 4 = 544.
		int settings_count = cmdData.length; 
		// each 4-byte setting is written and followed by a delay line
		byte[] linedata = new byte[4 * 2 * settings_count + 16];

		byte[] param_size = new byte[4];
		param_size[0] = 1;
		param_size[1] = 0;
		param_size[2] = 0;
		param_size[3] = 0;

		byte[] param = r.int2ByteArray(1000000, 32);

		byte[] ndelay_param = r.int2ByteArray(20000, 32);

		int j = 0;
		
		byte[] bytes = new byte[4];
		// The three i++ inside the body plus the loop's own step advance i by 4, so i starts at 0,
		// 4, 8 ... 64 and the body runs once per entry; the next start, 68, fails i < 67.
		for (int i = 0; i < settings_count - 1; i++) {
			bytes[0] = cmdData[i++];
			bytes[1] = cmdData[i++];
			bytes[2] = cmdData[i++];
			bytes[3] = cmdData[i];
			byte[] ret_param = r.set_wo_func(bytes , param, param_size);
			copyByte(ret_param, linedata, j * 16);
			
			byte[] ndelayData = r.set_ndelay(ndelay_param);
			copyByte(ndelayData, linedata, (j+1) * 16);
			j+=2;
		}

		byte[] ret_param = r.set_cmd_line_end();
		copyByte(ret_param, linedata, settings_count * 2 * 4);
		
		return linedata;
	}
	
	/**
	 * Checks every reply line but the last: (msgLen / 16) - 1 lines, 34 for a 560-byte reply.
	 * Returns -1 as soon as one line's bytes 12 to 15 assemble to 0xfffffffe, 0 if at least one
	 * line was checked without it, and -1 when msgLen is 16 or less or gives a count of 0 (17 to
	 * 31 bytes).
	 */
	public static int remote_spi_set_settings_ret(int msgLen , byte[] msgdata) {
		int result = -1;
		if(msgLen > 16) {
			byte[] ret4byte = new byte[4];
			int run_count = (msgLen/16) - 1;
			for(int i=0;i<run_count;i++) {
				ret4byte[0] = msgdata[i*16 + 12];
				ret4byte[1] = msgdata[i*16 + 13];
				ret4byte[2] = msgdata[i*16 + 14];
				ret4byte[3] = msgdata[i*16 + 15];
				String[] r4 =  bytes2HexString(ret4byte);
				int rd = (Integer.parseInt(r4[3],16) << 24 ) | (Integer.parseInt(r4[2],16) << 16)|(Integer.parseInt(r4[1],16) << 8)  | Integer.parseInt(r4[0],16);
				if(rd == 0xfffffffe) {
					return -1;
				}
				result = 0;
				System.out.println("i==="+i);
			}
		} 
		return result;
	}
	
	
	/**
	 * Packs one entry little-endian as [value2, value1, flag, 0]; each int is cut to its low 8
	 * bits by the cast. Example: SETTING_DAY with value1 15 gives 00 0f 97 00, which
	 * remote_spi_get_settings_ret reads back as value2 0, value 15, id 0x97.
	 */
	public static byte[] ConvertSettingEx(int flag , int value1 , int value2) {
		byte[] settings = new byte[4];
		settings[3] = 0;
		settings[2] = (byte)flag;
		settings[1] = (byte)value1;
		settings[0] = (byte)value2;
		return settings;
	}
	
	/**
	 * Fills 17 fixed 4-byte slots in order: the 15 entries of ConvertSetting at offsets 0 to 56,
	 * then SENSITIVITY at 60 and VIDEO_LENGHT at 64.
	 */
	public static byte[] CarConvertSetting() {
		byte[] settings = new byte[17*4];
		
		int flag = SETTING_PHOTO_RESOLUTIONS;
		int value1 = Setting.photo_resolution;
		int value2 = 0;
		byte[] result = ConvertSettingEx(flag, value1, value2);
		copyByte(result, settings, 0);
				
		flag = SETTING_PHOTO_MODE;
		// A photo_mode above 6 matches neither branch, so slot 4 stays all zeros and is still sent
		// by remote_spi_set_settings as an entry with id 0.
		if(Setting.photo_mode <= 2) {
			value1 = Setting.photo_mode;
			value2 = 0;
			byte[] resultsub = ConvertSettingEx(flag, value1, value2);
			copyByte(resultsub, settings, 4);
		} else if(Setting.photo_mode > 2 && Setting.photo_mode <= 6) {
			value1 = 3;
			value2 = Setting.photo_mode - 2;
			byte[] resultsub = ConvertSettingEx(flag, value1, value2);
			copyByte(resultsub, settings, 4);
		}
		
		flag = SETTING_FHD_RESOLUTION;
		value1 = Setting.video_fhd_resolution;
		value2 = 0;
		byte[] result1 = ConvertSettingEx(flag, value1, value2);
		copyByte(result1, settings, 8);
				
		flag = SETTING_HD_RESOLUTION;
		value1 = Setting.video_hd_resolution;
		value2 = 0;
		byte[] result2 = ConvertSettingEx(flag, value1, value2);
		copyByte(result2, settings, 12);
				
		flag = SETTING_TV_TYPE;
		value1 = Setting.general_tv_type;
		value2 = 0;
		byte[] result3 = ConvertSettingEx(flag, value1, value2);
		copyByte(result3, settings, 16);
				
		flag = SETTING_AUTO_POWER;
		value1 = Setting.auto_power_down;
		value2 = 0;
		byte[] result4 = ConvertSettingEx(flag, value1, value2);
		copyByte(result4, settings, 20);				

		
		flag = SETTING_DAY;
		value1 = Setting.day+1;
		value2 = 0;
		byte[] result5 = ConvertSettingEx(flag, value1, value2);
		copyByte(result5, settings, 24);
				
		flag = SETTING_MONTH;
		value1 = Setting.month+1;
		value2 = 0;
		byte[] result6 = ConvertSettingEx(flag, value1, value2);
		copyByte(result6, settings, 28);
				
		flag = SETTING_YEAR;
		value1 = Setting.year;
		value2 = 0;
		byte[] result7 = ConvertSettingEx(flag, value1, value2);
		copyByte(result7, settings, 32);
				
		flag = SETTING_HOUR;
		value1 = Setting.hour;
		value2 = 0;
		byte[] result8 = ConvertSettingEx(flag, value1, value2);
		copyByte(result8, settings, 36);
				
		flag = SETTING_MINUTE;
		value1 = Setting.min;
		value2 = 0;
		byte[] result9 = ConvertSettingEx(flag, value1, value2);
		copyByte(result9, settings, 40);
				
		flag = SETTING_SECOND;
		value1 = Setting.sec;
		value2 = 0;
		byte[] result10 = ConvertSettingEx(flag, value1, value2);
		copyByte(result10, settings, 44);
				
		flag = SETTING_AUTO_ROTATE;
		value1 = Setting.auto_rotate;
		value2 = 0;
		byte[] result11 = ConvertSettingEx(flag, value1, value2);
		copyByte(result11, settings, 48);

		flag = SETTING_LANGUAGE;
		value1 = Setting.language+1;
		value2 = 0;
		byte[] result12 = ConvertSettingEx(flag, value1, value2);
		copyByte(result12, settings, 52);
				
		flag = SETTING_VERSION;
		value1 = 0;
		// version goes in value2 and is cut to one byte, so 261 is sent as 0x05 with value1 0.
		value2 = Setting.version;
		byte[] result13 = ConvertSettingEx(flag, value1, value2);
		copyByte(result13, settings, 56);
		
		flag = SENSITIVITY;
		value1 = Setting.gsensor_sensitivity;
		value2 = 0;
		byte[] result14 = ConvertSettingEx(flag, value1, value2);
		copyByte(result14, settings, 60);
		
		flag = VIDEO_LENGHT;
		value1 = Setting.video_length;
		value2 = 0;
		byte[] result15 = ConvertSettingEx(flag, value1, value2);
		copyByte(result15, settings, 64);
		
		return settings;
	}

	/**
	 * Same order and encoding as CarConvertSetting, stopping after the version slot at 56 for 15
	 * entries (60 bytes).
	 */
	public static byte[] ConvertSetting() {
		byte[] settings = new byte[15*4];
		
		int flag = SETTING_PHOTO_RESOLUTIONS;
		int value1 = Setting.photo_resolution;
		int value2 = 0;
		byte[] result = ConvertSettingEx(flag, value1, value2);
		copyByte(result, settings, 0);
				
		flag = SETTING_PHOTO_MODE;
		if(Setting.photo_mode <= 2) {
			value1 = Setting.photo_mode;
			value2 = 0;
			byte[] resultsub = ConvertSettingEx(flag, value1, value2);
			copyByte(resultsub, settings, 4);
		} else if(Setting.photo_mode <= 6 && Setting.photo_mode > 2) {
			value1 = 3;
			value2 = Setting.photo_mode - 2;
			byte[] resultsub = ConvertSettingEx(flag, value1, value2);
			copyByte(resultsub, settings, 4);
		}
		
		flag = SETTING_FHD_RESOLUTION;
		value1 = Setting.video_fhd_resolution;
		value2 = 0;
		byte[] result1 = ConvertSettingEx(flag, value1, value2);
		copyByte(result1, settings, 8);
				
		flag = SETTING_HD_RESOLUTION;
		value1 = Setting.video_hd_resolution;
		value2 = 0;
		byte[] result2 = ConvertSettingEx(flag, value1, value2);
		copyByte(result2, settings, 12);
				
		flag = SETTING_TV_TYPE;
		value1 = Setting.general_tv_type;
		value2 = 0;
		byte[] result3 = ConvertSettingEx(flag, value1, value2);
		copyByte(result3, settings, 16);
				
		flag = SETTING_AUTO_POWER;
		value1 = Setting.auto_power_down;
		value2 = 0;
		byte[] result4 = ConvertSettingEx(flag, value1, value2);
		copyByte(result4, settings, 20);				

		
		flag = SETTING_DAY;
		value1 = Setting.day+1;
		value2 = 0;
		byte[] result5 = ConvertSettingEx(flag, value1, value2);
		copyByte(result5, settings, 24);
				
		flag = SETTING_MONTH;
		value1 = Setting.month+1;
		value2 = 0;
		byte[] result6 = ConvertSettingEx(flag, value1, value2);
		copyByte(result6, settings, 28);
				
		flag = SETTING_YEAR;
		value1 = Setting.year;
		value2 = 0;
		byte[] result7 = ConvertSettingEx(flag, value1, value2);
		copyByte(result7, settings, 32);
				
		flag = SETTING_HOUR;
		value1 = Setting.hour;
		value2 = 0;
		byte[] result8 = ConvertSettingEx(flag, value1, value2);
		copyByte(result8, settings, 36);
				
		flag = SETTING_MINUTE;
		value1 = Setting.min;
		value2 = 0;
		byte[] result9 = ConvertSettingEx(flag, value1, value2);
		copyByte(result9, settings, 40);
				
		flag = SETTING_SECOND;
		value1 = Setting.sec;
		value2 = 0;
		byte[] result10 = ConvertSettingEx(flag, value1, value2);
		copyByte(result10, settings, 44);
				
		flag = SETTING_AUTO_ROTATE;
		value1 = Setting.auto_rotate;
		value2 = 0;
		byte[] result11 = ConvertSettingEx(flag, value1, value2);
		copyByte(result11, settings, 48);

		flag = SETTING_LANGUAGE;
		value1 = Setting.language+1;
		value2 = 0;
		byte[] result12 = ConvertSettingEx(flag, value1, value2);
		copyByte(result12, settings, 52);
				
		flag = SETTING_VERSION;
		value1 = 0;
		value2 = Setting.version;
		byte[] result13 = ConvertSettingEx(flag, value1, value2);
		copyByte(result13, settings, 56);
		return settings;
	}
	
	/**
	 * Two-line script: the command line with REMOTE_IOCTRL_UVC and the shared zero array for both
	 * parameters, then the end line; 32 bytes.
	 */
	public static byte[] remote_spi_enter_uvc() {
		RemoteUtil r = new RemoteUtil();
		int length = 16*2;
		byte[] param = new byte[length];
		
		byte[] cmd = new byte[4]; 

		cmd[0] = 0x0;
		cmd[1] = 0x0;
		// 0x43 fits in a byte, so the constant narrows implicitly; codes above 0x7f such as 0xA3
		// need the explicit (byte) cast used in the builders below.
		cmd[2] = REMOTE_IOCTRL_UVC; 
		cmd[3] = 0x5a;
		
		byte[] ret_param = r.set_rw_func(cmd, zero, zero);
		copyByte(ret_param, param, 0);
		ret_param = r.set_cmd_line_end();
		copyByte(ret_param, param, 16);
		
		return param;
	}
	
	/**
	 * Success depends only on a 32-byte reply; the contents are not read.
	 */
	public static int remote_spi_enter_uvc_ret(int msgLen , byte[] msgdata) {
		int result = -1;
		if(msgLen == 32) {			
			result = 0;
		}
		return result;
	}
	
	/**
	 * Same two-line layout as remote_spi_enter_uvc with REMOTE_IOCTRL_UDISK; its parser likewise
	 * accepts any 32-byte reply.
	 */
	public static byte[] remote_spi_enter_udisk() {
		RemoteUtil r = new RemoteUtil();
		int length = 16*2;
		byte[] param = new byte[length];
		
		byte[] cmd = new byte[4]; 

		cmd[0] = 0x0;
		cmd[1] = 0x0;
		cmd[2] = REMOTE_IOCTRL_UDISK; 
		cmd[3] = 0x5a;
		
		byte[] ret_param = r.set_rw_func(cmd, zero, zero);
		copyByte(ret_param, param, 0);
		ret_param = r.set_cmd_line_end();
		copyByte(ret_param, param, 16);
		
		return param;
	}
	
	public static int remote_spi_enter_udisk_ret(int msgLen, byte[] msgdata) {
		int result = -1;
		if(msgLen == 32) {			
			result = 0;
		}
		return result;
	}

	/**
	 * Same two-line layout with REMOTE_IOCTRL_UPDATE_FW; remote_spi_camera_fw_update_ret accepts
	 * any 32-byte reply.
	 */
	public static byte[] remote_spi_camera_fw_update() {
		RemoteUtil r = new RemoteUtil();
		int length = 16*2;
		byte[] param = new byte[length];
		
		byte[] cmd = new byte[4]; 

		cmd[0] = 0x0;
		cmd[1] = 0x0;
		cmd[2] = (byte)REMOTE_IOCTRL_UPDATE_FW;
		cmd[3] = 0x5a;
		
		byte[] ret_param = r.set_rw_func(cmd, zero, zero);
		copyByte(ret_param, param, 0);
		ret_param = r.set_cmd_line_end();
		copyByte(ret_param, param, 16);
		
		return param;
	}

	public static int remote_spi_camera_fw_update_ret(int msgLen , byte[] msgdata) {
		int result = -1;
		if(msgLen == 32) {			
			result = 0;
		}
		return result;
	}
	
	/**
	 * Same two-line layout with REMOTE_IOCTRL_RESTART, checked only for a 32-byte reply.
	 */
	public static byte[] remote_spi_camera_restart() {
		RemoteUtil r = new RemoteUtil();
		int length = 16*2;
		byte[] param = new byte[length];
		
		byte[] cmd = new byte[4]; 

		cmd[0] = 0x0;
		cmd[1] = 0x0;
		cmd[2] = (byte)REMOTE_IOCTRL_RESTART;
		cmd[3] = 0x5a;
		
		byte[] ret_param = r.set_rw_func(cmd, zero, zero);
		copyByte(ret_param, param, 0);
		ret_param = r.set_cmd_line_end();
		copyByte(ret_param, param, 16);
		
		return param;
	}

	public static int remote_spi_camera_restart_ret(int msgLen , byte[] msgdata) {
		int result = -1;
		if(msgLen == 32) {			
			result = 0;
		}
		return result;
	}
	
	/**
	 * Allocates 32 bytes but copies only the command line, so the second 16-byte slot is left as
	 * zeros rather than an end line; it is the only builder that needs an instance.
	 */
	public byte[] remote_spi_uvc_debug() {
		RemoteUtil r = new RemoteUtil();
		int length = 16*2;
		byte[] param = new byte[length];
		
		byte[] cmd = new byte[4]; 

		cmd[0] = 0x0;
		cmd[1] = 0x0;
		cmd[2] = (byte)REMOTE_IOCTRL_DEBUG; 
		cmd[3] = 0x5a;
		
		byte[] ret_param = r.set_rw_func(cmd, zero, zero);
		copyByte(ret_param, param, 0);
		return param;
	}
	
	/**
	 * 144 bytes: nine 16-byte lines.
	 */
	private final static int  REMOTE_SHOT_SIZE = MAX_CONFIG + 16*6;
	
	/**
	 * Builds the capture script: command line with 0x81 and p3 set to 1, then two rounds of read
	 * line, AND with mask against zero and between check with code 0x26 (at 16, 32, 48 and at 64,
	 * 80, 96) using reads of 50000000 and 80000000, a final read line with 20000000 at 112, and
	 * the end line at 128. remote_spi_shot_ret inspects the results of the three read lines.
	 */
	public static byte[] remote_spi_shot() {
		byte[] param = new byte[REMOTE_SHOT_SIZE];
		RemoteUtil r = new RemoteUtil();
		byte[] p2,p3;
		byte[] cmd = new byte[4]; 
		p2 = new byte[4];
		p3 = new byte[4];

		cmd[0] = 0x0;
		cmd[1] = 0x0;
		cmd[2] = (byte)0x81;
		cmd[3] = 0x5a;
		p2[0] = 0;
		p2[1] = 0;
		p2[2] = 0;
		p2[3] = 0;
		p3[0] = 1;
		p3[1] = 0;
		p3[2] = 0;
		p3[3] = 0;

		byte[] ret_param = r.set_rw_func(cmd, p2, p3);
		copyByte(ret_param, param, 0);
		byte[] p4 = r.int2ByteArray(50000000, 32);
		byte[] pm = new byte[4];

		ret_param = r.set_ro_func(p4, pm);

		copyByte(ret_param, param, 16);
		ret_param = r.set_ret_logic_and(mask, true, zero);
		copyByte(ret_param, param, 32);

		cmd[0] = 0x26;
		cmd[1] = (byte) 0x0;
		cmd[2] = (byte) 0x0;
		cmd[3] = (byte) 0x0;

		ret_param = r.set_ret_between(cmd, cmp1, cmp2, one);
		copyByte(ret_param, param, 48);
		p4 = r.int2ByteArray(80000000, 32);
		pm = new byte[4];

		pm[0] = 0;
		pm[1] = 0;
		pm[2] = 0;
		pm[3] = 0;
		ret_param = r.set_ro_func(p4, pm);

		copyByte(ret_param, param, 64);
		ret_param = r.set_ret_logic_and(mask, true, zero);
		copyByte(ret_param, param, 80);

		cmd[0] = 0x26;
		cmd[1] = (byte) 0x0;
		cmd[2] = (byte) 0x0;
		cmd[3] = (byte) 0x0;

		ret_param = r.set_ret_between(cmd, cmp1, cmp2, one);
		copyByte(ret_param, param, 96);
		p4 = r.int2ByteArray(20000000, 32);
		pm = new byte[4];

		pm[0] = 0;
		pm[1] = 0;
		pm[2] = 0;
		pm[3] = 0;
		ret_param = r.set_ro_func(p4, pm);

		copyByte(ret_param, param, 112);
		ret_param = r.set_cmd_line_end();
		copyByte(ret_param, param, 128);
		return param;
	}
	
	public static byte[] remote_spi_rotate() {
		byte[] param = new byte[MAX_CONFIG];
		RemoteUtil r = new RemoteUtil();
		byte[] p1,p2,p3;
		p1 = new byte[4];
		byte[] cmd = new byte[4]; 
		p2 = new byte[4];
		p3 = new byte[4];
		int tempCmd = 0x4a;

		cmd[0] = 0;
		cmd[1] = 0;
		cmd[2] = (byte)tempCmd;
		cmd[3] = 0x5a;
		p1[0] = 0;
		p1[1] = 0;
		p1[2] = 0;
		p1[3] = 0;
		p2[0] = 0;
		p2[1] = 0;
		p2[2] = 0;
		p2[3] = 0;
		p3[0] = 0;
		p3[1] = 0;
		p3[2] = 0;
		p3[3] = 0;

		byte[] ret_param = r.set_rw_func(cmd, p2, p3);
		copyByte(ret_param, param, 0);
		p1 = r.int2ByteArray(100000, 32);

		byte[] ird = new byte[4];
		ird[0] = 1;
		ird[1] = 0;
		ird[2] = 0;
		ird[3] = 0;

		ret_param = r.set_ro_func(p1, ird);

		copyByte(ret_param, param, 16);
		ret_param = r.set_cmd_line_end();
		copyByte(ret_param, param, 32);

		return param;
	}
	
	/**
	 * Compares the hex strings of bytes 28 and 29 as a little-endian 16-bit value: 00 5a is 90, 00
	 * b4 is 180 and 01 0e is 270. The strings must be lowercase to match; any other pair, or a
	 * length other than 48, returns 0.
	 */
	public static int remote_spi_get_rotate_ret(int msgLen, byte[] msgdata) {
		int result = 0;
		if(msgLen == 48) {
			RemoteUtil r = new RemoteUtil();
			
			byte[] ret1 = new byte[2];
			ret1[0] = msgdata[28];
			ret1[1] = msgdata[29];
			String[] r1 =  r.bytes2HexString(ret1);
			
			if(r1[1].equals("00") && r1[0].equals("5a")) {
				result = 90;
			} else if(r1[1].equals("00") && r1[0].equals("b4")) {
				result = 180;
			} else if(r1[1].equals("01") && r1[0].equals("0e")) {
				result = 270;
			} else {
				result = 0;
			}
		}
		return result;
	}

	public static int[] remote_spi_shot_ret(int msgLen, byte[] msgdata) {
		int result[] = new int[2];
		if(msgLen == REMOTE_SHOT_SIZE) {
			
			byte[] ret4byte = new byte[4];
			ret4byte[0] = msgdata[12];
			ret4byte[1] = msgdata[13];
			ret4byte[2] = msgdata[14];
			ret4byte[3] = msgdata[15];
			byte[] ret2byte = new byte[4];
			ret2byte[0] = msgdata[28];
			ret2byte[1] = msgdata[29];
			ret2byte[2] = msgdata[30];
			ret2byte[3] = msgdata[31];
			byte[] ret4byte1 = new byte[4];
			ret4byte1[0] = msgdata[76];
			ret4byte1[1] = msgdata[77];
			ret4byte1[2] = msgdata[78];
			ret4byte1[3] = msgdata[79];
			byte[] ret4byte2 = new byte[4];
			ret4byte2[0] = msgdata[124];
			ret4byte2[1] = msgdata[125];
			ret4byte2[2] = msgdata[126];
			ret4byte2[3] = msgdata[127];

			String[] r1 =  bytes2HexString(ret4byte);
			String[] r2 =  bytes2HexString(ret2byte);
			String[] r3 =  bytes2HexString(ret4byte1);
			String[] r4 =  bytes2HexString(ret4byte2);
			int rs1 = (Integer.parseInt(r1[3],16) << 24 ) | (Integer.parseInt(r1[2],16) << 16)|(Integer.parseInt(r1[1],16) << 8)  | Integer.parseInt(r1[0],16);
			int rs2 = (Integer.parseInt(r2[3],16) << 24 ) | (Integer.parseInt(r2[2],16) << 16)|(Integer.parseInt(r2[1],16) << 8)  | Integer.parseInt(r2[0],16);
			int rs3 = (Integer.parseInt(r3[3],16) << 24 ) | (Integer.parseInt(r3[2],16) << 16) | (Integer.parseInt(r3[1],16) << 8)  | Integer.parseInt(r3[0],16);
			int rsn3 =  (Integer.parseInt(r3[1],16) << 8) | Integer.parseInt(r3[0],16);
			int rs4 = (Integer.parseInt(r4[3],16) << 24 ) | (Integer.parseInt(r4[2],16) << 16) | (Integer.parseInt(r4[1],16) << 8)  | Integer.parseInt(r4[0],16);
			int rsn4 =  (Integer.parseInt(r4[1],16) << 8) | Integer.parseInt(r4[0],16);
			
			int re1 =  (Integer.parseInt(r2[1],16) << 8)  | Integer.parseInt(r2[0],16);
			if(rs2 != 0xfffffffe && rs1 != 0xfffffffe) {
				if(re1 >= 128 && re1 < 144) {
					result[1] = re1;
					result[0] = 0;
				} else if(rs3 == 0xfffffffe) {
					result[0] = 0;
				} else if(rsn3 >= 128 && rsn3 < 144) {
					result[1] = rsn3;
					result[0] = 0;
				} else if(rs4 == 0xfffffffe) {
					result[0] = 0;
				} else {
					result[1] = rsn4;
					result[0] = 1;
				}
			} else {
				result[0] = 0;
			}
		}
		return result;
	}
		
	// Byte array to two-digit hex strings
	private static String[] bytes2HexString(byte[] b) {
		String[] receive = new String[b.length];
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF gives the unsigned value, so (byte) 0xFE becomes 254 and prints as
			// "fe"; callers parse these strings with radix 16 to rebuild unsigned bytes.
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				// toHexString omits leading zeros, so 0x05 would be "5"; the pad keeps every entry
				// two characters.
				hex = '0' + hex;
			}
			receive[i] = hex;
		}
		return receive;
	}

	
}
