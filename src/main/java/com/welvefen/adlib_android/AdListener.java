package com.welvefen.adlib_android;

/**
 * Listener of the library's ads. The popup (ImpressionAdView) and the full-screen ad (FullAdView)
 * both call it, each passing itself as the ad.
 */
public interface AdListener {
	public abstract void onReceiveAd(Object ad);

	public abstract void onFailedToReceiveAd(Object ad);

	/** The full-screen ad's display time is over. */
	public abstract void onPlayFinish();
}
