/*
 * Handles a tap on an ad content view and picks an action from the ad's content type. For type 3
 * ads, it first checks whether the ad's package is already installed. If it is, a dialog offers to
 * close the view (CloseDialogListener) or launch the app (LaunchAppListener). If not, the AdCache
 * status for the ad id decides the action: status -2 closes the ad, opens the click URL and
 * schedules an AdRefreshTask. Status 1 starts the installer for the downloaded file. Other ads
 * close, open the click URL and schedule an AdReloadTask one second later.
 */
package com.welvefen.adlib_android;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.util.Timer;

import com.welvefen.download.DownloadInfo;
import com.welvefen.download.DownloadUtils;

/*
 * Click listener to the main ad.
 */
class AdClickListener implements View.OnClickListener {

	/**
	 * The view whose adData chooses the branch on each click; the dialog listeners reach it
	 * through getAdView.
	 */
	final AdContentView adView;

	/**
	 * Construct an AdClickListener with the AdContentView
	 *
	 * @param adView
	 *            the AdContentView to which the listener refer to
	 */
	AdClickListener(AdContentView adView) {
		this.adView = adView;
	}

	@Override
	public void onClick(View v) {
		// A view with no ad data ignores clicks.
		if (adView.adData != null) {
			if (adView.adData.contentType == 3) {
				// The installed-package list is matched against the ad's package name. A hit shows
				// the dialog instead of downloading the app again.
				if (DownloadUtils.listInstalledPackages(AdContentView.getAppContext()).contains(adView.adData.getPackageName())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AdContentView.getAppContext());

					builder.setTitle(AdClickListener.strings[0]);
					builder.setMessage(AdClickListener.strings[3]);
					builder.setPositiveButton(AdClickListener.strings[5], new CloseDialogListener(this));
					builder.setNegativeButton(AdClickListener.strings[7], new LaunchAppListener(this));
					builder.show();
					if (!DebugFlags.debug) {
						return;
					}
				}

				// The shared AdCache tracks download status, keyed by the ad id as a string.
				AdCache ac = AdCache.getInstance(AdContentView.getAppContext(), DownloadUtils.getApkDirPath());
				int adstatus = ac.getStatus(String.valueOf(adView.adData.getId()));
				if (adstatus == -2) {
					// Only a view still in the pressed state goes on. Clearing that state makes a
					// second onClick for the same press return here.
					if (!v.isPressed()) {
						return;
					}
					v.setPressed(false);

					// The clicking flag is set before the listener callback and close, then
					// cleared, so a re-entrant click in between is dropped.
					if (AdContentView.isClicking(adView)) {
						return;
					}
					AdContentView.setClicking(adView, true);

					if (AdContentView.getListener(adView) != null) {
						AdContentView.getListener(adView).closeAd();
					}
					AdContentView.close(adView);
					AdContentView.setClicking(adView, false);
					AdContentView.openClickUrl(adView.adData.getClickUrl());
					new Timer().schedule(new AdRefreshTask(this), 1000);

					if (!DebugFlags.debug) {
						return;
					}
				}

				if (adstatus != 1) {
					// download uncompleted, not to install
					return;
				}
				// The cached DownloadInfo gives the file name. The path is the external storage
				// root, then strings[6] and strings[1], then that name. strings[2] is the intent
				// action and strings[4] the data type.
				DownloadInfo info = ac.getDownloadInfo(String.valueOf(adView.adData.getId()));
				Intent install = new Intent(AdClickListener.strings[2]);
				install.setDataAndType(Uri.fromFile(new File((new StringBuilder(String.valueOf(Environment
					.getExternalStorageDirectory().getAbsolutePath()))).append(AdClickListener.strings[6])
					.append(AdClickListener.strings[1]).append("").append(info.fileName).toString())),
					AdClickListener.strings[4]);
				// The activity is started from the application context rather than an Activity,
				// which needs FLAG_ACTIVITY_NEW_TASK.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AdContentView.getAppContext().startActivity(install);
				if (!DebugFlags.debug) {
					return;
				}
			}

			if (v.isPressed()) {
				v.setPressed(false);
			} else {
				return;
			}

			if (!AdContentView.isClicking(adView)) {
				AdContentView.setClicking(adView, true);

				if (AdContentView.getListener(adView) != null) {
					AdContentView.getListener(adView).closeAd();
				}
				AdContentView.close(adView);
				AdContentView.setClicking(adView, false);
				AdContentView.openClickUrl(adView.adData.getClickUrl());
				// Non-download ads schedule a reload, not a refresh, 1000 ms after opening the
				// click URL.
				new Timer().schedule(new AdReloadTask(this), 1000);
			}
		}
	}

	/**
	 * Static accessor that CloseDialogListener and LaunchAppListener use to reach the ad view.
	 */
	static AdContentView getAdView(AdClickListener listener) {
		return listener.adView;
	}

	// ----- obfuscation methods below -----

	private static char[] toXorChars(String str) {
		// Only a one-character input has its character XORed, with the same key used for index
		// positions 4, 9 and so on; longer input is returned unchanged.
		char[] xorChars = str.toCharArray();

		if (xorChars.length == 1) {
			xorChars[0] ^= 'f';
			return xorChars;
		}
		return xorChars;
	}

	/**
	 * Each character is XORed in place with one of five keys, chosen by index modulo 5. The passed
	 * array is modified, and the result is interned.
	 */
	private static String xorToString(char[] xor) {
		char[] chars = xor;
		int size = xor.length;
		for (int i = 0; i < size; i++) {
			char xorChar = chars[i];
			switch (i % 5) {
			case 0:
				xorChar ^= '.';
				break;

			case 1:
				xorChar ^= '.';
				break;

			case 2:
				xorChar ^= '.';
				break;

			case 3:
				xorChar ^= 'Y';
				break;

			default:
				xorChar ^= 'f';
				break;
			}
			chars[i] = xorChar;
		}

		return new String(chars).intern();
	}

	private static final String strings[] = {
		xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")),
		xorToString(toXorChars("")), xorToString(toXorChars("")),
		xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))
	};
}
