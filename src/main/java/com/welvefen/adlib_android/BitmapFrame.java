package com.welvefen.adlib_android;

import android.graphics.Bitmap;

class BitmapFrame
{

    public Bitmap bitmap;
    public int index;

    public BitmapFrame(Bitmap bitmap1, int i)
    {
        bitmap = bitmap1;
        index = i;
    }
}
