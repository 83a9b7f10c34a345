/*
 * Calls AdData.load for the given ad with -1L on its own thread.
 */
package com.welvefen.adlib_android;

class BackgroundTaskThread extends Thread {
	BackgroundTaskThread(AdData ad) {
		this.ad = ad;
	}

	@Override
	public void run() {
		AdData.load(ad, -1L);
	}

	final AdData ad;
	
}
