/*
 * Closes a dialog when its button is pressed by cancelling it, which also fires any cancel
 * listener set on the dialog.
 */
package com.welvefen.adlib_android;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
    final AdActivity activity;

    CancelDialogListener(AdActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
