package de.obvara.swt.viewer.common;

import java.util.EventObject;

/**
 * The value of a {@link Viewer} (the source) changed.
 */
@SuppressWarnings("serial")
public class ValueChangedEvent extends EventObject {

	public ValueChangedEvent(Viewer<?> source) {
		super(source);
	}

}
