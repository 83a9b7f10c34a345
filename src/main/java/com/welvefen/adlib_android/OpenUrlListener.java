/*
 * Dialog click handler that opens the stored URL by starting an intent with the decoded action and
 * the parsed URI as data, through the context of the AlertDialogThread's owner.
 */
package com.welvefen.adlib_android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Listener for onClick events.
 */
class OpenUrlListener implements android.content.DialogInterface.OnClickListener {

	private final String url;
	final AlertDialogThread owner;
	private static final String actionView = decodeString(toXorChars(""));

	OpenUrlListener(AlertDialogThread owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setAction(actionView);
		intent.setData(Uri.parse(url));
		// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the owner's context is not an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AlertDialogThread.getOwner(owner).getContext().startActivity(intent);
	}
	private static char[] toXorChars(String old) {
		char[] tmp = old.toCharArray();
		if(tmp.length == 1){
			tmp[0]=(char)(tmp[0] ^ 0x5e);
		}
		return tmp;
	}

	 /**
	  * Key ':', 't', '<', '%', '^', repeating every five chars; index 6 gives 6 % 5 = 1, so it
	  * uses 't'.
	  */
	 private static String decodeString(char[] old) {
	 for (int i = 0, len = old.length; i < len; i++) {
	 old[i] = (char) (old[i] ^ (i % 5 == 0 ? ':' : (i % 5 == 1 ? 't' : (i % 5
	 == 2 ? '<' : (i % 5 == 3 ? '%' : '^')))));
	 }
	 return (new String(old)).intern();
	 }
}
