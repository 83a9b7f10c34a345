package com.welvefen.download;

import java.util.TimerTask;

/** DownloadManager2's timer: each run asks it to reload and resume its tasks. */
class UpdateTimerTask extends TimerTask {
	private final DownloadManager2 owner;

	UpdateTimerTask(DownloadManager2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// This runs on the Timer's own thread, not on the main thread.
		DownloadManager2.dispatchUpdate(owner);
	}
}
