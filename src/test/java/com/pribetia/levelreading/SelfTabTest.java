/*
 * Tests the self tab: profile data from the server, changing the avatar through gallery or camera
 * and crop, nickname, word plan, read level, feedback, the market and about entries, and server
 * refusals. openSelf builds MainActivity, waits for the guest user, opens the tab and finds its
 * SelfFragment, which texts() and head() then read. Child screens are built by hand from the
 * intent Robolectric recorded, and back() hands their result to main, as the framework would.
 * next() must run before child() or back(), because both use the intent it stored in started.
 */
package com.pribetia.levelreading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pribetia.levelreading.domain.User;
import com.pribetia.levelreading.fragment.SelfFragment;
import com.pribetia.levelreading.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SelfTabTest {

	private MainActivity main;
	private SelfFragment self;
	private long id;
	/**
	 * The last intent taken by next(). Results are delivered against it so the request code
	 * matches.
	 */
	private Intent started;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** Starts the app, waits for the guest user, opens the 我 tab and waits for its data. */
	private void openSelf() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> Utils.getUser(main).getUserId() > 0, 5000));
		id = Utils.getUser(main).getUserId();
		main.findViewById(R.id.self_layout).performClick();
		TestSupport.settle(50);
		// Searches the attached fragments for SelfFragment; if there is more than one, the last
		// one wins.
		for (Fragment f : main.getFragmentManager().getFragments()) if (f instanceof SelfFragment) self = (SelfFragment) f;
		// The width check waits until the server's avatar has replaced the one in the layout.
		assertTrue(TestSupport.waitFor(() -> texts().contains("一年级") && texts().contains("游客" + id) && head() == 32, 5000));
	}

	private List<String> texts() {
		return TestSupport.texts(self.getView());
	}

	private int head() {
		// Reads the width of the bitmap shown in the head view; this only works while its drawable
		// is a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) self.getView().findViewById(R.id.headImageView)).getDrawable()).getBitmap().getWidth();
	}

	private ListView list(Activity a, int id) {
		// A null activity means the fragment's own view is searched; otherwise the activity's
		// decor view is.
		return (ListView) (a == null ? self.getView() : a.getWindow().getDecorView()).findViewById(id);
	}

	private static Object row(ListView l, int i, String key) {
		// Each adapter item is a Map, and key names the field inside it, such as "ItemImage".
		return ((Map<?, ?>) l.getAdapter().getItem(i)).get(key);
	}

	private Intent next() {
		// getNextStartedActivityForResult removes the entry it returns, so each call moves on to
		// the next started screen and records it in started.
		return started = shadowOf(main).getNextStartedActivityForResult().intent;
	}

	private <T extends Activity> T child(Class<T> c) {
		assertEquals(c.getName(), next().getComponent().getClassName());
		return Robolectric.buildActivity(c, started).setup().get();
	}

	/** Waits for the screen to close and hands its result to the fragment, as Android does. */
	private void back(Activity a) throws Exception {
		// First waits for the child to finish, then passes its result code and data to main
		// together with the intent that started it.
		assertTrue(TestSupport.waitFor(a::isFinishing, 5000));
		shadowOf(main).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	private void dialog(int item) {
		self.getView().findViewById(R.id.headImageView).performClick();
		assertEquals("设置头像", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// In the dialog, item 0 goes to the gallery and item 1 to the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** 设置头像 → gallery → crop, ending with the crop's result (an 800x600 picture). */
	private void pickAndCrop() {
		dialog(0);
		assertEquals(Intent.ACTION_GET_CONTENT, next().getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The gallery's answer carries the picked URI, and the crop request that follows must
		// carry that same URI as its data.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, next().getData());
		assertEquals("com.android.camera.action.CROP", started.getAction());
		// The crop result puts an 800x600 bitmap in the "data" extra.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
	}

	private static byte[] fetch(String path) throws Exception {
		try (InputStream in = new URL("http://www.app.example/reading/apiv1/" + path).openStream()) {
			// Returns the whole response body, so tests can check what the server stored.
			return in.readAllBytes();
		}
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField only finds fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void profileShowsServerInfoDefaultAvatarSettingsAndButtonByState() throws Exception {
		openSelf(); // the server's default head (32 px; the layout's own is 48)
		// The first seven texts in layout order are nickname, title, exp, the plan label and its
		// count of 5, and the level label and grade.
		assertEquals(Arrays.asList("游客" + id, "阅读新手", "0", "单词计划", "5", "阅读等级", "一年级"), texts().subList(0, 7));
		assertTrue(texts().contains("登录") && !texts().contains("退出登录"));
		User u = Utils.getUser(main);
		u.setLogined(true);
		Utils.saveUser(main, u);
		// The tab is reopened so it is built again from the saved, now logged-in user.
		openSelf();
		assertTrue(texts().contains("退出登录") && !texts().contains("登录"));
	}

	@Test
	public void avatarIsCroppedShrunkUploadedShownAndServedBack() throws Exception {
		openSelf();
		pickAndCrop();
		// The 800x600 crop is shown 480 wide and served back 360 high; both are a scale of 0.6, so
		// the aspect ratio is kept.
		assertTrue(TestSupport.waitFor(() -> head() == 480, 5000));
		byte[] served = fetch("user/getHead?userId=" + id);
		assertEquals(360, BitmapFactory.decodeByteArray(served, 0, served.length).getHeight());
	}

	@Test
	public void cameraFileGoesToCropAndCancelledStepsChangeNothing() throws Exception {
		// The camera choice is tested with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openSelf();
		dialog(1);
		Uri out = next().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
		// After the camera returns RESULT_OK with no data, the crop request uses the output URI
		// that was given to the camera.
		assertEquals(out, next().getData());
		shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
		dialog(0);
		// A cancelled crop followed by a cancelled gallery pick should start nothing further and
		// leave the avatar unchanged.
		shadowOf(main).receiveResult(next(), Activity.RESULT_CANCELED, null);
		TestSupport.settle(300);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertEquals(32, head());
	}

	@Test
	public void nicknameIsPrefilledSavedAndShownOnReturn() throws Exception {
		openSelf();
		self.getView().findViewById(R.id.userInfo).performClick();
		UpdateUserNickNameActivity a = child(UpdateUserNickNameActivity.class);
		EditText nick = (EditText) a.findViewById(R.id.updateUserNickName);
		assertEquals("游客" + id, nick.getText().toString());
		nick.setText("小明");
		a.findViewById(R.id.title_right_button).performClick();
		back(a);
		assertEquals("小明", texts().get(0));
		// The server's stats for this user now contain the new nickname as a JSON string.
		assertTrue(new String(fetch("system/getUserStatisticsInfo?userId=" + id), "UTF-8").contains("\"小明\""));
	}

	@Test
	public void wordPlanIsTickedSavedAndShownOnReturn() throws Exception {
		openSelf();
		list(null, R.id.settingListView).performItemClick(null, 0, 0);
		WordPlanListActivity a = child(WordPlanListActivity.class);
		ListView plans = list(a, R.id.wordPlanList);
		// Row 0 is ticked as the current plan of 5, and row 2 is not; clicking row 2 chooses 15.
		assertEquals("✔", row(plans, 0, "ItemImage"));
		assertNull(row(plans, 2, "ItemImage"));
		plans.performItemClick(null, 2, 2);
		back(a);
		assertEquals("15", Utils.getUserWordPlanCount(main));
		assertTrue(TestSupport.waitFor(() -> texts().contains("15"), 5000));
	}

	@Test
	public void readLevelIsMarkedSavedShownAndTheNextBookFollows() throws Exception {
		openSelf();
		list(null, R.id.settingListView).performItemClick(null, 1, 1);
		ReadLevelActivity a = child(ReadLevelActivity.class);
		ListView grades = list(a, R.id.readLevelList);
		// The grade list is filled once the server answers, hence the wait for an adapter.
		assertTrue(TestSupport.waitFor(() -> grades.getAdapter() != null, 5000));
		assertEquals("✔", row(grades, 0, "ItemImage"));
		assertNull(row(grades, 1, "ItemImage"));
		grades.performItemClick(null, 1, 1);
		back(a);
		assertTrue(TestSupport.waitFor(() -> texts().contains("二年级"), 5000));
		// After the level change, the book the server picks for this user's grade is "A Day at the
		// Sea".
		assertTrue(new String(fetch("book/getBookByUserGrade?userId=" + id), "UTF-8").contains("A Day at the Sea"));
	}

	@Test
	public void feedbackReachesTheServerAndThanksOnReturn() throws Exception {
		openSelf();
		list(null, R.id.aboutAppListView).performItemClick(null, 0, 0);
		FeedBackActivity a = child(FeedBackActivity.class);
		((EditText) a.findViewById(R.id.feedback)).setText("很好用");
		a.findViewById(R.id.title_right_button).performClick();
		back(a);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// Reads the server's private users map by reflection, keyed by user id, and then that
		// user's feedback list.
		Object user = ((Map<?, ?>) field(TestSupport.server, "users")).get(id);
		assertEquals(Arrays.asList("很好用"), field(user, "feedback"));
	}

	@Test
	public void evaluateOpensTheMarketAndAboutOpensTheAboutScreen() throws Exception {
		openSelf();
		list(null, R.id.aboutAppListView).performItemClick(null, 1, 1);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market link names the app's own package.
		assertEquals("market://details?id=com.pribetia.levelreading", market.getDataString());
		list(null, R.id.aboutAppListView).performItemClick(null, 2, 2);
		Activity a = child(AboutLevelReadingActivity.class);
		assertTrue(TestSupport.texts(a.getWindow().getDecorView()).contains("关于来读书"));
	}

	@Test
	public void serverRefusalsShowItsMessageAndChangeNothing() throws Exception {
		openSelf();
		list(null, R.id.settingListView).performItemClick(null, 0, 0);
		WordPlanListActivity a = child(WordPlanListActivity.class);
		TestSupport.stopServer();
		// Restarting the server wipes its state, so the stored user id is unknown to it.
		TestSupport.startServer(); // fresh state: the stored user is unknown
		list(a, R.id.wordPlanList).performItemClick(null, 2, 2);
		assertTrue(TestSupport.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The refusal leaves the screen open.
		assertFalse(a.isFinishing());
		assertEquals("5", Utils.getUserWordPlanCount(main));
		// back from there hands the caller the plan it had, not the refused one
		a.findViewById(R.id.left_return_back_layout).performClick();
		// Going back returns result code 5 and the wordPlan extra "5", the plan that was kept.
		assertEquals(5, shadowOf(a).getResultCode());
		assertEquals("5", shadowOf(a).getResultIntent().getStringExtra("wordPlan"));
		// Clears the earlier toast so the next wait can only match a new refusal.
		ShadowToast.reset();
		pickAndCrop();
		assertTrue(TestSupport.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The refused upload leaves the server's 32 px avatar in place.
		assertEquals(32, head());
	}
}
