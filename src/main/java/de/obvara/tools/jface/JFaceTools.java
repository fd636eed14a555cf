package de.obvara.tools.jface;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Helpers for JFace viewers.
 */
public final class JFaceTools {

	/**
	 * Select <code>element</code> in <code>viewer</code> and reveal it; null clears the selection.
	 */
	public static void setSelection(StructuredViewer viewer, Object element) {
		if (element == null) {
			viewer.setSelection(StructuredSelection.EMPTY, true);
		} else {
			viewer.setSelection(new StructuredSelection(element), true);
		}
	}

	/**
	 * Select the <code>elements</code> in <code>viewer</code> and reveal them; null entries are left
	 * out, null or no entries clear the selection.
	 */
	public static void setSelection(StructuredViewer viewer, Object[] elements) {
		List<Object> selected = new ArrayList<>();
		if (elements != null) {
			for (Object element : elements) {
				if (element != null) {
					selected.add(element);
				}
			}
		}
		viewer.setSelection(new StructuredSelection(selected), true);
	}

	private JFaceTools() {
	}

}
