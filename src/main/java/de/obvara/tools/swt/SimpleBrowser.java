/*
 * Shows a URL in a modal, resizable SWT shell that holds a single browser widget, and lets callers
 * register location and close listeners before it opens. The open and close methods hand their
 * work to the UI thread through the toolkit. The shell is built lazily and reused until it is
 * closed or disposed.
 */
package de.obvara.tools.swt;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.ui.Toolkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A simple web browser implementation for viewing web sites.
 */
public class SimpleBrowser {
	static {
		// Runs once, before any browser is created, so that Edge keeps its data in the profile
		// directory; without a profile directory the SWT default applies.
		File profileDir = FileEnvironment.get().getProfileDir();
		if (profileDir != null) {
			System.setProperty("org.eclipse.swt.browser.EdgeDataDir", profileDir.getAbsolutePath());
		}
	}

	private Shell shell;

	private boolean closeable;

	private List<LocationListener> locationListeners = new ArrayList<>();

	/**
	 * Each listener receives the shell's DisposeEvent.
	 */
	private List<Consumer<Object>> closeListeners = new ArrayList<>();

	/**
	 * A hidden browser in its own shell, created once and kept for the
	 * lifetime of the application.
	 */
	private static Browser KEEP_ALIVE;

	/**
	 * Used as both the initial and the minimum shell size.
	 */
	private int width = 1400;

	private int height = 800;

	public SimpleBrowser() {
		this(true);
	}

	public SimpleBrowser(boolean closeable) {
		this.closeable = closeable;
	}

	public void addCloseListener(Consumer<Object> listener) {
		closeListeners.add(listener);
	}

	public void addLocationListener(LocationListener listener) {
		locationListeners.add(listener);
	}

	public void close() {
		Toolkit.get().invokeInUI(new Runnable() {
			@Override
			public void run() {
				if (shell != null) {
					shell.dispose();
					// Nulling the field makes the next open build a new shell.
					shell = null;
				}
			}
		});
	}

	protected Shell createBrowser(final String url) {
		int style = SWT.APPLICATION_MODAL | SWT.RESIZE;

		if (isCloseable()) {
			style |= SWT.CLOSE;
		}
		// Built on the first call only, in a shell that is never opened or disposed here.
		if (KEEP_ALIVE == null) {
			Shell keepAlive = new Shell(Display.getCurrent(), SWT.NONE);
			keepAlive.setLayout(new FillLayout());
			KEEP_ALIVE = new Browser(keepAlive, SWT.NONE);
			KEEP_ALIVE.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent eve) {
					System.out.print("test");
				}
			});
		}
		// Display.getCurrent() returns a display only on the UI thread, which open guarantees.
		Shell shell = new Shell(Display.getCurrent().getActiveShell(), style);
		shell.setMinimumSize(getWidth(), getHeight());
		shell.setSize(getWidth(), getHeight());

		shell.setLayout(new FillLayout());

		Browser browser = new Browser(shell, SWT.NONE);
		browser.setUrl(url);

		// Listeners are copied at creation, so ones added later reach only the next shell built.
		locationListeners.stream().forEach(l -> browser.addLocationListener(l));

		shell.addDisposeListener(eve -> closeListeners.forEach(l -> l.accept(eve)));
		return shell;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public boolean isCloseable() {
		return closeable;
	}

	public void open(final String url) {
		Toolkit.get().invokeInUI(new Runnable() {
			@Override
			public void run() {
				// A live shell is only raised again, and the given url is not loaded into it.
				if (shell == null || shell.isDisposed()) {
					shell = createBrowser(url);
				}
				shell.open();
				shell.forceActive();
			}
		});
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
