package com.welvefen.adlib_android;

import android.app.AlertDialog;
import android.os.Message;

class AlertDialogThread extends Thread{
	AlertDialogThread( WelvefenAdView adView) {
		this.owner = adView;
	}
	final WelvefenAdView owner;
	private static final String[] strings = new String[] {
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
		decode(toCharBuffer("")),
	};
    private static String decode(char[] charArray)
    {
      int index = 0;
      while (charArray.length > index)
      {
        switch (index % 5)
        {
        case 0:
          charArray[index] = (char)(charArray[index] ^ 0x4D);
          break;
        case 1:
          charArray[index] = (char)(charArray[index] ^ 0x6B);
          break;
        case 2:
          charArray[index] = (char)(charArray[index] ^ 0x44);
          break;
        case 3:
          charArray[index] = (char)(charArray[index] ^ 0x3F);
          break;
        default:
          charArray[index] = (char)(charArray[index] ^ 0x39);
        }
        index++;
      }
      return new String(charArray).intern();
    }
    
    private static char[] toCharBuffer(String str)
    {
      char[] a = str.toCharArray();
      if (a.length == 1)
          a[0] = (char)(a[0] ^ 0x39);
      return a;
    }
	
	@Override
	public void run(){
		try {
			String url = AdRequester.getUrl(1);
			if (!ManifestReporter
					.isBlank(url)) {
				Logger.debug(new StringBuilder(strings[4])
						.append(url).toString());
				AlertDialog.Builder builder = new AlertDialog.Builder(
						owner.getContext());
				builder.setTitle(strings[5]).setMessage(strings[1]);
				builder.setPositiveButton(strings[3],
						new OpenUrlListener(this, url));
				builder.setNegativeButton(strings[2],
						new AdDismissListener(this));
				Message m = new Message();
				m.what = 2;
				m.obj = builder;
				owner.handler
						.sendMessage(m);
			}
		} catch (Exception e) {
			Logger.debug(strings[0]);
		}
	}

	static WelvefenAdView getAdView(AlertDialogThread thread) {
		return thread.owner;
	}
}
