package de.obvara.tools.component;

/**
 * An object holding resources that must be freed when it is no longer used.
 */
public interface IDisposable {

	public void dispose();

}
