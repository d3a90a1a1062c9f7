package com.melneto.ion.ftp;

/**
 * The app's FTP client for the camera's FTP server: the Apache commons-net client.
 */
public class FTPClient extends org.apache.commons.net.ftp.FTPClient {
}
