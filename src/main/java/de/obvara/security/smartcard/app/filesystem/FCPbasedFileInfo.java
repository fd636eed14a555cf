/*
 * Exposes the FCP from a SELECT answer as file information; the file counts as a DF only when the
 * FCP has a file descriptor that marks it as a directory.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.iso.dataobject.FCP;
import de.obvara.security.smartcard.iso.dataobject.FileDescriptor;

/**
 * The file information from the file control parameters returned by SELECT.
 */
public class FCPbasedFileInfo extends CardFileInfo {

	private final FCP fcp;

	public FCPbasedFileInfo(FCP fcp) {
		super();
		this.fcp = fcp;
	}

	public FCP getFCP() {
		return fcp;
	}

	@Override
	public boolean isDirectory() {
		FileDescriptor descriptor = fcp.getFileDescriptor();
		return descriptor != null && descriptor.isDirectory();
	}

}
