/*
 * Plans a multi-part download of one URL into one file. If the AdCache is empty, the constructor
 * reads the content length, sizes the file, splits it into threadCount ranges and saves them.
 * Otherwise it reloads the stored ranges. startThreads then starts one RangeDownloadThread per
 * range, each sharing this task. The constructor does network and file I/O directly, so it must
 * not run on the main thread.
 */
package com.welvefen.download;

import android.content.Context;
import android.os.Handler;

import com.welvefen.adlib_android.AdCache;

import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadTask {

	public String url; 
	public String filePath; 
	public int threadCount; 
	public int contentLength; 
	public Handler handler;
	public List ranges = new ArrayList(); 
	public AdCache cache; 
	
	private HttpURLConnection connection;

	
	public DownloadTask(String url, String filePath, int threadCount,
			Handler handler, Context context) {
		this.url = url;
		this.filePath = filePath;
		this.threadCount = threadCount;
		this.handler = handler;
		cache = AdCache.getInstance(context, DownloadUtils.getApkDirPath());
		prepareDownload(); 
	}

	// Sizes the target file and splits it into ranges, or reuses the stored ranges.
	private void prepareDownload() {
		// An empty cache means there is no saved plan, so a new split is made. Otherwise the
		// stored ranges are reused.
		if (cache.isEmpty()) 
		{
			boolean prepared = false;
			try {
				connection = (HttpURLConnection) new URL(url)
				.openConnection();
				connection.setRequestMethod(strings[1]);
				connection.setReadTimeout(5000);
				// getContentLength gives -1 when the length is unknown. setLength(-1) then throws,
				// which is caught, leaving no ranges and nothing saved.
				contentLength = connection.getContentLength();
				RandomAccessFile raf;
				raf = new RandomAccessFile(filePath, strings[0]);
				try {
					// Sizing the file to its full length up front lets each thread write its range
					// at its own offset.
					raf.setLength(contentLength);
				} finally {
					raf.close();
				}
				splitRanges();
				cache.saveRanges(ranges);
				prepared = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The connection only supplies the length, so it is closed whether or not setup
				// worked.
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			}
			if (prepared && DownloadUtils.reverseLoop) {
				ranges = cache.loadRanges();
			}
		} else {
			ranges = cache.loadRanges();
		}
	}

	
	public void splitRanges() {
		DownloadRange range = null;
		int startPos = 0;
		int endPos = 0;
		boolean passThrough = DownloadUtils.reverseLoop;
		// Each range gets contentLength / threadCount bytes. For example, 1000 bytes over 3
		// threads gives 333 each: 0–332, 333–665 and 666–999. A threadCount of zero throws
		// ArithmeticException.
		int length = contentLength / threadCount;
		int i = 0;
		while (true) {
			if (i >= threadCount) {
				if (!passThrough)
					return;
			} else {
				range = new DownloadRange();
				startPos = i * length;
			}
			// In the normal path the last range ends at contentLength - 1, which takes the
			// division remainder.
			if (i == threadCount - 1) {
				endPos = contentLength - 1;
				if (passThrough) 
				{
					endPos = (i + 1) * length - 1;
				}
			} else
				endPos = (i + 1) * length - 1;
			range.start = startPos;
			range.end = endPos;
			range.downloaded = 0;
			range.index = i;
			ranges.add(range);
			i++;
		}
	}

	

	/**
	 * Starts one thread per range at once, all sharing this task.
	 */
	public void startThreads() {
		for (Iterator iterator = ranges.iterator(); iterator.hasNext();) {
			new RangeDownloadThread(this, (DownloadRange) iterator.next())
					.start();
		}
	}

	/**
	 * Only resets the stored ranges in the cache.
	 */
	public void cancel() {
		cache.reset();
	}

	private static final String
	 strings[] = { 
		decodeString(charsOf("")), 
		decodeString(charsOf("")) };
	
	private static char[] charsOf(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 'K';
		return chars;
	}
	
	private static String decodeString(char[] str) {
		for (int i = 0, length = str.length; i < length; i++) {
			int intVal;
			switch (i % 5) {
			case 0:
				intVal = 57;
				break;
			case 1:
				intVal = 87;
				break;
			case 2:
				intVal = 39;
				break;
			case 3:
				intVal = 51;
				break;
			default:
				intVal = 75;
				break;
			}
			str[i] ^= intVal;
		}

		return new String(str).intern();
	}
}
