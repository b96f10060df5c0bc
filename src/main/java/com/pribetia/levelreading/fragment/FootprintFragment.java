/*
 * Shows the user's reading history as a pull-to-refresh list of days, and each day row holds a
 * nested list of the books read that day. getData asks the server for a 15-day window that begins
 * at startDate. A refresh first resets startDate to today, while a load-more reuses the value
 * transData left behind: the day before the earliest date in the previous reply. Each reply is
 * parsed into Footprint objects sorted newest first, which either replace or extend footprintList;
 * the inner adapter reads that list directly. Tapping a book in a nested list opens
 * ReadBookActivity for that book.
 */
package com.pribetia.levelreading.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribetia.levelreading.R;
import com.pribetia.levelreading.adapter.BookListViewAdapter;
import com.pribetia.levelreading.domain.Book;
import com.pribetia.levelreading.domain.Footprint;
import com.pribetia.levelreading.footprint.XListView;
import com.pribetia.levelreading.readbook.ReadBookActivity;
import com.pribetia.levelreading.util.DateUtils;
import com.pribetia.levelreading.util.HttpUtils;
import com.pribetia.levelreading.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 足迹
 * 
 */
public class FootprintFragment extends Fragment implements XListView.IXListViewListener {

	private FootprintListAdapter footprintListAdapter;
	private XListView sListView;

	// 存储添加的数据
	private List<Footprint> footprintList;
	private ListView bookListView;

	private Handler sHandler;
	private Context sContext;

