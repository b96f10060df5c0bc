/*
 * Shows a book as a flipper of pages, reads pages aloud, translates tapped words and reports
 * finished reading to a server. getBook takes the book from the intent or from the server, unpacks
 * or downloads its zip, and initXml turns start.xml into one MyWebView per text path, with a title
 * page first and an optional end page last. MyWebView reports page turns through onCallBack, which
 * keeps currentPage in step for onBookStartRead. Tapped words reach a shared popup layout that
 * getTranslation fills. Page reading and word sounds share the player field, so stopReadBook
 * silences both, along with the speech synthesizer.
 */
package com.pribetia.levelreading.readbook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.pribetia.levelreading.HomeWatcher;
import com.pribetia.levelreading.HomeWatcher.OnHomePressedListener;
import com.pribetia.levelreading.R;
import com.pribetia.levelreading.domain.Book;
import com.pribetia.levelreading.domain.Page;
import com.pribetia.levelreading.domain.Text;
import com.pribetia.levelreading.domain.Translation;
import com.pribetia.levelreading.readbook.MyWebView.onCallBackListener;
import com.pribetia.levelreading.util.CommonUtils;
import com.pribetia.levelreading.util.FileUtils;
import com.pribetia.levelreading.util.HttpUtils;
import com.pribetia.levelreading.util.ParamXmlUtils;
import com.pribetia.levelreading.util.ReadHtmlUtils;
import com.pribetia.levelreading.util.StringUtils;
import com.pribetia.levelreading.util.Utils;
import com.pribetia.levelreading.util.ZipBookUtils;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Activity that is the click handler for every button handled in onClick and the page-turn
 * listener for each MyWebView it creates.
 */
public class ReadBookActivity extends Activity implements OnClickListener, onCallBackListener {
	
	/**
	 * Pages parsed from the book's start.xml; initXml reads index i of this list alongside index i
	 * of htmlPathList when it builds page views.
	 */
	private List<Page> pageList;
	/**
	 * Absolute paths of each page's HTML, one per Text entry, in order; textPathList holds the
	 * same paths with the .txt ending, which onBookStartRead reads aloud.
	 */
	private List<String> htmlPathList;
	private List<String> textPathList;
	
	private MyWebView webView;
	/**
	 * One-based page number shown in the flipper: 1 is the title page, and htmlPathList.size()+1
	 * is the end page when one is added.
	 */
	private int currentPage = 1;
	private TextView bookPage;
	
	private RelativeLayout relativeLayout;
	private LinearLayout leftReturnBackLayout;
	
	private LayoutInflater layoutInflater;
	private ViewFlipper flipper;
	
	private View book_index_view;
	private View book_end_view;
	
	private TextView book_name,wordCountInBook,grlLevel,bookKeyWord;
	private Button finishReading, startReadButton, stopReadButton;
	private ProgressBar waitingProcessBar,waittingBar;
	private TextView titleText;
	private Button title_right_button;
	private Book currentBook;
	private ImageButton shareBtn;
	private long startReadTime,completeReadTime;
	private String flag;
	/**
	 * Static, so a background thread sets it once and later instances share it; it is null when
	 * writing the image failed or has not finished.
	 */
	private static String SHARE_IMAGE_PATH;
	  
	private static final String FILE_NAME = "/share_pic.jpg";

	private SharedPreferences mSharedPreferences;
	// 语音合成对象
	private SpeechSynthesizer mTts;
	// 默认发音人
	private String voicer = "henry";
	private String mEngineType = "cloud";
	/**
	 * Result of the last mTts.startSpeaking call.
	 */
	private int code;
	/**
	 * Text of the current page sent to the server for audio; the local synthesizer fallback speaks
	 * this same string.
	 */
	private String content;
	/**
	 * Shared by page reading and word pronunciation; each start replaces it with a new
	 * MediaPlayer.
	 */
	private MediaPlayer player;
	private HomeWatcher mHomeWatcher;
	/**
	 * Current translation popup; a new one is created for each word, and hideTranslation sets this
	 * to null after dismissing it.
	 */
	private PopupWindow popupWindow;
	/**
	 * These views live in translationLayout, which is inflated once and reused as the content of
	 * every new popup.
	 */
	private TextView wordsSelectedTextView;
	private TextView translationTextView;
	private ImageButton speakerBtn;
	private Button addToWordListBtn;
	private Button addToKnowBtn;
	private Button addToUnKnowBtn;
	private LinearLayout translationLayout;
	
	/**
	 * Word that the mark and save buttons send to the server; set both by span taps on the title
	 * page and by page JavaScript.
	 */
	private String selectedWord;
	/**
	 * Last translation received; onWordSpeak plays its English audio.
	 */
	private Translation wordTrans;
	
