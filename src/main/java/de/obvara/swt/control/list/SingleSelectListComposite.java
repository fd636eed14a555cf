package de.obvara.swt.control.list;

import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.INotificationListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

/**
 * A vertical list of elements, each shown by a control from the {@link IListElementFactory}, of
 * which one can be selected: by a click or by the arrow keys. A double click opens the element.
 * Selection and open are reported as {@link SelectEvent}s.
 */
public class SingleSelectListComposite extends Composite {

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private IListElementFactory listElementFactory;

	private final List<Object> elements = new ArrayList<>();

	private final List<Control> rows = new ArrayList<>();

	private int selectionIndex = -1;

	/**
	 * The arrow keys move the selection (instead of the focus), on the list and on the element
	 * controls, which may have the focus.
	 */
	private final Listener keyListener = event -> {
		if (event.type == SWT.Traverse) {
			if (event.detail == SWT.TRAVERSE_ARROW_NEXT || event.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
				event.doit = false;
			}
		} else if (event.keyCode == SWT.ARROW_DOWN && selectionIndex < elements.size() - 1) {
			select(selectionIndex + 1);
		} else if (event.keyCode == SWT.ARROW_UP && selectionIndex > 0) {
			select(selectionIndex - 1);
		}
	};

	public SingleSelectListComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		setLayout(layout);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		addListener(SWT.Traverse, keyListener);
		addListener(SWT.KeyDown, keyListener);
	}

	public void addOpenListener(INotificationListener<SelectEvent> listener) {
		dispatcher.addNotificationListener(SelectEvent.OPEN, listener);
	}

	public void addSelectionListener(INotificationListener<SelectEvent> listener) {
		dispatcher.addNotificationListener(SelectEvent.ID, listener);
	}

	/**
	 * @return The selected element, null if none.
	 */
	public Object getSelection() {
		return selectionIndex < 0 ? null : elements.get(selectionIndex);
	}

	/**
	 * Make clicks on <code>control</code> and its children select the element at
	 * <code>index</code>.
	 */
	private void hook(Control control, int index) {
		control.addListener(SWT.MouseDown, event -> {
			forceFocus();
			select(index);
		});
		control.addListener(SWT.Traverse, keyListener);
		control.addListener(SWT.KeyDown, keyListener);
		control.addListener(SWT.MouseDoubleClick, event -> {
			select(index);
			dispatcher.triggerEvent(new SelectEvent(this, SelectEvent.OPEN));
		});
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				hook(child, index);
			}
		}
	}

	/**
	 * Color <code>control</code> and its children as selected or not.
	 */
	private void paint(Control control, boolean selected) {
		control.setBackground(getDisplay().getSystemColor(
				selected ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_LIST_BACKGROUND));
		control.setForeground(getDisplay().getSystemColor(
				selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND));
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				paint(child, selected);
			}
		}
	}

	/**
	 * Select the element at <code>index</code> and tell the selection listeners.
	 */
	private void select(int index) {
		if (index == selectionIndex) {
			return;
		}
		if (selectionIndex >= 0) {
			paint(rows.get(selectionIndex), false);
		}
		selectionIndex = index;
		paint(rows.get(index), true);
		dispatcher.triggerEvent(new SelectEvent(this, SelectEvent.ID));
	}

	/**
	 * Select the first element, if there is one.
	 */
	public void selectFirst() {
		if (!elements.isEmpty()) {
			select(0);
		}
	}

	public void setListData(List<?> data) {
		for (Control row : rows) {
			row.dispose();
		}
		rows.clear();
		elements.clear();
		selectionIndex = -1;
		if (data != null) {
			for (Object element : data) {
				Control row = listElementFactory.createControl(this, element);
				row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				hook(row, rows.size());
				paint(row, false);
				rows.add(row);
				elements.add(element);
			}
		}
		layout(true, true);
	}

	public void setListElementFactory(IListElementFactory listElementFactory) {
		this.listElementFactory = listElementFactory;
	}

}
