/*
 * Sends the app's requests to one remote service. Most public methods pack their arguments into a
 * RequestParams, set the timeout on the shared static AsyncHttpClient and start a GET or POST. The
 * method itself returns nothing: the reply or failure is delivered later to the handler the caller
 * passes in. Endpoint URLs are built once from BASE_URL, while downLoadBook and getFile take a
 * full URL from the caller. getRequest is the one blocking path: it uses a separate Apache
 * HttpClient to POST form data and turns the JSON reply into an ApiMessage.
 */
package com.pribetia.levelreading.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtils {
	
	/**
	 * Only getRequest uses this synchronous Apache client; it is created once when the class loads
	 * and reused by every getRequest call.
	 */
	private static HttpClient httpClient = new DefaultHttpClient();
	/**
	 * Each endpoint constant below is this base followed by an /apiv1/... path, joined when the
	 * class is initialised.
	 */
	private static final String BASE_URL = "http://www.book-service.example/reading";
	/**
	 * Shared by every asynchronous method here; because setTimeout changes this one instance, the
	 * value set last applies to every request it sends afterwards.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	public static final String URL_GET_USERINFO = BASE_URL +"/apiv1/user/getUserInfo";//获取用户信息
	public static final String URL_GET_COVER = BASE_URL +"/apiv1/admin/getWelcomIcon";//启动封面
	public static final String URL_GET_USER_ICON = BASE_URL +"/apiv1/user/getHead";//获取头像
	public static final String URL_USER_UPDATENICKNAME = BASE_URL +"/apiv1/user/updateNickName";//修改昵称
	public static final String URL_UPDATE_USERICON = BASE_URL +"/apiv1/user/updateUserIcon";//修改头像
	public static final String URL_FEEDBACK = BASE_URL +"/apiv1/user/feedback"; //反馈意见
	public static final String URL_USER_REGIST = BASE_URL +"/apiv1/user/synchroUser"; //注册
	public static final String URL_USER_LOGIN = BASE_URL +"/apiv1/user/login";//登录
	public static final String URL_GUEST_LOGIN = BASE_URL +"/apiv1/user/guestLogin";//游客登录
	public static final String URL_GET_ALL_GRADE = BASE_URL +"/apiv1/system/getAllGrade"; //获取所有的年级
	public static final String URL_SAVETOWORDLIST = BASE_URL +"/apiv1/word/saveToWordList";  //加入生词表
	public static final String URL_GET_COMPLET_READ = BASE_URL +"/apiv1/book/completeRead"; //当前阅读的完成情况
	public static final String URL_UPDATE_USER_GRADE = BASE_URL +"/apiv1/system/setUserGrade"; //设置用户的年级
	public static final String URL_BATCH_SAVEWORD_TO_WORDLIST = BASE_URL +"/apiv1/user/batchSaveWordToWordList"; //生词批量加入生词表
	/**
	 * URL_GET_WORD_TRANSLATION and URL_TRANSLATE hold the same path; translate and
	 * getWordTranslation both send to URL_TRANSLATE.
	 */
	public static final String URL_GET_WORD_TRANSLATION = BASE_URL +"/apiv1/book/translate";//翻译
	public static final String URL_GET_WORDSPAGE = BASE_URL +"/apiv1/words/wordsPageData"; //获取生词本
	public static final String URL_GET_TTS = BASE_URL +"/apiv1/book/tts";//获取语音
	public static final String URL_GET_UPDATE_VERSION = BASE_URL +"/apiv1/system/versionControl"; //获取版本更新信息
	public static final String URL_GET_USERBEHAVIORHISITORY = BASE_URL +"/apiv1/user/userBehaviorHistory";//获取过去时间的阅读情况
	public static final String URL_UPDATE_WORD_PLAN= BASE_URL +"/apiv1/user/updateWordPlan";//修改每日学习计划
	public static final String URL_TRANSLATE= BASE_URL +"/apiv1/book/translate";//获取中文翻译
	public static final String URL_MARK_WORD_IS_MEET= BASE_URL +"/apiv1/word/markWordIsMeet";//设置单词为认识
	public static final String URL_MARKWORDISNOTMEET= BASE_URL +"/apiv1/word/markWordIsNotMeet";//设置为不认识
	public static final String URL_GET_PLAN_WORD= BASE_URL +"/apiv1/word/getPlanWord";//获取每日各个级别词汇表
	public static final String URL_USER_STATISTICS_INFO= BASE_URL + "/apiv1/system/getUserStatisticsInfo";//获取用户统计信息
	/**
	 * Private, unlike the other endpoints, so callers reach it only through getBookByUserGrade.
	 */
	private static final String URL_BOOK_GETBOOKBYUSERGRADE= BASE_URL + "/apiv1/book/getBookByUserGrade";//根据用户的年级返回年级书籍
	/**
	 * Passed unchanged to client.setTimeout before each asynchronous request; getRequest does not
	 * use it.
	 */
	private static final int TIME_COUT = 60;// 超时时间
	/**
	 * 根据用户的年级返回年级书籍
	 * @param userId
	 * @param asyHandler
	 */
	 public static void getBookByUserGrade(long userId,AsyncHttpResponseHandler asyHandler){
		RequestParams params  = new RequestParams();
		// userId goes into the query string of a GET; whatever the server answers is handed to
		// asyHandler.
		params.put("userId", userId);
		// Each method sets the timeout itself before dispatching, so this request uses TIME_COUT
		// even if other code changed the shared client's setting.
		client.setTimeout(TIME_COUT);
		client.get(URL_BOOK_GETBOOKBYUSERGRADE, params, asyHandler);
	 }
	
	
	/**
	 * 下载书籍
	 * @param bookUrl
	 * @param filehandler
	 */
	 public static void downLoadBook(String bookUrl,FileAsyncHttpResponseHandler filehandler){
		 client.setTimeout(TIME_COUT);
		 // bookUrl is used as given, not joined to BASE_URL, and no parameters are added; the
		 // FileAsyncHttpResponseHandler receives the body as a file.
		 client.get(bookUrl, filehandler);
	 }
	
	
	
	/**
	 * 修改用户昵称
	 * @param userId
	 * @param nicekName
	 * @param asyHandler
	 */
	 public static void updateNickName(long userId,String nicekName,AsyncHttpResponseHandler asyHandler){
		RequestParams params  = new RequestParams();
		params.put("userId", userId);
		params.put("nickName", nicekName);
		client.setTimeout(TIME_COUT);
		// One of the few POSTs here: userId and nickName travel in the request body rather than
		// the query string.
		client.post(URL_USER_UPDATENICKNAME, params, asyHandler);
	 }
	
	/**
	 * 查询用户行为统计
	 * @param userId
	 * @param asyHandler
	 */
	public static void getUserStatisticsInfo(long userId,AsyncHttpResponseHandler asyHandler){
		RequestParams params  = new RequestParams();
		params.put("userId", userId);
		client.setTimeout(TIME_COUT);
		client.get(URL_USER_STATISTICS_INFO, params, asyHandler);
	}
	
	/**
	 * 修改用户头像
	 * @param userId
	 * @param file
	 * @param asyHandler
	 * @throws FileNotFoundException
	 */
	 public static void updateUserIcon(long userId,File file,AsyncHttpResponseHandler asyHandler) throws FileNotFoundException{
		RequestParams params  = new RequestParams();
		
		params.put("userId", userId);
		// RequestParams.put with a File is what declares FileNotFoundException; it is thrown here,
		// before any request starts, and passes to the caller. With a file part present the POST
		// is sent as multipart.
		params.put("file", file);
		client.setTimeout(TIME_COUT);
		client.post(URL_UPDATE_USERICON, params, asyHandler);
	}
	
	
	/**
	 * 获取用户头像图标
	 * @param userId
	 * @param response
	 */
	 public static void getUserIcon(long userId,AsyncHttpResponseHandler response){
		RequestParams params  = new RequestParams();
		params.put("userId", userId);
		client.setTimeout(TIME_COUT);
		client.get(URL_GET_USER_ICON, params, response);
	 }

	 /**
	  * 用户反馈意见
	  * @param userId
	  * @param feedback
	  * @param asyncHandler
	  */
	 public static void feedBack(long userId,String feedback,AsyncHttpResponseHandler asyncHandler){
		 RequestParams params  = new RequestParams();
		 params.put("userId", userId);
		 params.put("feedback", feedback);
		 client.setTimeout(TIME_COUT);
		 // Sent as a GET, so the feedback text travels URL-encoded in the query string.
		 client.get(URL_FEEDBACK, params, asyncHandler);
	 }
	 
	 /**
	  * 获取用户过去时间的阅读情况
	  * @param userId
	  * @param startDate
	  * @param days
	  * @param handler
	  */
	 public static void getUserBehaviorHisitory(long userId,String startDate,int days,AsyncHttpResponseHandler handler){
		 RequestParams requestParams = new RequestParams();
		 requestParams.put("userId", userId);
		 requestParams.put("startDate", startDate);
		 // startDate is sent as the caller's string without any formatting here, and days as a
		 // plain int.
		 requestParams.put("days", days);
		 client.setTimeout(TIME_COUT);
		 client.get(URL_GET_USERBEHAVIORHISITORY, requestParams, handler);
	 }
	 
	 /**
	  * 获取用户的详细信息
	  * @param userId
	  * @param handler
	  */
	 public static void getUserInfo(long userId,AsyncHttpResponseHandler handler){
		 RequestParams requestParams = new RequestParams();
		 requestParams.put("userId", userId);
		 client.setTimeout(TIME_COUT);
		 client.get(URL_GET_USERINFO, requestParams, handler);
	 }

	/**
	 * 修改用户每日的单词学习量
	 * @param userId
	 * @param wordPlan
	 * @param handler
	 */
	public static void updateUserWordPlan(long userId,int wordPlan,AsyncHttpResponseHandler handler){
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		requestParams.put("wordPlan", wordPlan);
		client.setTimeout(TIME_COUT);
		// Also a GET, even though it changes the daily plan; wordPlan is sent as given, with no
		// range check here.
		client.get(URL_UPDATE_WORD_PLAN, requestParams, handler);
	}

	/**
	 * 获取所有年级
	 * @param handler
	 */
	public static void getAllGrade(AsyncHttpResponseHandler handler){
		// An empty RequestParams adds no query string, so the request carries only the URL.
		RequestParams requestParams = new RequestParams();
		client.setTimeout(TIME_COUT);
		client.get(URL_GET_ALL_GRADE, requestParams, handler);
	}


	/**
	 * 设置用户的年级
	 * @param userId
	 * @param gradeId
	 */
	public static void setUserGrade(long userId,long gradeId,AsyncHttpResponseHandler handler){
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		requestParams.put("gradeId", gradeId);
		client.setTimeout(TIME_COUT);
		client.get(URL_UPDATE_USER_GRADE, requestParams, handler);
	}


	 /**
	  * 获取语音
	  * @param  bookId   书的bookId
	  * @param centern 内容
	  * @param handler 请求返回的接口
	  */
	public static void getBookTts(long userId,long bookId,String centern,AsyncHttpResponseHandler handler){
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId",userId);
		requestParams.put("bookId",bookId);
		// The text to be spoken goes into the query under the key centern, so a long passage makes
		// the URL correspondingly long.
		requestParams.put("centern",centern);
		client.setTimeout(TIME_COUT);
		client.get(URL_GET_TTS,requestParams,handler);
	}


	 /**
	  *
	  * 生词加入生词表
	  * @param userId
	  * @param bookId
	  * @param isSaveWordList
	  * @param handler
	  */
	public static void batchSaveWordToWordList(long userId,long bookId,int isSaveWordList,AsyncHttpResponseHandler handler){
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId",userId);
		requestParams.put("bookId",bookId);
		// isSaveWordList is forwarded as a plain int; nothing here checks its value.
		requestParams.put("isSaveWordList",isSaveWordList);
		client.setTimeout(TIME_COUT);
		client.get(URL_BATCH_SAVEWORD_TO_WORDLIST, requestParams, handler);
	}


	/**
	 * 获取当前阅读的完成情况
	 * @param userId
	 * @param bookId
	 * @param handler
	 */
	public static void getCompletRead(long userId,long bookId,long startTimeMillis,long endTimeMillis,AsyncHttpResponseHandler handler){
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId",userId);
		requestParams.put("bookId",bookId);
		requestParams.put("startTime",startTimeMillis);
		requestParams.put("endTime", endTimeMillis);
		// errorCount and totalCount are always sent as 0; only the ids and the two millisecond
		// times come from the caller.
		requestParams.put("errorCount", 0);
		requestParams.put("totalCount", 0);
		client.setTimeout(TIME_COUT);
		client.get(URL_GET_COMPLET_READ, requestParams, handler);
	}
	
	
	 /**
	  * 获取用户登录
	  * @param registNumber
	  * @param password
	  * @param handler
	  */
	 public static void userLogin(String registNumber,String password,AsyncHttpResponseHandler handler){
		 RequestParams requestParams = new RequestParams();
		 requestParams.put("registNumber", registNumber);
		 requestParams.put("password", password);
		 client.setTimeout(TIME_COUT);
		 // The password is sent as given in the POST body, whereas userRegist passes it through
		 // DESUtils.encode first.
		 client.post(URL_USER_LOGIN, requestParams, handler);
	 }
	
	 
	/**
	 * 获取用户生词本内容
	 * @param userId
	 * @param lastSynchroDate
	 * @param handler
	 */
	public static void getWordsPageData(long userId,String lastSynchroDate,AsyncHttpResponseHandler handler){
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId",userId);
		// lastSynchroDate is sent as the caller's string, unchanged.
		requestParams.put("lastSynchroDate",lastSynchroDate);
		client.setTimeout(TIME_COUT);
		client.get(URL_GET_WORDSPAGE, requestParams, handler);
	}

	
	/**
	 *  用户注册
	 * @param userId
	 * @param registNumber
	 * @param password
	 * @param handler
	 */
	public static void userRegist(long userId ,String registNumber,String password,AsyncHttpResponseHandler handler) {
		// The try also covers building the params, so a failure in DESUtils.encode is only
		// printed: no request is sent and the handler is never called.
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.put("userId", userId);
			// The number goes under the key loginName here, while userLogin sends it as
			// registNumber.
			requestParams.put("loginName", registNumber);
			requestParams.put("password", DESUtils.encode(password));
			client.setTimeout(TIME_COUT);
			client.post(URL_USER_REGIST, requestParams, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 游客登录
	 * @param handler
	 */
	public static void guestLogin(AsyncHttpResponseHandler handler){
		RequestParams requestParams = new RequestParams();
		client.setTimeout(TIME_COUT);
		// Carries no parameters; the server's reply to the handler is the only result.
		client.get(URL_GUEST_LOGIN, requestParams, handler);
	} 
	
	/**
	 * 获取翻译内容
	 * @param userId
	 * @param word
	 * @param handler
	 */
	public static void translate(long userId,String word,AsyncHttpResponseHandler handler){
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		requestParams.put("word", word);
		client.setTimeout(TIME_COUT);
		// Same endpoint and parameters as getWordTranslation, so the two methods produce identical
		// requests.
		client.get(URL_TRANSLATE, requestParams, handler);
	}
	
	
	/**
	 * 发送request方法
	 * @param url
	 * @param params
	 * @return
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public static ApiMessage getRequest(final String url, final List<NameValuePair> params)
			throws InterruptedException, ExecutionException {
		// The blocking HTTP work runs inside this FutureTask on a new thread, but task.get() below
		// makes the caller wait for it, so from the caller's side the method is synchronous.
		FutureTask<ApiMessage> task = new FutureTask<ApiMessage>(
				new Callable<ApiMessage>() {
					@Override
					public ApiMessage call() throws Exception {
						HttpPost post = new HttpPost(url);
						// A null params list sends the POST with no body; otherwise the pairs are
						// form-encoded as UTF-8.
						if (params != null) {
							HttpEntity httpentity = new UrlEncodedFormEntity(
									params, "UTF-8");
							post.setEntity(httpentity);
						}
						// Runs on the shared DefaultHttpClient; an IOException here ends call()
						// and reaches the caller as an ExecutionException.
						HttpResponse httpResponse = httpClient.execute(post);
						ApiMessage message =null;
						// Any status other than 200 leaves message null, so the caller gets null
						// rather than an exception, and the body is not read.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String result=EntityUtils.toString(httpResponse.getEntity());
							JSONObject jsonObj = new JSONObject(result);
							message = new ApiMessage();
							// success must be present and boolean, or getBoolean throws a
							// JSONException that surfaces as an ExecutionException. data and
							// errorMessage are optional and stay unset when absent or JSON null;
							// for example {"success":true,"data":null} yields success true and no
							// data.
							message.setSuccess(jsonObj.getBoolean("success"));
							if (!jsonObj.isNull("data"))
								message.setData(jsonObj.getString("data"));
							if (!jsonObj.isNull("errorMessage"))
								message.setErrorMessage(jsonObj.getString("errorMessage"));
						} 
						return message;
					}
				});
		new Thread(task).start();
		// Waits until call() finishes; an interrupt while waiting throws InterruptedException, and
		// errors raised inside call() come back wrapped in ExecutionException.
		return task.get();
	}
	
	 /**
	  * 获取每日的学习词表
	  * @param userId
	  * @param wordPlanCount
	  * @param handler
	  */
	 public static void getPlanWord(long userId,String wordPlanCount,AsyncHttpResponseHandler handler){
		 RequestParams requestParams = new RequestParams();
		 requestParams.put("userId",userId);
		 // wordPlanCount is a String here, unlike the int wordPlan of updateUserWordPlan, and is
		 // sent as given.
		 requestParams.put("wordPlanCount",wordPlanCount);
		 client.setTimeout(TIME_COUT);
		 client.get(URL_GET_PLAN_WORD, requestParams, handler);
	 }
	 
	 
	 /**
	  * 词书单词认识
	  * @param userId
	  * @param word
	  * @param hanlder
	  */
	 public static void markWordIsMeet(long userId,String word,AsyncHttpResponseHandler hanlder){
		 RequestParams requestParams = new RequestParams();
		 requestParams.put("userId", userId);
		 requestParams.put("word", word);
		 client.setTimeout(TIME_COUT);
		 client.get(URL_MARK_WORD_IS_MEET, requestParams, hanlder);
	 }
	 
	 /**
	  * 加入生词表
	  * @param userId
	  * @param word
	  * @param handler
	  */
	 public static void saveToWordList(long userId,String word,AsyncHttpResponseHandler handler){
		 RequestParams requestParams = new RequestParams();
		 requestParams.put("userId", userId);
		 requestParams.put("word", word);
		 client.setTimeout(TIME_COUT);
		 client.get(URL_SAVETOWORDLIST, requestParams, handler);
	 }


	/**
	 *  词书单词未认识
	 * @param userId
	 * @param word
	 * @param asyncHttpResponseHandler
	 */
	public static void markWordIsNotMeet(long userId,String word,AsyncHttpResponseHandler asyncHttpResponseHandler){
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		requestParams.put("word", word);
		client.setTimeout(TIME_COUT);
		// Same two parameters as markWordIsMeet; only the endpoint differs.
		client.get(URL_MARKWORDISNOTMEET, requestParams, asyncHttpResponseHandler);
	}
	
	 /**
	  * 获取单词中文内容
	  * @param userId
	  * @param word
	  * @param asyncHttpResponseHandler
	  */
	 public static void getWordTranslation(long userId,String word,AsyncHttpResponseHandler asyncHttpResponseHandler){
		 RequestParams requestParams = new RequestParams();
		 requestParams.put("userId", userId);
		 requestParams.put("word", word);
		 client.setTimeout(TIME_COUT);
		 client.get(URL_TRANSLATE, requestParams, asyncHttpResponseHandler);
	 }
	 
	/**
	 * 获取启动画面
	 * @param lastUpdateTime
	 * @param type
	 * @param response
	 */
	public static void getWelcomIcon(String lastUpdateTime,String type,AsyncHttpResponseHandler response){
		RequestParams requestParams = new RequestParams();
		requestParams.put("lastUpdateTime", lastUpdateTime);
		// Both strings are sent as the caller gives them; no default is filled in here.
		requestParams.put("type", type);
		client.setTimeout(TIME_COUT);
		client.get(URL_GET_COVER, requestParams, response);
	}
	/**
	 * 下载文件
	 * @param filePath
	 * @param fileAsyncHttpResponseHandler
	 */
	public static void getFile(String filePath,FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler){
		client.setTimeout(TIME_COUT);
		// Like downLoadBook, filePath is a full URL, not joined to BASE_URL.
		client.get(filePath, fileAsyncHttpResponseHandler);
	} 
	 
	/**
	 * 获取版本更新
	 * @param clientVersionNum
	 * @param asyncHandler
	 */
	public static void getUpdateVersion(String clientVersionNum, AsyncHttpResponseHandler asyncHandler){
		RequestParams requestParams = new RequestParams();
		requestParams.put("clientVersionNum", clientVersionNum);
		// platform is fixed to "android"; only the version number comes from the caller.
		requestParams.put("platform", "android");
		client.setTimeout(TIME_COUT);
		client.get(URL_GET_UPDATE_VERSION, requestParams, asyncHandler);
	} 
}
