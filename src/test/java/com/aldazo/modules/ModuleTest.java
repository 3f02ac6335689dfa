package com.aldazo.modules;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldazo.main.AppTest;
import com.aldazo.main.MainActivity;
import com.aldazo.main.R;
import com.aldazo.view.DragListViewTest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Shared by the module job tests: the side menu, list taps, and a server that fails every request. */
public abstract class ModuleTest extends AppTest {

	/** Starts MainActivity and taps row pos of its side menu; returns the module it hosts. */
	protected static Activity openFromMenu(int pos) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(R.id.lvLeft);
		// The row is tapped through the list's own item click handling, with pos as both position
		// and id.
		menu.performItemClick(menu.getAdapter().getView(pos, null, menu), pos, pos);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps row pos of the list (the footer of a PullListView loads more). */
	protected static void tap(ListView list, int pos) {
		// A fresh row view is built for the tap, so the row need not be on screen.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
	}

	/** Scrolls the list to its top, pulls it down by touch and lets go, as a user refreshes it. */
	protected static void pullDown(ListView list) {
		// A pull only refreshes from the top, so the list is scrolled up half a height at a time
		// and idled so each scroll takes effect.
		while (list.getFirstVisiblePosition() > 0) {
			list.scrollListBy(-list.getHeight() / 2);
			ShadowLooper.idleMainLooper();
		}
		long down = SystemClock.uptimeMillis();
		// The touch starts at y 5 and moves in 50 px steps to 505, a 500 px pull, with the looper
		// idled after each move.
		DragListViewTest.touch(list, MotionEvent.ACTION_DOWN, 50, 5, down);
		for (int y = 55; y <= 505; y += 50) {
			DragListViewTest.touch(list, MotionEvent.ACTION_MOVE, 50, y, down);
			ShadowLooper.idleMainLooper();
		}
		DragListViewTest.touch(list, MotionEvent.ACTION_UP, 50, 505, down);
	}

	/**
	 * For a list of eleven on two pages, both shown: past the last page the footer hides; a
	 * pull-down shows page 1 again, and page 2 can be read again.
	 */
	protected static void refreshAfterLastPage(final ListView list) {
		// With both pages shown the footer is entry 12; after the refresh the list has 12 entries,
		// so the footer is at 11, and tapping it brings page 2 back to 13 entries.
		tap(list, 12);
		assertEquals(View.GONE, footer(list).getVisibility());
		pullDown(list);
		waitFor(() -> list.getCount() == 12);
		tap(list, 11);
		waitFor(() -> list.getCount() == 13);
	}

	/** The text of the TextView id in the activity. */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the TextView id inside root. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the TextView id in row pos of the list. */
	protected static String text(ListView list, int pos, int id) {
		return text(list.getAdapter().getView(pos, null, list), id);
	}

	/** The content of a PullListView's footer: GONE once there is no more; its text tells the state. */
	protected static ViewGroup footer(ListView list) {
		// The footer is the adapter's last entry; its first child holds the content, and child 1
		// of that is the state text.
		return (ViewGroup) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
	}

	protected static String footerText(ListView list) {
		return ((TextView) footer(list).getChildAt(1)).getText().toString();
	}

	/** The intent the activity started last, or fails. */
	protected static Intent started(Activity activity) {
		// getNextStartedActivity takes the intent off the queue, so each call sees the next start.
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("nothing started");
		}
		return next;
	}

	/** Waits for the given toast text. */
	protected static void waitForToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Runs r with the proxy pointed at a local server that answers every request with State false,
	 * then points it back; r and the caller get the paths it was asked for.
	 */
	protected static List<String> failing(Consumer<List<String>> r) throws Exception {
		// The server thread adds paths while the test thread reads them, hence a concurrent list.
		final List<String> paths = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			paths.add(ex.getRequestURI().getRawPath());
			byte[] b = "{\"State\":\"false\",\"Message\":\"服务器忙\"}".getBytes(StandardCharsets.UTF_8);
			// The length is in bytes, not characters: each Chinese character here takes three
			// bytes in UTF-8.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		// Only the port is swapped; the proxy host stays 127.0.0.1.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			r.accept(paths);
		} finally {
			// Restored even when r throws, so later tests reach the news server again.
			System.setProperty("http.proxyPort", port);
			server.stop(0);
		}
		return paths;
	}
}
