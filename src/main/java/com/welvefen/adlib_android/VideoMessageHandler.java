package com.welvefen.adlib_android;

import android.os.Handler;
import android.os.Message;

class VideoMessageHandler extends Handler {
	VideoMessageHandler(VideoSurfaceView videoSurfaceView) {
		this.owner = videoSurfaceView;
	}

	final VideoSurfaceView owner;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		VideoSurfaceView.playFromMessage(owner, (String) msg.obj);
	}
}
