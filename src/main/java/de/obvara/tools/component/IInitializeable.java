package de.obvara.tools.component;

/**
 * A component with initialization hooks.
 */
public interface IInitializeable {

	/**
	 * Called once the object is constructed.
	 */
	public void initializeAfterConstruction();

	/**
	 * Called once the object is created and completely configured.
	 */
	public void initializeAfterCreation();

}
