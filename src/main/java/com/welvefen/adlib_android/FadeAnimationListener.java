/*
 * Swaps ads with two animations: when the listened animation starts, the stored alpha animation
 * starts on the view's current ad. When it ends, the current ad is removed and the pending ad is
 * shown.
 */
package com.welvefen.adlib_android;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

/**
 * AnimationListener for ad fade-ins and outs.
 */
class FadeAnimationListener implements AnimationListener {
	private final AlphaAnimation animation;
	private final AdContentView pendingAd;
	final WelvefenAdView adView;

	FadeAnimationListener(WelvefenAdView adView, AlphaAnimation animation, AdContentView pendingAd) {
		this.adView = adView;
		this.animation = animation;
		this.pendingAd = pendingAd;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Start the stored animation on the current ad
		if (WelvefenAdView.getCurrentAd(adView) != null) {
			WelvefenAdView.getCurrentAd(adView).startAnimation(this.animation);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		WelvefenAdView.removeCurrentAd(adView);

		WelvefenAdView.showAd(adView, pendingAd);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
