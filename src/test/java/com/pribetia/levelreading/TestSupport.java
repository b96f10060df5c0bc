package com.pribetia.levelreading;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bookservice.BookServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared by the tests and the start: the server stand-in, and waiting on the paused main looper. */
public class TestSupport {

	/**
	 * Static so the tests can reach the running server's state; only one server runs at a time.
	 */
	public static BookServer server;

	public static void startServer() throws Exception {
		server = BookServer.start();
	}

	public static void stopServer() {
		// A second call does nothing.
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Runs the main looper until the condition holds (answers from the server come on it); false on time-out. */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < deadline) {
			// Server answers are posted to the paused main looper, so it is run before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The short sleep gives the background HTTP threads time to deliver.
			Thread.sleep(10);
		}
		// Callers assert on the result; a time-out never throws here.
		return false;
	}

	/** Runs the main looper for the given time. */
	public static void settle(long millis) throws InterruptedException {
		// The condition never holds, so this always runs the full time.
		waitFor(() -> false, millis);
	}

	/** The texts of the shown TextViews under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		// A view that is not VISIBLE gives nothing, and neither do its children.
		if (root.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are left out.
		if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
			out.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}
}
