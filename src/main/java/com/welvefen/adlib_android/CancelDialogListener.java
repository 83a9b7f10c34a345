package com.welvefen.adlib_android;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
    final AdActivity activity;

    CancelDialogListener(AdActivity adactivity)
    {
        this.activity = adactivity;
    }

    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.cancel();
    }
}
