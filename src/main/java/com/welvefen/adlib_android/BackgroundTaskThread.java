package com.welvefen.adlib_android;

class BackgroundTaskThread extends Thread {
	BackgroundTaskThread(AdData adImpl) {
		this.task = adImpl;
	}

	@Override
	public void run() {
		AdData.load(task, -1L);
	}

	final AdData task;
	
}
