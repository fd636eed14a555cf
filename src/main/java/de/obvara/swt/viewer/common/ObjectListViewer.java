package de.obvara.swt.viewer.common;

import org.eclipse.swt.widgets.Composite;

/**
 * A read-only {@link AbstractObjectListViewer}: the table without buttons.
 */
public class ObjectListViewer extends AbstractObjectListViewer<Object> {

	/**
	 * @param heightHint
	 *            The height of the table in rows, 0 for no hint.
	 */
	public ObjectListViewer(Composite parent, int style, int heightHint) {
		super(parent, style, heightHint);
	}

	@Override
	protected void createButtons(Composite parent) {
		// read-only: no buttons
	}

	/**
	 * Elements are not edited here.
	 */
	@Override
	protected Object elementEdit(Object element, boolean isNew) {
		return element;
	}

}
