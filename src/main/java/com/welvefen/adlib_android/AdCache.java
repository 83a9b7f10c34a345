package com.welvefen.adlib_android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.welvefen.download.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The library's store: one SQLite database per folder (none given: the app's own
 * database folder). It keeps the ads shown in notifications, key/values, the
 * downloads with their ranges, the install reports and the pending records
 * that DownloadTask3 sends.
 */
public class AdCache extends DebugFlags {
	private static final String NAME = "adcache.db";
	private static final HashMap<String, AdCache> instances = new HashMap<String, AdCache>();
	// download status: 0 saved, 2 downloading, 1 downloaded (waits for its install), -1 stopped by an error
	private static final String[] TABLES = {
		"ads (adId TEXT PRIMARY KEY, title TEXT, packageName TEXT, versionCode INTEGER, versionName TEXT, fileName TEXT, size INTEGER, category TEXT, extra TEXT)",
		"kv (name TEXT PRIMARY KEY, value TEXT)",
		"downloads (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, adId TEXT, reportUrl TEXT, reportParams TEXT, reportName TEXT, installParams TEXT, clickParams TEXT, fileName TEXT, packageName TEXT, status INTEGER DEFAULT 0)",
		"ranges (url TEXT, idx INTEGER, startPos INTEGER, endPos INTEGER, downloaded INTEGER, PRIMARY KEY (url, idx))",
		"reports (time INTEGER PRIMARY KEY, pkg TEXT, url TEXT, installed INTEGER, params TEXT, name TEXT)",
		// pending status: 0 waiting, 1 sending, 2 failed
		"pending (id INTEGER PRIMARY KEY, status INTEGER DEFAULT 0, data TEXT)" };

	private AdCache(Context context, String name) {
		super(context, name, null, 1);
	}

	public static synchronized AdCache getInstance(Context context, String path) {
		boolean own = path == null || path.length() == 0;
		String name = own ? NAME : path + File.separator + NAME;
		AdCache cache = instances.get(name);
		if (cache == null) {
			if (!own)
				new File(path).mkdirs();
			cache = new AdCache(context, name);
			instances.put(name, cache);
		}
		return cache;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES)
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/** Whether the database opens for writing. */
	public boolean isEnabled() {
		try {
			return !getWritableDatabase().isReadOnly();
		} catch (SQLiteException e) {
			return false;
		}
	}

	private void write(String sql, Object... args) {
		getWritableDatabase().execSQL(sql, args);
	}

	private Cursor read(String sql, String... args) {
		return getReadableDatabase().rawQuery(sql, args);
	}

	public void save(String name, String value) {
		write("INSERT OR REPLACE INTO kv VALUES (?, ?)", name, value);
	}

	public void saveAd(AdData ad, String extra) {
		write("INSERT OR REPLACE INTO ads VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", ad.getAdId(), ad.getTitle(), ad.getPackageName(),
				ad.getVersionCode(), ad.getVersionName(), ad.getFileName(), ad.getSize(), ad.getCategory(), extra);
	}

	/** Stores a download the browser met; true when that URL's file is already downloaded. */
	public boolean save(String url, String adId, String reportUrl, String reportParams, String reportName, String installParams, String clickParams) {
		write("INSERT OR IGNORE INTO downloads (url, adId, reportUrl, reportParams, reportName, installParams, clickParams) VALUES (?, ?, ?, ?, ?, ?, ?)",
				url, adId, reportUrl, reportParams, reportName, installParams, clickParams);
		return getStatus(url) == 1;
	}

	/** The key (the stored URL) of url's download, matched ignoring case; null when none. */
	public String getTaskKey(String url) {
		Cursor c = read("SELECT url FROM downloads WHERE url = ? COLLATE NOCASE", url);
		String key = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return key;
	}

	/** The status of the download whose URL or ad id is key; -2 when there is none. */
	public int getStatus(String key) {
		Cursor c = read("SELECT status FROM downloads WHERE url = ? OR adId = ?", key, key);
		int status = c.moveToFirst() ? c.getInt(0) : -2;
		c.close();
		return status;
	}

	private void setStatus(String key, int status) {
		write("UPDATE downloads SET status = ? WHERE url = ? OR adId = ?", status, key, key);
	}

	public void markDownloading(String key) {
		setStatus(key, 2);
	}

	/** The file is downloaded: it now waits for its install. */
	public void markDownloaded(String key) {
		setStatus(key, 1);
	}

	public void markFailed(String key) {
		setStatus(key, -1);
	}

	private List<DownloadInfo> downloads(String where, String... args) {
		Cursor c = read("SELECT d.id, d.url, d.fileName, d.packageName, d.reportUrl, d.reportParams, d.reportName, a.title"
				+ " FROM downloads d LEFT JOIN ads a ON a.adId = d.adId WHERE " + where, args);
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		while (c.moveToNext()) {
			DownloadInfo info = new DownloadInfo();
			info.id = c.getInt(0);
			info.url = info.taskKey = c.getString(1);
			info.fileName = c.getString(2);
			info.packageName = c.getString(3);
			info.reportUrl = c.getString(4);
			info.reportParams = c.getString(5);
			info.reportName = c.getString(6);
			info.name = info.title = c.getString(7);
			list.add(info);
		}
		c.close();
		return list;
	}

