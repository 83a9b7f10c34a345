package com.welvefen.adlib_android;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named values with a JSON text form: toString() writes a JSON object and new AdParams(text) reads one
 * (nested objects as AdParams, arrays as JsonWrapper). Serializable, so it travels in an Intent.
 */
public class AdParams implements Serializable {
	private static final long serialVersionUID = 1L;
	final HashMap<String, Object> map = new HashMap<String, Object>();

	public AdParams() {
	}

	public AdParams(Map<?, ?> values) {
		for (Map.Entry<?, ?> e : values.entrySet())
			map.put(String.valueOf(e.getKey()), e.getValue());
	}

	/** Reads a JSON object text; AdException when the text is not one. */
	public AdParams(String json) throws AdException {
		try {
			read(new JSONObject(json));
		} catch (JSONException e) {
			throw new AdException(e);
		}
	}

	private void read(JSONObject o) throws JSONException {
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			map.put(k, fromJson(o.get(k)));
		}
	}

	private static Object fromJson(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			AdParams p = new AdParams();
			p.read((JSONObject) v);
			return p;
		}
		if (v instanceof JSONArray) {
			JsonWrapper w = new JsonWrapper();
			for (int i = 0; i < ((JSONArray) v).length(); i++)
				w.items.add(fromJson(((JSONArray) v).get(i)));
			return w;
		}
		return v == JSONObject.NULL ? null : v;
	}

	static Object toJson(Object v) throws JSONException {
		if (v instanceof AdParams)
			return ((AdParams) v).json();
		if (v instanceof JsonWrapper)
			return ((JsonWrapper) v).json();
		return v == null ? JSONObject.NULL : v;
	}

	JSONObject json() throws JSONException {
		JSONObject o = new JSONObject();
		for (Map.Entry<String, Object> e : map.entrySet())
			o.put(e.getKey(), toJson(e.getValue()));
		return o;
	}

	@Override
	public String toString() {
		try {
			return json().toString();
		} catch (JSONException e) { // a NaN or infinite number
			throw new IllegalStateException(e);
		}
	}

	public Object get(String key) { return map.get(key); }
	public Object remove(String key) { return map.remove(key); }
	public void put(String key, Object value) { map.put(key, value); }
	public void putValue(String key, Object value) { map.put(key, value); }
	public boolean hasParam(String key) { return map.containsKey(key); }
	public void setParam(String key, String value) { map.put(key, value); }
	public void setParamValue(String key, long value) { map.put(key, value); }
	public void removeParam(String key) { map.remove(key); }

	/** The value as text, "" when there is none. */
	public String getParam(String key) {
		Object v = map.get(key);
		return v == null ? "" : v.toString();
	}

	/** The value as text; AdException when there is none. */
	public String getString(String key) throws AdException {
		Object v = map.get(key);
		if (v == null)
			throw new AdException("no value for " + key);
		return v.toString();
	}

	/** The value as a number; AdException when there is none or it is not a number. */
	public int getInt(String key) throws AdException {
		Object v = map.get(key);
		if (v instanceof Number)
			return ((Number) v).intValue();
		try {
			return Integer.parseInt(getString(key));
		} catch (NumberFormatException e) {
			throw new AdException(e);
		}
	}

	/** The answer's "result" code, -1 when it has none. */
	public int getResultCode() {
		Object v = map.get("result");
		return v instanceof Number ? ((Number) v).intValue() : -1;
	}
}
