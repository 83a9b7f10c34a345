package com.welvefen.adlib_android;

import android.content.DialogInterface;

/*
 * Positive button listener of the dialog shown when the app is already installed.
 */
class CloseDialogListener implements DialogInterface.OnClickListener {

	final AdClickListener owner;

	/**
	 * Constructor of CloseDialogListener
	 */
	CloseDialogListener(AdClickListener clickListener) {
		this.owner = clickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AdContentView.close(AdClickListener.getAdView(owner));
	}

}
