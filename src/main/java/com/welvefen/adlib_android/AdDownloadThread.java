/*
 * Fetches an ad for the full-screen view off the main thread, then either starts the media
 * download or, if the chosen image is already on disk, posts the ad and the image path to the
 * view's handler with what set to 1. A null ad is posted the same way, so the handler must accept
 * a null obj. FullAdView.useSecondaryUrl picks the URL, and savePath maps that URL to a local
 * file. Any exception in run is printed and swallowed, and no message is sent for it.
 */
package com.welvefen.adlib_android;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import java.io.File;

class AdDownloadThread extends Thread {
	AdDownloadThread(FullAdView fullAdView) {
		this.adView = fullAdView;
	}

	@Override
	public void run() {
		try {
			AdData adInfo = AdRequester
					.requestAd(adView
							.getContext(),
							FullAdView
									.getAdUnit()
									.getType(),
							false);
			Message msg = new Message();
			if (adInfo == null || adInfo.equals("")) {
				Logger.info(pathParts[1]);
				msg.obj = adInfo;
				msg.what = 1;
				adView.messageHandler.sendMessage(msg);
				return;
			}
			String img = "";
			String save = "";
			if (FullAdView.useSecondaryUrl(adView))
			{
				img = adInfo.getSecondaryUrl();
				save = savePath(img);
			} else {
				img = adInfo.getPrimaryUrl();
				save = savePath(img);
			}
			File f = new File(save);
			// When the file is missing, no message is sent here; downloadMedia gets both URLs and
			// the same secondary choice.
			if (!f.exists())
			{
				adInfo.downloadMedia(adView.getContext(), adInfo.getPrimaryUrl(),
						adInfo.getSecondaryUrl(), true,
						FullAdView.useSecondaryUrl(adView));
			} else {
				msg.obj = adInfo;
				Bundle data = new Bundle();
				data.putString(pathParts[2], img);
				msg.setData(data);
				msg.what = 1;
				adView.messageHandler.sendMessage(msg);
				// With the debug flag set, a second message is sent as well, built by
				// Message.obtain from the first.
				if (DebugFlags.debug) {
					Logger.info(pathParts[1]);
					msg.obj = adInfo;
					msg.what = 1;
					adView.messageHandler.sendMessage(Message.obtain(msg));
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/** The file the image at url is saved to. */
	static String savePath(String url) {
		String type = url.substring(url.lastIndexOf("."));
		return new StringBuilder(Environment.getExternalStorageDirectory() + pathParts[0]).append(pathParts[3])
				.append("/").append(ManifestReporter.hexDigest(url)).append(type).toString();
	}

	final FullAdView adView;
	private static final String pathParts[] = {
		decodeString(charsOf("")), 
		decodeString(charsOf("")),
		decodeString(charsOf("")), 
		decodeString(charsOf(""))};
	
	private static char[] charsOf(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 'D';
		return chars;
	}
	
	/**
	 * XORs each char with one of five keys picked by its index mod 5 and interns the result;
	 * applying it twice gives back the input.
	 */
	private static String decodeString(char[] str) {
		for (int i = 0, length = str.length; i < length; i++) {
			int intVal;
			switch (i % 5) {
			case 0:
				intVal = 36;
				break;
			case 1:
				intVal = 13;
				break;
			case 2:
				intVal = 36;
				break;
			case 3:
				intVal = 99;
				break;
			default:
				intVal = 68;
				break;
			}
			str[i] ^= intVal;
		}

		return new String(str).intern();
	}
}
