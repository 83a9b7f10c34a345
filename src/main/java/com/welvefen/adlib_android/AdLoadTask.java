package com.welvefen.adlib_android;

import java.util.TimerTask;

/**
 * TimerTask that runs the container's download check.
 */
class AdLoadTask extends TimerTask {
	final AdContainerLayout adView;

	AdLoadTask(AdContainerLayout adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		AdContainerLayout.runDownloadCheck(adView);
	}
}
