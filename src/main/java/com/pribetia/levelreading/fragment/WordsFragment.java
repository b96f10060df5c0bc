/*
 * Shows the user's word screen: a header with total, remembered and not-remembered counts plus a
 * round progress bar, and a list of words grouped under initial-letter title rows. onCreateView
 * binds the views and starts a server load, and a successful load feeds initData, which rebuilds
 * the shared itemList and the adapter. The side bar and row clicks both look rows up in itemList.
 * Tapping a word fetches its translation and shows it in that row, hiding the one shown before.
 * The learn button fetches a study plan and opens LearnWordActivity, and a cancelled result from
 * that screen reloads the page.
 */
package com.pribetia.levelreading.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pribetia.levelreading.R;
import com.pribetia.levelreading.domain.Words;
import com.pribetia.levelreading.footprint.RoundProgressBar;
import com.pribetia.levelreading.util.CommonUtils;
import com.pribetia.levelreading.util.HttpUtils;
import com.pribetia.levelreading.util.StringUtils;
import com.pribetia.levelreading.util.Utils;
import com.pribetia.levelreading.words.Item;
import com.pribetia.levelreading.words.ItemAdapter;
import com.pribetia.levelreading.words.LearnWordActivity;
import com.pribetia.levelreading.words.PinYinUtils;
import com.pribetia.levelreading.words.SideBar;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WordsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult when opening the learning screen.
	 */
	private static final int LEARN_WORD_REQUEST_CODE = 0;
	private TextView nodatatextView;
	private SideBar sideBar;
	private TextView textView;
	private ListView wordsListView;
	private TextView totalWordsTextView;
	private TextView rememberWordsTextView;
	private TextView notRememberTextView;
	private View listViewHeader;
	private String[] wordsStr;
	private Button learnWords;
	private RoundProgressBar roundProgressBar;
	private TextView translationTv;
	/**
	 * The translation view shown last, kept so the next tap can hide it and only one translation
	 * is visible at a time; null until the first translation is shown.
	 */
	private TextView prepTranslationTv;
	/**
	 * Sorted rows backing the adapter: one title row per initial, followed by the word rows that
	 * start with it.
	 */
	private ArrayList<Item> itemList = new ArrayList<Item>();
	/**
	 * Initials that already have a title row, so each initial gets exactly one per load.
	 */
	private ArrayList<String> initialList = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View wordsLayout = inflater.inflate(R.layout.words_layout, container,
				false);
		initView(inflater, wordsLayout);
		// The views must be bound before getData runs, because its success callback writes the
		// counts and the adapter into them.
		getData();
		return wordsLayout;
	}

	private void initView(LayoutInflater inflater, View view) {
		nodatatextView = (TextView) view.findViewById(R.id.no_data_textView);
		sideBar = (SideBar) view.findViewById(R.id.sideBar);
		textView = (TextView) view.findViewById(R.id.words_textview);
		wordsListView = (ListView) view.findViewById(R.id.words_listview);
		listViewHeader = inflater.inflate(R.layout.word_list_view_header,
				wordsListView, false);
		// The header is added here, before initData sets any adapter, which older Android versions
		// require; from then on list positions count the header as well.
		wordsListView.addHeaderView(listViewHeader);
		totalWordsTextView = (TextView) listViewHeader
				.findViewById(R.id.words_total);
		rememberWordsTextView = (TextView) listViewHeader
				.findViewById(R.id.words_remember);
		notRememberTextView = (TextView) listViewHeader
				.findViewById(R.id.words_notRemember);
		learnWords = (Button) listViewHeader.findViewById(R.id.learn_words);
		learnWords.setOnClickListener(this);
		sideBar.setShowChooseText(textView);
		sideBar.setContext(getActivity());
		roundProgressBar = (RoundProgressBar) view
				.findViewById(R.id.roundProgressBar2);
		sideBar.setOnTouchingChangedListener(new SideBar.OnTouchingChangedListener() {

			@Override
			public void onTouchingChanged(String s) {
				Item item = new Item();
				item.setContent(s);
				item.setTitle(true);
				item.setPinyin(s.toLowerCase());
				// Finds the first row whose content equals the touched letter, which after sorting
				// is that letter's title row; a letter with no words matches nothing and the list
				// does not move.
				for (int i = 0; i < itemList.size(); i++) {
					if (itemList.get(i).getContent().equals(s)) {
						// setSelection counts the header view too
						wordsListView.setSelection(i + wordsListView.getHeaderViewsCount());
						break;
					}
				}
			}
		});
		wordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				long userId = Utils.getUser(getActivity()).getUserId();
				long wordId = parent.getAdapter().getItemId(position);
				// the list header has no word behind it
				if (wordId < 0) {
					return;
				}
				// The id is used directly as an index into itemList, so this relies on the adapter
				// reporting each word row's index in that list as its id.
				Item item = itemList.get((int) wordId);
				String word = item.getContent();
				HttpUtils.getWordTranslation(userId, word,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								// Responses that arrive after the fragment has left its activity
								// are dropped, since the steps below need a context.
								if (getActivity() == null) {
									return;
								}
								try {
									if (response.getBoolean("success")) {
										JSONObject data = response
												.getJSONObject("data");
										String translate = data
												.getString("translate");
										if(prepTranslationTv != null){
											prepTranslationTv.setVisibility(View.GONE);
										}
										// view is the tapped row captured from onItemClick, so the
										// translation appears in the row that was clicked even
										// though the answer arrives later.
										translationTv = (TextView) view
												.findViewById(R.id.group_list_item_text_translation);
										prepTranslationTv = translationTv;
										translationTv.setText(Html
												.fromHtml(translate));
										translationTv.setVisibility(View.VISIBLE);
									} else {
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
								Utils.showMessage(getActivity(),
										"无法连接至服务器，请检查您的网络设置");
							}
						});
			}
		});
	}

	/**
	 * Rebuilds itemList from scratch on every load, and the adapter, header counts and progress
	 * with it. An empty or null word string shows the no-data text and hides the side bar.
	 */
	private void initData(Words words) {
		itemList.clear();
		initialList.clear();
		totalWordsTextView.setText(String.valueOf(words.getTotal()));
		rememberWordsTextView.setText(String.valueOf(words.getRemember()));
		notRememberTextView.setText(String.valueOf(words.getNotRemember()));
		// The ring's maximum is the total and its progress the remembered count; for example 30
		// remembered out of 120 shows a quarter.
		roundProgressBar.setMax(words.getTotal());
		roundProgressBar.setProgress(words.getRemember());
		if (!StringUtils.isEmpty(words.getNewWords())) {
			nodatatextView.setVisibility(View.GONE);
			sideBar.setVisibility(View.VISIBLE);
			// The words arrive as one comma-separated string, so "a,b,c" gives three words; empty
			// trailing pieces are dropped by split.
			wordsStr = words.getNewWords().split(",");
			for (String str : wordsStr) {
				String convertWordGroup = PinYinUtils.convertWordGroup(str);
				// The initial is the upper-cased first character of the converted form; a word
				// converting to "pingguo" gets initial "P", and the first such word also adds a
				// title row "P" with pinyin "p".
				char initial = convertWordGroup.toUpperCase().charAt(0);
				if (!initialList.contains(String.valueOf(initial))) {
					Item initialItem = new Item();
					initialItem.setContent(String.valueOf(initial));
					initialItem.setTitle(true);
					initialItem.setPinyin(String.valueOf(initial).toLowerCase());
					itemList.add(initialItem);
					initialList.add(String.valueOf(initial));
				}
				Item item = new Item();
				item.setContent(str);
				item.setTitle(false);
				item.setPinyin(convertWordGroup.toLowerCase());
				itemList.add(item);
			}
			// Sorting by pinyin puts each title row ahead of its words, since a one-letter key
			// such as "p" orders before "pingguo" and every other key starting with "p"; a row
			// whose pinyin is "#" is pushed to the front.
			Collections.sort(itemList, new Comparator<Item>() {
				@Override
				public int compare(Item o1, Item o2) {
					return o1.getPinyin().equals("#") ? -1 : o1.getPinyin()
							.compareTo(o2.getPinyin());
				}
			});
		} else {
			nodatatextView.setVisibility(View.VISIBLE);
			sideBar.setVisibility(View.GONE);
		}
		// The adapter is set on both branches, so an empty load replaces a list left from an
		// earlier load.
		wordsListView.setAdapter(new ItemAdapter(itemList, getActivity()));
	}

	public void getData() {
		long userId = Utils.getUser(getActivity()).getUserId();
		// The stored last sync date is sent as the request's deadline.
		String deadline = Utils.getLastSynchroDate(getActivity());
		HttpUtils.getWordsPageData(userId, deadline,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (getActivity() == null) {
							return;
						}
						try {
							if (response.getBoolean("success")) {
								JSONObject data = response
										.getJSONObject("data");
								Words words = CommonUtils.jsonToWord(data);
								initData(words);
							} else {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.learn_words:
			onLearnWords();
			break;
		default:
			break;
		}
	}

	private void onLearnWords() {
		// Disabled to block a second request while one is pending. It is re-enabled when the
		// request ends without opening the learning screen, or when that screen is cancelled.
		learnWords.setEnabled(false);
		long userId = Utils.getUser(getActivity()).getUserId();
		// The stored word plan count is sent along with the user id.
		String wordCount = Utils.getUserWordPlanCount(getActivity()
				.getApplicationContext());
		HttpUtils.getPlanWord(userId, wordCount,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (getActivity() == null) {
							return;
						}
						try {
							if (response.getBoolean("success")) {
								JSONObject data = response
										.getJSONObject("data");
								int currentCount = data.getInt("totalCount");
								// A total count of zero means nothing is left to learn, so the
								// button is released here, since onActivityResult will not run.
								if (currentCount == 0) {
									learnWords.setEnabled(true);
									Utils.showMessage(getActivity()
											.getApplicationContext(), "单词已学完");
								} else {
									Intent intent = new Intent(getActivity(),
											LearnWordActivity.class);
									// The whole data object is handed over as JSON text under the
									// "data" key.
									intent.putExtra("data", data.toString());
									// The button stays disabled until onActivityResult receives a
									// cancelled result.
									startActivityForResult(intent,
											LEARN_WORD_REQUEST_CODE);
								}
							} else {
								learnWords.setEnabled(true);
								Utils.showMessage(getActivity(),
										response.getString("errorMessage"));
							}
						} catch (JSONException e) {
							learnWords.setEnabled(true);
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
						learnWords.setEnabled(true);
						Utils.showMessage(getActivity(), "无法连接至服务器，请检查您的网络设置");
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		// Only a cancelled result re-enables the button and reloads the page; RESULT_OK and any
		// other code leave the button disabled.
		if (resultCode != activity.RESULT_OK) {
			switch (resultCode) {
			case Activity.RESULT_CANCELED:
				learnWords.setEnabled(true);
				getData();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so time on this page is measured from resume to pause.
		MobclickAgent.onPageStart("单词"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("单词");
	}
}
