package de.obvara.tools.environment.file;

import java.io.File;

/**
 * The {@link IFileEnvironment} of the running program, read from system properties.
 * <p>
 * The profile directory is the system property <code>de.obvara.profile</code>, by default
 * <code>.obvara</code> in the user's home directory. The base directory is the system property
 * <code>de.obvara.base</code>, by default the working directory. Properties are read on each call,
 * so a change takes effect at once.
 */
public class FileEnvironment implements IFileEnvironment {

	private static final String PROP_BASE = "de.obvara.base"; //$NON-NLS-1$

	private static final String PROP_PROFILE = "de.obvara.profile"; //$NON-NLS-1$

	private static final FileEnvironment ACTIVE = new FileEnvironment();

	public static FileEnvironment get() {
		return ACTIVE;
	}

	protected FileEnvironment() {
		super();
	}

	@Override
	public File getBaseDir() {
		return new File(System.getProperty(PROP_BASE, getWorkingDir().getPath()));
	}

	@Override
	public File getProfileDir() {
		String defaultDir = new File(System.getProperty("user.home"), ".obvara").getPath(); //$NON-NLS-1$ //$NON-NLS-2$
		return new File(System.getProperty(PROP_PROFILE, defaultDir));
	}

	@Override
	public File getTempDir() {
		return new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
	}

	@Override
	public File getWorkingDir() {
		return new File(System.getProperty("user.dir")); //$NON-NLS-1$
	}

}
