/*
 * Pairs a bitmap with its integer position in a frame sequence.
 */
package com.welvefen.adlib_android;

import android.graphics.Bitmap;

class BitmapFrame
{

    public Bitmap bitmap;
    public int index;

    public BitmapFrame(Bitmap bitmap, int index)
    {
        this.bitmap = bitmap;
        this.index = index;
    }
}
