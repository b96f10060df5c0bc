package com.pribetia.levelreading.readbook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pribetia.levelreading.MainActivity;
import com.pribetia.levelreading.R;
import com.pribetia.levelreading.TestSupport;
import com.pribetia.levelreading.domain.Book;
import com.pribetia.levelreading.util.FileUtils;
import com.pribetia.levelreading.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ReadBookActivityTest {

	private static final String BASE = "http://www.book-service.example/reading/";
	private MainActivity main;
	private Intent readIntent;
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		new File(FileUtils.BOOK_PATH, "Big Red Dog.zip").delete(); // BOOK_PATH is shared by the tests
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((p, sp) -> players.add(sp));
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	private ReadBookActivity open() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the guest's user info has come: gradeRaking's layout text "0" shows before that
		assertTrue(TestSupport.waitFor(() -> text(main, R.id.userNickName).length() > 0, 5000));
		main.findViewById(R.id.beginread).performClick();
		readIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		ReadBookActivity a = Robolectric.buildActivity(ReadBookActivity.class, readIntent).setup().get();
		// a cold first run also loads the page classes here
		assertTrue(TestSupport.waitFor(() -> a.findViewById(R.id.viewflipper).isShown(), 15000));
		return a;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ViewFlipper flipper(ReadBookActivity a) {
		return (ViewFlipper) a.findViewById(R.id.viewflipper);
	}

	private static void swipe(ReadBookActivity a, int dx, int times) {
		for (int i = 0; i < times; i++) {
			View v = flipper(a).getCurrentView();
			touch(v, MotionEvent.ACTION_DOWN, 160, 200);
			touch(v, MotionEvent.ACTION_UP, 160 + dx, 200);
		}
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}


	private static View popup(ReadBookActivity a) {
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		return views.get(views.size() - 1);
	}

	/** Waits till the popup shows (1) add_to_wordlist, add_to_known, add_to_unknown as wanted. */
	private static boolean buttons(ReadBookActivity a, String want) throws Exception {
		return TestSupport.waitFor(() -> {
			String s = "";
			for (int id : new int[] { R.id.add_to_wordlist, R.id.add_to_known, R.id.add_to_unknown }) {
				s += popup(a).findViewById(id).isShown() ? 1 : 0;
			}
			return s.equals(want);
		}, 3000);
	}

	/** Chooses a word in page 2's text; the page's script calls the bridge on a thread of the WebView's own. */
	private static void lookUp(ReadBookActivity a, String word) throws Exception {
		ReadBookActivity.AndroidJavaScriptInterface bridge = (ReadBookActivity.AndroidJavaScriptInterface) shadowOf((WebView) flipper(a).getChildAt(1)).getJavascriptInterface("demo");
		FutureTask<Void> call = new FutureTask<Void>(() -> bridge.getText(word), null);
		new Thread(call).start();
		call.get();
	}

	/** Writes a book zip into BOOK_PATH, as an earlier download would have left it. */
	private static void zip(String name, String[][] files) throws Exception {
		new File(FileUtils.BOOK_PATH).mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(FileUtils.BOOK_PATH, name + ".zip")));
		for (String[] f : files) {
			zip.putNextEntry(new ZipEntry(f[0]));
			zip.write(f[1].getBytes());
		}
		zip.close();
	}

	@Test
	public void readsTheBookOfTheUsersGradeAndSwipesPages() throws Exception {
		ReadBookActivity a = open();
		assertTrue(new File(FileUtils.BOOK_PATH, "Big Red Dog.zip").isFile());
		assertEquals("[Big Red Dog, 单词数：, 22, GRL级别：, A, 关键词：, dog red run]", TestSupport.texts(flipper(a).getChildAt(0)).toString());
		assertTrue(shadowOf((WebView) flipper(a).getChildAt(1)).getLastLoadDataWithBaseURL().data.contains("big</span>"));
		assertEquals("file://" + FileUtils.BOOK_PATH + "/Big Red Dog/02", shadowOf((WebView) flipper(a).getChildAt(1)).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("1/5", text(a, R.id.book_page));
		swipe(a, -150, 1);
		assertEquals("2/5", text(a, R.id.book_page));
		swipe(a, 150, 1);
		assertEquals("1/5", text(a, R.id.book_page));
	}

	/** Taps "Dog" in the index page's book name. */
	private static void tapDogInBookName(ReadBookActivity a) {
		TextView name = (TextView) a.findViewById(R.id.book_name);
		Layout l = name.getLayout();
		float x = name.getTotalPaddingLeft() + l.getPrimaryHorizontal(9), y = name.getTotalPaddingTop() + l.getLineBaseline(0) - 1;
		touch(name, MotionEvent.ACTION_DOWN, x, y);
		touch(name, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void looksUpWordsAndChangesThemOnTheServer() throws Exception {
		ReadBookActivity a = open();
		tapDogInBookName(a);
		assertTrue(buttons(a, "100"));
		assertEquals("[Dog, dog [dɒɡ]\nn. 狗, 加入生词本]", TestSupport.texts(popup(a)).toString());
		popup(a).findViewById(R.id.word_speaker).performClick();
		assertEquals(DataSource.toDataSource(BASE + "file/voice.wav"), players.get(0).getDataSource());
		popup(a).findViewById(R.id.add_to_wordlist).performClick();
		assertTrue(buttons(a, "010"));
		lookUp(a, "dog");
		assertTrue(buttons(a, "010"));
		popup(a).findViewById(R.id.add_to_known).performClick();
		assertTrue(buttons(a, "001"));
		lookUp(a, "dog");
		assertTrue(buttons(a, "001"));
		popup(a).findViewById(R.id.add_to_unknown).performClick();
		assertTrue(buttons(a, "010"));
	}

	@Test
	public void indexWordAfterAPageWordShowsItsOwnTranslation() throws Exception {
		ReadBookActivity a = open();
		swipe(a, -150, 1);
		lookUp(a, "big");
		assertTrue(buttons(a, "100"));
		swipe(a, 150, 1);
		tapDogInBookName(a);
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(popup(a)).contains("dog [dɒɡ]\nn. 狗"), 3000));
		assertEquals("Dog", ((TextView) popup(a).findViewById(R.id.words_selected)).getText().toString());
	}

	@Test
	public void readsAloudStopsAndStopsOnHome() throws Exception {
		ReadBookActivity a = open();
		View start = a.findViewById(R.id.start_read), stop = a.findViewById(R.id.stop_read);
		start.performClick();
		assertTrue(TestSupport.waitFor(stop::isShown, 3000));
		assertEquals(DataSource.toDataSource(BASE + "file/books/big_red_dog/p01.wav"), players.get(0).getDataSource());
		assertTrue(players.get(0).isReallyPlaying());
		stop.performClick();
		assertFalse(players.get(0).isReallyPlaying());
		assertTrue(start.isShown() && start.isEnabled());
		swipe(a, -150, 1);
		start.performClick();
		assertTrue(TestSupport.waitFor(stop::isShown, 3000));
		assertEquals(1, players.size());
		a.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		assertTrue(TestSupport.waitFor(() -> start.isShown() && !stop.isShown(), 500));
		swipe(a, -150, 3);
		start.performClick();
		assertEquals("没有可播放的文本内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesProgressAndLogo() throws Exception {
		ReadBookActivity a = open();
		a.findViewById(R.id.shareBtn).performClick();
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("我正在使用来读书,已经读了0本书，掌握了0个单词,超过了0%的用户,快来和我一起读书吧!http://www.bookshare.example",
				share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(new File(share.getStringExtra("imagePath")).length() > 0);
	}

	private static IntentForResult finish(ReadBookActivity a) throws Exception {
		a.findViewById(R.id.finish_reading).performClick();
		assertTrue(TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null, 3000));
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static ReadStatisticsActivity stats(IntentForResult st) {
		return Robolectric.buildActivity(ReadStatisticsActivity.class, st.intent).setup().get();
	}

	@Test
	public void finishReadingShowsStatisticsAndSavesKeyWords() throws Exception {
		ReadBookActivity a = open();
		swipe(a, -150, 4);
		IntentForResult st = finish(a);
		ReadStatisticsActivity s = stats(st);
		assertEquals("[阅读完成, 获得经验：, 10, 本书单词：, dog, red, run, 加入生词本, 是, 确定]", TestSupport.texts(s.getWindow().getDecorView()).toString());
		s.findViewById(R.id.is_add_to_wordList).performClick();
		touch(s.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 2, 2);
		assertEquals(2, shadowOf(s).getResultCode());
		shadowOf(a).receiveResult(st.intent, 2, null);
		IntentForResult st2 = finish(a);
		ReadStatisticsActivity s2 = stats(st2);
		assertEquals("否", text(s2, R.id.is_add_to_wordList));
		s2.findViewById(R.id.is_add_to_wordList).performClick();
		s2.findViewById(R.id.read_statistics_confirmBtn).performClick();
		assertTrue(TestSupport.waitFor(s2::isFinishing, 3000));
		shadowOf(a).receiveResult(st2.intent, shadowOf(s2).getResultCode(), shadowOf(s2).getResultIntent());
		assertTrue(a.isFinishing());
		shadowOf(main).receiveResult(readIntent, shadowOf(a).getResultCode(), null);
		assertTrue(TestSupport.waitFor(() -> text(main, R.id.readedCount).equals("2") && text(main, R.id.wordCount).equals("44"), 3000));
		String words = new String(new URL(BASE + "apiv1/words/wordsPageData?userId="
				+ Utils.getUser(main).getUserId()).openStream().readAllBytes());
		assertTrue(words.contains("\"newWords\":[\"dog\",\"red\",\"run\"]"));
	}

	@Test
	public void reusesZipOnDiskWithZeroPageSizeAndNoEndPage() throws Exception {
		zip("Mini", new String[][] { { "start.xml", "<book><page pagewidth=\"660\" pageheight=\"880\"><text txtpath=\"p01.html\"/></page>"
				+ "<page pagewidth=\"0\" pageheight=\"0\"><text txtpath=\"p02.html\"/></page></book>" },
				{ "p01.html", "\n<div id=\"jpedal\">Mini</div>" }, { "p02.html", "\n<div id=\"jpedal\">Two</div>" } });
		Book book = new Book();
		book.setBookName("Mini");
		book.setBookKeyWord("two");
		// on a device whose locale writes decimals with a comma
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			ReadBookActivity a = Robolectric.buildActivity(ReadBookActivity.class, new Intent().putExtra("book", book).putExtra("flag", "foorPrint")).setup().get();
			assertEquals("1/2", text(a, R.id.book_page));
			assertTrue(shadowOf((WebView) flipper(a).getChildAt(1)).getLastLoadDataWithBaseURL().data.contains("width: 660px; height: 880px"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void zipOnDiskThatWontUnpackIsDownloadedAgain() throws Exception {
		File folder = new File(FileUtils.BOOK_PATH, "Big Red Dog");
		if (folder.isDirectory()) {
			for (File f : folder.listFiles()) {
				f.delete();
			}
		}
		folder.delete();
		new File(FileUtils.BOOK_PATH).mkdirs();
		try (FileOutputStream half = new FileOutputStream(new File(FileUtils.BOOK_PATH, "Big Red Dog.zip"))) {
			half.write("PK not all there".getBytes());
		}
		ReadBookActivity a = open();
		assertEquals("1/5", text(a, R.id.book_page));
	}

	@Test
	public void copyThatBreaksOffGivesNoFile() {
		InputStream breaksOff = new InputStream() {
			private int n;

			@Override
			public int read() throws IOException {
				if (n++ < 10) {
					return 'x';
				}
				throw new IOException("connection reset");
			}
		};
		assertNull(FileUtils.write2SDFromInput(FileUtils.BOOK_PATH, "Cut.zip", breaksOff));
	}

	@Test
	public void refusedBookRequestClosesAndFailedOrBrokenBooksSaySo() throws Exception {
		ReadBookActivity a = Robolectric.buildActivity(ReadBookActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(a::isFinishing, 3000));
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		Book book = new Book();
		book.setBookName("Nowhere");
		book.setBookContent(BASE + "file/nowhere.zip");
		Robolectric.buildActivity(ReadBookActivity.class, new Intent().putExtra("book", book)).setup();
		assertTrue(TestSupport.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 3000));
		// a download that is no book
		ShadowToast.reset();
		book.setBookName("Not A Book");
		book.setBookContent(BASE + "file/voice.wav");
		Robolectric.buildActivity(ReadBookActivity.class, new Intent().putExtra("book", book)).setup();
		assertTrue(TestSupport.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 3000));
		// a book without its page list
		zip("No Pages", new String[][] { { "p01.html", "\n<div id=\"jpedal\">One</div>" } });
		book.setBookName("No Pages");
		ReadBookActivity a2 = Robolectric.buildActivity(ReadBookActivity.class, new Intent().putExtra("book", book)).setup().get();
		assertEquals("数据解析异常", ShadowToast.getTextOfLatestToast());
		assertTrue(a2.findViewById(R.id.activity_book_is_loading).isShown());
	}
}
