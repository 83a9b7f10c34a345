package com.welvefen.adlib_android;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
	DialogClickListener(AdContainerLayout layout) {
		this.owner = layout;
	}

	final AdContainerLayout owner;
	
	public void onClick(DialogInterface dialog, int which) {
	}
}
