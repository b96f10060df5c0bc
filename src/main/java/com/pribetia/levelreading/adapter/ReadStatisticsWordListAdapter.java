/*
 * Adapts a list of strings to rows with one text view each, reusing recycled rows.
 */
package com.pribetia.levelreading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribetia.levelreading.R;

import java.util.List;

/**
 * 阅读统计中的关键词列表。
 */
public class ReadStatisticsWordListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> wordsList;

	public ReadStatisticsWordListAdapter(Context context, List<String> wordsList) {
		inflater = LayoutInflater.from(context);
		// Held by reference; the caller's later edits appear after notifyDataSetChanged.
		this.wordsList = wordsList;
	}

	@Override
	public int getCount() {
		return wordsList.size();
	}

	@Override
	public Object getItem(int position) {
		return wordsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent for its layout params but not attached, because the list
			// attaches rows itself.
			convertView = inflater.inflate(R.layout.read_statistics_word_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.word_text)).setText(wordsList.get(position));
		return convertView;
	}
}
