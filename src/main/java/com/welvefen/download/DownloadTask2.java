/*
 * Runs one file download. The constructor probes the server to learn the length and whether ranged
 * requests are answered with 206, then builds or reloads the byte ranges through AdCache.
 * startWorkers must be called next; it starts one DownloadThread per range, and each thread calls
 * back into this object. Those callbacks add to a shared byte counter for progress, save chunk
 * offsets to the cache and remove workers from a shared map. When the map empties, the outcome is
 * reported, either to the Handler as a Message or, when no Handler was given, to the listener.
 */
package com.welvefen.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welvefen.adlib_android.AdCache;
import com.welvefen.adlib_android.AdRequester;
import com.welvefen.adlib_android.Logger;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DownloadTask2 implements DownloadListener2 {

    private DownloadListener2 listener;
    /**
     * Maps each range index to its DownloadThread; an empty map means every worker has either
     * finished or failed.
     */
    private HashMap workers = new HashMap();
    /**
     * Last percentage reported, so that the same value is not sent twice.
     */
    private int lastPercent = 0;

    private String url = "";
    private String savePath = "";
    private int threadCount = 1;
    /**
     * With one thread, splitRanges produces a single range covering the whole file.
     */
    public static final int DEFAULT_THREADS = 1;
    /**
     * These codes become Message.what in the notify methods when a Handler is used.
     */
    public static final int MSG_PROGRESS = 1110001;
    public static final int MSG_FINISHED = 1110002;
    public static final int MSG_ERROR = 1110003;
    public static final int MSG_FAILED = 1110004;
    public static final int MSG_ABORTED = 1110005;

    /**
     * Only a one-character string has its character XORed here; longer arrays pass to decode
     * unchanged.
     */
    private static char[] chars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char) (ca[0] ^ 0x4B);
        }
        return ca;
    }

    // 按位置异或还原字符串
    private static String decode(char[] ca) {
        // Each char is XORed with a key picked by its position modulo 5, and the result is
        // interned.
        int len = ca.length;
        for (int i = 0; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0: {
                    k = 0x1B;
                    break;
                }
                case 1: {
                    k = 0x69;
                    break;
                }
                case 2: {
                    k = 0x76;
                    break;
                }
                case 3: {
                    k = 0x4B;
                    break;
                }
                default: {
                    k = 0x4B;
                }
            }
            ca[i] = (char) (ca[i] ^ k);
        }
        return new String(ca).intern();
    }

    /**
     * Built once at class load; the code uses these by index as header names, the request method,
     * log prefixes and Bundle keys.
     */
    private static final String[] labels = new String[]{
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
            decode(chars("")),
    };
    /**
     * Identifier sent with every notification, instead of the url.
     */
    private String taskKey = "";

    private static final int READ_TIMEOUT_MS = 30000;


    /**
     * Stays -1 until connect; it is the divisor in both splitRanges and onProgress.
     */
    private int totalLength = -1;
    /**
     * Starts from bytes already recorded in the ranges (see startWorkers), then grows through
     * onProgress.
     */
    private Integer downloadedBytes = 0;
    private Handler handler;
    private List ranges = new ArrayList();
    /**
     * Becomes true only when the second probe gets a 206; it is passed to every worker.
     */
    boolean rangeSupported = false;
    private AdCache cache = null;

    private Context context = null;

    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Listener variant: handler stays null, so every notify method calls the listener. connect
     * runs network I/O on the constructing thread and may report failure before the constructor
     * returns.
     */
    public DownloadTask2(Context context, DownloadInfo downloadInfo,
                         DownloadListener2 listener, AdCache cache) {
        this.context = context;
        this.url = downloadInfo.url;
        this.savePath = downloadInfo.savePath;
        this.listener = listener;
        this.cache = cache;
        this.threadCount = DEFAULT_THREADS;
        this.taskKey = downloadInfo.taskKey;
        this.connect();
    }

    /**
     * Handler variant: a non-null handler makes every notify method post a Message instead.
     */
    public DownloadTask2(Context context, DownloadInfo downloadInfo,
                         Handler handler, AdCache cache) {
        this.context = context;
        this.url = downloadInfo.url;
        this.savePath = downloadInfo.savePath;
        this.handler = handler;
        this.cache = cache;
        this.threadCount = DEFAULT_THREADS;
        this.taskKey = downloadInfo.taskKey;
        this.connect();
    }

    // 初始化下载
    private void connect() {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestProperty(labels[3], AdRequester.getHeaderValue());
            conn.setRequestMethod(labels[9]);
            // This setter is static, so it applies to every HttpURLConnection in the process, not
            // just this one.
            HttpURLConnection.setFollowRedirects(true);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            // 请求一次,目的是获取totalLength
            String name = createFileName(conn);
            setFileName(name);
            // From here on, savePath is the full file path used by the workers and by
            // completeFile.
            savePath = savePath + File.separator + name;
            totalLength = conn.getContentLength();
            int code = conn.getResponseCode();
            Logger.info(labels[8]
                    + Integer.valueOf(code).toString());
            // Reports failure and returns with ranges still empty, so a later startWorkers starts
            // no workers.
            if (code >= 400) {
                Logger.info(labels[5]
                        + Integer.valueOf(code).toString());
                notifyFailed();
                return;
            }
            // Unknown length falls back to 5,000,000 bytes for splitting and percentages; the
            // second probe is skipped, so rangeSupported stays false.
            if (totalLength <= 0) {
                Logger.info(labels[7]);
                totalLength = 5000000;
            } else {
                if (conn != null) {
                    conn.disconnect();
                }
                // A fresh request carries the extra header; a 206 reply is what marks range
                // support.
                conn = (HttpURLConnection) u.openConnection();
                conn.setRequestMethod(labels[9]);
                conn.setRequestProperty(labels[3],
                        AdRequester.getHeaderValue());
                conn.setReadTimeout(READ_TIMEOUT_MS);
                conn.setRequestProperty(labels[1],
                        labels[6]);
                code = conn.getResponseCode();
                if (code == 200) {
                    Logger.info(labels[2]);
                } else if (code == 206) {
                    // last check of support ranges!
                    rangeSupported = true;
                }
            }

            // With no cached record and no range support, any leftover record for the url is
            // cleared.
            if (!cache.hasRecord(url)) {
                if (!rangeSupported) {
                    cache.clearRecord(url);
                }
            }
            // Picks between taking the cached ranges and splitting fresh ones, which are saved
            // together with the file name.
            if (!cache.hasRecord(url) && rangeSupported) {
                // 重新启动
                this.ranges = cache.getRanges(url);
            } else {
                splitRanges();
                cache.saveRanges(ranges);
                cache.saveFileName(url, getFileName());
            }
            // In both branches, the list used by startWorkers is the one read back from the cache.
            this.ranges = cache.getRanges(url);
        } catch (Exception e) {
            Logger.info(labels[4] + e.toString());
            notifyFailed();
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e2) {
                throw e2;
            }
        }
    }


    /**
     * 生成随机文件名称
     */
    public String createFileName(HttpURLConnection conn) {
        // The connection is not consulted; a new random name with a fixed suffix is made on each
        // call.
        return UUID.randomUUID() + labels[0];
    }


    // split file to blocks,that is ranges
    public void splitRanges() {
        // Appends ranges without clearing the list. Example: totalLength 1000 and 3 threads give
        // step 333 and ranges 0–332, 333–665 and 666–999, with the last range taking the
        // remainder.
        int step = totalLength / threadCount;
        int start = 0;
        int end = 0;
        DownloadInfo info = null;
        for (int i = 0; i < threadCount; i++) {
            info = new DownloadInfo();
            info.url = url;
            start = i * step;
            if (i == threadCount - 1) {
                // last range
                end = totalLength - 1;
            } else {
                end = (i + 1) * step - 1;
            }
            info.start = start;
            info.end = end;
            info.downloadedLength = 0;
            info.index = i;
            ranges.add(info);
        }
    }


    // 开始进行下载
    public void startWorkers() {
        // Builds every worker before starting any of them. Workers are keyed by range index, so a
        // repeated index replaces the earlier thread.
        try {
            // add downloaded length
            for (Iterator i = ranges.iterator(); i.hasNext(); ) {
                DownloadInfo node = (DownloadInfo) i.next();
                // Counts bytes from earlier runs, so a resumed download's percentage starts where
                // it left off.
                downloadedBytes = downloadedBytes + node.downloadedLength;
                workers.put(node.index, new DownloadThread(node, savePath, url, this,
                        rangeSupported));
            }
            for (Iterator i = workers.entrySet().iterator(); i.hasNext(); ) {
                Thread worker = (Thread) ((Map.Entry) i.next()).getValue();
                worker.setPriority(Thread.MIN_PRIORITY + 1);
                worker.start();
            }

        } catch (Exception e1) {
            notifyError();
        }
    }

    /**
     * 读取下载文件的包名并记录到缓存
     */
    public boolean completeFile() {
        // A null package name means the file is not a readable package, which makes onFinished
        // report an error. On success the range record is replaced by the package name; a cache
        // exception there is printed and true is still returned.
        try {
            String packName = DownloadUtils.getApkPackageName(context, savePath);
            if (packName != null) {
                try {
                    cache.removeRecord(url);
                    cache.savePackageName(url, packName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw e;
        }
    }


    @Override
    public void onProgress(String id, int increasedSize) {
        int currentPercent = 0;
        synchronized (downloadedBytes) {
            downloadedBytes = downloadedBytes + increasedSize;
            currentPercent = (int) (100L * downloadedBytes / totalLength);
        }

        if (currentPercent != lastPercent) {
            lastPercent = currentPercent;
            if (lastPercent <= 95)
                notifyProgress(lastPercent);
        }
    }

    @Override
    public void onStarted(String id) {
    }

    @Override
    public void onFinished(String id) {
        Logger.info(id + labels[11]);
        synchronized (workers) {
            workers.remove(Integer.valueOf(id));
            if (workers.size() == 0) {
                // all workers finished
                if (completeFile()) {
                    notifyFinished();
                } else {
                    notifyError();
                }
            }
        }
    }

    @Override
    public void onError(String id) {
        synchronized (workers) {
            workers.remove(Integer.valueOf(id));
            if (workers.size() == 0) {
                notifyError();
            }
        }
    }

    /**
     * Listener users see this as onError; only Handler users can tell it apart, through
     * MSG_FAILED.
     */
    private void notifyFailed() {
        if (handler == null) {
            listener.onError(taskKey);
        } else {
            Message msg = new Message();
            msg.what = MSG_FAILED;
            Bundle bd = new Bundle();
            bd.putString(labels[10], taskKey);
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    /**
     * The Bundle carries both the task key and the percentage.
     */
    private void notifyProgress(int percent) {
        if (handler == null) {
            listener.onProgress(taskKey, percent);
        } else {
            Message msg = new Message();
            msg.what = MSG_PROGRESS;
            Bundle bd = new Bundle();
            bd.putString(labels[10], taskKey);
            bd.putInt(labels[12], percent);
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    private void notifyFinished() {
        if (handler == null) {
            listener.onFinished(taskKey);
        } else {
            Message msg = new Message();
            msg.what = MSG_FINISHED;
            Bundle bd = new Bundle();
            bd.putString(labels[10], taskKey);
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    private void notifyError() {
        if (handler == null) {
            listener.onError(taskKey);
        } else {
            Message msg = new Message();
            msg.what = MSG_ERROR;
            Bundle bd = new Bundle();
            bd.putString(labels[10], taskKey);
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onChunkWritten(String url, int index, int written) {
        cache.updateRange(url, index, written);
    }

}
