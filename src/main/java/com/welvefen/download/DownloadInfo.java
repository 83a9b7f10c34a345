package com.welvefen.download;

/**
 * One download as AdCache keeps it, or one range of it (start, end, index and
 * the bytes already written) while DownloadTask2 fetches it.
 */
public class DownloadInfo {
	public int id;
	public String url;
	public String taskKey;
	public String name;
	public String title;
	public String fileName;
	public String packageName;
	public String savePath;
	public String reportUrl;
	public String reportParams;
	public String reportName;
	/**
	 * start and end bound one range, index numbers it, and downloaded counts its bytes already
	 * written.
	 */
	public int start;
	public int end;
	public int index;
	public int downloaded;
	public int downloadedLength;
}
