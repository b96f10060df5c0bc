/*
 * Feeds an Item list to a list view with two row kinds, title and word. getViewTypeCount and
 * getItemViewType make the list recycle a row only into a row of the same kind. That is why
 * getView inflates a layout only when convertView is null. The list is kept by reference, not
 * copied, so changes to it need notifyDataSetChanged before they appear.
 */
package com.pribetia.levelreading.words;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribetia.levelreading.R;

import java.util.ArrayList;

/**
 * 单词列表适配器：字母标题行用 group_list_item_tag，单词行用 group_list_item。
 */
public class ItemAdapter extends BaseAdapter {

	private ArrayList<Item> itemList;
	private LayoutInflater inflater;

	public ItemAdapter(ArrayList<Item> itemList, Context context) {
		this.itemList = itemList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	/** WordsFragment 用它作 itemList 的下标 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a title row and type 1 a word row; both values must stay below
		// getViewTypeCount.
		return itemList.get(position).isTitle() ? 0 : 1;
	}

	/** 字母标题行不可点击 */
	@Override
	public boolean isEnabled(int position) {
		return !itemList.get(position).isTitle();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Must be false because isEnabled returns false for title rows.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = itemList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(item.isTitle() ? R.layout.group_list_item_tag
					: R.layout.group_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.group_list_item_text)).setText(item.getContent());
		if (!item.isTitle()) {
			// 复用的行不带上一个单词的释义
			convertView.findViewById(R.id.group_list_item_text_translation).setVisibility(View.GONE);
		}
		return convertView;
	}
}
