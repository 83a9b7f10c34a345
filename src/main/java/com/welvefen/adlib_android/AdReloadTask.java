package com.welvefen.adlib_android;

import android.os.Message;

import java.util.TimerTask;

class AdReloadTask extends TimerTask {
	AdReloadTask( AdClickListener listener) {
		this.owner = listener;
	}

	final AdClickListener owner;

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 11200;
		msg.obj = AdClickListener.getAdView(this.owner).currentAd;
		AdClickListener.getAdView(owner).refreshHandler
				.sendMessage( msg);
	}
}
