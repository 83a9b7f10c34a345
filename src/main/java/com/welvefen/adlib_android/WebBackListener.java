/*
 * Back-button handler for the in-ad browser. It steps the activity's web view back one page, then
 * redraws both navigation buttons. Each button's background is its normal bitmap when the web view
 * can still go in that direction, and its disabled bitmap when it cannot.
 */
package com.welvefen.adlib_android;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

class WebBackListener implements View.OnClickListener
{
    final AdBrowserLayout owner;

    WebBackListener(AdBrowserLayout layout)
    {
        owner = layout;
    }

    public void onClick(View view)
    {
        AdActivity.getWebView(AdBrowserLayout.getActivity(owner)).goBack();
        // Both checks run after goBack, so the button images follow the history position it just
        // moved to.
        if(AdActivity.getWebView(AdBrowserLayout.getActivity(owner)).canGoBack())
        {
        	AdBrowserLayout.getActivity(owner).backButton.setBackgroundDrawable(new BitmapDrawable(AdBrowserLayout.getActivity(owner).backBitmap));
        } else
        {
        	AdBrowserLayout.getActivity(owner).backButton.setBackgroundDrawable(new BitmapDrawable(AdBrowserLayout.getActivity(owner).backDisabledBitmap));
        }
        if(AdActivity.getWebView(AdBrowserLayout.getActivity(owner)).canGoForward())
        {
        	AdBrowserLayout.getActivity(owner).forwardButton.setBackgroundDrawable(new BitmapDrawable(AdBrowserLayout.getActivity(owner).forwardBitmap));
        } else
        {
        	AdBrowserLayout.getActivity(owner).forwardButton.setBackgroundDrawable(new BitmapDrawable(AdBrowserLayout.getActivity(owner).forwardDisabledBitmap));
        }
    }
}
