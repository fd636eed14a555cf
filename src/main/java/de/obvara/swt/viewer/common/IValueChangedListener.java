package de.obvara.swt.viewer.common;

/**
 * Is told when the value of a {@link Viewer} changes.
 */
public interface IValueChangedListener {

	public void valueChanged(ValueChangedEvent event);

}
