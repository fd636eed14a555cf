/*
 * Lets the user pick one value from a list shown in a single-selection tree, optionally grouped by
 * class. It keeps the pick and the checkbox state in fields that stay readable after the dialog
 * closes. Every change of the tree selection runs updateSelection, which enables OK only while a
 * value is selected and fills the details label if it exists; okPressed copies that value into the
 * result. setShowAdvanced only has an effect before the dialog area is built, because the details
 * label is created only then.
 */
package de.obvara.tools.jface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog to select one of some values, with an optional checkbox (the toggle) below the list.
 * <p>
 * The values are labelled by the presentation provider (or their string value). With categories
 * shown they are grouped under their class names; with advanced information shown the string value
 * of the selected value is shown below the list. {@link #getSelection()} is the value chosen with
 * OK (or a double click), null after cancel.
 */
public class SelectionDialogWithToggle extends Dialog {

	/**
	 * A group of values of the same class.
	 */
	private static final class Category {

		private final String name;

		/**
		 * Holds the values in the order they occur in the dialog's list.
		 */
		private final List<Object> values = new ArrayList<>();

		private Category(String name) {
			this.name = name;
		}
	}

	private final String title;

	private final List<?> values;

	private final String toggleMessage;

	private boolean toggleState;

	private boolean showAdvanced;

	private boolean showCategories;

	private Function<Object, String> presentationProvider;

	private Object selection;

	private TreeViewer viewer;

	private Label detailsLabel;

	public SelectionDialogWithToggle(Shell parentShell, String title, List<?> values, String toggleMessage,
			boolean toggleState) {
		super(parentShell);
		this.title = title;
		// A null list becomes an empty one, so the viewer input and the isEmpty check below need
		// no null test.
		this.values = values == null ? new ArrayList<>() : values;
		this.toggleMessage = toggleMessage;
		this.toggleState = toggleState;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (title != null) {
			newShell.setText(title);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Runs after the OK button exists, so the OK state of the first selection is applied here.
		// That selection is set in createDialogArea, where getButton still returns null.
		updateSelection();
	}

	private Object[] createCategories() {
		Map<String, Category> categories = new LinkedHashMap<>();
		for (Object value : values) {
			// Groups by simple class name, so classes of the same simple name from different
			// packages share one category, and null values go into a category with an empty name.
			// For example, the values "a", 1, "b" give a String category holding a and b, then an
			// Integer category holding 1, in the order of first appearance.
			String name = value == null ? "" : value.getClass().getSimpleName(); //$NON-NLS-1$
			categories.computeIfAbsent(name, Category::new).values.add(value);
		}
		return categories.values().toArray();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		viewer = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = convertWidthInCharsToPixels(60);
		data.heightHint = convertHeightInCharsToPixels(12);
		viewer.getControl().setLayoutData(data);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getChildren(Object parentElement) {
				return parentElement instanceof Category ? ((Category) parentElement).values.toArray()
						: new Object[0];
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// Categories are rebuilt from the current list each time the tree asks for its top
				// elements.
				return showCategories ? createCategories() : values.toArray();
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return element instanceof Category;
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof Category) {
					return ((Category) element).name;
				}
				if (presentationProvider != null) {
					return presentationProvider.apply(element);
				}
				return String.valueOf(element);
			}
		});
		viewer.setInput(values);
		// Expands every category so all values are visible from the start.
		viewer.expandAll();
		viewer.addSelectionChangedListener(event -> updateSelection());
		viewer.addDoubleClickListener(event -> {
			// A double click on a category or on empty space leaves the dialog open.
			if (getSelectedValue() != null) {
				okPressed();
			}
		});
		if (showAdvanced) {
			detailsLabel = new Label(composite, SWT.WRAP);
			detailsLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		if (toggleMessage != null) {
			Button toggleButton = new Button(composite, SWT.CHECK);
			toggleButton.setText(toggleMessage);
			toggleButton.setSelection(toggleState);
			toggleButton.addSelectionListener(
					SelectionListener.widgetSelectedAdapter(e -> toggleState = toggleButton.getSelection()));
		}
		// Preselects the first value so OK can be pressed at once. With categories shown, reveal
		// scrolls to it inside its expanded category. A null first value leaves the tree without a
		// selection.
		if (!values.isEmpty() && values.get(0) != null) {
			viewer.setSelection(new StructuredSelection(values.get(0)), true);
		}
		return composite;
	}

	/**
	 * The value selected in the list (not a category), or null.
	 */
	private Object getSelectedValue() {
		Object element = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		// A category node counts as no selection, so OK stays disabled while one is selected.
		return element instanceof Category ? null : element;
	}

	/**
	 * The value chosen, null if the dialog was cancelled.
	 */
	public Object getSelection() {
		return selection;
	}

	/**
	 * The state of the checkbox; kept after the dialog is closed.
	 */
	public boolean getToggleState() {
		return toggleState;
	}

	@Override
	protected void okPressed() {
		// The value is read before the superclass closes the dialog and the tree is disposed.
		selection = getSelectedValue();
		super.okPressed();
	}

	public void setPresentationProvider(Function<Object, String> presentationProvider) {
		this.presentationProvider = presentationProvider;
	}

	@Override
	public void setShellStyle(int newShellStyle) {
		super.setShellStyle(newShellStyle);
	}

	public void setShowAdvanced(boolean showAdvanced) {
		this.showAdvanced = showAdvanced;
	}

	public void setShowCategories(boolean showCategories) {
		this.showCategories = showCategories;
	}

	private void updateSelection() {
		Object value = getSelectedValue();
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			// OK is enabled only for a non-null value, so a null entry in the list can never be
			// chosen.
			okButton.setEnabled(value != null);
		}
		if (detailsLabel != null) {
			// With nothing selected the details are cleared rather than showing "null".
			detailsLabel.setText(value == null ? "" : String.valueOf(value)); //$NON-NLS-1$
		}
	}

}
