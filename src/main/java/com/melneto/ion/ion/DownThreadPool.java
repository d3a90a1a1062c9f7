/*
 * Holds four static single-thread executors, so tasks given to any one of them run one at a time,
 * in the order submitted.
 */
package com.melneto.ion.ion;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownThreadPool {
	/**
	 * 下载文件的线程池
	 */
	public static ExecutorService pool = Executors.newSingleThreadExecutor();
	public static ExecutorService galleryPool = Executors.newSingleThreadExecutor();
	public static ExecutorService albumPool = Executors.newSingleThreadExecutor();
	public static ExecutorService albumGalleryPool = Executors.newSingleThreadExecutor();

}
