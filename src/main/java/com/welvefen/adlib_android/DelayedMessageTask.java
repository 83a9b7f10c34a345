/*
 * Timer task that posts a message with code 11100 to the owner's db handler each time it runs.
 */
package com.welvefen.adlib_android;

import android.os.Message;

import java.util.TimerTask;

class DelayedMessageTask extends TimerTask {
	
	final AdContentView owner;
	
	DelayedMessageTask(final AdContentView view) {
		owner = view;
	}
	
	@Override
	public void run() {
		Message msgToSend = new Message();
		msgToSend.what = 11100;
		owner.db.sendMessage(msgToSend);
	}
}
