/*
 * Timer task that runs only while the ad view is shown and then either loads a new ad, sends a
 * pre-cached ad, or sends a message with whatever cached ad was found to the view's handler. The
 * last impression time is kept as a millisecond string in the AdCache values and compared against
 * the refresh interval. Outside debug, each path that loads or sends returns at once; when
 * DebugFlags.enabled is set, the later steps run as well.
 */
package com.welvefen.adlib_android;

import android.os.Bundle;
import android.os.Message;

import com.welvefen.download.DownloadUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.TimerTask;

/**
 * Timer task that records the impression time and sends the next ad to the view's handler.
 */
class ImpressionTask extends TimerTask {

	private static final String[] strings = { decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")) };
	final ImpressionAdView adView;

	ImpressionTask(ImpressionAdView adView) {
		this.adView = adView;
	}

	@Override
	public void run() {
		
		boolean debugEnabled = DebugFlags.enabled; 
		// A non-null content view must also have AdContentView.shown set; with no content view,
		// the host view being shown is enough.
		if(ImpressionAdView.getAdView().isShown() && ((ImpressionAdView.getContentView()!=null && AdContentView.shown) || (ImpressionAdView.getContentView()==null))){
			boolean shouldLoadAd = false;
			long nowTime = System.currentTimeMillis();

			// The cache without a directory holds the impression time; the one at the APK
			// directory holds the cached ad.
			AdCache cache = AdCache.getInstance(ImpressionAdView.getAppContext(),
					null);
			AdCache cacheImp = AdCache.getInstance(ImpressionAdView.getAppContext(),
					DownloadUtils.getApkDirPath());
			HashMap<String,String> cacheImpr = cache.getValues();
			
			if (cacheImpr.containsKey(strings[1])) {
				Long lastTime = Long.valueOf(cacheImpr.get(strings[1]));
				long intervalTime = nowTime - lastTime;
				intervalTime = intervalTime / 1000;
				// 默认距离展示时间歇的10秒都不获取
				if (new BigDecimal(intervalTime).setScale(0, BigDecimal.ROUND_HALF_UP)
						.intValue() >= ImpressionAdView.getRefreshInterval() / 1000 - 10) {
					shouldLoadAd = true;
				}
			} else {
				// No stored time means no prior impression, so a load is forced.
				shouldLoadAd = true;
			}
			if (shouldLoadAd) {
				// 暂存当前的impressiontime
				cache.putValue(strings[1], Long.valueOf(nowTime)
						.toString());

				Logger.info(strings[4]);
				ImpressionAdView.loadAd(adView,
						ImpressionAdView.getHostActivity());

				if(!debugEnabled){
					return;					
				}
			}
			// Reached when no load was needed, or after a load in debug mode.
			AdData preCachedAd= cacheImp.getCachedAd();
			if(preCachedAd!=null && !preCachedAd.equals("")){
				Logger.info(strings[3]);
				preCachedAd.setContext(ImpressionAdView.getAppContext());
				String impressionUrl = preCachedAd.buildImpressionUrl(ImpressionAdView.getHostActivity(),preCachedAd.getAdType(), preCachedAd.getAdFormat(), true, ImpressionAdView.getRequestOptions());
				Message message = new Message();
				message.obj = preCachedAd;
				Bundle data = new Bundle();
				data.putString(strings[0], impressionUrl);
				message.setData(data);
				// what = 1 carries the ad in obj and the impression URL in the bundle.
				message.what = 1;
				adView.handler.sendMessage(message);
				if(!debugEnabled){
					return;
				}
			}
			Logger.info(strings[2]);
			Message message = new Message();
			// Outside debug this is reached only when no cached ad was found, so obj is null.
			message.obj = preCachedAd;
			message.what = 1;
			adView.handler.sendMessage(message);
		}
	}

	/**
	 * Key 'b', 'b', 'H', 'Z', 0x1d, repeating every five chars; index 3 uses 'Z'.
	 */
	private static String decodeString(char[] old) {
		for (int i = 0, len = old.length; i < len; i++) {
			old[i] = (char) (old[i] ^ (i % 5 == 0 ? 'b' : (i % 5 == 1 ? 'b'
					: (i % 5 == 2 ? 'H' : (i % 5 == 3 ? 'Z' : 0x1d)))));
		}
		return (new String(old)).intern();
	}

	private static char[] toXorChars(String old) {
		char[] tmp = old.toCharArray();
		if(tmp.length == 1){
			tmp[0]=(char)(tmp[0] ^ 0x1d);
		}
		return tmp;
	}

}
