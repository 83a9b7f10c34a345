/*
 * Dialog button listener that closes the ad view, then starts the installed app named by the ad's
 * package through PackageManager's launch intent.
 */
package com.welvefen.adlib_android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

class LaunchAppListener implements DialogInterface.OnClickListener {

	final AdClickListener owner;

	/**
	 * Constructor of LaunchAppListener
	 */
	LaunchAppListener(AdClickListener clickListener) {
		this.owner = clickListener;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AdContentView.close(AdClickListener.getAdView(owner));
		PackageManager pm = AdContentView.getAppContext().getPackageManager();
		Intent runIntent = new Intent();
		runIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// getLaunchIntentForPackage gives null for a package without a launcher activity. In
			// that case, or on an exception, nothing is started.
			runIntent = pm
					.getLaunchIntentForPackage(AdClickListener.getAdView(owner).adData
							.getPackageName());
		} catch (Exception e) {
			Logger.info(e.getMessage());
			runIntent = null;
		}
		if (runIntent != null)
			AdContentView.getAppContext().startActivity(runIntent);
	}

}
