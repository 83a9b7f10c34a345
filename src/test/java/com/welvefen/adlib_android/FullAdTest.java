/*
 * Drives FullAdView end to end against a local ad server. The first view only prefetches the
 * image, and a second view then finds it on the device, starts FullActivity and shows it. The test
 * advances the main looper's clock to check when the listener hears the finish, when the ad is
 * hidden and when the screen finishes. A publisher with no ad gets only the failure call, and no
 * screen starts.
 */
package com.welvefen.adlib_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.welvefen.stubs.AdServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class FullAdTest {
	private HttpServer server;
	private Activity host;
	/**
	 * Records listener calls in the order they arrive, so the assertions check the sequence as
	 * well as the calls.
	 */
	private final List<String> heard = new ArrayList<>();
	private final AdListener listener = new AdListener() {
		public void onReceiveAd(Object ad) { heard.add("receive"); }
		public void onFailedToReceiveAd(Object ad) { heard.add("failed"); }
		public void onPlayFinish() { heard.add("finish"); }
	};

	@Before
	public void setUp() throws Exception {
		server = AdServer.start(18080);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
		// The publisher id is static in AdRequester, so it is reset here, or an unknown id would
		// carry into the next test.
		AdRequester.setPublisherId(null);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 500 rounds of 20 ms, about ten seconds. Each round idles the main looper
		// so that handler messages posted by the download thread get to run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void fullScreenAdIsPrefetchedThenShownForItsDisplayTime() throws Exception {
		// This is where AdDownloadThread stores that URL's image. Once the file is non-empty, the
		// first view's prefetch is done.
		File image = new File(AdDownloadThread.savePath("http://127.0.0.1:18080/img/green.png"));
		new FullAdView(host, listener);
		await(() -> image.length() > 0);

		// With the image already saved, this view hands its ad to the handler, which starts
		// FullActivity and tells the listener.
		new FullAdView(host, listener);
		await(() -> heard.contains("receive"));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FullActivity.class.getName(), started.getComponent().getClassName());
		FullActivity screen = Robolectric.buildActivity(FullActivity.class, started).setup().get();
		View shown = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		ImageView picture = (ImageView) ((ViewGroup) shown).getChildAt(0);
		// Reading a pixel of the shown bitmap proves the screen shows the downloaded picture, not
		// just some image.
		assertEquals(0xFF33AA55, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(5, 5)); // green.png

		ShadowChoreographer.setPaused(true); // else the fade-out's frames push the clock a second on
		// After five seconds the listener has heard "finish" and the ad is hidden, yet the screen
		// is not finishing. Only one second later is it finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(Arrays.asList("receive", "finish"), heard);
		assertEquals(View.GONE, shown.getVisibility());
		assertFalse(screen.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void noAdTellsListenerAndStartsNoScreen() throws Exception {
		// The server has no ad for this id, so the fetch fails.
		AdRequester.setPublisherId("unknown-publisher");
		new FullAdView(host, listener);
		await(() -> !heard.isEmpty());
		assertEquals(Arrays.asList("failed"), heard);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
