/*
 * Plain holder pairing a date string with the list of books read that day, stored as given through
 * the setters.
 */
package com.pribetia.levelreading.domain;

import java.util.List;

/**
 * 足迹对象：某一天读过的书
 * 
 */
public class Footprint {

	/**日期 yyyy-MM-dd*/
	private String date;
	/**当天读的书*/
	private List<Book> bookList;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<Book> getBookList() {
		return bookList;
	}

	public void setBookList(List<Book> bookList) {
		this.bookList = bookList;
	}
}
