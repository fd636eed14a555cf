package de.obvara.tools.activity;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Asks the user for a file or directory name. The result is the chosen name, null if the user
 * chose none.
 */
public class RequestFile extends Activity<String> {

	private static final ILogger Log = LogTools.getLogger(RequestFile.class);

	/**
	 * Ask for a directory, starting at <code>initialPath</code> (may be null).
	 * 
	 * @return The chosen directory or null if none was chosen.
	 */
	public static String requestDirectory(IMessage title, IMessage message, String initialPath) {
		RequestFile request = new RequestFile(null);
		request.setTitle(title);
		request.setMessage(message);
		request.queryDirectory = true;
		request.initialPath = initialPath;
		request.enter();
		try {
			return request.get();
		} catch (CancellationException e) {
			return null;
		} catch (ExecutionException e) {
			Log.warn("{} failed", request, e.getCause()); //$NON-NLS-1$
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			request.cancel();
			return null;
		}
	}

	private boolean queryDirectory;

	private boolean queryLoad;

	private String initialPath;

	private String initialFilename;

	private String[] fileTypeExtensions;

	private String[] fileTypeNames;

	private int defaultExtensionIndex;

	private String filename;

	public RequestFile(IActivity<?> parent) {
		super(parent);
	}

	/**
	 * The index of the file type selected first.
	 */
	public int getDefaultExtensionIndex() {
		return defaultExtensionIndex;
	}

	/**
	 * The file name patterns offered (like "*.pdf"), or null.
	 */
	public String[] getFileTypeExtensions() {
		return fileTypeExtensions;
	}

	/**
	 * The names of the file types, in the order of {@link #getFileTypeExtensions()}, or null.
	 */
	public String[] getFileTypeNames() {
		return fileTypeNames;
	}

	public String getFilename() {
		return filename;
	}

	public String getInitialFilename() {
		return initialFilename;
	}

	public String getInitialPath() {
		return initialPath;
	}

	/**
	 * <code>true</code> to ask for a directory.
	 */
	public boolean isQueryDirectory() {
		return queryDirectory;
	}

	/**
	 * <code>true</code> to ask for an existing file; with neither this nor
	 * {@link #isQueryDirectory()} a file to save is asked for.
	 */
	public boolean isQueryLoad() {
		return queryLoad;
	}

	/**
	 * Complete with the file name set.
	 */
	public void ok() {
		finish(getFilename());
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

}
