/*
 * Dialog click handler that stores the AlertDialogThread it is given and takes no action when
 * clicked.
 */
package com.welvefen.adlib_android;

import android.content.DialogInterface;

/**
 * Listener for onClick events.
 */
class AdDismissListener implements android.content.DialogInterface.OnClickListener {
	final AlertDialogThread thread;

	AdDismissListener(AlertDialogThread thread) {
		this.thread = thread;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
