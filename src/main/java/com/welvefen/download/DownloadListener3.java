package com.welvefen.download;

public interface DownloadListener3 {
	void onDownloadReady(DownloadInfo task);
	void onPendingCountChanged(int count);
	void onQueueEmpty();
	void onEnabledChanged(boolean enabled);

}
