package com.welvefen.adlib_android;

import android.app.AlertDialog;
import android.os.Message;

/*
 * Background thread that asks for a URL and, when one is returned,
 * posts a dialog offering it.
 */
class UpdateCheckThread extends Thread {

	final ImpressionAdView adView;

	/**
	 * Construct an UpdateCheckThread with the ImpressionAdView
	 *
	 * @param adView
	 *            the ImpressionAdView to which the thread refer to
	 */
	UpdateCheckThread(ImpressionAdView adView) {
		super();
		this.adView = adView;
	}

	@Override
	public void run() {
		try {
			String strUrl = AdRequester.getUpdateUrl(1);
			if (!ManifestReporter.isBlank(strUrl)) {
				Logger.debug(UpdateCheckThread.strings[1] + strUrl);
				AlertDialog.Builder builder = new AlertDialog.Builder(ImpressionAdView.getAppContext());
				builder.setTitle(UpdateCheckThread.strings[3])
						.setMessage(UpdateCheckThread.strings[0]);

				builder.setPositiveButton(UpdateCheckThread.strings[5],
						new OpenUrlDialogListener(this,strUrl));
				builder.setNegativeButton(UpdateCheckThread.strings[2],
						new EmptyDialogClickListener(this));

				// send message to UI thread to dispatch the AlertDialog
				Message msg = new Message();
				msg.what = 2;
				msg.obj = builder;
				this.adView.messageHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			Logger.info(UpdateCheckThread.strings[4]);
		}
	}

	// ----- obfuscation methods below -----

	private static char[] toXorChars(String str) {
		char[] xorChars = str.toCharArray();

		if (xorChars.length == 1) {
			xorChars[0] ^= 'E';
			return xorChars;
		}
		return xorChars;
	}

	private static String xorToString(char[] xor) {
		char[] chars = xor;
		int size = xor.length;
		for (int i = 0; i < size; i++) {
			char xorChar = chars[i];
			switch (i % 5) {
			case 0:
				xorChar ^= 'm';
				break;

			case 1:
				xorChar ^= 'j';
				break;

			case 2:
				xorChar ^= '\002';
				break;

			case 3:
				xorChar ^= '5';
				break;

			default:
				xorChar ^= 'E';
				break;
			}
			chars[i] = xorChar;
		}

		return new String(chars).intern();
	}

	private static final String strings[] = {
		xorToString(toXorChars("")),
		xorToString(toXorChars("")), xorToString(toXorChars("")),
		xorToString(toXorChars("")), xorToString(toXorChars("")),
		xorToString(toXorChars(""))
	};

}
