/*
 * run calls finish on the stored FullActivity, on whatever thread runs it.
 */
package com.welvefen.adlib_android;

class FinishActivityThread extends Thread {
	FinishActivityThread(FullActivity adActivity) {
		this.activity = adActivity;
	}

	@Override
	public void run() {
		activity.finish();
	}

	final FullActivity activity;
	
}
