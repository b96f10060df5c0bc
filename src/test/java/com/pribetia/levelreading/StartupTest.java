/*
 * Tests what MainActivity does at launch: downloading cover images and saving their time and the
 * guide flag, the version check dialog, downloading the APK through UpdateService with a progress
 * notification, and the double-back exit. start() sets the server's reported latest version and
 * compel flag as system properties, deletes cached covers, and only then starts the server and the
 * activity. tearDown stops the server and clears both properties so no setting carries over into
 * the next test.
 */
package com.pribetia.levelreading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pribetia.levelreading.update.Config;
import com.pribetia.levelreading.update.UpdateService;
import com.pribetia.levelreading.util.FileUtils;
import com.pribetia.levelreading.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The prefs file named "levelReading" in mode 0. The keys read here are ones that Utils also
	 * sets, such as coverLastUpdateTime and guide.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("levelReading", 0);

	@After
	public void tearDown() {
		TestSupport.stopServer();
		System.clearProperty("bookservice.latestVersion");
		System.clearProperty("bookservice.compel");
	}

	private MainActivity start(String latestVersion, boolean compel) throws Exception {
		System.setProperty("bookservice.latestVersion", latestVersion);
		System.setProperty("bookservice.compel", "" + compel);
		// Deletes covers 1 to 3 so that files left by an earlier test cannot satisfy the checks
		// for new downloads.
		for (int i = 1; i <= 3; i++) {
			cover(i).delete();
		}
		TestSupport.startServer();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void answerUpdateDialog(int button) throws Exception {
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本", shadowOf(dialog).getTitle());
		dialog.getButton(button).performClick();
		// Runs the work that the button click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File cover(int i) {
		return new File(FileUtils.IMAGE_PATH, "cover" + i + ".png");
	}

	@Test
	public void newerCoversAreSavedWithTheirTimeAndTheGuideFlag() throws Exception {
		start("1.0", false);
		assertTrue(TestSupport.waitFor(() -> cover(1).length() > 0 && cover(2).length() > 0 && cover(3).length() > 0, 5000));
		// The saved time is the cover time reported by the server.
		assertEquals("2024-01-01 00:00:00", prefs.getString("coverLastUpdateTime", ""));
		assertTrue(prefs.getBoolean("guide", false));
	}

	@Test
	public void nothingNewFetchesNoCoversClearsTheGuideAndAsksNoUpdate() throws Exception {
		Utils.setCoverLastUpdateTime(app, "2024-01-01 00:00:00");
		// The preset time already matches the server's, and guide is set to true, so seeing guide
		// turn false proves the reply was handled.
		Utils.saveGuide(app, true);
		start("1.0", false);
		assertTrue(TestSupport.waitFor(() -> !prefs.getBoolean("guide", true), 5000));
		// Waits a further second so that any wrong cover download or dialog would have time to
		// show up before the checks for their absence.
		TestSupport.settle(1000);
		assertFalse(cover(1).exists());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionDownloadsTheApkWithProgressAndOpensTheInstaller() throws Exception {
		MainActivity activity = start("2.0", false);
		answerUpdateDialog(AlertDialog.BUTTON_POSITIVE);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		// Robolectric does not run a started service on its own, so the test builds it and calls
		// startCommand with flags 0 and startId 1.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);

		Intent[] install = new Intent[1];
		// The array lets the lambda keep the intent it found; getNextStartedActivity removes what
		// it returns.
		assertTrue(TestSupport.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(install[0].getData().getPath().endsWith(Config.saveFileName + ".apk"));
		// The downloaded file must match the server's APK byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/levelreading.apk").toPath()),
				Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));

		// Notification id 1 is the download notification. Its custom view is inflated so the
		// percent text can be read.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(R.layout.notification_item, n.contentView.getLayoutId());
		TextView percent = n.contentView.apply(app, null).findViewById(R.id.notificationPercent);
		assertEquals("下载完成", percent.getText().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cancelClosesTheAppOnlyWhenTheUpdateIsCompulsory() throws Exception {
		for (boolean compel : new boolean[] { false, true }) {
			MainActivity activity = start("2.0", compel);
			answerUpdateDialog(AlertDialog.BUTTON_NEGATIVE);
			// The app finishes only when the update is compulsory.
			assertEquals(compel, activity.isFinishing());
			// Stops the server so the next round's start() begins with a fresh one carrying the
			// new compel flag.
			TestSupport.stopServer();
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsFinishes() throws Exception {
		MainActivity activity = start("1.0", false);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		// The first back only shows a hint toast.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// the second back calls System.exit(0) after finish(): stop it from ending the test JVM
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Puts the status in the message so the catch below can check that the exit code
				// was 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.dispatchKeyEvent(back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removes the manager even if the checks fail, so later tests can exit normally.
			System.setSecurityManager(null);
		}
		assertTrue(activity.isFinishing());
	}
}
