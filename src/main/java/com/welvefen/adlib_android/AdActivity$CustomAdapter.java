package com.welvefen.adlib_android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvefen.download.DownloadInfo;

public class AdActivity$CustomAdapter extends BaseAdapter{
		private Context context;
		public static final String TAG = decodeString(decodeChars(""));
		final AdActivity activity;
		public AdActivity$CustomAdapter(AdActivity activity, Context context){
			super();
			this.activity = activity;
			this.context=context;
		}
		
		@Override
		public int getCount() {
			
			return activity.ads.size();
		}

		@Override
		public Object getItem(int position) {
			
			return activity.ads.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object[] array=activity.ads.keySet().toArray();
			DownloadInfo info = (DownloadInfo) activity.ads.get(array[position]);
			AdItemLayout item=new AdItemLayout(activity, context, info);
			item.setBackgroundColor(0xff000000);
			
			return item;
		}
		
		

		// Second XOR pass over the obfuscated characters
		private static String decodeString(char[] chars) {
			int i = 0;
			for (int len = chars.length; i < len; i++) {
				switch (i % 5) {
					case 0:
						chars[i] ^= 15;
						break;
					case 1:
						chars[i] ^= 26;
						break;
					case 2:
						chars[i] ^= 115;
						break;
					case 3:
						chars[i] ^= 5;
						break;
					default:
						chars[i] ^= 51;
						break;
				}
			}
			return new String(chars).intern();
		}

		// First XOR pass, applied only to strings shorter than two characters
		private static char[] decodeChars(String input) {
			char[] chars = input.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 51;
			}
			return chars;
		}
}
