/*
 * Handles downloads that the ad web view starts. It logs the URL, then passes the URL, user agent,
 * content disposition, MIME type and length unchanged to AdActivity.submitAdFor. The activity is
 * reached through the owning WebViewHandler and its browser layout. The log prefix is decoded once
 * when the class loads.
 */
package com.welvefen.adlib_android;

import android.webkit.DownloadListener;

class DownloadStartListener implements DownloadListener {
	DownloadStartListener(WebViewHandler webViewHandler) {
		this.owner = webViewHandler;
	}

	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		Logger.info(new StringBuilder(logPrefix).append(url)
				.toString());
		AdActivity.submitAdFor(
				AdBrowserLayout.getActivity(WebViewHandler.getOwner(owner)),
				url, userAgent, contentDisposition,
				mimetype, contentLength);
	}

	final WebViewHandler owner;
	private static final String 
	logPrefix = decodeString(charsOf(""));
	
	private static char[] charsOf(String str) {
		char[] chars = str.toCharArray();
		// A one-char input is XORed with a fixed key first, then with the index key in
		// decodeString.
		if (chars.length == 1)
			chars[0] ^= 'h';
		return chars;
	}
  
	private static String decodeString(char[] str) {
		for (int i = 0, length = str.length; i < length; i++) {
			int intVal;
			switch (i % 5) {
			case 0:
				intVal = 91;
				break;
			case 1:
				intVal = 126;
				break;
			case 2:
				intVal = 103;
				break;
			case 3:
				intVal = 38;
				break;
			default:
				intVal = 104;
				break;
			}
			str[i] ^= intVal;
		}

		return new String(str).intern();
	}
	
}
