package com.welvefen.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welvefen.adlib_android.AdListener;
import com.welvefen.adlib_android.FullAdView;
import com.welvefen.adlib_android.ImpressionAdView;

/**
 * A host app's screen, as an app that uses the library writes it: the popup ad over its content,
 * refreshed every 60 seconds, and the full-screen ad. The publisher id and the ad server come from
 * the manifest's meta-data.
 */
public class HostActivity extends Activity implements AdListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView content = new TextView(this);
		content.setText("Host app");
		setContentView(content);
		ImpressionAdView popup = new ImpressionAdView(this, content, 0, 0, 0x333333, false, new int[] { 320, 50 });
		popup.setAdListener(this);
		popup.show(60);
		new FullAdView(this, this);
	}

	public void onReceiveAd(Object ad) {
		System.out.println("listener: onReceiveAd from " + ad.getClass().getSimpleName());
	}

	public void onFailedToReceiveAd(Object ad) {
		System.out.println("listener: onFailedToReceiveAd from " + ad.getClass().getSimpleName());
	}

	public void onPlayFinish() {
		System.out.println("listener: onPlayFinish");
	}
}
