/*
 * Runs the notification ad path against a local ad server. The load task fetches an ad, stores it
 * in AdCache and creates a PendingIntent for AdActivity. NotificationTask then dies with a
 * NullPointerException, which the test captures through the default uncaught-exception handler. A
 * publisher without ads posts only message 2 and no task ever fails. AdParams is checked to
 * round-trip nested params, wrapped arrays and quoted text through its string form, and to refuse
 * text that is not a JSON object.
 */
package com.welvefen.adlib_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welvefen.stubs.AdServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class NotificationAdTest {
	/**
	 * Static, because it is started once for the whole class and shared by every test on port
	 * 18080.
	 */
	static HttpServer server;
	Activity host;
	AdContainerLayout layout;
	/**
	 * An atomic reference, because the dying thread writes it and the test thread reads it.
	 */
	final AtomicReference<Throwable> timerError = new AtomicReference<Throwable>();
	/**
	 * Captured when the instance is built. JUnit builds one instance per test, so this is the
	 * handler in place before that test.
	 */
	Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

	@BeforeClass
	public static void startServer() throws Exception {
		server = AdServer.start(18080);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void start() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new AdContainerLayout(host); // setup() stops at checkManifest (hidden names), with its blank dialog; the storage check would stop it too
		// The timer thread has no handler of its own, so its exception reaches this default
		// handler instead of disappearing.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> timerError.set(e));
	}

	@After
	public void stop() {
		Thread.setDefaultUncaughtExceptionHandler(before);
		AdRequester.setPublisherId(null);
	}

	/** Idles the main looper until the timer's NotificationTask fails or millis pass. */
	private void waitForTimer(long millis) throws InterruptedException {
		// Stops at the first captured error or at the deadline, and asserts nothing itself; each
		// caller checks timerError afterwards.
		for (long end = System.currentTimeMillis() + millis; timerError.get() == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void servedAdReachesNotificationTaskWhichStopsAtTheBlankServiceName() throws Exception {
		new AdLoadTask(layout).run(); // what setup's timer runs past the storage check: config, AdFetchThread, message 1
		waitForTimer(10000);
		// showNotification asked getSystemService(hidden "") for the manager: null, so notify is where it stops
		Throwable e = timerError.get();
		// String.valueOf(e) as the message shows what was thrown, or "null" when nothing was.
		assertTrue(String.valueOf(e), e instanceof NullPointerException);
		// The top stack frame must be NotificationTask.run itself, so the failure happened right
		// in the task, not in a deeper call.
		assertEquals("run", e.getStackTrace()[0].getMethodName());
		assertEquals(NotificationTask.class.getName(), e.getStackTrace()[0].getClassName());
		assertTrue(shadowOf((NotificationManager) host.getSystemService(Activity.NOTIFICATION_SERVICE))
				.getAllNotifications().isEmpty());
		// up to there it ran: the ad is kept, and the content intent opens AdActivity
		Cursor c = AdCache.getInstance(host, "").getReadableDatabase()
				.rawQuery("SELECT title FROM ads WHERE adId = ?", new String[] { "ad-0003" });
		// The row exists only if the served ad was stored before the task failed.
		assertTrue(c.moveToFirst());
		assertEquals("Sample app ad", c.getString(0));
		c.close();
		// No notification was posted, so the content intent is found in Robolectric's static list
		// of every PendingIntent created, read through reflection.
		Field f = ShadowPendingIntent.class.getDeclaredField("createdIntents");
		f.setAccessible(true);
		PendingIntent content = null;
		// If several activity intents exist, the last one created is kept.
		for (PendingIntent p : (List<PendingIntent>) f.get(null))
			if (shadowOf(p).isActivityIntent())
				content = p;
		assertEquals(AdActivity.class.getName(), shadowOf(content).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void noAdMeansNoNotificationTask() throws Exception {
		AdRequester.setPublisherId("unlisted-publisher");
		// Calling run() directly on the test thread means its messages are already queued, and not
		// yet handled, when hasMessages is checked.
		new AdFetchThread(layout).run(); // the server has no ad for it: message 2
		assertTrue(layout.handler.hasMessages(2) && !layout.handler.hasMessages(1));
		// Three seconds with no captured error show that NotificationTask never ran.
		waitForTimer(3000);
		assertNull(timerError.get());
	}

	@Test
	public void paramsRoundTripTheirText() throws Exception {
		AdParams inner = new AdParams();
		inner.setParam("cid", "42");
		JsonWrapper cells = new JsonWrapper();
		cells.add(inner);
		AdParams p = new AdParams();
		// The embedded quotes check that the string form escapes them and reading it back restores
		// them.
		p.setParam("title", "An \"ad\"");
		p.setParamValue("size", 2048);
		p.put("download", true);
		p.put("inner", inner);
		p.put("cells", cells);
		AdParams q = new AdParams(p.toString());
		assertEquals("An \"ad\"", q.getString("title"));
		assertEquals(2048, q.getInt("size"));
		assertEquals(Boolean.TRUE, q.get("download"));
		assertEquals("42", ((AdParams) q.get("inner")).getParam("cid"));
		// A wrapped array comes back as a JsonWrapper whose items are again AdParams.
		assertEquals("42", ((AdParams) ((JsonWrapper) q.get("cells")).items.get(0)).getParam("cid"));
	}

	@Test(expected = AdException.class)
	public void textThatIsNoObjectIsRefused() throws Exception {
		new AdParams("<html>502 Bad Gateway</html>");
	}
}
