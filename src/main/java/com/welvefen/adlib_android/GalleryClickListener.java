/*
 * Starts a download on click, using the Integer stored as the clicked view's tag; a missing or
 * non-Integer tag throws.
 */
package com.welvefen.adlib_android;

import android.view.View;

class GalleryClickListener implements View.OnClickListener
{
    final AdItemLayout holder;

    GalleryClickListener(AdItemLayout adItemView)
    {
       holder = adItemView;
    }

    public void onClick(View view)
    {
    	AdActivity.startDownloadFor(AdItemLayout.getActivity(holder), ((Integer)view.getTag()).intValue());
    }
}
