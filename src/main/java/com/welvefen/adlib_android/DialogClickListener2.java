/*
 * Dialog click listener that keeps a WelvefenAdView reference. Its onClick takes no action on the
 * click.
 */
package com.welvefen.adlib_android;

import android.content.DialogInterface;

class DialogClickListener2 implements DialogInterface.OnClickListener{
	
	final WelvefenAdView adView;
	
	DialogClickListener2 (WelvefenAdView adView){
		this.adView = adView;
	}

	public void onClick(DialogInterface dialog, int which) {
		
	}

}
