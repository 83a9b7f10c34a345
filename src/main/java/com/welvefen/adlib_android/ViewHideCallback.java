/*
 * When an ad load finishes, makes the image ad's view non-focusable and sets it to GONE.
 */
package com.welvefen.adlib_android;

import android.view.View;

class ViewHideCallback implements AdLoadCallback {
	ViewHideCallback(ImageAdView imageView) {
		this.owner = imageView;
	}

	@Override
	public void onFinished() {
		ImageAdView.getView(owner).setFocusable(false);
		ImageAdView.getView(owner).setVisibility(View.GONE);
	}

	final ImageAdView owner;
	
}
