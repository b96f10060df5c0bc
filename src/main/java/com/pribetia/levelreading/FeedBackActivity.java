/*
 * Collects free-text feedback and posts it with the stored user's id. The title bar's right button
 * becomes the submit button. submit checks the text, shows a progress dialog and sends the
 * request. Its handler closes the dialog on every outcome, then either finishes with result code 4
 * or shows the server's error message. The dialog field is shared between submit and the
 * callbacks.
 */
package com.pribetia.levelreading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribetia.levelreading.util.HttpUtils;
import com.pribetia.levelreading.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈意见：标题栏右侧按钮提交，成功后以结果码4返回
 */
public class FeedBackActivity extends Activity {

	private EditText feedbackEt;
	private ProgressDialog showDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it
		// installs the shared title bar layout whose views are looked up next.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.feedback_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_base);
		((TextView)findViewById(R.id.title_base)).setText("反馈意见");
		findViewById(R.id.left_return_back_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		feedbackEt = (EditText) findViewById(R.id.feedback);
		Button submitBtn = (Button) findViewById(R.id.title_right_button);
		submitBtn.setText("提交");
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// Trimming means input of only spaces counts as empty and never reaches the server; the
		// analytics event is logged only for text that passes this check.
		String feedback = feedbackEt.getText().toString().trim();
		if (feedback.length() == 0) {
			Utils.showMessage(this, "请输入反馈意见");
			return;
		}
		MobclickAgent.onEvent(this, "feedback");
		showDialog = Utils.createProgressDialog(this, "正在提交...");
		showDialog.show();
		HttpUtils.feedBack(Utils.getUser(this).getUserId(), feedback, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Dismissed before parsing, so the dialog also closes when the response lacks the
				// success key and a JSONException is caught.
				showDialog.dismiss();
				try {
					if (response.getBoolean("success")) {
						setResult(4);
						finish();
					} else {
						Utils.showMessage(FeedBackActivity.this, response.getString("errorMessage"));
					}
				} catch (JSONException e) {
					Utils.showMessage(FeedBackActivity.this, "数据解析异常");
				}
			}

			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showDialog.dismiss();
				Utils.showMessage(FeedBackActivity.this, "无法连接至服务器，请检查您的网络设置");
			}
		});
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("反馈意见");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("反馈意见");
		MobclickAgent.onPause(this);
	}
}
