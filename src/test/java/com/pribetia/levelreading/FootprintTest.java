/*
 * Checks the footprint tab of MainActivity against a book server that each test starts fresh and
 * stops afterwards. A test first records reads through HttpUtils.getCompletRead, waiting for each
 * one's success callback. It then opens the tab and compares the day rows drawn in xListView, in
 * order, with rows built from the dates that read() returned. setUp waits until MainActivity has a
 * user id above zero before anything is recorded, because every read is posted under that id.
 */
package com.pribetia.levelreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.pribetia.levelreading.domain.User;
import com.pribetia.levelreading.readbook.ReadBookActivity;
import com.pribetia.levelreading.util.DateUtils;
import com.pribetia.levelreading.util.HttpUtils;
import com.pribetia.levelreading.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FootprintTest {

	private MainActivity activity;
	private long userId;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The guest user id arrives asynchronously; reading it before this wait could record reads
		// under an id of zero or less.
		assertTrue(TestSupport.waitFor(() -> Utils.getUser(activity).getUserId() > 0, 10000));
		userId = Utils.getUser(activity).getUserId();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** Records a read of the book daysAgo days back; gives that day's date. */
	private String read(long bookId, int daysAgo) throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		// The anonymous handler sets a flag in a one-element array, which the lambda given to
		// waitFor can then read; a plain local boolean could not be reassigned from inside the
		// handler.
		final boolean[] done = { false };
		HttpUtils.getCompletRead(userId, bookId, c.getTimeInMillis(), c.getTimeInMillis(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				done[0] = true;
			}
		});
		assertTrue(TestSupport.waitFor(() -> done[0], 10000));
		// The date is formatted with DateUtils.toDefDateString, the same text a row shows in
		// tv_time, so tests can build the rows they expect from it.
		return DateUtils.toDefDateString(c.getTime());
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.xListView);
	}

	/** The shown day rows, each "date:book,book". */
	private List<String> rows() {
		List<String> out = new ArrayList<String>();
		ListView lv = list();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			// Only children that have a tv_time view count as day rows; any other child of the
			// list is skipped.
			if (row.findViewById(R.id.tv_time) != null) {
				List<String> t = TestSupport.texts(row);
				// The first text is the date and the rest are book titles, so texts ["d", "A",
				// "B"] become "d:A,B".
				out.add(t.remove(0) + ":" + String.join(",", t));
			}
		}
		return out;
	}

	private boolean shows(String... rows) {
		// The lists must be exactly equal, so a wrong order or an extra row fails the check.
		return rows().equals(Arrays.asList(rows));
	}

	private void openTab() {
		activity.findViewById(R.id.footprint_layout).performClick();
	}

	@Test
	public void listsReadDaysNewestFirstAndOpensABookAtItsIndexPage() throws Exception {
		String today = read(1, 0);
		String past = read(2, 3);
		read(3, 3);
		openTab();
		// Books 2 and 3 were both read three days back, so they share one row. Today's row comes
		// first.
		assertTrue(TestSupport.waitFor(() -> shows(today + ":Big Red Dog", past + ":The Cat and the Hat,A Day at the Sea"), 10000));

		// Takes the inner book list of the older day's row and clicks position 1 in it, which is
		// the second title shown there, "A Day at the Sea".
		ListView books = (ListView) list().getChildAt(2).findViewById(R.id.booklist_view);
		books.performItemClick(books.getChildAt(1), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The started intent must carry the "foorPrint" flag exactly as written.
		assertEquals("foorPrint", intent.getStringExtra("flag"));
		final ReadBookActivity reader = Robolectric.buildActivity(ReadBookActivity.class, intent).setup().get();
		assertTrue(TestSupport.waitFor(() -> reader.findViewById(R.id.viewflipper).isShown(), 10000));
		assertEquals("C", ((TextView) reader.findViewById(R.id.grlLevel)).getText().toString());
		// The book opens at its index page, shown as page 1 of 4.
		assertEquals("1/4", ((TextView) reader.findViewById(R.id.book_page)).getText().toString());
	}

	private void touch(int action, float y) {
		list().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
	}

	@Test
	public void emptyDaysGiveNoRowLoadMoreAppendsOlderDaysAndPullDownReplaces() throws Exception {
		String today = read(1, 0);
		String day14 = read(2, 14);
		String day20 = read(3, 20);
		openTab();
		// The read 20 days back is missing from the first load. Days with no reads produce no
		// rows, so the row for 14 days back follows today's directly.
		assertTrue(TestSupport.waitFor(() -> shows(today + ":Big Red Dog", day14 + ":The Cat and the Hat"), 10000));

		// Clicking the footer content loads more, and the older day is appended after the rows
		// already shown.
		list().findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(TestSupport.waitFor(() -> shows(today + ":Big Red Dog", day14 + ":The Cat and the Hat",
				day20 + ":A Day at the Sea"), 10000));

		// This read is recorded after the list has loaded, so only a refresh can show it.
		String day1 = read(3, 1);
		TextView time = (TextView) list().findViewById(R.id.xlistview_header_time);
		// Clearing the header time lets the check at the end prove that the refresh wrote a new
		// time.
		time.setText("");
		// Simulates a pull: the finger goes down at y 0, moves to 100 and then to 400, and is
		// lifted at 400.
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, 100);
		touch(MotionEvent.ACTION_MOVE, 400);
		touch(MotionEvent.ACTION_UP, 400);
		// The refresh replaces the rows instead of adding to them: the day 20 row is gone, and the
		// day 1 row now sits between today and day 14.
		assertTrue(TestSupport.waitFor(() -> shows(today + ":Big Red Dog", day1 + ":A Day at the Sea",
				day14 + ":The Cat and the Hat"), 10000));
		// The refresh time is written as hours, minutes and seconds separated by colons.
		assertTrue(time.getText().toString().matches("\\d+:\\d+:\\d+"));
	}

	@Test
	public void aRefusalShowsTheServersMessage() throws Exception {
		read(1, 0);
		User stranger = new User();
		// An id 100 above the real one, which the server does not know.
		stranger.setUserId(userId + 100);
		Utils.saveUser(activity, stranger);
		openTab();
		assertTrue(TestSupport.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After the refusal, no day row is drawn.
		assertEquals(0, rows().size());
	}
}
