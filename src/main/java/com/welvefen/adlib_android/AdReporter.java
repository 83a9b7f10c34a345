package com.welvefen.adlib_android;

import android.content.Context;

/** Reports the device fields stored in AdRequester to the ad server (/report), once per process, off the calling thread. */
class AdReporter extends Thread {
	private static boolean reported;
	private final Context context;

	AdReporter(Context context) {
		this.context = context;
		if (!reported) {
			reported = true;
			start();
		}
	}

	@Override
	public void run() {
		// a failed report is tried again by the next AdReporter
		reported = AdRequester.get(context, "/report", AdRequester.deviceQuery(context)) != null;
	}
}
