package de.obvara.tools.swt;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user for a directory, a file to load or a file to save with the native dialogs.
 * <p>
 * The file types are given as patterns (like "*.pdf") and their names, in the same order; both may
 * be null. A null title or message leaves the platform's default. Each query returns the chosen
 * path, or null if the user cancelled.
 */
public final class FileDialogTools {

	private static void configure(FileDialog dialog, String title, String[] extensions, String[] names,
			String initialPath) {
		if (title != null) {
			dialog.setText(title);
		}
		if (extensions != null) {
			dialog.setFilterExtensions(extensions);
			if (names != null) {
				dialog.setFilterNames(names);
			}
		}
		String path = getFilterPath(initialPath);
		if (path != null) {
			dialog.setFilterPath(path);
		}
	}

	/**
	 * The directory to start in: <code>initialPath</code>, or its parent if it names a file.
	 */
	private static String getFilterPath(String initialPath) {
		if (initialPath == null || initialPath.isEmpty()) {
			return null;
		}
		File file = new File(initialPath);
		if (file.isFile()) {
			return file.getAbsoluteFile().getParent();
		}
		return initialPath;
	}

	public static String queryDirectory(Shell shell, String title, String message, String initialPath) {
		DirectoryDialog dialog = new DirectoryDialog(shell);
		if (title != null) {
			dialog.setText(title);
		}
		if (message != null) {
			dialog.setMessage(message);
		}
		if (initialPath != null && !initialPath.isEmpty()) {
			dialog.setFilterPath(initialPath);
		}
		return dialog.open();
	}

	/**
	 * Ask for an existing file; the file type at <code>defaultExtensionIndex</code> is selected
	 * first.
	 */
	public static String queryFilenameLoad(Shell shell, String title, String[] extensions, String[] names,
			String initialPath, int defaultExtensionIndex) {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		configure(dialog, title, extensions, names, initialPath);
		if (extensions != null && defaultExtensionIndex >= 0 && defaultExtensionIndex < extensions.length) {
			dialog.setFilterIndex(defaultExtensionIndex);
		}
		return dialog.open();
	}

	/**
	 * Ask for a file to save, proposing <code>initialFilename</code>; the user confirms overwriting
	 * an existing file.
	 */
	public static String queryFilenameSave(Shell shell, String title, String[] extensions, String[] names,
			String initialPath, String initialFilename) {
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		configure(dialog, title, extensions, names, initialPath);
		if (initialFilename != null) {
			dialog.setFileName(initialFilename);
		}
		dialog.setOverwrite(true);
		return dialog.open();
	}

	private FileDialogTools() {
	}

}
