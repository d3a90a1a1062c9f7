package com.melneto.ion.ftp;

/**
 * Outcome of an FTP transfer (FTP.download / FTP.uploading): whether it succeeded, how long it
 * took and how much was moved, both already formatted for display.
 */
public class Result {
	public final boolean succeed;
	public final String time;
	public final String size;

	public Result(boolean succeed, String time, String size) {
		this.succeed = succeed;
		this.time = time;
		this.size = size;
	}

	@Override
	public String toString() {
		return "succeed=" + succeed + ", time=" + time + ", size=" + size;
	}
}
