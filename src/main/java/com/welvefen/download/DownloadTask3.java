package com.welvefen.download;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one pending record to its URL: the record's type and its parameters go
 * as the body of the request. A 2xx answer removes the record, anything else
 * reports the error to the listener, which keeps it for another try.
 */
public class DownloadTask3 extends Thread {
	private final RecordListener listener;
	private final String type;
	private final String url;
	private final Long rowId;
	private final String params;

	public DownloadTask3(Context context, RecordListener listener, String type, String url, Long rowId, String params) {
		this.listener = listener;
		this.type = type;
		this.url = url;
		this.rowId = rowId;
		this.params = params;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			// A null type is sent as "null"; params are appended as given, so the caller must have
			// encoded them.
			String body = "type=" + URLEncoder.encode(String.valueOf(type), "UTF-8") + (params == null ? "" : "&" + params);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			// The body goes out when the stream closes, which must happen before the response code
			// is read.
			out.close();
			int code = conn.getResponseCode();
			// Integer division maps 200 to 299 to 2, so 204 also removes the record, while 404
			// reports "HTTP 404".
			if (code / 100 == 2)
				listener.onRecordRemoved(rowId);
			else
				listener.onRecordError(rowId, "HTTP " + code);
		} catch (Exception e) {
			// Timeouts of ten seconds land here too; every path calls the listener exactly once.
			listener.onRecordError(rowId, e.toString());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
