/*
 * Mutable holder for a text element's name, file type, rect, txtpath and z-order, all kept as
 * strings; txtpath is the only field with a getter.
 */
package com.pribetia.levelreading.domain;

/**
 * 书页中的文本对象(start.xml的text元素)
 * 
 */
public class Text {

	/**名称*/
	private String name;
	/**文件类型*/
	private String filetype;
	/**位置*/
	private String rect;
	/**html文件路径*/
	private String txtpath;
	/**层次*/
	private String zorder;

	public void setName(String name) {
		this.name = name;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public void setRect(String rect) {
		this.rect = rect;
	}

	public String getTxtpath() {
		return txtpath;
	}

	public void setTxtpath(String txtpath) {
		this.txtpath = txtpath;
	}

	public void setZorder(String zorder) {
		this.zorder = zorder;
	}
}
