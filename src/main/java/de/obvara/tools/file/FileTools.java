package de.obvara.tools.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper for files and directories.
 */
public class FileTools {

	/**
	 * An exclusive lock on a file or directory, held as an operating system
	 * lock on a lock file: "name.lock" beside a file, ".lock" inside a
	 * directory.
	 */
	public static class Lock {

		/**
		 * The lock files locked in this process. Closing any channel of a file
		 * may release all of the process's locks on it, so a held lock file is
		 * never opened a second time.
		 */
		private static final Set<File> HELD = new HashSet<>();

		private final File lockFile;

		private final FileChannel channel;

		private final FileLock fileLock;

		protected Lock(File lockFile, FileChannel channel, FileLock fileLock) {
			this.lockFile = lockFile;
			this.channel = channel;
			this.fileLock = fileLock;
		}

		/**
		 * <code>true</code> until the lock is released.
		 */
		public boolean isValid() {
			return fileLock.isValid();
		}

		/**
		 * Release the lock and delete the lock file.
		 */
		public void release() {
			try {
				fileLock.release();
			} catch (IOException e) {
				// closing the channel releases it anyway
			}
			try {
				channel.close();
			} catch (IOException e) {
				// nothing more can be done here
			}
			lockFile.delete();
			synchronized (HELD) {
				HELD.remove(lockFile);
			}
		}
	}

