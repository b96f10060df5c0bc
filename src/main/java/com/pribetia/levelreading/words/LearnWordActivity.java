/*
 * Runs a flashcard-style word study screen. initData parses the "data" extra into a list of word
 * maps through getList and getMap, and changeLearnWord then picks a random word, fills the views
 * and returns it as prepWord, the current card that every click handler reads. The buttons either
 * reveal the translation, drop the word after reporting it to the server through
 * HttpUtils.markWordIsMeet, or count repeated "got it" presses; those paths then pick the next
 * word. An empty list ends the screen with RESULT_CANCELED. onWordSpeak plays the audio URI stored
 * in the voiceUri view.
 */
package com.pribetia.levelreading.words;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribetia.levelreading.R;
import com.pribetia.levelreading.util.HttpUtils;
import com.pribetia.levelreading.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学习单词
 * */
public class LearnWordActivity extends Activity implements View.OnClickListener {

	/**
	 * voiceUri holds the current word's enVoice string as text; onWordSpeak reads it back from the
	 * view rather than from prepWord.
	 */
	private TextView title, leftWordsNumTextView, wordsLearnTextView,
			translationTextView, voiceUri;
	private List<Map<String, Object>> wordList;//未完成学习集合
	/**
	 * Created lazily on the first get_it press; the same map object is added once per press, so
	 * its occurrences act as a press counter.
	 */
	private List<Map<String, Object>> learnedWordList;//再次学习集合
	/**
	 * The word on screen; it is the same object stored in wordList, so removals and counts match
	 * it by reference.
	 */
	private Map<String, Object> prepWord;
	private Button understanding, getIt, dontKnow, toSimple;// 四按钮
	private LinearLayout leftReturnBackLayout;// 返回上一页控件
	private Button submitBtn;// 标题栏中右边按钮
	private ImageButton speakerBtn;// 喇叭图标
	private Intent intent;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom title feature to be requested before setContentView, and
		// setFeatureInt to come after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_learn_words);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_base);

