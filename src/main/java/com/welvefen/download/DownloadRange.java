/*
 * One part of a download: inclusive start and end byte offsets, bytes done so far and the part's
 * index.
 */
package com.welvefen.download;

public class DownloadRange {
	public int start;
	public int end;
	public int downloaded;
	public int index;
}
