package com.welvefen.adlib_android;

import android.os.Handler;
import android.os.Message;

/*
 * Handler of AdContainerLayout: message 1 carries the fetched ad to its notification, message 2
 * means that no ad came.
 */
class AdContainerHandler extends Handler {

	final AdContainerLayout owner;

	AdContainerHandler(AdContainerLayout layout) {
		owner = layout;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {
			AdContainerLayout.forwardNotification(owner, (AdData) msg.obj);
		} else if (msg.what == 2) {
			Logger.info("no ad received");
		}
	}
}
