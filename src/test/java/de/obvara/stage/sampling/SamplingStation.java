package de.obvara.stage.sampling;

import static de.obvara.swt.Controls.find;
import static de.obvara.stage.sampling.SamplingFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.cabaret.claptz.application.model.ApplicationTools;
import com.cabaret.claptz.application.model.IApplicationWindow;
import com.cabaret.claptz.stage.main.Stage;

import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.document.PacketViewer;
import de.obvara.stage.sampling.packet.model.IPacket;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The desktop program started as its start does ({@link Stage#run(String[])} with the program's
 * configuration) on a UI thread of its own, its window on the display of the tests (an X server).
 * Every wait is bounded; what the UI thread does for a test never throws into its event loop.
 */
public class SamplingStation {

	/**
	 * Start the program and wait for its window.
	 */
	public static SamplingStation open() throws InterruptedException {
		SamplingStation station = new SamplingStation();
		station.ui.setDaemon(true);
		station.ui.setUncaughtExceptionHandler((thread, e) -> station.failure = e);
		station.ui.start();
		waitFor(() -> ApplicationTools.getApplicationWindow() != null
				&& ApplicationTools.getApplicationWindow().isStarted());
		station.display = Display.findDisplay(station.ui);
		return station;
	}

	/**
	 * Wait for a view part of <code>type</code> in the window that <code>which</code> accepts.
	 */
	private static <T> T viewPart(Class<T> type, Predicate<T> which) throws InterruptedException {
		return waitFor(() -> {
			IApplicationWindow window = ApplicationTools.getApplicationWindow();
			return window == null ? null
					: window.getViewParts().stream().filter(type::isInstance).map(type::cast).filter(which)
							.findFirst().orElse(null);
		});
	}

	private final Thread ui = new Thread(() -> new Stage().run(new String[0]), "stage");

	private Display display;

	private volatile Throwable failure;

	/**
	 * Press the button of the dialog <code>shell</code> that <code>which</code> accepts and wait
	 * until the dialog is closed (and what opened it has gone on).
	 */
	public void answer(Shell shell, Predicate<Button> which) throws InterruptedException {
		later(() -> find(shell, Button.class).stream().filter(which).findFirst()
				.ifPresent(button -> button.notifyListeners(SWT.Selection, null)));
		waitFor(() -> ui(shell::isDisposed));
	}

	/**
	 * Wait for the dialog titled <code>title</code>, press its button <code>label</code> and wait
	 * until it is closed.
	 */
	public void answer(String title, String label) throws InterruptedException {
		answer(shell(shell -> title.equals(shell.getText())), button -> label.equals(button.getText()));
	}

	/**
	 * Close the window (a packet still at work is closed without cancelling its tasks) and wait
	 * until the program has ended.
	 */
	public void close() throws InterruptedException {
		later(() -> Stream.of(display.getShells()).filter(shell -> !shell.isDisposed()).forEach(Shell::close));
		long deadline = System.currentTimeMillis() + 30000;
		while (ui.isAlive() && System.currentTimeMillis() < deadline) {
			later(() -> Stream.of(display.getShells())
					.filter(shell -> !shell.isDisposed() && "Close packet".equals(shell.getText()))
					.forEach(shell -> find(shell, Button.class).stream().filter(button -> "No".equals(button.getText()))
							.forEach(button -> button.notifyListeners(SWT.Selection, null))));
			ui.join(100);
		}
		if (failure != null) {
			throw new AssertionError("the UI thread failed", failure);
		}
		assertFalse(ui.isAlive(), "the window did not close");
	}

	/**
	 * Run <code>runnable</code> on the UI thread later, e.g. what opens a modal dialog; a failure
	 * is reported by {@link #close()}.
	 */
	public void later(Runnable runnable) {
		display.asyncExec(() -> {
			try {
				runnable.run();
			} catch (RuntimeException | Error e) {
				failure = e;
			}
		});
	}

	/**
	 * Open the packet named <code>name</code> as the packet list does and wait for its viewer.
	 */
	public PacketViewer openPacket(String name) throws InterruptedException {
		IPacket packet = waitFor(() -> SamplingEnvironment.get().getPackets().stream()
				.filter(p -> p.getName().equals(name)).findFirst().orElse(null));
		ui(() -> SamplingEnvironment.get().doOpen(packet, true));
		return viewPart(PacketViewer.class, viewer -> viewer.getPacket() == packet);
	}

	/**
	 * Wait until the tool item labelled <code>label</code> in the control of
	 * <code>component</code> (an SWT component) is enabled, press it and wait until what it does
	 * is done or waits in a dialog.
	 */
	public void press(Supplier<Object> component, String label) throws InterruptedException {
		ToolItem item = waitFor(() -> ui(() -> find((Control) component.get(), ToolBar.class).stream()
				.flatMap(toolBar -> Stream.of(toolBar.getItems()))
				.filter(candidate -> label.equals(candidate.getText()) && candidate.isEnabled()).findFirst()
				.orElse(null)));
		later(() -> item.notifyListeners(SWT.Selection, null));
		// runs after the press, or in the dialog it opened
		ui(() -> null);
	}

	/**
	 * Wait for a visible shell that <code>which</code> accepts (tested on the UI thread).
	 */
	public Shell shell(Predicate<Shell> which) throws InterruptedException {
		return waitFor(() -> ui(() -> Stream.of(display.getShells())
				.filter(shell -> shell.isVisible() && which.test(shell)).findFirst().orElse(null)));
	}

	/**
	 * Run <code>callable</code> on the UI thread and return its result; fails if it does not end
	 * within 20 s (e.g. because it opened a modal dialog: open such with {@link #later(Runnable)}).
	 */
	public <T> T ui(Callable<T> callable) {
		FutureTask<T> task = new FutureTask<>(callable);
		display.asyncExec(task);
		try {
			return task.get(20, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (Exception e) {
			throw new AssertionError("the UI thread did not answer", failure == null ? e : failure);
		}
	}

	/**
	 * Run <code>runnable</code> on the UI thread as {@link #ui(Callable)} does.
	 */
	public void ui(Runnable runnable) {
		ui(Executors.callable(runnable));
	}

	/**
	 * Wait for the view part of <code>type</code> in the window.
	 */
	public <T> T viewPart(Class<T> type) throws InterruptedException {
		return viewPart(type, any -> true);
	}
}
