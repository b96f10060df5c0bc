/*
 * Static helpers for the app, most of which read or write the private preferences file named by
 * PREFS_NAME. Writes use apply(), which updates the in-memory values at once and saves to disk in
 * the background, so a read right after a write sees the new value. The saved user is split over
 * the userId, userName and logined keys that getUser, saveUser and removeUser share. The other
 * helpers show toasts and dialogs, read a text file, convert dp to pixels and shrink an image.
 */
package com.pribetia.levelreading.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.pribetia.levelreading.domain.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	private static final String PREFS_NAME = "levelReading";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 取本地保存的用户，没有时userId为0
	 */
	public static User getUser(Context context) {
		SharedPreferences sp = getPrefs(context);
		User user = new User();
		// With nothing saved this gives id 0, a null name and logged out.
		user.setUserId(sp.getLong("userId", 0));
		user.setUserName(sp.getString("userName", null));
		user.setLogined(sp.getBoolean("logined", false));
		return user;
	}

	public static void saveUser(Context context, User user) {
		getPrefs(context).edit().putLong("userId", user.getUserId())
				.putString("userName", user.getUserName())
				.putBoolean("logined", user.isLogined()).apply();
	}

	/**
	 * 退出登录：用户名留给登录界面回填
	 */
	public static void removeUser(Context context) {
		// After this, getUser returns id 0 and logged out but still the old name.
		getPrefs(context).edit().remove("userId").remove("logined").apply();
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static ProgressDialog createProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// Not cancelable, so the back key cannot close it and the caller must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure gives an empty version string instead of an exception.
			return "";
		}
	}

	public static boolean getFirstUseFlag(Context context) {
		return getPrefs(context).getBoolean("firstUse", true);
	}

	public static void saveFirstUseFlag(Context context, boolean flag) {
		getPrefs(context).edit().putBoolean("firstUse", flag).apply();
	}

	public static String getCoverLastUpdateTime(Context context) {
		return getPrefs(context).getString("coverLastUpdateTime", "");
	}

	public static void setCoverLastUpdateTime(Context context, String time) {
		getPrefs(context).edit().putString("coverLastUpdateTime", time).apply();
	}

	/** 是否有欢迎页封面 */
	public static void saveGuide(Context context, boolean guide) {
		getPrefs(context).edit().putBoolean("guide", guide).apply();
	}

	public static String getExpForBefore(Context context) {
		return getPrefs(context).getString("expForBefore", "");
	}

	public static void setExpForBefore(Context context, String exp) {
		getPrefs(context).edit().putString("expForBefore", exp).apply();
	}

	/** 每日学习单词数，未保存时为5 */
	public static String getUserWordPlanCount(Context context) {
		return getPrefs(context).getString("wordPlanCount", "5");
	}

	public static void setUserWordPlanCount(Context context, String count) {
		getPrefs(context).edit().putString("wordPlanCount", count).apply();
	}

	public static String getLastSynchroDate(Context context) {
		return getPrefs(context).getString("lastSynchroDate", "");
	}

	/** 读完后是否把关键词加入生词本，默认加入 */
	public static boolean getSaveWordList(Context context) {
		return getPrefs(context).getBoolean("saveWordList", true);
	}

	public static void saveWordList(Context context, boolean save) {
		getPrefs(context).edit().putBoolean("saveWordList", save).apply();
	}

	/**
	 * 读取文本文件(UTF-8)，失败时返回空串
	 */
	public static String readTextToString(String path) {
		try {
			InputStream in = new FileInputStream(new File(path));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// All bytes are collected before decoding, so a multi-byte UTF-8 character split
			// across two 4 KB reads still decodes correctly.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure returns the empty string, the same as an empty file.
			return "";
		}
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// and adding 0.5 gives 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 压缩头像：边长不超过480，JPEG不超过100KB
	 */
	public static Bitmap compressImage(Bitmap image) {
		int max = Math.max(image.getWidth(), image.getHeight());
		// Scales the longer side to 480 and keeps the aspect ratio: 1920x1080 becomes 480x270.
		if (max > 480) {
			image = Bitmap.createScaledBitmap(image, image.getWidth() * 480 / max, image.getHeight() * 480 / max, true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Each pass clears the buffer and retries 10 lower; the loop stops at quality 10 even if
		// the JPEG is still over 100 KB.
		while (out.size() > 100 * 1024 && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// The result is decoded from the JPEG bytes, so it carries the compression; the 100 KB
		// bound applies to those bytes, not to the bitmap's memory.
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}
}
