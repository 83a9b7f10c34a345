/*
 * Turns download messages into calls on the owning DownloadManager2. Finish, error and failure
 * messages read a string from the bundle under the first key and finish, stop or report that
 * download. Progress does the same and also reads an int under the second key. Code 110 reloads
 * the stored tasks. Each case returns after its action unless DownloadUtils.reverseLoop is set,
 * and an aborted message does nothing in that normal path.
 */
package com.welvefen.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class DownloadTaskHandler extends Handler {
	DownloadTaskHandler(DownloadManager2 manager) {
		this.owner = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		boolean passThrough = DownloadUtils.reverseLoop;
		// without passThrough each case returns; with it, each case runs on into the next
		switch (msg.what) {
		// 110 is a bare code; senders must use that exact value to ask for a reload.
		case 110:
			owner.store.loadTasks();
			return;
		case DownloadTask2.MSG_FINISHED:
			data = msg.getData();
			owner.finishDownload(data.getString(keys[0]));
			if (!passThrough)
				return;
		case DownloadTask2.MSG_PROGRESS:
			data = msg.getData();
			owner.updateProgress(data.getString(keys[0]), data.getInt(keys[1]));
			if (!passThrough)
				return;
		case DownloadTask2.MSG_ERROR:
			data = msg.getData();
			owner.stopDownload(data.getString(keys[0]));
			if (!passThrough)
				return;
		case DownloadTask2.MSG_FAILED:
			data = msg.getData();
			DownloadManager2.dispatchError(owner,
					data.getString(keys[0]));
			if (!passThrough)
				return;
		case DownloadTask2.MSG_ABORTED:
			if (!passThrough)
				return;
			owner.store.loadTasks();
			return;
		default:
			return;
		}
	}

	/**
	 * Overwritten by each message that carries a bundle and read only inside that message's case.
	 */
	Bundle data = null; 

	final DownloadManager2 owner;
	private static final String keys[] = 
	{
		decodeString(charsOf("")),
		decodeString(charsOf(""))
	 };
	
	private static char[] charsOf(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] ^= '\f';
		return chars;
	}
	
	private static String decodeString(char[] str) {
		for (int i = 0, length = str.length; i < length; i++) {
			int intVal;
			switch (i % 5) {
			case 0:
				intVal = 111;
				break;
			case 1:
				intVal = 111;
				break;
			case 2:
				intVal = 109;
				break;
			case 3:
				intVal = 108;
				break;
			default:
				intVal = 12;
				break;
			}
			str[i] ^= intVal;
		}

		return new String(str).intern();
	}
	
}
