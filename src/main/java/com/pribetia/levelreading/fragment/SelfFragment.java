/*
 * Runs the profile screen: a header with nickname, title, experience and avatar, a settings list,
 * an about list, and a login or logout button. User data arrives through asynchronous HTTP
 * callbacks, each of which returns early when the fragment is no longer attached, so no detached
 * views are touched. Clicks are routed by list tag in onItemClick and by view id in onClick, and
 * open child screens with startActivityForResult. onActivityResult dispatches on the result code
 * to refresh the header or settings. An avatar change runs from a chooser dialog to the gallery or
 * camera, then the crop screen, then compression, a file write, an upload and finally the display.
 */
package com.pribetia.levelreading.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribetia.levelreading.AboutLevelReadingActivity;
import com.pribetia.levelreading.FeedBackActivity;
import com.pribetia.levelreading.LoginLayoutActivity;
import com.pribetia.levelreading.R;
import com.pribetia.levelreading.ReadLevelActivity;
import com.pribetia.levelreading.UpdateUserNickNameActivity;
import com.pribetia.levelreading.WordPlanListActivity;
import com.pribetia.levelreading.adapter.SettingListViewApapter;
import com.pribetia.levelreading.util.FileUtils;
import com.pribetia.levelreading.util.HttpUtils;
import com.pribetia.levelreading.util.SysApplication;
import com.pribetia.levelreading.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the item listener of both lists and as the click listener of the header layout and
 * avatar image, so each callback first has to tell which source fired.
 */
