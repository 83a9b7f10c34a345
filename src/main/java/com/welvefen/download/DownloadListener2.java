/*
 * Callbacks that report a download's start, progress, chunk writes, completion and errors.
 */
package com.welvefen.download;

public interface DownloadListener2 {

	void onProgress(String id, int progress);
	
	void onFinished(String id);
	
	void onError(String id);
	
	void onStarted(String id);
	
	void onChunkWritten(String url, int index, int written);
}
