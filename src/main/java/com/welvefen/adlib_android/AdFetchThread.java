/*
 * Background thread that requests an ad for the container layout's current type and builds its
 * display content with the layout's landscape flag. With an ad, it sends the layout's handler a
 * what 1 message carrying the AdData and the content under resultKey. Otherwise it sends what 2.
 * If the request throws, the stack trace is printed and no message is sent.
 */
package com.welvefen.adlib_android;

import android.os.Bundle;
import android.os.Message;

class AdFetchThread extends Thread {
	final AdContainerLayout adView;
	/**
	 * Bundle key for the built content; the receiving handler must read with the same key.
	 */
	private static final String resultKey = xorToString(toXorChars(""));

	AdFetchThread(AdContainerLayout layout) {
		super();
		this.adView = layout;
	}

	public void run() {
		try {
			AdData ad = AdRequester.requestAd(this.adView.getContext(),
					AdContainerLayout.getCurrentInfo().getType(), true);
			Message msg = new Message();
			if ((ad != null) && (!ad.equals(""))) {
				String resultStr = ad.buildContent(this.adView.getContext(),
						ad.getTitle(), ad.getText(), true,
						AdContainerLayout.isLandscape(this.adView));
				msg.obj = ad;
				Bundle resultBundle = new Bundle();
				resultBundle.putString(resultKey, resultStr);
				msg.setData(resultBundle);
				msg.what = 1;
				this.adView.handler.sendMessage(msg);
				if (!DebugFlags.debug) {
					return;
				}
			}
			// what 2 means no ad, and msg.obj stays null.
			msg.what = 2;
			this.adView.handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----- obfuscation methods below -----

	private static char[] toXorChars(String str) {
		// A single-character input is XORed with the position-4 key; any other length is returned
		// as is.
		char[] xorChars = str.toCharArray();

		if (xorChars.length == 1) {
			xorChars[0] ^= ',';
			return xorChars;
		}
		return xorChars;
	}

	/**
	 * XORs each character with a key picked by index modulo 5, writing into the given array.
	 */
	private static String xorToString(char[] xor) {
		char[] chars = xor;
		int size = xor.length;
		for (int i = 0; i < size; i++) {
			char xorChar = chars[i];
			switch (i % 5) {
			case 0:
				xorChar ^= '*';
				break;

			case 1:
				xorChar ^= 'P';
				break;

			case 2:
				xorChar ^= '#';
				break;

			case 3:
				xorChar ^= 'c';
				break;

			default:
				xorChar ^= ',';
				break;
			}
			chars[i] = xorChar;
		}

		return new String(chars).intern();
	}
}
