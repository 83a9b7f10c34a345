/*
 * Tells the listener of the handler's ad view that playback finished, and skips the call when no
 * listener is set.
 */
package com.welvefen.adlib_android;

class PlayFinishThread extends Thread {
	PlayFinishThread(FullAdViewHandler handler) {
		this.owner = handler;
	}

	@Override
	public void run() {
		if (FullAdView.getListener(FullAdViewHandler
				.getAdView(owner)) != null) {
			FullAdView.getListener(FullAdViewHandler
					.getAdView(owner))
					.onPlayFinish();
		}
	}

	final FullAdViewHandler owner;
	
}
