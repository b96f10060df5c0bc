/*
 * Edits the user's nickname. The current nickname arrives as an intent extra and fills the field.
 * The title bar's right button runs save, which rejects a blank name, shows a progress dialog and
 * sends the update for the stored user. On success it finishes with result code 3 and the trimmed
 * name as the nickName extra; otherwise the dialog closes and a message is shown.
 */
package com.pribetia.levelreading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
 * 修改昵称：保存成功后以结果码3返回新昵称(extra nickName)
 */
public class UpdateUserNickNameActivity extends Activity {

	private EditText nickNameEt;
	private ProgressDialog showDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.update_user_nickname);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_base);
		((TextView)findViewById(R.id.title_base)).setText("修改昵称");
		findViewById(R.id.left_return_back_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// SelfFragment passes the nickname as a CharSequence
		CharSequence nickName = getIntent().getCharSequenceExtra("nickName");
		nickNameEt = (EditText) findViewById(R.id.updateUserNickName);
		// A missing extra gives null, which the text view shows as empty text.
		nickNameEt.setText(nickName);
		Button saveBtn = (Button) findViewById(R.id.title_right_button);
		saveBtn.setText("保存");
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// Final so the response handler can put this trimmed value, not the raw field text, into
		// the result.
		final String nickName = nickNameEt.getText().toString().trim();
		if (nickName.length() == 0) {
			Utils.showMessage(this, "昵称不能为空");
			return;
		}
		MobclickAgent.onEvent(this, "update_user_nickname");
		showDialog = Utils.createProgressDialog(this, "正在保存...");
		showDialog.show();
		HttpUtils.updateNickName(Utils.getUser(this).getUserId(), nickName, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Dismissed first so it closes even if parsing the response throws.
				showDialog.dismiss();
				try {
					if (response.getBoolean("success")) {
						Intent intent = new Intent();
						intent.putExtra("nickName", nickName);
						// The returned name is the one just sent, so input "  Leaf " comes back as
						// "Leaf".
						setResult(3, intent);
						finish();
					} else {
						Utils.showMessage(UpdateUserNickNameActivity.this, response.getString("errorMessage"));
					}
				} catch (JSONException e) {
					Utils.showMessage(UpdateUserNickNameActivity.this, "数据解析异常");
				}
			}

			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showDialog.dismiss();
				Utils.showMessage(UpdateUserNickNameActivity.this, "无法连接至服务器，请检查您的网络设置");
			}
		});
	}

	protected void onResume() {
		super.onResume();
		// onResume and onPause use matching page names, so the analytics can pair the start and
		// end of this page.
		MobclickAgent.onPageStart("修改昵称");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改昵称");
		MobclickAgent.onPause(this);
	}
}