		// Views must exist before initData, because changeLearnWord writes into them straight
		// away.
		initView();
		// Kept in a field so setResult can hand the launching intent back when the screen
		// finishes.
		intent = getIntent();
		initData(intent);

	}

	private void initView() {
		leftWordsNumTextView = (TextView) findViewById(R.id.words_left);
		voiceUri = (TextView) findViewById(R.id.voice_uri);
		speakerBtn = (ImageButton) findViewById(R.id.speaker);
		speakerBtn.setOnClickListener(this);
		wordsLearnTextView = (TextView) findViewById(R.id.words_learn);
		translationTextView = (TextView) findViewById(R.id.translation_textView);
		toSimple = (Button) findViewById(R.id.to_simple);
		understanding = (Button) findViewById(R.id.understanding);
		getIt = (Button) findViewById(R.id.get_it);
		dontKnow = (Button) findViewById(R.id.dont_know);
		title = (TextView) findViewById(R.id.title_base);
		title.setText("单词学习");

		submitBtn = (Button) findViewById(R.id.title_right_button);
		submitBtn.setVisibility(View.GONE);

		leftReturnBackLayout = (LinearLayout) findViewById(R.id.left_return_back_layout);
		leftReturnBackLayout.setOnClickListener(this);

		toSimple.setOnClickListener(this);
		dontKnow.setOnClickListener(this);
		understanding.setOnClickListener(this);
		getIt.setOnClickListener(this);

	}

	private void initData(Intent intent) {
		JSONObject json;
		try {
			// The extra must be a JSON object with totalCount and wordList; on a JSONException the
			// trace is printed and wordList and prepWord stay null.
			json = new JSONObject(intent.getStringExtra("data"));
			String totalCount = json.getString("totalCount");
			// This total is replaced almost at once by changeLearnWord, which shows
			// wordList.size() instead.
			leftWordsNumTextView.setText("剩余单词：" + totalCount);
			wordList = getList(json.getJSONArray("wordList").toString());
			prepWord = changeLearnWord(wordList);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows a randomly chosen word in the question state and returns its map, or finishes the
	 * activity and returns null when the list is empty.
	 */
	private Map<String, Object> changeLearnWord(
			List<Map<String, Object>> wordList) {
		// 集合为空时结束学习
		if (wordList.size() < 1) {
			setResult(RESULT_CANCELED, intent);
			finish();
			return null;
		} else if (wordList.size() > 0) {
			// Math.random() is in [0,1), so for 5 words the product lies in [0,5) and truncates to
			// an index from 0 to 4.
			int random = (int) (Math.random() * wordList.size());
			if (random >= 0 && random < wordList.size()) {
				leftWordsNumTextView.setText("剩余单词：" + wordList.size());
				Map<String, Object> word = wordList.get(random);
				wordsLearnTextView.setText(word.get("word").toString());
				// The translation is HTML rendered through Html.fromHtml and made scrollable for
				// long entries.
				translationTextView.setMovementMethod(ScrollingMovementMethod
						.getInstance());
				translationTextView
						.setText(Html.fromHtml(word.get("translation")
								.toString()));
				voiceUri.setText(word.get("enVoice").toString());

				// Every new word starts hidden: translation gone, the three answer buttons shown
				// and get_it hidden.
				translationTextView.setVisibility(View.GONE);
				toSimple.setVisibility(View.VISIBLE);
				understanding.setVisibility(View.VISIBLE);
				dontKnow.setVisibility(View.VISIBLE);
				getIt.setVisibility(View.GONE);
				return word;
			}

		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including clicks that do not use it.
		final long userId = Utils.getUser(this).getUserId();
		switch (v.getId()) {
		case R.id.left_return_back_layout:
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.to_simple:
			// The word leaves the local list only after the server reports success; on failure or
			// success=false it stays on screen and an error is shown.
			HttpUtils.markWordIsMeet(userId, prepWord.get("word").toString()
					.trim(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						boolean success = response.getBoolean("success");
						if (success) {
							for (int i = 0; i < wordList.size(); i++) {
								Map<String, Object> learnMap = wordList.get(i);
								// Identity comparison finds the exact map that is on screen.
								if (learnMap == prepWord) {
									wordList.remove(prepWord);
								}
							}
							prepWord = changeLearnWord(wordList);
						} else {
							Utils.showMessage(LearnWordActivity.this,
									response.getString("errorMessage"));
						}
					} catch (JSONException e) {
						Utils.showMessage(LearnWordActivity.this, "数据解析异常");
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					Utils.showMessage(LearnWordActivity.this,
							"无法连接至服务器，请检查您的网络设置");
				}

			});
			break;
		// Both answers lead to the same reveal state, where only get_it is offered to move on.
		case R.id.understanding:

			translationTextView.setVisibility(View.VISIBLE);
			toSimple.setVisibility(View.GONE);
			understanding.setVisibility(View.GONE);
			dontKnow.setVisibility(View.GONE);
			getIt.setVisibility(View.VISIBLE);
			break;
		case R.id.dont_know:
			translationTextView.setVisibility(View.VISIBLE);
			toSimple.setVisibility(View.GONE);
			understanding.setVisibility(View.GONE);
			dontKnow.setVisibility(View.GONE);
			getIt.setVisibility(View.VISIBLE);
			break;
		case R.id.get_it:
			// 记录已学次数，满三次后标记为已掌握
			if (learnedWordList == null) {
				learnedWordList = new ArrayList<Map<String, Object>>();
			}
			// Example: on the third press for the same map, the loop below counts i=3, so the word
			// is removed and reported; on presses one and two it stays in wordList and may be
			// drawn again.
			learnedWordList.add(prepWord);
			int i = 0;
			for (int j = 0; j < learnedWordList.size(); j++) {
				Map<String, Object> learnMap = learnedWordList.get(j);
				if (learnMap == prepWord) {
					i++;
				}
			}
			if (i >= 3) {
				// Removed locally before the request, so moving on does not wait for the server
				// reply, and a failed request only shows a message.
				wordList.remove(prepWord);
				HttpUtils.markWordIsMeet(userId, prepWord.get("word")
						.toString().trim(), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							boolean success = response.getBoolean("success");
							if (!success) {
								Utils.showMessage(LearnWordActivity.this,
										response.getString("errorMessage"));
							}
						} catch (JSONException e) {
							Utils.showMessage(LearnWordActivity.this, "数据解析异常");

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Utils.showMessage(LearnWordActivity.this,
								"无法连接至服务器，请检查您的网络设置");

					}

				});
			}
			// Always draws the next word, which may be the same word again if it is still in the
			// list.
			prepWord = changeLearnWord(wordList);
			break;
		case R.id.speaker:
			onWordSpeak();
			break;

		default:
			break;
		}

	}

	private void onWordSpeak() {
		// Re-enabled either when MediaPlayer.create returns null for an unplayable URI or when
		// playback completes.
		speakerBtn.setEnabled(false);// 在没有播放完成前禁用
		Uri uri = Uri.parse(voiceUri.getText().toString().trim());
		MediaPlayer mediaPlayer = MediaPlayer.create(this, uri);
		if (mediaPlayer == null) {
			speakerBtn.setEnabled(true);
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				speakerBtn.setEnabled(true);
				// Each press creates a new player, and the completion callback releases it.
				mp.release();
			}
		});

		mediaPlayer.start();

	}

	/**
	 * Copies the top-level keys of a JSON object into a HashMap; nested objects and arrays stay as
	 * JSONObject or JSONArray values. Returns null if the string does not parse.
	 */
	public static Map<String, Object> getMap(String jsonString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);

			@SuppressWarnings("unchecked")
			Iterator<String> keyIter = jsonObject.keys();
			String key;
			Object value;
			Map<String, Object> valueMap = new HashMap<String, Object>();
			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = jsonObject.get(key);
				valueMap.put(key, value);
			}
			return valueMap;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null if the array itself does not parse; if an element is not an object, the
	 * exception stops the loop and the maps gathered so far are returned.
	 */
	public static List<Map<String, Object>> getList(String jsonString) {
		List<Map<String, Object>> list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			JSONObject jsonObject;
			list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				list.add(getMap(jsonObject.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page and session tracking, paired with the matching end calls in onPause.
		MobclickAgent.onPageStart("单词学习"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("单词学习");
		MobclickAgent.onPause(this);
	}

}
