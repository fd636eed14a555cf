package de.obvara.swt.viewer.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Selects an item of an enumeration in a read-only combo. The choices are the items of the
 * enumeration meta data (taken from the class of the first value if none is set), without the
 * rejected ones.
 * 
 * @param <T>
 *            The class of the items.
 */
public class EnumViewer<T extends EnumItem> extends Viewer<T> {

	private ComboViewer cCombo;

	private EnumMeta enumMeta;

	private Set<T> rejected;

	public EnumViewer(Composite parent) {
		super(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void basicUpdateModel() {
		IStructuredSelection selection = cCombo.getStructuredSelection();
		basicSetValue((T) selection.getFirstElement());
	}

	@Override
	protected void basicUpdateView() {
		if (enumMeta == null && basicGetValue() != null) {
			enumMeta = EnumItem.getMeta(basicGetValue().getClass());
			updateItems();
		}
		if (basicGetValue() == null) {
			cCombo.setSelection(StructuredSelection.EMPTY);
		} else {
			cCombo.setSelection(new StructuredSelection(basicGetValue()));
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		cCombo = new ComboViewer(parent, style);
		cCombo.setContentProvider(ArrayContentProvider.getInstance());
		cCombo.addSelectionChangedListener(event -> updateModel());
		return cCombo.getControl();
	}

	public T getEnumItem() {
		return getValue();
	}

	public EnumMeta getEnumMeta() {
		return enumMeta;
	}

	@Override
	protected void initMemberVariables(Object... data) {
		super.initMemberVariables(data);
		rejected = new HashSet<>();
	}

	/**
	 * Remove <code>item</code> from the choices.
	 */
	public void reject(T item) {
		rejected.add(item);
		updateItems();
		updateView();
	}

	public void setEnumMeta(EnumMeta enumMeta) {
		this.enumMeta = enumMeta;
		updateItems();
		updateView();
	}

	protected void updateItems() {
		List<EnumItem> items = new ArrayList<>();
		if (enumMeta != null) {
			for (EnumItem item : enumMeta.getItems()) {
				if (!rejected.contains(item)) {
					items.add(item);
				}
			}
		}
		cCombo.setInput(items);
	}

}
