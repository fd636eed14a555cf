package de.obvara.tools.message;

/**
 * An object that has its own message bundle.
 */
public interface IMessageBundleSupport {

	public IMessageBundle getMessageBundle();
}
