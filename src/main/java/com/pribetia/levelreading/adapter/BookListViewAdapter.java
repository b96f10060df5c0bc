/*
 * Adapts a list of books to rows that show each book's name, reusing recycled row views.
 */
package com.pribetia.levelreading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribetia.levelreading.R;
import com.pribetia.levelreading.domain.Book;

import java.util.List;

/**
 * 足迹中某一天读过的书，每行显示书名。
 */
public class BookListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Book> bookList;

	public BookListViewAdapter(Context context, List<Book> bookList) {
		inflater = LayoutInflater.from(context);
		// The list is held by reference, so later changes to it show after the owner calls
		// notifyDataSetChanged.
		this.bookList = bookList;
	}

	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.footprint_booklist_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.book_name)).setText(bookList.get(position).getBookName());
		return convertView;
	}
}
