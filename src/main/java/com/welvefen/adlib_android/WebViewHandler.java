/*
 * WebViewClient for the ad browser layout. It logs page starts and finishes, switches the back and
 * forward button images to match the WebView's history, and routes link clicks. URLs that begin
 * with a given prefix go to another activity as an intent. All other URLs load in the same
 * WebView, which gets a fresh DownloadStartListener.
 */
package com.welvefen.adlib_android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewHandler extends WebViewClient {
	
	final AdBrowserLayout owner;
	
	WebViewHandler(AdBrowserLayout owner) {
		this.owner = owner;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.info(stringTable[0] + url);
		// The enabled or disabled bitmap is chosen again after every finished page, so both
		// buttons follow the navigation history.
		if (view.canGoBack())
			AdBrowserLayout.getActivity(owner).backButton.setBackgroundDrawable(new BitmapDrawable(AdBrowserLayout.getActivity(owner).backBitmap));
		else
			AdBrowserLayout.getActivity(owner).backButton.setBackgroundDrawable(new BitmapDrawable(AdBrowserLayout.getActivity(owner).backDisabledBitmap));
		if (view.canGoForward())
			AdBrowserLayout.getActivity(owner).forwardButton.setBackgroundDrawable(new BitmapDrawable(AdBrowserLayout.getActivity(owner).forwardBitmap));
		else
			AdBrowserLayout.getActivity(owner).forwardButton.setBackgroundDrawable(new BitmapDrawable(AdBrowserLayout.getActivity(owner).forwardDisabledBitmap));
		super.onPageFinished(view, url);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Logger.info(stringTable[1] + url);
		
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.info(stringTable[3] + url);
		// indexOf == 0 tests that the URL starts with the prefix; a match later in the URL does
		// not count.
		if (url.indexOf(stringTable[2]) == 0) {
			// Matching URLs are handed to an external activity
			Intent uriIntent = new Intent();
			uriIntent.setAction(stringTable[5]);
			uriIntent.setData(Uri.parse(url));
			uriIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AdBrowserLayout.getActivity(owner).startActivity(uriIntent);
		}
		else {
			Logger.info(stringTable[4] + url);
			view.loadUrl(url);
			// The download listener is installed after loadUrl and replaced on each intercepted
			// link, each one bound to this handler.
			view.setDownloadListener(new DownloadStartListener(this));
		}
		
		// Returning true tells the WebView the URL was handled here, so it does not load it on its
		// own.
		return true;
	}
	
	/**
	 * Static accessor for the owning layout, usable from other classes in the package.
	 */
	static AdBrowserLayout getOwner(WebViewHandler webViewHandler) {
		return webViewHandler.owner; 
	}
	private static char[] decodeChars(String s) {
		char[] buffer = s.toCharArray();
		if (buffer.length == 1)
			buffer[0] ^= 83;
		return buffer;
	}
	
	// XOR with a repeating five-key sequence
	private static String decodeString(char[] buffer) {
		int n = buffer.length;
		for (int i = 0; i < n; i++) {
			int k;
			switch (i % 5) {
			case 0:
				k = 42;
				break;
			case 1:
				k = 123;
				break;
			case 2:
				k = 91;
				break;
			case 3:
				k = 120;
				break;
			default:
				k = 83;
				break;
			}
			buffer[i] ^= k;
		}
		return new String(buffer).intern();
	}
	
	private static final String[] stringTable = { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")) };
	
}
