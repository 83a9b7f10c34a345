/*
 * Robolectric tests fixing how AdCache and the download tasks behave: one report kept per package,
 * saved ranges that add up written bytes for resuming, and pending records that hide while
 * sending. Each test gets a cache rooted in a fresh TemporaryFolder. The network tests run
 * DownloadTask3 against the local AdServer stub and DownloadTask2 against a refused port, catching
 * callbacks in a one-slot array.
 */
package com.welvefen.download;

import static org.junit.Assert.*;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.welvefen.adlib_android.AdCache;
import com.welvefen.adlib_android.AdRequester;
import com.welvefen.stubs.AdServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context app = RuntimeEnvironment.getApplication();

	private AdCache cache() {
		return AdCache.getInstance(app, tmp.getRoot().getPath());
	}

	@Test
	public void recordDownloadKeepsOneReportPerPackage() {
		AdCache cache = cache();
		DownloadManager m = DownloadManager.getInstance(app, null, cache, "");
		m.recordDownload("http://a/1.apk", "p", "{}", "one");
		m.recordDownload("http://a/2.apk", "p", "{}", "two");
		m.recordDownload("http://a/3.apk", "q", "{}", "three");
		// The second "p" download replaced the first, so only the 2.apk and 3.apk urls remain as
		// keys.
		HashMap reports = cache.getReportRecords();
		assertEquals(2, reports.size());
		assertEquals("two", ((HashMap) reports.get("http://a/2.apk")).get("name"));
		assertTrue(reports.containsKey("http://a/3.apk"));
	}

	@Test
	public void rangesAreKeptWithTheirWrittenBytesForResume() {
		AdCache cache = cache();
		String url = "http://a/app.apk";
		List ranges = new ArrayList();
		for (int i = 0; i < 2; i++) {
			DownloadInfo r = new DownloadInfo();
			r.url = url;
			r.index = i;
			r.start = i * 500;
			r.end = i * 500 + 499;
			ranges.add(r);
		}
		// hasRecord is true while no ranges are stored for the url, here before saveRanges and
		// again after removeRecord.
		assertTrue(cache.hasRecord(url)); // no ranges: starts afresh
		cache.saveRanges(ranges);
		// Updates add to the written count rather than replace it: 100 then 50 give downloaded 150
		// on index 1, whose 500–999 span comes from i = 1.
		cache.updateRange(url, 1, 100);
		cache.updateRange(url, 1, 50);
		assertFalse(cache.hasRecord(url));
		List back = cache.getRanges(url);
		DownloadInfo r = (DownloadInfo) back.get(1);
		assertEquals(2, back.size());
		assertEquals(500, r.start);
		assertEquals(999, r.end);
		assertEquals(150, r.downloaded);
		cache.removeRecord(url);
		assertTrue(cache.hasRecord(url));
	}

	@Test
	public void pendingRecordGoesThroughSendingFailedAndDeleted() {
		AdCache cache = cache();
		HashMap rec = new HashMap();
		rec.put("url", "http://a/record");
		cache.addPendingRecord(7L, rec);
		assertEquals("http://a/record", ((HashMap) cache.getPendingRecords().get(7L)).get("url"));
		// A record marked sending drops out of getPendingRecords; marking it failed lists it again
		// until deletePendingRecord.
		cache.markPendingRecordSending(7L);
		assertTrue(cache.getPendingRecords().isEmpty());
		cache.markPendingRecordFailed(7L);
		assertTrue(cache.getPendingRecords().containsKey(7L));
		cache.deletePendingRecord(7L);
		assertTrue(cache.getPendingRecords().isEmpty());
	}

	@Test
	public void recordSentIsRemovedAndRefusalGivesItsReason() throws Exception {
		// The stub binds loopback port 18080, which AdRequester.getServerUrl(app) must name;
		// stop(0) in finally frees it even when an assertion fails.
		HttpServer server = AdServer.start(18080);
		try {
			assertEquals("removed 5", send("/record", 5L));
			assertEquals("error 6 HTTP 404", send("/nowhere", 6L));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void failedConnectionIsReportedToTheListenerAsAnError() {
		final String[] got = new String[1];
		DownloadListener2 listener = new DownloadListener2() {
			public void onProgress(String id, int progress) {
			}

			public void onFinished(String id) {
			}

			public void onError(String id) {
				got[0] = "error " + id;
			}

			public void onStarted(String id) {
				got[0] = "started " + id;
			}

			public void onChunkWritten(String url, int index, int written) {
			}
		};
		DownloadInfo info = new DownloadInfo();
		// Nothing listens on loopback port 1, so connecting fails, and the constructor reports it
		// before returning, as got[0] is read at once.
		info.url = "http://127.0.0.1:1/app.apk";
		info.savePath = tmp.getRoot().getPath();
		info.taskKey = "k";
		new DownloadTask2(app, info, listener, cache());
		assertEquals("error k", got[0]);
	}

	private String send(String path, Long id) throws InterruptedException {
		final String[] got = new String[1];
		RecordListener listener = new RecordListener() {
			public void onRecordRemoved(Long id) {
				got[0] = "removed " + id;
			}

			public void onRecordError(Long id, String err) {
				got[0] = "error " + id + " " + err;
			}
		};
		DownloadTask3 task = new DownloadTask3(app, listener, "3", AdRequester.getServerUrl(app) + path, id, "a=1");
		task.start();
		// join waits for the task's thread, so its callback has written got[0] before it is read;
		// without a callback it stays null.
		task.join();
		return got[0];
	}
}
