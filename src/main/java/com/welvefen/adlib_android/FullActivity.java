/*
 * FullActivity shows, fullscreen and in landscape, an ad view that FullAdView holds in a static
 * field. It hides the view after the ad's display time in seconds and finishes one second later.
 * It also finishes on resume once FullAdView no longer reports the ad as shown, or when the window
 * loses focus.
 */
package com.welvefen.adlib_android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class FullActivity extends Activity {
	private AdContentView adView;
	private static final String logTag =decodeString(decodeChars(""));

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		
		// If setup throws, the tag is logged and no timers are posted.
		adView = FullAdView.adView;
		try {
			setContentView(adView);
			
			// With a display time of 5, the view hides at 5000 ms and the activity finishes at
			// 6000 ms.
			new Handler().postDelayed(new HideAdThread(this), adView.adData.getDisplayTime()*1000);
			
			new Handler().postDelayed(new FinishActivityThread(this), (adView.adData.getDisplayTime()+1)*1000);
			
		} catch (Exception e) {
			Logger.info(logTag);
			
		}
	}

	protected void onResume() {
		super.onResume();
		if(!FullAdView.shown){finish();}
		
	}
	
	static AdContentView getAdView(FullActivity activity) {
		return activity.adView;
	}

	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Clearing the static view keeps it from being shown again.
		if(!hasFocus&&adView!=null){adView.setVisibility(View.GONE);FullAdView.adView=null;finish();}
	}
	
	
	// Second XOR pass over the obfuscated characters
	private static String decodeString(char[] chars) {
		int i = 0;
		for (int len = chars.length; i < len; i++) {
			// The keys are 62, 39, 48, 53 and 47; the combined key for a one-character input is 47
			// ^ 62 = 17.
			switch (i % 5) {
				case 0:
					chars[i] ^= 62;
					break;
				case 1:
					chars[i] ^= 39;
					break;
				case 2:
					chars[i] ^= 48;
					break;
				case 3:
					chars[i] ^= 53;
					break;
				default:
					chars[i] ^= 47;
					break;
			}
		}
		return new String(chars).intern();
	}

	// First XOR pass, applied only to strings shorter than two characters
	private static char[] decodeChars(String input) {
		char[] chars = input.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 47;
		}
		return chars;
	}
}
