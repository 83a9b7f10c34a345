package com.welvefen.download;

import android.os.Bundle;
import android.os.Message;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class RangeDownloadThread extends Thread
{
  public DownloadRange range;
  final DownloadTask task;
  public RangeDownloadThread(DownloadTask downloadTask,DownloadRange range)
  {
    this.task = downloadTask;
    this.range = range;
  }

  @Override
  public void run()
  {
	  boolean useStart =  DownloadUtils.reverseLoop;
    try
    {
        HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(task.url).openConnection();
        localHttpURLConnection.setRequestMethod(this.strings[2]);
        localHttpURLConnection.setReadTimeout(5000);
        localHttpURLConnection.setRequestProperty(this.strings[0], new StringBuilder(this.strings[5]).append(this.range.start + this.range.downloaded).append("").append(this.range.end).toString());
        InputStream localInputStream = localHttpURLConnection.getInputStream();
        RandomAccessFile localRandomAccessFile = new RandomAccessFile(task.filePath,this.strings[1]);
        try {
        localRandomAccessFile.seek(this.range.start + this.range.downloaded);
        byte[] arrayOfByte = new byte[4096];
        int i = -1;
        // when the flag is set, the first pass writes without reading
        boolean skipRead = useStart;
        while (skipRead || ((i = localInputStream.read(arrayOfByte)) != -1))
        {
          skipRead = false;
          localRandomAccessFile.write(arrayOfByte, 0, i);
          this.task.helper.addProgress(this.range.index, i);
          Message localMessage = new Message();
          Bundle localBundle = new Bundle();
          localBundle.putInt(this.strings[4], i);
          localBundle.putInt(this.strings[3], this.range.index);
          localMessage.setData(localBundle);
          localMessage.what = 120;
          this.task.handler.sendMessage(localMessage);
		}
        } finally {
        localRandomAccessFile.close();
        localInputStream.close();
        localHttpURLConnection.disconnect();
        }
    }catch (Exception localException){
    	localException.printStackTrace();
       }
  }

  private static char[] toXorChars(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1)
    	arrayOfChar[0] = (char)(0x38 ^ arrayOfChar[0]);
    return arrayOfChar;
  }

  private static String decodeString(char[] paramArrayOfChar)
  {
    char[] arrayOfChar = paramArrayOfChar;
    int i = arrayOfChar.length;
    int j = 0;
    while (j < i)
    {
      int key;
      switch (j % 5)
      {
      case 0:
        key = 0x0A;
        break;
      case 1:
        key = 0x70;
        break;
      case 2:
        key = 0x53;
        break;
      case 3:
        key = 0x62;
        break;
      default:
        key = 0x38;
        break;
      }
      arrayOfChar[j] = (char)(arrayOfChar[j] ^ key);
      j++;
    }
    return new String(arrayOfChar).intern();
  }

  static
  {
    String[] arrayOfString = new String[6];
    arrayOfString[0] = decodeString(toXorChars("")); 
    arrayOfString[1] = decodeString(toXorChars("")); 
    arrayOfString[2] = decodeString(toXorChars("")); 
    arrayOfString[3] = decodeString(toXorChars("")); 
    arrayOfString[4] = decodeString(toXorChars("")); 
    arrayOfString[5] = decodeString(toXorChars("")); 
    strings = arrayOfString;
  }
  private static final String[] strings;
}
