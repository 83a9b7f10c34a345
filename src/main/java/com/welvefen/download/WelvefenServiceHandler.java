/*
 * Passes service messages on to WelvefenService. Finish, progress, error and failure messages read
 * a string under the third key and pause, update, stop or report that download. Code 110 refreshes
 * the store, and 120 adds a per-chunk byte count. A Handler runs its messages one at a time on its
 * looper, so this class never updates the chunk counters from two threads at once.
 */
package com.welvefen.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class WelvefenServiceHandler extends Handler {
	WelvefenServiceHandler(WelvefenService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		boolean passThrough = DownloadUtils.reverseLoop;
		// without passThrough each case returns; with it, each case runs on into the next
		switch (msg.what) {
		// A finish message calls pauseDownload; finishDownload is reached only from case 120.
		case DownloadTask2.MSG_FINISHED:
			data = msg.getData();
			service.pauseDownload(data.getString(keys[2]));
			if (!passThrough)
				return;
		case DownloadTask2.MSG_PROGRESS:
			data = msg.getData();
			service.updateProgress(data.getString(keys[2]), data.getInt(keys[1]));
			if (!passThrough)
				return;
		case DownloadTask2.MSG_ERROR:
			data = msg.getData();
			service.stopDownload(data.getString(keys[2]));
			if (!passThrough)
				return;
		case DownloadTask2.MSG_FAILED:
			data = msg.getData();
			WelvefenService.dispatchError(service, data.getString(keys[2]));
			if (!passThrough)
				return;
		case 110:
			service.store.refresh();
			if (!passThrough)
				return;
		// Adds the reported size to the chunk's total, and the chunk counts as complete only when
		// the total equals its size exactly. With chunkSizes {500, 500}, two 250-byte reports
		// finish chunk 0 and a total of 500 for chunk 1 finishes both. An overshoot skips the
		// equality, and a bad index throws.
		case 120: // progress for each chunk
			int sz = msg.getData().getInt(keys[0]);
			int i = msg.getData().getInt(keys[3]);
			service.chunkDownloaded[i] += sz;
			if (service.chunkDownloaded[i] == service.chunkSizes[i]) 
			{
				WelvefenService.setCompletedCount(service,
						WelvefenService.getCompletedCount(service) + 1);
				// The whole download finishes once the completed count equals the number of
				// chunks.
				if (WelvefenService.getCompletedCount(service) == service.chunkSizes.length) {
					service.finishDownload();
				}
			}
			return;
		default:
			return;
		}
	}

	Bundle data = null; 

	final WelvefenService service;
	private static final String keys[] = {
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")), 
		decodeString(charsOf("")) };
	
	private static char[] charsOf(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= '\003';
		return chars;
	}
	
	private static String decodeString(char[] str) {
		for (int i = 0, length = str.length; i < length; i++) {
			int intVal;
			switch (i % 5) {
			case 0:
				intVal = 45;
				break;
			case 1:
				intVal = 52;
				break;
			case 2:
				intVal = 90;
				break;
			case 3:
				intVal = 77;
				break;
			default:
				intVal = 3;
				break;
			}
			str[i] ^= intVal;
		}

		return new String(str).intern();
	}
}
