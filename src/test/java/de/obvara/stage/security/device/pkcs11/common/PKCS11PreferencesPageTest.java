/*
 * Drives the PKCS#11 digest signer preferences page and its module dialog on one shared Display,
 * pressing buttons and selecting table rows by sending Selection events by hand. The Add, Edit and
 * Scan dialogs block in their own event loop. So before each press, answer() starts a 50 ms timer
 * that keeps polling until a visible shell with the given title appears, then fills it in and
 * closes it from inside that loop. The first test takes one module through add, edit, slot PIN
 * changes and delete, then commits the page and checks the registry and the preferences. The
 * second opens the module dialog without blocking to check when OK is enabled.
 */
package de.obvara.stage.security.device.pkcs11.common;

import static de.obvara.swt.Controls.find;
import static de.obvara.swt.Controls.press;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.device.pkcs11.common.ModuleDescriptor;
import de.obvara.security.device.pkcs11.common.PKCS11ModuleRegistry;
import de.obvara.security.device.pkcs11.device.SoftHsmToken;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.crypto.Secret;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The PKCS#11 preferences page and its dialogs on the SoftHSM token. The dialogs are modal:
 * a timer answers them through their widgets while they run their event loop.
 */
class PKCS11PreferencesPageTest {

	/**
	 * Created once before all tests and disposed after them; answer() schedules its timers on it,
	 * so the tests run on the thread that created it.
	 */
	private static Display display;

