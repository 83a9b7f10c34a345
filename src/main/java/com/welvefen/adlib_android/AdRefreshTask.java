package com.welvefen.adlib_android;

import android.os.Message;

import java.util.TimerTask;

class AdRefreshTask extends TimerTask {
	AdRefreshTask(AdClickListener listener) {
		this.owner = listener;
	}

	final AdClickListener owner;

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 11200;
		msg.obj = AdClickListener.getAdView( owner).currentAd;
		AdClickListener.getAdView( owner).refreshHandler
				.sendMessage( msg);
	}
}
