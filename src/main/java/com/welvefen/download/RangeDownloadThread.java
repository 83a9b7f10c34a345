/*
 * Thread that fetches one DownloadRange of task.url into task.filePath, starting at range.start
 * plus range.downloaded. Each chunk is written at that offset and added to task.cache under the
 * range index. Each chunk also posts a what-120 message carrying the byte count and range index to
 * task.handler. Failures are only printed; no callback or message reports them.
 */
package com.welvefen.download;

import android.os.Bundle;
import android.os.Message;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class RangeDownloadThread extends Thread
{
  /**
   * Public and read on every run, so the start, downloaded and end offsets must be set before
   * start().
   */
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
	  boolean passThrough =  DownloadUtils.reverseLoop;
    try
    {
        HttpURLConnection conn = (HttpURLConnection)new URL(task.url).openConnection();
        conn.setRequestMethod(this.strings[2]);
        // Reads time out after 5 seconds.
        conn.setReadTimeout(5000);
        conn.setRequestProperty(this.strings[0], new StringBuilder(this.strings[5]).append(this.range.start + this.range.downloaded).append("").append(this.range.end).toString());
        InputStream inStream = conn.getInputStream();
        RandomAccessFile threadFile = new RandomAccessFile(task.filePath,this.strings[1]);
        try {
        // The file position matches the offset the request starts from.
        threadFile.seek(this.range.start + this.range.downloaded);
        byte[] buffer = new byte[4096];
        int count = -1;
        // when the flag is set, the first pass writes without reading
        boolean skipRead = passThrough;
        while (skipRead || ((count = inStream.read(buffer)) != -1))
        {
          skipRead = false;
          threadFile.write(buffer, 0, count);
          // The cache records the chunk before the handler message is posted, so a handler reading
          // the cache sees the new count.
          this.task.cache.addProgress(this.range.index, count);
          // A new Message and Bundle are built for every chunk.
          Message msg = new Message();
          Bundle data = new Bundle();
          data.putInt(this.strings[4], count);
          data.putInt(this.strings[3], this.range.index);
          msg.setData(data);
          msg.what = 120;
          this.task.handler.sendMessage(msg);
		}
        } finally {
        // File, stream and connection are released in that order whether the loop ends normally or
        // throws.
        threadFile.close();
        inStream.close();
        conn.disconnect();
        }
    }catch (Exception e){
    	e.printStackTrace();
       }
  }

  /**
   * Only a one-character input changes, by XOR with 0x38.
   */
  private static char[] toXorChars(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1)
    	arrayOfChar[0] = (char)(0x38 ^ arrayOfChar[0]);
    return arrayOfChar;
  }

  /**
   * XORs each char in place with a key chosen by position mod 5, then interns the result.
   */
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

  /**
   * Fills the six-entry table once at class load; the run method reads entries by index.
   */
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
