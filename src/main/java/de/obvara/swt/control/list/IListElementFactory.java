package de.obvara.swt.control.list;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Creates the control that shows one element in a {@link SingleSelectListComposite}.
 */
public interface IListElementFactory {

	public Control createControl(Composite parent, Object element);

}
