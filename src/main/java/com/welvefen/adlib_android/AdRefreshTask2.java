/*
 * A timer task that, each time the timer runs it, builds a new message with what code 5 and sends
 * it to the ad view's message handler.
 */
package com.welvefen.adlib_android;

import android.os.Message;

import java.util.TimerTask;

/**定时向广告视图的处理器发送消息*/
class AdRefreshTask2 extends TimerTask {
    final ImpressionAdView adView;

    AdRefreshTask2(ImpressionAdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        Message m = new Message();
        m.what = 5;
        adView.messageHandler.sendMessage(m);
    }
}
