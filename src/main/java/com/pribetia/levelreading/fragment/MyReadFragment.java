/*
 * Shows the reader's profile, reading statistics and a button that starts reading. On a first
 * launch, building the view logs in as a guest and saves the returned user id before loading. On
 * later launches it loads at once if a user id is stored; if the stored id is 0, it closes the
 * main screen and opens login instead. loadData fetches the avatar and the profile, and the
 * experience counts animate only when they differ from the locally cached value. Returning from
 * the reading screen reloads the profile, so the statistics include what was just read.
 */
package com.pribetia.levelreading.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribetia.levelreading.LoginLayoutActivity;
import com.pribetia.levelreading.MainActivity;
import com.pribetia.levelreading.R;
import com.pribetia.levelreading.domain.User;
import com.pribetia.levelreading.readbook.ReadBookActivity;
import com.pribetia.levelreading.risenumber.RiseNumberTextView;
import com.pribetia.levelreading.util.HttpUtils;
import com.pribetia.levelreading.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的阅读
 */
public class MyReadFragment extends Fragment implements View.OnClickListener {

	private Button beginreadButton;// 开始阅读
	private ImageView headImageView;// 头像
	private TextView userNickName;// 用户别名
	private TextView title;// 称号
	private RiseNumberTextView exp;// 经验
	private RiseNumberTextView totalExp;// 升到下一级所需经验
	private TextView readedCount;// 已阅读数
	private TextView wordCount;// 总阅读字数
	private TextView gradeRaking;// 同级位次

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.myread_layout, container, false);

		initView(view);
		return view;
	}

	private void initView(View view) {
		beginreadButton = (Button) view.findViewById(R.id.beginread);
		beginreadButton.setOnClickListener(this);
		headImageView = (ImageView) view.findViewById(R.id.headImageView);
		userNickName = (TextView) view.findViewById(R.id.userNickName);
		title = (TextView) view.findViewById(R.id.title);
		exp = (RiseNumberTextView) view.findViewById(R.id.exp);
		totalExp = (RiseNumberTextView) view.findViewById(R.id.total_exp);
		readedCount = (TextView) view.findViewById(R.id.readedCount);
		wordCount = (TextView) view.findViewById(R.id.wordCount);
		gradeRaking = (TextView) view.findViewById(R.id.gradeRaking);
		
		
		Boolean isFirst = Utils.getFirstUseFlag(getActivity());
		if (isFirst) {
			// 访客登陆; the answer may come after the screen has gone, so it keeps the app's context
			final Context context = getActivity().getApplicationContext();
			HttpUtils.guestLogin(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (response.getBoolean("success")) {
							JSONObject data = response.getJSONObject("data");
							// The guest user is saved, marked not logged in, before the
							// getActivity check, so the id is kept even if the fragment is gone
							// when the reply arrives.
							long userId = data.getLong("userId");
							User user = new User();
							user.setUserId(userId);
							user.setLogined(false);// 标记为非登陆用户
							Utils.saveUser(context,
									user);
							if (getActivity() == null) {
								return;
							}
							loadData();
						} else {
							Utils.showMessage(context,
									response.getString("errorMessage"));
						}
					} catch (JSONException e) {
						Utils.showMessage(context, "数据解析异常");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					Utils.showMessage(context, "无法连接至服务器，请检查您的网络设置");
				}

			});
		} else {
			// A stored user id of 0 means no user yet. The main activity is closed, and the
			// "param" extra tells the login screen it was opened from this page.
			if (Utils.getUser(getActivity()).getUserId() == 0) {
				MainActivity.instance.finish();
				Intent intent = new Intent();
				intent.putExtra("param", "myread");
				// 参数为myread标志从我要阅读点击进入登陆界面
				intent.setClass(getActivity(), LoginLayoutActivity.class);
				startActivityForResult(intent, 0);
			} else {
				loadData();
			}
		}
		// The flag is cleared as soon as the guest request is sent, not when it succeeds, so the
		// next time this view is built the guest branch is skipped even if that login failed.
		Utils.saveFirstUseFlag(getActivity(),false);
	}

	/** 加载头像 */
	private void loadHeadImage() {
		long userId = Utils.getUser(getActivity()).getUserId();
		HttpUtils.getUserIcon(userId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (getActivity() == null) {
					return;
				}
				// Only status 200 changes the avatar; any other success status leaves the current
				// image in place.
				if (statusCode == 200) {
					Bitmap bm;
					bm = BitmapFactory.decodeByteArray(responseBody, 0,
							responseBody.length);
					// decodeByteArray returns null for bytes that are not a decodable image, and
					// the bundled default head picture is shown instead.
					if (bm == null) {
						bm = BitmapFactory.decodeResource(getResources(),
								R.drawable.boyhead);
					}
					headImageView.setImageBitmap(bm);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				if (getActivity() == null) {
					return;
				}
				Utils.showMessage(getActivity(), "无法连接至服务器，请检查您的网络设置");
			}
		});
	}

	/** 加载信息 */
	public void loadData() {
		// The avatar and profile requests run side by side and update separate views, so their
		// replies may arrive in either order.
		loadHeadImage();
		long userId = Utils.getUser(getActivity()).getUserId();
		HttpUtils.getUserInfo(userId, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (getActivity() == null) {
					return;
				}
				try {
					// 判断是否请求成功
					if (response.getBoolean("success")) {
						JSONObject data = response.getJSONObject("data");
						JSONObject result = data.getJSONObject("result");
						userNickName.setText(result.getString("userNickName"));
						title.setText(result.getString("title"));

						// "exp" holds current and next-level experience separated by a slash, so
						// "120/500" gives expNum 120 and totalexpNum 500. A value without a slash
						// makes indexOf return -1 and substring throw, which the JSONException
						// handler does not catch.
						Integer expNum = Integer.parseInt(result.getString(
								"exp").substring(
								0,
								result.getString("exp").indexOf("/")));
						int totalexpNum = Integer.parseInt(result.getString(
								"exp")
								.substring(
										result.getString("exp").indexOf("/") + 1));
						// The last shown experience is cached. If it is unchanged, both numbers
						// are set directly; otherwise they count up over 1500 ms and the cache is
						// updated, so the animation plays once per change.
						if (Utils.getExpForBefore(getActivity().getApplicationContext()).equals("" + expNum)) {
							exp.setText("" + expNum);
							totalExp.setText(totalexpNum+"");
						} else {
							totalExp.withNumber(totalexpNum);
							totalExp.setDuration(1500);
							totalExp.start();
							exp.withNumber(expNum);
							exp.setDuration(1500);
							exp.start();
							Utils.setExpForBefore(
									getActivity().getApplicationContext(),
									expNum + "");
						}

						readedCount.setText(result.getString("readedCount"));
						wordCount.setText(result.getString("wordCount"));
						// A ranking of exactly "100" is shown as 99; any other value is shown as
						// received.
						if (result.getString("gradeRaking").equals("100")) {
							gradeRaking.setText("99");
						} else {
							gradeRaking.setText(result.getString("gradeRaking"));
						}
						// 将从服务器端获取的单词计划单词数保存到本地缓存中
						String wordPlanCount = data.getString("wordPlan");
						Utils.setUserWordPlanCount(getActivity()
								.getApplicationContext(), wordPlanCount);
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
				super.onFailure(statusCode, headers, throwable, errorResponse);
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
		case R.id.beginread:
			turnToReadbook();
			break;
		default:
			break;
		}
	}

	private void turnToReadbook() {
		MobclickAgent.onEvent(getActivity(), "startReadBookBtn");
		Intent intent = new Intent(getActivity(), ReadBookActivity.class);
		// The extras are the texts currently on screen, so if the profile reply has not arrived
		// they carry whatever those views held before it.
		intent.putExtra("readedCount", readedCount.getText().toString());
		intent.putExtra("wordCount", wordCount.getText().toString());
		intent.putExtra("gradeRaking", gradeRaking.getText().toString());
		// Request code 1000 is the one onActivityResult reacts to; the login request above uses 0
		// and is ignored there.
		startActivityForResult(intent, 1000);
		getActivity().overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1000:
			// Reloads for any result code, including a cancelled return, so the statistics are
			// refetched after every reading session.
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is used in onPause so the analytics library can pair start and end
		// for this page.
		MobclickAgent.onPageStart("我的阅读");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的阅读");
	}

}
