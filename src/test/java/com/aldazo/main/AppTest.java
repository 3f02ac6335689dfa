package com.aldazo.main;

import java.io.File;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.util.ReflectionHelpers;

import com.aldazo.dao.NewsInfoDao;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the job tests: the news server replacement from stubs/, reached through the JVM's
 * HTTP proxy setting, and a bounded wait for the app's network callbacks.
 */
public abstract class AppTest {

	protected static NewsServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server is static and started once, then reused by every later test class in the same
		// JVM.
		if (server == null) {
			server = NewsServer.start(new File("stubs/news-data.json"));
		}
		// Pointing the JVM's HTTP proxy here sends the app's requests to the local server whatever
		// host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** NewsInfoDao keeps its database handles in statics, still open on an earlier test's database. */
	@Before
	public void freshListCache() {
		// Runs before every test, so no test starts with the handles an earlier one left behind.
		ReflectionHelpers.setStaticField(NewsInfoDao.class, "dbWrite", null);
		ReflectionHelpers.setStaticField(NewsInfoDao.class, "dbRead", null);
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Posted callbacks run before each check, so results delivered to the main thread
			// become visible.
			ShadowLooper.idleMainLooper();
			// An exception from the condition, such as a view not created yet, counts as not yet
			// met and the loop goes on.
			try {
				if (condition.call()) {
					return;
				}
			} catch (Exception e) {
				// not there yet
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The 20 ms pause gives background network threads time between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
