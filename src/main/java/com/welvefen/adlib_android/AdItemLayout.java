/*
 * Builds one list row for a DownloadInfo: the app's name in bold white on the left and an asset
 * image on the right, inside a 100-pixel-tall inner RelativeLayout. The row's id is app.id, and
 * the image carries app.id as its tag. That lets the click listener built from this row tell which
 * app was chosen, and getActivity lets that listener reach the owning activity.
 */
package com.welvefen.adlib_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvefen.download.DownloadInfo;

import java.io.IOException;
import java.io.InputStream;

class AdItemLayout extends RelativeLayout{
	final AdActivity activity;
	/**
	 * Asset name of the right-hand image, resolved once when the class loads.
	 */
	private static final String imageAsset = decodeString(xorChars(""));


	static AdActivity getActivity(AdItemLayout layout){
		return layout.activity;
	}

	public AdItemLayout(AdActivity activity, final Context context, final DownloadInfo app){
		super(context);

		this.activity = activity;

		this.setId(app.id);

		RelativeLayout itemLayout = new RelativeLayout(context);
		// A fixed height of 100 pixels, not scaled by density.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,100);
		itemLayout.setLayoutParams(layoutParams);
		this.addView(itemLayout);

		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textParams.leftMargin = 10;
		textParams.rightMargin = 5;

		TextView textView = new TextView(context);
		textView.setTextSize(18);
		// The fixed child ids 100 and 110 repeat in every row. Only the row itself takes app.id.
		textView.setId(100);
		textView.setTextColor(Color.WHITE);
		textView.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		textView.setText(app.name);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setLayoutParams(textParams);

		itemLayout.addView(textView);

		Bitmap arrowBitmap = null;
		try{
			InputStream arrowStream = this.getResources().getAssets().open(imageAsset);
			arrowBitmap = BitmapFactory.decodeStream(arrowStream);
			arrowStream.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
		// The image is sized to the bitmap's raw pixels, without the density scaling the browser
		// toolbar applies.
		int width = arrowBitmap.getWidth();
		int height = arrowBitmap.getHeight();
		ImageView imageView  = new ImageView(context);
		imageView.setId(110);


		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width,height);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageParams.leftMargin = 5;
		imageParams.topMargin = 10;
		imageParams.rightMargin = 10;
		imageParams.bottomMargin = 10;

		imageView.setTag(app.id);
		imageView.setBackgroundDrawable(new BitmapDrawable(arrowBitmap));
		imageView.setLayoutParams(imageParams);
		imageView.setOnClickListener(new GalleryClickListener(this));

		itemLayout.addView(imageView);

	}

	/**
	 * Flips a one-character input with key 109. Other lengths are returned unchanged.
	 */
	private static char[] xorChars(String str){
		char[] charArray = str.toCharArray();
		if(charArray.length == 1){
			charArray[0] ^= 109;

		}
		return charArray;
	}
	/**
	 * XORs each character with a key chosen by index mod 5, so index 6 uses the second key, 38,
	 * and interns the result.
	 */
	private static String decodeString(char[] charArray){
		for(int i=0;i<charArray.length;i++){
			charArray[i] ^= (char) (i%5==0?100:i%5==1?38:i%5==2?61:i%5==3?34:109);
		}
		return new String(charArray).intern();
	}
}
