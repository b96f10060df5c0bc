/*
 * Carries word statistics: the total, remembered and not-remembered counts, all words as a single
 * string, and the last sync date as a string. The class does not check that remember plus
 * notRemember equals total, since each count is set separately. hasNew starts false and changes
 * only through setHasNew.
 */
package com.pribetia.levelreading.domain;

/**
 * 单词统计对象
 * 
 */
public class Words {

	/**总数量*/
	private int total;
	/**记住数量*/
	private int remember;
	/**未记住数量*/
	private int notRemember;
	/**所有的单词*/
	private String newWords;
	/**最后同步日期*/
	private String lastSynchroDate;
	/** 是否有新单词，默认没有 */
	private boolean hasNew = false;

	public int getTotal() {
		return total;
	}
	
	public void setTotal(int total) {
		this.total = total;
	}

	public int getRemember() {
		return remember;
	}

	public void setRemember(int remember) {
		this.remember = remember;
	}

	public int getNotRemember() {
		return notRemember;
	}

	public void setNotRemember(int notRemember) {
		this.notRemember = notRemember;
	}
	
	public String getNewWords() {
		return newWords;
	}

	public void setNewWords(String newWords) {
		this.newWords = newWords;
	}

	public String getLastSynchroDate() {
		return lastSynchroDate;
	}

	public void setLastSynchroDate(String lastSynchroDate) {
		this.lastSynchroDate = lastSynchroDate;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}

	
}
