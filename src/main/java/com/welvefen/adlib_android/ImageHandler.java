/*
 * Whenever any message arrives, sets the ImageAdView's image view background to a BitmapDrawable
 * of its current bitmap, ignoring the message's contents.
 */
package com.welvefen.adlib_android;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

class ImageHandler extends Handler {

	final ImageAdView imageAdView;

	ImageHandler(ImageAdView imageAdView) {
		super();
		this.imageAdView = imageAdView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void handleMessage(Message msg) {
		ImageAdView.getImageView(imageAdView).setBackgroundDrawable(
				new BitmapDrawable(ImageAdView.getBitmap(imageAdView)));
	}

}
