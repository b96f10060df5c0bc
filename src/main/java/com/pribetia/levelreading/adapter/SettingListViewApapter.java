/*
 * Adapts settings rows, held as maps, to views with an icon, a label and an optional value,
 * reusing recycled rows.
 */
package com.pribetia.levelreading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribetia.levelreading.R;

import java.util.List;
import java.util.Map;

/**
 * 设置列表：图标(images)、名称(values)，以及可选的当前值(valueStr)。
 */
public class SettingListViewApapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, Object>> listItems;

	public SettingListViewApapter(Context context, List<Map<String, Object>> listItems) {
		inflater = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.setting_listview_item, parent, false);
		}
		// Each map needs images, an Integer drawable id, and values, a String. A missing images
		// entry fails when unboxed, and a value of another type fails the cast.
		Map<String, Object> item = listItems.get(position);
		Object valueStr = item.get("valueStr");
		((ImageView) convertView.findViewById(R.id.img)).setImageResource((Integer) item.get("images"));
		((TextView) convertView.findViewById(R.id.text)).setText((String) item.get("values"));
		((TextView) convertView.findViewById(R.id.value)).setText(valueStr == null ? "" : valueStr.toString());
		return convertView;
	}
}
