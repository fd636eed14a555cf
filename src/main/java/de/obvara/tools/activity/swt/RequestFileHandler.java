/*
 * Answers a RequestFile activity with one of three native file dialogs: a directory chooser, an
 * open dialog or a save dialog. The choice depends on the request's flags. Whatever the dialog
 * returns is stored as the filename, and the request is then completed with ok.
 */
package de.obvara.tools.activity.swt;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.activity.RequestFile;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.swt.FileDialogTools;

import org.eclipse.swt.widgets.Shell;

public class RequestFileHandler extends SWTActivityHandler {

	public RequestFileHandler() {
		super();
	}

	@Override
	protected <R>  void basicActivityEnter(IActivity<R>  activity) {
		// The cast assumes only RequestFile activities are routed here; other types throw
		// ClassCastException.
		final RequestFile file = (RequestFile) activity;
		final Shell shell = SWTActivityTools.getShellOrDefault(file.getParent());
		shell.forceActive();
		String filename;
		// The directory flag is checked before the load flag, so if both are set a directory is
		// queried; with neither set a save dialog is shown.
		if (file.isQueryDirectory()) {
			// Title and message are turned into plain strings, and a missing one is passed on as
			// null.
			filename = FileDialogTools.queryDirectory(shell, file.getTitle() == null ? null : file.getTitle().getString(), file.getMessage() == null ? null
					: file.getMessage().getString(), file.getInitialPath());
		} else if (file.isQueryLoad()) {
			filename = FileDialogTools.queryFilenameLoad(shell, file.getTitle() == null ? null : file.getTitle().getString(), file
					.getFileTypeExtensions(), file.getFileTypeNames(), file.getInitialPath(), file.getDefaultExtensionIndex());
		} else {
			filename = FileDialogTools.queryFilenameSave(shell, file.getTitle() == null ? null : file.getTitle().getString(), file
					.getFileTypeExtensions(), file.getFileTypeNames(), file.getInitialPath(), file.getInitialFilename());
		}
		// ok() is called whatever the dialog returned, so a dismissed dialog still completes the
		// request with the query's return value.
		file.setFilename(filename);
		file.ok();
	}

	// image types: 1 error, 4 warning, 3 question, 2 information, 0 none
	private int getImageType(RequestConfirmation<?> activity) {
		int severity = activity.getSeverity();
		if (severity >= 30) {
			return 1;
		}
		if (severity >= 20) {
			return 4;
		}
		IMessage[] options = activity.getOptions();
		if (options != null && options.length > 1) {
			return 3;
		}
		if (severity >= 10) {
			return 2;
		}
		return 0;
	}
}
