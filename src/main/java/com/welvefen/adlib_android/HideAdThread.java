/*
 * If the activity has an ad view, runs its fade-out, sets it to GONE and clears the static
 * FullAdView.current. With no view, nothing changes. It touches views, so run must execute on the
 * UI thread.
 */
package com.welvefen.adlib_android;

import android.view.View;

class HideAdThread extends Thread {
	HideAdThread(FullActivity adActivity) {
		this.activity = adActivity;
	}

	@Override
	public void run() {
		if (FullActivity.getAdView(activity) != null) {
			FullAdView.applyFadeOut(FullActivity
					.getAdView(activity));
			FullActivity.getAdView(activity).setVisibility(
					View.GONE);
			FullAdView.current = null;
		}
	}

	final FullActivity activity;
	
}
