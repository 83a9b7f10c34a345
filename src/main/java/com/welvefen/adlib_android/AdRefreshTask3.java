/*
 * Timer job that decides whether the ad view should fetch a fresh ad or show a cached one. It acts
 * only while the view is running and its content view is absent or idle. It compares the last
 * refresh time stored in the app cache with the view's refresh interval, then either calls
 * refreshAd or posts the cached ad to the view's handler as message 1. Every run ends by posting
 * message 4, whichever branch was taken.
 */
package com.welvefen.adlib_android;

import android.os.Bundle;
import android.os.Message;

import com.welvefen.download.DownloadUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.TimerTask;

class AdRefreshTask3 extends TimerTask
{
	/**
	 * Index 0 is the cache key holding the last refresh time in milliseconds as a decimal string;
	 * 1 to 3 are log texts; 4 is the bundle key for the built ad content.
	 */
	private static final String[] keys = new String[5];
	static {
        keys[0] = xorDecode(toXorChars(""));
        keys[1] = xorDecode(toXorChars(""));
        keys[2] = xorDecode(toXorChars(""));
        keys[3] = xorDecode(toXorChars(""));
        keys[4] = xorDecode(toXorChars(""));
    }
    final WelvefenAdView view;

    AdRefreshTask3(WelvefenAdView adView)
    {
        super();
        view = adView;
    }

    @Override
    public void run()
    {        
        Message message;
        if(WelvefenAdView.isRunning(view)){
            AdRequester.setAdUnitId(WelvefenAdView.getAdUnit().getId());
        	if((WelvefenAdView.getContentView(view) != null && AdContentView.idle) || WelvefenAdView.getContentView(view) == null)
            {
        		boolean shouldRefresh = false;
                long currentTimeMillis = System.currentTimeMillis();
                // Two caches are used: the one opened with a null path holds the timestamp, and
                // the one opened on the APK directory holds the cached ad.
                AdCache appCache = AdCache.getInstance(WelvefenAdView.getAdContext(view), null);
                AdCache adCache = AdCache.getInstance(WelvefenAdView.getAdContext(view), DownloadUtils.getApkDirPath());
                HashMap hashmap = appCache.getValues();
                if(hashmap.containsKey(keys[0]))
                {
                    long lastImpressionTime = Long.valueOf((String)hashmap.get(keys[0])).longValue();
                    // Elapsed whole seconds; integer division drops the remainder.
                    long intervalTime = (currentTimeMillis - lastImpressionTime) / 1000L;
                    BigDecimal bigdecimal = new BigDecimal(intervalTime);
                    // Rounding mode 4 is ROUND_HALF_UP; at scale 0 on a whole number it leaves the
                    // value unchanged.
                    bigdecimal = bigdecimal.setScale(0, 4);
                    // Refreshes 10 seconds early: with a 60000 ms interval the threshold is 60 -
                    // 10 = 50, so 55 s since the last refresh triggers one and 45 s does not.
                    if(bigdecimal.intValue() >= (WelvefenAdView.getRefreshInterval() / 1000)-10)
                    {
                        shouldRefresh = true;
                    }
                } else
                {
                	// With no stored time yet, as on the first run, the task always refreshes.
                	shouldRefresh = true;
                }
                if(shouldRefresh)
                {
                    // The time is stamped before refreshing, so the following runs wait a full
                    // interval again even if refreshAd fails.
                    appCache.putValue(keys[0], Long.valueOf(currentTimeMillis).toString());
                    Logger.info(keys[3]);
                    view.refreshAd();
                } else
                {
                AdData refreshData;
                refreshData = adCache.getCachedAd();
                // With no cached ad, the handler still gets message 1, carrying the cache result
                // in obj and no content bundle.
                if(refreshData == null || refreshData.equals(""))
                	{Logger.info(keys[1]);
                	message = new Message();
	                message.obj = refreshData;
	                message.what = 1;
	                view.handler.sendMessage(message);}
                else {
                	Logger.info(keys[2]);
                	refreshData.setContext(WelvefenAdView.getAdContext(view));
	                // Builds displayable content from the cached ad's data and type with the
	                // view's display parameters; the content travels in the bundle while obj
	                // carries the ad itself.
	                String adContent = refreshData.buildContent(view.getContext(), refreshData.getContentData(), refreshData.getContentType(), true, WelvefenAdView.getDisplayParams(view));
	                message = new Message();
	                message.obj = refreshData;
	                Bundle bundle = new Bundle();
	                bundle.putString(keys[4], adContent);
	                message.setData(bundle);
	                message.what = 1;
	                view.handler.sendMessage(message);
                }
                }
            }
        }
        // Posted on every run, including when the view is not running or is busy.
        message = new Message();
        message.what = 4;
        view.handler.sendMessage(message);
    }
	/**
	 * Same scheme as the other helpers: a one-character string is XORed with the fifth key first,
	 * and other lengths pass through to xorDecode unchanged.
	 */
	private static char[]toXorChars(String s){
  	  char[] chars = s.toCharArray();
  	  if(chars.length == 1){
  	    chars[0] = (char)(chars[0] ^ 'a');
  	  }
  	  return chars;
  	}
      private static String xorDecode(char[] chars){
      	int len = chars.length;
      	for(int i=0;i<len;i++){
      		switch(i%5){
      			case 0 : chars[i] = (char)(chars[i] ^ '\034');break;
      			case 1 : chars[i] = (char)(chars[i] ^ 'L');break;
      			case 2 : chars[i] = (char)(chars[i] ^ 'J');break;
      			case 3 : chars[i] = (char)(chars[i] ^ '\033');break;
      			default: chars[i] = (char)(chars[i] ^ 'a');break;
      		};
      	}
      	return new String(chars).intern();
      }
}
