/*
 * Dialog click handler that deletes a downloaded file from the download cache, reloads the
 * activity's ad list from the ad cache and refreshes the adapter. It then starts the download
 * update service and initialises DownloadManager2. It reaches the activity's context, cache and
 * adapter through AdActivity's static accessors.
 */
package com.welvefen.adlib_android;

import android.content.DialogInterface;

/**
 * Listener for onClick events.
 */
class AdActivityDownloadListener implements android.content.DialogInterface.OnClickListener {

	private final com.welvefen.download.DownloadInfo download;
	final AdActivity activity;
	/**
	 * Built once at class load by toXorChars then decodeString; entry 1 is logged after the
	 * service retry, entry 0 after init.
	 */
	private static final String[] strings = {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")) };

	AdActivityDownloadListener(AdActivity activity, com.welvefen.download.DownloadInfo download) {
		this.activity = activity;
		this.download = download;
	}

	/*
	 * 点击后重新下载
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		com.welvefen.download.DownloadManager downloader = com.welvefen.download.DownloadManager
				.getInstance(AdActivity.getContext(activity), null,
						AdActivity.getAdCache(activity), com.welvefen.download.DownloadUtils.getCacheDirPath(AdActivity.getContext(activity)));
		downloader.deleteFile(download.fileName);

		// Reloading after deleteFile lets notifyDataSetChanged redraw the list without the removed
		// entry.
		activity.ads = AdActivity.getAdCache(activity).getAll();
		
		AdActivity.getAdapter(activity).notifyDataSetChanged();

		// isSupported is the negation of the first start result, so the branch below runs when
		// that call returned true.
		boolean isSupported=!com.welvefen.download.DownloadUtils.startUpdateService(AdActivity.getContext(activity));

		if (!isSupported) {

			com.welvefen.download.DownloadUtils.startUpdateService(AdActivity.getContext(activity));
			Logger.info(strings[1]);
			// Only when DebugFlags.debug is set does control fall through to the init below.
			if (!DebugFlags.debug) {
				return;
			}
		}
		com.welvefen.download.DownloadManager2.getInstance(AdActivity.getContext(activity)).init();
		Logger.info(strings[0]);
	}
	 /**
	  * XORs each char in place with a key that repeats every five positions ('+', 'e', 'd', '$',
	  * '<'); index 7 gives 7 % 5 = 2, so it uses 'd'.
	  */
	 private static String decodeString(char[] old) {
	 for (int i = 0, len = old.length; i < len; i++) {
	 old[i] = (char) (old[i] ^ (i % 5 == 0 ? '+' : (i % 5 == 1 ? 'e' : (i % 5
	 == 2 ? 'd' : (i % 5 == 3 ? '$' : '<')))));
	 }
	 return (new String(old)).intern();
	 }
	 /**
	  * A one-char input is XORed with 0x3c first; longer input passes through unchanged.
	  */
	 private static char[] toXorChars(String old) {
	 char[] tmp = old.toCharArray();
	 if(tmp.length == 1){
	 tmp[0]=(char)(tmp[0] ^ 0x3c);
	 }
	 return tmp;
	 }
}
