package de.obvara.tools.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper for attachments: files that belong to a base file and follow it
 * when it is copied or moved.
 * <p>
 * An attachment of the base file "x.pdf" lies beside it and is named after
 * its full name ("x.pdf.p7s") or its base name ("x.jpl"); an attachment of a
 * base directory may also lie inside it.
 */
public class FileAttachmentTools {

	/**
	 * The existing attachments of <code>file</code>: the files beside it
	 * named by its name or base name followed by one of the ';' separated
	 * <code>extensions</code>, for example ".p7s;.log".
	 */
	public static List<File> createAttachments(File file, String extensions) {
		List<File> result = new ArrayList<>();
		if (extensions == null) {
			return result;
		}
		File dir = file.getAbsoluteFile().getParentFile();
		String[] prefixes = { file.getName(), FileTools.getBaseName(file) };
		for (String extension : extensions.split(";")) { //$NON-NLS-1$
			extension = extension.trim();
			if (extension.isEmpty()) {
				continue;
			}
			for (String prefix : prefixes) {
				File candidate = new File(dir, prefix + extension);
				if (candidate.isFile() && !candidate.equals(file.getAbsoluteFile()) && !result.contains(candidate)) {
					result.add(candidate);
				}
			}
		}
		return result;
	}

	/**
	 * Copy (or move, if <code>move</code> is set) <code>attachment</code> of
	 * <code>baseFile</code> to the place where it belongs for
	 * <code>newBaseFile</code>: the same relative path inside a base
	 * directory, else beside <code>newBaseFile</code>, with the base file's
	 * name (or base name) at its start replaced by the new one.
	 * 
	 * @return The new attachment file
	 */
	public static File moveAttachment(File baseFile, File attachment, File newBaseFile, boolean move)
			throws IOException {
		return moveAttachment(baseFile, attachment, newBaseFile, move, false);
	}

	/**
	 * {@link #moveAttachment(File, File, File, boolean)} for each of
	 * <code>attachments</code>.
	 * 
	 * @return The new attachment files
	 */
	public static List<File> moveAttachments(File baseFile, List<File> attachments, File newBaseFile,
			boolean move) throws IOException {
		return moveAttachments(baseFile, attachments, newBaseFile, move, false);
	}

	/**
	 * {@link #moveAttachment(File, File, File, boolean)} for each of
	 * <code>attachments</code>; a copy keeps the modification time of its
	 * original if <code>keepLastModified</code> is set.
	 * 
	 * @return The new attachment files
	 */
	public static List<File> moveAttachments(File baseFile, List<File> attachments, File newBaseFile,
			boolean move, boolean keepLastModified) throws IOException {
		List<File> result = new ArrayList<>();
		for (File attachment : attachments) {
			result.add(moveAttachment(baseFile, attachment, newBaseFile, move, keepLastModified));
		}
		return result;
	}

	private static File moveAttachment(File baseFile, File attachment, File newBaseFile, boolean move,
			boolean keepLastModified) throws IOException {
		File target = getTarget(baseFile, attachment, newBaseFile);
		if (target.equals(attachment.getAbsoluteFile())) {
			return attachment;
		}
		target.getParentFile().mkdirs();
		if (move) {
			Files.move(attachment.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else {
			FileTools.copyFile(attachment, target);
			if (keepLastModified) {
				target.setLastModified(attachment.lastModified());
			}
		}
		return target;
	}

	private static File getTarget(File baseFile, File attachment, File newBaseFile) {
		String basePath = baseFile.getAbsolutePath();
		String path = attachment.getAbsolutePath();
		if (path.startsWith(basePath + File.separator)) {
			return new File(newBaseFile.getAbsoluteFile(), path.substring(basePath.length() + 1));
		}
		File dir = newBaseFile.getAbsoluteFile().getParentFile();
		String name = attachment.getName();
		if (name.startsWith(baseFile.getName())) {
			return new File(dir, newBaseFile.getName() + name.substring(baseFile.getName().length()));
		}
		String baseName = FileTools.getBaseName(baseFile);
		if (name.startsWith(baseName)) {
			return new File(dir, FileTools.getBaseName(newBaseFile) + name.substring(baseName.length()));
		}
		return new File(dir, name);
	}

}
