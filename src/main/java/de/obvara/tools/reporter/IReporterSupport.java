package de.obvara.tools.reporter;

/**
 * An object whose reports go to the reporters added to it.
 */
public interface IReporterSupport {

	public void addReporter(IReporter reporter);

	public void removeReporter(IReporter reporter);

}
