package com.welvefen.adlib_android;

public interface AdLoadCallback {
	public void onFinished();
}
