/*
 * Declares the single no-argument callback, closeAd, for implementers.
 */
package com.welvefen.adlib_android;

public interface AdCloseListener {
	public abstract void closeAd();
}
