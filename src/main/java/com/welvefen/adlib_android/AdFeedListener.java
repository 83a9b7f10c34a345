/*
 * Callback for delivering ad links with key and extra data, then completion.
 */
package com.welvefen.adlib_android;

import java.util.ArrayList;
import java.util.HashMap;

public interface AdFeedListener {
	
	public void onDataReceived(ArrayList links, HashMap keyData, HashMap extraData);
	
	public void onFinished();
}
