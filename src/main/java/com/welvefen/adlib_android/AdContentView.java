package com.welvefen.adlib_android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The view that shows one ad: its image, and its text in the given colour. A tap goes to
 * AdClickListener, which closes the ad (close, and the listener's closeAd), opens its click URL
 * in AdActivity and a second later hands currentAd to refreshHandler, which shows the view again
 * with that ad.
 */
class AdContentView extends RelativeLayout {

	private static Context appContext;
	private static AdContentView current;
	AdData adData;
	AdData currentAd;
	private final AdCloseListener listener;
	private boolean clicking = false;
	private final TextView textView;

	/** Message 11200 refreshes the view with the ad it carries. */
	final Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11200 && msg.obj != null) {
				refresh((AdData) msg.obj);
			}
		}
	};

	/** The popup's ad: the image from the given bytes, with the ad's text over it. */
	AdContentView(AdData ad, Context context, boolean showText, int height, double density,
			boolean screenFlag, byte[] data, int mode, AdCloseListener listener) {
		this(ad, context, showText, data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length), listener);
	}

	/** The full-screen ad: the image at url, from the file AdDownloadThread saved it to. */
	AdContentView(AdData ad, Context context, boolean showText, int height, int width, String url,
			int mode, AdCloseListener listener) {
		this(ad, context, showText, BitmapFactory.decodeFile(AdDownloadThread.savePath(url)), listener);
	}

	private AdContentView(AdData ad, Context context, boolean showText, Bitmap image, AdCloseListener listener) {
		super(context);
		appContext = context;
		this.listener = listener;
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageBitmap(image);
		addView(imageView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		if (showText) {
			addView(textView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		refresh(ad);
		setOnClickListener(new AdClickListener(this));
	}

	private void refresh(AdData ad) {
		adData = ad;
		currentAd = ad;
		textView.setText(ad.getText());
		setVisibility(View.VISIBLE);
	}

	void setTextColor(int color) {
		textView.setTextColor(color);
	}

	/** Adds the view to the given container, if any. */
	void attachTo(ViewGroup container) {
		if (container != null) {
			container.addView(this);
		}
	}

	static void setCurrent(AdContentView view) {
		current = view;
	}

	static Context getAppContext() {
		return appContext;
	}

	/** Opens url in the library's browser screen. */
	static void openClickUrl(String url) {
		Intent intent = new Intent(appContext, AdActivity.class);
		intent.setData(Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
	}

	static void close(AdContentView view) {
		view.setVisibility(View.GONE);
	}

	static AdCloseListener getListener(AdContentView view) {
		return view.listener;
	}

	static boolean isClicking(AdContentView view) {
		return view.clicking;
	}

	static void setClicking(AdContentView view, boolean clicking) {
		view.clicking = clicking;
	}
}
