package com.welvefen.adlib_android;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

class ForwardClickListener implements View.OnClickListener {
	ForwardClickListener(AdBrowserLayout browserLayoutCreator) {
		this.owner = browserLayoutCreator;
	}

	public void onClick(View view) {
		boolean passThrough = DebugFlags.debug;
		AdActivity.getWebView(
				AdBrowserLayout.getActivity(owner)).goForward();
		if (AdActivity.getWebView(
						AdBrowserLayout.getActivity(owner))
				.canGoForward()) {
			AdBrowserLayout.getActivity(owner).actionButton
					.setBackgroundDrawable(new BitmapDrawable(
							AdBrowserLayout
									.getActivity(owner).iconBitmap));
			if (passThrough)
				AdBrowserLayout.getActivity(owner).actionButton
						.setBackgroundDrawable(new BitmapDrawable(
								AdBrowserLayout
										.getActivity(owner).bannerBitmap));
		} else
			AdBrowserLayout.getActivity(owner).actionButton
					.setBackgroundDrawable(new BitmapDrawable(
							AdBrowserLayout
									.getActivity(owner).bannerBitmap));
		if (AdActivity.getWebView(
						AdBrowserLayout.getActivity(owner))
				.canGoBack()) {
			AdBrowserLayout.getActivity(owner).closeButton
					.setBackgroundDrawable(new BitmapDrawable(
							AdBrowserLayout
									.getActivity(owner).normalBitmap));
			if (passThrough)
				AdBrowserLayout.getActivity(owner).closeButton
						.setBackgroundDrawable(new BitmapDrawable(
								AdBrowserLayout
										.getActivity(owner).pressedBitmap));
		} else
			AdBrowserLayout.getActivity(owner).closeButton
					.setBackgroundDrawable(new BitmapDrawable(
							AdBrowserLayout
									.getActivity(owner).pressedBitmap));
	}

	final AdBrowserLayout owner;
	
}
