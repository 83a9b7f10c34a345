/*
 * Drives the browser layout's progress bar from WebView load progress. Once a page reaches 100, it
 * hides the bar and may notify the layout's handler and confirm the URL to the server.
 */
package com.welvefen.adlib_android;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebChromeHandler extends WebChromeClient {
	
	final AdBrowserLayout owner;
	
	WebChromeHandler(final AdBrowserLayout layout) {
		owner = layout;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		owner.progressBar.setProgress(newProgress);
		// setActive(false) runs before confirmToServer, so confirmation happens at most once while
		// the flag stays cleared. Without the no-network flag the handler is always notified; with
		// it, only when the delay value is 1.
		if (newProgress == 100) {
			owner.progressBar.setVisibility(View.GONE);
			if (!AdActivity.getNoNetwork(AdBrowserLayout.getActivity(owner))) {
				owner.handler.sendEmptyMessage(0);
				if (!AdActivity.isActive(AdBrowserLayout.getActivity(owner))) {
					return;
				}
				AdActivity.setActive(AdBrowserLayout.getActivity(owner), false);
				AdBrowserLayout.getActivity(owner).confirmToServer(AdActivity.getUrl(AdBrowserLayout.getActivity(owner)));
			}
			else {
				if (AdActivity.getDelay(AdBrowserLayout.getActivity(owner)) == 1) {
					owner.handler.sendEmptyMessage(0);
					if (AdActivity.isActive(AdBrowserLayout.getActivity(owner))) {
						
						AdActivity.setActive(AdBrowserLayout.getActivity(owner), false);
						AdBrowserLayout.getActivity(owner).confirmToServer(AdActivity.getUrl(AdBrowserLayout.getActivity(owner)));
					}
				}
			}
			
		}
		
	}
}
