package com.cabaret.claptz.common.properties.swt;

import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationResult;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A page of the properties dialog (see {@link PropertiesDialog}) that edits an object.
 * <p>
 * The dialog sets the object, calls {@link #createControl(Composite)}, then
 * {@link #updateView()} to show the object, and {@link #pageCommit()} when the user presses OK.
 *
 * @param <T>
 *            The type of the object
 */
public abstract class CommonPropertiesPage<T> {

	private Control control;

	private T object;

	/**
	 * Write the values of the view into the object; the default does nothing.
	 *
	 * @return The problems found, to be added to by subclasses
	 */
	protected IValidationResult basicUpdateModel() {
		return new ValidationResult();
	}

	/**
	 * Show the values of the object in the view; the default does nothing.
	 */
	protected void basicUpdateView() {
	}

	/**
	 * Create the controls of the page; the top control must be given to
	 * {@link #setControl(Control)}.
	 */
	protected abstract void createControl(Composite parent);

	protected Control getControl() {
		return control;
	}

	/**
	 * The object edited.
	 */
	protected T getObject() {
		return object;
	}

	/**
	 * Commit the page (the user pressed OK); the default does nothing.
	 *
	 * @return false to keep the dialog open
	 */
	protected boolean pageCommit() {
		return true;
	}

	protected void setControl(Control control) {
		this.control = control;
	}

	protected void setObject(T object) {
		this.object = object;
	}

	/**
	 * Write the values of the view into the object.
	 */
	protected IValidationResult updateModel() {
		return basicUpdateModel();
	}

	/**
	 * Show the values of the object in the view.
	 */
	protected void updateView() {
		basicUpdateView();
	}

}
