package com.welvefen.adlib_android;

import android.content.DialogInterface;

class ImpressionDialogListener implements DialogInterface.OnClickListener
{
    final ImpressionAdView view;

    ImpressionDialogListener(ImpressionAdView impressionview)
    {
        view = impressionview;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
