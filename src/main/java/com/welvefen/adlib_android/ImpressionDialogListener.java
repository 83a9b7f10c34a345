/*
 * Dialog button handler whose click does nothing itself, so a press only gets the dialog's own
 * default handling.
 */
package com.welvefen.adlib_android;

import android.content.DialogInterface;

class ImpressionDialogListener implements DialogInterface.OnClickListener
{
    final ImpressionAdView view;

    ImpressionDialogListener(ImpressionAdView impressionAdView)
    {
        view = impressionAdView;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
