package com.welvefen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvefen.adlib_android.FullActivity;
import com.welvefen.stubs.AdServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs HostActivity under Robolectric (the library's host here) against the stand-in ad server and
 * prints what a person would see. It asserts nothing: it is the example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

	@Test
	public void run() throws Exception {
		HttpServer server = AdServer.start(18080);
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("== first launch of the host app");
		Robolectric.buildActivity(HostActivity.class).setup();
		PopupWindow popup = null;
		for (int i = 0; i < 500 && (popup == null || !popup.isShowing()); i++) {
			idle(20);
			popup = shadowOf(app).getLatestPopupWindow();
		}
		if (popup != null && popup.isShowing()) {
			System.out.println("popup shown over the host's content: " + describe(popup.getContentView()));
		} else {
			System.out.println("no popup shown");
		}
		idle(2000);
		System.out.println("full-screen ad: " + (shadowOf(app).peekNextStartedActivity() == null
				? "nothing shown yet (its image was fetched for the next launch)" : "started"));

		System.out.println("== second launch of the host app");
		Robolectric.buildActivity(HostActivity.class).setup();
		Intent full = null;
		for (int i = 0; i < 500 && full == null; i++) {
			idle(20);
			full = shadowOf(app).getNextStartedActivity();
		}
		if (full == null) {
			System.out.println("no full-screen ad started");
		} else {
			Activity screen = Robolectric.buildActivity(FullActivity.class, full).setup().get();
			System.out.println(screen.getClass().getSimpleName() + " started, showing: "
					+ describe(screen.getWindow().getDecorView()));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			System.out.println(screen.getClass().getSimpleName() + (screen.isFinishing() ? " finished" : " still open"));
		}
		server.stop(0);
	}

	private static void idle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts and images a person sees in view. */
	private static String describe(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			return "text \"" + ((TextView) view).getText() + "\" ";
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			android.graphics.Bitmap b = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			return String.format("image %dx%d, colour #%06X ", b.getWidth(), b.getHeight(), b.getPixel(0, 0) & 0xFFFFFF);
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(describe(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
