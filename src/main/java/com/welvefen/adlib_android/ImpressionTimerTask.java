/*
 * Timer task that, each time it fires, sends a message with code 5 to the owning
 * ImpressionAdView's messageHandler.
 */
package com.welvefen.adlib_android;

import android.os.Message;

import java.util.TimerTask;

class ImpressionTimerTask extends TimerTask {
	
	final ImpressionAdView owner;
	
	ImpressionTimerTask(final ImpressionAdView adImpressionView) {
		owner = adImpressionView;
	}
	
	@Override
	public void run() {
		Message msgToSend = new Message();
		msgToSend.what = 5;
		owner.messageHandler.sendMessage(msgToSend);
		
	}
}
