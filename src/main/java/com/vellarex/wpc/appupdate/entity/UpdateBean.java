/*
 * Read-only holder for an update's silent and force flags, link, version, size text and
 * introduction. With only getters, fields keep their defaults (false, null) unless filled from
 * outside this class.
 */
package com.vellarex.wpc.appupdate.entity;

public class UpdateBean {
	private boolean silent;
	private boolean force;
	private String link;
	private String version;
	private String size;
	private String introduction;

	public boolean isSilent() {
		return silent;
	}

	public boolean isForce() {
		return force;
	}

	public String getLink() {
		return link;
	}

	public String getVersion() {
		return version;
	}

	public String getSize() {
		return size;
	}

	public String getIntroduction() {
		return introduction;
	}
}