	/**
	 * Last touch position on a page WebView, in view pixels, used by showTranslationWin to place
	 * the popup.
	 */
	private float x = 0;
	private float y = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title has to be requested before setContentView, and its layout set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.read_book);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_base);
		startReadTime = System.currentTimeMillis();
		// The synthesizer is created before any reading starts, because onBookStartRead falls back
		// to it when the server gives no audio.
		mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
		// 初始化缓存对象.
		mSharedPreferences = getSharedPreferences("com.iflytek.setting",
				Activity.MODE_PRIVATE);
		// initView runs before getBook because the network and file callbacks started by getBook
		// write into these views.
		initView();
		// A missing "book" extra leaves currentBook null, which makes getBook ask the server for a
		// book instead.
		currentBook = (Book) getIntent().getSerializableExtra("book");
		flag = getIntent().getStringExtra("flag");
		getBook(currentBook);
		// Building the share image does file I/O, so it runs off the main thread. SHARE_IMAGE_PATH may
		// still be unset when a share starts.
		new Thread(){
			public void run() {
				initImagePath();
			};
		}.start();
		// Pressing Home stops playback, the speech engine and resets the buttons.
		mHomeWatcher = new HomeWatcher(this); 
		mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
		    @Override
		    public void onHomePressed() {
		        //这里为监听到home键的后的处理代码
		    	if(player!=null){
		    		player.stop();
		    	}
		    	startReadButton.setVisibility(View.VISIBLE);
		    	stopReadButton.setVisibility(View.GONE);
		    	mTts.stopSpeaking();
		    }

		    @Override
		    public void onHomeLongPressed() {
		    }
		});
		mHomeWatcher.startWatch();
	}
	
	/**
	 * Reads a page's HTML, appends a script whose showTranslation and hideTranslation forward to
	 * the "demo" object that getWebView registers, and restyles the element with id jpedal so the
	 * page is centred at a fixed size. Centring uses absolute placement at 50% with negative
	 * margins of half the size: a 660 by 880 page gets margin -440px 0 0 -330px. Without page info
	 * the same 660 by 880 box is used, with a shadow added. The page HTML is expected to hold an
	 * element with that id.
	 */
	private String resolveHtml(String htmlPath, Page bookPageInfo) {
		String textHtml = ReadHtmlUtils.readHtml(new File(htmlPath));
		
		String js = "<script>"
						+"function showTranslation(text){"
						+"window.demo.getText(text);"
						+"}"
				+ " function hideTranslation(){"
				+ "window.demo.hideTranslation();"
				+ "}"
				+" function slide(){"
						+"$('.pg').trigger('click');"
						+"}"
						+"</script>";
				
		Document doc = Jsoup.parse(textHtml+js);
		Element ele = doc.getElementById("jpedal");
		
		String style;
		if(bookPageInfo!=null){
			style = "position:absolute; width: " + bookPageInfo.getPagewidth() + "px; height: " + bookPageInfo.getPageheight() + "px; overflow: hidden; margin:-" + bookPageInfo.getPageheight()/2 + "px 0px 0px -" + bookPageInfo.getPagewidth()/2 + "px;top:50%;left:50%;";
		}else{
			style = "position:absolute; width: 660px; height: 880px; overflow: hidden; margin:-440px 0px 0px -330px;top:50%;left:50%; box-shadow: 0 2px 6px rgba(100, 100, 100, 0.5);";
		}
		
		ele.attr("style",style);
		return doc.toString();
	}
	
	/**
	 * Looks up the title bar and layout views, inflates the title page, the end page and the
	 * translation popup layout once, and sets this activity as the click listener of each button
	 * that onClick routes. The inflated title and end views are attached later by initXml.
	 */
	public void initView() {
		titleText = (TextView) findViewById(R.id.title_base);
		titleText.setText("加载中...");
		title_right_button = (Button) findViewById(R.id.title_right_button);
		title_right_button.setVisibility(View.GONE);
		leftReturnBackLayout = (LinearLayout) findViewById(R.id.left_return_back_layout);
		leftReturnBackLayout.setOnClickListener(this);
		relativeLayout = (RelativeLayout) findViewById(R.id.activity_book_is_loading);
		bookPage = (TextView) findViewById(R.id.book_page);
		flipper = (ViewFlipper) findViewById(R.id.viewflipper);
		layoutInflater = LayoutInflater.from(this);
		// Inflated with no parent so it can be added into a MyWebView later.
		book_index_view = layoutInflater.inflate(R.layout.book_index_page, null);
		
		book_name = (TextView) book_index_view.findViewById(R.id.book_name);
		wordCountInBook = (TextView) book_index_view.findViewById(R.id.wordCount_book);
		grlLevel = (TextView) book_index_view.findViewById(R.id.grlLevel);
		bookKeyWord = (TextView) book_index_view.findViewById(R.id.bookKeyWord);
		book_end_view = layoutInflater.inflate(R.layout.book_end_page, null);
		finishReading = (Button) book_end_view.findViewById(R.id.finish_reading);
		finishReading.setOnClickListener(this);
		
		startReadButton = (Button) findViewById(R.id.start_read);
		startReadButton.setOnClickListener(this);
		
		stopReadButton = (Button) findViewById(R.id.stop_read);
		stopReadButton.setOnClickListener(this);
		
		waitingProcessBar = (ProgressBar)findViewById(R.id.read_book_progressBar);
		
		translationLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.translation_layout, null);
		wordsSelectedTextView = (TextView) translationLayout.findViewById(R.id.words_selected);
		translationTextView = (TextView) translationLayout.findViewById(R.id.words_trans);
		speakerBtn = (ImageButton) translationLayout.findViewById(R.id.word_speaker);
		speakerBtn.setOnClickListener(this);
		addToWordListBtn = (Button) translationLayout.findViewById(R.id.add_to_wordlist);
		addToWordListBtn.setOnClickListener(this);
		addToKnowBtn = (Button) translationLayout.findViewById(R.id.add_to_known);
		addToKnowBtn.setOnClickListener(this);
		addToUnKnowBtn = (Button) translationLayout.findViewById(R.id.add_to_unknown);
		addToUnKnowBtn.setOnClickListener(this);
		waittingBar = (ProgressBar) translationLayout.findViewById(R.id.waitting_progress_bar);
		
		shareBtn = (ImageButton) findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(this);
	}
	
	/**
	 * With no book, asks the server for one using the user id and takes the book and the
	 * bookContent value from the response's data object; a false success or a network failure
	 * shows a message and closes the activity. With a book, uses the zip under BOOK_PATH when it
	 * exists and unpacks, and otherwise downloads it from the book's own bookContent. Every
	 * successful path ends in initXml, which has to run before any page can be read aloud.
	 */
	private void getBook(Book book){
		if(book==null){
			long userId = Utils.getUser(this).getUserId();
		
			HttpUtils.getBookByUserGrade(userId, new JsonHttpResponseHandler(){
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		   			super.onSuccess(statusCode, headers, response);
		   			try{
		   				if(response.getBoolean("success")){
		   					JSONObject data = response.getJSONObject("data");
			   				JSONObject bookJson = data.getJSONObject("book");
			   				currentBook = CommonUtils.jsonToBook(bookJson);
			   				String bookContent = data.getString("bookContent");
			   				File bookFile = new File(FileUtils.BOOK_PATH + File.separator + currentBook.getBookName() + ".zip");
			   				// A zip already on disk is unpacked again instead of downloaded; one that
			   				// fails to unpack is downloaded again.
			   				if(bookFile.exists() && ZipBookUtils.unZipBook(FileUtils.BOOK_PATH, currentBook.getBookName())){
					   			initXml(currentBook, FileUtils.BOOK_PATH);
			   				}else{
			   					downLoadBook(bookContent,currentBook);
			   				}
			   				
		   				}else{
		   					Utils.showMessage(ReadBookActivity.this, response.getString("errorMessage"));
		   					ReadBookActivity.this.finish();
		   				}
		   			}catch(JSONException e){
		   				Utils.showMessage(ReadBookActivity.this, "数据解析异常");
		   			}
		   			
		   		}
		   		
		   		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		   			super.onFailure(statusCode, headers, throwable, errorResponse);
		   			Utils.showMessage(ReadBookActivity.this, "无法连接至服务器，请检查您的网络设置");
		   			ReadBookActivity.this.finish();
		   		}
		   	});
		}else{
			File bookFile = new File(FileUtils.BOOK_PATH + File.separator + book.getBookName() + ".zip");
			if(bookFile.exists() && ZipBookUtils.unZipBook(FileUtils.BOOK_PATH, book.getBookName())){
	   			initXml(book, FileUtils.BOOK_PATH);
			}else{
				downLoadBook(book.getBookContent(),book);
			}
		}
	}
	
	/**
	 * Downloads the zip named by bookContent; success is handled in the callback, while a failure
	 * only shows a message and leaves the loading view in place.
	 */
	private void downLoadBook(String bookContent, final Book book){
		HttpUtils.downLoadBook(bookContent, new FileAsyncHttpResponseHandler(this){
			
   			@Override
   			public void onSuccess(int statusCode, Header[] headers, File responseFile) {
   				try{
   					FileInputStream inputFile = new FileInputStream(responseFile);
   					String bookPath = FileUtils.BOOK_PATH;
   					// The downloaded file is copied into BOOK_PATH under the book name before
   					// unpacking. A failed copy or unpacking says so and builds no pages.
   					File resultFile = FileUtils.write2SDFromInput(bookPath, book.getBookName()+".zip", inputFile);
   					if(resultFile != null && ZipBookUtils.unZipBook(bookPath, book.getBookName())){
						initXml(book, bookPath);
   					}else{
   						Utils.showMessage(ReadBookActivity.this, "下载失败");
   					}
				}catch(Exception e){
					e.printStackTrace();
					Utils.showMessage(ReadBookActivity.this, "下载失败");
				}
   			}
   			
   			@Override
   			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File responseFile) {
   				Utils.showMessage(ReadBookActivity.this, "下载失败");
   			}
		});
	}
	
	/**
	 * 根据path加载Xml
	 * @param bookPath
	 */
	private void initXml(Book book, String bookPath){
		Log.i("*************", book.getBookName());
		String bookDetailPath = bookPath + "/" + book.getBookName() + "/start.xml";
		pageList = ParamXmlUtils.domParseXML(bookDetailPath);
		// An empty page list stops here, leaving the loading view up and the flipper without
		// pages.
		if(pageList.isEmpty()){
			Utils.showMessage(this, "数据解析异常");
			return;
		}
		htmlPathList = new ArrayList<String>();
		textPathList = new ArrayList<String>();
		// Each Text of each Page gives one path, so a page with two texts adds two entries; the
		// .txt path is the same name with .html replaced, e.g. p03.html becomes p03.txt.
		for(Page item:pageList){
			List<Text> textList = item.getTextList();
			for(Text text:textList){
				String path = bookPath + "/" + book.getBookName() + "/" +text.getTxtpath();
				htmlPathList.add(path);
				textPathList.add(path.replaceAll(".html", ".txt"));
			}
			
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		
		LayoutParams rt = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rt.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Child 0 of the flipper is the title page: the first HTML path gets no web content, only
		// the inflated title view. Each later child loads htmlPathList.get(i) with page info
		// pageList.get(i) and a two-digit page name of i+1, e.g. i=1 gives "02".
		for (int i = 0; i < htmlPathList.size(); i++) {
			if(i==0){
				// getWebView reassigns the webView field for each later page, so it ends up
				// holding the last page's view.
				webView = new MyWebView(this, flipper, bookPage);
				webView.setLayoutParams(rt);
				webView.setCallBackListener(this);
				initBookIndexView(book);
				webView.addView(book_index_view,lp);
				flipper.addView(webView);
			}else{
				flipper.addView(getWebView(String.format("%02d", i+1), htmlPathList.get(i), pageList.get(i)),lp);
			}
		}
		// An empty flag adds an end page holding the finish button, so the counter reads 1 of
		// size+1; with a flag it reads 1 of size, e.g. 10 paths give "1/11" or "1/10".
		if(StringUtils.isEmpty(flag)){
			MyWebView endWebView = new MyWebView(this, flipper, bookPage);
			endWebView.setLayoutParams(rt);
			endWebView.addView(book_end_view,lp);
			endWebView.setCallBackListener(this);
			flipper.addView(endWebView);
			bookPage.setText("1/" + (htmlPathList.size()+1));
		}else{
			bookPage.setText("1/" + htmlPathList.size());
		}
		relativeLayout.setVisibility(View.GONE);
		titleText.setText(book.getBookName());
		flipper.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fills the title page and makes each space-separated word of the name and of the key words
	 * tappable; key words arrive comma separated and the commas become spaces, so "cat,dog"
	 * becomes two words. The SPANNABLE buffer type is needed because getEachWord casts the text to
	 * Spannable, and LinkMovementMethod lets the spans receive taps.
	 */
	private void initBookIndexView(Book book){
		book_name.setText(book.getBookName(),TextView.BufferType.SPANNABLE); 
		getEachWord(book_name);
		book_name.setMovementMethod(LinkMovementMethod.getInstance()); 
		wordCountInBook.setText(book.getWordCount()+"");
		grlLevel.setText(book.getGrlLevel());
		bookKeyWord.setText(book.getBookKeyWord().replaceAll(",", " "),TextView.BufferType.SPANNABLE); 
		getEachWord(bookKeyWord);
		bookKeyWord.setMovementMethod(LinkMovementMethod.getInstance()); 
	}
	
	/**
	 * Puts one ClickableSpan on each run between spaces. For "Big Red Dog" the spaces are at 3 and
	 * 7, so spans cover 0 to 3, 4 to 7 and 8 to 11; start steps past each space by end+1. Every
	 * span opens the popup under the given TextView.
	 */
	public void getEachWord(final TextView textView){

		Spannable spans = (Spannable) textView.getText();
		String destination = textView.getText().toString().trim();
		Integer[] indices = getIndices(destination, ' ');
		int start = 0;
		int end = 0;
		for (int i = 0; i <= indices.length; i++) {
			final ClickableSpan clickSpan = getClickableSpan(textView);

			if (i < indices.length) {
				end = indices[i];
			} else {
				end = spans.length();
			}
			spans.setSpan(clickSpan, start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = end + 1;
		}
		textView.setHighlightColor(Color.YELLOW);
	}

	/**
	 * Creates the span for one word. On a tap, LinkMovementMethod has already selected the tapped
	 * span, so the selection bounds give that word, which becomes selectedWord and is translated
	 * with the popup anchored under the view. Underlining is turned off so the words look like
	 * plain text.
	 */
	private ClickableSpan getClickableSpan(final View view) {
		return new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				TextView tv = (TextView) widget;
				String s = tv.getText()
						.subSequence(tv.getSelectionStart(),
								tv.getSelectionEnd()).toString();
				   
				Log.d("tapped on:", s);
				selectedWord = s;
				showTranslationWinForIndex(s,view);
				
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
	}

	/**
	 * Returns every position of c in s in increasing order, e.g. "a b c" with ' ' gives [1, 3]; a
	 * string without c gives an empty array.
	 */
	public static Integer[] getIndices(String s, char c) {
		int pos = s.indexOf(c, 0);
		List<Integer> indices = new ArrayList<Integer>();
		while (pos != -1) {
			indices.add(pos);
			pos = s.indexOf(c, pos + 1);
		}
		return indices.toArray(new Integer[0]);
	}
	
	/**
	 * Popup for title page words: starts the translation request, resets the layout to its waiting
	 * state with the spinner shown and the translation and all three word buttons hidden, then
	 * shows a new 260 by 235 dp popup below the anchor view, dismissing any open popup first.
	 * Touches outside it are allowed to dismiss it.
	 */
	private void showTranslationWinForIndex(String text,View view) {
		getTranslation(text);
		wordsSelectedTextView.setText(text);
		waittingBar.setVisibility(View.VISIBLE);
		translationTextView.setVisibility(View.GONE);
		addToWordListBtn.setVisibility(View.GONE);
		addToKnowBtn.setVisibility(View.GONE);
		addToUnKnowBtn.setVisibility(View.GONE);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupWindow = new PopupWindow(Utils.dip2px(this, 260), Utils.dip2px(this, 235));
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
		popupWindow.setContentView(translationLayout);
		int[] location = new int[2]; 
	    view.getLocationOnScreen(location);
	    popupWindow.showAsDropDown(view);
	    popupWindow.update();
	}

	
	/**
	 * Builds one content page: resolves its HTML, registers AndroidJavaScriptInterface as "demo"
	 * for the injected script, and loads the HTML with a base URL of the unpacked book folder plus
	 * the two-digit page name, so relative paths resolve inside the book. Link navigation is
	 * intercepted: the client calls loadDataWithBaseURL with the same base and returns true. The
	 * initial scale is the fit scale from getScale as a percent, minus 5, so a scale of 1.5 gives
	 * 145.
	 */
	private View getWebView(String page, String htmlPath, Page bookPageInfo){
		webView = new MyWebView(this, flipper, bookPage);
		String htmlString = resolveHtml(htmlPath, bookPageInfo);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.addJavascriptInterface(new AndroidJavaScriptInterface(),
                "demo");
		webView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		         view.loadDataWithBaseURL("file://"+FileUtils.BOOK_PATH + "/" + currentBook.getBookName() + "/" + page, url, "text/html", "utf-8", null);          
		         return true;  
		     }  
		});
		
		final double initialScale = getScale(bookPageInfo.getPagewidth(),
				bookPageInfo.getPageheight());
		// String.valueOf(1.5 * 100) is "150.0"; splitting on the dot keeps "150", the truncated
		// percent, before the 5 is taken off.
		webView.setInitialScale(Integer.parseInt(String.valueOf(initialScale * 100).split("\\.")[0])-5);

		webView.loadDataWithBaseURL(
				"file://" + FileUtils.BOOK_PATH + "/" + currentBook.getBookName() + "/" + page,
				htmlString, "text/html", "utf-8", null);
        // Only records the touch point for showTranslationWin; returning false leaves the event to
        // the WebView.
        webView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				 x = event.getX();
				 y = event.getY();
				 return false;
				    
				
			}
		});
		webView.setCallBackListener(this);
		return webView;
	}
	
	/**
	 * Popup for words chosen inside a page: same waiting state as the title page popup, but placed
	 * at the last touch point on webView. If the touch lies lower than the popup height, the popup
	 * goes above at y minus height plus 70; otherwise at y plus 130. With a 600 px popup, a touch
	 * at y 900 shows it at 370 and one at y 400 shows it at 530. Outside touches do not close it;
	 * hideTranslation from the page does.
	 */
	private void showTranslationWin(String text) {
		MobclickAgent.onEvent(this, "select_word");
		getTranslation(text);
		wordsSelectedTextView.setText(text);
		waittingBar.setVisibility(View.VISIBLE);
		translationTextView.setVisibility(View.GONE);
		addToWordListBtn.setVisibility(View.GONE);
		addToKnowBtn.setVisibility(View.GONE);
		addToUnKnowBtn.setVisibility(View.GONE);
		popupWindow = new PopupWindow(Utils.dip2px(this, 260), Utils.dip2px(this, 235));
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
		popupWindow.setContentView(translationLayout);
		if((int)y-popupWindow.getHeight()>0){
			popupWindow.showAtLocation(webView, Gravity.NO_GRAVITY, (int)x,(int)y-popupWindow.getHeight()+70);
		}else{
			popupWindow.showAtLocation(webView, Gravity.NO_GRAVITY, (int)x,(int)y+130);
		}
	    popupWindow.update();
	}
	
	/**
	 * Requests a translation for the user; on success stores it in wordTrans, replaces the spinner
	 * with the HTML-formatted translation and shows one word button chosen by stat: 0 shows the
	 * unknown button, 1 the known button and -1 the add-to-list button, while other values show
	 * none. Because the layout is shared, the response fills whichever popup is current.
	 */
	private void getTranslation(String text){
		long userId = Utils.getUser(this).getUserId();
		HttpUtils.translate(userId, text, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	   			super.onSuccess(statusCode, headers, response);
	   			try{
	   				if(response.getBoolean("success")){
	   					JSONObject data = response.getJSONObject("data");
	   					Translation tran = CommonUtils.jsonToTranslation(data);
	   					wordTrans = tran;
	   					waittingBar.setVisibility(View.GONE);
	   					translationTextView.setText(Html.fromHtml(tran.getTranslate()));
	   					translationTextView.setVisibility(View.VISIBLE);
	   					if(tran.getStat()==0){
	   						addToUnKnowBtn.setVisibility(View.VISIBLE);
	   					}else if(tran.getStat()==1){
	   						addToKnowBtn.setVisibility(View.VISIBLE);
	   					}else if(tran.getStat()==-1){
	   						addToWordListBtn.setVisibility(View.VISIBLE);
	   					}
	   				}else{
	   					Utils.showMessage(ReadBookActivity.this, response.getString("errorMessage"));
	   				}
	   			}catch(JSONException e){
	   				Utils.showMessage(ReadBookActivity.this, "数据解析异常");
	   			}
	   		}
	   		@Override
	   		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	   			super.onFailure(statusCode, headers, throwable, errorResponse);
	   			Utils.showMessage(ReadBookActivity.this, "无法连接至服务器，请检查您的网络设置");
	   		}
		});
	}

	/**
	 * Routes each registered button; the back layout stops the player if one was ever created,
	 * otherwise the speech engine, and then finishes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_reading:
			onFinishReading();
			break;
		case R.id.start_read:
			onBookStartRead();
			break;
		case R.id.stop_read:
			startReadButton.setVisibility(View.VISIBLE);
			stopReadButton.setVisibility(View.GONE);
			stopReadBook();
			break;
		case R.id.shareBtn:
			onShare();
			break;
		case R.id.left_return_back_layout:
			if(player!=null){
	    		player.stop();
	    	}else{
	    		mTts.stopSpeaking();
	    	}
			finish();
			break;
		case R.id.word_speaker:
			onWordSpeak();
			break;
		case R.id.add_to_wordlist:
			saveToWordList();
			break;
		case R.id.add_to_known:
			markWordIsMeet();
			break;
		case R.id.add_to_unknown:
			markWordIsNotMeet();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Plays the English audio URL of the last translation, keeping the speaker button disabled
	 * until playback completes. It reads wordTrans, so a translation has to have arrived first.
	 * The shared player field now holds this sound, so stopReadBook also stops it.
	 */
	public void onWordSpeak(){
		speakerBtn.setEnabled(false);
		Uri playUri = Uri.parse(wordTrans.getEnVoice());  
		player = MediaPlayer.create(this, playUri); 
		player.setOnCompletionListener(new OnCompletionListener() {
	        public void onCompletion(MediaPlayer mp) {
	        	speakerBtn.setEnabled(true);
	        }
		});
		player.start();
	}
	
	/**
	 * Builds the share text from the readedCount, wordCount and gradeRaking extras given by the
	 * caller and opens the share dialog with the logo from initImagePath; if that thread has not
	 * finished or has failed, the image path is null. The button is disabled only while the dialog
	 * is being prepared.
	 */
	private void onShare(){
		shareBtn.setEnabled(false);
		MobclickAgent.onEvent(this, "shareBtn");
		String readedCount = getIntent().getStringExtra("readedCount");
		String wordCount = getIntent().getStringExtra("wordCount");
		String gradeRaking = getIntent().getStringExtra("gradeRaking");
		String content = "我正在使用来读书,已经读了" +  readedCount + "本书，" + "掌握了"
				+ wordCount + "个单词,超过了" + gradeRaking + "%的用户,快来和我一起读书吧!http://www.bookshare.example";
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// 分享时Notification的图标和文字
		 oks.setNotification(R.drawable.logo72, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.bookshare.example");
		// text是分享文本
		oks.setText(content);
		// imagePath是图片的本地路径
		oks.setImagePath(SHARE_IMAGE_PATH);
		// url是分享的链接
		oks.setUrl("http://www.bookshare.example");
		// comment是我对这条分享的评论
		oks.setComment(content);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.bookshare.example");
		shareBtn.setEnabled(true);
		// 启动分享GUI
		oks.show(this);
		
	}
	
	/**
	 * Writes the logo as a JPEG once, preferring external storage. SHARE_IMAGE_PATH is null if any step
	 * throws.
	 */
	private void initImagePath() {
		try {     
			if (Environment.MEDIA_MOUNTED
			              .equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {     
			     SHARE_IMAGE_PATH = FileUtils.IMAGE_PATH + FILE_NAME;     
			}     
			else {
			     SHARE_IMAGE_PATH = getApplication().getFilesDir().getAbsolutePath()
			              + FILE_NAME;     
			}     
			File file = new File(SHARE_IMAGE_PATH);
			// An existing file is left as is, so the logo is encoded only the first time on a
			// device.
			if(!file.exists()){
				file.createNewFile();
		          Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.logo72);    
			        FileOutputStream fos = new FileOutputStream(file);
			        pic.compress(CompressFormat.JPEG, 100, fos);
			        fos.flush();
			        fos.close();
					
			}
	  }catch(Throwable t){
	      t.printStackTrace();
	      SHARE_IMAGE_PATH = null;   
	  }  
	}
	
	/**
	 * Sends selectedWord to the server; on success swaps the unknown button for the known one, so
	 * the popup then offers the opposite mark.
	 */
	private void markWordIsNotMeet(){
		MobclickAgent.onEvent(this, "markWordIsNotMeet");
		long userId = Utils.getUser(this).getUserId();
		HttpUtils.markWordIsNotMeet(userId, selectedWord, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	   			super.onSuccess(statusCode, headers, response);
	   			try{
	   				if(response.getBoolean("success")){
	   					addToKnowBtn.setVisibility(View.VISIBLE);
	   					addToUnKnowBtn.setVisibility(View.GONE);
	   				}else{
	   					Utils.showMessage(ReadBookActivity.this, response.getString("errorMessage"));
	   				}
	   			}catch(JSONException e){
	   				Utils.showMessage(ReadBookActivity.this, "数据解析异常");
	   			}
	   		}
	   		@Override
	   		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	   			super.onFailure(statusCode, headers, throwable, errorResponse);
	   			Utils.showMessage(ReadBookActivity.this, "无法连接至服务器，请检查您的网络设置");
	   		}
		});
	}
	
	/**
	 * Reverse of markWordIsNotMeet: on success hides the known button and shows the unknown one.
	 */
	private void markWordIsMeet(){
		MobclickAgent.onEvent(this, "markWordIsMeet");
		long userId = Utils.getUser(this).getUserId();
		HttpUtils.markWordIsMeet(userId, selectedWord, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	   			super.onSuccess(statusCode, headers, response);
	   			try{
	   				if(response.getBoolean("success")){
	   					addToKnowBtn.setVisibility(View.GONE);
	   					addToUnKnowBtn.setVisibility(View.VISIBLE);
	   				}else{
	   					Utils.showMessage(ReadBookActivity.this, response.getString("errorMessage"));
	   				}
	   			}catch(JSONException e){
	   				Utils.showMessage(ReadBookActivity.this, "数据解析异常");
	   			}
	   		}
	   		@Override
	   		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	   			super.onFailure(statusCode, headers, throwable, errorResponse);
	   			Utils.showMessage(ReadBookActivity.this, "无法连接至服务器，请检查您的网络设置");
	   		}
			
		});
	}

	/**
	 * On any HTTP success the add button is replaced by the known button without reading the
	 * response body; a failure shows a message and leaves the buttons as they were.
	 */
	private void saveToWordList() {
		MobclickAgent.onEvent(this, "addToWordListBtn");
		long userId = Utils.getUser(this).getUserId();
		HttpUtils.saveToWordList(userId, selectedWord, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	   			super.onSuccess(statusCode, headers, response);
	   				addToKnowBtn.setVisibility(View.VISIBLE);
	   				addToWordListBtn.setVisibility(View.GONE);
	   		}
	   		@Override
	   		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	   			super.onFailure(statusCode, headers, throwable, errorResponse);
	   			Utils.showMessage(ReadBookActivity.this, "请求服务器失败");
	   		}
		});
	}
	
	/**
	 * Chooses the text for currentPage: the title on page 1, nothing on the end page, otherwise
	 * the .txt file at index currentPage-1 with every period turned into an exclamation mark, so
	 * page 3 reads textPathList.get(2), the file behind flipper child 2. The server is asked for
	 * audio: success plays the returned URL and swaps start for stop until completion, a false
	 * success speaks the same text with the local synthesizer, and errors re-enable start. Empty
	 * text only shows a message.
	 */
	private void onBookStartRead() {
		MobclickAgent.onEvent(this, "startReadVoiceBtn");
		startReadButton.setEnabled(false);
		waitingProcessBar.setVisibility(View.VISIBLE);
		// Parameters are set before the request so the local fallback in the callback speaks with
		// them.
		setParam(); 
		if (currentPage==1) {
			content = titleText.getText().toString();
		} else if(currentPage==htmlPathList.size()+1){
			content = "";
		}else{
			content = Utils.readTextToString(textPathList.get(currentPage-1)).replaceAll("\\.", "!");
		}
		
		if(!StringUtils.isEmpty(content)){
			long userId = Utils.getUser(this).getUserId();
			HttpUtils.getBookTts(userId,currentBook.getBookId(), content, new JsonHttpResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		   			super.onSuccess(statusCode, headers, response);
		   			try{
		   				if(response.getBoolean("success")){
		   					startReadButton.setEnabled(true);
		   					startReadButton.setVisibility(View.GONE);
		   					stopReadButton.setVisibility(View.VISIBLE);
		   					waitingProcessBar.setVisibility(View.GONE);
		   					String voiceUrl = response.getString("data");
		   					Uri playUri = Uri.parse(voiceUrl);  
		   					player = MediaPlayer.create(ReadBookActivity.this, playUri); 
		   					player.setOnCompletionListener(new OnCompletionListener() {
		   				        public void onCompletion(MediaPlayer mp) {
		   				        	startReadButton.setEnabled(true);
		   				        	startReadButton.setVisibility(View.VISIBLE);
		   							stopReadButton.setVisibility(View.GONE);
		   				        }
		   					});
		   					player.start();
		   				}else{
		   					code = mTts.startSpeaking(content, mTtsListener);
		   				}
		   			}catch(JSONException e){
		   				Utils.showMessage(ReadBookActivity.this, "数据解析异常");
		   				startReadButton.setEnabled(true);
		   				waitingProcessBar.setVisibility(View.GONE);
		   			}
		   		}
		   		@Override
		   		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		   			super.onFailure(statusCode, headers, throwable, errorResponse);
		   			Utils.showMessage(ReadBookActivity.this, "无法连接至服务器，请检查您的网络设置");
		   			startReadButton.setEnabled(true);
		   			waitingProcessBar.setVisibility(View.GONE);
		   		}
			});

		}else{
			Utils.showMessage(this, "没有可播放的文本内容");
			startReadButton.setEnabled(true);
			waitingProcessBar.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Clears earlier parameters, then for the cloud engine sets the voice and reads speed, pitch,
	 * volume and stream type from preferences, using "30", "50", "50" and "3" when they are unset.
	 */
	private void setParam() {
		// 清空参数
		mTts.setParameter("params", null);
		// 根据合成引擎设置相应参数
		if (mEngineType.equals("cloud")) {
			mTts.setParameter("engine_type", "cloud");
			// 设置在线合成发音人
			mTts.setParameter("voice_name", voicer);
			// 设置合成语速
			mTts.setParameter("speed",
					mSharedPreferences.getString(
							"speed_preference", "30"));
			// 设置合成音调
			mTts.setParameter("pitch",
					mSharedPreferences.getString("pitch_preference", "50"));
			// 设置合成音量
			mTts.setParameter("volume",
					mSharedPreferences.getString("volume_preference", "50"));
			// 设置播放器音频流类型
			mTts.setParameter("stream_type",
					mSharedPreferences.getString("stream_preference", "3"));
		} else {
			mTts.setParameter("engine_type", "local");
			// 设置本地合成发音人
			mTts.setParameter("voice_name", "");
		}
	}
	
	/**
	 * Reports the start and finish times in milliseconds; on success opens the statistics screen
	 * with the book and the returned currentExp under request code 100. The finish button stays
	 * disabled until a failure, or result code 2 from that screen, re-enables it, so a second
	 * report cannot start while one is pending.
	 */
	private void onFinishReading(){
		MobclickAgent.onEvent(this, "finish_read");
		finishReading.setEnabled(false);
		completeReadTime = System.currentTimeMillis();
		long userId = Utils.getUser(this).getUserId();
		HttpUtils.getCompletRead(userId, currentBook.getBookId(), startReadTime, completeReadTime, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	   			super.onSuccess(statusCode, headers, response);
	   			try{
	   				if(response.getBoolean("success")){
	   					String currentExp = response.getJSONObject("data").getString("currentExp");
	   					Intent intent = new Intent();
						intent.setClass(ReadBookActivity.this, ReadStatisticsActivity.class);
						intent.putExtra("book", currentBook);
						intent.putExtra("currentExp", currentExp);
						startActivityForResult(intent,100);
	   				}else{
	   					Utils.showMessage(ReadBookActivity.this, response.getString("errorMessage"));
	   					finishReading.setEnabled(true);
	   				}
	   			}catch(JSONException e){
	   				Utils.showMessage(ReadBookActivity.this, "数据解析异常");
	   				finishReading.setEnabled(true);
	   			}
	   		}
	   		@Override
	   		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	   			super.onFailure(statusCode, headers, throwable, errorResponse);
	   			Utils.showMessage(ReadBookActivity.this, "无法连接至服务器，请检查您的网络设置");
	   			finishReading.setEnabled(true);
	   		}
		});
	}
	
	/**
	 * Called by a MyWebView with the new page number after a turn; stores it for onBookStartRead,
	 * stops any reading and returns the buttons and spinner to the idle state.
	 */
	public void onCallBack(int currentPage) {
		this.currentPage = currentPage;
		stopReadBook();
		startReadButton.setEnabled(true);
		startReadButton.setVisibility(View.VISIBLE);
		stopReadButton.setVisibility(View.GONE);
		waitingProcessBar.setVisibility(View.GONE);
	}
	
	/**
	 * Stops the MediaPlayer, once one exists, and the speech engine.
	 */
	public void stopReadBook(){
		// Logged as an analytics event on every call, including page turns and onDestroy.
		MobclickAgent.onEvent(this, "endReadVoiceBtn");
		if(player!=null){
    		player.stop();
    	}
    	mTts.stopSpeaking();
	}
	
	/**
	 * Uses only the result code: 1 passes 1000 on to this activity's caller and closes it, 2 lets
	 * the user finish again, and other codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			setResult(1000);
			finish();
			break;
			
		case 2:
			finishReading.setEnabled(true);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Scale that fits the page on screen: the width ratio first, then the height ratio if the
	 * width fit makes the page too tall, each rounded to two places. For a 990 by 1200 screen and
	 * a 660 by 880 page, 990/660 is 1.5, and 1.5 times 880 is 1320, above 1200, so the result is
	 * 1200/880 rounded, 1.36.
	 */
	public double getScale(int pagewidth,int pageHeight){  
        
        double scale;  
          
        DisplayMetrics metric = new DisplayMetrics();  
        ReadBookActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);  
          
        int width = metric.widthPixels;  
        int height = metric.heightPixels;  
          
        float fitScale = ((float)width)/pagewidth;  

        scale = getDouble(fitScale);  
        
        if((scale*pageHeight)>height){
        	fitScale = ((float)height)/pageHeight;
        	scale = getDouble(fitScale); 
        }
          
        return scale;  
          
    }  
      
      
    /**
     * Rounds through a "0.00" format, so 1.636 becomes 1.64. The format uses the US decimal
     * point whatever the default locale, so Double.parseDouble can read the text back.
     */
    public double getDouble(float f){  
          
        DecimalFormat df   = new  DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String s=df.format(f);  
        return Double.parseDouble(s);  
    }  
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("读书界面"); 
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("读书界面"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopReadBook();
		mHomeWatcher.stopWatch();
	}

	/**
	 * 初始化监听。
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {

		}
	};

	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			startReadButton.setEnabled(true);
			startReadButton.setVisibility(View.GONE);
			stopReadButton.setVisibility(View.VISIBLE);
			waitingProcessBar.setVisibility(View.GONE);
		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {

		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {

		}

		@Override
		public void onCompleted(SpeechError error) {
			if (error == null) {
				startReadButton.setVisibility(View.VISIBLE);
				stopReadButton.setVisibility(View.GONE);
			} else if (error != null) {
				Utils.showMessage(ReadBookActivity.this, error.getPlainDescription(true));
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};
	
	/**
     * 内部类，用于返回给Javascript的接口   
     */  
    final class AndroidJavaScriptInterface {
  
        public AndroidJavaScriptInterface() {
        }
                  
        /**
         * Called from page JavaScript on a thread that is not the main one, so the popup work is
         * handed to the main thread. It closes any open popup before showing the new one.
         */
        @JavascriptInterface    
        public void getText(final String text) {  
        	runOnUiThread(new Runnable() {
        		public void run() {
        			selectedWord = text;
        			hideTranslation();
        			showTranslationWin(text);
        		}
        	});
        }  
        
        @JavascriptInterface  
        public void hideTranslation(){
        	runOnUiThread(new Runnable() {
        		public void run() {
        			if (popupWindow != null && popupWindow.isShowing()) {
        				popupWindow.dismiss();
        				popupWindow = null;
        			}
        		}
        	});
        }
    }
    
    /**
     * Logs alert() messages and confirms them at once, so no dialog appears and the page script
     * carries on.
     */
    final class MyWebChromeClient extends WebChromeClient{
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
    		Log.v("client", message);
    		result.confirm();
    		return true;
    	}
	}
}
