package de.obvara.tools.component;

/**
 * An object whose state can be saved as a memento and restored later, for
 * example to undo changes.
 */
public interface ISaveStateSupport {

	/**
	 * Restore the state from a memento created by {@link #saveState()}.
	 */
	public void restoreState(Object state);

	/**
	 * A memento of the current state.
	 */
	public Object saveState();

}
