/*
 * Mutable holder for a page's name, file type, width, height and text elements, each set through
 * its own setter; width, height and the text list are the fields with getters.
 */
package com.pribetia.levelreading.domain;

import java.util.List;

/**
 * 书页对象(start.xml的page元素)
 * 
 */
public class Page {

	/**页名*/
	private String name;
	/**文件类型*/
	private String filetype;
	/**页宽*/
	private int pagewidth;
	/**页高*/
	private int pageheight;
	/**页中的文本*/
	private List<Text> textList;

	public void setName(String name) {
		this.name = name;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public int getPagewidth() {
		return pagewidth;
	}

	public void setPagewidth(int pagewidth) {
		this.pagewidth = pagewidth;
	}

	public int getPageheight() {
		return pageheight;
	}

	public void setPageheight(int pageheight) {
		this.pageheight = pageheight;
	}

	public List<Text> getTextList() {
		return textList;
	}

	public void setTextList(List<Text> textList) {
		this.textList = textList;
	}
}
