package com.welvefen.adlib_android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad server's client. It keeps the device and request fields that the views store, reads the
 * publisher id (meta-data WELVEFEN_PID) and the server's base URL (meta-data WELVEFEN_SERVER) from the
 * host manifest, and asks the server with plain HTTP GETs whose answers are JSON:
 * /ad (an ad), /params (an ad's landing parameters), /update (an update URL), /config, /report (AdReporter).
 */
public class AdRequester {
	static boolean adShowing;
	static boolean screenFlag;
	private static Context appContext;
	private static String publisherId, phoneNumber, systemInfo, macAddress, packageName, userAgent, product,
			device, manufacturer, fingerprint, location, address, latitude, longitude;
	private static int[] adSize;
	private static int channel, screenValue, modelCode = -1, language;
	private static boolean useTimer, checkedUpdate;
	private static AdParams config;
	/** Names of the request types: 0 click, 1 show, 2 download, 3 install, 4 confirm. */
	private static final String[] TYPES = { "click", "show", "download", "install", "confirm" };

	static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/** Publisher id: the given one, or the manifest's when blank. */
	static void init(Context context, String pubId, boolean useTimer) {
		init(context);
		setUseTimer(useTimer);
		setPublisherId(ManifestReporter.isBlank(pubId) ? getPublisherId(context) : pubId);
	}

	static Context getAppContext() { return appContext; }
	static void reportError(String message) { Logger.error(message); }
	static void setUseTimer(boolean b) { useTimer = b; }
	static void setPublisherId(String s) { publisherId = s; }
	static void setAdSize(int[] size) { adSize = size; }
	static void setChannel(int i) { channel = i; }
	static void setScreenValue(int i) { screenValue = i; }
	static void setPhoneNumber(String s) { phoneNumber = s; }
	static void setSystemInfo(String s) { systemInfo = s; }
	static void setMacAddress(String s) { macAddress = s; }
	static void setPackageName(String s) { packageName = s; }
	static void setModelCode(int i) { modelCode = i; }
	static void setLanguage(int i) { language = i; }
	static void setUserAgent(String s) { userAgent = s; }
	static void setProduct(String s) { product = s; }
	static void setDevice(String s) { device = s; }
	static void setManufacturer(String s) { manufacturer = s; }
	static void setFingerprint(String s) { fingerprint = s; }
	static void setAddress(String s) { address = s; }
	static String getLatitude() { return latitude; }
	static String getLongitude() { return longitude; }
	static String getLocationInfo() { return location + " " + address; }
	static boolean hasCheckedUpdate() { return checkedUpdate; }

	/** "latitude,longitude" */
	static void setLocation(String s) {
		location = s;
		int i = s.indexOf(',');
		if (i > 0) {
			latitude = s.substring(0, i);
			longitude = s.substring(i + 1);
		}
	}

	/** The value sent as the download requests' header. */
	public static String getHeaderValue() {
		return userAgent != null ? userAgent : System.getProperty("http.agent");
	}

	private static String meta(Context context, String name) {
		try {
			Bundle b = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object v = b == null ? null : b.get(name);
			return v == null ? null : v.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	static String getPublisherId(Context context) { return meta(context, "WELVEFEN_PID"); }

	/** The ad server's base URL, from the host manifest. */
	public static String getServerUrl(Context context) { return meta(context, "WELVEFEN_SERVER"); }

	private static String pid(Context context) {
		return publisherId != null ? publisherId : getPublisherId(context);
	}

	/** The shorter side of the screen in pixels. */
	static int getScreenValue(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	static String getPhoneNumber(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (Exception e) { // no permission or no phone
			return null;
		}
	}

	static String getMacAddress(Context context) {
		try {
			return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	static String getSystemInfo() { return "Android " + Build.VERSION.RELEASE; }

	/** 1 Chinese, 2 English, 0 other. */
	static int getLanguage(Context context) {
		String l = context.getResources().getConfiguration().locale.getLanguage();
		return "zh".equals(l) ? 1 : "en".equals(l) ? 2 : 0;
	}

	static boolean isOnline(Context context) {
		NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** 0 no network, 1 wifi, 2 mobile, 3 mobile through a proxy. */
	@SuppressWarnings("deprecation")
	static int getConnectionType(Context context) {
		if (!isOnline(context))
			return 0;
		NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (ni.getType() == ConnectivityManager.TYPE_WIFI)
			return 1;
		return android.net.Proxy.getDefaultHost() != null ? 3 : 2;
	}

	/** The device and request fields as query values. */
	static HashMap<String, Object> deviceQuery(Context context) {
		HashMap<String, Object> q = new LinkedHashMap<String, Object>();
		q.put("pid", pid(context));
		q.put("channel", channel);
		if (adSize != null && adSize.length > 1)
			q.put("size", adSize[0] + "x" + adSize[1]);
		q.put("screen", screenValue);
		q.put("phone", phoneNumber);
		q.put("sys", systemInfo);
		q.put("mac", macAddress);
		q.put("pkg", packageName);
		q.put("model", modelCode);
		q.put("lang", language);
		q.put("ua", userAgent);
		q.put("product", product);
		q.put("device", device);
		q.put("maker", manufacturer);
		q.put("fp", fingerprint);
		q.put("loc", location);
		q.put("addr", address);
		q.put("timer", useTimer ? 1 : 0);
		return q;
	}

	/** "k=v&..." of the non-null values, URL-encoded. */
	static String toQuery(Map<?, ?> values) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<?, ?> e : values.entrySet()) {
				if (e.getValue() == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** GETs server + path + query: the answer's text, or null when the server can't be reached or fails. */
	static String get(Context context, String path, Map<?, ?> query) {
		byte[] answer = AdData.fetch(getServerUrl(context) + path + "?" + toQuery(query), true, 20000);
		try {
			return answer == null ? null : new String(answer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The ad for this publisher, unit and device; null when there is none or no server. */
	static AdData requestAd(Context context, int unit, boolean notification) {
		HashMap<String, Object> q = deviceQuery(context);
		q.put("unit", unit);
		q.put("notify", notification ? 1 : 0);
		return AdData.fromAnswer(get(context, "/ad", q));
	}

	/** The popup's ad, for the channel that ImpressionAdView set. */
	static AdData fetchAd(Context context) {
		return requestAd(context, channel, false);
	}

	/** The landing parameters of an ad; null when no server; AdException when the answer is not JSON. */
	static AdParams requestAdParams(Context context, String adId) throws AdException {
		HashMap<String, Object> q = new HashMap<String, Object>();
		q.put("pid", pid(context));
		q.put("id", adId);
		String answer = get(context, "/params", q);
		return answer == null ? null : new AdParams(answer);
	}

	/** The URL of a newer app version for this package, or null/"" when there is none. */
	static String getUpdateUrl(int type) {
		checkedUpdate = true;
		HashMap<String, Object> q = new HashMap<String, Object>();
		q.put("pid", pid(appContext));
		q.put("pkg", packageName);
		q.put("type", type);
		String answer = get(appContext, "/update", q);
		try {
			return answer == null ? null : new JSONObject(answer).optString("url", null);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The server's settings (kept when store); with useCache the kept ones if any. Null when none. */
	static AdParams loadConfig(Context context, boolean useCache, boolean store) {
		if (useCache && config != null)
			return config;
		HashMap<String, Object> q = new HashMap<String, Object>();
		q.put("pid", pid(context));
		AdParams result = null;
		try {
			String answer = get(context, "/config", q);
			result = answer == null ? null : new AdParams(answer);
		} catch (AdException e) {
			Logger.warn("config: " + e.getMessage());
		}
		if (store)
			config = result;
		return result;
	}

	/** The settings' "download" flag. */
	static boolean isDownloadEnabled(Context context, boolean useCache) {
		AdParams c = loadConfig(context, useCache, true);
		return c != null && Boolean.TRUE.equals(c.get("download"));
	}

	static String typeName(int type) { return TYPES[type]; }

	/** The code of a request type, as a pending record's category. */
	public static String getRequestType(int type) { return String.valueOf(type); }

	/** A report's parameters: the given values plus type name, publisher id, status and offline flag; JSON or query text. */
	static String buildParams(Context context, int type, Map<?, ?> values, boolean json, int status, Boolean offline) {
		HashMap<String, Object> m = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> e : values.entrySet())
			m.put(String.valueOf(e.getKey()), e.getValue());
		m.put("type", typeName(type));
		m.put("pid", pid(context));
		m.put("status", status);
		m.put("offline", Boolean.TRUE.equals(offline) ? 1 : 0);
		return json ? new AdParams(m).toString() : toQuery(m);
	}

	static String buildParams(Context context, int type, Map<?, ?> values, int status, Boolean offline) {
		return buildParams(context, type, values, false, status, offline);
	}

	static String buildParam(Context context, int type, AdParams params, boolean json, Boolean offline) {
		return buildParams(context, type, params.map, json, 0, offline);
	}

	/** The query values of a URL, as they stand (not decoded). */
	static HashMap<String, String> parseQuery(String url) {
		HashMap<String, String> m = new HashMap<String, String>();
		int q = url.indexOf('?');
		if (q < 0)
			return m;
		for (String pair : url.substring(q + 1).split("&")) {
			int i = pair.indexOf('=');
			if (pair.length() > 0)
				m.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : pair.substring(i + 1));
		}
		return m;
	}

	/** Puts the params' values into map, and returns it. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static HashMap mergeParams(HashMap map, AdParams params) {
		map.putAll(params.map);
		return map;
	}

	/** A stored value: trimmed, "" for none. */
	public static String formatValue(String value) {
		return value == null ? "" : value.trim();
	}

	/** The JSON object text as query text. */
	public static String formatParams(String json) throws AdException {
		return toQuery(new AdParams(json).map);
	}
}
