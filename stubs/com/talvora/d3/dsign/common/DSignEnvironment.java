/*
 * Stand-in for the environment the DSign API of the document-management system offers its
 * signature providers (host code, not part of this program): the host's settings and its file
 * names. This host shows no dialogs; relative file names are resolved against the working
 * directory.
 */
package com.talvora.d3.dsign.common;

import java.io.File;

/**
 * The host's settings for the signature providers.
 */
public class DSignEnvironment {

	private static final DSignEnvironment ACTIVE = new DSignEnvironment();

	public static DSignEnvironment get() {
		return ACTIVE;
	}

	private String signatureVerificationDepth = "2";

	private String timestampVerificationDepth = "2";

	/**
	 * The depth signatures are verified to (see {@link CVerificationDepth}).
	 */
	public String getSignatureVerificationDepth() {
		return signatureVerificationDepth;
	}

	/**
	 * The depth time-stamps are verified to (see {@link CVerificationDepth}).
	 */
	public String getTimestampVerificationDepth() {
		return timestampVerificationDepth;
	}

	public boolean isShowDialogs() {
		return false;
	}

	/**
	 * The absolute path of the host's file name <code>aName</code>.
	 */
	public String resolveFile(String aName) {
		return new File(aName).getAbsolutePath();
	}

	public void setSignatureVerificationDepth(String depth) {
		this.signatureVerificationDepth = depth;
	}

	public void setTimestampVerificationDepth(String depth) {
		this.timestampVerificationDepth = depth;
	}

}
