package de.obvara.stage.sampling;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.cabaret.application.processor.ViewPartProcessor;
import com.cabaret.claptz.application.model.ApplicationTools;
import com.cabaret.claptz.application.model.IApplicationWindow;
import com.cabaret.claptz.stage.main.Stage;

import de.obvara.stage.sampling.app.SamplingEnvironment;
import de.obvara.stage.sampling.document.PacketViewer;
import de.obvara.stage.sampling.packet.model.IPacket;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.IElement;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The desktop program started with the sampling station's beans (sampling-beans.xml, the entries
 * of the program's configuration) on a UI thread of its own, its window on the display of the
 * tests (an X server).
 */
public class SamplingStation extends Stage {

	/**
	 * Start the program and wait for its window.
	 */
	public static SamplingStation open() throws Exception {
		SamplingStation station = new SamplingStation();
		station.ui.start();
		SamplingFixture.waitFor(() -> ApplicationTools.getApplicationWindow() != null
				&& ApplicationTools.getApplicationWindow().isStarted());
		station.display = Display.findDisplay(station.ui);
		return station;
	}

	/**
	 * All controls of <code>type</code> in <code>root</code>.
	 */
	public static <W extends Control> List<W> find(Control root, Class<W> type) {
		List<W> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * Press the tool item labelled <code>label</code> in <code>root</code> if it is enabled (on the
	 * UI thread).
	 *
	 * @return <code>true</code> if it was pressed
	 */
	public static boolean press(Control root, String label) {
		for (ToolBar toolBar : find(root, ToolBar.class)) {
			for (ToolItem item : toolBar.getItems()) {
				if (label.equals(item.getText()) && item.isEnabled()) {
					item.notifyListeners(SWT.Selection, null);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Wait until the tool item labelled <code>label</code> in the control of
	 * <code>component</code> (an SWT component) is enabled, then press it.
	 */
	public void press(Supplier<Object> component, String label) throws InterruptedException {
		SamplingFixture.waitFor(() -> {
			try {
				return ui(() -> press((Control) component.get(), label));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Open the packet named <code>name</code> of the station as the packet list does and wait
	 * for its viewer.
	 */
	public static PacketViewer openPacket(String name) throws InterruptedException {
		IPacket packet = SamplingFixture.waitFor(() -> SamplingEnvironment.get().getPackets().stream()
				.filter(p -> p.getName().equals(name)).findFirst().orElse(null));
		SamplingEnvironment.get().doOpen(packet, true);
		return SamplingFixture.waitFor(() -> ApplicationTools.getApplicationWindow().getViewParts().stream()
				.filter(v -> v instanceof PacketViewer && ((PacketViewer) v).getPacket() == packet)
				.map(v -> (PacketViewer) v).findFirst().orElse(null));
	}

	private final List<IStartStop> beans = new ArrayList<>();

	private final Thread ui = new Thread(() -> run(new String[0]), "stage");

	private Display display;

	/**
	 * Answer the next dialog titled <code>title</code> (within 20 s) by pressing its button
	 * <code>button</code>.
	 */
	public void answer(String title, String button) {
		whenShell(shell -> title.equals(shell.getText()), shell -> {
			for (Button candidate : find(shell, Button.class)) {
				if (button.equals(candidate.getText())) {
					candidate.notifyListeners(SWT.Selection, null);
					return;
				}
			}
		});
	}

	/**
	 * Hand the next shell <code>which</code> accepts that shows up within 20 s to
	 * <code>action</code> (on the UI thread).
	 */
	public void whenShell(Predicate<Shell> which, Consumer<Shell> action) {
		long deadline = System.currentTimeMillis() + 20000;
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && which.test(shell)) {
					action.accept(shell);
					return;
				}
			}
			if (System.currentTimeMillis() < deadline) {
				display.timerExec(50, poll[0]);
			}
		};
		display.asyncExec(poll[0]);
	}

	/**
	 * Close the window (a packet still at work is closed without cancelling its tasks) and stop
	 * the station's beans.
	 */
	public void close() throws InterruptedException {
		answer("Close packet", "No");
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if (!shell.isDisposed()) {
					shell.close();
				}
			}
		});
		ui.join(30000);
		assertFalse(ui.isAlive());
		Collections.reverse(beans);
		for (IStartStop bean : beans) {
			bean.stop();
		}
	}

	/**
	 * Create and start the beans of sampling-beans.xml, as the program does with its configuration.
	 */
	@Override
	protected void createBeans() throws IOException {
		try (InputStream in = SamplingStation.class.getResourceAsStream("sampling-beans.xml")) {
			IElement root = ElementFactory.get().parse(in).getRootElement();
			for (Iterator<IElement> it = root.elementIterator("bean"); it.hasNext();) {
				IElement element = it.next();
				Object bean = BeanContainer.get().createBean(element.attributeValue("id", null),
						element.attributeValue("class", null), element);
				if (bean instanceof IStartStop) {
					((IStartStop) bean).start();
					beans.add((IStartStop) bean);
				}
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Run <code>callable</code> on the UI thread.
	 */
	public <T> T ui(Callable<T> callable) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		display.syncExec(() -> {
			try {
				result.set(callable.call());
			} catch (Throwable e) {
				failure.set(e);
			}
		});
		if (failure.get() instanceof Exception) {
			throw (Exception) failure.get();
		} else if (failure.get() != null) {
			throw (Error) failure.get();
		}
		return result.get();
	}

	/**
	 * Wait for the view part of <code>type</code> in the window.
	 */
	public <T> T viewPart(Class<T> type) throws InterruptedException {
		return SamplingFixture.waitFor(() -> {
			IApplicationWindow window = ApplicationTools.getApplicationWindow();
			for (ViewPartProcessor viewPart : window.getViewParts()) {
				if (type.isInstance(viewPart)) {
					return type.cast(viewPart);
				}
			}
			return null;
		});
	}
}
