/*
 * Shows ten daily word-plan choices (5 to 50 words in steps of 5), ticks the one matching the
 * "wordPlan" string extra, and sends a tapped choice to the server. On a successful reply it saves
 * the new count locally, puts it into the launching intent and finishes with result code 5. On a
 * rejected reply or a network error it shows a message and stays open. The progress dialog field
 * links the tap handler to the async callbacks that dismiss it.
 */
package com.pribetia.levelreading;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import org.json.JSONException;
import org.json.JSONObject;

public class WordPlanListActivity extends Activity implements AdapterView.OnItemClickListener{
	
	/**title*/
	private TextView title;
	private LinearLayout leftReturnBackLayout;
	/**返回图标控件*/
	private ImageButton backImgBtn = null;
	/**提交按钮*/
	private Button submitBtn = null;
	Intent intent = null;
	private ProgressDialog showDialog;
	
	//存放listVIew中的数据
	List<HashMap<String,String>> list;
	ListView mylistview = null;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.word_paln_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_base);
        title=(TextView)findViewById(R.id.title_base);
        title.setText("单词计划");
        
        intent = getIntent();
        // The extra must be a decimal string. A value that is not a multiple of 5 in 5..50 simply
        // leaves no row ticked.
        int oldPlan = Integer.parseInt(intent.getStringExtra("wordPlan"));
        
        list = new ArrayList<HashMap<String,String>>();     
        mylistview = (ListView) findViewById(R.id.wordPlanList);
        
        //生成动态数组，加入数据  
        for(int i=0;i<10;i++)  
        {  
            HashMap<String, String> map = new HashMap<String, String>();  

            // Row i holds i*5+5, so i=0 gives 5 and i=9 gives 50.
            if(oldPlan==i*5+5){
            	map.put("ItemImage", "✔");
            }
            else{
            	// SimpleAdapter binds a null value as empty text, so unselected rows show no mark.
            	map.put("ItemImage", null);
            }
            
            map.put("ItemText",(i*5+5) + "个单词");  
            list.add(map);  
        }  

        // The keys and view ids pair up by position: ItemImage goes to the sign view and ItemText
        // to the label.
        SimpleAdapter mSimpleAdapter = new SimpleAdapter(this,list,R.layout.word_plan_item,  
            new String[] {"ItemImage","ItemText"},  
            new int[] {R.id.word_plan_item_sign,R.id.word_plan_item_tv2} 
            
        );  

        mylistview.setAdapter(mSimpleAdapter);
        mylistview.setOnItemClickListener(this);  
        
        submitBtn = (Button)findViewById(R.id.title_right_button);
        submitBtn.setVisibility(View.GONE);
        
	    leftReturnBackLayout=(LinearLayout)findViewById(R.id.left_return_back_layout);
		leftReturnBackLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MobclickAgent.onEvent(this,"update_user_word_plan");
		
		final long userId = Utils.getUser(this).getUserId();
		HashMap<String,String> map = list.get(position);
		String wordCount = map.get("ItemText");

		//分割字符串获得最终数字

		int index = wordCount.indexOf("个");
		// This relies on the "<n>个单词" text built in onCreate. For "15个单词", indexOf gives 2,
		// substring gives "15", and the parsed value is 15.
		final int newWordPlan = Integer.parseInt(wordCount.substring(0,index));
		
		// 显示对话框
		showDialog = Utils.createProgressDialog(this, "正在修改...");
		showDialog.show();	
		
		// 创建异步对象
		HttpUtils.updateUserWordPlan(userId, newWordPlan, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				// 隐藏对话框
				showDialog.dismiss();

				try {
					// A reply without a "success" or "errorMessage" key throws JSONException,
					// which falls to the parse-error message below.
					if (response.getBoolean("success")) {
						Utils.setUserWordPlanCount(getApplicationContext(), newWordPlan + "");
						// The new plan goes back as an int extra under the same key that onCreate
						// read as a string.
						intent.putExtra("wordPlan", newWordPlan);
						goBack();
					} else {
						// 显示错误信息
						Utils.showMessage(WordPlanListActivity.this, response.getString("errorMessage"));
					}
				} catch (JSONException e) {
					// 显示错误信息
					Utils.showMessage(WordPlanListActivity.this, "数据解析异常");
				}				
			}

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				// 隐藏对话框
				showDialog.dismiss();

				// 显示错误信息
				Utils.showMessage(WordPlanListActivity.this, "无法连接至服务器，请检查您的网络设置");
			}
		});		
	}   
	
	/**
	 * 返回至上个页面
	 */
	public void goBack() {
		// Both the title-bar back action and a successful update use result code 5. On the back
		// path the intent is returned as it was received.
		setResult(5, intent);
		finish();
	}
	

	protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("单词计划"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

	protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("单词计划"); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }
}
