/*
 * Bridges a java.util.Timer thread to the ad view: each run queues a new message on
 * adView.messageHandler.
 */
package com.welvefen.adlib_android;

import android.os.Message;

import java.util.TimerTask;

/**
 * 定时任务，每次运行时向广告视图的handler发送what为3的消息
 */
class RefreshTimerTask extends TimerTask{

	final ImpressionAdView adView;

	RefreshTimerTask (ImpressionAdView adView){
		this.adView = adView;
	}
	public void run() {
		Message msg = new Message();
		msg.what = 3;
		adView.messageHandler.sendMessage(msg);
	}

}
