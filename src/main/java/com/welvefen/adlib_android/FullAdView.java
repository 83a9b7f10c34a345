package com.welvefen.adlib_android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * The library's full-screen ad. Creating it starts AdDownloadThread, which fetches an ad of the
 * full-screen unit; the first time it only saves the ad's image, and once the image is on the device
 * it hands the ad to messageHandler (FullAdViewHandler); that builds contentView,
 * makes it the current view and starts FullActivity, which shows adView. As in ImpressionAdView
 * the views are static, so the last full-screen ad is the one shown. A tap on the ad closes it
 * through closeAd, this being the view's AdCloseListener.
 */
public class FullAdView implements AdCloseListener {

	static AdContentView adView;
	static AdContentView contentView;
	static AdContentView current;
	static boolean shown = false;
	/**
	 * These are static, so each new FullAdView resizes the ad for every instance.
	 */
	private static int adWidth;
	private static int adHeight;
	private final Context context;
	private final AdListener listener;
	/** The secondary image is the one for a landscape screen. */
	private final boolean secondary;
	final FullAdViewHandler messageHandler = new FullAdViewHandler(this);

	public FullAdView(Context context, AdListener listener) {
		this.context = context;
		this.listener = listener;
		AdRequester.init(context);
		// Sized as ImpressionAdView sizes channel 6: the screen's width, the unit's height by density.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		adWidth = dm.widthPixels;
		// A unit 50 high at density 2.0 gives 100 pixels; the cast drops any fraction.
		adHeight = (int) (getAdUnit().getHeight() * dm.density);
		// Orientation is read once here; rotating the screen later does not change which image is
		// used.
		secondary = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// The thread is started last so that every field it may read is already set.
		new AdDownloadThread(this).start();
	}

	static AdSize getAdUnit() {
		return AdSize.PORTRAIT_BANNER;
	}

	static int getAdWidth() {
		return adWidth;
	}

	static int getAdHeight() {
		return adHeight;
	}

	int getAdBackgroundColor() {
		return Color.BLACK;
	}

	int getAdTextColor() {
		return Color.WHITE;
	}

	Context getContext() {
		return context;
	}

	static Context getViewContext(FullAdView view) {
		return view.context;
	}

	static AdListener getAdListener(FullAdView view) {
		return view.listener;
	}

	static AdListener getListener(FullAdView view) {
		return view.listener;
	}

	static boolean useSecondaryUrl(FullAdView view) {
		return view.secondary;
	}

	/** The view becomes the one FullActivity shows. */
	static void setCurrentView(FullAdView view, AdContentView content) {
		// current and adView always change together, and shown is set with them.
		current = content;
		adView = content;
		shown = true;
	}

	/** Hides the shown ad; FullActivity finishes when it next resumes. */
	static void closeAd(FullAdView view) {
		// shown is cleared even when no ad view exists yet, so an early close still resets it.
		shown = false;
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
	}

	public void closeAd() {
		closeAd(this);
	}

	/**
	 * The animation only fades the view and leaves its visibility unchanged; when it ends the view
	 * draws at full alpha again.
	 */
	static void applyFadeOut(AdContentView view) {
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
		fade.setDuration(1000);
		view.startAnimation(fade);
	}
}
