/*
 * Worker thread that downloads one DownloadInfo segment over HTTP into a RandomAccessFile,
 * reporting to a DownloadListener2. When resuming, it requests bytes from start plus downloaded
 * through end and seeks the file to that offset. Progress is reported per chunk and onFinished
 * only after the stream ends. After cleanup it reports the bytes written, then onError when the
 * loop did not complete.
 */
package com.welvefen.download;

import com.welvefen.adlib_android.Logger;
import com.welvefen.adlib_android.AdRequester;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {

	private String url = "";
	private String filePath = "";
	private DownloadInfo info;
	private DownloadListener2 listener;
	/**
	 * Counts only the bytes this thread wrote, not the segment's earlier info.downloaded.
	 */
	private int downloadedBytes = 0;
	private boolean resume = false;
	private boolean finished = false;

	public DownloadThread(DownloadInfo info, String filePath, String url,
			DownloadListener2 listener, boolean resume) {
		this.info = info;
		this.filePath = filePath;
		this.url = url;
		this.listener = listener;
		this.resume = resume;
	}

	@Override
	public void run() {
		boolean passThrough =  DownloadUtils.reverseLoop;
		// when the flag is set, the first pass writes without reading
		boolean skipRead=passThrough;
		HttpURLConnection conn = null;
		RandomAccessFile threadFile = null;
		InputStream inStream = null;

		 Logger.info(new StringBuilder(strings[1]).append(info.index).append(strings[9]).toString());
		try{
			
	        try
	        {
	        	conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestProperty(strings[2], AdRequester.getHeaderValue());
				conn.setRequestMethod(strings[10]);
				conn.setRequestProperty(strings[8], strings[4]);
	           
				// A 10-second read timeout is set; no connect timeout is set.
				conn.setReadTimeout(10000);
				if (resume)
		            conn.setRequestProperty(strings[3], new StringBuilder(strings[7]).append(info.start + info.downloaded).append("-").append(info.end).toString());
			} catch (Exception e) {
				throw e;
			}
			// getInputStream sends the request, so network or HTTP failures surface here and skip
			// to the catch with finished still false.
			inStream = conn.getInputStream();
			threadFile = new RandomAccessFile(filePath,strings[6]);
			try{
		        if (resume) {
		          // The seek offset equals the range start, so resumed bytes land where the server
		          // begins sending.
		          threadFile.seek(info.start + info.downloaded);
		          if (passThrough)
		            threadFile.seek(0L);
		        }
		        else
		          threadFile.seek(0L);
			}catch (Exception e) {
				throw e;
			}
			byte[] buffer = new byte[4096];
			int count = -1;
			while (skipRead||(count = inStream.read(buffer)) != -1) {
				skipRead = false;
				// Progress is reported before the chunk is written, keyed by the segment index as
				// a string.
				listener.onProgress(Integer.valueOf(info.index).toString(), count);
				threadFile.write(buffer, 0, count);

				downloadedBytes += count;
			}
			Logger.info(strings[5]);
			// Set only after the stream reaches its end, so any exception leaves it false and
			// triggers onError below.
			this.finished = true;
			listener.onFinished(Integer.valueOf(info.index).toString());
		} catch (Exception e) {
			// The error is logged with its message and class name and not rethrown.
			Logger.info(new StringBuilder(strings[0]).append(e.getLocalizedMessage()).append(e.getClass().getName()).toString());
		} finally {
			try {
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				throw e;
			}
			if (threadFile != null)
				try {
					threadFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (inStream != null)
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		try{
			// Runs after cleanup on both success and failure, so the listener always gets the
			// final byte count.
			listener.onChunkWritten(url, info.index, downloadedBytes);
			if (!this.finished)
				listener.onError(Integer.valueOf(info.index).toString());
		} catch (Exception e) {
			throw e;
		}
	}

	private static final String strings[] = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), 
			decodeString(toXorChars("")) };

	  /**
	   * Only a one-character input changes, by XOR with 0x32.
	   */
	  private static char[] toXorChars(String paramString)
	  {
	    char[] arrayOfChar = paramString.toCharArray();
	    if (arrayOfChar.length == 1)
	    	arrayOfChar[0] = (char)(0x32 ^ arrayOfChar[0]);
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
	        key = 0x34;
	        break;
	      case 1:
	        key = 0x73;
	        break;
	      case 2:
	        key = 0x63;
	        break;
	      case 3:
	        key = 0x12;
	        break;
	      default:
	        key = 0x32;
	        break;
	      }
	      arrayOfChar[j] = (char)(arrayOfChar[j] ^ key);
	      j++;
	    }
	    return new String(arrayOfChar).intern();
	  }
}
