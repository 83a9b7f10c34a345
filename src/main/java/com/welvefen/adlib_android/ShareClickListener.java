/*
 * Click handler that lets the user pass text on to another app through a system chooser. It builds
 * an intent with action labels[4] and MIME type labels[1], puts an empty string under extra
 * labels[2] and labels[5] plus the share text under extra labels[0], and starts a chooser titled
 * labels[3] from the owning layout's activity. All six labels are built once at class load.
 */
package com.welvefen.adlib_android;

import android.content.Intent;
import android.view.View;

class ShareClickListener implements View.OnClickListener
{
    private final String shareText;
    final AdBrowserLayout owner;
    
    private static final String[] labels = new String[6];
	static {
        labels[0] = xorDecode(toXorChars(""));
        labels[1] = xorDecode(toXorChars(""));
        labels[2] = xorDecode(toXorChars(""));
        labels[3] = xorDecode(toXorChars(""));
        labels[4] = xorDecode(toXorChars(""));
        labels[5] = xorDecode(toXorChars(""));
    }

    ShareClickListener(AdBrowserLayout layout, String shareText)
    {
        owner = layout;
        this.shareText = shareText;
    }

    public void onClick(View view)
    {
        Intent intent = new Intent(labels[4]);
        intent.setType(labels[1]);
        intent.putExtra(labels[2], "");
        // The fixed prefix labels[5] is joined directly to the text with no separator added.
        intent.putExtra(labels[0], labels[5] + shareText);
        AdBrowserLayout.getActivity(owner).startActivity(Intent.createChooser(intent, labels[3]));
    }
    private static char[]toXorChars(String s){
  	  char[] chars = s.toCharArray();
  	  if(chars.length == 1){
  	    chars[0] = (char)(chars[0] ^ '8');
  	  }
  	  return chars;
  	}
      /**
       * XORs each character in place with a key chosen by index modulo 5, then interns the result
       * so equal labels share one instance.
       */
      private static String xorDecode(char[] chars){
      	int len = chars.length;
      	for(int i=0;i<len;i++){
      		switch(i%5){
      			case 0 : chars[i] = (char)(chars[i] ^ '\034');break;
      			case 1 : chars[i] = (char)(chars[i] ^ '\\');break;
      			case 2 : chars[i] = (char)(chars[i] ^ '}');break;
      			case 3 : chars[i] = (char)(chars[i] ^ '@');break;
      			default: chars[i] = (char)(chars[i] ^ '8');break;
      		};
      	}
      	return new String(chars).intern();
      }
}
