/*
 * Shows the keywords of the book passed in the intent, the experience text also passed in, and a
 * toggle whose state is kept in stored settings. Confirm sends a batch request to save the book's
 * words to the word list, using the stored toggle value, and on success returns result code 1 and
 * finishes. A touch that no view consumes returns result code 2 and finishes instead.
 */
package com.pribetia.levelreading.readbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pribetia.levelreading.R;
import com.pribetia.levelreading.adapter.ReadStatisticsWordListAdapter;
import com.pribetia.levelreading.domain.Book;
import com.pribetia.levelreading.util.HttpUtils;
import com.pribetia.levelreading.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadStatisticsActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ReadStatisticsWordListAdapter wordListAdapter;
	private Button confirmBtn;
	private ToggleButton isAddToWordListBtn;
	private List<String> wordsList;
	private ListView wordListView;
	private LinearLayout layout;
	private Book book;
	/**
	 * Kept so both exit paths return the launching intent as the result data.
	 */
	private Intent intent;
	private String currentExp;
	private TextView bookCurrentExpTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_statistics_dialog);
		wordListView = (ListView) findViewById(R.id.add_words_listview);
		intent = getIntent();
		// The book extra must be present: getData reads its keywords right away and onConfirm
		// reads its id.
		book = (Book) intent.getSerializableExtra("book");
		currentExp = intent.getStringExtra("currentExp");
		bookCurrentExpTextView = (TextView) findViewById(R.id.book_currentExp);
		bookCurrentExpTextView.setText(currentExp);
		wordsList = getData(book);
		wordListAdapter = new ReadStatisticsWordListAdapter(this, wordsList);
		wordListView.setAdapter(wordListAdapter);
		confirmBtn = (Button) findViewById(R.id.read_statistics_confirmBtn);
		confirmBtn.setOnClickListener(this);
		isAddToWordListBtn = (ToggleButton) findViewById(R.id.is_add_to_wordList);
		isAddToWordListBtn.setOnCheckedChangeListener(this);
		// The listener is attached before the stored value is applied, so when that value is on
		// this call writes it back. That write is harmless, because it stores the value it just read.
		isAddToWordListBtn.setChecked(Utils.getSaveWordList(this));
		layout = (LinearLayout) findViewById(R.id.read_statistics_dialog);
		// Making the dialog layout clickable means touches on it are consumed here, so they never
		// reach onTouchEvent and close the screen.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i("message", "点击外部关闭窗口");
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The choice is written to stored settings instead of a field, and onConfirm reads it back
		// from there.
		if (isChecked == true) {
			Utils.saveWordList(getApplicationContext(), true);
		} else {
			Utils.saveWordList(getApplicationContext(), false);
		}
	}

	private List<String> getData(Book book) {
		// Keywords arrive as one comma-separated string, so "a,b,c" becomes three list entries.
		String[] keyStr = book.getBookKeyWord().split(",");
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < keyStr.length; i++) {
			data.add(keyStr[i]);
		}
		return data;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.read_statistics_confirmBtn:
			onConfirm();
			break;
		default:
			break;
		}
	}

	private void onConfirm() {
		long userId = Utils.getUser(this).getUserId();
		int isSaveWordList = 1;
		// Turns the stored flag into the number the request takes: true sends 1, false sends 0.
		if (Utils.getSaveWordList(getApplicationContext()) == false) {
			isSaveWordList = 0;
		}
		// Only the book id and the flag are sent; the keyword list shown on screen is not part of
		// the request.
		HttpUtils.batchSaveWordToWordList(userId, book.getBookId(),
				isSaveWordList, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							if (response.getBoolean("success")) {
								// Result code 1 marks a confirmed save, distinct from the 2
								// returned by onTouchEvent.
								setResult(1, intent);
								finish();
							} else {
								Utils.showMessage(ReadStatisticsActivity.this,
										response.getString("errorMessage"));
							}
						} catch (JSONException e) {
							Utils.showMessage(ReadStatisticsActivity.this,
									"数据解析异常");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Utils.showMessage(ReadStatisticsActivity.this,
								"无法连接至服务器，请检查您的网络设置");
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Reached only by touches no view handled, which close the screen with result code 2.
		setResult(2, intent);
		finish();
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page start is paired with onPageEnd in onPause, and onResume with onPause, so
		// analytics count this screen from resume to pause.
		MobclickAgent.onPageStart("阅读统计"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("阅读统计");
		MobclickAgent.onPause(this);
	}
}
