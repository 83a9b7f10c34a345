/*
 * On each timer tick, posts a message with what = 3 to the view's messageHandler, so the refresh
 * runs on the handler's thread rather than the timer thread.
 */
package com.welvefen.adlib_android;

import android.os.Message;

import java.util.TimerTask;

class ImpressionRefreshTask extends TimerTask
{
    final ImpressionAdView adView;

    ImpressionRefreshTask(ImpressionAdView adView)
    {
        super();
        this.adView = adView;
    }

    public void run()
    {
        Message message = new Message();
        message.what = 3;
        adView.messageHandler.sendMessage(message);
    }
}
