/*
 * Background thread that requests an ad for the impression view's ad unit. It adds the ad to the
 * shared AdCache, builds its content and sends what 1 to the view's handler, with the AdData as
 * obj and the content bundled under strings[2]. When no ad comes back, it logs and still sends
 * what 1, with the null or empty adData and no bundle. The handler must therefore check the data
 * itself. An exception is only logged.
 */
package com.welvefen.adlib_android;

import android.os.Bundle;
import android.os.Message;

import com.welvefen.download.DownloadUtils;

/**
 * {@link ImpressionAdView}: background thread that requests an ad
 *
 */
class AdRequestThread extends Thread {

	final ImpressionAdView adView;

	/**
	 * Construct an AdRequestThread with the super ImpressionAdView
	 *
	 * @param adView
	 *            the ImpressionAdView to which the thread refer to.
	 */
	AdRequestThread(ImpressionAdView adView) {
		super();
		this.adView = adView;
	}

	@Override
	public void run() {
		try {
			AdData adData = AdRequester.requestAd(ImpressionAdView.getAppContext(),
					ImpressionAdView.getAdUnit().getUnitId(), false);

			if (adData != null && !adData.equals("")) {
				AdCache ac = AdCache.getInstance(ImpressionAdView.getAppContext(),
						DownloadUtils.getApkDirPath());
				// The ad is cached before its content is built, so it stays cached even if
				// buildContent throws.
				ac.add(adData);
				String content = adData.buildContent(ImpressionAdView.getAppContext(),
						adData.getTitle(), adData.getText(), true,
						ImpressionAdView.isLandscape());

				Message msg = new Message();
				msg.obj = adData;
				Bundle bundle = new Bundle();
				bundle.putString(strings[2], content);
				msg.setData(bundle);
				msg.what = 1;
				adView.handler.sendMessage(msg);
				if (!DebugFlags.debug) {
					return;
				}
			}

			// The no-ad message uses the same what 1 code as success, so receivers tell the cases
			// apart only by obj and the bundle.
			Logger.info(strings[0]);
			Message msg = new Message();
			msg.obj = adData;
			msg.what = 1;
			adView.handler.sendMessage(msg);
		} catch (Exception e) {
			Logger.info(strings[1]);
		}
	}

	// ----- obfuscation methods below -----

	private static char[] toXorChars(String str) {
		// Single-character input is XORed once here with the position-4 key; other lengths pass
		// through.
		char[] xorChars = str.toCharArray();

		if (xorChars.length == 1) {
			xorChars[0] ^= '7';
			return xorChars;
		}
		return xorChars;
	}

	/**
	 * Keys repeat every five characters by index; the input array is overwritten and the interned
	 * result returned.
	 */
	private static String xorToString(char[] xor) {
		char[] chars = xor;
		int size = xor.length;
		for (int i = 0; i < size; i++) {
			char xorChar = chars[i];
			switch (i % 5) {
			case 0:
				xorChar ^= '1';
				break;

			case 1:
				xorChar ^= 'x';
				break;

			case 2:
				xorChar ^= 'U';
				break;

			case 3:
				xorChar ^= 'F';
				break;

			default:
				xorChar ^= '7';
				break;
			}
			chars[i] = xorChar;
		}

		return new String(chars).intern();
	}

	private static final String strings[] = {
		xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))
	};
}
