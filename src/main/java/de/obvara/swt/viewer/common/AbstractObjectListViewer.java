package de.obvara.swt.viewer.common;

import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IRelationHandler;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.Level;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

/**
 * Shows the objects related to the value (by the relation provider) as the rows of a table, with
 * buttons to add, edit, delete and move them. Add, delete and move change the value itself, which
 * must then be a Collection (a List for moving); subclasses say how elements are created and
 * edited.
 * <p>
 * The constructor data is the height hint of the table in rows (0 for none).
 * 
 * @param <T>
 *            The class of the value.
 */
public abstract class AbstractObjectListViewer<T> extends Viewer<T> {

	private int heightHint;

	private IRelationHandler relationProvider;

	private TableViewer tableViewer;

	private Button btnAdd;

	private Button btnEdit;

	private Button btnDelete;

	private Button btnUp;

	private Button btnDown;

	public AbstractObjectListViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * @param heightHint
	 *            The height of the table in rows, 0 for no hint.
	 */
	public AbstractObjectListViewer(Composite parent, int style, int heightHint) {
		super(parent, style, heightHint);
	}

	/**
	 * A column showing the element itself as text.
	 */
	public TableViewerColumn addColumn(String title, int width, int style) {
		TableViewerColumn column = createColumn(title, width, style);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return String.valueOf(element);
			}
		});
		return column;
	}

	/**
	 * A column showing an image: the property value if it is an image, else the icon named by its
	 * "iconName" property. A null property stands for the element itself.
	 */
	public TableViewerColumn addColumnImage(String title, String property, int width, int style) {
		TableViewerColumn column = createColumn(title, width, style);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Image getImage(Object element) {
				Object object = property == null ? element : getPropertyValue(element, property);
				if (object == null || object instanceof Image) {
					return (Image) object;
				}
				Object iconName = getPropertyValue(object, "iconName"); //$NON-NLS-1$
				if (iconName == null) {
					return null;
				}
				return SWTTools.getImage(iconName.toString(), object.getClass(), null, EnumIconSize.SMALL,
						getControl().getDisplay(), true);
			}

			@Override
			public String getText(Object element) {
				return ""; //$NON-NLS-1$
			}
		});
		return column;
	}

	/**
	 * A column showing the value of a property (a dotted path, see {@link ObjectTools}) of the
	 * element as text.
	 */
	public TableViewerColumn addColumnText(String title, String property, int width, int style) {
		TableViewerColumn column = createColumn(title, width, style);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object value = getPropertyValue(element, property);
				return value == null ? "" : value.toString(); //$NON-NLS-1$
			}
		});
		return column;
	}

	@Override
	protected void basicUpdateView() {
		if (tableViewer.getInput() == basicGetValue()) {
			tableViewer.refresh();
		} else {
			tableViewer.setInput(basicGetValue());
		}
		updateButtons();
	}

	/**
	 * Create the buttons next to the table.
	 */
	protected void createButtons(Composite parent) {
		Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttons.setLayout(layout);
		btnAdd = createButton(buttons, "AbstractObjectListViewer.add.label", this::elementAdd); //$NON-NLS-1$
		btnEdit = createButton(buttons, "AbstractObjectListViewer.edit.label", this::elementEdit); //$NON-NLS-1$
		btnDelete = createButton(buttons, "AbstractObjectListViewer.delete.label", this::elementDelete); //$NON-NLS-1$
		btnUp = createButton(buttons, "AbstractObjectListViewer.up.label", this::elementUp); //$NON-NLS-1$
		btnDown = createButton(buttons, "AbstractObjectListViewer.down.label", this::elementDown); //$NON-NLS-1$
	}

	private Button createButton(Composite parent, String key, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(PACKAGE.Messages.getString(key));
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> action.run()));
		return button;
	}

	private TableViewerColumn createColumn(String title, int width, int style) {
		TableViewerColumn column = new TableViewerColumn(tableViewer, style);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.getColumn().setResizable(true);
		return column;
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		tableViewer = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL
				| SWT.H_SCROLL);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(isHeaderVisible());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		if (heightHint > 0) {
			gridData.heightHint = heightHint * table.getItemHeight();
		}
		table.setLayoutData(gridData);
		tableViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				return relationProvider == null ? new Object[0] : relationProvider.get(inputElement);
			}
		});
		tableViewer.addSelectionChangedListener(event -> updateButtons());
		createButtons(composite);
		return composite;
	}

	/**
	 * The add button was pressed: create an element, let the user edit it and add it.
	 */
	protected void elementAdd() {
		Object element = elementCreate();
		if (element == null) {
			return;
		}
		element = elementEdit(element, true);
		if (element != null) {
			elementAdd(element);
		}
	}

	/**
	 * Add <code>element</code> to the value and select it.
	 */
	@SuppressWarnings("unchecked")
	protected void elementAdd(Object element) {
		((Collection<Object>) basicGetValue()).add(element);
		updateView();
		setSingleSelection(element);
	}

	/**
	 * @return A new element for {@link #elementAdd()}, null if none can be created.
	 */
	protected Object elementCreate() {
		return null;
	}

	/**
	 * The delete button was pressed: delete the selected element.
	 */
	protected void elementDelete() {
		Object element = getSingleSelection();
		if (element != null) {
			elementDelete(element);
		}
	}

	/**
	 * Remove <code>element</code> from the value.
	 */
	protected void elementDelete(Object element) {
		((Collection<?>) basicGetValue()).remove(element);
		updateView();
	}

	/**
	 * Move the selected element one place down in the value.
	 */
	protected void elementDown() {
		moveSelection(1);
	}

	/**
	 * The edit button was pressed: let the user edit the selected element.
	 */
	protected void elementEdit() {
		Object element = getSingleSelection();
		if (element != null) {
			elementEdit(element, false);
			updateView();
		}
	}

	/**
	 * Let the user edit <code>element</code>.
	 * 
	 * @param isNew
	 *            True for an element from {@link #elementCreate()} that is not yet in the value
	 * @return The element to keep, null to drop a new element.
	 */
	protected abstract Object elementEdit(Object element, boolean isNew);

	/**
	 * Move the selected element one place up in the value.
	 */
	protected void elementUp() {
		moveSelection(-1);
	}

	public Button getBtnAdd() {
		return btnAdd;
	}

	private Object getPropertyValue(Object element, String property) {
		try {
			return ObjectTools.get(element, property);
		} catch (FieldException e) {
			// the last step may name a method instead of a property, e.g. "files.size"
			try {
				return ObjectTools.invokeArgs(element, property, Args.create());
			} catch (MethodException e1) {
				PACKAGE.Log.log(Level.DEBUG, "can't read '{}' of {}", property, element); //$NON-NLS-1$
				return null;
			}
		}
	}

	/**
	 * @return The selected element, null unless exactly one is selected.
	 */
	public Object getSingleSelection() {
		IStructuredSelection selection = tableViewer.getStructuredSelection();
		return selection.size() == 1 ? selection.getFirstElement() : null;
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	@Override
	protected void initMemberVariables(Object... data) {
		super.initMemberVariables(data);
		heightHint = data.length > 0 ? (Integer) data[0] : 0;
	}

	protected boolean isHeaderVisible() {
		return true;
	}

	@SuppressWarnings("unchecked")
	private void moveSelection(int offset) {
		Object element = getSingleSelection();
		if (!(basicGetValue() instanceof List)) {
			return;
		}
		List<Object> list = (List<Object>) basicGetValue();
		int index = list.indexOf(element);
		if (index >= 0 && index + offset >= 0 && index + offset < list.size()) {
			list.remove(index);
			list.add(index + offset, element);
			updateView();
			setSingleSelection(element);
		}
	}

	/**
	 * The objects related to the value are the rows of the table.
	 */
	public void setRelationProvider(IRelationHandler relationProvider) {
		this.relationProvider = relationProvider;
		tableViewer.refresh();
	}

	/**
	 * Select <code>element</code>, or nothing for null.
	 */
	public void setSingleSelection(Object element) {
		tableViewer.setSelection(element == null ? StructuredSelection.EMPTY : new StructuredSelection(element), true);
	}

	private void updateButtons() {
		if (btnAdd == null) {
			return;
		}
		boolean selected = getSingleSelection() != null;
		btnEdit.setEnabled(selected);
		btnDelete.setEnabled(selected);
		btnUp.setEnabled(selected && basicGetValue() instanceof List);
		btnDown.setEnabled(selected && basicGetValue() instanceof List);
	}

}
