/*
 * Robolectric tests of the account flows: a first start as a guest, being sent to login when no
 * user is saved, the login and register screens, and logout. setUp and tearDown start and stop a
 * test server around each test. HTTP replies arrive asynchronously, so the checks poll with
 * TestSupport.waitFor for up to 5000 ms. The saved user, read back through Utils.getUser, is the
 * main evidence of each outcome.
 */
package com.pribetia.levelreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.pribetia.levelreading.domain.User;
import com.pribetia.levelreading.util.HttpUtils;
import com.pribetia.levelreading.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	private static User user(Activity a) {
		return Utils.getUser(a.getApplicationContext());
	}

	/** Starts the app; on a first start waits for the guest login. */
	private static MainActivity start() throws Exception {
		// Each call builds a new MainActivity through create, start and resume. It then waits
		// until a positive user id is saved and the nickname view has text.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> user(main).getUserId() > 0
				&& ((TextView) main.findViewById(R.id.userNickName)).getText().length() > 0, 5000));
		return main;
	}

	private static Intent next(Activity a, Class<?> expected) {
		// Takes the next recorded activity start from the shadow, so successive calls check starts
		// in order, and asserts the target class.
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * setText fires the screen's text listeners just as typing would, so the button state updates
	 * at once.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static boolean backArrowShown(Activity login) {
		return login.findViewById(R.id.title_bar_left_imageview).getVisibility() == View.VISIBLE;
	}

	/** Registers a login on the server for a new user, as the register screen does. */
	private static void registerOnServer(String name, String password) throws Exception {
		// A one-element array lets the callback store the result, because the lambda can only
		// capture effectively final locals. If success is false the wait never ends, and the
		// assert fails after 5 s.
		final boolean[] done = new boolean[1];
		HttpUtils.userRegist(0, name, password, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
				done[0] = response.optBoolean("success");
			}
		});
		assertTrue(TestSupport.waitFor(() -> done[0], 5000));
	}

	private static void clickAndWaitToast(Activity a, int id, String toast) throws Exception {
		a.findViewById(id).performClick();
		assertTrue(TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The error must leave the screen open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void firstStartMakesOneGuestAndAMissingUserOpensLogin() throws Exception {
		MainActivity main = start();
		User guest = user(main);
		assertFalse(guest.isLogined());
		assertEquals("游客" + guest.getUserId(), ((TextView) main.findViewById(R.id.userNickName)).getText().toString());

		// A second start must reuse the saved guest instead of creating another one.
		start();
		assertEquals(guest.getUserId(), user(main).getUserId());

		Utils.removeUser(main);
		// With no saved user, a new main screen finishes itself and opens login with param
		// "myread"; settle gives it 200 ms.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.settle(200);
		assertTrue(again.isFinishing());
		Intent intent = next(again, LoginLayoutActivity.class);
		assertEquals("myread", intent.getStringExtra("param"));
		// Login opened from the main screen has no back arrow, unlike login opened with an empty
		// intent in the next test.
		assertFalse(backArrowShown(open(LoginLayoutActivity.class, intent)));
	}

	@Test
	public void loginNeedsBothFieldsRefusesAWrongPasswordAndLogsIn() throws Exception {
		registerOnServer("tom", "secret");
		LoginLayoutActivity login = open(LoginLayoutActivity.class, new Intent());
		assertTrue(backArrowShown(login));
		View button = login.findViewById(R.id.user_login_button);
		assertFalse(button.isEnabled());
		type(login, R.id.login_username, "tom");
		assertFalse(button.isEnabled());
		type(login, R.id.login_password, "wrong");
		assertTrue(button.isEnabled());
		// A username of only a space counts as empty and disables the button again.
		type(login, R.id.login_username, " ");
		assertFalse(button.isEnabled());
		type(login, R.id.login_username, "tom");

		// The wrong password gives an error toast and leaves the user logged out.
		clickAndWaitToast(login, R.id.user_login_button, "用户名或密码错误");
		assertFalse(user(login).isLogined());

		type(login, R.id.login_password, "secret");
		button.performClick();
		assertTrue(TestSupport.waitFor(login::isFinishing, 5000));
		User u = user(login);
		assertTrue(u.isLogined());
		assertEquals("tom", u.getUserName());
		assertTrue(u.getUserId() > 0);
		next(login, MainActivity.class);
	}

	@Test
	public void registerNamesTheGuestAndClosesTheLoginScreen() throws Exception {
		long guestId = user(start()).getUserId();
		// Registers "taken" first so that the first register attempt hits the duplicate-name
		// error.
		registerOnServer("taken", "pw");
		LoginLayoutActivity login = open(LoginLayoutActivity.class, new Intent());
		login.findViewById(R.id.login_regist).performClick();
		RegistLayoutActivity regist = open(RegistLayoutActivity.class, next(login, RegistLayoutActivity.class));
		type(regist, R.id.regist_username, "taken");
		type(regist, R.id.regist_password, "pw");
		clickAndWaitToast(regist, R.id.user_regist_button, "用户名已存在");

		type(regist, R.id.regist_username, "anna");
		regist.findViewById(R.id.user_regist_button).performClick();
		assertTrue(TestSupport.waitFor(regist::isFinishing, 5000));
		// A successful register also closes the login screen that opened it.
		assertTrue(login.isFinishing());
		User u = user(regist);
		assertTrue(u.isLogined());
		// Registering names the existing guest account instead of creating a new one, so the id
		// stays the guest's.
		assertEquals(guestId, u.getUserId());
		MainActivity main = open(MainActivity.class, next(regist, MainActivity.class));
		assertTrue(TestSupport.waitFor(() -> "anna".equals(
				((TextView) main.findViewById(R.id.userNickName)).getText().toString()), 5000));
	}

	@Test
	public void logoutRemovesTheUserAndClosesTheApp() throws Exception {
		MainActivity first = start();
		User u = user(first);
		// Marks the saved user as logged in under a name, so the test can check that logout keeps
		// the name.
		u.setUserName("anna");
		u.setLogined(true);
		Utils.saveUser(first, u);
		MainActivity main = start();
		// A second open screen shows that logout closes more than the main screen.
		Activity about = open(AboutLevelReadingActivity.class, new Intent());
		main.findViewById(R.id.self_layout).performClick();
		// settle gives the click 200 ms to take effect before logout is pressed.
		TestSupport.settle(200);
		main.findViewById(R.id.logout).performClick();

		// Logout clears the id but keeps the name, which login then fills in.
		assertEquals(0, user(main).getUserId());
		assertEquals("anna", user(main).getUserName());
		assertTrue(main.isFinishing());
		assertTrue(about.isFinishing());
		Intent intent = next(main, LoginLayoutActivity.class);
		assertEquals("logout", intent.getStringExtra("param"));
		LoginLayoutActivity login = open(LoginLayoutActivity.class, intent);
		assertFalse(login.isFinishing());
		assertFalse(backArrowShown(login));
		assertEquals("anna", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
	}
}
