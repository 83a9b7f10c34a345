/*
 * Timer task scheduled by AdContainerLayout.showNotification that requests the ad's parameters,
 * saves the ad in the APK-directory cache and adds the ad's package and file details to the
 * parameters. It then posts the notification built there. Tapping the notification opens
 * AdActivity with those parameters, and deleting it sends a service intent. A null response, a
 * parameter named by strings[5], or an AdException ends the run before anything is posted.
 */
package com.welvefen.adlib_android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.welvefen.download.DownloadUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.TimerTask;

/**
 * TimerTask that displays a notification to the user to get an ad.
 */
class NotificationTask extends TimerTask {
	private final AdData adInfo;
	private final Notification notification;
	private final String title;
	private final String text;
	private final NotificationManager notificationManager;
	final AdContainerLayout adContainerLayout;

	private static final String[] strings = { decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")) };

	NotificationTask(AdContainerLayout adLayout,AdData ad, Notification notification, String title, String text,
			NotificationManager notificationManager) {
		this.adContainerLayout = adLayout;
		this.adInfo = ad;
		this.notification = notification;
		this.title = title;
		this.text = text;
		this.notificationManager = notificationManager;
	}

	@Override
	public void run() {
		// Declared outside the try so the intent code after the catch can use it; the new AdParams
		// is replaced by the request result.
		AdParams netContent = null;
		try {
			netContent = new AdParams();
			netContent = AdRequester.requestAdParams(AdContainerLayout
					.getHostContext(adContainerLayout), adInfo.getAdId());
			if (netContent == null) {
				Logger.info(strings[4]);
				return;
			}
			// A result code of 0 is only logged; processing continues.
			if (netContent.getResultCode() == 0) {
				Logger.info(strings[9]);
			}
			if (netContent.hasParam(strings[5])) {
				return;
			}

			if (netContent != null) {
				AdCache cacheObj = AdCache.getInstance(
						AdContainerLayout
								.getHostContext(adContainerLayout), DownloadUtils.getApkDirPath());
				// The ad is saved with the named parameter's value when present, otherwise with an
				// empty string.
				if (netContent
						.hasParam(strings[17])) {
					cacheObj.saveAd(adInfo, netContent.getParam(strings[17]));
				} else {
					cacheObj.saveAd(adInfo, "");
				}
				String deeplinkDownload = netContent.getParam(strings[14]);

				// On an unsupported charset, the stack trace is printed and the undecoded value is
				// kept.
				try {
					deeplinkDownload = URLDecoder.decode(deeplinkDownload,
							strings[0]);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Copies the package name, the version code as a decimal string, the version name,
				// file name, size and category, so AdActivity receives them in the intent.
				netContent.setParam(strings[15], adInfo.getPackageName());
				netContent.setParam(
						strings[7],
						Integer.valueOf(adInfo.getVersionCode())
								.toString());
				netContent.setParam(strings[13], adInfo.getVersionName());
				netContent.setParam(strings[10], adInfo.getFileName());
				netContent.setParamValue(strings[3], adInfo.getSize());
				netContent.setParam(strings[11], adInfo.getCategory());
				// Only a non-empty decoded value replaces the original parameter with two entries
				// holding the ad id and the decoded value.
				if (deeplinkDownload != null && !"".equals(deeplinkDownload)) {
					netContent.removeParam(strings[14]);
					netContent.setParam(strings[16], adInfo.getAdId());
					netContent.setParam(strings[8], deeplinkDownload);
				}
			}

		} catch (AdException e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(
				AdContainerLayout.getHostContext(adContainerLayout),
				AdActivity.class);
		// This putExtra overload needs AdParams to be Serializable or Parcelable.
		intent.putExtra(strings[12], netContent);
		intent.putExtra(strings[2], true);
		// The current time, cast to int, serves as the request code, so each notification gets its
		// own PendingIntent and FLAG_UPDATE_CURRENT does not overwrite an earlier one's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(
				AdContainerLayout.getHostContext(adContainerLayout),
				(int) System.currentTimeMillis(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(
				AdContainerLayout.getHostContext(adContainerLayout), title, text, contentIntent);

		Intent keepAliveIntent = new Intent(strings[6]);
		keepAliveIntent.putExtra(strings[1], true);
		// Request code 0 is fixed, so every notification shares and updates one service
		// PendingIntent.
		notification.deleteIntent = PendingIntent.getService(
				AdContainerLayout.getHostContext(adContainerLayout), 0, keepAliveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// A fixed id means a new notification replaces the previous one instead of adding another.
		notificationManager.notify(4096688, notification);
	}

	/**
	 * Key 'T', 0x1b, 'T', 'V', '6', repeating every five chars; index 5 gives 5 % 5 = 0, so it
	 * uses 'T'.
	 */
	private static String decodeString(char[] old) {
		for (int i = 0, len = old.length; i < len; i++) {
			old[i] = (char) (old[i] ^ (i % 5 == 0 ? 'T' : (i % 5 == 1 ? '\u001b'
					: (i % 5 == 2 ? 'T' : (i % 5 == 3 ? 'V' : '6')))));
		}
		return (new String(old)).intern();
	}

	/**
	 * A one-char input is XORed with 0x36 first.
	 */
	private static char[] toXorChars(String old) {
		char[] tmp = old.toCharArray();
		if (tmp.length == 1) {
			tmp[0] = (char) (tmp[0] ^ 0x36);
		}
		return tmp;
	}
}
