/*
 * Handles the browser's forward button. It moves the web view forward, then sets each navigation
 * button's background to its enabled or disabled bitmap, based on canGoForward and canGoBack.
 * Every lookup goes through AdBrowserLayout.getActivity(owner), so that activity and its bitmaps
 * must exist before a click.
 */
package com.welvefen.adlib_android;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

class ForwardClickListener implements View.OnClickListener {
	ForwardClickListener(AdBrowserLayout layout) {
		this.owner = layout;
	}

	public void onClick(View view) {
		// With DebugFlags.debug set, a button that got its enabled image is at once given the
		// disabled image, so both buttons end up showing disabled.
		boolean passThrough = DebugFlags.debug;
		AdActivity.getWebView(
				AdBrowserLayout.getActivity(owner)).goForward();
		// Both checks run after goForward was called on the same web view.
		if (AdActivity.getWebView(
						AdBrowserLayout.getActivity(owner))
				.canGoForward()) {
			AdBrowserLayout.getActivity(owner).forwardButton
					.setBackgroundDrawable(new BitmapDrawable(
							AdBrowserLayout
									.getActivity(owner).forwardBitmap));
			if (passThrough)
				AdBrowserLayout.getActivity(owner).forwardButton
						.setBackgroundDrawable(new BitmapDrawable(
								AdBrowserLayout
										.getActivity(owner).forwardDisabledBitmap));
		} else
			AdBrowserLayout.getActivity(owner).forwardButton
					.setBackgroundDrawable(new BitmapDrawable(
							AdBrowserLayout
									.getActivity(owner).forwardDisabledBitmap));
		if (AdActivity.getWebView(
						AdBrowserLayout.getActivity(owner))
				.canGoBack()) {
			AdBrowserLayout.getActivity(owner).backButton
					.setBackgroundDrawable(new BitmapDrawable(
							AdBrowserLayout
									.getActivity(owner).backBitmap));
			if (passThrough)
				AdBrowserLayout.getActivity(owner).backButton
						.setBackgroundDrawable(new BitmapDrawable(
								AdBrowserLayout
										.getActivity(owner).backDisabledBitmap));
		} else
			AdBrowserLayout.getActivity(owner).backButton
					.setBackgroundDrawable(new BitmapDrawable(
							AdBrowserLayout
									.getActivity(owner).backDisabledBitmap));
	}

	final AdBrowserLayout owner;
	
}
