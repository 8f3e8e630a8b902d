/*
 * Holds an immutable pair of byte counts; it neither checks that the count stays within the total
 * nor computes a percentage.
 */
package com.renlalio.common.async;

/**
 * 进度: 已传输的字节数和总字节数
 */
public class ProgressValue {

	private final long downloadedSize;
	private final long totalSize;

	public ProgressValue(long downloadedSize, long totalSize) {
		this.downloadedSize = downloadedSize;
		this.totalSize = totalSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public long getTotalSize() {
		return totalSize;
	}
}
