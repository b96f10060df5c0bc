/*
 * Checks MainActivity's tab bar and its my-read page, with a book server started before each test
 * and stopped after it. One test clicks each tab in turn and checks the title and a view that
 * belongs to that tab. Another reads the new guest user's stats after the server answers. The last
 * recreates the activity while requests are still pending and checks that the new instance still
 * works and switches tabs correctly.
 */
package com.pribetia.levelreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startsOnMyReadAndEachTabOpens() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("我的阅读", text(activity, R.id.titleName));
		assertTrue(activity.findViewById(R.id.beginread).isShown());

		// The three arrays run in parallel: index i gives a tab button, its expected title, and a
		// view shown only on that tab. My-read comes last, so the loop ends on the start page.
		int[] tabs = { R.id.words_layout, R.id.footprint_layout, R.id.self_layout, R.id.myRead_layout };
		String[] titles = { "单词", "足迹", "我", "我的阅读" };
		int[] shown = { R.id.words_listview, R.id.xListView, R.id.settingListView, R.id.beginread };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			// Lets the click's work run on the main looper before the title is read.
			TestSupport.settle(100);
			assertEquals(titles[i], text(activity, R.id.titleName));
			final int id = shown[i];
			// The view may not exist until the tab's content is built, so it is null-checked on
			// every poll. The title is passed as the message, so a failure names the tab.
			assertTrue(titles[i], TestSupport.waitFor(() -> {
				View v = activity.findViewById(id);
				return v != null && v.isShown();
			}, 2000));
		}
	}

	@Test
	public void myReadShowsTheNewGuestUsersStatsFromTheServer() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the exp counters count up to the server's numbers
		assertTrue(TestSupport.waitFor(() -> text(activity, R.id.userNickName).length() > 0
				&& text(activity, R.id.total_exp).equals("100"), 5000));
		long userId = com.pribetia.levelreading.util.Utils.getUser(activity).getUserId();
		assertTrue(userId > 0);
		// A guest's nickname is the guest prefix followed by its own id.
		assertEquals("游客" + userId, text(activity, R.id.userNickName));
		assertEquals("阅读新手", text(activity, R.id.title));
		assertEquals("0", text(activity, R.id.exp));
		assertEquals("100", text(activity, R.id.total_exp));
		assertEquals("0", text(activity, R.id.readedCount));
		assertEquals("0", text(activity, R.id.wordCount));
		assertEquals("0", text(activity, R.id.gradeRaking));
	}

	@Test
	public void recreatedWhileAnswersAreOnTheWayKeepsWorking() throws Exception {
		// The controller is kept so that recreate() can be called. After recreate, c.get() returns
		// the new instance, which is why the lambdas call it again instead of holding the old one.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(TestSupport.waitFor(() -> text(c.get(), R.id.userNickName).length() > 0, 5000));
		c.get().findViewById(R.id.words_layout).performClick();
		assertTrue(TestSupport.waitFor(() -> c.get().findViewById(R.id.learn_words) != null, 2000));
		// the words tab's plan request and my-read's user-info and avatar requests are out
		c.get().findViewById(R.id.learn_words).performClick();
		c.get().findViewById(R.id.myRead_layout).performClick();
		// Recreation happens while the requests started above are still unanswered.
		c.recreate();
		final MainActivity activity = c.get();
		assertEquals("我的阅读", text(activity, R.id.titleName));
		assertTrue(TestSupport.waitFor(() -> text(activity, R.id.userNickName).length() > 0, 5000));
		// the tabs brought back are the ones switched: no second my-read page stays on screen
		activity.findViewById(R.id.self_layout).performClick();
		TestSupport.settle(100);
		assertEquals("我", text(activity, R.id.titleName));
		// beginread would still be shown if a leftover my-read page stayed attached after the
		// switch.
		assertFalse(activity.findViewById(R.id.beginread).isShown());
	}
}
