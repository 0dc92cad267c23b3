/*
 * Plain holder for one storage location: its path and its total and available sizes as longs.
 * Nothing here computes or checks them, so callers must set all three.
 */
package com.vellarex.wpc.appupdate.entity;

public class SDCardEntity {
	private String path;
	private long totalSize;
	private long availableSize;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getAvailableSize() {
		return availableSize;
	}

	public void setAvailableSize(long availableSize) {
		this.availableSize = availableSize;
	}
}
