/*
 * Computes the digest of a sealed tree's file: the algorithm name is resolved, a JCA MessageDigest
 * is created for it, and the file's bytes are streamed through it.
 */
package de.obvara.directorysigner.filesystem;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.digest.Digest;
import de.obvara.tools.digest.IDigest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A file of a sealed directory tree.
 */
public class FSFile implements IFSElement {

	private final File file;

	public FSFile(File file) {
		super();
		this.file = file;
	}

	/**
	 * The digest of the file's content with the algorithm <code>algorithmName</code> ("SHA256" or
	 * "SHA-256").
	 */
	public IDigest getDigest(String algorithmName) throws IOException {
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(algorithmName);
		// An unknown algorithm name and an algorithm the JCA providers lack both end as an
		// IOException.
		if (algorithm == null) {
			throw new IOException("unknown digest algorithm " + algorithmName); //$NON-NLS-1$
		}
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(algorithm.getJcaName());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		try (InputStream in = new DigestInputStream(Files.newInputStream(file.toPath()), md)) {
			// Draining the stream into a null sink feeds every byte to md, and the stream is
			// closed before digest() is called.
			in.transferTo(OutputStream.nullOutputStream());
		}
		// The result is labelled with the JCA name, not with algorithmName as passed.
		return new Digest(algorithm.getJcaName(), md.digest());
	}

	@Override
	public File getFile() {
		return file;
	}

}
