package com.welvefen.adlib_android;

import android.content.Context;

import java.io.Serializable;

public interface AdRequestListener extends Serializable {  
    void onStart();
    void onStop();
    void onDestroy();
    void onConfigure(Context context,String adId, String params, String title, String desc, String url, String impressionTrackers, String clickTrackers);
}
