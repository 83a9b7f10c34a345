// A plain stand-in for the ad service, not the real server. It answers AdRequester's requests from
// ads.json and the images in img/ (beside this file), and prints each request it gets.
// Run from the repository root: java stubs/AdServer.java [port]   (default 18080, the manifest's WELVEFEN_SERVER)
// Paths: /ad /params /update /config /report /record /img/<file>; any other path answers 404.
package com.welvefen.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class AdServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("AdServer listening on port " + port);
	}

	/** Starts on port with the data in stubs/ (or, without it, the working directory); stop(0) it when done. */
	public static HttpServer start(int port) throws IOException {
		File dir = new File("stubs");
		return start(port, new File(dir, "ads.json").exists() ? dir : new File("."));
	}

	/** Starts on port with dir's ads.json and img/. */
	@SuppressWarnings("unchecked")
	public static HttpServer start(int port, File dir) throws IOException {
		Map<String, Object> data = (Map<String, Object>) new Json(
				new String(Files.readAllBytes(new File(dir, "ads.json").toPath()), StandardCharsets.UTF_8)).value();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			try {
				answer(ex, dir, data);
			} finally {
				ex.close();
			}
		});
		server.start();
		return server;
	}

	@SuppressWarnings("unchecked")
	private static void answer(HttpExchange ex, File dir, Map<String, Object> data) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI()
				+ (body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		List<Map<String, Object>> ads = (List<Map<String, Object>>) data.get("ads");
		String json;
		switch (path) {
		case "/ad": { // the first ad of the asked unit, else the first ad; none for a publisher the data does not list
			Map<String, Object> ad = null;
			if (((List<?>) data.get("publishers")).contains(q.get("pid"))) {
				ad = ads.get(0);
				for (Map<String, Object> a : ads)
					if (String.valueOf(a.get("unit")).equals(q.get("unit"))) {
						ad = a;
						break;
					}
			}
			if (ad != null) { // image paths become URLs on this server
				ad = new LinkedHashMap<>(ad);
				for (String k : new String[] { "resource", "primaryUrl", "secondaryUrl" })
					ad.put(k, "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + ad.get(k));
			}
			json = "{\"ad\":" + toJson(ad) + "}";
			break;
		}
		case "/params": {
			json = "{\"result\":1}";
			for (Map<String, Object> a : ads)
				if (a.get("adId").equals(q.get("id")))
					json = "{\"result\":0,\"adId\":" + toJson(a.get("adId")) + ",\"clickUrl\":" + toJson(a.get("clickUrl")) + "}";
			break;
		}
		case "/update":
			json = "{\"url\":" + toJson(data.getOrDefault("update", "")) + "}";
			break;
		case "/config":
			json = toJson(data.get("config"));
			break;
		case "/report":
		case "/record":
			json = "{\"result\":0}";
			break;
		default:
			File f = new File(dir, path);
			if (path.startsWith("/img/") && !path.contains("..") && f.isFile()) {
				send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
				return;
			}
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String toJson(Object v) {
		if (v instanceof Map) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				j.add(toJson(e.getKey()) + ":" + toJson(e.getValue()));
			return j.toString();
		}
		if (v instanceof List) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			for (Object o : (List<?>) v)
				j.add(toJson(o));
			return j.toString();
		}
		if (v instanceof String)
			return "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
		return String.valueOf(v);
	}

	/** A minimal JSON reader for ads.json: objects as Map, arrays as List, numbers as Long or Double. */
	static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				char end = c == '{' ? '}' : ']';
				i++;
				skip();
				if (s.charAt(i) == end) {
					i++;
				} else {
					do {
						if (c == '{') {
							String k = (String) value();
							skip();
							i++; // ':'
							m.put(k, value());
						} else {
							l.add(value());
						}
						skip();
					} while (s.charAt(i++) == ',');
				}
				return c == '{' ? m : l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				i++;
				for (char d; (d = s.charAt(i++)) != '"';) {
					if (d == '\\') {
						d = s.charAt(i++);
						if (d == 'u') {
							d = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else if (d == 'n') {
							d = '\n';
						}
					}
					b.append(d);
				}
				return b.toString();
			}
			int j = i;
			while (i < s.length() && "{}[]:,\" \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String w = s.substring(j, i);
			return w.equals("null") ? null : w.equals("true") ? Boolean.TRUE : w.equals("false") ? Boolean.FALSE
					: w.matches("-?\\d+") ? (Object) Long.valueOf(w) : Double.valueOf(w);
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}
	}
}
