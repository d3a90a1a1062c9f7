/*
 * Packs parameters into 16-byte command lines made of four 4-byte words, and turns byte arrays
 * into hex strings. int2ByteArray produces a 4-byte little-endian word from an int, suitable for
 * the word arguments of the set_ builders. Most builders put a fixed value in the first byte, zero
 * the rest of the first word and copy their array arguments into the later words. set_cmd_line_end
 * yields an all-zero line.
 */
package com.melneto.ion.jni;

public class RemoteUtil {
	//定义16进制字符
    final private static char digits[] = { '0', '1', '2', '3', '4', '5', '6',  
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    
	public RemoteUtil() {
	}
	
	/**
	 * pos is the size of the digit buffer. It must be at least the count of hex digits in value,
	 * which is 8 for negative ints, or the buffer write fails. Digits are written right to left
	 * with an unsigned shift, so the loop ends even for negatives; for example, 0x1234 with pos 8
	 * gives 1234.
	 */
	public byte[] int2ByteArray(int value,int pos){
		byte[] cmdline = new byte[4];
		char buf[] = new char[pos];
		StringBuffer stringBuffer = new StringBuffer();
		String cmdLine = "";
		do {   
			pos--;  
			buf[pos] = digits[value & 0xf];  
			value >>>= 4;
		} while (value != 0);
		for (int i = pos; i < buf.length; i++) {  
			stringBuffer.append(buf[i]);  
		}
		int sb_len = stringBuffer.length();
		// An int never needs more than eight hex digits, so this branch always runs and left-pads
		// to eight; for example, 1234 becomes 00001234.
		if (sb_len<=8) {
			int bettween = 8-sb_len;
			switch (bettween) {
			case 0:
				cmdLine = stringBuffer.toString();
				break;
			case 1:
				cmdLine = "0"+stringBuffer.toString();
				break;
			case 2:
				cmdLine = "00"+stringBuffer.toString();
				break;
			case 3:
				cmdLine = "000"+stringBuffer.toString();
				break;
			case 4:
				cmdLine = "0000"+stringBuffer.toString();
				break;
			case 5:
				cmdLine = "00000"+stringBuffer.toString();
				break;
			case 6:
				cmdLine = "000000"+stringBuffer.toString();
				break;
			case 7:
				cmdLine = "0000000"+stringBuffer.toString();
				break;
			}
		}
		if (!cmdLine.equals("")) {
			// Splits the padded digits into byte pairs in reverse, so index 0 holds the lowest
			// byte: 00001234 gives {0x34, 0x12, 0, 0}. Pairs above 7F wrap to negative bytes, so
			// FF becomes -1.
			cmdline[3] = (byte) Integer.parseInt(cmdLine.substring(0,2),16); 
			cmdline[2] = (byte) Integer.parseInt(cmdLine.substring(2,4),16); 
			cmdline[1] = (byte) Integer.parseInt(cmdLine.substring(4,6),16); 
			cmdline[0] = (byte) Integer.parseInt(cmdLine.substring(6,8),16); 
		}
		return cmdline;
	}
	/**
	 * 读写寄存器功能  rw_write
	 * @param dat
	 * @param timeOut
	 * @param bAutoIrqDisable
	 * @return
	 */
	public byte[] set_rw_func(byte[] dat,byte[] timeOut,byte[] bAutoIrqDisable){
		// Each array argument must hold at least four bytes; only its first four are copied, in
		// order.
		byte[] cmdline = new byte[]{16,0,0,0,dat[0],dat[1],dat[2],dat[3],timeOut[0],timeOut[1],timeOut[2],timeOut[3],bAutoIrqDisable[0],bAutoIrqDisable[1],bAutoIrqDisable[2],bAutoIrqDisable[3]};
		return cmdline;
	}
	
	/**
	 * 单次读取寄存器
	 * @param timeout
	 * @param bAutoIrqDisable
	 * @return
	 */
	public byte[] set_ro_func(byte[] timeout,byte[] bAutoIrqDisable){
		byte[] cmdline = new byte[]{17,0,0,0,0,0,0,0,timeout[0],timeout[1],timeout[2],timeout[3],bAutoIrqDisable[0],bAutoIrqDisable[1],bAutoIrqDisable[2],bAutoIrqDisable[3]};
		return cmdline;
	}
	/**
	 * 单次写寄存器
	 * @param dat
	 * @param timeout
	 * @param bAutoIrqDisable
	 * @return
	 */
	public byte[] set_wo_func(byte[] dat,byte[] timeout,byte[] bAutoIrqDisable){
		byte[] cmdline = new byte[]{18,0,0,0,dat[0],dat[1],dat[2],dat[3],timeout[0],timeout[1],timeout[2],timeout[3],bAutoIrqDisable[0],bAutoIrqDisable[1],bAutoIrqDisable[2],bAutoIrqDisable[3]};
		return cmdline;
	}
	/**
	 * 判断一个返回值是否大于某个值 
	 * @param cmp
	 * @param exit
	 * @return
	 */
	public byte[] set_ret_large_than(byte[] cmp, byte[] exit){
		// Only exit is copied, into bytes 12 to 15; the other twelve bytes are constant.
		byte[] cmdline = new byte[]{32,0,0,0,-1,0,0,0,0,0,0,0,exit[0],exit[1],exit[2],exit[3]};
		return cmdline;
	}
	/**
	 * 判断一个返回值是否小于某个值
	 * @param cmp
	 * @param exit
	 * @return
	 */
	public byte[] set_ret_less_than(byte[] cmp, byte[] exit){
		byte[] cmdline = new byte[]{34,0,0,0,1,0,0,0,0,0,0,0,exit[0],exit[1],exit[2],exit[3]};
		return cmdline;
	}
	/**
	 * 判断一个返回值是否在某两个值之内
	 * @param cmp0
	 * @param cmp1
	 * @param cmp2
	 * @param exit
	 * @return
	 */
	public byte[] set_ret_between(byte[] cmp0,byte[] cmp1,byte[] cmp2,byte[] exit){
		// Unlike the other builders, no byte is fixed here: all four words, including the first,
		// come straight from the arguments.
		byte[] cmdline = new byte[]{cmp0[0],cmp0[1],cmp0[2],cmp0[3],cmp1[0],cmp1[1],cmp1[2],cmp1[3],cmp2[0],cmp2[1],cmp2[2],cmp2[3],exit[0],exit[1],exit[2],exit[3]};
		return cmdline;
	}
	/**
	 * 判断一个返回值是否与某数相与为真（用于判断读写一次返回值中的某一位是否为真）
	 * @param mask
	 * @param save
	 * @param exit
	 * @return
	 */
	public byte[] set_ret_logic_and(byte[] mask,boolean save,byte[] exit){
		byte[] cmdline = new byte[16] ;
		cmdline[0] = 48;
		cmdline[1] = 0;
		cmdline[2] = 0;
		cmdline[3] = 0;
		
		cmdline[4] = mask[0];
		cmdline[5] = mask[1];
		cmdline[6] = mask[2];
		cmdline[7] = mask[3];
		
		// With save set, the third word is 1 and the exit word is zeroed, so exit is never read
		// and may be null. Without save, the third word is 0 and exit fills bytes 12 to 15.
		if (save) {
			cmdline[8] = 1;
			cmdline[9] = 0;
			cmdline[10] = 0;
			cmdline[11] = 0;
		}else {
			cmdline[8] = 0;
			cmdline[9] = 0;
			cmdline[10] = 0;
			cmdline[11] = 0;
		}
		if (save) {
			cmdline[12] = 0;
			cmdline[13] = 0;
			cmdline[14] = 0;
			cmdline[15] = 0;
		}else {
			cmdline[12] = exit[0];
			cmdline[13] = exit[1];
			cmdline[14] = exit[2];
			cmdline[15] = exit[3];
		}
		return cmdline;
	}
	/**
	 * 判断一个返回值是否与某数相或为真（用于判断读写一次返回值中的某一位是否为真）
	 * @param mask
	 * @param save
	 * @param exit
	 * @return
	 */
	public byte[] set_ret_logic_or(byte[] mask,boolean save,byte[] exit){
		byte[] cmdline = new byte[16] ;
		cmdline[0] = 49;
		cmdline[1] = 0;
		cmdline[2] = 0;
		cmdline[3] = 0;
		
		cmdline[4] = mask[0];
		cmdline[5] = mask[1];
		cmdline[6] = mask[2];
		cmdline[7] = mask[3];
		
		// Same save handling as set_ret_logic_and; only the first byte differs.
		if (save) {
			cmdline[8] = 1;
			cmdline[9] = 0;
			cmdline[10] = 0;
			cmdline[11] = 0;
		}else {
			cmdline[8] = 0;
			cmdline[9] = 0;
			cmdline[10] = 0;
			cmdline[11] = 0;
		}
		if (save) {
			cmdline[12] = 0;
			cmdline[13] = 0;
			cmdline[14] = 0;
			cmdline[15] = 0;
		}else {
			cmdline[12] = exit[0];
			cmdline[13] = exit[1];
			cmdline[14] = exit[2];
			cmdline[15] = exit[3];
		}
		return cmdline;
	}
	/**
	 * 轮询功能(spi)
	 * @param dat
	 * @param timeout
	 * @param bAutoIrqDisable
	 * @return
	 */
	public byte[] set_spi_loop_read(byte[] dat,byte[] timeout,byte[] bAutoIrqDisable){
		byte[] cmdline = new byte[16];
		cmdline[0] = 64;
		cmdline[1] = 0;
		cmdline[2] = 0;
		cmdline[3] = 0;
		
		cmdline[4] = dat[0];
		cmdline[5] = dat[1];
		cmdline[6] = dat[2];
		cmdline[7] = dat[3];
		
		cmdline[8] = timeout[0];
		cmdline[9] = timeout[1];
		cmdline[10] = timeout[2];
		cmdline[11] = timeout[3];
		
		cmdline[12] = bAutoIrqDisable[0];
		cmdline[13] = bAutoIrqDisable[1];
		cmdline[14] = bAutoIrqDisable[2];
		cmdline[15] = bAutoIrqDisable[3];
		return cmdline;
	}
	/**
	 * 延时功能
	 * @param delay
	 * @return
	 */
	public byte[] set_ndelay(byte[] delay){
		// Only the second word carries data; the last two words stay zero.
		byte[] cmdline = new byte[]{80,0,0,0,delay[0],delay[1],delay[2],delay[3],0,0,0,0,0,0,0,0};
		return cmdline;
	}
	/**
	 * 命令行结束符（全0标示）
	 * @return
	 */
	public byte[] set_cmd_line_end(){
		byte[] cmdline = new byte[16];
		for(int i=0;i<16;i++){
			cmdline[i] = 0;
		}
		return cmdline;
	}
	
	/** 
	 *  
	 * 字节转十六进制 
	 *  
	 *@param b 需要进行转换的byte字节 
	 *  
	 *@return  转换后的Hex字符串 
	 *  
	 */  
	public  String[] bytes2HexString(byte[] b) {  
	     // Masking with 0xFF reads each byte as 0 to 255, so -1 gives ff and 5 gives 05, always
	     // two lowercase digits.
	     String[] receive = new String[b.length];
	     for(int i=0;i<b.length;i++){
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
			    hex = '0' + hex;
			}
			receive[i] = hex;
	     }
	     return receive;
	}
}
