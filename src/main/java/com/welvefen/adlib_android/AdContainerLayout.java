/*
 * A RelativeLayout that sets the shared ad size to the tall banner and runs setup when it is
 * built. setup either shows a dialog when the manifest check returns true, or, with external
 * storage mounted, records the orientation, configures AdRequester with a user agent and build
 * fields, creates a cell location provider and schedules AdLoadTask one second later. That task
 * calls runDownloadCheck, which loads the config, checks that download is enabled and starts
 * AdFetchThread. The static package methods at the end let helpers such as AdLoadTask and
 * NotificationTask reach this view's private members.
 */
package com.welvefen.adlib_android;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.welvefen.download.DownloadUtils;

import java.util.Timer;

public class AdContainerLayout extends RelativeLayout{

	/**
	 * Static, so every instance shares it, and each constructor call resets it to TALL_BANNER.
	 */
	private static AdSize currentInfo;
	private Context context;
	private boolean landscape;
	/**
	 * Created at most once by initLocationProvider and held only as a reference here.
	 */
	private Object locationProvider;
	Handler handler = new AdContainerHandler(this);

	private static final String[] strings = { decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")) };
	
	public AdContainerLayout(Context context) {
		super(context);
		this.context = context;
		setCurrentInfo(AdSize.TALL_BANNER);
		setup();
	}
	
	/**
	 * Returns early in two cases, after showing the dialog or when storage is unmounted; in both,
	 * no timer is scheduled and AdRequester is left unconfigured.
	 */
	public void setup(){
		
		if (ManifestReporter.checkManifest(getContext(),false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getContext());
			builder.setTitle(strings[4]);
			builder.setMessage(
							strings[3]);
			builder.setPositiveButton(strings[1],
					new DialogClickListener(this));
			builder.show();
			return;
		}
    	if (!DownloadUtils.isExternalStorageMounted()) {
    		return;
    	}
		Configuration config = getContext().getResources()
				.getConfiguration();
		// An orientation that is neither landscape nor portrait leaves landscape at its prior
		// value, false by default.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscape = true;
		}
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			landscape = false;
		}
		AdRequester.init(getContext(), strings[2], true);
		AdRequester
				.setUserAgent(getUserAgent(getContext()));
		AdRequester.setProduct(Build.PRODUCT);
		AdRequester.setDevice(Build.DEVICE);
		AdRequester.setManufacturer(Build.MANUFACTURER);
		AdRequester.setFingerprint(Build.FINGERPRINT);
		
		initLocationProvider();
		// Run the download check after a second
		new Timer().schedule(new AdLoadTask(this), 1000L);

	}
    /**
     * Runs on the Timer thread via AdLoadTask. noNeedCheck is reused: it first means the config
     * was null, then after reassignment it means download is enabled, and only then is the worker
     * started.
     */
    private void startDownloadCheck() {
    	
		boolean noNeedCheck = AdRequester.loadConfig(getContext(), false,true) == null;

    	if (noNeedCheck) return;
    	noNeedCheck =  AdRequester.isDownloadEnabled(getContext(),true);
    	if (! noNeedCheck) return;
        startWorker();
    }

    /** Starts the ad fetch thread. */
    private void startWorker() {
        // Any exception from creating or starting the thread is swallowed, leaving no worker and
        // no report.
        try {
			new AdFetchThread(this).start();
		} catch (Exception e) {
		}
    }
	/** Shows a notification for the given ad after a short delay. */
    @SuppressWarnings("deprecation")
	private void showNotification(AdData ad) {
		// Uses the context stored by the constructor. The ad title becomes the ticker text, the
		// notification auto-cancels, and the LED is opaque blue (0xff0000ff) for 5000 ms.
		NotificationManager notificationManager;
		notificationManager = (NotificationManager) context
				.getSystemService(strings[0]);
		Notification notification = new Notification(
				android.R.drawable.sym_action_email, ad.getTitle(),
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.ledARGB = 0xff0000ff;
		notification.ledOnMS = 5000;

		// Display the notification to the user
		final String title = ad.getTitle();
		final String text = ad.getText();
		// Nothing is posted here; NotificationTask fetches the ad parameters and posts on a new
		// Timer after 2000 ms.
		new java.util.Timer().schedule(new NotificationTask(this, ad, notification, title, text,
				notificationManager), 2000L);
		
	}
	/**
	 * Tries the WebView user agent, then a system property, then a fixed string, moving on
	 * whenever the value is null or blank after trim.
	 */
	public static String getUserAgent(Context mContext) {
		WebView tmp = new WebView(mContext);
		String userAgent = tmp.getSettings().getUserAgentString();

		if (userAgent == null || userAgent.trim().length() == 0)
			userAgent = System.getProperty(strings[6]);
		if (userAgent == null || userAgent.trim().length() == 0)
			userAgent = strings[5];
		return userAgent;

	}
	public static AdSize getCurrentInfo() {
		return currentInfo;
	}
	public static void setCurrentInfo(AdSize currentInfo) {
		AdContainerLayout.currentInfo = currentInfo;
	}
	
	/**
	 * An exception from the provider constructor is swallowed and leaves the field null, so a
	 * later call tries again.
	 */
	private void initLocationProvider() {
		try {
			if (locationProvider == null) {
				locationProvider = new CellLocationProvider(getContext());
			}
		} catch (Exception e) {
		}
	}

	static void forwardNotification(AdContainerLayout adView, AdData ad) {
		adView.showNotification(ad);
	}
	static Context getHostContext(AdContainerLayout adView) {
		return adView.context;
	}
	static void runDownloadCheck(AdContainerLayout adView) {
		adView.startDownloadCheck();
	}
	static boolean isLandscape(AdContainerLayout adView) {
		return adView.landscape;
	}

	 /**
	  * Same scheme as elsewhere with key '{', 'V', 'A', 'f', 0x15; index 9 gives 9 % 5 = 4, so it
	  * uses 0x15.
	  */
	 private static String decodeString(char[] old) {
	 for (int i = 0, len = old.length; i < len; i++) {
	 old[i] = (char) (old[i] ^ (i % 5 == 0 ? '{' : (i % 5 == 1 ? 'V' : (i % 5
	 == 2 ? 'A' : (i % 5 == 3 ? 'f' : 0x15)))));
	 }
	 return (new String(old)).intern();
	 }
	 /**
	  * A one-char input is XORed with 0x15 first.
	  */
	 private static char[] toXorChars(String old) {
	 char[] tmp = old.toCharArray();
	 if(tmp.length == 1){
	 tmp[0]=(char)(tmp[0] ^ 0x15);
	 }
	 return tmp;
	 }
}
