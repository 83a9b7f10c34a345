/*
 * Builds the full-screen in-app browser for an AdActivity as a vertical stack: a thin progress
 * bar, a WebView that takes the remaining height, and a bottom toolbar with back, forward, reload
 * and image buttons. The WebView, the back and forward buttons, and their enabled and disabled
 * bitmaps are stored on the activity, so code that holds the activity can update them later.
 * getActivity gives the listeners that access. Every button image is read from assets and scaled
 * by the activity's density. The WebView must be created and stored before the toolbar reads its
 * history, and its clients are attached before the url is loaded.
 */
package com.welvefen.adlib_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;

class AdBrowserLayout extends LinearLayout{
	final AdActivity activity;
	/**
	 * Asset names and one field name, resolved once when the class loads. By use, entry 0 is the
	 * image button, 1 the progress bar field, 2 and 5 back enabled and disabled, 6 and 4 forward
	 * enabled and disabled, 3 reload and 7 the toolbar background.
	 */
	private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};
	private ImageView imageView;

	RelativeLayout contentLayout = null;
	ProgressBar progressBar = null;
	Handler handler = new MessageHandler(this);

	/**
	 * Static accessor so that listeners built around this layout can reach the owning activity.
	 */
	static AdActivity getActivity(AdBrowserLayout layout){
		return layout.activity;
	}


	public AdBrowserLayout(AdActivity activity, final Context context,final String url){
		super(context);

		this.activity = activity;



		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);



		// The order of the addView calls on this layout sets the vertical order: progress
		// container first, then the WebView, then the toolbar.
		contentLayout = new RelativeLayout(context);
		this.addView(contentLayout);


		try{
			progressBar = new ProgressBar(context);
			// Sets a named field of the progress bar to false through ViewUtil, before the bar is
			// switched to determinate mode with horizontal drawables.
			ViewUtil.setFieldValue(progressBar,strings[1],new Boolean(false));
			progressBar.setIndeterminate(false);
			progressBar.setProgressDrawable(this.getResources().getDrawable(android.R.drawable.progress_horizontal));
			progressBar.setIndeterminateDrawable(this.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
			progressBar.setMinimumHeight(5);
			// The bar is 5 density-scaled pixels high, truncated by the int cast, so density 1.5
			// gives 7.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,(int)(5 * AdActivity.getDensity(activity)) );
			progressBar.setLayoutParams(layoutParams);

			// The bar starts empty on a 0 to 100 scale.
			progressBar.setMax(100);
			progressBar.setProgress(0);

			contentLayout.addView(progressBar);

			// The image view is created here but placed only later, in the toolbar's fourth slot.
			// Its click listener carries the url being loaded.
			imageView = new ImageView(context);

			imageView.setOnClickListener(new ShareClickListener(this, url));


			Bitmap btnBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open(strings[0]));
			// The displayed size is the asset's pixel size times density, so a 40×30 bitmap at
			// density 2 becomes 80×60.
			int width = (int) (btnBitmap.getWidth() * AdActivity.getDensity(activity));
			int height = (int) (btnBitmap.getHeight() * AdActivity.getDensity(activity));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

			imageView.setBackgroundDrawable(new BitmapDrawable(btnBitmap));
			imageView.setLayoutParams(params);
		}catch (IOException e) {
			e.printStackTrace();
		}

		// The WebView is stored on the activity, not on this layout, and each later access goes
		// through AdActivity.getWebView.
		AdActivity.setWebView(activity, new WebView(context));

		// Enables JavaScript, file access, plugins, and zoom with built-in controls.
		AdActivity.getWebView(activity).getSettings().setJavaScriptEnabled(true);
		AdActivity.getWebView(activity).getSettings().setAllowFileAccess(true);
		AdActivity.getWebView(activity).getSettings().setBuiltInZoomControls(true);
		AdActivity.getWebView(activity).getSettings().setPluginsEnabled(true);
		AdActivity.getWebView(activity).getSettings().setSupportZoom(true);
		this.addView(AdActivity.getWebView(activity));

		LinearLayout linearLayout = new LinearLayout(context);

		Bitmap bitmap = null;
		try{
			bitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open(strings[7]));
		}catch (IOException e) {
			e.printStackTrace();
		}
		// The toolbar height is the background bitmap's height times density, and all four slots
		// reuse that height.
		int height = (int) (bitmap.getHeight() * AdActivity.getDensity(activity));
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,height);
		linearLayout.setGravity(Gravity.BOTTOM);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));

		// All four slots share one params object. Each has weight 1, so the leftover toolbar width
		// is split evenly among them.
		LinearLayout.LayoutParams slotParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,height,1f);

		RelativeLayout backSlot = new RelativeLayout(context);
		backSlot.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout forwardSlot = new RelativeLayout(context);
		forwardSlot.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout reloadSlot = new RelativeLayout(context);
		reloadSlot.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout imageSlot = new RelativeLayout(context);
		imageSlot.setGravity(Gravity.CENTER_HORIZONTAL);

		backSlot.setLayoutParams(slotParams);
		forwardSlot.setLayoutParams(slotParams);
		reloadSlot.setLayoutParams(slotParams);
		imageSlot.setLayoutParams(slotParams);

		// The buttons are assigned to activity fields so their images can be swapped outside this
		// constructor.
		activity.backButton = new Button(context);
		activity.forwardButton = new Button(context);


		try{
			activity.backBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open(strings[2]));
			activity.backDisabledBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open(strings[5]));
			int backWidth = (int) (activity.backBitmap.getWidth() * AdActivity.getDensity(activity));
			int backHeight = (int) (activity.backBitmap.getHeight() * AdActivity.getDensity(activity));
			LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(backWidth,backHeight);
			activity.backButton.setLayoutParams(backParams);

			activity.forwardBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open(strings[6]));
			activity.forwardDisabledBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open(strings[4]));


			int forwardWidth = (int) (activity.forwardBitmap.getWidth() * AdActivity.getDensity(activity));
			int forwardHeight = (int) (activity.forwardBitmap.getHeight() * AdActivity.getDensity(activity));
			LinearLayout.LayoutParams forwardParams = new LinearLayout.LayoutParams(forwardWidth,forwardHeight);
			activity.forwardButton.setLayoutParams(forwardParams);

			// Picks the enabled or disabled image from the WebView's current history. No url has
			// been loaded yet at this point.
			if(AdActivity.getWebView(activity).canGoBack()){
				activity.backButton.setBackgroundDrawable(new BitmapDrawable(activity.backBitmap));
			}else{
				activity.backButton.setBackgroundDrawable(new BitmapDrawable(activity.backDisabledBitmap));
			}

			activity.backButton.setOnClickListener(new WebBackListener(this));
			if(AdActivity.getWebView(activity).canGoForward()){
				activity.forwardButton.setBackgroundDrawable(new BitmapDrawable(activity.forwardBitmap));
			}else{
				activity.forwardButton.setBackgroundDrawable(new BitmapDrawable(activity.forwardDisabledBitmap));
			}
			activity.forwardButton.setOnClickListener(new ForwardClickListener(this));



			Button reloadBtn = new Button(context);
			reloadBtn.setOnClickListener(new ReloadClickListener(this));

			Bitmap reloadBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open(strings[3]));
			int reloadWidth = (int) (reloadBitmap.getWidth() * AdActivity.getDensity(activity));
			int reloadHeight = (int) (reloadBitmap.getHeight() * AdActivity.getDensity(activity));
			LinearLayout.LayoutParams reloadParams = new LinearLayout.LayoutParams(reloadWidth,reloadHeight);
			reloadBtn.setLayoutParams(reloadParams);
			reloadBtn.setBackgroundDrawable(new BitmapDrawable(reloadBitmap));

			// Each button sits centered in its own slot, and the slots are added left to right as
			// back, forward, reload, image.
			backSlot.addView(activity.backButton);
			forwardSlot.addView(activity.forwardButton);
			reloadSlot.addView(reloadBtn);
			imageSlot.addView(this.imageView);

			linearLayout.addView(backSlot);
			linearLayout.addView(forwardSlot);
			linearLayout.addView(reloadSlot);
			linearLayout.addView(imageSlot);

			// The toolbar is added only if every asset in this block opened. An IOException skips
			// the toolbar entirely.
			this.addView(linearLayout);
		}catch (IOException e) {
			e.printStackTrace();
		}




		// Fill width, wrap height and weight 1 make the WebView take whatever height the progress
		// bar and toolbar leave.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		params.weight = 1f;

		AdActivity.getWebView(activity).setLayoutParams(params);
		AdActivity.getWebView(activity).getSettings().setJavaScriptEnabled(true);
		AdActivity.getWebView(activity).requestFocus();
		// The clients are set before loadUrl, so the first page's progress and navigation already
		// pass through them.
		AdActivity.getWebView(activity).setWebChromeClient(new WebChromeHandler(this));
		AdActivity.getWebView(activity).setWebViewClient(new WebViewHandler(this));
		AdActivity.getWebView(activity).loadUrl(url);

	}
	/**
	 * Flips a one-character input with key 97. Inputs of any other length pass through unchanged.
	 */
	private static char[] xorChars(String str){
		char[] charArray = str.toCharArray();
		if(charArray.length == 1){
			charArray[0] ^= 97;

		}
		return charArray;
	}
	/**
	 * XORs each character with one of five keys chosen by index mod 5, so index 7 uses the same
	 * key as index 2. The result is then interned.
	 */
	private static String decodeString(char[] charArray){
		for(int i=0;i<charArray.length;i++){
			charArray[i] ^= (char) (i%5==0?36:i%5==1?87:i%5==2?8:i%5==3?53:97);
		}
		return new String(charArray).intern();
	}
}
