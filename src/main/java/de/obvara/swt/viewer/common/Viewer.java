package de.obvara.swt.viewer.common;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Base class of the viewers: an SWT control that shows and edits a value.
 * <p>
 * The constructor calls {@link #initMemberVariables(Object...)} with the constructor data, takes
 * {@link #defaultValue()} as the value, builds the control with
 * {@link #createControl(Composite, int)}, calls {@link #init()} and shows the value.
 * {@link #updateView()} writes the value into the control, {@link #updateModel()} reads the user's
 * input back into the value; a change of the value is reported to the
 * {@link IValueChangedListener}s.
 * 
 * @param <T>
 *            The class of the value.
 */
public abstract class Viewer<T> {

	private Control control;

	private T value;

	private boolean enabled = true;

	/**
	 * True while {@link #basicUpdateView()} runs, so that control events caused by it are not
	 * taken as user input.
	 */
	private boolean updatingView;

	private final List<IValueChangedListener> valueChangedListeners = new CopyOnWriteArrayList<>();

	public Viewer(Composite parent, int style) {
		this(parent, style, new Object[0]);
	}

	/**
	 * @param data
	 *            Handed to {@link #initMemberVariables(Object...)} before the control is built.
	 */
	public Viewer(Composite parent, int style, Object... data) {
		initMemberVariables(data);
		value = defaultValue();
		control = createControl(parent, style);
		init();
		updateView();
	}

	/**
	 * A viewer on a control built elsewhere; {@link #createControl(Composite, int)} is not
	 * called and the value is not shown until {@link #updateView()}.
	 */
	public Viewer(Control control) {
		initMemberVariables();
		value = defaultValue();
		this.control = control;
		init();
	}

	public void addValueChangedListener(IValueChangedListener listener) {
		valueChangedListeners.add(listener);
	}

	protected T basicGetValue() {
		return value;
	}

	/**
	 * Set the value without updating the view; the listeners are told if the value changed.
	 */
	protected void basicSetValue(T newValue) {
		T oldValue = value;
		value = newValue;
		if (!Objects.equals(oldValue, newValue)) {
			ValueChangedEvent event = new ValueChangedEvent(this);
			for (IValueChangedListener listener : valueChangedListeners) {
				listener.valueChanged(event);
			}
		}
	}

	/**
	 * Read the user's input from the control into the value (by {@link #basicSetValue(Object)}).
	 */
	protected void basicUpdateModel() {
	}

	/**
	 * Write the value into the control.
	 */
	protected void basicUpdateView() {
	}

	protected abstract Control createControl(Composite parent, int style);

	/**
	 * The value of a new viewer.
	 */
	protected T defaultValue() {
		return null;
	}

	public Control getControl() {
		return control;
	}

	public T getValue() {
		return value;
	}

	/**
	 * Called after the control is built.
	 */
	protected void init() {
		updateEnablement();
	}

	/**
	 * Called first in the constructor, before the control is built: subclasses set up their
	 * members here, from the constructor data if they take any.
	 */
	protected void initMemberVariables(Object... data) {
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateEnablement();
	}

	public void setValue(T value) {
		basicSetValue(value);
		updateView();
	}

	/**
	 * Bring the enablement of the control in line with {@link #isEnabled()}.
	 */
	protected void updateEnablement() {
		if (control != null && !control.isDisposed()) {
			control.setEnabled(isEnabled());
		}
	}

	/**
	 * Take the user's input into the value; does nothing while the view is being updated.
	 */
	public void updateModel() {
		if (updatingView || control == null || control.isDisposed()) {
			return;
		}
		basicUpdateModel();
	}

	/**
	 * Show the value in the control.
	 */
	public void updateView() {
		if (updatingView || control == null || control.isDisposed()) {
			return;
		}
		updatingView = true;
		try {
			basicUpdateView();
		} finally {
			updatingView = false;
		}
	}

}
