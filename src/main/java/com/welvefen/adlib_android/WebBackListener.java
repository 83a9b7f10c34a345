package com.welvefen.adlib_android;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

class WebBackListener implements View.OnClickListener
{
    final AdBrowserLayout owner;

    WebBackListener(AdBrowserLayout adbrowserlayout)
    {
        owner = adbrowserlayout;
    }

    public void onClick(View view)
    {
        AdActivity.getWebView(AdBrowserLayout.getActivity(owner)).goBack();
        if(AdActivity.getWebView(AdBrowserLayout.getActivity(owner)).canGoBack())
        {
        	AdBrowserLayout.getActivity(owner).closeButton.setBackgroundDrawable(new BitmapDrawable(AdBrowserLayout.getActivity(owner).normalBitmap));
        } else
        {
        	AdBrowserLayout.getActivity(owner).closeButton.setBackgroundDrawable(new BitmapDrawable(AdBrowserLayout.getActivity(owner).pressedBitmap));
        }
        if(AdActivity.getWebView(AdBrowserLayout.getActivity(owner)).canGoForward())
        {
        	AdBrowserLayout.getActivity(owner).actionButton.setBackgroundDrawable(new BitmapDrawable(AdBrowserLayout.getActivity(owner).iconBitmap));
        } else
        {
        	AdBrowserLayout.getActivity(owner).actionButton.setBackgroundDrawable(new BitmapDrawable(AdBrowserLayout.getActivity(owner).bannerBitmap));
        }
    }
}
