package com.welvefen.adlib_android;

import android.util.Log;

public class Logger{
	
	 private static final String logTag = decode(toCharBuffer("")); 
	 private static String decode(char[] charArray)
	    {
	      int index = 0;
	      while (charArray.length > index)
	      {
	        switch (index % 5)
	        {
	        case 0:
	          charArray[index] = (char)(charArray[index] ^ 0x45);
	          break;
	        case 1:
	          charArray[index] = (char)(charArray[index] ^ 0x17);
	          break;
	        case 2:
	          charArray[index] = (char)(charArray[index] ^ 0x7A);
	          break;
	        case 3:
	          charArray[index] = (char)(charArray[index] ^ 0x65);
	          break;
	        default:
	          charArray[index] = (char)(charArray[index] ^ 0x76);
	        }
	        index++;
	      }
	      return new String(charArray).intern();
	    }
	    
	    private static char[] toCharBuffer(String str)
	    {
	      char[] a = str.toCharArray();
	      if (a.length == 1)
	          a[0] = (char)(a[0] ^ 0x76);
	      return a;
	    }

	public static int level = 0;
	public static void trace(String data) {
	}

	public static void debug(String data) {
	}

	public static void info(String data) {
	}

	public static void warn(String data) {
	}

	public static void error(String data) {
		Log.e(logTag, data);
	}
}