	public DownloadInfo getDownloadInfo(String key) {
		List<DownloadInfo> list = downloads("d.url = ? OR d.adId = ?", key, key);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Downloads still to be done. */
	public List getDownloadList() {
		return downloads("d.status <> 1");
	}

	/** Downloaded files waiting for their install. */
	public List getPendingDownloads() {
		return downloads("d.status = 1");
	}

	/** Every download by its URL. */
	public HashMap getDownloadMap() {
		HashMap map = new HashMap();
		for (DownloadInfo info : downloads("1"))
			map.put(info.url, info);
		return map;
	}

	/** Every download by its id. */
	public HashMap getAll() {
		HashMap map = new HashMap();
		for (DownloadInfo info : downloads("1"))
			map.put(info.id, info);
		return map;
	}

	public void saveFileName(String url, String fileName) {
		write("UPDATE downloads SET fileName = ? WHERE url = ?", fileName, url);
	}

	public void savePackageName(String url, String packageName) {
		write("UPDATE downloads SET packageName = ? WHERE url = ?", packageName, url);
	}

	public void deleteDownload(String url) {
		write("DELETE FROM downloads WHERE url = ?", url);
		removeRecord(url);
	}

	/** True while url keeps no ranges, so its download starts afresh (DownloadTask2 resumes otherwise). */
	public boolean hasRecord(String url) {
		Cursor c = read("SELECT 1 FROM ranges WHERE url = ?", url);
		boolean fresh = !c.moveToFirst();
		c.close();
		return fresh;
	}

	/** Drops url's ranges: its download is done. */
	public void removeRecord(String url) {
		write("DELETE FROM ranges WHERE url = ?", url);
	}

	/** Drops url's ranges: they cannot be resumed. */
	public void clearRecord(String url) {
		removeRecord(url);
	}

	public void saveRanges(List ranges) {
		for (Object o : ranges) {
			DownloadInfo r = (DownloadInfo) o;
			write("INSERT OR REPLACE INTO ranges VALUES (?, ?, ?, ?, ?)", r.url, r.index, r.start, r.end, r.downloadedLength);
		}
	}

	public List getRanges(String url) {
		Cursor c = read("SELECT idx, startPos, endPos, downloaded FROM ranges WHERE url = ? ORDER BY idx", url);
		List list = new ArrayList();
		while (c.moveToNext()) {
			DownloadInfo r = new DownloadInfo();
			r.url = url;
			r.index = c.getInt(0);
			r.start = c.getInt(1);
			r.end = c.getInt(2);
			r.downloaded = r.downloadedLength = c.getInt(3);
			list.add(r);
		}
		c.close();
		return list;
	}

	/** Adds the bytes a range's thread wrote in its run. */
	public void updateRange(String url, int index, int written) {
		write("UPDATE ranges SET downloaded = downloaded + ? WHERE url = ? AND idx = ?", written, url, index);
	}

	/** Keeps one install report per package; answers 1 when the package was installed already, else 0. */
	public int addReportRecord(long time, String pkg, String url, boolean installed, String params, String name) {
		int result = installed ? 1 : 0;
		write("DELETE FROM reports WHERE pkg = ?", pkg);
		write("INSERT OR REPLACE INTO reports VALUES (?, ?, ?, ?, ?, ?)", time, pkg, url, result, params, name);
		return result;
	}

	/** The install reports by URL, each a map of its columns as text. */
	public HashMap getReportRecords() {
		Cursor c = read("SELECT time, pkg, url, installed, params, name FROM reports");
		HashMap records = new HashMap();
		while (c.moveToNext()) {
			HashMap record = new HashMap();
			for (int i = 0; i < c.getColumnCount(); i++)
				record.put(c.getColumnName(i), c.getString(i));
			records.put(c.getString(2), record);
		}
		c.close();
		return records;
	}

	public void removeReportRecord(long time) {
		write("DELETE FROM reports WHERE time = ?", time);
	}

	/** Keeps a record to send, under its time. */
	public void record(long time, HashMap record) {
		write("INSERT OR REPLACE INTO pending (id, data) VALUES (?, ?)", time, new JSONObject(record).toString());
	}

	public void addPendingRecord(Long time, HashMap record) {
		record(time, record);
	}

	/** The records waiting or failed (not those being sent), by their time. */
	public HashMap getPendingRecords() {
		Cursor c = read("SELECT id, data FROM pending WHERE status <> 1");
		HashMap records = new HashMap();
		while (c.moveToNext()) {
			try {
				JSONObject o = new JSONObject(c.getString(1));
				HashMap record = new HashMap();
				for (Iterator i = o.keys(); i.hasNext();) {
					String k = (String) i.next();
					record.put(k, o.isNull(k) ? null : o.getString(k));
				}
				records.put(c.getLong(0), record);
			} catch (JSONException e) {
				Logger.info(e.toString());
			}
		}
		c.close();
		return records;
	}

	public void markPendingRecordSending(Long id) {
		write("UPDATE pending SET status = 1 WHERE id = ?", id);
	}

	public void markPendingRecordFailed(Long id) {
		write("UPDATE pending SET status = 2 WHERE id = ?", id);
	}

	public void deletePendingRecord(Long id) {
		write("DELETE FROM pending WHERE id = ?", id);
	}
}
