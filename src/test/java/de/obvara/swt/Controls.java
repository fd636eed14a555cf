package de.obvara.swt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * Finds and presses the controls of a window in the SWT tests (on the UI thread).
 */
public class Controls {

	/**
	 * All controls of <code>type</code> in <code>root</code>.
	 */
	public static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> result = new ArrayList<>();
		if (type.isInstance(root)) {
			result.add(type.cast(root));
		}
		if (root instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				result.addAll(find(child, type));
			}
		}
		return result;
	}

	/**
	 * Press the enabled button labelled <code>label</code> in <code>root</code>.
	 */
	public static void press(Control root, String label) {
		Button button = find(root, Button.class).stream().filter(b -> label.equals(b.getText())).findFirst()
				.orElseThrow();
		assertTrue(button.isEnabled(), label);
		button.notifyListeners(SWT.Selection, new Event());
	}

	private Controls() {
	}
}
