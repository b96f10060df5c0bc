/*
 * Extracts every entry of a zip into folderPath, making folders as needed and overwriting files of
 * the same name. Each file's path is folderPath joined with the entry name, which rebuilds the
 * zip's folder layout. One 4 KB buffer serves all entries, and the ZipFile is closed in finally
 * whether or not an entry fails.
 */
package com.pribetia.levelreading.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtils {

	/**
	 * 把zip里的全部条目解压到folderPath下
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			byte[] buffer = new byte[4 * 1024];
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File file = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Needed because a zip may list a file without a separate entry for its folder.
				file.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
		} finally {
			zf.close();
		}
	}
}
