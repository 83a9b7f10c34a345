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
	private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};
	private ImageView imageView;

	RelativeLayout contentLayout = null;
	ProgressBar progressBar = null;
	Handler handler = new MessageHandler(this);

	static AdActivity getActivity(AdBrowserLayout layout){
		return layout.activity;
	}


	public AdBrowserLayout(AdActivity activity, final Context context,final String url){
		super(context);

		this.activity = activity;



		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);



		contentLayout = new RelativeLayout(context);
		this.addView(contentLayout);


		try{
			progressBar = new ProgressBar(context);
			ViewUtil.setFieldValue(progressBar,strings[1],new Boolean(false));
			progressBar.setIndeterminate(false);
			progressBar.setProgressDrawable(this.getResources().getDrawable(android.R.drawable.progress_horizontal));
			progressBar.setIndeterminateDrawable(this.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
			progressBar.setMinimumHeight(5);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,(int)(5 * AdActivity.getDensity(activity)) );
			progressBar.setLayoutParams(layoutParams);

			progressBar.setMax(100);
			progressBar.setProgress(0);

			contentLayout.addView(progressBar);

			imageView = new ImageView(context);

			imageView.setOnClickListener(new ShareClickListener(this, url));


			Bitmap btnBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open(strings[0]));
			int width = (int) (btnBitmap.getWidth() * AdActivity.getDensity(activity));
			int height = (int) (btnBitmap.getHeight() * AdActivity.getDensity(activity));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

			imageView.setBackgroundDrawable(new BitmapDrawable(btnBitmap));
			imageView.setLayoutParams(params);
		}catch (IOException e) {
			e.printStackTrace();
		}

		AdActivity.setWebView(activity, new WebView(context));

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
		int height = (int) (bitmap.getHeight() * AdActivity.getDensity(activity));
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,height);
		linearLayout.setGravity(Gravity.BOTTOM);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));

		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,height,1f);

		RelativeLayout relativeLayout0 = new RelativeLayout(context);
		relativeLayout0.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout relativeLayout1 = new RelativeLayout(context);
		relativeLayout1.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout relativeLayout2 = new RelativeLayout(context);
		relativeLayout2.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout relativeLayout3 = new RelativeLayout(context);
		relativeLayout3.setGravity(Gravity.CENTER_HORIZONTAL);

		relativeLayout0.setLayoutParams(layoutParams1);
		relativeLayout1.setLayoutParams(layoutParams1);
		relativeLayout2.setLayoutParams(layoutParams1);
		relativeLayout3.setLayoutParams(layoutParams1);

		activity.backButton = new Button(context);
		activity.forwardButton = new Button(context);


		try{
			activity.backBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open(strings[2]));
			activity.backDisabledBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open(strings[5]));
			int width = (int) (activity.backBitmap.getWidth() * AdActivity.getDensity(activity));
			int height1 = (int) (activity.backBitmap.getHeight() * AdActivity.getDensity(activity));
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width,height1);
			activity.backButton.setLayoutParams(layoutParams2);

			activity.forwardBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open(strings[6]));
			activity.forwardDisabledBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open(strings[4]));


			int width1 = (int) (activity.forwardBitmap.getWidth() * AdActivity.getDensity(activity));
			int height2 = (int) (activity.forwardBitmap.getHeight() * AdActivity.getDensity(activity));
			LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(width1,height2);
			activity.forwardButton.setLayoutParams(layoutParams3);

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

			relativeLayout0.addView(activity.backButton);
			relativeLayout1.addView(activity.forwardButton);
			relativeLayout2.addView(reloadBtn);
			relativeLayout3.addView(this.imageView);

			linearLayout.addView(relativeLayout0);
			linearLayout.addView(relativeLayout1);
			linearLayout.addView(relativeLayout2);
			linearLayout.addView(relativeLayout3);

			this.addView(linearLayout);
		}catch (IOException e) {
			e.printStackTrace();
		}




		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		params.weight = 1f;

		AdActivity.getWebView(activity).setLayoutParams(params);
		AdActivity.getWebView(activity).getSettings().setJavaScriptEnabled(true);
		AdActivity.getWebView(activity).requestFocus();
		AdActivity.getWebView(activity).setWebChromeClient(new WebChromeHandler(this));
		AdActivity.getWebView(activity).setWebViewClient(new WebViewHandler(this));
		AdActivity.getWebView(activity).loadUrl(url);

	}
	private static char[] xorChars(String str){
		char[] charArray = str.toCharArray();
		if(charArray.length == 1){
			charArray[0] ^= 97;

		}
		return charArray;
	}
	private static String decodeString(char[] charArray){
		for(int i=0;i<charArray.length;i++){
			charArray[i] ^= (char) (i%5==0?36:i%5==1?87:i%5==2?8:i%5==3?53:97);
		}
		return new String(charArray).intern();
	}
}
