package com.welvefen.adlib_android;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/** A JSON array (of AdParams, as CellLocationProvider builds it) inside an AdParams. */
public class JsonWrapper implements Serializable {
	private static final long serialVersionUID = 1L;
	final ArrayList<Object> items = new ArrayList<Object>();

	public void add(AdParams params) {
		items.add(params);
	}

	/**
	 * Items are written in insertion order; an empty wrapper gives an empty JSON array.
	 */
	JSONArray json() throws JSONException {
		JSONArray a = new JSONArray();
		for (Object o : items)
			a.put(AdParams.toJson(o));
		return a;
	}
}
