package com.lorsano.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.AdServer;

/**
 * Starts the stand-in ad server once, before the SDK first reads its setting, and helps the tests wait.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServedTest {
	static final String POP_LINK = "https://games.example/store/puzzle";
	static final String BLOCK_LINK = "https://games.example/store/racer";
	static final String EXIT_LINK = "https://games.example/store/farm";
	static AdServer server;

	@Before
	public void serve() throws Exception {
		// Started once for all tests; the property pointing the SDK at it is set here, before the
		// SDK first reads it.
		if (server == null) {
			server = new AdServer(0);
			System.setProperty("crosspromotion.server", server.root());
		}
		// The server and its click list are shared, so each test starts with both reset.
		server.setFailing(false);
		server.clicks().clear();
	}

	static ExampleActivity launch() {
		return Robolectric.buildActivity(ExampleActivity.class).setup().get();
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before every check so work posted to the main thread runs; the sleep below
			// gives other threads time.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// Checked after the condition, so a condition that holds at the deadline still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until the SDK has logged a message that starts so. */
	static void waitForLog(final String start) throws Exception {
		waitFor(() -> ShadowLog.getLogsForTag("ZYCrossPromotion").stream().anyMatch(log -> log.msg.startsWith(start)));
	}

	static boolean cached(String url) {
		return CacheManager.isExistCache(CommonUtils.md5(url));
	}

	/** The topmost overlay window the SDK added, or null. */
	static View overlay() {
		List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
		View top = views.isEmpty() ? null : views.get(views.size() - 1);
		// Only RelativeLayout or LinearLayout roots count as SDK overlays; the activity's own
		// window root is neither, so it gives null.
		return top instanceof RelativeLayout || top instanceof LinearLayout ? top : null;
	}

	/** The link was opened outside (ACTION_VIEW) and its click reached the server. */
	static void assertOpenedAndPosted(Activity activity, final String link) throws Exception {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(link, intent.getDataString());
		// The post may reach the server after the click returns, so the list is polled.
		waitFor(() -> server.clicks().contains(link));
	}
}
