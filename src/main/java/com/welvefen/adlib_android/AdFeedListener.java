package com.welvefen.adlib_android;

import java.util.ArrayList;
import java.util.HashMap;

public interface AdFeedListener {
	
	public void onDataReceived(ArrayList feedViewGroups, HashMap temp2, HashMap temp3);
	
	public void onFinished();
}