	/**
	 * Check that <code>dir</code> is a directory, creating it (with its
	 * parents) if it does not exist and <code>create</code> is set, and that
	 * it is readable and writable if <code>read</code> and <code>write</code>
	 * are set.
	 * 
	 * @throws IOException
	 *             when a check fails
	 */
	public static void checkDirectory(File dir, boolean create, boolean read, boolean write)
			throws IOException {
		if (!dir.exists() && create && !dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("can't create directory '" + dir + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!dir.isDirectory()) {
			throw new IOException("'" + dir + "' is not a directory"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (read && !dir.canRead()) {
			throw new IOException("directory '" + dir + "' is not readable"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (write && !dir.canWrite()) {
			throw new IOException("directory '" + dir + "' is not writable"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Copy the file <code>source</code> to <code>target</code>, replacing an
	 * existing target and creating missing parent directories.
	 */
	public static void copyFile(File source, File target) throws IOException {
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Copy <code>source</code> to <code>target</code>; a directory with all
	 * its content.
	 */
	public static void copyRecursively(File source, File target) throws IOException {
		if (source.isDirectory()) {
			if (!target.isDirectory() && !target.mkdirs()) {
				throw new IOException("can't create directory '" + target + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			File[] children = source.listFiles();
			if (children == null) {
				throw new IOException("can't list directory '" + source + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			for (File child : children) {
				copyRecursively(child, new File(target, child.getName()));
			}
		} else {
			copyFile(source, target);
		}
	}

	/**
	 * Create <code>file</code> empty; an existing file is truncated.
	 */
	public static void createEmptyFile(File file) throws IOException {
		new FileOutputStream(file).close();
	}

	/**
	 * Delete the file (or empty directory) <code>file</code>, if it exists.
	 * 
	 * @throws IOException
	 *             when it can't be deleted
	 */
	public static void delete(File file) throws IOException {
		if (file.exists() && !file.delete()) {
			throw new IOException("can't delete '" + file + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Delete <code>file</code>, a directory with all its content.
	 * 
	 * @return <code>true</code> if everything was deleted
	 */
	public static boolean deleteRecursively(File file) {
		return deleteRecursively(file, true);
	}

	/**
	 * Delete the content of the directory <code>file</code> and, if
	 * <code>deleteRoot</code> is set, the directory (or plain file) itself.
	 * Symbolic links are deleted, not followed.
	 * 
	 * @return <code>true</code> if everything was deleted
	 */
	public static boolean deleteRecursively(File file, boolean deleteRoot) {
		boolean result = true;
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					result &= deleteRecursively(child, true);
				}
			}
		}
		if (deleteRoot && (file.exists() || Files.isSymbolicLink(file.toPath()))) {
			result &= file.delete();
		}
		return result;
	}

	/**
	 * <code>true</code> if <code>a</code> and <code>b</code> denote the same
	 * file (by their canonical paths), or are both <code>null</code>.
	 */
	public static boolean equals(File a, File b) throws IOException {
		if (a == null || b == null) {
			return a == b;
		}
		return a.getCanonicalFile().equals(b.getCanonicalFile());
	}

	/**
	 * The name of <code>file</code> without its extension: "a/x.pdf" gives
	 * "x".
	 */
	public static String getBaseName(File file) {
		return getBaseName(file.getName());
	}

	/**
	 * The file name in <code>path</code> without its extension: "a/x.tar.gz"
	 * gives "x.tar", "x" gives "x", <code>null</code> gives "".
	 */
	public static String getBaseName(String path) {
		if (path == null) {
			return ""; //$NON-NLS-1$
		}
		String name = trimPath(path);
		int pos = name.lastIndexOf('.');
		return pos > 0 ? name.substring(0, pos) : name;
	}

	/**
	 * The extension of the file name in <code>path</code>, without the dot:
	 * "a/x.pdf" gives "pdf"; "" if it has none or <code>path</code> is
	 * <code>null</code>.
	 */
	public static String getExtension(String path) {
		if (path == null) {
			return ""; //$NON-NLS-1$
		}
		String name = trimPath(path);
		int pos = name.lastIndexOf('.');
		return pos > 0 ? name.substring(pos + 1) : ""; //$NON-NLS-1$
	}

	/**
	 * <code>true</code> if the name of <code>file</code> ends (ignoring case)
	 * with one of the ';' separated <code>extensions</code>, for example
	 * ".p7s;.log".
	 */
	public static boolean isExtensionMatch(File file, String extensions) {
		if (extensions == null) {
			return false;
		}
		String name = file.getName().toLowerCase();
		for (String extension : extensions.split(";")) { //$NON-NLS-1$
			extension = extension.trim().toLowerCase();
			if (!extension.isEmpty() && name.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * <code>true</code> if <code>file</code> is locked by a {@link Lock} of
	 * this or another process.
	 */
	public static boolean isLocked(File file) throws IOException {
		File lockFile = getLockFile(file);
		// the lock file is opened under HELD too, so that no lock is taken before its channel is
		// closed again
		synchronized (Lock.HELD) {
			if (Lock.HELD.contains(lockFile)) {
				return true;
			}
			if (!lockFile.exists()) {
				return false;
			}
			try (RandomAccessFile raf = new RandomAccessFile(lockFile, "rw")) { //$NON-NLS-1$
				FileLock fileLock = raf.getChannel().tryLock();
				if (fileLock == null) {
					return true;
				}
				fileLock.release();
				return false;
			} catch (OverlappingFileLockException e) {
				// held within this process
				return true;
			}
		}
	}

	/**
	 * Lock <code>file</code> exclusively.
	 * 
	 * @throws IOException
	 *             when it is locked already or the lock file can't be created
	 */
	public static Lock lock(File file) throws IOException {
		File lockFile = getLockFile(file);
		synchronized (Lock.HELD) {
			if (!Lock.HELD.contains(lockFile)) {
				RandomAccessFile raf = new RandomAccessFile(lockFile, "rw"); //$NON-NLS-1$
				FileLock fileLock = null;
				try {
					fileLock = raf.getChannel().tryLock();
				} catch (OverlappingFileLockException e) {
					// held within this process
				} finally {
					if (fileLock == null) {
						raf.close();
					}
				}
				if (fileLock != null) {
					Lock.HELD.add(lockFile);
					return new Lock(lockFile, raf.getChannel(), fileLock);
				}
			}
		}
		throw new IOException("'" + file + "' is locked"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * <code>path</code> taken relative to <code>base</code>; an absolute
	 * <code>path</code> (or a <code>null</code> base) is taken as is.
	 */
	public static File resolvePath(File base, String path) {
		File file = new File(path);
		if (file.isAbsolute() || base == null) {
			return file;
		}
		return new File(base, path);
	}

	/**
	 * The last segment of <code>path</code>, after the last '/' or '\'.
	 */
	public static String trimPath(String path) {
		int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(pos + 1);
	}

	/**
	 * Write <code>text</code> (UTF-8) to <code>file</code>, replacing its
	 * content.
	 */
	public static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static File getLockFile(File file) {
		File absolute = file.getAbsoluteFile();
		if (absolute.isDirectory()) {
			return new File(absolute, ".lock"); //$NON-NLS-1$
		}
		return new File(absolute.getPath() + ".lock"); //$NON-NLS-1$
	}

}