public class SelfFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	//图像的编码请求
	private static final int IMAGE_REQUEST_CODE = 0;
	//头像图片文件名
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	//使用照相机获取图片
	private static final int CAMERA_REQUEST_CODE = 1;
	//裁剪图片的标识码
	private static final int RESULT_REQUEST_CODE = 2;
	//修改用户昵称的请求码
	private static final int NICK_NAME_REQUEST_CODE = 3;
	
	//反馈成功的请求码
	private static final int FEED_BACK_SUCCESS_REQUEST_CODE = 4;
	
	/**
	 * Result code WordPlanListActivity sends back; onActivityResult matches it and reloads the
	 * settings values.
	 */
	private static final int WORD_PALN_LIST_REQUEST_CODE = 5;
	
	/**
	 * Result code ReadLevelActivity sends back; onActivityResult matches it and reloads the
	 * settings values.
	 */
	private static final int READ_LEVEL_LIST_REQUEST_CODE = 6;
	
	private ListView settingListView;
	private ListView aboutAppListView;
	private LinearLayout userInfoLayout;
	private SettingListViewApapter settingListViewApapter;
	private SettingListViewApapter aboutListViewApapter;
	
	private TextView nickNameTv;
	private TextView titleTv;
	private TextView expTv;
	private ImageView headImageView;
	
	//定义listview的文字
	private String[] setting_itemlist = {"单词计划" , "阅读等级"};
	/**
	 * Holds the texts shown beside the setting labels, by index: 0 is the word plan and 1 is the
	 * grade. Both stay empty until initSettingItemlistValue gets a successful response.
	 */
	private String[] setting_itemlistValue = {"","",""};
	private String[] about_itemlist = {"反馈意见" , "评价来读书" , "关于来读书"};
	
	/**
	 * Stays null until the first successful user-info response; until then the settings list has
	 * no adapter and so no rows that could be clicked.
	 */
	private List<Map<String, Object>> listItems;
	private List<Map<String, Object>> aboutlistItems;
	//定义listview的图片
	private static final int[] setting_imagelist = { R.drawable.word_plan, R.drawable.level };
	private static final int[] about_imagelist = { R.drawable.feedback, R.drawable.evaluate, R.drawable.about };
	
	/**
	 * The index of each choice is the which value in showDialog's switch: 0 opens the gallery and
	 * 1 the camera.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * Shared by the camera launch, onActivityResult and updateUserIcon; whenever it is set, it
	 * points at IMAGE_FILE_NAME inside FileUtils.IMAGE_PATH.
	 */
	File tempFile = null;
	
	/**
	 * Filled from the server response and passed as extras to the word plan and reading level
	 * screens; both are empty strings before the first response.
	 */
	String wordPlan = "";
	String grade = "";
	
	private Button loginBtn = null;
	private Button logoutBtn = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment framework adds the returned view
		// to the container itself.
		View view = inflater.inflate(R.layout.self_layout, container, false);
		
		settingListView = (ListView) view.findViewById(R.id.settingListView);
		
		// Only starts the request; the settings adapter and its tag are set later in the response
		// callback, not here.
		initSettingItemlistValue();
		settingListView.setOnItemClickListener(this);
		
		aboutlistItems = getListItems(about_imagelist, about_itemlist);
		aboutAppListView = (ListView) view.findViewById(R.id.aboutAppListView);
		aboutListViewApapter = new SettingListViewApapter(getActivity(), aboutlistItems);
		aboutAppListView.setAdapter(aboutListViewApapter);
		// onItemClick compares this tag string to tell the two lists apart, so the two must stay
		// identical.
		aboutAppListView.setTag("aboutAppListView");
		aboutAppListView.setOnItemClickListener(this);
		
		userInfoLayout = (LinearLayout) view.findViewById(R.id.userInfo);
		userInfoLayout.setOnClickListener(this);
		
		headImageView = (ImageView) view.findViewById(R.id.headImageView);
		headImageView.setOnClickListener(this);
		
		nickNameTv = (TextView) view.findViewById(R.id.nick_name);
		titleTv = (TextView) view.findViewById(R.id.title);
		expTv = (TextView) view.findViewById(R.id.exp);
		initUserInfo();
		
		
		// The login state is read once, when the view is created; only the button matching that
		// state stays visible and gets a listener.
		boolean isLogined = Utils.getUser(getActivity()).isLogined();
		
		loginBtn = (Button) view.findViewById(R.id.login);
		logoutBtn = (Button) view.findViewById(R.id.logout);
		if(! isLogined){
			logoutBtn.setVisibility(View.GONE);
			
			loginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginLayoutActivity.class);
					startActivityForResult(intent, IMAGE_REQUEST_CODE);
				}
			});
		} else{
			loginBtn.setVisibility(View.GONE);
			
			logoutBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored user is removed before the login screen starts with the extra
					// param=logout, and then the application-wide exit hook is called.
					Utils.removeUser(getActivity());
					Intent intent = new Intent();
					intent.putExtra("param", "logout");
					intent.setClass(getActivity(), LoginLayoutActivity.class);
					startActivityForResult(intent, IMAGE_REQUEST_CODE);
					SysApplication.getInstance().exit();
				}
			});
		}
		
		
		
		return view;
	}
	
	public void initSettingItemlistValue(){
		long userId = Utils.getUser(getActivity()).getUserId();
		// Each successful response builds a new adapter rather than updating the old one; this
		// runs from onCreateView and again when a child screen returns result code 5 or 6.
		HttpUtils.getUserInfo(userId, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The response can arrive after the fragment is detached, when getActivity() is
				// null; returning here avoids using views and a missing context.
				if (getActivity() == null) {
					return;
				}
				
				try {
					boolean isSuccess = response.getBoolean("success");
					if(isSuccess){
						JSONObject data = response.getJSONObject("data");
						wordPlan = data.getString("wordPlan");
						grade  = data.getString("grade");
						
						setting_itemlistValue[0] = wordPlan;
						setting_itemlistValue[1] = grade;
						// With the two setting labels and icons, this yields two rows; for
						// example, row 0 holds the first label, R.drawable.word_plan and the word
						// plan from the response under valueStr.
						listItems = getListItems(setting_imagelist, setting_itemlist, setting_itemlistValue);
						
						settingListViewApapter = new SettingListViewApapter(getActivity(), listItems);
						settingListView.setAdapter(settingListViewApapter);
						// The tag is set together with the adapter, so a settings list with rows
						// always has the tag onItemClick checks.
						settingListView.setTag("settingListView");
						settingListViewApapter.notifyDataSetChanged();
					}else{
						Utils.showMessage(getActivity(), response.getString("errorMessage"));
					}
				} catch (JSONException e) {
					Utils.showMessage(getActivity(), "数据解析异常");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (getActivity() == null) {
					return;
				}
				
				Utils.showMessage(getActivity(), "无法连接至服务器，请检查您的网络设置");
			}
		});
	}

	
	/**
	 * Starts two independent requests, one for the text statistics and one for the avatar image,
	 * which may finish in either order.
	 */
	public void initUserInfo(){
		long userId = Utils.getUser(getActivity()).getUserId();
		loadUserStatisticsInfo(userId);
		loadUserIcon(userId, headImageView);
	}

	private void loadUserStatisticsInfo(long userId){
		HttpUtils.getUserStatisticsInfo(userId, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (getActivity() == null) {
					return;
				}
				
				try {
					boolean isSuccess = response.getBoolean("success");
					if(isSuccess){
						JSONObject data = response.getJSONObject("data");
						String nickName = data.getString("userNickName");
						String title = data.getString("title");
						String exp = data.getString("exp");
						
						nickNameTv.setText(nickName);
						titleTv.setText(title);
						expTv.setText(exp);
					}else{
						Utils.showMessage(getActivity(), response.getString("errorMessage"));
					}
				} catch (JSONException e) {
					Utils.showMessage(getActivity(), "数据解析异常");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (getActivity() == null) {
					return;
				}
				
				Utils.showMessage(getActivity(), "无法连接至服务器，请检查您的网络设置");
			}
		});
	}
	
	private void loadUserIcon(long userId, View v){		
		// The numeric userId is appended directly to the query string.
		String url = "http://www.app.example/reading/apiv1/user/getHead?userId=" + userId;

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (getActivity() == null) {
					return;
				}
				// Any other success status is ignored, and the image currently shown stays in
				// place.
				if(statusCode == 200){
					Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
					// decodeByteArray returns null when the bytes are not a decodable image, and
					// the bundled boyhead drawable is shown instead.
					if(bitmap == null){
						bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.boyhead);
					}
					headImageView.setImageBitmap(bitmap);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (getActivity() == null) {
					return;
				}
				Utils.showMessage(getActivity(), "无法连接至服务器，请检查您的网络设置");
			}
		});
	}
	
	//生成listview的item项
	private List<Map<String, Object>> getListItems(int[] images, String[] text) {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < images.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("values", text[i]);
			listItem.put("images", images[i]);
			listItems.add(listItem);
		}

		return listItems;
	}
	
	/**
	 * Same as the two-argument form plus a "valueStr" entry; with the two-element setting arrays,
	 * only indexes 0 and 1 of the three-slot value array are read.
	 */
	private List<Map<String, Object>> getListItems(int[] images, String[] text, String[] setting_itemlistValue) {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < images.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("values", text[i]);
			listItem.put("images", images[i]);
			listItem.put("valueStr", setting_itemlistValue[i]);
			listItems.add(listItem);
		}
		
		return listItems;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are matched by their label text, not by position, so renaming a label in the arrays
		// without changing these literals leaves its row doing nothing.
		if(parent.getTag().equals("settingListView")){
			if(listItems.get(position).get("values").equals("单词计划")){
				onClickWordsPlan();
			}
			else if(listItems.get(position).get("values").equals("阅读等级")){
				onClickReadLevel();
			}
		}
		
		if(parent.getTag().equals("aboutAppListView")){
			if(aboutlistItems.get(position).get("values").equals("反馈意见")){
				onClickFeedback();
			}
			else if(aboutlistItems.get(position).get("values").equals("评价来读书")){
				onClickEvaluation();
			}
			else if(aboutlistItems.get(position).get("values").equals("关于来读书")){
				onClickAboutApp();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the avatar image and the user-info layout register this listener, so other ids fall
		// through with no action.
		switch(v.getId()){
		case R.id.headImageView:
			onClickHeadImage();
			break;
		case R.id.userInfo:
			onCLickUserInfo();
			break;
		}
	}
	
	private void onClickHeadImage(){
		showDialog();
	}

	private void showDialog() {
		new AlertDialog.Builder(getActivity())
		.setTitle("设置头像")
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// The image directory is created before either choice so that the camera output
				// file and the later crop file have a place to go.
				FileUtils.createDirIfNotExists(FileUtils.IMAGE_PATH);				
				
				switch (which) {
				case 0:
					Intent intentFromGallery = new Intent();
					// 设置文件类型
					intentFromGallery.setType("image/*");
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					break;
				case 1:
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 判断存储卡是否可以用，可用进行存储
					if (FileUtils.hasSdcard()) {
						tempFile = new File(FileUtils.IMAGE_PATH, IMAGE_FILE_NAME);
						// 从文件中创建uri
						Uri uri = Uri.fromFile(tempFile);
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					}
					startActivityForResult(intentFromCapture,CAMERA_REQUEST_CODE);
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	public void startPhotoZoom(Uri uri) {
		// Uses the implicit crop action with a 1:1 aspect ratio and 320x320 output; return-data
		// true makes the cropped bitmap come back in the result extras under "data", which
		// updateUserIcon reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	//get the picture to the view
	private void getImageToView(Intent data) {
		// A crop result without extras is ignored. Failure to write the output file shows a short
		// toast.
		Bundle extras = data.getExtras();
		if (extras != null) {
			try {
				// tempFile is set again here because the gallery path never assigns it, while
				// updateUserIcon writes to it.
				tempFile = new File(FileUtils.IMAGE_PATH, IMAGE_FILE_NAME);
				long userId = Utils.getUser(getActivity()).getUserId();
				
				updateUserIcon(extras, userId);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getActivity().getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void updateUserIcon(Bundle extras, long userId) throws IOException {
		MobclickAgent.onEvent(getActivity(), "update_user_icon");
		
		// The bitmap is shrunk by Utils.compressImage, then written as JPEG at quality 100 into tempFile,
		// which is the file uploaded.
		Bitmap photo = extras.getParcelable("data");
		photo = Utils.compressImage(photo);
		
		// The drawable is built before the upload and declared final so the success callback can
		// capture and show it without decoding again.
		final Drawable drawable = new BitmapDrawable(photo);
		OutputStream out = new FileOutputStream(tempFile);
		photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// The stream is closed before the upload so the file is complete; an IOException from
		// opening the file reaches getImageToView, which shows the failure toast.
		out.close();
		
		HttpUtils.updateUserIcon(userId, tempFile, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (getActivity() == null) {
					return;
				}
				try {
					boolean isSuccess = response.getBoolean("success");
					if(isSuccess){
						
						// The new avatar is shown only after the server accepts the upload; on
						// rejection the old image stays and the server message is shown.
						headImageView.setImageDrawable(drawable);
					}else{
						Utils.showMessage(getActivity(), response.getString("errorMessage"));
					}
				} catch (JSONException e) {
					Utils.showMessage(getActivity(), "数据解析异常");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (getActivity() == null) {
					return;
				}
				
				Utils.showMessage(getActivity(), "无法连接至服务器，请检查您的网络设置");
			}
		});
	}
	
	private void onCLickUserInfo(){		
		Intent intent = new Intent();
		// Passes the nickname currently displayed; UpdateUserNickNameActivity is expected to
		// return a new one under the "nickName" extra with result code 3.
		intent.putExtra("nickName", nickNameTv.getText());
		intent.setClass(getActivity(), UpdateUserNickNameActivity.class);
		// Every child screen is started with the same request code, so onActivityResult tells
		// their outcomes apart by result code.
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}
	
	private void onClickAboutApp(){
		MobclickAgent.onEvent(getActivity(), "about_app");
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), AboutLevelReadingActivity.class);
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}
	
	private void onClickEvaluation(){
		MobclickAgent.onEvent(getActivity(), "evaluation_app");
		
		// Opens the app's own store page by package id with a market: URI and expects no result
		// back.
		Uri uri = Uri.parse("market://details?id=com.pribetia.levelreading");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
	}
	
	private void onClickFeedback(){
		Intent intent = new Intent();
		intent.setClass(getActivity(), FeedBackActivity.class);
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}
	
	private void onClickReadLevel(){
		Intent intent = new Intent();
		// An empty string is passed if the user-info response has not arrived yet.
		intent.putExtra("grade", grade);
		intent.setClass(getActivity(), ReadLevelActivity.class);
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}
	
	private void onClickWordsPlan(){
		Intent intent = new Intent();
		intent.putExtra("wordPlan", wordPlan);
		intent.setClass(getActivity(), WordPlanListActivity.class);
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The outer switch is on resultCode, not requestCode. RESULT_OK is routed by request code
		// through the gallery, camera and crop steps. The codes 3 to 6 are result codes set by
		// the child screens: 3 is a nickname change, 4 is a successful feedback, and 5 and 6 are
		// word plan and reading level changes.
		switch (resultCode) {  
		case Activity.RESULT_OK:  
			switch(requestCode){
			case IMAGE_REQUEST_CODE:
				// The gallery result URI goes straight into the crop screen, which then returns
				// with RESULT_REQUEST_CODE.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (FileUtils.hasSdcard()) {
					// The camera wrote to the EXTRA_OUTPUT file, so the crop reads that file's URI
					// rather than any data in the result intent.
					tempFile = new File(FileUtils.IMAGE_PATH, IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getActivity(),"未找到存储卡，无法存储照片！",Toast.LENGTH_LONG).show();
				}
				break;
			// 读取相册缩放图片
			case RESULT_REQUEST_CODE:
				// A cancelled or empty crop result can carry no intent; it is skipped here, before
				// getImageToView reads its extras.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
			
			break;  
		case NICK_NAME_REQUEST_CODE:
			// Reads the new nickname from the returned extras and only updates the header; nothing
			// is fetched again.
			nickNameTv.setText(data.getExtras().getString("nickName"));
			break;
		case FEED_BACK_SUCCESS_REQUEST_CODE:
			Toast.makeText(getActivity(), "感谢您的反馈", Toast.LENGTH_LONG).show();
			break;
		// Both the word plan and reading level results fetch the values from the server again
		// instead of reading them from the returned intent.
		case WORD_PALN_LIST_REQUEST_CODE:
			initSettingItemlistValue();
			break;
		case READ_LEVEL_LIST_REQUEST_CODE:
			initSettingItemlistValue();
			break;
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Page tracking for the analytics library; onPageStart here and onPageEnd in onPause must
	    // use the same page name to pair up.
	    MobclickAgent.onPageStart("我");
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("我");
	}
	
}
