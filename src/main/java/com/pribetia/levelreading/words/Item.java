/*
 * Mutable row bean whose strings start null and whose title starts false, so a new Item counts as
 * a word row. ItemAdapter reads isTitle to pick the row layout and to make the row unclickable.
 */
package com.pribetia.levelreading.words;

/**
 * 单词列表的一行：字母标题（title 为 true）或单词，pinyin 用于排序。
 */
public class Item {

	private String content;
	private boolean title;
	private String pinyin;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isTitle() {
		return title;
	}

	public void setTitle(boolean title) {
		this.title = title;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
