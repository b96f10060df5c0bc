/*
 * Handles files on external storage: fixed book and image folders, creating files and folders,
 * existence checks, and copying a stream to a file. write2SDFromInput first ensures the folder
 * with createDirIfNotExists, then makes the file with createSDFile, then copies the input in
 * BUFFER_SIZE chunks. Instance methods resolve names against SDPATH, which the constructor sets,
 * while static methods take full paths.
 */
package com.pribetia.levelreading.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static final String BOOK_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "levelReading" + File.separator + "book";
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "levelReading" + File.separator + "image";
	
	private String SDPATH;

	private static int BUFFER_SIZE = 4 * 1024;

	public FileUtils() {
		// 得到当前外部储存设备的目录
		// /SDCARD
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public static File createSDFile(String pathName) throws IOException {
		File file = new File(pathName);
		// If the file already exists, createNewFile leaves it in place and the same File is still
		// returned.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File createSDDir(String dirName) {
		File dir = new File(dirName);
		// mkdir creates only the last path element, so the parent folder must already exist.
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		// fileName is taken relative to SDPATH, which already ends with "/".
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public static File write2SDFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			// If the folder cannot be made, createSDFile then throws an IOException, which the
			// catch below handles.
			createDirIfNotExists(path);
			file = createSDFile(path + File.separator + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			// read returns -1 at end of stream, and the loop stops on any count of zero or less.
			while ((len = input.read(buffer)) > 0) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A copy that broke off gives no file, as callers take a non-null result for a whole copy.
			file = null;
		} finally {
			// The output is closed on both success and failure. The input stream is left open for
			// the caller.
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public static boolean createDirIfNotExists(String path) {
		boolean ret = true;

		File file = new File(path);
		if (!file.exists()) {
			// mkdirs also creates every missing parent folder.
			if (!file.mkdirs()) {
				ret = false;
			}
		}
		return ret;
	}

	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public String getSDPATH() {
		// This returns BOOK_PATH, not the SDPATH field.
		return BOOK_PATH;
	}
}
