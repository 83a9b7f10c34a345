package com.welvefen.adlib_android;

import android.os.Message;

import java.util.TimerTask;

/**
 * Timer task that sends message 3 to the ad view's handler.
 */
class RefreshTask extends TimerTask {
    final WelvefenAdView adView;

    RefreshTask(WelvefenAdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
    	Message message = new Message();
		message.what = 3;
		adView.handler.sendMessage(message);
    }
}
