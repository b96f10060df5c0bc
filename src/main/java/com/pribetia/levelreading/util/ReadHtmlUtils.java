/*
 * Reads a text file and returns every line after the first, joined with their line breaks removed,
 * so "a\nb\nc" gives "bc". On any exception the text read so far, possibly empty, is returned.
 */
package com.pribetia.levelreading.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class ReadHtmlUtils {
	//读取html拿到内容
	public static String readHtml(File file){
		Log.v("file", file.getPath());
		String ret="";
		try {
			FileInputStream ism=new FileInputStream(file);
			InputStreamReader isr=new InputStreamReader(ism);
			BufferedReader bs=new BufferedReader(isr);
			LineNumberReader reader=new LineNumberReader(bs);
			String line=reader.readLine();//字串读入
			while(line!=null)
			{
				// getLineNumber counts the lines already read, so it is 1 right after the first
				// readLine, and that line is dropped.
				if(reader.getLineNumber()>1)
				{
					ret+=line;
				}
					line=reader.readLine();
			}
			reader.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
