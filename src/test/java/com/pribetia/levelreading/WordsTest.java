/*
 * Tests the words tab and LearnWordActivity against a book server started before each test. save()
 * puts words on the user's list by calling server routes directly, before openTab() clicks the tab
 * and waits for rows to load. rows() reads each adapter Item's content after the list's header
 * views, and counts() joins the total, remembered and not-remembered figures. The learn screen is
 * built by hand from the intent Robolectric recorded, and its result is handed back to main.
 */
package com.pribetia.levelreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribetia.levelreading.domain.User;
import com.pribetia.levelreading.footprint.RoundProgressBar;
import com.pribetia.levelreading.util.Utils;
import com.pribetia.levelreading.words.Item;
import com.pribetia.levelreading.words.LearnWordActivity;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WordsTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// the user's finger is on the screen
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A nickname appears only once the user has loaded, so save() has a user id to send.
		assertTrue(TestSupport.waitFor(() -> text(main, R.id.userNickName).length() > 0, 5000));
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Puts words on the user's list as the reading screen does (route saveToWordList or markWordIsMeet). */
	private void save(String route, String... words) throws Exception {
		for (String w : words) {
			// The response body is closed unread; only the server-side effect of the request
			// matters.
			new URL("http://www.book-service.example/reading/apiv1/word/" + route + "?userId="
					+ Utils.getUser(main).getUserId() + "&word=" + URLEncoder.encode(w, "UTF-8")).openStream().close();
		}
	}

	private ListView openTab() throws Exception {
		main.findViewById(R.id.words_layout).performClick();
		// getCount includes header views, so waiting for more than one item waits for word rows to
		// appear.
		assertTrue(TestSupport.waitFor(() -> list() != null && list().getCount() > 1, 5000));
		return list();
	}

	private ListView list() {
		return (ListView) main.findViewById(R.id.words_listview);
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Starting at getHeaderViewsCount skips the list's headers. The items left are letter
		// headers and words, both as Item content.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			out.add(((Item) list.getItemAtPosition(i)).getContent());
		}
		return out;
	}

	private String counts() {
		// Gives total/remembered/not-remembered, for example "7/1/6".
		return text(main, R.id.words_total) + "/" + text(main, R.id.words_remember) + "/" + text(main, R.id.words_notRemember);
	}

	@Test
	public void wordListShowsWordsUnderLetterHeadersWithCountsAndTranslations() throws Exception {
		save("saveToWordList", "sun", "dog", "cat", "big", "猫", "ball", "sea");
		save("markWordIsMeet", "dog");
		ListView list = openTab();
		// Words come sorted under upper-case letter headers, and the non-Latin word sits under M.
		assertEquals("[B, ball, big, C, cat, D, dog, M, 猫, S, sea, sun]", rows(list).toString());
		// Seven words were saved and one was marked as met, giving 7 in total, 1 remembered and 6
		// not.
		assertEquals("7/1/6", counts());
		RoundProgressBar ring = (RoundProgressBar) main.findViewById(R.id.roundProgressBar2);
		// The ring uses the total as its max and the remembered count as its progress.
		assertEquals(7, (int) ReflectionHelpers.getField(ring, "max"));
		assertEquals(1, (int) ReflectionHelpers.getField(ring, "progress"));

		// "ball" is one position past the B header. getChildAt counts only visible children, so
		// the first visible position is subtracted.
		int ball = list.getHeaderViewsCount() + 1;
		final View row = list.getChildAt(ball - list.getFirstVisiblePosition());
		shadowOf(list).performItemClick(ball);
		// Clicking the row expands it to show the word, its phonetic spelling and its meaning.
		assertTrue(TestSupport.waitFor(() -> TestSupport.texts(row).contains("ball [bɔːl]\nn. 球"), 5000));
	}

	@Test
	public void sideBarLetterJumpsToThatLettersHeader() throws Exception {
		save("saveToWordList", "sun", "dog", "cat", "ball", "sea", "big", "run", "red", "play", "sit", "hat", "wave", "swim", "sand", "day");
		ListView list = openTab();
		View bar = main.findViewById(R.id.sideBar);
		for (String letter : new String[] { "S", "Z", "C" }) {
			// Aims at the middle of the letter's band on a bar split into 26 equal bands: for S,
			// 'S' - 'A' is 18, so y = height * 18.5 / 26.
			float y = bar.getHeight() * (letter.charAt(0) - 'A' + 0.5f) / 26;
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
			// The touched letter appears in the overlay text view.
			assertEquals(letter, text(main, R.id.words_textview));
			TestSupport.settle(50);
			// no word begins with Z: the list stays where it was
			String top = ((Item) list.getItemAtPosition(list.getFirstVisiblePosition())).getContent();
			assertEquals(letter.equals("Z") ? "S" : letter, top);
			// The finger is lifted before the next letter is touched.
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		}
	}

	@Test
	public void learningTodaysWordsMarksThemKnownAndReloadsTheTab() throws Exception {
		save("saveToWordList", "cat", "dog", "sun");
		// A plan of 2 means the session takes two of the three words.
		Utils.setUserWordPlanCount(main, "2");
		openTab();
		main.findViewById(R.id.learn_words).performClick();
		// The learn screen starts only after the server answers, so the test waits for it.
		assertTrue(TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 5000));
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		LearnWordActivity learn = Robolectric.buildActivity(LearnWordActivity.class, started.intent).setup().get();
		View translation = learn.findViewById(R.id.translation_textView);

		String voice = "http://www.book-service.example/reading/file/voice.wav";
		// Registers the voice file with a 100 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(100, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects each new player's shadow so the test can inspect the one the speaker creates.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		learn.findViewById(R.id.speaker).performClick();
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(DataSource.toDataSource(voice), players.get(0).getDataSource());
		// played through, the player is let go and the speaker can be pressed again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertTrue(learn.findViewById(R.id.speaker).isEnabled());

		// get_it three times for one word takes it off
		Map<String, Integer> got = new HashMap<String, Integer>();
		String word = null;
		assertEquals("剩余单词：2", text(learn, R.id.words_left));
		// Alternates understanding and dont_know based on the parity of got.size(), then presses
		// get_it, until the remaining count drops below 2, with a cap of five rounds.
		for (int n = 0; n < 5 && text(learn, R.id.words_left).equals("剩余单词：2"); n++) {
			word = text(learn, R.id.words_learn);
			assertFalse(translation.isShown());
			learn.findViewById(got.size() % 2 == 0 ? R.id.understanding : R.id.dont_know).performClick();
			assertTrue(translation.isShown());
			learn.findViewById(R.id.get_it).performClick();
			got.merge(word, 1, Integer::sum);
		}
		// The word that ended the loop received three get_it presses.
		assertEquals(3, (int) got.get(word));
		assertEquals("剩余单词：1", text(learn, R.id.words_left));
		assertFalse(word.equals(text(learn, R.id.words_learn)));
		learn.findViewById(R.id.to_simple).performClick();
		assertTrue(TestSupport.waitFor(learn::isFinishing, 5000));

		// The result code is passed on with no data, and main then reloads the tab.
		shadowOf(main).receiveResult(started.intent, shadowOf(learn).getResultCode(), null);
		// Afterwards the tab counts two of the three words as remembered.
		assertTrue(TestSupport.waitFor(() -> counts().equals("3/2/1"), 5000));
		assertTrue(main.findViewById(R.id.learn_words).isEnabled());
	}

	@Test
	public void learnWordsIsUsableAgainAfterAllWereLearned() throws Exception {
		save("saveToWordList", "dog");
		save("markWordIsMeet", "dog");
		View learnWords = openTab().findViewById(R.id.learn_words);
		learnWords.performClick();
		// With every word already known, pressing the button shows the finished message.
		assertTrue(TestSupport.waitFor(() -> "单词已学完".equals(ShadowToast.getTextOfLatestToast()), 5000));
		save("saveToWordList", "sun");
		// The button must stay enabled after that message so the new word can still be learned.
		assertTrue(learnWords.isEnabled());
		learnWords.performClick();
		assertTrue(TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 5000));
		LearnWordActivity learn = Robolectric.buildActivity(LearnWordActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		// "sun" is the only word not yet known.
		assertEquals("sun", text(learn, R.id.words_learn));
	}

	@Test
	public void emptyListAndRefusalsShowMessages() throws Exception {
		save("saveToWordList", "cat", "dog");
		ListView list = openTab();
		assertEquals("2/0/2", counts());
		// the list is empty on the next load: a new guest has no words
		User guest = new User();
		// A newly created guest from the server has an empty word list.
		guest.setUserId(new JSONObject(new String(new URL("http://www.book-service.example/reading/apiv1/user/guestLogin")
				.openStream().readAllBytes(), "UTF-8")).getJSONObject("data").getLong("userId"));
		Utils.saveUser(main, guest);
		main.findViewById(R.id.footprint_layout).performClick();
		// Switching away and back makes the tab reload for the newly saved user.
		main.findViewById(R.id.words_layout).performClick();
		assertTrue(TestSupport.waitFor(() -> main.findViewById(R.id.no_data_textView).isShown(), 5000));
		// The letter side bar is hidden while the list is empty.
		assertEquals(View.GONE, main.findViewById(R.id.sideBar).getVisibility());
		assertEquals("0/0/0", counts());
		assertEquals("[]", rows(list).toString());
		main.findViewById(R.id.learn_words).performClick();
		assertTrue(TestSupport.waitFor(() -> "单词已学完".equals(ShadowToast.getTextOfLatestToast()), 5000));

		User stranger = new User();
		// The server does not know id 999, so loading the tab ends in its refusal message.
		stranger.setUserId(999);
		Utils.saveUser(main, stranger);
		main.findViewById(R.id.words_layout).performClick();
		assertTrue(TestSupport.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}
}
