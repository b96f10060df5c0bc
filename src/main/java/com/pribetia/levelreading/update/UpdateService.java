/*
 * Downloads an APK from the "url" extra on a background thread and opens the system installer on
 * the saved file. Meanwhile an ongoing notification with a custom layout shows the percentage.
 * onStartCommand builds the notification manager, builder and RemoteViews that showProgress later
 * updates from the worker thread, so they must exist before the thread starts. A successful
 * download and an IOException both end with a last notification and stopSelf.
 */
package com.pribetia.levelreading.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StrictMode;
import android.widget.RemoteViews;

import com.pribetia.levelreading.R;
import com.pribetia.levelreading.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk，在通知栏显示进度，下载完成后交给系统安装
 */
public class UpdateService extends Service {

	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "update";
	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private RemoteViews views;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent.getStringExtra("url");
		// Android 8.0 and later need a channel for notifications, so one is made at low
		// importance, which shows without sound.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		views = new RemoteViews(getPackageName(), R.layout.notification_item);
		// The title comes from the string resource id in "titleId" and falls back to the app name.
		views.setTextViewText(R.id.notificationTitle, getString(intent.getIntExtra("titleId", R.string.app_name)));
		builder.setSmallIcon(R.drawable.logo72).setContent(views).setOngoing(true);
		showProgress("0%", 0);
		new Thread() {
			public void run() {
				download(url);
			}
		}.start();
		// If the process is killed, the service is not restarted, so an interrupted download does
		// not resume.
		return START_NOT_STICKY;
	}

	private void download(String url) {
		// 保存位置: 外部存储 + Config.saveFileName + ".apk"
		File apkFile = new File(Environment.getExternalStorageDirectory().getPath() + Config.saveFileName + ".apk");
		try {
			FileUtils.createDirIfNotExists(apkFile.getParent());
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			// This is -1 when the server sends no length; then no percentage updates appear and
			// the notification goes straight to the final text.
			long total = conn.getContentLength();
			OutputStream out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[4 * 1024];
			long count = 0;
			int len, percent = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				// 进度每变化1%才刷新通知
				if (total > 0 && count * 100 / total > percent) {
					// For a 2,000,000-byte file the first refresh comes once 20,000 bytes are in,
					// when count * 100 / total reaches 1.
					percent = (int) (count * 100 / total);
					showProgress(percent + "%", percent);
				}
			}
			out.close();
			in.close();
			// Clearing ongoing lets the user dismiss the notification once it shows the result.
			builder.setOngoing(false);
			showProgress("下载完成", 100);

			// file:// Uri 在 targetSdk>=24 时会被 StrictMode 拒绝，先清除该策略
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			// A Service has no activity task, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (IOException e) {
			e.printStackTrace();
			builder.setOngoing(false);
			showProgress("下载失败", 0);
		}
		// Reached after both success and IOException, so the service ends after its last
		// notification.
		stopSelf();
	}

	private void showProgress(String text, int percent) {
		// Rewrites the shared RemoteViews and rebuilds under the same id, so each call replaces
		// the previous progress instead of adding a notification.
		views.setTextViewText(R.id.notificationPercent, text);
		views.setProgressBar(R.id.notificationProgress, 100, percent, false);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
