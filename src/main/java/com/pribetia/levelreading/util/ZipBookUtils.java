/*
 * Extracts filePath/bookName.zip into the folder filePath/bookName through ZipUtils.upZipFile,
 * returning true on success and false when a ZipException or IOException is thrown.
 */
package com.pribetia.levelreading.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

public class ZipBookUtils {
	//解压书籍，成功返回true
	public static boolean unZipBook(String filePath,String bookName){
		File zipFile = new File(filePath+"/"+bookName+".zip");
		File folderFile = new File(filePath+"/"+bookName);
		// mkdir creates only the last directory, so filePath itself must already exist.
		if(!folderFile.exists()){
			folderFile.mkdir();
		}
		try {
			ZipUtils.upZipFile(zipFile, folderFile.getPath());
			Log.v("解压","完成");
			return true;
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
