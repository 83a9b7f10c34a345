/*
 * Exercises ImpressionAdView's popup against a local ad server. A served ad shows its image and an
 * opaque text colour, then hides when closed. A publisher without ads gets only the failure call.
 * An answer with no ad, unreadable text or a stopped server each yield null. A tap opens the ad's
 * click URL in AdActivity, hides the ad and refreshes it. For an ad whose app is installed, the
 * tap shows a dialog and starts nothing.
 */
package com.welvefen.adlib_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvefen.stubs.AdServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The popup ad and a tap on it, as a host activity calls them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PopupAdTest {
	/**
	 * JUnit builds a fresh instance for each test, so each test gets its own fully set-up activity
	 * with a content view to anchor the popup.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final View parent = activity.findViewById(android.R.id.content);
	private HttpServer server;
	private String heard;
	private PopupWindow popup;

	@Before
	public void setUp() throws Exception {
		server = AdServer.start(18080);
	}

	@After
	public void tearDown() {
		// close is static, like the views it closes, so calling it after every test keeps one
		// test's popup from showing in the next.
		ImpressionAdView.close();
		// One test stops the server itself and clears the field.
		if (server != null)
			server.stop(0);
	}

	/** Shows the popup and waits for the listener; the shown ad's view, if any. */
	private AdContentView show(ImpressionAdView view) throws Exception {
		view.setAdListener(new AdListener() {
			// The ad passed on success is the PopupWindow itself.
			public void onReceiveAd(Object ad) { heard = "receive"; popup = (PopupWindow) ad; }
			public void onFailedToReceiveAd(Object ad) { heard = "fail"; }
			public void onPlayFinish() {}
		});
		view.show();
		until(() -> heard != null);
		// The popup's content is a ViewGroup whose first child is the ad view. The result is null
		// when the listener heard only a failure.
		return popup == null ? null : (AdContentView) ((ViewGroup) popup.getContentView()).getChildAt(0);
	}

	private static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			// Sleeps first, then idles, so messages posted by the fetch thread during the pause
			// run before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void popupShowsServedAdInOpaqueTextColourUntilClosed() throws Exception {
		// The colour 0x336699 has no alpha byte; the text later reads 0xFF336699, so full opacity
		// is added.
		AdContentView ad = show(new ImpressionAdView(activity, parent, 0, 0, 0x336699, false, null));
		assertEquals("receive", heard);
		assertTrue(popup.isShowing());
		Bitmap shown = ((BitmapDrawable) ((ImageView) ad.getChildAt(0)).getDrawable()).getBitmap();
		Bitmap served = BitmapFactory.decodeFile("stubs/img/red.png");
		// Comparing the size and one pixel with the served file shows the image is shown as
		// decoded, without scaling.
		assertEquals(served.getWidth(), shown.getWidth());
		assertEquals(served.getHeight(), shown.getHeight());
		assertEquals(served.getPixel(1, 1), shown.getPixel(1, 1));
		assertEquals(0xFF336699, ((TextView) ad.getChildAt(1)).getCurrentTextColor());
		ImpressionAdView.close();
		assertFalse(popup.isShowing());
	}

	@Test
	public void publisherWithoutAdsGetsNoAd() throws Exception {
		assertNull(show(new ImpressionAdView(activity, "no-such-publisher", parent, 0, 0, 0, false, null)));
		assertEquals("fail", heard);
	}

	@Test
	public void answerWithoutAdOrNoServerGivesNoAd() {
		// These are two kinds of answer with no ad: an explicit null and text that is not JSON.
		assertNull(AdData.fromAnswer("{\"ad\":null}"));
		assertNull(AdData.fromAnswer("not json"));
		server.stop(0);
		server = null;
		// init runs again after the server is stopped, so fetchAd has nothing to connect to.
		AdRequester.init(activity);
		assertNull(AdRequester.fetchAd(activity));
	}

	@Test
	public void tapOpensClickUrlInAdActivityThenRefreshesTheAd() throws Exception {
		AdContentView ad = show(new ImpressionAdView(activity, parent, 0, 0, 0, false, null));
		ad.setPressed(true);
		ad.performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("https://example.com/popup", started.getDataString());
		// The ad hides at once on the tap; the poll then waits until the refreshed ad makes it
		// visible again.
		assertEquals(View.GONE, ad.getVisibility());
		until(() -> ad.getVisibility() == View.VISIBLE);
	}

	@Test
	public void tapOnInstalledAppsAdOffersToLaunchIt() throws Exception {
		// installs the app; its dialog's buttons carry hidden (blank) labels, so none shows to press
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.example.sampleapp", "com.example.sampleapp.Main"));
		// This test expects the tall banner request to return the ad for the app installed above.
		AdContentView ad = show(new ImpressionAdView(activity, parent, 0, 0, 0, false, AdSize.TALL_BANNER, null));
		ad.setPressed(true);
		ad.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The tap shows the dialog and does not start any activity itself.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// its launch listener, run on an app with no launch activity, starts nothing
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs anything the button posted before the check that no activity was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
