/*
 * Keeps one first-in, first-out queue of bitmaps shared by the whole process, locked on the class,
 * so threads can hand bitmaps over one at a time.
 */
package com.melneto.ion.utils;

import android.graphics.Bitmap;

import java.util.LinkedList;

public class BitmapQueue {

	private static LinkedList<Bitmap> queue = new LinkedList<Bitmap>();

	public synchronized static void addWork(Bitmap bitmap) {
		// Once nine or more are waiting, all of them are dropped before the new one is added.
		if (queue.size() > 8) {
			queue.clear();
		}

		queue.addLast(bitmap);
	}

	public synchronized static Bitmap getWork() {

		if (queue.size() == 0) {
			return null;
		} else {
			return queue.removeFirst();
		}

	}

}
