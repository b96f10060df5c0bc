/*
 * Fetches data from a URL with HttpURLConnection in three ways: as one string of text, as a file
 * written through FileUtils, or as a raw input stream. downFile builds on getInputStreamFromURL
 * and reports its outcome as an int code. The other two methods return an empty string or null on
 * failure instead of throwing.
 */
package com.pribetia.levelreading.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 基于URL的下载链接
 */
public class httpdownloader {
	/**
	 * Overwritten by each call to download or getInputStreamFromURL, so it holds only the URL of
	 * the most recent call.
	 */
	private URL url = null;


	/**
	 * 根据URL下载文本内容
	 * 
	 * @param urlStr
	 * @return
	 */
	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			// 创建一个url对象
			url = new URL(urlStr);
			// 使用HttpURLConnection打开连接
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// 讲返回的输入流转换为字符流
			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			// Lines are appended without their line breaks, so multi-line text comes back joined;
			// bytes are decoded with the platform's default charset.
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			// On failure the text read before the error, possibly empty, is still returned.
			e.printStackTrace();
		} finally {
			if(buffer!=null){
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 下载文件
	 * 
	 * @param myFileUrl
	 *            :文件下载的URL
	 * @param savePath
	 *            :文件保存的位置
	 * @param fileName
	 *            :保存文件的文件名，包括扩展名
	 * @return 返回整型 =-1,文件下载出错 =0,文件下载成功 =1,文件已经存在
	 */
	public int downFile(String myFileUrl, String savePath, String fileName) {
		int result = -1;
		InputStream inputStream = null;
		try {
			FileUtils fileUtils = new FileUtils();
			// The path is plain concatenation with no separator added, so savePath must end with
			// one. Returning 1 here still runs the finally block, where the stream is null.
			if (fileUtils.isFileExist(savePath+fileName)) {
				return 1;// 文件已经存在
			} else {
				inputStream = getInputStreamFromURL(myFileUrl);
				File resultFile = FileUtils.write2SDFromInput(savePath, fileName, inputStream);
				if (resultFile == null) {
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		} finally {
			// Closes the stream on every way out of the try, including the early returns.
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when the file did not exist before and write2SDFromInput returned a file.
		return 0;
	}

	/**
	 * 根据URL得到输入流
	 * 
	 * @return
	 */
	public InputStream getInputStreamFromURL(String urlStr) {
		HttpURLConnection urlConn;
		InputStream inputStream = null;
		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			// The caller owns the returned stream and must close it; on a malformed URL or an I/O
			// failure the error is printed and null is returned.
			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;

	}
}
