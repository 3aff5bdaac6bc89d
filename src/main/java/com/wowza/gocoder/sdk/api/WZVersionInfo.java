/*
 * Holds the SDK's version numbers, read from the "VersionInfo" resource bundle when the
 * class-level singleton is created. Any failure while reading only logs a warning and leaves the
 * remaining defaults of 0 and null, so the getters never throw. toString joins the parts into a
 * short version string, and toVerboseString adds the build number.
 */
package com.wowza.gocoder.sdk.api;

import com.wowza.gocoder.sdk.api.logging.WZLog;

import java.util.Locale;
import java.util.ResourceBundle;

public class WZVersionInfo {

	private static final String BUNDLE_NAME = "VersionInfo"; //$NON-NLS-1$

	private int majorVersion = 0;
	private int minorVersion = 0;
	private int revision = 0;
	private int buildNumber = 0;
	private String preRelease = null;

	/**
	 * Created eagerly at class load, so getInstance always returns the same object, already
	 * loaded.
	 */
	private static volatile WZVersionInfo instance = new WZVersionInfo();
	public static WZVersionInfo getInstance()
	{
		return instance;
	}

	WZVersionInfo() {
		// Fields are set in order, so a failure partway keeps the values already read; e.g. a bad
		// revision keeps major and minor but leaves revision, build number and preRelease at their
		// defaults.
		try {
			ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault()); //$NON-NLS-1$
			majorVersion = Integer.parseInt(resourceBundle.getString("majorVersion"));
			minorVersion = Integer.parseInt(resourceBundle.getString("minorVersion"));
			revision = Integer.parseInt(resourceBundle.getString("revision"));
			buildNumber = Integer.parseInt(resourceBundle.getString("buildNumber"));
			preRelease = resourceBundle.getString("preRelease");
		}
		catch(Exception e) {
			WZLog.warn("Version information could not be loaded.");
		}
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public int getRevision() {
		return revision;
	}

	public int getBuildNumber() {
		return buildNumber;
	}

	public String getPreRelease() {
		return preRelease;
	}

	@Override
	public String toString() {
		// The revision appears only when it is above zero, and preRelease is appended with no
		// separator; e.g. 1, 2, 0, "-beta" gives "1.2-beta", while revision 3 gives "1.2.3-beta".
		return String.valueOf(majorVersion) + "." + String.valueOf(minorVersion) +
			(revision>0 ? "."+String.valueOf(revision) : "") +
			(preRelease!=null && preRelease.length()>0 ? preRelease : "");
	}

	public String toVerboseString() {
		StringBuffer buf = new StringBuffer();
		buf.append("version      : " + this.toString());
		buf.append("\nbuild        : " + buildNumber);
		return buf.toString();
	}

}
