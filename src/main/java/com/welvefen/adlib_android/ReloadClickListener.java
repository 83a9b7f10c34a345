/*
 * Reloads the current page by passing the web view's own getUrl result back to loadUrl.
 */
package com.welvefen.adlib_android;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	ReloadClickListener(AdBrowserLayout layout) {
		this.owner = layout;
	}

	public void onClick(View view) {
		AdActivity.getWebView(
				AdBrowserLayout.getActivity(owner))
				.loadUrl(
						AdActivity.getWebView(
								AdBrowserLayout
										.getActivity(owner))
								.getUrl());
	}

	final AdBrowserLayout owner;
	
}
