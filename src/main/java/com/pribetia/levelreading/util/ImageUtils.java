/*
 * Writes a bitmap as a PNG into FileUtils.IMAGE_PATH and creates that folder first. PNG is
 * lossless and ignores the quality 100. A file of the same name is overwritten, and the stream is
 * closed even if compress fails.
 */
package com.pribetia.levelreading.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

	/**
	 * 保存为 IMAGE_PATH/name.png
	 */
	public static void saveFile(Bitmap bitmap, String name) throws IOException {
		FileUtils.createDirIfNotExists(FileUtils.IMAGE_PATH);
		OutputStream out = new FileOutputStream(new File(FileUtils.IMAGE_PATH, name + ".png"));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
