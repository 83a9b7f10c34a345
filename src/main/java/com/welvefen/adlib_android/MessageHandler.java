package com.welvefen.adlib_android;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/*
 * Handler of AdBrowserLayout: message 0 (from WebChromeHandler) says that the page has loaded, so
 * the progress area above the page goes away.
 */
class MessageHandler extends Handler {

	final AdBrowserLayout owner;

	MessageHandler(AdBrowserLayout layout) {
		owner = layout;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other message codes are ignored; repeating message 0 leaves contentLayout gone.
		super.handleMessage(msg);
		if (msg.what == 0) {
			owner.contentLayout.setVisibility(View.GONE);
		}
	}
}
