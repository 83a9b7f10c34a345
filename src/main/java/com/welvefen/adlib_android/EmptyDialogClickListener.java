/*
 * A dialog button listener whose onClick does nothing; it stores its UpdateCheckThread, but this
 * class never reads it.
 */
package com.welvefen.adlib_android;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	EmptyDialogClickListener(UpdateCheckThread thread) {
		this.owner = thread;
	}

	public void onClick(DialogInterface dialog, int which) {
	}

	final UpdateCheckThread owner;
	
}
