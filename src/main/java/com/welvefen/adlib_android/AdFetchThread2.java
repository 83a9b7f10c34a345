package com.welvefen.adlib_android;

import android.os.Bundle;
import android.os.Message;

import com.welvefen.download.DownloadUtils;

class AdFetchThread2 extends Thread{
	
	AdFetchThread2(WelvefenAdView adView) {
		this.owner = adView;
	}
	final WelvefenAdView owner;
	private static final String[] strings = new String[] {
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")), 

	};
	    private static String decode(char[] charArray)
	    {
	      int index = 0;
	      while (charArray.length > index)
	      {
	        switch (index % 5)
	        {
	        case 0:
	          charArray[index] = (char)(charArray[index] ^ 0x3F);
	          break;
	        case 1:
	          charArray[index] = (char)(charArray[index] ^ 0x65);
	          break;
	        case 2:
	          charArray[index] = (char)(charArray[index] ^ 0x75);
	          break;
	        case 3:
	          charArray[index] = (char)(charArray[index] ^ 0x5C);
	          break;
	        default:
	          charArray[index] = (char)(charArray[index] ^ 0x35);
	        }
	        index++;
	      }
	      return new String(charArray).intern();
	    }
	    
	    private static char[] toCharBuffer(String str)
	    {
	      char[] a = str.toCharArray();
	      if (a.length == 1)
	          a[0] = (char)(a[0] ^ 0x35);
	      return a;
	    }
	    
@Override
public void run(){
	try {
		AdData ad = AdRequester.requestAd(WelvefenAdView.getAdContext(owner),
				WelvefenAdView.getAdUnit().getType(), false);
		Logger.info(strings[1]);
		if (ad != null && !ad.equals("")) {
			AdCache
			.getInstance(WelvefenAdView.getAdContext(owner),
					DownloadUtils.getApkDirPath()).save(ad);
			
			String adContent =ad.buildContent(owner.getContext(), 
					ad.getContentUrl(), ad.getContentId(), true,
					WelvefenAdView.getAdOptions(owner));
			Message message = new Message();
			message.obj = ad;

			Bundle bundle = new Bundle();
			bundle.putString(strings[0], adContent);
			message.setData(bundle);

			message.what = 1;
			owner.handler.sendMessage(message);
			// while the flag is set, the failure message below is sent as well
			if (!RuntimeFlags.enabled) {
				return;
			}
		}
		Logger.error(strings[2]);
		Message message = new Message();
		message.obj = ad;
		message.what = 1;
		owner.handler.sendMessage(message);
	} catch (Exception e) {
		Logger.error(strings[3]);
	}
}
}
