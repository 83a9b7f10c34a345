/*
 * Dialog button handler that opens the stored URL in another activity. The intent action comes
 * from actionName, which xorDecode builds once at class load with this file's own five keys.
 */
package com.welvefen.adlib_android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlDialogListener implements DialogInterface.OnClickListener
{
    private final String url;
    final UpdateCheckThread owner;
    
    private static final String actionName = xorDecode(toXorChars(""));

    OpenUrlDialogListener(UpdateCheckThread thread, String url)
    {
        owner = thread;
        this.url = url;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent();
        intent.setAction(actionName);
        intent.setData(Uri.parse(url));
        // The activity is started from an application context, not an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK in that case. If no activity matches the action and
        // data, startActivity throws ActivityNotFoundException.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ImpressionAdView.getAppContext().startActivity(intent);
    }
    private static char[]toXorChars(String s){
  	  char[] chars = s.toCharArray();
  	  if(chars.length == 1){
  	    chars[0] = (char)(chars[0] ^ 'K');
  	  }
  	  return chars;
  	}
      private static String xorDecode(char[] chars){
      	int len = chars.length;
      	for(int i=0;i<len;i++){
      		switch(i%5){
      			case 0 : chars[i] = (char)(chars[i] ^ 'p');break;
      			case 1 : chars[i] = (char)(chars[i] ^ 'e');break;
      			case 2 : chars[i] = (char)(chars[i] ^ '#');break;
      			case 3 : chars[i] = (char)(chars[i] ^ '~');break;
      			default: chars[i] = (char)(chars[i] ^ 'K');break;
      		};
      	}
      	return new String(chars).intern();
      }
}
