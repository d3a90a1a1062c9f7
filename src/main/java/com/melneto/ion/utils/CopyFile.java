/*
 * Copies a directory tree recursively. copy walks a directory, creates the target directory if it
 * is missing, recurses into subfolders and hands each plain file to CopySdcardFile. That method
 * streams the bytes in 1 KB chunks and returns 0, -1 or -2. Paths are joined by string
 * concatenation, so a target root needs a trailing slash.
 */
package com.melneto.ion.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyFile {
	/**
	 * Returns -1 if the source does not exist or cannot be listed, otherwise 0. Failures of nested copies and single
	 * files do not change that 0.
	 */
	public static int copy(String fromFile, String toRootFile) {

		File root = new File(fromFile); // /sdcard/test/

		if (!root.exists()) // 遍历的目录不存在

			return -1;

		else {

			File[] currentFiles; // 得到目录下的文件和目录

			// listFiles returns null when the path is not a directory or cannot be read, so a
			// plain file passed as the source also yields -1.
			currentFiles = root.listFiles();

			if (currentFiles == null)

				return -1;

			File toFile = new File(toRootFile);

			if (!toFile.exists()) {

				toFile.mkdirs();

			}

			for (int i = 0; i < currentFiles.length; i++) {

				if (currentFiles[i].isDirectory()) {

					// The name is appended straight to toRootFile, so copy("/a/", "/b/") with
					// subfolder x recurses into "/b/x/"; without the trailing slash the result
					// would be "/bx/".
					copy(currentFiles[i].getPath() + "/", toRootFile

					+ currentFiles[i].getName() + "/");

				} else {

					CopySdcardFile(currentFiles[i].getPath(),

					toRootFile + currentFiles[i].getName());

				}

			}

			return 0;

		}

	}

	// 文件拷贝

	// 要复制的目录下的所有非子目录(文件夹)文件拷贝

	public static int CopySdcardFile(String fromFile, String toFile) {

		InputStream fosfrom = null;

		OutputStream fosto = null;

		try {

			fosfrom = new FileInputStream(fromFile);

			// FileOutputStream creates the file or truncates an existing one, so the copy always
			// replaces the target.
			fosto = new FileOutputStream(toFile);

			byte bt[] = new byte[1024];

			int c;

			// read returns -1 at end of stream, which ends the loop.
			while ((c = fosfrom.read(bt)) > 0) {

				fosto.write(bt, 0, c);

			}

			return 0;

		} catch (FileNotFoundException e) {

			e.printStackTrace();

			return -1;

		} catch (IOException e) {

			e.printStackTrace();

			return -2;

		} catch (Exception e) {

			e.printStackTrace();

			return -1;

		} finally {

			// Both streams are closed here on success and on every error path.
			try {

				if (fosfrom != null)

					fosfrom.close();
				if (fosto != null)

					fosto.close();

			} catch (IOException e) {

				e.printStackTrace();

			}

		}

	}

}
