/*
 * Turns the system broadcast sent when system dialogs close into home-button callbacks for one
 * listener. startWatch and stopWatch register and unregister the same receiver on the given
 * context.
 */
package com.pribetia.levelreading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听 Home 键：系统关闭对话框广播的 reason 为 homekey（短按）或 recentapps（长按）。
 */
public class HomeWatcher {

	private Context context;
	private OnHomePressedListener listener;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// Without a listener the broadcast is ignored; other reasons, or none, produce no
			// callback.
			if (listener == null) {
				return;
			}
			if ("homekey".equals(reason)) {
				listener.onHomePressed();
			} else if ("recentapps".equals(reason)) {
				listener.onHomeLongPressed();
			}
		}
	};

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	public HomeWatcher(Context context) {
		this.context = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
	}

	public void startWatch() {
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stopWatch() {
		// Call only after startWatch: the platform throws IllegalArgumentException when
		// unregistering a receiver that is not registered.
		context.unregisterReceiver(receiver);
	}
}
