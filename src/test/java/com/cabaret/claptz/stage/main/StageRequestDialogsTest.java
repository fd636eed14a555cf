package com.cabaret.claptz.stage.main;

import static de.obvara.swt.Controls.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.activity.ActivityEnvironment;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.activity.RequestFile;
import de.obvara.tools.activity.RequestHttpInteraction;
import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.activity.RequestSelection;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.ui.Toolkit;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The request dialogs answer requests made through the activity environment, with the SWT
 * handlers and the reporter that {@link Stage#installUI()} installs. Each request runs on a worker
 * thread while this (the UI) thread runs the event loop; a timer finds the dialog and answers it
 * through its widgets.
 */
class StageRequestDialogsTest {

	private static final long TIMEOUT = 10_000;

	private static final Class<?>[] REQUESTS = { RequestConfirmation.class, RequestFile.class,
			RequestHttpInteraction.class, RequestPassword.class, RequestSelection.class };

	private static final Runnable WAKE = () -> {
	};

	private static Display display;

	private static IReporter reporter;

	private static Toolkit toolkit;

	@BeforeAll
	static void installUI() {
		display = new Display();
		reporter = Reporter.get();
		toolkit = Toolkit.get();
		new Stage().installUI();
	}

	@AfterAll
	static void uninstallUI() {
		for (Class<?> type : REQUESTS) {
			ActivityEnvironment.get().registerActivityHandler(type, null);
		}
		Reporter.set(reporter);
		Toolkit.set(toolkit);
		if (display != null) {
			display.dispose();
		}
	}

	private static IMessage message(String text) {
		return MessageTools.createMessage(text, text);
	}

	/**
	 * Run <code>request</code> on a worker thread and the event loop here until it returns; every
	 * 50 ms (also inside the dialog's own loop) the first visible shell that <code>dialog</code>
	 * accepts is handed to <code>answer</code>. Past the timeout all shells are disposed.
	 */
	private static <T> T request(Callable<T> request, Predicate<Shell> dialog, Consumer<Shell> answer)
			throws Exception {
		FutureTask<T> task = new FutureTask<>(request);
		long deadline = System.currentTimeMillis() + TIMEOUT;
		AtomicBoolean answered = new AtomicBoolean();
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			if (task.isDone()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				for (Shell shell : display.getShells()) {
					shell.dispose();
				}
				return;
			}
			for (Shell shell : display.getShells()) {
				if (!answered.get() && shell.isVisible() && dialog.test(shell)) {
					answered.set(true);
					answer.accept(shell);
				}
			}
			display.timerExec(50, poll[0]);
		};
		display.timerExec(50, poll[0]);
		new Thread(task, "request").start();
		loop(task::isDone, deadline + 1000);
		assertTrue(answered.get(), "no dialog answered");
		return task.get(1, TimeUnit.SECONDS);
	}

	/**
	 * Run the event loop until <code>done</code> or the deadline; an idle loop wakes every 50 ms.
	 */
	private static boolean loop(BooleanSupplier done, long deadline) {
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			if (!display.readAndDispatch()) {
				display.timerExec(50, WAKE);
				display.sleep();
			}
		}
		return done.getAsBoolean();
	}

	/**
	 * The button that JFace made for <code>id</code> (its data is the id).
	 */
	private static Button button(Shell shell, int id) {
		return find(shell, Button.class).stream().filter(b -> Integer.valueOf(id).equals(b.getData())).findFirst()
				.orElseThrow();
	}

	private static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static boolean shows(Shell shell, String text) {
		return find(shell, Label.class).stream().anyMatch(label -> text.equals(label.getText()));
	}

	@Test
	void confirmationAnswersTheOptionPressed() throws Exception {
		IMessage title = message("Replace the signature?");
		IMessage question = message("The document is signed already.");
		IMessage answer = request(
				() -> RequestConfirmation.requestYesNo(null, title, question, RequestConfirmation.OPTION_NO),
				shell -> title.getString().equals(shell.getText()), shell -> {
					assertTrue(shows(shell, question.getString()));
					// the buttons are the options, their data the option index
					Button yes = button(shell, 0);
					assertEquals(RequestConfirmation.OPTION_YES.getString(), yes.getText());
					press(yes);
				});
		assertEquals(RequestConfirmation.OPTION_YES, answer);
	}

	@Test
	void confirmationWithToggleAnswersTheOptionAndTheToggle() throws Exception {
		IMessage title = message("Signature created");
		RequestConfirmation<IMessage> confirmation = new RequestConfirmation<>(null);
		confirmation.setTitle(title);
		confirmation.setMessage(message("The signature was added."));
		confirmation.setToggleMessage(message("Don't show again"));
		IMessage answer = request(() -> {
			confirmation.enter();
			return confirmation.get();
		}, shell -> title.getString().equals(shell.getText()), shell -> {
			Button toggle = find(shell, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0)
					.findFirst().orElseThrow();
			assertEquals("Don't show again", toggle.getText());
			toggle.setSelection(true);
			press(toggle);
			press(button(shell, 0));
		});
		assertEquals(RequestConfirmation.OPTION_OK, answer);
		// read here, on the UI thread, after the dispose listener wrote it
		assertTrue(confirmation.isToggleValue());
	}

	/**
	 * The native GTK directory dialog is no SWT shell: the timer sees it is open when it runs inside
	 * the dialog's own loop, and cancels it with the Escape key (posted as a real key event over the
	 * dialog, again while it stays open, as the timeout of {@link #request} can't close it).
	 */
	@Test
	void directoryRequestOpensTheNativeDialogAndCancelGivesNull(@TempDir Path directory) throws Exception {
		BooleanSupplier inDialog = () -> StackWalker.getInstance().walk(
				frames -> frames.anyMatch(frame -> frame.getClassName().equals(DirectoryDialog.class.getName())));
		Rectangle screen = display.getPrimaryMonitor().getBounds();
		Runnable[] escape = new Runnable[1];
		escape[0] = () -> {
			if (!inDialog.getAsBoolean()) {
				return;
			}
			Event move = new Event();
			move.type = SWT.MouseMove;
			move.x = screen.x + screen.width / 2;
			move.y = screen.y + screen.height / 2;
			display.post(move);
			for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event key = new Event();
				key.type = type;
				key.keyCode = SWT.ESC;
				key.character = SWT.ESC;
				display.post(key);
			}
			display.timerExec(200, escape[0]);
		};
		String chosen = request(() -> RequestFile.requestDirectory(message("Sampling folder"),
				message("Choose the folder"), directory.toString()), shell -> inDialog.getAsBoolean(),
				shell -> escape[0].run());
		assertNull(chosen);
	}

	@Test
	void passwordRequestGivesTheTypedTextAsSecret() throws Exception {
		Secret password = request(() -> PasswordProvider.get().getPassword(),
				shell -> !find(shell, Text.class).isEmpty(), shell -> {
					Text text = find(shell, Text.class).get(0);
					assertTrue((text.getStyle() & SWT.PASSWORD) != 0);
					text.setText("4711");
					press(button(shell, IDialogConstants.OK_ID));
				});
		assertEquals("4711", password.getString());
	}

	@Test
	void selectionGivesTheSelectedValue() throws Exception {
		Object selected = request(
				() -> RequestSelection.requestSelection(null, message("Choose the presets"),
						List.of("alpha", "beta", "gamma"), null),
				shell -> "Choose the presets".equals(shell.getText()), shell -> {
					Tree tree = find(shell, Tree.class).get(0);
					assertEquals(3, tree.getItemCount());
					TreeItem beta = tree.getItem(1);
					assertEquals("beta", beta.getText());
					tree.setSelection(beta);
					Event event = new Event();
					event.item = beta;
					tree.notifyListeners(SWT.Selection, event);
					press(button(shell, IDialogConstants.OK_ID));
				});
		assertEquals("beta", selected);
	}

	@Test
	void reporterShowsThePinPromptUntilTheActivityEnds() throws Exception {
		IMessage prompt = message("Enter the PIN on the card reader");
		FutureTask<IProgressMonitor> start = new FutureTask<>(() -> Reporter.get().reportActivityStart(prompt, 3));
		new Thread(start).start();
		long deadline = System.currentTimeMillis() + TIMEOUT;
		assertTrue(loop(start::isDone, deadline));
		// the state monitor is open when reportActivityStart returns
		IProgressMonitor monitor = start.get();
		Shell shell = List.of(display.getShells()).stream().filter(s -> "PIN entry".equals(s.getText()))
				.findFirst().orElseThrow();
		assertTrue(shell.isVisible());
		assertTrue(shows(shell, prompt.getString()));
		// progress reported from a worker reaches the dialog; the end closes it
		new Thread(() -> monitor.subTask("Waiting for the PIN")).start();
		assertTrue(loop(() -> shows(shell, "Waiting for the PIN"), deadline));
		new Thread(monitor::end).start();
		assertTrue(loop(shell::isDisposed, deadline));
		assertFalse(monitor.isCancelled());
	}

}