	/** 刷新 */
	public static final int REFRESH = 0;
	/** 加载更多 */
	private static final int LOAD_MORE = 1;
	/** 刷新计数 */
	private static int refreshCnt = 0;
	private int start = 0;
	/**
	 * Anchor date of the next request, formatted by DateUtils. A refresh sets it to today and
	 * every parsed reply moves it back, so successive load-more requests walk further into the
	 * past.
	 */
	private String startDate;
	private static final int DAYS = 15;// 每次获取15天的足迹数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.footprint_layout, container,
				false);
		sContext = getActivity();

		footprintList = new ArrayList<Footprint>();

		initData();
		sListView = (XListView) view.findViewById(R.id.xListView);
		// 设置加载更多是否可用
		sListView.setPullLoadEnable(true);
		footprintListAdapter = new FootprintListAdapter();
		sListView.setAdapter(footprintListAdapter);
		// 设置回调接口
		sListView.setXListViewListener(this);
		sHandler = new Handler();

		return view;
	}

	/** 更新updateTime,以及停止刷新、停止加载更多动作 */
	private void onLoad() {
		// Both stops are called whatever the action was, so one method ends either the refresh or
		// the load-more spinner.
		sListView.stopRefresh();
		sListView.stopLoadMore();
		// Hours, minutes and seconds are not zero-padded, so a time of 09:05:03 is shown as 9:5:3.
		Date date = new Date();
		String time = "" + date.getHours() + ":" + date.getMinutes() + ":"
				+ date.getSeconds();
		sListView.setRefreshTime(time);
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		getData(REFRESH);
	}

	/** 加载更多 */
	@Override
	public void onLoadMore() {
		getData(LOAD_MORE);
	}

	/**
	 * listview嵌套，设置适配ListView
	 * 
	 * @param listView
	 */
	public void setListViewHeight(ListView listView) {
		// Gives a list nested inside another list a fixed height equal to all its rows, so every
		// book shows without the inner list having to scroll.
		ListAdapter listAdapter = listView.getAdapter();
		// 获取ListView对应的Adapter
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
				// natural size regardless of the parent's width.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Dividers sit only between rows: three rows of 100 px with a 2 px divider give 300 +
			// 2 × 2 = 304 px.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}

	/** 初始化数据 */
	public void initData() {
		// 调用刷新方法加载初始化信息
		getData(REFRESH);
	}

	/**
	 * flag = 0表示刷新 ，flag = 1 表示加载更多
	 * 
	 * @param flag
	 *            0—刷新， 1—加载更多
	 */
	public void getData(final int flag) {
		// Only a refresh resets the anchor. A load-more depends on startDate having been moved by
		// transData when the previous reply was parsed.
		if (flag == REFRESH) {
			startDate = DateUtils.toDefDateString(new Date());
		}
		long userId = Utils.getUser(getActivity()).getUserId();
		HttpUtils.getUserBehaviorHisitory(userId, startDate, DAYS,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The reply may arrive after the fragment has been detached; getActivity()
						// is then null and the reply is dropped without touching the views.
						if (getActivity() == null) {
							return;
						}
						try {
							// 判断是否请求成功
							if (response.getBoolean("success")) {
								JSONObject data = response.getJSONObject("data");

								List<Footprint> resultList = transData(data);

								// 如果是刷新，则把数据先清空
								if (flag == REFRESH) {
									// A refresh discards the old rows, fills the list with the new
									// newest-first page and attaches a fresh adapter over it.
									start = refreshCnt;
									footprintList.clear();
									footprintList.addAll(resultList);
									footprintListAdapter = new FootprintListAdapter();
									sListView.setAdapter(footprintListAdapter);
									footprintListAdapter
											.notifyDataSetChanged();
									onLoad();
								} else if (flag == LOAD_MORE) {
									// A load-more keeps the existing rows, appends the new ones at
									// the end and only notifies the current adapter.
									footprintList.addAll(resultList);
									// 更新数据,刷新listview
									footprintListAdapter
											.notifyDataSetChanged();
									onLoad();
								}
							} else {
								// When the server reports success false, its own errorMessage text
								// is shown to the user.
								Utils.showMessage(getActivity(),
										response.getString("errorMessage"));
							}
						} catch (JSONException e) {
							Utils.showMessage(getActivity(), "数据解析异常");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (getActivity() == null) {
							return;
						}
						Utils.showMessage(getActivity(), "无法连接至服务器，请检查您的网络设置");
					}

				});
	}

	/**
	 * 解析获取的结果
	 * 
	 * @param data
	 * @return
	 */
	private List<Footprint> transData(JSONObject data) {
		// Each key of data is either "userId" or a date string whose value is the array of books
		// read on that day.
		Iterator<?> it = data.keys();
		List<Footprint> resultFootprintList = new ArrayList<Footprint>();
		List<String> dateStrList = new ArrayList<String>();
		JSONArray jsonArray;
		try {
			while (it.hasNext()) {
				Footprint footprint;
				JSONObject obj;
				Book book;
				String key;
				List<Book> bookList;
				footprint = new Footprint();
				key = it.next().toString();
				footprint.setDate(key);
				// The userId key is skipped, so only date keys become footprints or count toward
				// the next anchor.
				if (!key.equals("userId")) {
					dateStrList.add(key);
					jsonArray = data.getJSONArray(key);
					// A date with an empty array still counts in dateStrList for the anchor, but
					// it adds no footprint row.
					if (jsonArray != null && jsonArray.length() > 0) {
						bookList = new ArrayList<Book>();
						for (int i = 0; i < jsonArray.length(); i++) {
							obj = jsonArray.getJSONObject(i);
							book = new Book();
							book.setBookId(obj.getLong("bookId"));
							book.setBookName(obj.getString("bookName"));
							book.setBookContent(obj.getString("bookContent"));
							book.setGrlLevel(obj.getString("grlLevel"));
							book.setWordCount(obj.getInt("wordCount"));
							book.setBookKeyWord(obj.getString("keyWord"));
							bookList.add(book);
						}
						footprint.setBookList(bookList);
						resultFootprintList.add(footprint);
					}
				}
			}
		} catch (JSONException e) {
			// A malformed entry stops parsing. Footprints completed before it are still returned,
			// and the anchor is still computed from the dates seen so far.
			e.printStackTrace();
		}
		if (resultFootprintList.size() > 0) {
			// Dates compare as plain strings, which matches calendar order when they share a
			// zero-padded year-month-day form; rhs is compared to lhs so the newest day comes
			// first.
			Collections.sort(resultFootprintList, new Comparator<Footprint>() {
				/*
				 * int compare(Footprint lhs, Footprint rhs) 比较两个footprint日期大小
				 * 此处是降序
				 */
				@Override
				public int compare(Footprint lhs, Footprint rhs) {
					return rhs.getDate().compareTo(lhs.getDate());
					// 可实现按日期"由大到小"排序
				}
			});
		}
		// Ascending order puts the earliest date at index 0, where the anchor step below reads it.
		Collections.sort(dateStrList, new Comparator<String>() {
			/*
			 * int compare(String lhs, String rhs) 比较两个日期字符串大小 此处是升序
			 */
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
				// 可实现按日期"由小到大"排序
			}
		});
		// The day before the earliest date in the response becomes the anchor for the next load-more request.
		Calendar day = Calendar.getInstance();
		// java.sql.Date.valueOf expects year-month-day joined by hyphens and throws
		// IllegalArgumentException for any other form. get(0) needs at least one date key, so a
		// reply holding only userId throws here instead of returning an empty list.
		day.setTime(java.sql.Date.valueOf(dateStrList.get(0)));
		// If the earliest date in the reply is day D, startDate becomes D minus one day, so the
		// next window does not repeat day D.
		day.add(Calendar.DATE, -1);
		startDate = DateUtils.toDefDateString(day.getTime());

		return resultFootprintList;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end use the same name so the analytics library can pair them and time how
		// long this page is shown.
		MobclickAgent.onPageStart("足迹页面");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("足迹页面");
	}

	/**
	 * Adapts footprintList itself, one row per day, so it must be notified whenever that list
	 * changes.
	 */
	private class FootprintListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public FootprintListAdapter() {
			mInflater = LayoutInflater.from(sContext);
		}

		@Override
		public int getCount() {
			return footprintList.size();
		}

		@Override
		public Object getItem(int position) {
			return footprintList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h;
			// Row views are reused through the Holder kept in the view's tag; only new rows are
			// inflated and looked up.
			if (convertView == null) {
				h = new Holder();
				convertView = mInflater.inflate(R.layout.footprint_list_item,
						null);
				h.tv = (TextView) convertView.findViewById(R.id.tv_time);
				h.bookListView = (ListView) convertView
						.findViewById(R.id.booklist_view);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}

			final Footprint footprint = footprintList.get(position);
			h.tv.setText(footprint.getDate());

			// Every bind attaches a new inner adapter and re-measures its height, because a reused
			// row may have shown a different day with a different number of books.
			h.bookListView.setAdapter(new BookListViewAdapter(getActivity(),
					footprint.getBookList()));// 设置adapter
			// 设置listview高度的方法
			setListViewHeight(h.bookListView);
			// 设置ListItem点击事件
			h.bookListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int bookPosition, long id) {
							// footprint is captured per bind, so bookPosition indexes that day's
							// own book list. Book must be Serializable or Parcelable for putExtra
							// to accept it.
							Book book = footprint.getBookList().get(bookPosition);
							Intent intent = new Intent(getActivity(),
									ReadBookActivity.class);
							intent.putExtra("book", book);
							intent.putExtra("flag", "foorPrint");
							startActivity(intent);

							getActivity().overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);

						}
					});
			return convertView;
		}

		private class Holder {
			public TextView tv;
			public ListView bookListView;
		}
	}
}
