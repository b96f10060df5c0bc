/*
 * Shared static update settings: local and server version numbers, both starting at zero, and
 * relative save paths.
 */
package com.pribetia.levelreading.update;

public class Config {

	//本地apk 版本号
	public static int localVersion =0;
	//远程 apk 版本号
	public static int serverVersion =0;
	public static final String savePath="/levelReading/file/";
	public static final String saveFileName=savePath+"levelreading";
	
	
	
	
	
	
}
