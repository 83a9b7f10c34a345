/*
 * Handler that applies full-screen ad results on its Looper thread. Message what 2 shows the
 * AlertDialog.Builder it carries. Message what 1 with an ad builds a new AdContentView into the
 * static FullAdView.contentView, sized, coloured and centred. It then records the current time in
 * AdCache, calls onReceiveAd and schedules PlayFinishThread. If the view is visible, it becomes
 * the current view and FullActivity starts. A null ad calls onFailedToReceiveAd; other codes are
 * ignored.
 */
package com.welvefen.adlib_android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;

class FullAdViewHandler extends Handler {

	final FullAdView adView;

	/**
	 * The no-argument Handler constructor binds to the creating thread's Looper, so it must be
	 * built on the UI thread.
	 */
	FullAdViewHandler(FullAdView fullAdView) {
		super();

		adView = fullAdView;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.what == 2) {
			AlertDialog.Builder builder = (AlertDialog.Builder) msg.obj;
			builder.show();
			if (!DebugFlags.debug) {
				return;
			}
		}

		if (msg.what != 1) {
			return;
		}

		try {
			AdData adData = (AdData) msg.obj;
			loaded: {
				if (adData == null || adData.equals("")) {
					break loaded;
				}

				// An empty image URL returns without notifying the listener of success or failure.
				String imageUrl = msg.getData().getString(strings[1]);
				if (imageUrl == null || imageUrl.length() == 0) {
					return;
				}

				// contentView is a static field, so each new ad replaces the view for every
				// FullAdView.
				FullAdView.contentView = null;
				FullAdView.contentView = new AdContentView(adData, adView.getContext(), false,
						FullAdView.getAdHeight(), FullAdView.getAdWidth(), imageUrl, 1, adView);
				FullAdView.contentView.setBackgroundColor(adView.getAdBackgroundColor());
				FullAdView.contentView.setTextColor(adView.getAdTextColor());

				// The view fills the parent width, takes the configured ad height and is centred
				// horizontally.
				RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, FullAdView.getAdHeight());
				rp.addRule(RelativeLayout.CENTER_HORIZONTAL);

				FullAdView.contentView.setLayoutParams(rp);
				FullAdView.contentView.attachTo(null);

				AdCache cache = AdCache.getInstance(FullAdView.getViewContext(adView),
						null);
				// The current time, formatted with pattern strings[0], is saved in the cache under
				// strings[2].
				SimpleDateFormat format = new SimpleDateFormat(strings[0]);

				java.util.Date date = new java.util.Date();
				cache.save(strings[2], format.format(date));

				if (FullAdView.getAdListener(adView) != null) {
					// Listener exceptions are swallowed so they cannot stop the display steps
					// after them.
					try {
						FullAdView.getAdListener(adView).onReceiveAd(adView);
					} catch (Exception e) {
					}
				}

				// The display time is in seconds and posted in milliseconds, so 5 gives 5000 ms.
				// Zero or below schedules nothing.
				if (adData.getDisplayTime() > 0) {
					new Handler().postDelayed(
							new PlayFinishThread(this), adData.getDisplayTime() * 1000);
				}

				// Only a visible content view launches FullActivity; otherwise it is hidden.
				if (FullAdView.contentView.getVisibility() == View.VISIBLE) {
					FullAdView.setCurrentView(adView, FullAdView.contentView);

					Intent intent = new Intent(AdRequester.getAppContext(),
							FullActivity.class);
					adView.getContext().startActivity(intent);

					if (!DebugFlags.debug) {
						return;
					}
				}
				FullAdView.contentView.setVisibility(View.GONE);

				if (!DebugFlags.debug) {
					return;
				}
			}

			// no ad received: notify the listener
			if (FullAdView.getAdListener(adView) == null) {
				return;
			}
			try {
				FullAdView.getAdListener(adView).onFailedToReceiveAd(adView);
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static accessor for the FullAdView this handler serves.
	 */
	static FullAdView getAdView(FullAdViewHandler fullAdViewHandler) {
		return fullAdViewHandler.adView;
	}

	// ----- obfuscation methods below -----

	private static char[] toXorChars(String str) {
		// One-character input is XORed with the position-4 key; other lengths are returned
		// unchanged.
		char[] xorChars = str.toCharArray();

		if (xorChars.length == 1) {
			xorChars[0] ^= '[';
			return xorChars;
		}
		return xorChars;
	}

	/**
	 * Each character is XORed by index modulo 5 with one of five keys, in place, then interned.
	 */
	private static String xorToString(char[] xor) {
		char[] chars = xor;
		int size = xor.length;
		for (int i = 0; i < size; i++) {
			char xorChar = chars[i];
			switch (i % 5) {
			case 0:
				xorChar ^= 'e';
				break;

			case 1:
				xorChar ^= 'q';
				break;

			case 2:
				xorChar ^= 'j';
				break;

			case 3:
				xorChar ^= 'z';
				break;

			default:
				xorChar ^= '[';
				break;
			}
			chars[i] = xorChar;
		}

		return new String(chars).intern();
	}

	private static final String strings[] = {
		xorToString(toXorChars("")),
		xorToString(toXorChars("")), xorToString(toXorChars(""))
	};

}
