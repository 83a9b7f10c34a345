/*
 * Dialog click handler that holds a FullAdView but does nothing on click, unlike the close
 * listener, which calls closeAd.
 */
package com.welvefen.adlib_android;

import android.content.DialogInterface;

/**
 * Listener for onClick events.
 */
class FullAdDismissListener implements android.content.DialogInterface.OnClickListener {
	final FullAdView adView;

	FullAdDismissListener(FullAdView adView) {
		this.adView = adView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
