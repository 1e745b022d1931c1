package com.daldavel.module.util;

public class VersionEx {
	private final int major, minor, build, revision;
	private final String status;

	public VersionEx(int major, int minor, int build, String status, int revision) {
		this.major = major;
		this.minor = minor;
		this.build = build;
		this.status = status;
		this.revision = revision;
	}

	@Override
	public String toString() {
		String version = major + "." + minor + "." + build;
		if (status != null && status.length() > 0)
			version += "-" + status;
		if (revision > 0)
			version += "." + revision;
		return version;
	}
}
