/*
 * Sends single-frame commands to the camera's TCP control port, switches its USB, UVC, Car or DV
 * mode over HTTP or that port, and then lists its storage through a ConnectState FTP connection.
 * The class keeps no fields of its own. Results go into static fields of ION, Const and Setting,
 * and every command reads its target from ConnectState.hostName, so that field must be set before
 * any call. Settings make a round trip: cameraSettingsInfo fills Setting from a 15-byte reply, and
 * cameraSettingsSave sends those fields back in the same order. Local helpers copy bundled sample
 * media, delete directory trees and read EXIF rotation. Other helpers stop download executors by
 * shutting them down, waiting for them, and putting fresh ones in their place.
 */
package com.melneto.ion.utils;

import android.content.Context;
import android.media.ExifInterface;
import android.util.Log;

import com.action.wifi.WiFiJNI;
import com.melneto.ion.Remote;
import com.melneto.ion.Setting;
import com.melneto.ion.album.AlbumView;
import com.melneto.ion.ftp.ConnectState;
import com.melneto.ion.ion.DownThreadPool;
import com.melneto.ion.ion.ION;
import com.melneto.ion.jni.RemoteSpi;
import com.melneto.ion.jni.RemoteUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Executors;

/**
 * Talks to the camera at ConnectState.hostName. Each command method opens a new TCP connection to port 6667,
 * writes one frame, reads the reply with a single read() and closes the socket in finally. A frame
 * is 0x5a, a length byte that counts the whole frame including its six header bytes, three zero
 * bytes, a command byte, then any payload. Most replies are judged on their first byte, where "e1"
 * means accepted. Each call sleeps before connecting, so back-to-back calls from one thread are
 * spaced out. Most methods log failures and return their default value instead of throwing.
 */
public class IonUtil {
	/**
	 * 获取相机版本,结果存入ION.version与ION.hostFlag
	 */
	public void getVersion() throws SocketTimeoutException {
		// Makes up to three attempts. conn grows only in the two catch blocks, so one good reply
		// breaks out after a single pass, and three failures in a row leave ION.version at -1.
		Socket socket2 = null;
		OutputStream output = null;
		InputStream input = null;
		int conn = 0;
		while (conn < 3) {
			try {
				Thread.sleep(200);
				socket2 = new Socket();
				SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName, 6667);
				socket2.connect(remaddr, 1000);
				output = new DataOutputStream(
						new BufferedOutputStream(socket2.getOutputStream()));
				if (!socket2.isConnected()) {
					// 未连接时重试,不计入次数
					continue;
				}
				if (!socket2.isOutputShutdown()) {
					((DataOutputStream) output).writeByte(0x5a);
					((DataOutputStream) output).writeByte(0x06); // 消息长度
					((DataOutputStream) output).writeByte(0);
					((DataOutputStream) output).writeByte(0);
					((DataOutputStream) output).writeByte(0);
					((DataOutputStream) output).writeByte(0x41);
					// The buffered stream holds the six header bytes until this flush, so nothing
					// reaches the socket before it.
					output.flush();
				}
				input = new DataInputStream(socket2.getInputStream());
				byte[] b = new byte[5];
				((DataInputStream) input).read(b);
				// One read() fills only as many of the five bytes as have arrived. Slots it does
				// not reach stay zero and come back as "00".
				String[] getspi = bytes2HexString(b);
				// Closing a socket's output stream also closes the socket, so the reply must
				// already be read by this point. The finally block then closes the socket again,
				// which does nothing to a closed socket.
				output.close();
				// Only the first two reply bytes are used. For example, a reply starting 0x03 0x01
				// gives ION.version 3 and ION.hostFlag 1.
				ION.version = Integer.parseInt(getspi[0], 16);
				ION.hostFlag = Integer.parseInt(getspi[1], 16);
				break;
			} catch (SocketTimeoutException e1) {
				e1.printStackTrace();
				// A timeout and any other failure both mark the version unknown and use up one of
				// the three attempts.
				ION.version = -1;
				conn++;
			} catch (Exception e) {
				ION.version = -1;
				e.printStackTrace();
				conn++;
			}finally{
				// Runs after break, after continue and after every failure, so each attempt opens
				// a fresh socket.
				if(socket2!=null){
					try {
						socket2.close();
						socket2=null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		
		}
	}

	/**
	 * 获取camera角度
	 * @return int,角度
	 */
	public static int getCameraRotate() {
		Socket socket2 = null;
		OutputStream output = null;
		InputStream input = null;
		// Returns 0 whenever connect, write, read or parse fails, because every exception is
		// caught and rotateNum keeps its initial value.
		int rotateNum =0;
		try {
			Thread.sleep(200);
			socket2 = new Socket(); // 目标地址和相应端口
			SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName, 6667);
			// Allows 5 s to connect, longer than the 1 s per attempt in getVersion, and makes no
			// retry.
			socket2.connect(remaddr, 5000);
			output = new DataOutputStream(
					new BufferedOutputStream(socket2.getOutputStream()));
			if (!socket2.isConnected()) {
				// Returning here still runs the finally block, which closes the socket.
				return rotateNum;
			}
			if (!socket2.isOutputShutdown()) {
				((DataOutputStream) output).writeByte(0x5a);
				((DataOutputStream) output).writeByte(54); // 消息长度
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0x43);
				((DataOutputStream)output).write(RemoteSpi.remote_spi_rotate());
				output.flush();
			}
			// Waits 200 ms after sending so that more of the reply is buffered before the single
			// read below.
			Thread.sleep(200);
			input = new DataInputStream(socket2.getInputStream());
			int length;
			byte[] b = new byte[1024];
			// length is the number of bytes read, or -1 if the camera closed the stream without
			// replying. Both cases are passed on with the buffer for RemoteSpi to interpret.
			length = ((DataInputStream) input).read(b);
			if(output!=null){
				output.close();
			}
			if(input!=null){
				input.close();
			}
			rotateNum=RemoteSpi.remote_spi_get_rotate_ret(length, b);
			return rotateNum;
		} catch (Exception ex) {
			System.out.println("没有取到camera角度");
			ex.printStackTrace();
		}finally{
			if(socket2!=null){
				try {
					socket2.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rotateNum;
	}

	/**
	 * 获取ion相应端口与数据,并将其解析成16进制数据
	 * 
	 * @param b
	 *            byte[],输入流
	 * @return String,16进制字符串数组
	 */
	private static String[] bytes2HexString(byte[] b) {
		String retData = null;
		// Turns each byte into exactly two lowercase hex digits, so callers can compare entries
		// against "e1" directly.
		String[] receive = new String[b.length];
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF turns the signed byte into the range 0..255 first. Byte -31
			// becomes 225 and prints as "e1" instead of a negative number.
			retData = Integer.toHexString(b[i] & 0xFF);
			if (retData.length() == 1) {
				// Pads single digits: byte 5 gives "5", which becomes "05".
				retData = '0' + retData;
			}
			receive[i] = retData;
		}
		return receive;
	}

	/**
	 * 获取打开摄像头wifi
	 * 
	 * @param url
	 *            String,升级文件路径
	 */
	public void getOpenCameraWifi(String url) {
		// Only logs whether the camera accepted the command. The caller gets no result, and every
		// exception is swallowed.
		Socket socket = null;
		OutputStream output = null;
		InputStream input = null;
		try {
			Thread.sleep(200);
			socket = new Socket();
			SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName, 6667);
			socket.connect(remaddr, 1000);
			output = new DataOutputStream(
					new BufferedOutputStream(socket.getOutputStream()));
			if (!socket.isConnected()) {
				return;
			}
			// The url goes out as a zero-terminated string, so the length is 7 plus its length:
			// six header bytes, the text and the final zero. writeBytes keeps only the low byte of
			// each char, and writeByte keeps only the low eight bits of the length. The url must
			// therefore be single-byte text short enough to keep the total within 255.
			if (!socket.isOutputShutdown()) {
				((DataOutputStream) output).writeByte(0x5a);
				((DataOutputStream) output).writeByte(7 + url.length()); // 消息长度
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0x24);
				((DataOutputStream) output).writeBytes(url);
				((DataOutputStream) output).writeByte(0);
				output.flush();
			}
			input = new DataInputStream(socket.getInputStream());
			byte[] b = new byte[5];
			((DataInputStream) input).read(b);
			String[] getspi = bytes2HexString(b);
			int length = getspi.length;
			// getspi has one entry per byte of the five-byte buffer, so the verdict rests on its
			// first entry alone.
			if (length > 0 && length == 5) {
				String fileSize = getspi[0].toLowerCase();
				if (fileSize.equals("e1")) {
					System.out.println("wifi升级文件上传成功");
				} else {
					System.out.println("wifi升级文件上传失败");
				}
			} else {
				System.out.println("wifi升级文件上传失败");
			}
			output.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 同步相机
	 * 
	 * @return boolean,是否同步
	 */
	public static boolean getSyncCamera() {
		// Returns true only when the first reply byte is 0xE1. A refusal, an empty reply (read as
		// "00") or any exception gives false.
		Socket socket = null;
		InputStream input = null;
		boolean isSyncModel = false;
		try {
			Thread.sleep(200);
			socket = new Socket();
			SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName, 6667);
			socket.connect(remaddr, 5000);
			DataOutputStream out = new DataOutputStream(
					new BufferedOutputStream(socket.getOutputStream()));
			if (!socket.isConnected()) {
				return isSyncModel;
			}
			if (!socket.isOutputShutdown()) {
				out.writeByte(0x5a);
				// 11 is six header bytes, the four bytes of "sync" and its terminating zero.
				out.writeByte(11); // 消息长度
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0x42);
				out.writeBytes("sync");
				out.writeByte(0);
				out.flush();
			}
			input = new DataInputStream(socket.getInputStream());
			byte[] b = new byte[5];
			((DataInputStream) input).read(b);
			String[] getspi = bytes2HexString(b);
			int length = getspi.length;
			if (length > 0 && length == 5) {
				String fileSize = getspi[0].toLowerCase();
				if (fileSize.equals("e1")) {
						isSyncModel = true;
				} else {
					isSyncModel = false;
				}
			} else {
				isSyncModel = false;
			}
			out.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return isSyncModel;
	}

	/**
	 * 升级相机固件
	 * 
	 * @return boolean,是否升级
	 */
	public boolean setWifiFW() {
		Socket socket = null;
		InputStream input = null;
		boolean isSyncModel = false;
		try {
			Thread.sleep(200);
			socket = new Socket();
			SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName, 6667);
			socket.connect(remaddr, 5000);
			DataOutputStream out = new DataOutputStream(
					new BufferedOutputStream(socket.getOutputStream()));
			if (!socket.isConnected()) {
				return isSyncModel;
			}
			if (!socket.isOutputShutdown()) {
				out.writeByte(0x5a);
				// 41 is six header bytes, the 34-character command below and its terminating zero.
				out.writeByte(41); // 消息长度
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0x42);
				// The command names an image path on the camera's own storage. This method only
				// asks the camera to run it and uploads nothing.
				out.writeBytes("do_update /tmp/ftp/SDdisk/burn.bin");
				out.writeByte(0);
				out.flush();
			}
			input = new DataInputStream(socket.getInputStream());
			byte[] b = new byte[5];
			((DataInputStream) input).read(b);
			String[] getspi = bytes2HexString(b);
			int length = getspi.length;
			if (length > 0 && length == 5) {
				String fileSize = getspi[0].toLowerCase();
				if (fileSize.equals("e1")) { 
						System.out.println("wifi升级成功");
					isSyncModel = true;
				} else {
					System.out.println("wifi升级失败");
					isSyncModel = false;
				}
			} else {
				System.out.println("wifi升级失败");
				isSyncModel = false;
			}
			out.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return isSyncModel;
	}

