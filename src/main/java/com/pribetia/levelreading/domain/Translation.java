/*
 * Holds one word's lookup result: the translation text, a flag for whether it already exists, US
 * and UK phonetic strings, and an integer recognition level. No field is validated; the flag stays
 * false and the level stays 0 until their setters are called.
 */
package com.pribetia.levelreading.domain;

public class Translation {
	//翻译
	private String translate;
	//是否已存在
	private boolean isExists;
	//音标美音
	private String usVoice;	
	//音标英音
	private String enVoice;
	//翻译认知程度
	private int stat;

	public String getTranslate() {
		return translate;
	}
	public void setTranslate(String translate) {
		this.translate = translate;
	}
	public boolean isExists() {
		return isExists;
	}
	public void setExists(boolean isExists) {
		this.isExists = isExists;
	}
	public String getUsVoice() {
		return usVoice;
	}
	public void setUsVoice(String usVoice) {
		this.usVoice = usVoice;
	}
	public String getEnVoice() {
		return enVoice;
	}
	public void setEnVoice(String enVoice) {
		this.enVoice = enVoice;
	}
	
	public int getStat() {
		return stat;
	}
	public void setStat(int stat) {
		this.stat = stat;
	}
	
}
