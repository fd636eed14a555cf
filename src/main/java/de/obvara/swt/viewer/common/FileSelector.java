/*
 * Lets the user pick a file or directory and holds the choice as the viewer value, which may be a
 * File or a plain path string. Typed text is handled by a FileFormat built from the parent
 * directory and the variable flag. The select button runs onSelect, which opens one of three
 * dialogs: a directory dialog if queryDirectory is set, else a load dialog if queryLoad is set,
 * otherwise a save dialog. Title, message, filter lists and default filter index feed those
 * dialogs, with default titles from the message bundle when none is set.
 */
package de.obvara.swt.viewer.common;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.FileDialogTools;

import java.io.File;
import java.text.Format;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("serial")
public class FileSelector extends ObjectTextSelector {

	/**
	 * Message bundle for the default dialog titles, the button tip and the name of the all-files
	 * filter.
	 */
	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * When true, onSelect opens a directory dialog and queryLoad is ignored.
	 */
	private boolean queryDirectory;

	/**
	 * Base directory given to the FileFormat; changing it through setParentDirectory rebuilds the
	 * format.
	 */
	private File parentDirectory;

	/**
	 * Chooses the load dialog over the save dialog, but only while queryDirectory is false.
	 */
	private boolean queryLoad;

	private String dialogTitle;

	private String dialogMessage;

	/**
	 * Filter patterns, kept parallel to extensionNames so that the same index describes one
	 * filter.
	 */
	private String[] extensionSuffixes;

	private String[] extensionNames;

	/**
	 * Index into the filter arrays that the load dialog preselects; the save and directory dialogs
	 * do not receive it.
	 */
	private int defaultExtensionIndex;

	private boolean supportVariables;

	/**
	 * The construction signature for all Widgets.
	 * 
	 * @param parent
	 * @param style
	 */
	public FileSelector(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected Format createFormat() {
		// The format captures the current parent directory and variable flag, so it goes stale
		// when either changes; both setters therefore build a new one.
		FileFormat format = new FileFormat(getParentDirectory());
		format.setTrimName(true);
		format.setSupportVariables(isSupportVariables());
		return format;
	}

	public int getDefaultExtensionIndex() {
		return defaultExtensionIndex;
	}

	public String getDialogMessage() {
		// A null or empty custom message falls back to an empty string in every mode.
		if (StringTools.isEmpty(dialogMessage)) {
			if (isQueryDirectory()) {
				return "";
			} else if (isQueryLoad()) {
				return "";
			} else {
				return "";
			}
		} else {
			return dialogMessage;
		}
	}

	public String getDialogTitle() {
		// With no custom title, the default title follows the same precedence as onSelect:
		// directory, then load, then save.
		if (StringTools.isEmpty(dialogTitle)) {
			if (isQueryDirectory()) {
				return Msg.getString("FileSelector.title.SelectDirectory");
			} else if (isQueryLoad()) {
				return Msg.getString("FileSelector.title.SelectFile");
			} else {
				return Msg.getString("FileSelector.title.SelectDestination");
			}
		} else {
			return dialogTitle;
		}
	}

	public String[] getExtensionNames() {
		return extensionNames;
	}

	public String[] getExtensionSuffixes() {
		return extensionSuffixes;
	}

	public File getFile() {
		// Yields null when the value is a path string or null, even if that string names a real
		// file.
		if (getValue() instanceof File) {
			return (File) getValue();
		} else {
			return null;
		}
	}

	/**
	 * @return The name of the file / directory, as a string.
	 */
	public String getFilename() {
		// Works for either value form; a null value reaches the cast and yields null.
		if (getValue() instanceof File) {
			return ((File) getValue()).getPath();
		} else {
			return (String) getValue();
		}
	}

	public File getParentDirectory() {
		return parentDirectory;
	}

	@Override
	protected String getTipSelect() {
		return Msg.getString("FileSelector.open.tip");
	}

	@Override
	protected void initMemberVariables(Object... data) {
		super.initMemberVariables(data);
		// Defaults: one all-files filter, preselected at index 0, with variables enabled.
		defaultExtensionIndex = 0;
		supportVariables = true;
		extensionSuffixes = new String[] { "*.*" };
		extensionNames = new String[] { Msg.getString("FileSelector.ExtensionNamesAllFiles") };
	}

	public boolean isQueryDirectory() {
		return queryDirectory;
	}

	public boolean isQueryLoad() {
		return queryLoad;
	}

	public boolean isSupportVariables() {
		return supportVariables;
	}

	@Override
	protected Object onSelect() {
		File initialFile = getFile();
		// walk up to the nearest existing file or directory
		while (initialFile != null && !initialFile.exists()) {
			initialFile = initialFile.getParentFile();
		}
		String path = initialFile == null ? "" : initialFile.getPath();
		String filename = initialFile == null ? "" : initialFile.getName();
		// The dialogs are parented to the shell of this viewer's own control.
		Shell shell = getControl().getShell();
		String result = null;
		if (isQueryDirectory()) {
			result = FileDialogTools.queryDirectory(shell, getDialogTitle(), getDialogMessage(), path);
		} else if (isQueryLoad()) {
			result = FileDialogTools.queryFilenameLoad(shell, getDialogTitle(), getExtensionSuffixes(),
					getExtensionNames(), path, getDefaultExtensionIndex());
		} else {
			// Only the save dialog receives the proposed file name; only the load dialog receives
			// the default filter index.
			result = FileDialogTools.queryFilenameSave(shell, getDialogTitle(), getExtensionSuffixes(),
					getExtensionNames(), path, filename);
		}
		// A null dialog result is returned as null; any other result is wrapped in a new File.
		return result == null ? null : new File(result);
	}

	public void setDefaultExtensionIndex(int defaultExtensionIndex) {
		this.defaultExtensionIndex = defaultExtensionIndex;
	}

	public void setDialogMessage(String dialogMessage) {
		this.dialogMessage = dialogMessage;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	public void setExtensionNames(String[] extensionNames) {
		this.extensionNames = extensionNames;
	}

	public void setExtensionSuffixes(String[] extensionSuffixes) {
		this.extensionSuffixes = extensionSuffixes;
	}

	public void setFile(File file) {
		setValue(file);
	}

	/**
	 * @param filename
	 *            A file name string.
	 */
	public void setFilename(String filename) {
		setValue(filename);
	}

	public void setParentDirectory(File parentDirectory) {
		this.parentDirectory = parentDirectory;
		// Refreshes the view after swapping the format so the shown text is formatted against the
		// new parent directory.
		setFormat(createFormat());
		updateView();
	}

	public void setQueryDirectory(boolean queryDirectory) {
		this.queryDirectory = queryDirectory;
	}

	public void setQueryLoad(boolean queryLoad) {
		this.queryLoad = queryLoad;
	}

	public void setSupportVariables(boolean supportVariables) {
		this.supportVariables = supportVariables;
		// The format is rebuilt, but unlike setParentDirectory the view is not refreshed here.
		setFormat(createFormat());
	}

	public String stringValue() {
		// Same as getFilename, so a File value is shown as its path.
		return getFilename();
	}

}
