package com.welvefen.adlib_android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Listener for onClick events.
 */
class FullAdOpenListener implements android.content.DialogInterface.OnClickListener {

	private final String url;
	final FullAdView adView;
	private static final String actionView = decodeString(toXorChars(""));

	FullAdOpenListener(FullAdView adView, String url) {
		this.adView = adView;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setAction(actionView);
		intent.setData(Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adView.getContext().startActivity(intent);

		FullAdView.closeAd(adView);
	}
	private static char[] toXorChars(String old) {
		char[] tmp = old.toCharArray();
		if(tmp.length == 1){
			tmp[0]=(char)(tmp[0] ^ 0x5);
		}
		return tmp;
	}
	 private static String decodeString(char[] old) {
	 for (int i = 0, len = old.length; i < len; i++) {
	 old[i] = (char) (old[i] ^ (i % 5 == 0 ? '\u0011' : (i % 5 == 1 ? 'V' : (i % 5
	 == 2 ? '$' : (i % 5 == 3 ? '\u000e' : 5)))));
	 }
	 return (new String(old)).intern();
	 }
}
