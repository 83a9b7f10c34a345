/*
 * Worker thread that hands a text string to the owner's handler as message 4, so the handler's
 * looper thread processes it and not this one. The text goes in a Bundle under dataKey, which
 * xorDecode builds once when the class loads.
 */
package com.welvefen.adlib_android;

import android.os.Bundle;
import android.os.Message;

class MessageThread extends Thread
{
    final AdContentView owner;
    private final String text;
    
    MessageThread(AdContentView adContentView, String text)
    {
        super();
        owner = adContentView;
        this.text = text;
    }

	@Override
    public void run()
    {
        // Message.obtain reuses a pooled message where one is free instead of allocating a new
        // one.
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString(dataKey, text);
        message.setData(bundle);
        message.what = 4;
        owner.handler.sendMessage(message);
    }
	private static final String dataKey = xorDecode(toXorChars(""));
	private static char[]toXorChars(String s){
  	  char[] chars = s.toCharArray();
  	  if(chars.length == 1){
  	    chars[0] = (char)(chars[0] ^ '\022');
  	  }
  	  return chars;
  	}
      /**
       * XORs each character in place with a key chosen by index modulo 5, then interns the result.
       */
      private static String xorDecode(char[] chars){
      	int len = chars.length;
      	for(int i=0;i<len;i++){
      		switch(i%5){
      			case 0 : chars[i] = (char)(chars[i] ^ 'D');break;
      			case 1 : chars[i] = (char)(chars[i] ^ '\031');break;
      			case 2 : chars[i] = (char)(chars[i] ^ '\005');break;
      			case 3 : chars[i] = (char)(chars[i] ^ '&');break;
      			default: chars[i] = (char)(chars[i] ^ '\022');break;
      		};
      	}
      	return new String(chars).intern();
      }
}
