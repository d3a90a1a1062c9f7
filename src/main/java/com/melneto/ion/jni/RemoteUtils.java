/*
 * Loads the native remoteutils library when the class initializes; its two native methods are
 * private.
 */
package com.melneto.ion.jni;

public class RemoteUtils {
	static{
		System.loadLibrary("remoteutils");
	}
	
	private static native void getVersion();
	private static native void fetchBattery();
	
	public RemoteUtils() {
	}
}