	/**
	 * 获取电量
	 */
	public void getBattery() {
		// Sends command 0x24 with no payload. The reply is a status byte followed by four bytes
		// that are read as one big-endian value.
		Socket socket = null;
		InputStream input = null;
		try {
			Thread.sleep(200);
			socket = new Socket();
			SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName, 6667);
			socket.connect(remaddr, 5000);
			DataOutputStream out = new DataOutputStream(
					new BufferedOutputStream(socket.getOutputStream()));
			if (!socket.isConnected()) {
				return;
			}
			if (!socket.isOutputShutdown()) {
				out.writeByte(0x5a);
				out.writeByte(6); // 消息长度
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0x24);
				out.flush();
			}
			input = new DataInputStream(socket.getInputStream());
			byte[] b = new byte[5];
			((DataInputStream) input).read(b);
			String[] getspi = bytes2HexString(b);
			int length = getspi.length;
			if (length > 0 && length == 5) {
				String fileSize = getspi[0].toLowerCase();
				if (fileSize.equals("e1")) {
					// Combines bytes 1 to 4 high byte first. For example, 00 00 03 a2 gives 0x3a2,
					// which is 930.
					int data = Integer.parseInt(getspi[1], 16) << 24
							| Integer.parseInt(getspi[2], 16) << 16
							| Integer.parseInt(getspi[3], 16) << 8
							| Integer.parseInt(getspi[4], 16);
					// Maps the raw value to a coarse level. 930 falls in 919..948 and gives 66; a
					// value of 828 or less, or above 1024, gives 0.
					if (data > 948 && data <= 1024) {
						Const.batteryValue = 100;
					} else if (data > 918 && data <= 948) {
						Const.batteryValue = 66;
					} else if (data > 878 && data <= 918) {
						Const.batteryValue = 33;
					} else if (data > 828 && data <= 878) {
						Const.batteryValue = 5;
					} else {
						Const.batteryValue = 0;
					}
				} else {
					// A refused command also reports 0, while an exception leaves
					// Const.batteryValue as it was.
					Const.batteryValue = 0;
				}
			} else {
				System.out.println("获取电量信息失败");
			}
			out.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * 获取电量
	 */
	public void getBatterySPI() {
		Socket socket = null;
		InputStream input = null;
		try {
			Thread.sleep(200);
			socket = new Socket();
			SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName, 6667);
			socket.connect(remaddr, 5000);
			DataOutputStream out = new DataOutputStream(
					new BufferedOutputStream(socket.getOutputStream()));
			if (!socket.isConnected()) {
				return;
			}
			if (!socket.isOutputShutdown()) {
				out.writeByte(0x5a);
				// Unlike getBattery, the payload comes from RemoteSpi.getBatteryData, and the
				// length byte is a constant rather than taken from that array.
				out.writeByte(54); // 消息长度32位
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0x43);
				out.write(RemoteSpi.getBatteryData());
				out.flush();
			}
			input = new DataInputStream(socket.getInputStream());
			byte[] b = new byte[1024];
			int length;
			// Reads up to 1024 bytes in one read. A result of -1 means the camera closed without
			// replying, and the value is passed to the RemoteSpi parser either way.
			length = input.read(b);
			System.out.println("length===" + length);
			// old_level is captured before parsing, so a different Const.battery_level afterwards
			// raises ION.updateBattery.
			int old_level=Const.battery_level;
			if(RemoteSpi.remote_spi_get_battery_ret(length,b)){
				// ION.BatteryThreadState changes only on a parse result or a failed close. An
				// exception before parsing leaves it as it was.
				ION.BatteryThreadState=Const.BATTERTTHREAD_SUCCESS;
				System.out.println("Thread battery==" + Const.battery_level);
				if(old_level!=Const.battery_level){
					ION.updateBattery=true;
				}
			}else{
				ION.BatteryThreadState=Const.BATTERTTHREAD_FAIL;
				System.out.println("获取电量失败=====");
			}
			input.close();
			out.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
					ION.BatteryThreadState=Const.BATTERTTHREAD_FAIL;
				}
			}
		}
	}

	/**
	 * 获取wifi模组固件版本
	 */
	public void getWifiVersion() {
		// Reads the plain-text page /ver.html line by line and parses it only on a 200 response. A
		// failure before parsing leaves Const.batteryName and Const.wifiVesion untouched.
		HttpURLConnection conn = null;
		try {
			URL myFileURL = new URL("http://" + ConnectState.hostName + "/ver.html");
			try {
				conn = (HttpURLConnection) myFileURL.openConnection();
				// Only the connect step has a time limit. No read timeout is set, so a stalled
				// response blocks this call.
				conn.setConnectTimeout(1000);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.connect();// 连接
				System.out.println("star112t================");
				if (conn.getResponseCode() == 200) {// 等于200表示连接成功。
					System.out.println("start223================");
					// 获取网页的流（就是网页里面的字符）
					InputStream is = conn.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					String lineStr = null;
					while ((lineStr = reader.readLine()) != null) {
						// The prefix match ignores case, but the model codes are matched
						// case-sensitively. A later matching line overrides an earlier one.
						if (lineStr.toUpperCase().startsWith("CARD UPDATE:")) {
							if (lineStr.contains("5a1")) {
								Const.batteryName = "iON The Game";
							} else if (lineStr.contains("3cg")) {
								Const.batteryName = "iON Adventure";
							} else if (lineStr.contains("5bn")) {
								Const.batteryName = "iON Air Pro";
							} else if (lineStr.contains("ebn")) {
								Const.batteryName = "iON Air Pro2";
							}
						}
						// Unlike the CARD UPDATE test, this prefix match is case-sensitive.
						if (lineStr.startsWith("FW version")) {
							// Takes the text after the last 'v'. "FW version: v1.2.3<br>" gives
							// "1.2.3<br>", and trim plus removing "<br>" leave "1.2.3". If the
							// value has no 'v' of its own, the 'v' inside "version" is the last
							// one and is used instead.
							String current = lineStr.substring(lineStr
									.lastIndexOf("v") + 1);
							Const.wifiVesion = current.trim().replace("<br>",
									"");
							System.out.println("wifiversion:"
									+ Const.wifiVesion);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(conn!=null){
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取相机设置
	 * @return boolean
	 */
	public boolean cameraSettingsInfo() {
		Socket socket = null;
		InputStream input = null;
		boolean flag = false;
		try {
			Thread.sleep(200);
			socket = new Socket();
			SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName, 6667);
			socket.connect(remaddr, 5000);
			DataOutputStream out = new DataOutputStream(
					new BufferedOutputStream(socket.getOutputStream()));
			if (!socket.isConnected()) {
				return flag;
			}
			if (!socket.isOutputShutdown()) {
				out.writeByte(0x5a);
				out.writeByte(6); // 消息长度
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
				// Command 0x51 with no payload asks for the 15-byte settings reply.
				out.writeByte(0x51);
				out.flush();
			}
			input = new DataInputStream(socket.getInputStream());
			Thread.sleep(200);
			byte[] b = new byte[15];
			((DataInputStream) input).readFully(b);
			// readFully blocks until all 15 bytes arrive. A shorter reply ends in EOFException,
			// which is caught as an IOException and leaves flag false and Setting unchanged.
			flag = cameraSettingbytes2HexString(b);
			out.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Only IOException and InterruptedException are caught here. Other exceptions reach
			// the caller after the finally block closes the socket.
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {  
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}


	/**
	 * 保存相机设置
	 * @return String
	 */
	public String cameraSettingsSave() {
		Socket socket = null;
		OutputStream output = null;
		InputStream input = null;
		// Returns "0" when the socket is unusable, "1" when the camera answers 0xE1, "2" for any
		// other answer and "3" when an exception is thrown.
		String save_flag = "0";
		try {
			try {
				Thread.sleep(200);
				socket = new Socket();
				SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName,
						6667);
				socket.connect(remaddr, 2000);
				// This is checked before any stream is opened. The early return still runs the
				// outer finally block.
				if (!socket.isConnected() || socket.isOutputShutdown()) {
					return save_flag;
				}
				// The 14 payload bytes follow the order in which cameraSettingbytes2HexString
				// reads them, with a zero byte where that reply carries Setting.other, and 6 + 14
				// gives the length 20. writeByte keeps only the low eight bits of each value.
				output = new DataOutputStream(new BufferedOutputStream(
						socket.getOutputStream()));
				((DataOutputStream) output).writeByte(0x5a);
				((DataOutputStream) output).writeByte(20); // 消息长度
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0x52);
				((DataOutputStream) output)
						.writeByte(Setting.photo_resolution);
				((DataOutputStream) output).writeByte(Setting.photo_mode);
				((DataOutputStream) output)
						.writeByte(Setting.video_fhd_resolution);
				((DataOutputStream) output)
						.writeByte(Setting.video_hd_resolution);
				((DataOutputStream) output)
						.writeByte(Setting.general_tv_type);
				((DataOutputStream) output)
						.writeByte(Setting.auto_power_down);
				((DataOutputStream) output).writeByte(Setting.auto_rotate);
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(Setting.year);
				((DataOutputStream) output).writeByte(Setting.month);
				((DataOutputStream) output).writeByte(Setting.day);
				((DataOutputStream) output).writeByte(Setting.hour);
				((DataOutputStream) output).writeByte(Setting.min);
				((DataOutputStream) output).writeByte(Setting.sec);

				output.flush();
				if (socket.isInputShutdown()) {
					return save_flag;
				}
				input = new DataInputStream(socket.getInputStream());
				byte[] b = new byte[15];
				((DataInputStream) input).read(b);
				// Reads up to 15 bytes, but only the status byte is checked.
				String[] getspi = bytes2HexString(b);
				System.out.println("result[0]==" + getspi[0]);
				if (getspi[0].equals("e1")) {
					save_flag = "1";
				} else {
					save_flag = "2";
				}
			} catch (Exception e) {
				save_flag = "3";
				e.printStackTrace();
			}
		} finally {
			try {
				if (output != null) {
					((DataOutputStream) output).close();
				}
				if (input != null) {
					input.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return save_flag;
	}

	/**
	 * 保存相机设置UVC
	 * @return String
	 */
	public String cameraSettingsSaveSPI() {
		Socket socket = null;
		OutputStream output = null;
		InputStream input = null;
		// Uses the same return codes as cameraSettingsSave, except that "1" here means the
		// RemoteSpi parser returned 0.
		String save_flag = "0";
		try {
			try {
				Thread.sleep(200);
				socket = new Socket();
				SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName,
						6667);
				socket.connect(remaddr, 2000);
				if (!socket.isConnected() || socket.isOutputShutdown()) {
					return save_flag;
				}
				RemoteUtil util=new RemoteUtil();
				// The payload is built before the header because the length written next depends
				// on its size.
				byte[] source=RemoteSpi.remote_spi_set_settings();
				// This frame differs from the others. Its length covers six header bytes plus the
				// payload and is written through RemoteUtil.int2ByteArray instead of as one byte,
				// and no zero bytes come before the 0x43 command byte.
				output = new DataOutputStream(new BufferedOutputStream(
						socket.getOutputStream()));
				((DataOutputStream) output).writeByte(0x5a);
				((DataOutputStream) output).write(util.int2ByteArray(6+source.length, 32)); // 消息长度
				((DataOutputStream) output).writeByte(0x43);
				((DataOutputStream) output).write(source);
				output.flush();
				if (socket.isInputShutdown()) {
					return save_flag;
				}
				input = new DataInputStream(socket.getInputStream());
				byte[] b = new byte[1024];
				int length=input.read(b);
				System.out.println("length===" + length);
				int ret=RemoteSpi.remote_spi_set_settings_ret(length, b);
				// A parser result of 0 counts as success, and any other value gives "2".
				if (ret==0) {
					save_flag = "1";
				} else {
					save_flag = "2";
				}
			} catch (Exception e) {
				save_flag = "3";
				e.printStackTrace();
			}
		} finally {
			try {
				if (output != null) {
					((DataOutputStream) output).close();
				}
				if (input != null) {
					input.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return save_flag;
	}
	
	
	
	/**
	 * 相机设置将字符数组变成对象
	 * @param b byte[]
	 * @return boolean
	 */
	public static boolean cameraSettingbytes2HexString(byte[] b) {
		// Walks a 15-byte settings reply: byte 0 is the status, and bytes 1 to 14 go into Setting
		// fields in wire order. The fields are overwritten even when byte 0 is not 0xE1, and a
		// shorter array updates only the leading fields.
		boolean flag = false;
		for (int i = 0; i < b.length; i++) {
			// The round trip through a hex string yields each byte's unsigned value, 0..255.
			String temp = Integer.toHexString(b[i] & 0xff);
			if (temp.length() == 1) {
				temp = '0' + temp;
			}
			switch (i) {
			case 0:
				if (temp.equals("e1")) {
					// Setting.flag is only ever set to true here; a failed reply does not clear
					// it.
					Setting.flag = true;
					flag = true;
				}
				break;
			case 1:
				Setting.photo_resolution = Integer.parseInt(temp, 16);
				break;
			case 2:
				Setting.photo_mode = Integer.parseInt(temp, 16);
				break;
			case 3:
				Setting.video_fhd_resolution = Integer.parseInt(temp, 16);
				break;
			case 4:
				Setting.video_hd_resolution = Integer.parseInt(temp, 16);
				break;
			case 5:
				Setting.general_tv_type = Integer.parseInt(temp, 16);
				break;
			case 6:
				Setting.auto_power_down = Integer.parseInt(temp, 16);
				break;
			case 7:
				Setting.auto_rotate = Integer.parseInt(temp, 16);
				System.out.println("auto_rotate=="+Integer.parseInt(temp, 16));
				break;
			case 8:
				Setting.other = Integer.parseInt(temp, 16);
				break;
			case 9:
				Setting.year = Integer.parseInt(temp, 16);
				// The year byte also carries a model marker. 0x8F is 143, which exceeds 128, so
				// the name for values above 128 is chosen and the year becomes 15. A byte of
				// exactly 128 is kept as it is and selects the other name.
				if(Setting.year>128){
					Const.batteryName="iON Air Pro2";
					Setting.year = Setting.year-128;
				}else{
					Const.batteryName="iON Air Pro";
				}
				System.out.println("year123:"+Setting.year);
				break;
			case 10:
				Setting.month = Integer.parseInt(temp, 16);
				System.out.println("month:"+Setting.month);
				break;
			case 11:
				Setting.day = Integer.parseInt(temp, 16);
				System.out.println("day:"+Setting.day);
				break;
			case 12:
				Setting.hour = Integer.parseInt(temp, 16);
				System.out.println("hour:"+Setting.hour);
				break;
			case 13:
				Setting.min = Integer.parseInt(temp, 16);
				System.out.println("min:"+Setting.min);
				break;
			case 14:
				Setting.sec = Integer.parseInt(temp, 16);
				System.out.println("sec:"+Setting.sec);
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 获取相机设置UVC
	 */
	public void cameraSettingsInfoSPI() {
		// Asks for the settings with a RemoteSpi payload and waits longer than the other commands:
		// 500 ms before and after sending and a 10 s connect timeout. The parse result is only
		// printed, so any effect depends on what the RemoteSpi parser does with the buffer.
		Socket socket = null;
		InputStream input = null;
		try {
			Thread.sleep(500);
			socket = new Socket();
			SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName, 6667);
			socket.connect(remaddr, 10000);
			DataOutputStream out = new DataOutputStream(
					new BufferedOutputStream(socket.getOutputStream()));
			if (!socket.isConnected()) {
				return;
			}
			if (!socket.isOutputShutdown()) {
				out.writeByte(0x5a);
				out.writeByte(118); // 消息长度
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0x43);
				out.write(RemoteSpi.remote_spi_get_settings());
				out.flush();
			}
			Thread.sleep(500);
			input = new DataInputStream(socket.getInputStream());
			int length;
			byte[] b = new byte[1024];
			length = ((DataInputStream) input).read(b);
			System.out.println("get settings  length = " + length);
			System.out.println(RemoteSpi.remote_spi_get_settings_ret(length,b));
			input.close();
			out.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("", "cameraSettingsInfoSPI请求超时");
			e.printStackTrace();
		} finally {
			try {
				if(socket!=null){
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 切换到UVC模式
	 */
	public boolean getSyncUVCModel() {
		// Uses the same string-command frame as getSyncModel, but always requests "/cgi-bin/UVC",
		// so 7 + 12 gives the length 19. No FTP listing follows a successful switch here.
		Socket socket = null;
		InputStream input = null;
		boolean isSyncModel = false;
		String model="/cgi-bin/UVC";
		try {
			Thread.sleep(200);
			socket = new Socket();
			SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName, 6667);
			socket.connect(remaddr, 5000);
			DataOutputStream out = new DataOutputStream(
					new BufferedOutputStream(socket.getOutputStream()));
			if (!socket.isConnected()) {
				return isSyncModel;
			}
			if (!socket.isOutputShutdown()) {
				out.writeByte(0x5a);
				out.writeByte(7+model.length()); // 消息长度
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0x42);
				out.writeBytes(model);
				out.writeByte(0);
				out.flush();
			}
			input = new DataInputStream(socket.getInputStream());
			byte[] b = new byte[5];
			((DataInputStream) input).read(b);
			String[] getspi = bytes2HexString(b);
			int length = getspi.length;
			if (length > 0 && length == 5) {
				// No toLowerCase is needed, because bytes2HexString already produces lowercase
				// digits.
				String fileSize = getspi[0];
				if (fileSize.equals("e1")) {
					System.out.println("切换成功");
					isSyncModel = true;
				} else {
					System.out.println("切换失败");
					isSyncModel = false;
				}
			} else {
				System.out.println("切换失败");
				isSyncModel = false;
			}
			out.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSyncModel;
	}
	
	/**
	 * iON 切换3CG相机模式并获取文件列表
	 */
	public boolean get3CGModelData() {
		// Switches the storage card through WiFiJNI instead of the TCP command port, then lists
		// its files over FTP. Returns true when the card switch gave a non-negative result, even
		// if the FTP step fails later.
		boolean flag=false;
		try {
			String typeUrl="";
			WiFiJNI wiFiJNI=new WiFiJNI();
			// == compares references, so these branches match only when adapterType holds the same
			// interned literal, as the assignments in startUSB do. Any other value leaves flag
			// false.
			if(ION.adapterType=="car"){
				typeUrl=Const.FTP_CAR_FILE_PATH;
				int protocolSelectCard=wiFiJNI.protocolSelectCard(1);
				if(protocolSelectCard>=0){
					flag=true;
				}
			}else if(ION.adapterType=="dv"){
				typeUrl=Const.FTP_FILE_PATH;
				int protocolSelectCard=wiFiJNI.protocolSelectCard(0);
				if(protocolSelectCard>=0){
					flag=true;
				}
			}
			if (flag) {
				// Waits 2 s after the card switch before opening the FTP connection.
				Thread.sleep(2000);
				ConnectState ftpConnect = new ConnectState();
				if (ftpConnect.connectionIon()) {
					if(ION.adapterType=="car"){
						int sumCarImage=ftpConnect.listCarFileSize(typeUrl);
						// Remote.uvc records which side was listed: 3 for car and 2 for dv.
						// ION.isCarHasImage is 1 when files exist and 2 when the list was emptied.
						Remote.uvc=3;
						if(sumCarImage>0){
							ION.isCarHasImage=1;
							ftpConnect.listCarFiles("/tmp/ftp/SDdisk/DCIM");
						}else{
							ION.carUserData.clear();
							ION.isCarHasImage = 2;
						}
					}else if(ION.adapterType=="dv"){
						int sumImage=ftpConnect.listFileSize(typeUrl);
						Remote.uvc=2;
						if(sumImage>0){
							ION.isHasImage=1;
							ftpConnect.listFiles("/tmp/ftp/SDdisk/DCIM");
						}else{
							ION.userData.clear();
							ION.isHasImage = 2;
						}
					}
					// Runs only when connectionIon succeeded. If listing throws, this line is
					// skipped and the outer catch handles the exception.
					ftpConnect.closeConnectION();
				}
			} else {
				System.out.println("切换失败=================");
			}
		} catch (Exception e1) {
			System.out.println("ftp异常============");
			e1.printStackTrace();
		}
		// The bitmap caches are cleared after every call, including failed ones, so no thumbnail
		// from before the switch stays cached.
		ION.bitmaps.clear();
		ION.carBitmaps.clear();
		ION.carProtectedBitmaps.clear();
		ION.preImageBitmaps.clear();
		ION.preCarImageBitmaps.clear();
		ION.preCarProtectedImageBitmaps.clear();
		return flag;
	}
	/**
	 * 切换相机模式
	 */
	public boolean getSyncModel() {
		Socket socket = null;
		InputStream input = null;
		boolean isSyncModel = false;
		// The mode path is chosen from Const.batteryName and ION.adapterType, as in getCameraUrl,
		// so the model name should be set before switching.
		String model=getCameraModel(Const.batteryName);
		try {
			Thread.sleep(200);
			socket = new Socket();
			SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName, 6667);
			socket.connect(remaddr, 5000);
			DataOutputStream out = new DataOutputStream(
					new BufferedOutputStream(socket.getOutputStream()));
			if (!socket.isConnected()) {
				return isSyncModel;
			}
			if (!socket.isOutputShutdown()) {
				out.writeByte(0x5a);
				// The length is 7 plus the path length: six header bytes, the path and its
				// terminating zero. For example, "/cgi-bin/Car" gives 19.
				out.writeByte(7+model.length()); // 消息长度
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0x42);
				out.writeBytes(model);
				out.writeByte(0);
				out.flush();
			}
			input = new DataInputStream(socket.getInputStream());
			byte[] b = new byte[5];
			((DataInputStream) input).read(b);
			String[] getspi = bytes2HexString(b);
			int length = getspi.length;
			if (length > 0 && length == 5) {
				String fileSize = getspi[0];
				if (fileSize.equals("e1")) {
					System.out.println("切换成功");
					isSyncModel = true;
					// The FTP step runs only after an accepted switch. Its failures are caught
					// here, so isSyncModel stays true.
					try {
						ConnectState ftpConnect = new ConnectState();
						if (ftpConnect.connectionIon()) {
							String typeUrl="";
							if(ION.adapterType=="car"){
								typeUrl=Const.FTP_CAR_FILE_PATH;
							}else if(ION.adapterType=="dv"){
								typeUrl=Const.FTP_FILE_PATH;
							}else if(ION.adapterType==""){
								// With no adapter type set, the folder follows the model name: the
								// car-type test (the tested literal, or a name containing "3cg")
								// selects the car path.
								if(Const.batteryName.equals("iON Adventure")||Const.batteryName.toLowerCase().trim().contains("3cg")){
									typeUrl=Const.FTP_CAR_FILE_PATH;
								}else{
									typeUrl=Const.FTP_FILE_PATH;
								}
							}
							if(ION.adapterType=="car"){
								int sumCarImage=ftpConnect.listCarFileSize(typeUrl);
								Remote.uvc=3;
								if(sumCarImage>0){
									ION.isCarHasImage=1;
									ftpConnect.listCarFiles("/tmp/ftp/SDdisk/DCIM");
								}else{
									ION.carUserData.clear();
									// Unlike get3CGModelData, an empty card also clears
									// ION.carData here, and ION.mData on the dv side.
									ION.carData.clear();
									ION.isCarHasImage = 2;
								}
							}else if(ION.adapterType=="dv"){
								int sumImage=ftpConnect.listFileSize(typeUrl);
								
								Remote.uvc=2;
								if(sumImage>0){
									ION.isHasImage=1;
									ftpConnect.listFiles("/tmp/ftp/SDdisk/DCIM");
								}else{
									ION.userData.clear();
									ION.mData.clear();
									ION.isHasImage = 2;
								}
							}
							// Runs only when connectionIon succeeded, so a failed connection is
							// not closed here.
							ftpConnect.closeConnectION();
						}
					} catch (Exception e1) {
						System.out.println("car模式ftp异常");
						e1.printStackTrace();
					}
				} else {
					System.out.println("切换失败");
					isSyncModel = false;
				}
			} else {
				System.out.println("切换失败");
				isSyncModel = false;
			}
			out.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		ION.bitmaps.clear();
		ION.carBitmaps.clear();
		ION.carProtectedBitmaps.clear();
		ION.preImageBitmaps.clear();
		ION.preCarImageBitmaps.clear();
		ION.preCarProtectedImageBitmaps.clear();
		return isSyncModel;
	}
	
	/************************* USB相关 **************************/
	/**
	 * 初始化半自动启动USB
	 * 
	 */
	public void startUSB() {
		// typeUrl is fixed here from the adapter type or, when none is set, from the model name.
		// The EOF branch later infers the adapter type with the same name test, so the two agree.
		String typeUrl="";
		if(ION.adapterType=="car"){
			typeUrl=Const.FTP_CAR_FILE_PATH;
		}else if(ION.adapterType=="dv"){
			typeUrl=Const.FTP_FILE_PATH;
		}else if(ION.adapterType==""){
			if(Const.batteryName.equals("iON Adventure")||Const.batteryName.toLowerCase().trim().contains("3cg")){
				typeUrl=Const.FTP_CAR_FILE_PATH;
			}else{
				typeUrl=Const.FTP_FILE_PATH;
			}
		}
		HttpURLConnection conn = null;
		ConnectState ftpConnect = null;
		try {
			try {
				// Issues a GET to the mode endpoint from getCameraUrl. getResponseCode sends the
				// request and allows up to 10 s to connect.
				String url = getCameraUrl(Const.batteryName);
				URL myFileURL = new URL(url);
				System.out.println("startUsb  url==" + url);
				conn = (HttpURLConnection) myFileURL.openConnection();
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				System.out.println("startUSB===========");
				if (conn.getResponseCode() == 200) {
					System.out.println("conn21111.getResponseCode()123==200");
					// After the camera answers 200, waits 8 s before trying FTP.
					Thread.sleep(8000);
					ftpConnect = new ConnectState();
					if (ftpConnect.connectionIon()) {
						System.out.println("i没有修士吗======");
						if(ION.adapterType=="car"){
							int sumCarImage=ftpConnect.listCarFileSize(typeUrl);
							Remote.uvc=3;
							if(sumCarImage>0){
								ION.isCarHasImage=1;
								ftpConnect.listCarFiles("/tmp/ftp/SDdisk/DCIM");
							}else{
								ION.carUserData.clear();
								ION.isCarHasImage = 2;
							}
						}else if(ION.adapterType=="dv"){
							int sumImage=ftpConnect.listFileSize(typeUrl);
							Remote.uvc=2;
							if(sumImage>0){
								ION.isHasImage=1;
								ftpConnect.listFiles("/tmp/ftp/SDdisk/DCIM");
							}else{
								ION.userData.clear();
								ION.isHasImage = 2;
							}
						}
					}
				}else{
					// Any other status skips the wait and lists the files at once.
					ftpConnect = new ConnectState();
					if (ftpConnect.connectionIon()) {
						System.out.println("i没有修士吗======");
						if(ION.adapterType=="car"){
							int sumCarImage=ftpConnect.listCarFileSize(typeUrl);
							Remote.uvc=3;
							if(sumCarImage>0){
								ION.isCarHasImage=1;
								ftpConnect.listCarFiles("/tmp/ftp/SDdisk/DCIM");
							}else{
								ION.carUserData.clear();
								ION.isCarHasImage = 2;
							}
						}else if(ION.adapterType=="dv"){
							int sumImage=ftpConnect.listFileSize(typeUrl);
							Remote.uvc=2;
							if(sumImage>0){
								ION.isHasImage=1;
								ftpConnect.listFiles("/tmp/ftp/SDdisk/DCIM");
							}else{
								ION.userData.clear();
								ION.isHasImage = 2;
							}
						}
					}
				}
			} catch(EOFException e){
				// This handler runs when the request ends in EOFException, which the log line ties
				// to the camera already being in USB mode. The FTP listing is still attempted.
				e.printStackTrace();
				System.out.println("usb状态下打开cgi-bin/usb会抛出EOFException异常");
				// Only when no adapter type is known, waits 8 s, then picks "car" for the car-type
				// model test and "dv" otherwise. Assigning literals keeps the == tests working.
				if (ION.adapterType == "") {
					try {
						Thread.sleep(8000);
						if(Const.batteryName.equals("iON Adventure")||Const.batteryName.toLowerCase().trim().contains("3cg")){
							ION.adapterType="car";
						}else{
							ION.adapterType="dv";
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				ftpConnect = new ConnectState();
				// An IOException from listing is caught here. The finally block still closes the
				// connection.
				if (ftpConnect.connectionIon()) {
					try {
						if(ION.adapterType=="car"){
							int sumCarImage=ftpConnect.listCarFileSize(typeUrl);
							Remote.uvc=3;
							if(sumCarImage>0){
								ION.isCarHasImage=1;
								ftpConnect.listCarFiles("/tmp/ftp/SDdisk/DCIM");
							}else{
								ION.carUserData.clear();
								ION.isCarHasImage = 2;
							}
						}else if(ION.adapterType=="dv"){
							int sumImage=ftpConnect.listFileSize(typeUrl);
							Remote.uvc=2;
							if(sumImage>0){
								ION.isHasImage=1;
								ftpConnect.listFiles("/tmp/ftp/SDdisk/DCIM");
							}else{
								ION.userData.clear();
								ION.isHasImage = 2;
							}
						}
					} catch (IOException e1) {
						System.out.println("ftp");
						e1.printStackTrace();
					}
				}
			} catch (Exception e) {
				System.out.println("ftp异常");
				e.printStackTrace();
			}
		} finally {
			// Runs on every path, so the HTTP connection is released. closeConnectION is called on
			// any ConnectState that was created, whether or not connectionIon succeeded.
			if(conn!=null){
				conn.disconnect();
			}
			if(ftpConnect!=null){
				ftpConnect.closeConnectION();
			}
		}
		ION.bitmaps.clear();
		ION.carBitmaps.clear();
		ION.carProtectedBitmaps.clear();
		ION.preImageBitmaps.clear();
		ION.preCarImageBitmaps.clear();
		ION.preCarProtectedImageBitmaps.clear();
	}

	public void reStartUSB() {
		// Sends the same mode request as startUSB with a 1 s connect timeout. No FTP work follows.
		String typeUrl="";
		if(ION.adapterType=="car"){
			typeUrl=Const.FTP_CAR_FILE_PATH;
		}else if(ION.adapterType=="dv"){
			typeUrl=Const.FTP_FILE_PATH;
		}else if(ION.adapterType==""){
			if(Const.batteryName.equals("iON Adventure")||Const.batteryName.toLowerCase().trim().contains("3cg")){
				typeUrl=Const.FTP_CAR_FILE_PATH;
			}else{
				typeUrl=Const.FTP_FILE_PATH;
			}
		}
		HttpURLConnection conn = null;
		try {
			try {
				String url = getCameraUrl(Const.batteryName);
				URL myFileURL = new URL(url);
				System.out.println("startUsb  url==" + url);
				conn = (HttpURLConnection) myFileURL.openConnection();
				conn.setConnectTimeout(1000);
				conn.setRequestMethod("GET");
				System.out.println("startUSB===========");
				// The call serves only to send the request; its status is discarded.
				conn.getResponseCode();
			} catch(EOFException e){
				e.printStackTrace();
				System.out.println("usb状态下打开cgi-bin/usb会抛出EOFException异常");
			} catch (Exception e) {
				System.out.println("ftp异常");
				e.printStackTrace();
			}
		} finally {
			if(conn!=null){
				conn.disconnect();
			}
		}
	}

	/**
	 * 初始化半自动启动UVC
	 */
	public static void startUVC() {
		// POSTs to /cgi-bin/UVC without writing a body, and getResponseCode sends the request. A
		// 200 answer blocks the caller for 8 s, and every failure is only logged.
		HttpURLConnection conn = null;
		try {
			try {
				String url="http://" + ConnectState.hostName + "/cgi-bin/UVC";
				URL myFileURL = new URL(url);
				conn = (HttpURLConnection) myFileURL.openConnection();
				conn.setConnectTimeout(10000);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-type",
				"application/x-java-serialized-object");
				conn.setUseCaches(false);
				if (conn.getResponseCode() == 200) {
					System.out.println("conn21111.getResponseCode()123==200");
					Thread.sleep(8000);
				}else{
					System.out.println("Dashboard usb没有打开");
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("usb状态下打开cgi-bin/usb会抛出EOFException异常");
			}
		} finally {
			if(conn!=null){
				conn.disconnect();
			}
		}
	}
	
	/**
	 * 获取cgi-bin/USB的具体地址
	 */
	public String getCameraUrl(String batteryName) {
		// Only the car model gets the Car or DV endpoint, defaulting to Car when no adapter type is
		// set. Every other name gets USB.
		String url="";
		// batteryName must be non-null, because equals and toLowerCase are called on it.
		if(batteryName.equals("iON Adventure")||batteryName.toLowerCase().trim().contains("3cg")){
			if(ION.adapterType=="car"){
				url="http://" + ConnectState.hostName + "/cgi-bin/Car";
			}else if(ION.adapterType=="dv"){
				url="http://" + ConnectState.hostName + "/cgi-bin/DV";
			}else{
				url="http://" + ConnectState.hostName + "/cgi-bin/Car";
			}
		}else{
			url="http://" + ConnectState.hostName + "/cgi-bin/USB";
		}
		return url;
	}
	
	/**
	 * 获取Model的具体地址
	 */
	public String getCameraModel(String type) {
		// Returns the same path as getCameraUrl would for Const.batteryName, without the host
		// prefix, for use as the socket payload in getSyncModel.
		String url="";
		if(Const.batteryName.equals("iON Adventure")||Const.batteryName.toLowerCase().trim().contains("3cg")){
			if(ION.adapterType=="car"){
				url="/cgi-bin/Car";
			}else if(ION.adapterType=="dv"){
				url="/cgi-bin/DV";
			}else{
				url="/cgi-bin/Car";
			}
		}else{
			url="/cgi-bin/USB";
		}
		return url;
	}
	
	
	/**
	 * 将目录内的文件删除,子文件夹连同其内容一起删除
	 * 
	 * @param file
	 *            File,目录
	 */
	public void del(File file) {
		// Empties the directory but keeps it. Plain files are deleted directly, and subdirectories
		// are removed whole by deleteDirectFiles. listFiles returns null for a missing or
		// non-directory path, so file must be an existing directory.
		File f = file;
		File[] files = f.listFiles();
		if (files.length == 0) {

		} else {
			for (int i = 0; i < files.length; i++) {
				File sdir = files[i];

				if (sdir.isDirectory()) {
					deleteDirectFiles(sdir);
				} else {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * 将文件夹里的文件删除,并删除该文件夹
	 * 
	 * @param file
	 *            File,路径
	 */

	public void deleteDirectFiles(File file) {
		// Works depth-first: children are deleted before their directory, because File.delete
		// removes only empty directories. The result of each delete is ignored.
		File f = file;
		File[] files = f.listFiles();
		if (files.length == 0) {
			file.delete();
		} else {
			for (int i = 0; i < files.length; i++) {
				File sdir = files[i];
				if (!sdir.isDirectory()) {
					files[i].delete();
				} else {
					deleteDirectFiles(sdir);
				}
			}
			file.delete();
		}
	}

	/** 删除单个文件 */
	public boolean deleteFile(String sPath) {
		// Returns true whenever a regular file existed, whatever File.delete reported.
		boolean flag = false;
		File file = new File(sPath);
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

	/** 删除目录（文件夹）以及目录下的文件 
	 * @param sPath 被删除目录的文件路径 
	 * @return 目录删除成功返回true，否则返回false 
	 * */  
    public boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            // Adding the separator makes "/a/b" and "/a/b/" behave the same.
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出 
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录) 
        File[] files = dirFile.listFiles();
        // Stops at the first child that fails. Children already deleted stay gone, and the rest
        // remain in place.
        for (int i = 0; i < files.length; i++) {
            //删除子文件 
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } //删除子目录 
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }  
        }
        if (!flag) return false;
        //删除当前目录 
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    } 
    
    /**
	 * 将raw资源内的示例图片复制到指定目录
	 * 
	 * @param context context
	 * @param newPath String
	 */
	public void copyPhotoFolder(Context context, String newPath) {
		InputStream input = null;
		FileOutputStream output = null;
		// Copies fourteen bundled raw resources into newPath, which must already exist. An
		// exception on any file stops the remaining copies.
		String[] jpgName = {"whitewater.jpg", "biking.jpg", "clouds.jpg",
				"greenroom.jpg", "hilltrack.jpg", "rollwave.jpg", "skier.jpg",
				"skier1.jpg", "skier2.jpg", "skiing.jpg", "skydivers.jpg",
				"snowboard.jpg", "undersurfer.jpg", "snowscape.jpg" };
		try {
			String packetName = context.getPackageName();
			for (String s : jpgName) {
				// The resource name is the file name up to its first dot, so "skier1.jpg" looks up
				// the raw resource "skier1". getIdentifier returns 0 when no such resource exists,
				// and opening id 0 throws, which ends the loop.
				String name = s.substring(0, s.indexOf("."));
				int resId = context.getResources().getIdentifier(name, "raw",
						packetName);
				input = context.getResources().openRawResource(resId);
				String filePath = newPath + "/" + s;
				output = new FileOutputStream(filePath);
				// A new 200 KB buffer is allocated for each file.
				byte[] b = new byte[200 * 1024];
				int len = 0;
				// Copies in chunks until read returns -1 at the end of the resource.
				while ((len = input.read(b)) != -1) {
					output.write(b, 0, len);
				}
				output.flush();
				// Each pair of streams is closed inside the loop. The finally block closes the
				// last pair again, which does nothing to closed streams.
				output.close();
				input.close();
			}
		} catch (Exception e) {
			System.out.println("复制文件夹内容操作出错");
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * 复制sample视频
	 * @param context Context
	 * @param newPath String
	 */
	public static void copyVideoFolder(Context context, String newPath) {
		InputStream input = null;
		FileOutputStream output = null;
		try {
			String packetName = context.getPackageName();
			// Performs the same copy as copyPhotoFolder for the single raw resource "videosample",
			// saved as videosample.mp4 in newPath.
			int resId = context.getResources().getIdentifier("videosample",
					"raw", packetName);
			input = context.getResources().openRawResource(resId);
			String filePath = newPath + "/" + "videosample.mp4";
			output = new FileOutputStream(filePath);
			byte[] b = new byte[200 * 1024];
			int len = 0;
			while ((len = input.read(b)) != -1) {
				output.write(b, 0, len);
			}
			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
			System.out.println("复制文件夹内容操作出错");
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 开视频UVC
	 */
	public int cameraStartVideoSPI() {
		Socket socket = null;
		OutputStream output = null;
		InputStream input = null;
		// Returns what RemoteSpi.remote_spi_video_start_ret makes of the reply, or 0 when the
		// connection or exchange fails. A caller therefore cannot tell a failure from a parsed 0.
		int resultRet = 0;
		try {
			Thread.sleep(200);
			socket = new Socket();
			SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName, 6667);
			socket.connect(remaddr, 1000);
			output = new DataOutputStream(
					new BufferedOutputStream(socket.getOutputStream()));
			if (!socket.isConnected()) {
				return resultRet;
			}
			if (!socket.isOutputShutdown()) {
				((DataOutputStream) output).writeByte(0x5a);
				((DataOutputStream) output).writeByte(80+6); // 消息长度
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0x43);
				((DataOutputStream) output).write(RemoteSpi.remote_spi_video_start());
				output.flush();
			}
			Thread.sleep(200);
			input = new DataInputStream(socket.getInputStream());
			int length;
			byte[] b = new byte[1024];
			length = ((DataInputStream) input).read(b);
			resultRet=RemoteSpi.remote_spi_video_start_ret(length, b);
			input.close();
			output.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultRet;
	}
	
	/**
	 * 停止视频UVC
	 */
	public int cameraStopVideoSPI() {
		Socket socket = null;
		OutputStream output = null;
		InputStream input = null;
		// Mirrors cameraStartVideoSPI with the stop payload and parser, and uses the same constant
		// length byte.
		int resultRet = 0;
		try {
			Thread.sleep(200);
			socket = new Socket();
			SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName, 6667);
			socket.connect(remaddr, 1000);
			output = new DataOutputStream(
					new BufferedOutputStream(socket.getOutputStream()));
			if (!socket.isConnected()) {
				return resultRet;
			}
			if (!socket.isOutputShutdown()) {
				((DataOutputStream) output).writeByte(0x5a);
				((DataOutputStream) output).writeByte(80+6); // 消息长度
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0x43);
				((DataOutputStream) output).write(RemoteSpi.remote_spi_video_stop());
				output.flush();
			}
			Thread.sleep(200);
			input = new DataInputStream(socket.getInputStream());
			int length;
			byte[] b = new byte[1024];
			length = ((DataInputStream) input).read(b);
			resultRet=RemoteSpi.remote_spi_video_stop_ret(length, b);
			input.close();
			output.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultRet;
	}
	
	/**
	 * 拍照UVC
	 */
	public int[] cameraShotSPI() {
		Socket socket = null;
		OutputStream output = null;
		InputStream input = null;
		// Returns the two-element array from RemoteSpi.remote_spi_shot_ret, or the initial array
		// of two zeros when anything fails.
		int [] resultRet = new int[2];
		try {
			Thread.sleep(200);
			socket = new Socket();
			SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName, 6667);
			socket.connect(remaddr, 1000);
			output = new DataOutputStream(
					new BufferedOutputStream(socket.getOutputStream()));
			if (!socket.isConnected()) {
				return resultRet;
			}
			if (!socket.isOutputShutdown()) {
				((DataOutputStream) output).writeByte(0x5a);
				((DataOutputStream) output).writeByte(144+6); // 消息长度
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0x43);
				((DataOutputStream) output).write(RemoteSpi.remote_spi_shot());
				output.flush();
			}
			Thread.sleep(200);
			input = new DataInputStream(socket.getInputStream());
			int length;
			byte[] b = new byte[1024];
			length = ((DataInputStream) input).read(b);
			resultRet=RemoteSpi.remote_spi_shot_ret(length, b);
			input.close();
			output.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultRet;
	}
	
	/**
	 * 连接ion
	 * @param type
	 *            int,命令
	 * @return String []
	 */
	public String[] connectionIONUVC(int type) {
		// Sends a bare six-byte frame whose command byte is type and returns the five reply bytes
		// as hex strings, or null after an IOException. An interrupted sleep is only logged, and
		// the command still goes out.
		Socket socket = null;
		OutputStream output = null;
		InputStream input = null;
		String[] result = null;
		try {
			try {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				socket = new Socket();
				SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName,
						6667);
				socket.connect(remaddr, 1000);
				output = new DataOutputStream(new BufferedOutputStream(
						socket.getOutputStream()));
				if (!socket.isConnected()) {
					return result;
				}
				// writeByte keeps only the low eight bits of type.
				if (!socket.isOutputShutdown()) {
					((DataOutputStream) output).writeByte(0x5a);
					((DataOutputStream) output).writeByte(6); // 消息长度
					((DataOutputStream) output).writeByte(0);
					((DataOutputStream) output).writeByte(0);
					((DataOutputStream) output).writeByte(0);
					((DataOutputStream) output).writeByte(type);
					output.flush();
				}
				input = new DataInputStream(socket.getInputStream());
				byte[] b = new byte[5];
				((DataInputStream) input).read(b);
				// Bytes that the single read did not reach come back as "00".
				result = bytes2HexString(b);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return result;
	}
	
	
	/**
	 * 切换UVC/UDisk
	 * @return String
	 */
	public String openIONState(int device) {
		Socket socket = null;
		OutputStream output = null;
		InputStream input = null;
		// Uses the same "0"/"1"/"2"/"3" return codes as cameraSettingsSave.
		String save_flag = "0";
		try {
			try {
				Thread.sleep(200);
				socket = new Socket();
				SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName,
						6667);
				socket.connect(remaddr, 2000);
				if (!socket.isConnected() || socket.isOutputShutdown()) {
					return save_flag;
				}
				output = new DataOutputStream(new BufferedOutputStream(
						socket.getOutputStream()));
				((DataOutputStream) output).writeByte(0x5a);
				((DataOutputStream) output).writeByte(32+6); // 消息长度
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0);
				((DataOutputStream) output).writeByte(0x43);
				// device 1 sends the UVC payload and device 2 the U-disk payload. Any other value
				// sends the header alone.
				if(device==1){
					((DataOutputStream) output).write(RemoteSpi.remote_spi_enter_uvc());
				}else if(device==2){
					((DataOutputStream) output).write(RemoteSpi.remote_spi_enter_udisk());
				}
				output.flush();
				if (socket.isInputShutdown()) {
					return save_flag;
				}
				input = new DataInputStream(socket.getInputStream());
				byte[] b = new byte[1024];
				int result=input.read(b);
				// Success means one read returned exactly 32 bytes. The content of the reply is
				// not examined.
				if (result==32) {
					save_flag = "1";
				} else {
					save_flag = "2";
				}
			} catch (Exception e) {
				save_flag = "3";
				e.printStackTrace();
			}
		} finally {
			try {
				if (output != null) {
					((DataOutputStream) output).close();
				}
				if (input != null) {
					input.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return save_flag;
	}
	
	/**
	 * 将String变成Ascii码
	 * @param value String
	 * @return String
	 */
	public static String toHexString(String value) {
		// Concatenates each char's hex code with no padding or separators: "AB" gives "4142". A
		// char below 0x10 yields a single digit, so such output cannot be split back
		// unambiguously.
		String str = "";
		for (int i = 0; i < value.length(); i++) {
			int ch = (int) value.charAt(i);
			String sCurrent = Integer.toHexString(ch);
			str = str + sCurrent;
		}
		return str;
	}
	
	/**
	 * 发送停止下载命令
	 */
	public static void sendStopDownCommend(int downType) {
		// downType 1 stops the car downloader and 2 the ion downloader, each only when that side
		// is initialised. Other values do nothing.
		switch (downType) {
		case 1:
			if (ION.isCarSynandInited == Const.SYNANDINITED_INIT) {
				Const.sent_car_down = Const.DOWN_STOP;
				// Blocks the caller, polling every 100 ms with no time limit, until the download
				// loop reports FTP_DOWN_STOP. The stop request is reset to DOWN_DEFAULT only after
				// that.
				while (Const.ftp_car_downing != Const.FTP_DOWN_STOP) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Const.sent_car_down = Const.DOWN_DEFAULT;
			}
			break;
		case 2:
			// Same handshake on the ion side, using sent_ion_down and ftp_ion_downing.
			if (ION.isSynandInited == Const.SYNANDINITED_INIT) {
				Const.sent_ion_down = Const.DOWN_STOP;
				while (Const.ftp_ion_downing != Const.FTP_DOWN_STOP) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Const.sent_ion_down = Const.DOWN_DEFAULT;
			}
			break;
		}
	}

	/**
	 * 发送停止下载命令
	 */
	public static void sendStopDownCommend() {
		// ION.stop is raised first because shutdown does not interrupt running tasks. The wait
		// below ends only when those tasks return.
		ION.stop = true;
		DownThreadPool.pool.shutdown();
		while (!DownThreadPool.pool.isTerminated()) {
			try {
				System.out.println("开始弑下载线程");
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A terminated executor accepts no new work, so a fresh single-thread executor takes its
		// place before ION.stop is lowered.
		DownThreadPool.pool = Executors.newSingleThreadExecutor();
		ION.stop = false;

	}

	/**
	 * 发送停止相册下载预览图命令
	 */
	public static void sendStopAlbumPreDownCommend() {
		// Uses the same shutdown, wait and replace sequence as sendStopDownCommend(), applied to
		// albumGalleryPool with AlbumView.preStop as the stop flag.
		AlbumView.preStop = true;
		DownThreadPool.albumGalleryPool.shutdown();
		while (!DownThreadPool.albumGalleryPool.isTerminated()) {
			try {
				System.out.println("开始弑下载线程");
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		DownThreadPool.albumGalleryPool = Executors.newSingleThreadExecutor();
		AlbumView.preStop = false;
	}

	/**
	 * 相册发送停止下载命令
	 */
	public static void sendStopAlbumDownCommend() {
		// Uses the same sequence for albumPool, with AlbumView.stop as the stop flag.
		AlbumView.stop = true;
		DownThreadPool.albumPool.shutdown();
		while (!DownThreadPool.albumPool.isTerminated()) {
			try {
				System.out.println("开始弑下载线程");
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		DownThreadPool.albumPool = Executors.newSingleThreadExecutor();
		AlbumView.stop = false;
	}
	
	/**
	 * 读取图片旋转角度
	 * @param path 图片地址
	 */
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation to degrees. Normal, mirrored and missing orientations, and
		// unreadable files, all give 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	/**
	 * 获取3CG相机模式
	 * @return int
	 */
	public static int spi3CGModel() throws ConnectException{
		Socket socket = null;
		InputStream input = null;
		// Returns 0 when the connection fails or is not established. Otherwise it returns the
		// value RemoteSpi.remote_spi_get_3cgmodel_ret derives from up to 1024 reply bytes. Every
		// exception, ConnectException included, is caught here.
		int result =0;
		try {
			Thread.sleep(200);
			socket = new Socket();
			SocketAddress remaddr = new InetSocketAddress(ConnectState.hostName,
					6667);
			socket.connect(remaddr, 5000);
			DataOutputStream out = new DataOutputStream(
					new BufferedOutputStream(socket.getOutputStream()));
			if (socket.isConnected()) {
				if (!socket.isOutputShutdown()) {
					out.writeByte(0x5a);
					out.writeByte(54); // 消息长度
					out.writeByte(0);
					out.writeByte(0);
					out.writeByte(0);
					out.writeByte(0x43);
					out.write(RemoteSpi.get3CGModelData());
					out.flush();
				}
				input = new DataInputStream(socket.getInputStream());
				int length;
				byte[] b = new byte[1024];
				// Unlike getCameraRotate, no wait comes before this read, so it returns as soon as
				// the first bytes arrive.
				length = ((DataInputStream) input).read(b);
				result=RemoteSpi.remote_spi_get_3cgmodel_ret(length,b);
				input.close();
				out.close();
			}
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}catch (ConnectException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
					ION.BatteryThreadState=Const.BATTERTTHREAD_FAIL;
				}
			}
		}
		return result;
	}
}