	/**
	 * Answer the next dialog titled <code>title</code> with <code>answer</code>.
	 */
	private static void answer(String title, Consumer<Shell> answer) {
		// The dialog's shell exists only after press() has started opening it, and timers run only
		// while an event loop dispatches, here the modal dialog's own loop; so the runnable
		// reschedules itself until the shell is there.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					// The visibility check skips a shell that already has the title but is not
					// open yet; the first match is answered and polling stops without
					// rescheduling.
					if (title.equals(shell.getText()) && shell.isVisible()) {
						answer.accept(shell);
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	/**
	 * Collects one column's text for every row, top to bottom; in the module table column 0 is the
	 * name, column 1 the library path and column 2 a + or - marker.
	 */
	private static List<String> rows(Table table, int column) {
		List<String> result = new ArrayList<>();
		for (int i = 0; i < table.getItemCount(); i++) {
			result.add(table.getItem(i).getText(column));
		}
		return result;
	}

	/**
	 * setSelection alone fires no event, so Selection is sent by hand to let the page's listeners
	 * see the new selected row.
	 */
	private static void select(Table table, int index) {
		table.setSelection(index);
		table.notifyListeners(SWT.Selection, new Event());
	}

	@BeforeAll
	static void setUp() {
		display = new Display();
	}

	@AfterAll
	static void tearDown() {
		display.dispose();
	}

	@Test
	void modulesAreAddedEditedScannedDeletedAndCommitted() throws Exception {
		// The fixture's slot id is read first so its row can be found in the Slots dialog without
		// assuming the row order.
		long slotId = SoftHsmToken.getDevice().getSlot().getId();
		Shell shell = new Shell(display);
		PKCS11DigestSignerPreferencesPage page = new PKCS11DigestSignerPreferencesPage();
		page.createControl(shell);
		Table modules = find(shell, Table.class).get(0);
		assertEquals(List.of("softhsm"), rows(modules, 0));

		// Registered before press("Add...") because that press blocks in the dialog's loop until
		// the timer answers it; the first Text is the name, the second the library path, and the
		// check box is found by its SWT.CHECK style.
		answer("PKCS#11 module", dialog -> {
			List<Text> texts = find(dialog, Text.class);
			texts.get(0).setText("second");
			texts.get(1).setText(SoftHsmToken.LIBRARY);
			find(dialog, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().orElseThrow()
					.setSelection(true);
			press(dialog, IDialogConstants.OK_LABEL);
		});
		press(shell, "Add...");
		// Rows are expected sorted by name, so 'second' comes before 'softhsm', and its ticked box
		// shows as '+' in column 2.
		assertEquals(List.of("second", "softhsm"), rows(modules, 0));
		assertEquals(List.of("+", "-"), rows(modules, 2));

		select(modules, 0);
		answer("PKCS#11 module", dialog -> {
			List<Text> texts = find(dialog, Text.class);
			assertEquals("second", texts.get(0).getText());
			texts.get(0).setText("token2");
			press(dialog, IDialogConstants.OK_LABEL);
		});
		press(shell, "Edit...");
		// Renaming 'second' to 'token2' moves it after softhsm, so the edited module's library
		// path is now read from row 1.
		assertEquals(List.of("softhsm", "token2"), rows(modules, 0));
		assertEquals(SoftHsmToken.LIBRARY, rows(modules, 1).get(1));

		// the slots of the module, with the user PIN the token fixture keeps for its slot
		select(modules, 0);
		List<String> pinStates = new ArrayList<>();
		// The dialog title carries the module name; the PIN column is expected to read '+' at
		// first, '-' after Remove and '+' again after Set, which takes its PIN from the
		// PasswordProvider installed just before it.
		answer("Slots of module softhsm", dialog -> {
			Table slots = find(dialog, Table.class).get(0);
			int row = rows(slots, 0).indexOf(String.valueOf(slotId));
			pinStates.add(rows(slots, 1).get(row));
			select(slots, row);
			press(dialog, "Remove user PIN");
			pinStates.add(rows(slots, 1).get(row));
			PasswordProvider.set(() -> Secret.hide(SoftHsmToken.PIN.toCharArray()));
			select(slots, row);
			press(dialog, "Set user PIN...");
			pinStates.add(rows(slots, 1).get(row));
			press(dialog, IDialogConstants.CLOSE_LABEL);
		});
		press(shell, "Scan...");
		// The PIN states are gathered inside the timer callback and asserted here on the test
		// thread, after the dialog has closed.
		assertEquals(List.of("+", "-", "+"), pinStates);

		// Row 1 is token2 at this point, so deleting it leaves only softhsm before the commit.
		select(modules, 1);
		press(shell, "Delete");
		assertEquals(List.of("softhsm"), rows(modules, 0));
		// After the commit the registry is expected to hold one module with the SoftHSM library,
		// and the modules preferences node one child named softhsm.
		assertTrue(page.pageCommit());

		List<ModuleDescriptor> registered = PKCS11ModuleRegistry.get().getModules();
		assertEquals(1, registered.size());
		assertEquals(SoftHsmToken.LIBRARY, registered.get(0).getModulePath());
		assertArrayEquals(new String[] { "softhsm" },
				PKCS11Environment.get().getPreferences().node(PKCS11Environment.PREFS_MODULES).childrenNames());
		shell.dispose();
	}

	@Test
	void moduleDialogTakesItsValuesOnlyWithNameAndLibraryAndOk() {
		Shell shell = new Shell(display);
		// Opened with an empty name, an empty library and the box unchecked; setBlockOnOpen(false)
		// lets open() return, so the test works the dialog directly without a timer.
		ModuleElementDialog dialog = new ModuleElementDialog(shell, "", "", false);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Button ok = find(dialog.getShell(), Button.class).stream()
				.filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst().orElseThrow();
		List<Text> texts = find(dialog.getShell(), Text.class);
		// OK is expected to stay disabled until both the name and the library are non-empty.
		assertFalse(ok.isEnabled());
		texts.get(0).setText("name");
		assertFalse(ok.isEnabled());
		texts.get(1).setText("/lib/module.so");
		assertTrue(ok.isEnabled());
		// After Cancel the typed name is not taken: getName still returns the empty initial value.
		press(dialog.getShell(), IDialogConstants.CANCEL_LABEL);
		assertEquals(Window.CANCEL, dialog.getReturnCode());
		assertEquals("", dialog.getName());
		shell.dispose();
	}

}
