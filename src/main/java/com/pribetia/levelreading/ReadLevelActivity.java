/*
 * Grade picker screen. onCreate reads the current grade from the launching intent and calls
 * loadGrades. loadGrades fetches every grade, builds one map per grade in the shared list and
 * binds the list through a SimpleAdapter. A tap on a row uses the same list, by position, to send
 * the chosen grade id for the stored user. On success goBack returns result code 6 with the
 * launching intent. Errors only show a message and keep the screen open.
 */
package com.pribetia.levelreading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pribetia.levelreading.util.HttpUtils;
import com.pribetia.levelreading.util.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the server's grades, marks the current one (the "grade" extra, an id or a name),
 * and sends the chosen one to the server before returning to the caller.
 */
public class ReadLevelActivity extends Activity implements AdapterView.OnItemClickListener{

	Intent intent = null;
	private ProgressDialog showDialog;
	
	//存放listVIew中的数据
	List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	ListView mylistview = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.read_level_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_base);
		((TextView)findViewById(R.id.title_base)).setText("阅读等级");
		findViewById(R.id.title_right_button).setVisibility(View.GONE);
		findViewById(R.id.left_return_back_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		
		// Kept so goBack can hand the same intent, with its extras, back as the result data.
		intent = getIntent();
		mylistview = (ListView) findViewById(R.id.readLevelList);
		mylistview.setOnItemClickListener(this);
		loadGrades(intent.getStringExtra("grade"));
	}

	private void loadGrades(final String oldGrade){
		HttpUtils.getAllGrade(new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getBoolean("success")) {
						JSONArray grades = response.getJSONArray("data");
						for (int i = 0; i < grades.length(); i++) {
							JSONObject grade = grades.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							String gradeId = grade.getString("gradeId"), gradeName = grade.getString("gradeName");
							map.put("gradeId", gradeId);
							map.put("gradeName", gradeName);
							// Marks the row that matches the caller's grade by id or by name. For
							// example, old grade "3" matches a row with gradeId "3", and a null
							// old grade matches nothing. SimpleAdapter binds a null value as an
							// empty string, so unmarked rows show no sign.
							map.put("ItemImage", gradeId.equals(oldGrade) || gradeName.equals(oldGrade) ? "✔" : null);
							// The list starts empty and is filled only here, once per screen, so
							// list positions match the adapter's rows.
							list.add(map);
						}
						// The from keys and the to view ids pair by index: sign, id, name.
						mylistview.setAdapter(new SimpleAdapter(ReadLevelActivity.this, list, R.layout.read_level_item,
								new String[] {"ItemImage", "gradeId", "gradeName"},
								new int[] {R.id.read_level_item_sign, R.id.read_level_item_gradeId, R.id.read_level_item_gradeName}));
					} else {
						Utils.showMessage(ReadLevelActivity.this, response.getString("errorMessage"));
					}
				} catch (JSONException e) {
					Utils.showMessage(ReadLevelActivity.this, "数据解析异常");
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// On a connection failure the list stays empty and the screen stays open.
				Utils.showMessage(ReadLevelActivity.this, "无法连接至服务器，请检查您的网络设置");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MobclickAgent.onEvent(this,"update_user_grade");
		
		long userId = Utils.getUser(this).getUserId();
		// position indexes list directly because this list view has no header rows. The stored id
		// must parse as a long, or parseLong throws NumberFormatException.
		long gradeId = Long.parseLong(list.get(position).get("gradeId"));
		
		// 显示对话框
		showDialog = Utils.createProgressDialog(this, "正在修改...");
		showDialog.show();	
		
		HttpUtils.setUserGrade(userId, gradeId, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				showDialog.dismiss();
				try {
					if (response.getBoolean("success")) {
						// Same exit as the back button, so the caller gets result code 6 either
						// way.
						goBack();
					} else {
						Utils.showMessage(ReadLevelActivity.this, response.getString("errorMessage"));
					}
				} catch (JSONException e) {
					Utils.showMessage(ReadLevelActivity.this, "数据解析异常");
				}				
			}

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showDialog.dismiss();
				Utils.showMessage(ReadLevelActivity.this, "无法连接至服务器，请检查您的网络设置");
			}
		});		
	}   
	
	/**
	 * 返回至上个页面
	 */
	public void goBack() {
		// Result code 6 makes the caller reload its settings values.
		setResult(6, intent);
		finish();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("阅读等级");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("阅读等级");
		MobclickAgent.onPause(this);
	}
}
